/*
 * Defines the base for pages. The constructor stores the context, builds the root view with
 * initView and then calls initData, so subclasses run both before their own field initializers.
 * requestData sends xUtils requests and adds an Authorization header carrying the access token
 * only while the user is valid.
 */
package com.pelvora.hzs.pager;

import android.content.Context;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.bean.User;

/**
 * 页面基类
 */
public abstract class BasePager {

	/** 子view */
	protected View mRootView;

	/** 上下文 */
	protected Context mContext;

	/**
	 * @param context
	 */
	public BasePager(Context context) {
		mContext = context;
		// initView runs before initData so that initData can use the views it creates.
		mRootView = initView();
		initData();
	}

	/** 抽象的方法 ---初始化子view */
	public abstract View initView();
	
	/** 初始化数据 */
	public abstract void initData();
	
	/** 获取子布局对象 */
	public View getRootView() {
		return mRootView;
	}
	/**
	 * 发送请求封装
	 * 
	 * @param httpMethod
	 * @param path
	 * @param params
	 * @param handler
	 */
	public static void requestData(HttpRequest.HttpMethod httpMethod, String path,
			RequestParams params, RequestCallBack<String> handler) {
		HttpUtils httpUtils = new HttpUtils();
		if (User.getInstance().valid()) {
			// Params are created only on the logged-in path; when logged out, a null params
			// argument is passed through unchanged.
			if (params == null) {
				params = new RequestParams();
			}
			params.addHeader("Authorization", User.getInstance().getAccessToken());
		}
		httpUtils.send(httpMethod, path, params, handler);
	}
	
	
}
