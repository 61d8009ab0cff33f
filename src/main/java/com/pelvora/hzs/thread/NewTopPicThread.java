/*
 * Fetches the image list for the top of the information home page on a worker thread and sends
 * exactly one message to the Handler. If the response parses into RotatePicItem entries with id
 * and image, it arrives as what 111 with the list in obj. A null response or any failure arrives
 * as what 500.
 */
package com.pelvora.hzs.thread;

import android.os.Handler;
import android.os.Message;

import com.pelvora.hzs.bean.RotatePicItem;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获得资讯首页顶部的图集
 * 
 */
public class NewTopPicThread extends Thread {
	private Handler handler;

	public NewTopPicThread(Handler handler) {
		this.handler = handler;
	}

	public void run() {
		Message msg = Message.obtain();
		try {
			HttpGet request = HttpUtils.getRequestByGet(
					HttpConfig.BAI_KE_TOP_PIC);
			HttpParams httpParams = new BasicHttpParams(); 
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000); 
			HttpConnectionParams.setSocketBufferSize(httpParams, 5000); 
			request.setParams(httpParams); 
			String res = HttpUtils.execute(request);
			if (res != null) {
				// 111 is set before parsing, but a JSON error below lands in the catch and becomes
				// 500. An empty items array still yields 111 with an empty list.
				msg.what = 111;
				JSONObject allJson = new JSONObject(res);
				JSONArray jsonArray = allJson.getJSONArray("items");
				List<RotatePicItem> list = new ArrayList<RotatePicItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					RotatePicItem informationTopPic = new RotatePicItem();
					JSONObject object = jsonArray.getJSONObject(i);
					informationTopPic.id = object.getString("id");
					informationTopPic.image = object.getString("image");
					list.add(informationTopPic);
				}
				msg.obj = list;
			} else {
				msg.what = 500;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 500;
		} finally {
			handler.sendMessage(msg);
		}
	}

}
