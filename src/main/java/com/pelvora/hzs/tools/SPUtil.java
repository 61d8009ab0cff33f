/*
 * Reads and writes strings and booleans in one private preferences file, opened from the given
 * context on each call.
 */
package com.pelvora.hzs.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类（单个文件）
 */
public class SPUtil {
	private static final String NAME = "hzs";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously and blocks until the change is stored. A null value removes
		// the key.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}
}
