// 替代品: JPush 推送 SDK 的 JPushInterface（原库不可获取），只有应用调用的常量与方法
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";

    // 推送是否已停止：像原 SDK 一样记在本地，重新启动后仍然有效（init 不会恢复）
    private static final String STOPPED = "jpush_stopped";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    /**
     * Only logs here, whereas the real SDK starts its push service on init.
     */
    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    /**
     * Reports success code 0 at once on the calling thread, without the server round trip the real
     * SDK makes.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }

    public static void stopPush(Context context) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(STOPPED, true).commit();
        Log.d(TAG, "stopPush");
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean(STOPPED, false).commit();
        Log.d(TAG, "resumePush");
    }

    public static boolean isPushStopped(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean(STOPPED, false);
    }
}
