package com.pelvora.hzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

import com.pelvora.hzs.bean.User;

/** 测试基类：启动后台替身，未登录开始，按人的操作等待主线程结果 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() {
		ApiServer.ensureStarted();
	}

	@Before
	public void signedOut() {
		User.remove();
		MApplication.runingActivities.clear();
	}

	/** 经服务器注册一个账号（测试自己的准备，像读到短信的人一样填验证码） */
	protected static void register(String phone, String pwd) {
		ApiServer.request("POST", "/v2/sms", null, "mobile=" + phone);
		ApiServer.request("POST", "/v2/user", null, "phone=" + phone + "&password=" + pwd + "&verification="
				+ ApiServer.smsCode(phone));
	}

	/** 空转主线程直到条件成立（最多10秒） */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等待出现指定的Toast */
	protected static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** 等待当前页面启动下一个页面 */
	protected static Intent waitStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				if (next[0] == null) {
					next[0] = shadowOf(from.getApplication()).getNextStartedActivity();
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** 按Intent启动页面（如同系统启动） */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}
}
