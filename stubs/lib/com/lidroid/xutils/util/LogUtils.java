// 替代品: xUtils 2 LogUtils 的最小实现（原库不可获取）：有 customLogger 时交给它，否则用 android.util.Log
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * Every message uses this fixed tag, whereas xUtils derives the tag from the calling class,
     * method and line.
     */
    private static final String TAG = "hzs";

    public static CustomLogger customLogger;

    public interface CustomLogger {
        void d(String tag, String content);

        void d(String tag, String content, Throwable tr);

        void e(String tag, String content);

        void e(String tag, String content, Throwable tr);

        void i(String tag, String content);

        void i(String tag, String content, Throwable tr);

        void v(String tag, String content);

        void v(String tag, String content, Throwable tr);

        void w(String tag, String content);

        void w(String tag, String content, Throwable tr);

        void w(String tag, Throwable tr);

        void wtf(String tag, String content);

        void wtf(String tag, String content, Throwable tr);

        void wtf(String tag, Throwable tr);
    }

    public static void d(String content) {
        if (customLogger != null) {
            customLogger.d(TAG, content);
        } else {
            Log.d(TAG, content);
        }
    }

    public static void e(String content) {
        if (customLogger != null) {
            customLogger.e(TAG, content);
        } else {
            Log.e(TAG, content);
        }
    }
}
