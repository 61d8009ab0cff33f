// 替代品: xUtils 2 ResponseInfo 的最小实现（原库不可获取）
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;
}
