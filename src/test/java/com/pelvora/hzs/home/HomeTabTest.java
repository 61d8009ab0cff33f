/*
 * Drives the home tab of MainActivity under Robolectric against the local ApiServer, covering the
 * banner carousel, the evaluation summary panels, the bottom ranking carousel and the SortActivity
 * ranking screen. Server state is prepared by the static helpers signIn, evaluate, angles and
 * pains, which call ApiServer.request directly. The screen is read back through text, waitPanel,
 * waitImage and assertRow. Network loads finish asynchronously, so each check first hands waitFor
 * a view condition, and timers are advanced by idling the main Looper. The summary test depends on
 * its order of steps: each server change is followed by pause().resume() so the activity reloads
 * before the next panel is asserted.
 */
package com.pelvora.hzs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.BaiKeWebDetailActivity;
import com.pelvora.hzs.activity.ExerciseActivity;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.activity.PingCeTipActivity;
import com.pelvora.hzs.activity.PingceResultActivity;
import com.pelvora.hzs.activity.SortActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.pager.RollViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 首页标签：轮播图、评测概况、排行轮播、排行页 */
public class HomeTabTest extends AppTestCase {

	@Test
	public void bannerShowsTitlesDotsRollsAndOpensDetails() throws Exception {
		// The RollViewPager is added as a child of top_news_viewpager only once the banner data
		// arrives, so the test waits for that child before casting it.
		MainActivity main = open(MainActivity.class, new Intent());
		final LinearLayout box = (LinearLayout) main.findViewById(R.id.top_news_viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return box.getChildCount() > 0;
			}
		});
		RollViewPager rvp = (RollViewPager) box.getChildAt(0);
		TextView title = (TextView) main.findViewById(R.id.top_news_title);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.dots_ll);
		// 只有type 0的两张
		assertEquals(2, rvp.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertEquals("好姿势，从评测开始", title.getText().toString());
		// getCreatedFromResId reports which drawable resource a dot background was built from; the
		// dot of the current page must use dot_focus.
		assertEquals(R.drawable.dot_focus, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		rvp.getChildAt(0).performClick();
		// Clicking page 0 must open the web detail screen, with a url made of the test server's
		// base address plus the page path.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(BaiKeWebDetailActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ApiServer.ensureStarted() + "/page/posture-day.html", web.getStringExtra("url"));
		// 3秒后自己滚到下一张，标题与小圆点随之切换
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Idling the main Looper for 3 seconds fires the carousel timer once, moving it from page
		// 0 to page 1.
		assertEquals(1, rvp.getCurrentItem());
		assertEquals("头部前倾的矫正", title.getText().toString());
		assertEquals(R.drawable.dot_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		rvp.getChildAt(1).performClick();
		// Page 1 is an article, so it opens the native detail screen and passes its id as a string
		// extra instead of a url.
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(BaiKeDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5", article.getStringExtra("id"));
	}

	@Test
	public void signedOutPanelAndRankingAskToLogin() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll3).getVisibility());
		// getNextStartedActivity consumes one intent per call, so the loop checks each entry's
		// launch separately; every one must lead to LoginActivity.
		for (int id : new int[] { R.id.tv_result2, R.id.tv_exercise, R.id.iv_paihang }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void summaryFollowsEvaluationAndRefreshesOnReturn() throws Exception {
		// signIn saves the user before the activity is built, so MainActivity starts signed in.
		String token = signIn("13900000501");
		// The controller is kept so the test can later call pause().resume() to make the screen
		// fetch the summary again.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		final MainActivity main = c.get();
		// 尚未评测：0分，开始评测
		waitPanel(main, R.id.ll1);
		assertEquals("0", text(main, R.id.tv_score));
		assertEquals("尚未评测", text(main, R.id.tv_personPercent));
		main.findViewById(R.id.tv_startEvaluate1).performClick();
		assertStarted(main, PingCeTipActivity.class);
		// 点排行：温馨提示，确定进入评测指引
		main.findViewById(R.id.iv_paihang).performClick();
		// Before any measured evaluation, the ranking icon shows this tip dialog, and its positive
		// button starts the evaluation guide.
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("温馨提示", shadowOf(tip).getTitle().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(main, PingCeTipActivity.class);

		// 开始评测但未画点（complete 0）：回到首页后仍是开始评测，已显示参加人数
		String id = evaluate(token);
		// The participant count text loads separately from the panel, so it is awaited first and
		// the panel after it.
		c.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.tv_person_number).startsWith("已有");
			}
		});
		waitPanel(main, R.id.ll1);
		// 已测量角度（complete 1）：显示分数、击败比例、参加人数
		JSONObject rec = new JSONObject(ApiServer.request("POST", "/v2/angle", token, angles(id)));
		c.pause().resume();
		waitPanel(main, R.id.ll2);
		assertEquals(rec.getString("score"), text(main, R.id.tv_score));
		// rankScale is a fraction shown as a percentage with one decimal: for example, 0.825 gives
		// 击败82.5%的人.
		assertEquals(String.format("击败%.1f%%的人", Float.parseFloat(rec.getString("rankScale")) * 100f),
				text(main, R.id.tv_personPercent));
		// The expected total is read from the server, so the text matches whatever count the
		// server holds at that point.
		int total = new JSONObject(ApiServer.request("GET", "/v2/evaluating-data/count", token, null)).getInt("total");
		assertEquals("已有" + total + "人参加评测", text(main, R.id.tv_person_number));
		main.findViewById(R.id.tv_result1).performClick();
		assertStarted(main, PingceResultActivity.class);

		// 已标注痛点（complete 2）
		ApiServer.request("POST", "/v2/pain", token, pains(id));
		c.pause().resume();
		waitPanel(main, R.id.ll3);
		main.findViewById(R.id.tv_exercise).performClick();
		assertStarted(main, ExerciseActivity.class);
		main.findViewById(R.id.tv_result2).performClick();
		assertStarted(main, PingceResultActivity.class);
	}

	@Test
	public void rankingCarouselFillsAndRolls() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = c.get();
		final ViewPager vp = (ViewPager) main.findViewById(R.id.vp_botom);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The carousel counts as filled once its adapter reports at least three pages.
				return vp.getAdapter().getCount() >= 3;
			}
		});
		// 第一页是服务器排行的第一名
		JSONObject top = new JSONArray(ApiServer.request("GET", "/v2/rank", null, null)).getJSONObject(0);
		View first = vp.getChildAt(0);
		assertEquals(top.getString("username"), ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(top.getString("job"), ((TextView) first.findViewById(R.id.tv_job)).getText().toString());
		assertEquals(top.getString("score") + "分", ((TextView) first.findViewById(R.id.tv_score)).getText().toString());
		waitImage((ImageView) first.findViewById(R.id.civ_touxiang));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, vp.getCurrentItem());
		// 关闭主页后不再轮播
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, vp.getCurrentItem());
	}

	@Test
	public void rankingScreenShowsUserAndBothRankings() throws Exception {
		String token = signIn("13900000502");
		// A measured evaluation is needed for panel ll2 and for the ranking icon to open
		// SortActivity instead of the tip dialog.
		String id = evaluate(token);
		JSONObject rec = new JSONObject(ApiServer.request("POST", "/v2/angle", token, angles(id)));
		MainActivity main = open(MainActivity.class, new Intent());
		waitPanel(main, R.id.ll2);
		main.findViewById(R.id.iv_paihang).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SortActivity.class.getName(), next.getComponent().getClassName());
		SortActivity sort = open(SortActivity.class, next);
		waitImage((ImageView) sort.findViewById(R.id.civ_photo));
		assertEquals("13900000502", text(sort, R.id.tv_username));
		assertEquals(rec.getString("score"), text(sort, R.id.tv_score));
		assertEquals(String.format("恭喜您超越了%.1f%%的网友", Float.parseFloat(rec.getString("rankScale")) * 100f),
				text(sort, R.id.tv_paihang));
		ViewGroup tabs = (ViewGroup) sort.findViewById(R.id.pagertab);
		assertEquals("职业排行", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("年龄排行", ((TextView) tabs.getChildAt(1)).getText().toString());
		// 职业排行：同为教师的小林
		ViewPager vp = (ViewPager) sort.findViewById(R.id.vp_sort_content);
		// Job ranking must contain 小林, who shares the job value 3 that evaluate sends.
		assertRow(vp, 0, "小林", "教师", "96分");
		// 切到年龄排行：重新加载，同一年代出生的阿杰
		RecyclerView age = (RecyclerView) vp.getChildAt(1).findViewById(R.id.recyclerView);
		RecyclerView.Adapter<?> before = age.getAdapter();
		tabs.getChildAt(1).performClick();
		assertEquals(1, vp.getCurrentItem());
		assertTrue(before != age.getAdapter());
		assertRow(vp, 1, "阿杰", "程序员", "86分");
		// 滑回职业排行：标签跟着高亮，页面重新加载
		RecyclerView job = (RecyclerView) vp.getChildAt(0).findViewById(R.id.recyclerView);
		before = job.getAdapter();
		vp.setCurrentItem(0);
		// After a swipe back, the first tab's text must take this highlight colour, not only after
		// a tab click.
		assertEquals(0xff2bb3a4, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertTrue(before != job.getAdapter());
		assertRow(vp, 0, "小林", "教师", "96分");
	}

	// ---------------- 准备 ----------------

	/** 经服务器注册并登录，App中记下登录用户 */
	static String signIn(String phone) throws Exception {
		register(phone, "123456");
		// The login body is form-encoded; the JSON reply supplies id, username,
		// _links.headImage.href and access-token.
		JSONObject o = new JSONObject(ApiServer.request("POST", "/v2/user/login", null, "username=" + phone + "&password=123456"));
		User u = User.getInstance();
		u.setUid(o.getString("id"));
		u.setNickName(o.getString("username"));
		u.setHeadImage(o.getJSONObject("_links").getJSONObject("headImage").getString("href"));
		u.setAccessToken(o.getString("access-token"));
		// save persists the User singleton so that activities created afterwards see the signed-in
		// user.
		u.save();
		return o.getString("access-token");
	}

	/** 开始一次评测（教师，1988年生），返回评测id */
	static String evaluate(String token) throws Exception {
		// The id in the response is the pid that angles and pains must carry.
		return new JSONObject(ApiServer.request("POST", "/v2/evaluating-data", token,
				"gender=1&height=170&weight=60&job=3&year=1988")).getString("id");
	}

	/** App画点后上传的角度：1-17，膝前13、躯干31 */
	static String angles(String id) {
		StringBuilder b = new StringBuilder("{\"angle\":{");
		// Keys 1 to 17 each get 0 except 13, which gets 2. Every entry ends with a comma, and the
		// closing "31":1 absorbs the last one, giving
		// {"angle":{"1":0,…,"13":2,…,"17":0,"31":1},"pid":"<id>"}.
		for (int k = 1; k <= 17; k++) b.append('"').append(k).append("\":").append(k == 13 ? 2 : 0).append(',');
		return b.append("\"31\":1},\"pid\":\"").append(id).append("\"}").toString();
	}

	/** App标注的痛点：18-30，等级为字符串 */
	static String pains(String id) {
		StringBuilder b = new StringBuilder("{\"pain\":{");
		// Values are quoted strings: 18 gets "1" and the rest get "0". A comma follows only while
		// k<30, so the object closes without a trailing comma.
		for (int k = 18; k <= 30; k++) b.append('"').append(k).append("\":\"").append(k == 18 ? 1 : 0).append(k < 30 ? "\"," : "\"");
		return b.append("},\"pid\":\"").append(id).append("\"}").toString();
	}

	/**
	 * Waits until the given panel is visible, then requires the other two of ll1, ll2 and ll3 to
	 * be GONE, so a stale panel still showing fails the test.
	 */
	static void waitPanel(final MainActivity main, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
		for (int other : new int[] { R.id.ll1, R.id.ll2, R.id.ll3 })
			assertEquals(other == id ? View.VISIBLE : View.GONE, main.findViewById(other).getVisibility());
	}

	/** 等网络图片显示出来 */
	static void waitImage(final ImageView iv) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return iv.getDrawable() != null;
			}
		});
	}

	static void assertStarted(MainActivity main, Class<?> cls) {
		// Consumes the next started intent, so successive calls check successive launches in
		// order.
		assertEquals(cls.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 某页排行中有这个人（名次、名字、职业、分数） */
	static void assertRow(ViewPager vp, int page, final String name, String job, String score) throws Exception {
		// Each poll idles the Looper 20 ms so posted adapter updates land, then scans the laid-out
		// rows; if the name appears more than once, the last matching row is kept.
		final RecyclerView rv = (RecyclerView) vp.getChildAt(page).findViewById(R.id.recyclerView);
		final View[] row = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				for (int i = 0; i < rv.getChildCount(); i++)
					if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()))
						row[0] = rv.getChildAt(i);
				return row[0] != null;
			}
		});
		assertEquals(job, ((TextView) row[0].findViewById(R.id.tv_job)).getText().toString());
		assertEquals(score, ((TextView) row[0].findViewById(R.id.tv_score)).getText().toString());
		// The rank number shown must equal the row's adapter position plus one, so the first row
		// reads 1.
		assertEquals(String.valueOf(rv.getChildAdapterPosition(row[0]) + 1),
				((TextView) row[0].findViewById(R.id.tv_sort_number)).getText().toString());
	}
}
