/*
 * Small UI helpers that use the application context to inflate layouts and read string arrays,
 * plus a dp-to-pixel conversion.
 */
package com.pelvora.hzs.tools;

import android.content.Context;
import android.view.View;

import com.pelvora.hzs.MApplication;

/**
 * UI 工具
 */
public class UIUtils {

	public static Context getContext() {
		return MApplication.context;
	}

	public static View inflate(int layoutId) {
		return View.inflate(getContext(), layoutId, null);
	}

	public static String[] getStringArray(int id) {
		return getContext().getResources().getStringArray(id);
	}

	/** dp 转 px */
	public static int dip2px(float dp, float density) {
		// Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15 + 0.5 = 15.5,
		// truncated to 15.
		return (int) (dp * density + 0.5f);
	}
}
