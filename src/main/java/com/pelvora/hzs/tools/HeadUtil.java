/*
 * Starts the system camera, gallery picker and crop screen for an avatar on behalf of one
 * Activity. Each launch uses its own request code (1, 2, 3), so the Activity's onActivityResult
 * can tell the replies apart and pass a picked or captured image on to clip. A static helper masks
 * any bitmap to rounded corners.
 */
package com.pelvora.hzs.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvora.hzs.config.Constants;

import java.io.File;

/**
 * 头像：拍照(1)、图库(2)、裁剪(3)
 */
public class HeadUtil {
	/**
	 * Every result arrives here, because all three launches go through this Activity's
	 * startActivityForResult.
	 */
	private Activity activity;

	public HeadUtil(Activity activity) {
		this.activity = activity;
	}

	/** 拍照 */
	public void takePhoto() {
		FileUtil.mkdirs(Constants.IMGS);
		// Setting EXTRA_OUTPUT below makes the camera write the full photo to this file, so the
		// result Intent does not need to carry the image.
		File file = new File(Constants.IMGS + "personimage" + Constants.imgTag + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 1);
	}

	/** 从图库选择 */
	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 2);
	}

	/** 裁剪 */
	public void clip(Uri uri, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data false, the cropper writes the 1:1, 200x200 picture to output instead of
		// returning the bitmap in the result extras.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 3);
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// ARGB_8888 gives the output an alpha channel, so the cut-away corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle drawn first acts as a mask; SRC_IN then keeps source pixels only
		// where the mask is opaque. For example, a 100x100 bitmap with roundPx 50 comes out as a
		// circle, and roundPx 0 gives a plain copy.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
