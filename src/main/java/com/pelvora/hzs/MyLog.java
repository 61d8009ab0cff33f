/*
 * Static logging helpers that write to the Android log under one tag. Each method is gated by
 * comparing the fixed sLogLevel with that method's own level.
 */
package com.pelvora.hzs;

import android.util.Log;

/**  
 * @ClassName: MyLog  
 */
public class MyLog {
    private static final String TAG = "hzs";

    /**
     * A method logs only when sLogLevel >= its level. 100 is above all four levels (1 to 4), so
     * everything logs; a value of 2 would keep only LOGD and LOGI.
     */
    private static final int sLogLevel = 100;
    public static final int DBG_LOGD = 0x01; // Log.d
    public static final int DBG_LOGI = 0x02; // Log.i
    public static final int DBG_LOGW = 0x03; // Log.w
    public static final int DBG_LOGE = 0x04; // Log.e
 
    public static void LOGE(String msg)
    {
        if( sLogLevel >= DBG_LOGE )
            Log.e(TAG, msg);
    }

    public static void LOGE(Throwable tr)
    {
        if( sLogLevel >= DBG_LOGE )
            tr.printStackTrace();
    }

    public static void LOGD(String msg)
    {
        if( sLogLevel >= DBG_LOGD )
            Log.d(TAG, msg);
    }

    public static void LOGI(String msg)
    {
        if( sLogLevel >= DBG_LOGI )
            Log.i(TAG, msg);
    }

    public static void LOGW(String msg)
    {
        if( sLogLevel >= DBG_LOGW )
            Log.w(TAG, msg);
    }

}
