/*
 * Receives JPush broadcasts and branches on the intent action: registration and custom messages
 * are only logged, and a received notification has its title, alert and extras logged. When the
 * user taps a notification, its extra payload is parsed into a JpushBean whose type chooses which
 * screen to start. The NotificationManager is looked up on the first receive and cached in a field
 * for later broadcasts.
 */
package com.pelvora.hzs.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.BaiKeWebDetailActivity;
import com.pelvora.hzs.activity.ShareDetailActivity;
import com.pelvora.hzs.bean.JpushBean;

/**
 * 自定义接收器
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looked up only once; later broadcasts reuse the same instance stored in the field.
        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // These extras carry the notification title, alert text and the extra payload read by the
        // handlers below.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context, bundle);
        } else {
            // Any other action, including a null one, falls through to here and is only logged.
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 接收推送下来的通知
     */
    private void receivingNotification(Context context, Bundle bundle) {
        // Title, alert and extra strings are read only for logging; nothing is shown or stored.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.d(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "extras : " + extras);
    }

    /**
     * 用户点击打开了通知
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // parse is called on a fresh instance and its return value is used; a null result means no
        // screen is opened.
        JpushBean jpushBean = new JpushBean().parse(extras);
        Intent intent = null;
        if (jpushBean != null) {
            Log.d(TAG,
                    "type : " + jpushBean.getType() + " ; content : "
                            + jpushBean.getContent());
            // Type 1 passes the content as "message" to ShareDetailActivity, 2 as "id" to
            // BaiKeDetailActivity, and 3 as "url" to BaiKeWebDetailActivity; any other type leaves
            // intent null.
            switch (jpushBean.getType()) {
            case 1:
                intent = new Intent(context, ShareDetailActivity.class);
                intent.putExtra("message", jpushBean.getContent());
                break;
            case 2:
                intent = new Intent(context, BaiKeDetailActivity.class);
                intent.putExtra("id", jpushBean.getContent());
                break;
            case 3:
                intent = new Intent(context, BaiKeWebDetailActivity.class);
                intent.putExtra("url", jpushBean.getContent());
                break;

            default:
                break;
            }
            if (intent != null) {
                // A receiver's context is not an activity, so starting one from it requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
