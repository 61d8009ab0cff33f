/*
 * Renders the current window's decor view into a bitmap and saves it under dir as a JPEG at
 * quality 90, returning whether the write succeeded.
 */
package com.pelvora.hzs.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏工具
 */
public class ScreenUtils {

	/** 截取当前屏幕保存为 dir/fileName (jpg) */
	public static boolean shoot(Activity activity, String dir, String fileName) {
		View view = activity.getWindow().getDecorView();
		// createBitmap rejects zero sizes, so a view not yet laid out yields a blank 1x1 image
		// instead of an exception.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return saved;
		} catch (Exception e) {
			LogUtil.e("ScreenUtils", "shoot: " + e);
			return false;
		} finally {
			// Runs on success and on failure, freeing the pixel memory because the bitmap is never
			// returned.
			bitmap.recycle();
		}
	}
}
