package com.pelvora.hzs.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.BaiKeWebDetailActivity;
import com.pelvora.hzs.activity.ShareDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 极光推送：点开通知按附加数据的 type 打开页面，其余广播只记日志 */
public class PushNotificationTest extends AppTestCase {

	/** 像 JPush 一样发给本应用的广播，返回因此启动的页面 */
	private static Intent push(String action, String extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action);
		intent.addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "好姿势");
		intent.putExtra(JPushInterface.EXTRA_ALERT, "通知内容");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void openedNotificationOpensPageByType() throws Exception {
		Intent share = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1,\"content\":\"今天记得做训练\"}");
		assertEquals(ShareDetailActivity.class.getName(), share.getComponent().getClassName());
		ShareDetailActivity detail = open(ShareDetailActivity.class, share);
		ViewGroup root = (ViewGroup) detail.findViewById(android.R.id.content);
		TextView message = (TextView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("今天记得做训练", message.getText().toString());

		Intent wiki = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":2,\"content\":3}");
		assertEquals(BaiKeDetailActivity.class.getName(), wiki.getComponent().getClassName());
		assertEquals("3", wiki.getStringExtra("id"));

		Intent web = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":3,\"content\":\"http://example.com/a\"}");
		assertEquals(BaiKeWebDetailActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/a", web.getStringExtra("url"));
	}

	@Test
	public void otherBroadcastsAndBadExtrasOpenNothing() throws Exception {
		String extras = "{\"type\":1,\"content\":\"x\"}";
		assertNull(push(JPushInterface.ACTION_REGISTRATION_ID, extras));
		assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "不是JSON"));
		assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":9,\"content\":\"x\"}"));
	}
}
