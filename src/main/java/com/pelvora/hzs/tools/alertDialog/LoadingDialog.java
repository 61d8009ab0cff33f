/*
 * Keeps one shared loading spinner. showProgress creates it on first use with the loading layout
 * and theme, then shows it if it is hidden. dismissProgress closes it and clears the shared
 * reference, so the next call builds a new one. The frame animation in the background of the
 * layout's image starts when the dialog is shown and stops when it is cancelled or dismissed.
 */
package com.pelvora.hzs.tools.alertDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.tools.PublicUtil;

public class LoadingDialog extends Dialog {

	private static LoadingDialog loadingDialog = null;
	protected static boolean isShowingProgress = false;

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context,int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		try {
			super.show();
			ImageView imageframe1 = (ImageView) findViewById(R.id.loading_img);
			AnimationDrawable animationDrawable = (AnimationDrawable) imageframe1
					.getBackground();
			animationDrawable.start();
		} catch (Exception e) {
			dismiss();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		loadingDialog = null;// 按返回键关掉后，下次按新页面重新创建
		isShowingProgress = false;
		ImageView imageframe1 = (ImageView) findViewById(R.id.loading_img);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageframe1
				.getBackground();
		animationDrawable.stop();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		ImageView imageframe1 = (ImageView) findViewById(R.id.loading_img);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageframe1
				.getBackground();
		animationDrawable.stop();
	}

	public static void showProgress(Context context) {

		// Once cancel or dismissProgress has cleared the reference, this branch builds a fresh
		// dialog for the given context.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context,R.style.LoadingProgressDialog);
			loadingDialog.setContentView(R.layout.loading_layout);
			
			loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 关闭提示框
	 */
	public static void dismissProgress() {
		// Wrapping the work in a Runnable lets it be handed to PublicUtil.runInMain. Failures
		// while dismissing are logged, not thrown.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog = null;
						isShowingProgress = false;
					}
				} catch (Exception e) {
					MyLog.LOGE(e);
				}
			}
		};
		PublicUtil.runInMain(run);
	}
}
