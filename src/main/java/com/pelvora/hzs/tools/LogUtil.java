/*
 * Forwards log calls to MyLog: i goes to LOGD, and both e overloads go to LOGE, with any tag
 * ignored.
 */
package com.pelvora.hzs.tools;

import com.pelvora.hzs.MyLog;

public class LogUtil {

    private static void log(String tag, String msg, Throwable tr) {

		MyLog.LOGE(tr);
		MyLog.LOGD(msg);
	}

	public static void i(String msg) {

		MyLog.LOGD(msg);
	}

	public static void e(String tag, String msg) {

		MyLog.LOGE(msg);
	}
    public static void e(String msg) {

        MyLog.LOGE(msg);
    }
}
