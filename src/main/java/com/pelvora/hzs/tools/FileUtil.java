/*
 * Static file helpers: create a directory tree, check whether external storage is mounted, and
 * return the configured image cache path.
 */
package com.pelvora.hzs.tools;

import android.os.Environment;

import com.pelvora.hzs.config.Constants;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean mkdirs(String path) {
		// Returns false both when creation fails and when the directory already exists.
		return new File(path).mkdirs();
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 图片缓存目录 */
	public static String getImageCachePath() {
		return Constants.IMGS;
	}
}
