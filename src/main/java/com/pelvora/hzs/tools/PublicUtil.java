/*
 * Runs work on the UI thread, and shows the update dialog when a newer version is reported; its
 * two buttons either just close it or close it and open the download address.
 */
package com.pelvora.hzs.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.bean.VersionDetialInfo;
import com.pelvora.hzs.tools.alertDialog.VersionUpdateDialog;

/**
 * 公共工具
 */
public class PublicUtil {

	/** 在主线程执行 */
	public static void runInMain(Runnable r) {
		// Runs inline when already on the main thread, so calls made from there stay synchronous;
		// from any other thread it posts to the main handler and returns at once.
		if (Thread.currentThread().getId() == MApplication.mainThreadId) {
			r.run();
		} else {
			MApplication.mainThreadHandler.post(r);
		}
	}

	/** 有新版本：弹出更新提示 */
	public static void checkVersionSuccess(final VersionDetialInfo info, final Context context) {
		final VersionUpdateDialog dialog = new VersionUpdateDialog(context);
		dialog.setTipContent(info.getMsg());
		dialog.setUpdateLaterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setUpdateNowListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
				// Needed because context may not be an Activity, and a non-Activity context cannot
				// start an activity without a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		dialog.show();
	}
}
