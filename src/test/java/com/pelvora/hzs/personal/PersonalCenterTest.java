/*
 * Exercises the personal tab of MainActivity and the screens it opens: login redirects when signed
 * out, the header, daily sign-in points, messages, evaluation records, sharing, settings and
 * feedback. Signed-in tests first register on ApiServer and then log in through the LoginActivity
 * form, so the app's own login code stores the user before personalTab builds MainActivity and
 * switches tabs. Launched screens are checked through the intents returned by waitStarted. List
 * contents are checked through row, which builds row views straight from each adapter after
 * waitRows has seen the expected count.
 */
package com.pelvora.hzs.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.AboutUsActivity;
import com.pelvora.hzs.activity.ChangePwdActivity;
import com.pelvora.hzs.activity.FeedbackActivity;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.activity.MessageActivity;
import com.pelvora.hzs.activity.MyAccountActivity;
import com.pelvora.hzs.activity.MyIntegralActivity;
import com.pelvora.hzs.activity.RecorderActivity;
import com.pelvora.hzs.activity.SettingActivity;
import com.pelvora.hzs.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 我的：个人中心各入口、签到、积分、消息、评测记录、分享、设置、意见反馈 */
public class PersonalCenterTest extends AppTestCase {

	/** 经服务器注册，再在登录页输入手机号和密码登录 */
	private static void signIn(String phone) throws Exception {
		register(phone, "secret1");
		// setup() runs the login screen through to resumed; success is judged by the toast rather
		// than by the screen closing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_userpwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("登录成功");
	}

