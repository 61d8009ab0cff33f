/*
 * Fragment template. onCreateView takes the host activity as the context, asks the subclass for
 * its root view through initView and then runs initData, so views exist before data is bound. The
 * helpers start an activity with one string extra and forward HTTP requests to the shared pager
 * request method.
 */
package com.pelvora.hzs.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.pager.BasePager;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	protected View view;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before initView so that subclasses can inflate layouts with mContext.
		mContext = getActivity();
		view = initView();
		initData();
		return view;
	}

	/** 初始化view */
	public abstract View initView();

	/** 初始化数据 */
	public abstract void initData();

	/** 跳转页面 */
	protected void skip(String key, String value, Class<?> cls, boolean finish) {
		Intent intent = new Intent(mContext, cls);
		intent.putExtra(key, value);
		startActivity(intent);
		if (finish) {
			// Finishes the hosting activity, not only this fragment.
			getActivity().finish();
		}
	}

	/** 发送请求 */
	protected void requestData(HttpRequest.HttpMethod httpMethod, String path,
			RequestParams params, RequestCallBack<String> handler) {
		BasePager.requestData(httpMethod, path, params, handler);
	}
}
