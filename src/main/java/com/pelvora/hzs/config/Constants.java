/*
 * Defines shared paths under an hzs folder on external storage for images, error logs and
 * downloads, plus two mutable static values.
 */
package com.pelvora.hzs.config;

import android.os.Environment;

public class Constants {
	
	public static final boolean lzTest1 = false;
	
	/**
	 * Read once when the class is initialized, and every path below is built from it.
	 */
	public static final String SD_CARD_DIR = Environment
			.getExternalStorageDirectory().toString();

	
	/** 图片，错误日志，下载的根路径 */
	public static final String BASE_URI = SD_CARD_DIR + "/hzs/";
	public static final String IMGS = BASE_URI + "imgs/";
	public static final String ERROR_LOG_PATH = BASE_URI + "log/";
	public static final String DOWNLOAD_PATH = BASE_URI + "download/";
	public static String SKIPLOGIN = "";

	public static int imgTag = 1;
}