	/** 主页切到“我的”标签 */
	private static MainActivity personalTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.linear3).performClick();
		// Executing pending transactions makes the tab's fragment views findable straight away.
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/** 点击后打开的页面 */
	private static String clickOpens(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		// Waits for the launch caused by the click and returns its target class name.
		return waitStarted(main).getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		Intent intent = waitStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Asserts the launched class, then starts it with that same intent so its extras carry
		// over.
		return open(cls, intent);
	}

	/** 列表第 position 行中某个 TextView 的文字 */
	private static String row(ListView list, int position, int id) {
		// Passing a null convertView makes the adapter inflate a fresh row, so the text can be
		// read without the ListView being laid out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void waitRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for an exact count, not a minimum.
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void signedOutEntriesOpenLogin() throws Exception {
		MainActivity main = personalTab();
		assertEquals("登录", text(main, R.id.tv_login_or_regist));
		for (int id : new int[] { R.id.rv_my_integral, R.id.jilu, R.id.rl_my_sms, R.id.rl_change_pwd,
				R.id.tv_personal_qiandao, R.id.ll_login, R.id.iv_login, R.id.tv_login_or_regist }) {
			// Each account entry, sign-in included, must redirect to login while signed out;
			// settings alone opens directly.
			assertEquals(LoginActivity.class.getName(), clickOpens(main, id));
		}
		assertEquals(SettingActivity.class.getName(), clickOpens(main, R.id.shezhi));
	}

	@Test
	public void signedInHeaderShowsUserAndOpensAccount() throws Exception {
		signIn("13500000901");
		final MainActivity main = personalTab();
		assertEquals("退出登录", text(main, R.id.tv_login_or_regist));
		assertEquals("13500000901", text(main, R.id.tv_nickName));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) main.findViewById(R.id.civ_photo)).getDrawable() != null;
			}
		});
		assertEquals(MyAccountActivity.class.getName(), clickOpens(main, R.id.ll_login));
		assertEquals(ChangePwdActivity.class.getName(), clickOpens(main, R.id.rl_change_pwd));
	}

	@Test
	public void signInShowsInMyIntegral() throws Exception {
		signIn("13500000902");
		MainActivity main = personalTab();
		main.findViewById(R.id.tv_personal_qiandao).performClick();
		// Signing in for the day awards 5 points, which must appear both as the single integral
		// record and as the total.
		waitToast("签到成功+5");
		main.findViewById(R.id.rv_my_integral).performClick();
		final MyIntegralActivity integral = next(main, MyIntegralActivity.class);
		assertEquals("我的积分", text(integral, R.id.tv_top_title));
		assertEquals("13500000902", text(integral, R.id.tv_jifen_name));
		ListView list = (ListView) integral.findViewById(R.id.lv_integral);
		waitRows(list, 1);
		assertEquals("获得积分: 5", text(integral, R.id.tv_jifen_score));
		assertEquals("每日签到", row(list, 0, R.id.tv_integral_title));
		assertEquals("+5", row(list, 0, R.id.tv_integral_credit));
		// The time text must start with a date in yyyy-MM-dd form followed by a space.
		assertTrue(row(list, 0, R.id.tv_integral_time).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) integral.findViewById(R.id.cv_headImage)).getDrawable() != null;
			}
		});
	}

	@Test
	public void myMessagesListed() throws Exception {
		signIn("13500000903");
		MainActivity main = personalTab();
		main.findViewById(R.id.rl_my_sms).performClick();
		MessageActivity msg = next(main, MessageActivity.class);
		assertEquals("我的消息", text(msg, R.id.tv_top_title));
		ListView list = (ListView) msg.findViewById(R.id.lv_msg_record);
		waitRows(list, 2);
		assertEquals("欢迎使用好姿势！完成一次评测，了解你的体态。", row(list, 0, R.id.tv_chatcontent));
		assertEquals("2016-05-01 08:00:00", row(list, 0, R.id.tv_sendtime));
	}

	@Test
	public void evaluationRecordsListed() throws Exception {
		signIn("13500000904");
		String token = User.getInstance().getAccessToken();
		String body = ApiServer.request("POST", "/v2/evaluating-data", token, "gender=1&height=170&weight=60&job=1&year=1990");
		// A regular expression pulls the quoted numeric id out of the JSON reply.
		String id = body.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		// Angles and pains complete the first evaluation; the second POST leaves a new one
		// unfinished.
		ApiServer.request("POST", "/v2/angle", token, "{\"angle\":{\"1\":10,\"2\":0},\"pid\":\"" + id + "\"}");
		ApiServer.request("POST", "/v2/pain", token, "{\"pain\":{\"18\":\"1\"},\"pid\":\"" + id + "\"}");
		ApiServer.request("POST", "/v2/evaluating-data", token, "gender=1&height=170&weight=60&job=1&year=1990");
		MainActivity main = personalTab();
		main.findViewById(R.id.jilu).performClick();
		RecorderActivity rec = next(main, RecorderActivity.class);
		assertEquals("评测记录", text(rec, R.id.tv_top_title));
		ListView list = (ListView) rec.findViewById(R.id.lv_evaluation_record);
		waitRows(list, 2);
		// The later, unfinished record is expected first with 0分, and the completed one second
		// with its score.
		assertEquals("0分", row(list, 0, R.id.tv_record_score));
		assertEquals("未完成", row(list, 0, R.id.tv_record_state));
		assertEquals("97分", row(list, 1, R.id.tv_record_score));
		assertEquals("已制定练习方案", row(list, 1, R.id.tv_record_state));
		assertTrue(row(list, 1, R.id.tv_record_date).matches("\\d{4}-\\d\\d-\\d\\d .*"));
	}

	@Test
	public void shareOpensSystemChooser() throws Exception {
		MainActivity main = personalTab();
		main.findViewById(R.id.ll_sharedSdk).performClick();
		Intent chooser = waitStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("好姿势，测测你的体态", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我正在分享文本 http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsPushSwitchAboutFeedbackUpdate() throws Exception {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = c.get();
		assertEquals("设置", text(setting, R.id.tv_top_title));
		CheckBox push = (CheckBox) setting.findViewById(R.id.cbMsgPush);
		// Push starts enabled, and clicking the box must stop JPush at once.
		assertTrue(push.isChecked());
		assertFalse(JPushInterface.isPushStopped(setting));
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(setting));
		// Destroying and rebuilding the activity checks that the unchecked state was saved, not
		// merely held in the view.
		c.pause().stop().destroy();
		// 再次启动：开关仍为关，推送仍停止
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		push = (CheckBox) setting.findViewById(R.id.cbMsgPush);
		assertFalse(push.isChecked());
		assertTrue(JPushInterface.isPushStopped(setting));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(setting));

		setting.findViewById(R.id.rl_guanyuwomen).performClick();
		AboutUsActivity about = next(setting, AboutUsActivity.class);
		assertEquals("好姿势", text(about, R.id.tv_about_name));
		assertEquals("版本号:v 2.0.0", text(about, R.id.tv_about_version));
		setting.findViewById(R.id.rl_yijian).performClick();
		assertEquals(FeedbackActivity.class.getName(), waitStarted(setting).getComponent().getClassName());
		setting.findViewById(R.id.rl_checkUpdate).performClick();
		waitToast("当前已是最新版本");
	}

	@Test
	public void feedbackCountsCutsAndSends() throws Exception {
		signIn("13500000905");
		FeedbackActivity fb = open(FeedbackActivity.class, new Intent());
		EditText et = (EditText) fb.findViewById(R.id.etSuggestion);
		// 粘贴一大段：一次删去超出的部分，只提示一次
		StringBuilder paste = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			paste.append('长');
		}
		// Clearing earlier toasts lets the count below measure only the paste.
		ShadowToast.reset();
		// Inserting 300 characters at once must be cut to the 200-character limit in one step,
		// with the cursor at the end and a single toast.
		et.getText().insert(et.getSelectionStart(), paste);
		assertEquals(200, et.getText().length());
		assertEquals(200, et.getSelectionStart());
		assertEquals(1, ShadowToast.shownToastCount());
		et.setText("");
		et.append("坐姿");
		// The counter shows 200 minus the length: 2 characters leave 198, and 198 more leave 0.
		assertEquals("还可以输入198个字", text(fb, R.id.tvCount));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 198; i++) {
			s.append('好');
		}
		et.append(s);
		assertEquals("还可以输入0个字", text(fb, R.id.tvCount));
		// One character over the limit is dropped, and the limit toast is shown.
		et.append("多");
		assertEquals(200, et.getText().length());
		assertEquals("还可以输入0个字", text(fb, R.id.tvCount));
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		// 发送失败：页面不关，可以再发
		ApiServer.failNext("/v2/feedback");
		fb.findViewById(R.id.tv_top_save).performClick();
		waitToast("服务器内部错误");
		assertFalse(fb.isFinishing());
		fb.findViewById(R.id.tv_top_save).performClick();
		waitToast("反馈成功,非常感谢您的反馈");
		assertTrue(fb.isFinishing());
		// The server must have stored the whole 200-character text.
		assertTrue(ApiServer.feedbacks().contains("坐姿" + s));
	}

	@Test
	public void feedbackSignedOutSendsNothing() throws Exception {
		// The count taken before is compared afterwards, so any send that reached the server would
		// show up.
		int before = ApiServer.feedbacks().size();
		FeedbackActivity fb = open(FeedbackActivity.class, new Intent());
		((EditText) fb.findViewById(R.id.etSuggestion)).setText("未登录的反馈");
		fb.findViewById(R.id.tv_top_save).performClick();
		waitToast("请先登录");
		assertFalse(fb.isFinishing());
		assertEquals(before, ApiServer.feedbacks().size());
	}
}
