/*
 * Shows toasts from any thread, using the application context rather than the one passed in.
 */
package com.pelvora.hzs.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;

public class ToastUtil {

	public static final int SHOW_TOAST = 0;
	/**
	 * Shared by showShort and showLong, so a new message replaces the toast on screen instead of
	 * queuing behind it. It is touched only inside the Runnables given to PublicUtil.runInMain.
	 */
	private static Toast mToast;

	/**
	 * 显示自定义布局的toast
	 */
	public static void showToast2(Context context, String str) {
		// Builds a new, centred toast from a custom layout on each call and does not touch mToast.
		Toast toast = new Toast(MApplication.context);
		View view = View.inflate(MApplication.context,
				R.layout.activity_personal_toast_jifen, null);
		TextView tv_toast_text = (TextView) view
				.findViewById(R.id.tv_toast_text);
		tv_toast_text.setText(str);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * 短时间显示Toast
	 */
	public static void showShort(Context context, String msg) {
		final String message = msg;
		PublicUtil.runInMain(new Runnable() {

			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(MApplication.context, message,
							Toast.LENGTH_SHORT);
				} else {
					mToast.setText(message);
					mToast.setDuration(Toast.LENGTH_SHORT);
				}

				mToast.show();
			}
		});
	}

	/**
	 * 长时间显示Toast
	 */
	public static void showLong(Context context, String msg) {
		final String message = msg;
		PublicUtil.runInMain(new Runnable() {

			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(MApplication.context, message,
							Toast.LENGTH_LONG);
				} else {
					// The duration is reset on each reuse, because otherwise a toast last shown by
					// showShort would keep LENGTH_SHORT.
					mToast.setDuration(Toast.LENGTH_LONG);
					mToast.setText(message);
				}

				mToast.show();
			}
		});
	}
}
