// 替代品: xUtils 2 HttpRequest 的最小实现（原库不可获取），只有请求方法枚举
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
