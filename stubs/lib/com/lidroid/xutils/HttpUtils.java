// 替代品: xUtils 2 HttpUtils 的最小可用实现（原库不可获取），交给 Apache httpclient 发送请求
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, rather than using the thread pool that xUtils runs
        // requests on.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpRequestBase request;
                    // Only POST, PUT and DELETE get their own request type. Any other method, such
                    // as HEAD, is sent as GET, whereas xUtils issues each method it supports.
                    if (method == HttpRequest.HttpMethod.POST) {
                        request = new HttpPost(url);
                    } else if (method == HttpRequest.HttpMethod.PUT) {
                        request = new HttpPut(url);
                    } else if (method == HttpRequest.HttpMethod.DELETE) {
                        request = new HttpDelete(url);
                    } else {
                        request = new HttpGet(url);
                    }
                    // Only headers and the body are taken from params. Query-string parameters,
                    // which xUtils appends to the URL, are ignored.
                    if (params != null) {
                        for (Header h : params.getHeaders()) {
                            request.addHeader(h);
                        }
                        HttpEntity entity = params.getEntity();
                        if (entity != null && request instanceof HttpEntityEnclosingRequestBase) {
                            ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
                        }
                    }
                    HttpResponse response = new DefaultHttpClient().execute(request);
                    final int code = response.getStatusLine().getStatusCode();
                    HttpEntity body = response.getEntity();
                    final String text = body == null ? "" : EntityUtils.toString(body, "UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code < 300) {
                                ResponseInfo<String> info = new ResponseInfo<String>();
                                info.result = text;
                                callBack.onSuccess(info);
                            } else {
                                callBack.onFailure(new HttpException(code), text);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HttpException error = new HttpException(0);
                            error.initCause(e);
                            callBack.onFailure(error, e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }
}
