/*
 * Holds a build stage switch: isCoding is true only in DEVELOP and isWriteLogToFile only in
 * RELEASE, so DEBUG turns both off.
 */
package com.pelvora.hzs.config;

public class AppBuildConfig {
	public enum DevelopStatus {
		DEVELOP, DEBUG, RELEASE
	};

	public static DevelopStatus CURRENT_STATUS = DevelopStatus.DEVELOP;
	public static String DEFAULT_TAG = "HZS";

	/**
	 * 是否处于开发阶段
	 * 
	 * @return boolean
	 */
	public static boolean isCoding() {
		return CURRENT_STATUS == DevelopStatus.DEVELOP;
	}

	/**
	 * 是否需要生成日志文件
	 * 
	 * @return boolean
	 */
	public static boolean isWriteLogToFile() {
		return CURRENT_STATUS == DevelopStatus.RELEASE;
	}
}
