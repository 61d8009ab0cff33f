/*
 * Changes the signed-in user's password on a worker thread and reports the outcome to the given
 * Handler. run sends one PUT with the current access token as Basic credentials, and the new
 * password and verification code as a UTF-8 form. On HTTP 200 it stores the returned id and new
 * access token in the User singleton and saves it. Every run ends with exactly one message to the
 * Handler: what 200 on success, and 442 for any other status or any exception.
 */
package com.pelvora.hzs.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ChangePwdThread extends Thread {
	private Context mContext;
	private Handler handler;
	private String accessToken, pwd, validateCode;

	public ChangePwdThread(Context context, Handler handler,
			String accessToken, String pwd, String validateCode) {
		mContext = context;
		this.handler = handler;
		this.accessToken = accessToken;
		this.pwd = pwd;
		this.validateCode = validateCode;

	}

	public void run() {
		Message msg = Message.obtain();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			String url = HttpConfig.CHANGE_PWD;
			HttpPut httpPut = new HttpPut(url);
			// The token is the Basic user name with an empty password: token "abc" becomes "abc:"
			// and the header "Basic YWJjOg==". NO_WRAP keeps the value free of line breaks.
			httpPut.setHeader("Authorization", "Basic " + Base64.encodeToString((accessToken + ":").getBytes(), Base64.NO_WRAP));
			List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
			formParams.add(new BasicNameValuePair("password", pwd));
			formParams.add(new BasicNameValuePair("verification", validateCode));
			UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(
					formParams, "utf-8");
			httpPut.setEntity(encodedFormEntity);
			HttpParams httpParams = new BasicHttpParams(); 
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000); 
			HttpConnectionParams.setSocketBufferSize(httpParams, 5000); 
			 httpPut.setParams(httpParams);
			HttpResponse response = httpClient.execute(httpPut);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200) {
				String res = EntityUtils.toString(entity, "UTF-8");
				JSONObject jsonObject = new JSONObject(res);
				String uid = jsonObject.getString("id");
				// This local shadows the field, so the token sent in the header stays as given
				// while the User singleton receives the new one.
				String accessToken = jsonObject.getString("access-token");
				User.getInstance().setUid(uid);
				User.getInstance().setAccessToken(accessToken);
				User.getInstance().save();
				msg.what = 200;
			} else {
				entity.consumeContent();
				msg.what = 442;
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 442;
		} finally {
			handler.sendMessage(msg);
		}
	}
}
