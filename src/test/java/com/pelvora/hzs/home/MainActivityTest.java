/*
 * Checks MainActivity's version check, both the dialog shown at launch and the one from
 * SettingActivity, and the double back press that exits. ApiServer.setVersion changes the version
 * the server reports, and the finally block resets it so later tests see the default. Dialogs and
 * toasts appear asynchronously and are awaited through waitUpdateDialog and waitToast.
 */
package com.pelvora.hzs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.activity.SettingActivity;
import com.pelvora.hzs.tools.alertDialog.VersionUpdateDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 主页面：启动时与设置里的版本检查，双击返回退出 */
public class MainActivityTest extends AppTestCase {

	@Test
	public void versionCheckOffersUpdateOrSaysLatest() throws Exception {
		// A non-null version makes the server report a newer release; the same endpoint is read to
		// get the message and download url the dialog must use.
		ApiServer.setVersion("2.1.0");
		try {
			JSONObject v = new JSONObject(ApiServer.request("GET", "/base/android", null, null));
			// 启动时发现新版本：显示服务器的说明，以后再说关闭
			MainActivity main = open(MainActivity.class, new Intent());
			Dialog d = waitUpdateDialog();
			// The dialog shows the server message after HTML parsing, so the expected text is
			// built with Html.fromHtml as well.
			assertEquals(Html.fromHtml(v.getString("message")).toString(),
					((TextView) d.findViewById(R.id.update_tip_content)).getText().toString());
			d.findViewById(R.id.update_btnUpdateLater).performClick();
			assertFalse(d.isShowing());

			// 设置 → 检查更新：立即更新打开下载地址
			main.findViewById(R.id.linear3).performClick();
			// The personal tab is a fragment, and executing pending transactions attaches its
			// views so that shezhi can be found.
			main.getSupportFragmentManager().executePendingTransactions();
			main.findViewById(R.id.shezhi).performClick();
			SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
			setting.findViewById(R.id.rl_checkUpdate).performClick();
			d = waitUpdateDialog();
			d.findViewById(R.id.update_btnUpdateNow).performClick();
			assertFalse(d.isShowing());
			Intent download = shadowOf(setting).getNextStartedActivity();
			// Update now must fire an ACTION_VIEW intent whose data is the server's download url.
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals(v.getString("url"), download.getDataString());

			// 版本相同：提示已是最新
			ApiServer.setVersion(null);
			setting.findViewById(R.id.rl_checkUpdate).performClick();
			waitToast("当前已是最新版本");
		} finally {
			ApiServer.setVersion(null);
		}
	}

	@Test
	public void backTwiceClosesAllScreens() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.linear3).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.shezhi).performClick();
		Activity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		// 按一次：提示，不退出
		back(main);
		// The first back press only shows a toast, and the activity must keep running.
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 两秒内再按：关闭全部页面
		back(main);
		assertTrue(main.isFinishing());
		// The second press must finish the settings screen as well as MainActivity.
		assertTrue(setting.isFinishing());
	}

	private static void back(Activity a) {
		// Both a down and an up event are sent, as a real key press would produce.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Dialog waitUpdateDialog() throws Exception {
		// A one-element array carries the dialog out of the anonymous Callable; the wait ends only
		// when the latest dialog is a VersionUpdateDialog that is showing.
		final Dialog[] d = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				d[0] = ShadowDialog.getLatestDialog();
				return d[0] instanceof VersionUpdateDialog && d[0].isShowing();
			}
		});
		return d[0];
	}
}
