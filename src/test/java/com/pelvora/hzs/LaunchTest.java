/*
 * Follows one signed-out run from the splash screen to the main screen. It checks the version
 * label, that the splash opens the guide and finishes, and that the job list loads and is replaced
 * rather than appended on a second launch. It then walks the guide into the main screen and opens
 * each of its three tabs.
 */
package com.pelvora.hzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelvora.hzs.activity.GuideActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.bean.JobItem;
import com.pelvora.hzs.fragment.BaiKeFragment;
import com.pelvora.hzs.fragment.HomeFragment;
import com.pelvora.hzs.fragment.PersonalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** 启动：闪屏 → 引导页 → 主页，三个标签都能打开（也是README中的启动命令） */
public class LaunchTest extends AppTestCase {

	@Test
	public void signedOutLaunchReachesAllTabs() throws Exception {
		// Emptied so that the wait below proves this launch loaded the list.
		MApplication.jobItems.clear();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("版本号:v 2.0.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
		Intent guideIntent = waitStarted(splash);
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// 闪屏同时加载了职业列表
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MApplication.jobItems.isEmpty();
			}
		});
		// 同一进程再次启动：列表换成新加载的，不重复
		final JobItem first = MApplication.jobItems.get(0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Stops waiting when the first entry is a new object or when the list grows past
				// 7. The second case lets the assertion below report duplicated entries instead of
				// timing out.
				return MApplication.jobItems.get(0) != first || MApplication.jobItems.size() > 7;
			}
		});
		assertEquals(7, MApplication.jobItems.size());

		// Opens the guide from the exact Intent the splash sent, as the system would.
		GuideActivity guide = open(GuideActivity.class, guideIntent);
		guide.findViewById(R.id.btn_guide_start).performClick();
		Intent mainIntent = waitStarted(guide);
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		final MainActivity main = open(MainActivity.class, mainIntent);
		assertTrue(visible(main, HomeFragment.class));
		main.findViewById(R.id.linear2).performClick();
		// Fragment switches commit asynchronously; running pending transactions makes the new tab
		// visible before the check.
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(visible(main, BaiKeFragment.class));
		main.findViewById(R.id.linear3).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(visible(main, PersonalFragment.class));
		// Signed out, so the personal tab offers login instead of logout.
		assertEquals("登录", ((TextView) main.findViewById(R.id.tv_login_or_regist)).getText().toString());
	}

	private static boolean visible(MainActivity main, Class<?> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// A tab's fragment can stay in the manager while hidden, so being present is not
			// enough; it must also be visible.
			if (cls.isInstance(f) && f.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
