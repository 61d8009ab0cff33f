/*
 * Runs one HTTP request with the current user's token and hands the status and body to a
 * ProcessData callback. The async doHttp overloads build a HttpHelperThread and start it.
 * doHttpSync calls run directly, so the request and the callback happen on the caller's thread.
 * run maps the method to a request object and passes it to the static doHttp, which adds headers,
 * credentials and timeouts. showError is a separate helper that turns a server error body into a
 * toast or, on a 401 status, a return to the login screen.
 */
package com.pelvora.hzs.thread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelperThread extends Thread {
	/**
	 * Callback for a request. processResultData gets every completed response whatever its status
	 * code; onException, empty by default, gets any failure.
	 */
	public static abstract class ProcessData {
		public abstract void processResultData(int statusCode,
				String responseString);

		public void onException(Exception e) {
		}
	}

	private ProcessData processData;

	private String url;
	private HttpRequest.HttpMethod method;
	private HttpEntity theEntity;

	private List<Pair<String, String>> heads;

	public HttpHelperThread(String url, HttpEntity formParams,
			HttpRequest.HttpMethod method, ProcessData mProcessData,
			List<Pair<String, String>> heads) {
		theEntity = formParams;
		this.url = url;
		processData = mProcessData;
		this.method = method;
		this.heads = heads;
	}

	public void run() {

		HttpRequestBase request;

		// Only POST and PUT carry the entity, and only when it is not null. An entity passed with
		// GET or DELETE is ignored.
		if (method == HttpRequest.HttpMethod.GET) {
			request = new HttpGet(url);
		} else if (method == HttpRequest.HttpMethod.POST) {
			HttpPost httpPost = new HttpPost(url);
			if (null != theEntity) {
				httpPost.setEntity(theEntity);
			}
			request = httpPost;
		} else if (method == HttpRequest.HttpMethod.PUT) {
			HttpPut httpPut = new HttpPut(url);
			if (null != theEntity) {
				httpPut.setEntity(theEntity);
			}
			request = httpPut;
		} else if (method == HttpRequest.HttpMethod.DELETE) {
			request = new HttpDelete(url);
		} else {
			// Any other method is reported to onException and then thrown, so it leaves run
			// instead of reaching the catch below.
			IllegalArgumentException err = new IllegalArgumentException(
					"Unknown http method: " + method);
			processData.onException(err);
			throw err;
		}

		try {
			Pair<Integer, String> ret = doHttp(url, request, heads);
			int code = ret.first;
			String json = ret.second;

			// This call sits inside the try, so an exception thrown by the callback itself is also
			// toasted and passed to onException.
			processData.processResultData(code, json);
		} catch (Exception e) {
			e.printStackTrace();
			// An IOException, such as a timeout or lost connection, gets a network-error toast;
			// anything else gets a generic one.
			ToastUtil.showShort(
					MApplication.getInstance(),
					e instanceof IOException ? "网络异常，请检查网络" : "出现错误！请稍后再试");
			processData.onException(e);
			LoadingDialog.dismissProgress();
		}
	}

	public static Pair<Integer, String> doHttp(String url,
			HttpRequestBase base, List<Pair<String, String>> heads)
			throws ClientProtocolException, IOException {

		// A new client is made for each call. setHeader means a later pair replaces an earlier one
		// with the same name.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 设置请求头
		if (heads != null) {
			for (Pair<String, String> h : heads) {
				base.setHeader(h.first, h.second);
			}
		}

		HttpParams httpParams = new BasicHttpParams();
		User u = User.getInstance();
		// When a user is signed in, the access token is the user name with an empty password, for
		// any host and any port.
		if (u.valid()) {
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
					u.getAccessToken(), "");
			AuthScope as = new AuthScope(null, AuthScope.ANY_PORT);
			BasicCredentialsProvider bcp = new BasicCredentialsProvider();
			bcp.setCredentials(as, upc);
			httpClient.setCredentialsProvider(bcp);
		}

		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 5000);
		base.setParams(httpParams);

		// Status and body are returned for error codes too, so callers must check the code.
		HttpResponse response = httpClient.execute(base);
		int code = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		String json = EntityUtils.toString(entity);

		LogUtils.d("[HTTP " + code + "] " + url + " -> " + json);

		return new Pair<Integer, String>(code, json);
	}

	public static void showError(String text) {
		showError(text, User.getInstance().valid());
	}

	public static void showError(String text, boolean login) {
		try {
			if (!TextUtils.isEmpty(text)) {
				String responseBody = text.trim();

				// Catches text that is only whitespace: "  " passes the first check but trims to
				// empty.
				if (TextUtils.isEmpty(responseBody)) {
					return;
				}
				JSONObject json = null;
				if (responseBody.charAt(0) == '[') {
					JSONArray jsonArray = new JSONArray(responseBody);
					json = jsonArray.getJSONObject(0);
				} else {
					json = new JSONObject(responseBody);
				}
				// A missing "message" throws and ends in the generic failure toast. A missing
				// status reads as 0, which never matches 401.
				final String jsonString = json.getString("message");
				int code = json.optInt("status", 0);
				// A 401 logs out only when the caller says a user is signed in: the stored user is
				// removed and all activities are closed. The login screen is then opened on the
				// main thread handler with NEW_TASK, which starting from the application context
				// needs.
				if (login && (HttpStatus.SC_UNAUTHORIZED == code)) {
					// 登录超时，重新登录
					User.remove();
					MApplication.exitAllActivity();
					MApplication.mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							final Context ctx = MApplication.mApplication;
							ToastUtil.showShort(ctx, "登录已超时，请重新登录");
							Intent i = new Intent();
							i.setClass(ctx, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(i);
						}
					});
				} else {
					ToastUtil.showShort(MApplication.context, jsonString);
				}
			}
		} catch (final Exception e1) {
			ToastUtil.showShort(MApplication.context, "操作失败！");
		}
	}

	public static void doHttp(String url, List<NameValuePair> list,
			HttpRequest.HttpMethod m, ProcessData mProcessData) {
		try {
			// The form is encoded without a charset. If encoding fails, the error is only logged
			// and no request or callback follows.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list);
			doHttp(url, entity, m, mProcessData);
		} catch (UnsupportedEncodingException e) {
			MyLog.LOGE(e);
		}
	}

	public static void doHttp(String url, HttpEntity entity, HttpRequest.HttpMethod m,
			ProcessData mProcessData) {
		HttpHelperThread doThread = new HttpHelperThread(url, entity, m,
				mProcessData, null);
		doThread.start();
	}

	public static void doHttpSync(String url, HttpEntity entity, HttpRequest.HttpMethod m,
			ProcessData mProcessData) {
		HttpHelperThread doThread = new HttpHelperThread(url, entity, m,
				mProcessData, null);
		doThread.run();
	}

	public static void doHttp(String url, HttpEntity entity, HttpRequest.HttpMethod m,
			ProcessData mProcessData, List<Pair<String, String>> h) {
		HttpHelperThread doThread = new HttpHelperThread(url, entity, m,
				mProcessData, h);
		doThread.start();
	}
}
