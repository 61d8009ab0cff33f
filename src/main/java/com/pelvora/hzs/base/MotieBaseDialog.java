/*
 * Dialog template that applies the custom style and sets the given layout. It then calls initView,
 * initData and setListener in that order.
 */
package com.pelvora.hzs.base;

import android.app.Dialog;
import android.content.Context;

import com.pelvora.hzs.R;

/**
 * 对话框基类
 */
public abstract class MotieBaseDialog extends Dialog {

	public MotieBaseDialog(Context context, int layoutResId) {
		super(context, R.style.CustomDialog);
		setContentView(layoutResId);
		// These hooks run inside the constructor, before subclass field initializers, so they
		// cannot rely on values those initializers set.
		initView();
		initData();
		setListener();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();
}
