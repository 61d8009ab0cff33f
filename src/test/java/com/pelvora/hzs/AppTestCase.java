/*
 * Base for the Robolectric UI tests. It starts the API test server once per class and clears the
 * stored user and the running-activity list before each test. After each test it cancels page
 * timers, waits for app threads to finish and stops image loading. Subclasses open pages with
 * open, poll for outcomes with waitFor and its wrappers, and read which screen was started with
 * waitStarted.
 */
package com.pelvora.hzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import com.nostra13.universalimageloader.core.ImageLoader;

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

	/**
	 * 测试结束时收尾：停掉页面留下的验证码倒计时（测试不关闭页面，轮不到 onDestroy 取消它），等测试发起的请求做完，再停掉图片加载，
	 * 让它们不在下一个测试准备时才到主线程、碰到已结束测试的页面
	 */
	@After
	public void finishWork() throws Exception {
		for (Activity a : MApplication.runingActivities) {
			// getDeclaredFields skips superclasses, so only Timer fields declared by the page's
			// own class are cancelled.
			for (Field f : a.getClass().getDeclaredFields()) {
				if (f.getType() == Timer.class) {
					f.setAccessible(true);
					Timer timer = (Timer) f.get(a);
					if (timer != null) {
						timer.cancel();
					}
				}
			}
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Returns true only when no thread other than this one is inside app or xUtils
				// code, so pending requests have delivered their callbacks.
				for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
					if (e.getKey() != Thread.currentThread() && runsApp(e.getKey(), e.getValue())) {
						return false;
					}
				}
				return true;
			}
		});
		ImageLoader.getInstance().stop(); // 之后才送达的图片发现页面已不在加载它，不再显示
	}

	/** 线程是否还在执行 App 或 xUtils 的代码（刚启动的请求线程看它的类） */
	private static boolean runsApp(Thread t, StackTraceElement[] stack) {
		List<String> classes = new ArrayList<String>();
		classes.add(t.getClass().getName());
		for (StackTraceElement frame : stack) {
			classes.add(frame.getClassName());
		}
		for (String c : classes) {
			if (c.startsWith("com.pelvora.") || c.startsWith("com.lidroid.")) {
				return true;
			}
		}
		return false;
	}

	/** 经服务器注册一个账号（测试自己的准备，像读到短信的人一样填验证码） */
	protected static void register(String phone, String pwd) {
		// Reads the code back from the server instead of from a text message; values go into the
		// form body without URL encoding.
		ApiServer.request("POST", "/v2/sms", null, "mobile=" + phone);
		ApiServer.request("POST", "/v2/user", null, "phone=" + phone + "&password=" + pwd + "&verification="
				+ ApiServer.smsCode(phone));
	}

	/** 空转主线程直到条件成立（最多10秒） */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the deadline, so a condition that is already true never
		// times out. Each failed check runs queued main-thread tasks and sleeps 20 ms, giving
		// background threads time to post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs callbacks posted in the same turn as the one that satisfied the
		// condition.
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
				// getNextStartedActivity removes the intent it returns, so each started page is
				// reported only once; pages started through the application context are found on
				// the second shadow.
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
		// setup drives the page through create, start and resume and makes it visible before
		// returning it.
		return c.setup().get();
	}
}
