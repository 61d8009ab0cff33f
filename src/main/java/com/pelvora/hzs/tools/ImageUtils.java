/*
 * Turns an image Uri into a filesystem path, and decodes an image file into a Bitmap.
 */
package com.pelvora.hzs.tools;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvora.hzs.MApplication;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 图库返回的Uri转为文件路径 */
	public static String getRealPathFromURI(Uri uri) {
		// A file: Uri already carries its path. Other Uris are resolved by querying the media DATA
		// column through the application's content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = MApplication.context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		// Null when the query returns no cursor or no rows.
		return path;
	}

	public static Bitmap getFileBmp(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
