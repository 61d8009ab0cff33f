/*
 * Helpers for moving between activities without finishing the current one.
 */
package com.pelvora.hzs.tools;

import android.content.Context;
import android.content.Intent;

/**
 * activity之间跳转的工具类
 * 
 */
public class ActivityUtils {

	/***
	 * 不关闭当前activity跳到另外一个activity
	 */
	@SuppressWarnings("rawtypes")
	public static void startActivityNotFinish(Context context, Class clazz) {
		Intent intent = new Intent(context, clazz);
		// setFlags replaces any earlier flags; CLEAR_TOP closes activities above an existing
		// instance of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
