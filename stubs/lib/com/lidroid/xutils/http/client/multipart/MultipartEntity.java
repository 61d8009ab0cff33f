// 替代品: xUtils 2 MultipartEntity（原库不可获取），交给 httpmime 的 MultipartEntity
package com.lidroid.xutils.http.client.multipart;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
