/*
 * Activity template for the app. onCreate adds the activity to the application's list, optionally
 * listens for the local broadcasts named by getActions, then calls initView, initData and
 * setListener in that order. onDestroy removes the receiver and the list entry. By default a tap
 * on a view with the back id closes the page. The helpers start other activities or forward HTTP
 * requests to the shared pager method.
 */
package com.pelvora.hzs.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.pager.BasePager;

/**
 * Activity基类
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	protected Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MApplication.addActivity(this);

		// 注册广播
		String[] actions = getActions();
		// A null or empty array skips registration entirely. The receiver then stays null, so
		// onDestroy has nothing to unregister.
		if (actions != null && actions.length > 0) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Local broadcasts are only delivered within this process. Each one is passed
					// on to the overridable onReceive hook.
					BaseFragmentActivity.this.onReceive(context, intent);
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		}

		// The order matters: initData and setListener work with views that initView creates
		// through setContentView.
		initView(savedInstanceState);
		initData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		MApplication.removeActivity(this);
		super.onDestroy();
	}

	/** 初始化view */
	protected void initView(Bundle savedInstanceState) {
	}

	/** 初始化数据 */
	protected void initData() {
	}

	/** 设置监听，默认返回键关闭页面 */
	protected void setListener() {
		View back = findViewById(R.id.llBack);
		// Layouts without a back view are allowed: the lookup returns null and no listener is
		// attached.
		if (back != null) {
			back.setOnClickListener(this);
		}
	}

	/** 需要接收的广播 */
	protected String[] getActions() {
		return null;
	}

	/** 收到广播 */
	protected void onReceive(Context context, Intent intent) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llBack) {
			finish();
		}
	}

	/** 跳转页面 */
	protected void skip(Class<?> cls, boolean finish) {
		startActivity(new Intent(this, cls));
		if (finish) {
			finish();
		}
	}

	protected void skip(String key, int value, Class<?> cls, boolean finish) {
		Intent intent = new Intent(this, cls);
		intent.putExtra(key, value);
		startActivity(intent);
		if (finish) {
			finish();
		}
	}

	/** 发送请求 */
	protected void requestData(HttpRequest.HttpMethod httpMethod, String path,
			RequestParams params, RequestCallBack<String> handler) {
		BasePager.requestData(httpMethod, path, params, handler);
	}
}
