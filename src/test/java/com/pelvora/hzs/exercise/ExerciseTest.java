/*
 * Tests pain marking, the exercise plan built from it, and the exercise videos, including
 * SymptomPainsActivity2 and DetailVedioActivity2, which are opened directly. evaluated sets up
 * state without going through the UI: it registers and logs in on the ApiServer, creates an
 * evaluation with angles and optionally pain, and stores the token, evaluateId and complete where
 * the app reads them. The screens are then built with Robolectric.buildActivity. Plan progress is
 * checked through the exe_day preference, written as done/total, alongside the texts the exercise
 * screen shows.
 */
package com.pelvora.hzs.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.DetailVedioActivity;
import com.pelvora.hzs.activity.DetailVedioActivity2;
import com.pelvora.hzs.activity.ExerciseActivity;
import com.pelvora.hzs.activity.SymptomPainsActivity;
import com.pelvora.hzs.activity.SymptomPainsActivity2;
import com.pelvora.hzs.bean.ExerciseBean;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.alertDialog.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 痛点标注、练习方案、练习视频（及两个未被打开的旧版页面） */
public class ExerciseTest extends AppTestCase {

	/** 经服务器注册登录并做一次有角度的评测（pain 非空时再标注痛点），像App一样保存登录用户和 evaluateId/complete */
	private static void evaluated(String phone, String pain) {
		register(phone, "123456");
		try {
			String token = new JSONObject(ApiServer.request("POST", "/v2/user/login", null, "username=" + phone
					+ "&password=123456")).getString("access-token");
			// The token is saved on the User singleton so the screens under test send
			// authenticated requests.
			User.getInstance().setAccessToken(token);
			User.getInstance().save();
			JSONObject ev = new JSONObject(ApiServer.request("POST", "/v2/evaluating-data", token,
					"gender=1&height=170&weight=60&job=2&year=1990"));
			String id = ev.getString("id");
			// Angles are posted as a JSON body keyed by angle number, tied to the evaluation
			// through pid.
			ApiServer.request("POST", "/v2/angle", token, "{\"angle\":{\"1\":10,\"2\":3},\"pid\":\"" + id + "\"}");
			if (pain != null) {
				// pain is inserted as a raw JSON object, so callers pass text like {"18":"1"}.
				ApiServer.request("POST", "/v2/pain", token, "{\"pain\":" + pain + ",\"pid\":\"" + id + "\"}");
			}
			SPUtil.saveString(MApplication.context, "evaluateId", id);
			// complete is copied from the server's reply to creating the evaluation.
			SPUtil.saveString(MApplication.context, "complete", ev.getString("complete"));
		} catch (org.json.JSONException e) {
			// JSONException is checked, so it is rethrown unchecked to keep callers' signatures
			// simple.
			throw new IllegalStateException(e);
		}
	}

	private static int image(SymptomPainsActivity a, int id) {
		ImageView v = (ImageView) a.findViewById(id);
		// Returns 0 when the image has no drawable, which is how an unmarked spot is shown.
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static CustomDialog waitDialog() throws Exception {
		// The dialog only appears after the server reply, so the test polls for it.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof CustomDialog;
			}
		});
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void painMarkingMakesPlanAndOpensExercises() throws Exception {
		evaluated("13600000801", null);
		SymptomPainsActivity pains = Robolectric.buildActivity(SymptomPainsActivity.class).setup().get();
		assertEquals("痛点标注", text(pains, R.id.tv_top_title));
		// 正面1与侧面1联动：0→1→2→3→0
		pains.findViewById(R.id.front_1).performClick();
		assertEquals(R.drawable.front_l_1, image(pains, R.id.front_1));
		assertEquals(R.drawable.left_l_1, image(pains, R.id.left_1));
		// A click on either linked image advances both images together: l, then z, then h, then
		// cleared.
		pains.findViewById(R.id.left_1).performClick();
		assertEquals(R.drawable.front_z_1, image(pains, R.id.front_1));
		assertEquals(R.drawable.left_z_1, image(pains, R.id.left_1));
		pains.findViewById(R.id.front_1).performClick();
		assertEquals(R.drawable.front_h_1, image(pains, R.id.front_1));
		pains.findViewById(R.id.left_1).performClick();
		assertEquals(0, image(pains, R.id.front_1));
		assertEquals(0, image(pains, R.id.left_1));
		// 只标注正面2（19右肩外侧）
		pains.findViewById(R.id.front_2).performClick();
		assertEquals(R.drawable.front_l_2, image(pains, R.id.front_2));

		pains.findViewById(R.id.tv_top_save).performClick();
		CustomDialog dialog = waitDialog();
		assertEquals("练习方案制定完成\ufe0f", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		assertEquals("取消", ((TextView) dialog.findViewById(R.id.btn_dialog_n)).getText().toString());
		// 方案：通用热身 + 针对19的颈部拉伸
		assertEquals("0/2", SPUtil.getString(pains, "exe_day", null));
		TextView exercise = (TextView) dialog.findViewById(R.id.btn_dialog_p);
		assertEquals("姿势练习", exercise.getText().toString());
		exercise.performClick();
		assertEquals(ExerciseActivity.class.getName(), waitStarted(pains).getComponent().getClassName());
		// Choosing 姿势练习 opens ExerciseActivity and finishes the pain screen.
		assertTrue(pains.isFinishing());
	}

	@Test
	public void painScreenOfflineBackAndCancel() throws Exception {
		evaluated("13600000802", null);
		SymptomPainsActivity pains = Robolectric.buildActivity(SymptomPainsActivity.class).setup().get();
		// 没联网就提交：提示，不发送
		ConnectivityManager cm = (ConnectivityManager) pains.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the screen treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		pains.findViewById(R.id.tv_top_save).performClick();
		waitToast("请先链接网络");
		// No dialog appears, which shows the submission was never sent.
		assertNull(ShadowDialog.getLatestDialog());
		// 返回关闭页面
		pains.findViewById(R.id.llBack).performClick();
		assertTrue(pains.isFinishing());

		// The real network info is restored so the fresh screen below can submit.
		shadowOf(cm).setActiveNetworkInfo(online);
		pains = Robolectric.buildActivity(SymptomPainsActivity.class).setup().get();
		pains.findViewById(R.id.tv_top_save).performClick();
		CustomDialog dialog = waitDialog();
		// With nothing marked, the plan total is 1.
		assertEquals("0/1", SPUtil.getString(pains, "exe_day", null));
		// Cancel closes both the dialog and the page without opening the exercises.
		dialog.findViewById(R.id.btn_dialog_n).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(pains.isFinishing());
		assertNull(shadowOf(pains).getNextStartedActivity());
	}

	@Test
	public void exercisePlanShowsStoredEvaluation() throws Exception {
		evaluated("13600000803", "{\"18\":\"0\",\"19\":\"0\",\"20\":\"2\"}");
		final ExerciseActivity ex = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) ex.findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			// Wait until both rows are bound and the second row's thumbnail has loaded.
			@Override
			public Boolean call() {
				return list.getChildCount() == 2
						&& ((ImageView) list.getChildAt(1).findViewById(R.id.iv_vedio_pic)).getDrawable() != null;
			}
		});
		assertEquals("姿势练习", text(ex, R.id.tv_top_title));
		// 全身热身3分钟 + 肩部绕环4分钟
		assertEquals("7分钟", text(ex, R.id.tv_timeSum));
		assertEquals("2组", text(ex, R.id.tv_exerciseCount));
		assertEquals("肩部绕环", ((TextView) list.getChildAt(1).findViewById(R.id.tv_vedio_name)).getText().toString());
		assertEquals("4", ((TextView) list.getChildAt(1).findViewById(R.id.tv_vedio_second)).getText().toString());
		assertEquals("0/2天", text(ex, R.id.tv_day));
		assertEquals("0%", text(ex, R.id.tv_progress));
		assertEquals("0/2", SPUtil.getString(ex, "exe_day", null));
	}

	@Test
	public void noEvaluationNoPlan() throws Exception {
		ExerciseActivity ex = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		// 没有发请求（请求前会先显示加载框），也没有方案
		assertNull(ShadowDialog.getLatestDialog());
		// Running pending main-thread tasks first ensures that nothing queued fills in the plan
		// later.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(ex, R.id.tv_timeSum));
		assertEquals(0, ((RecyclerView) ex.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		assertEquals("", text(ex, R.id.tv_day));
	}

	@Test
	public void videoCompletionAdvancesProgressUpToTotal() throws Exception {
		evaluated("13600000804", "{\"18\":\"1\"}");
		// The controller is kept so the exercise screen can be paused and resumed around the
		// video, the way leaving and returning would.
		ActivityController<ExerciseActivity> c = Robolectric.buildActivity(ExerciseActivity.class).setup();
		final RecyclerView list = (RecyclerView) c.get().findViewById(R.id.recyclerView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		list.getChildAt(1).performClick();
		Intent intent = waitStarted(c.get());
		assertEquals(DetailVedioActivity.class.getName(), intent.getComponent().getClassName());
		c.pause();
		DetailVedioActivity video = open(DetailVedioActivity.class, intent);
		assertEquals("颈部拉伸", text(video, R.id.tv_intro));
		assertEquals("头缓慢侧屈，每侧保持 15 秒。", text(video, R.id.tv_description).trim());
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vitamio_veido));
		// The video path is the ApiServer's base URL plus the exercise's file path.
		assertEquals(ApiServer.ensureStarted() + "/files/ex2.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		// Completion is fired directly. The first call adds one day and shows the congratulation
		// toast.
		player.getOnCompletionListener().onCompletion(null);
		waitToast("恭喜您完成今天练习！");
		assertEquals("1/2", SPUtil.getString(video, "exe_day", null));
		player.getOnCompletionListener().onCompletion(null);
		// Two more completions leave exe_day at 2/2, so the count stops at the total.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals("2/2", SPUtil.getString(video, "exe_day", null));

		video.findViewById(R.id.btn_vedio_back).performClick();
		assertTrue(video.isFinishing());
		// Resuming makes the screen re-read exe_day: 2 of 2 shows 2/2天, 100% and a full progress
		// bar.
		c.resume();
		assertEquals("2/2天", text(c.get(), R.id.tv_day));
		assertEquals("100%", text(c.get(), R.id.tv_progress));
		assertEquals(100, ((ProgressBar) c.get().findViewById(R.id.progressBar1)).getProgress());
	}

	@Test
	public void otherVersionsOfPainAndVideoScreens() throws Exception {
		evaluated("13600000805", null);
		SymptomPainsActivity2 pains = Robolectric.buildActivity(SymptomPainsActivity2.class).setup().get();
		View left8 = pains.findViewById(R.id.left_8);
		// This variant marks a spot by its background color. Each click toggles between color1 and
		// color2.
		left8.performClick();
		assertEquals(pains.getResources().getColor(R.color.color1), ((ColorDrawable) left8.getBackground()).getColor());
		left8.performClick();
		assertEquals(pains.getResources().getColor(R.color.color2), ((ColorDrawable) left8.getBackground()).getColor());
		pains.findViewById(R.id.tv_top_save).performClick();
		CustomDialog dialog = waitDialog();
		assertEquals("练习方案制定完成", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_p).performClick(); // 姿势练习：仍登录，打开练习
		assertTrue(User.getInstance().valid());
		assertEquals(ExerciseActivity.class.getName(), waitStarted(pains).getComponent().getClassName());
		// 服务器按 left_8（29、30）给出的方案：全身热身 + 靠墙静蹲
		List<ExerciseBean> plan = JSONUtils.jsonString2Beans(SPUtil.getString(pains, "PainJsonString", null),
				ExerciseBean.class);
		assertEquals(2, plan.size());
		assertEquals("靠墙静蹲", plan.get(1).getName());

		Intent intent = new Intent(pains, DetailVedioActivity2.class);
		// The bean is passed whole as the exerciseBean extra, and the video screen plays its video
		// URL unchanged.
		intent.putExtra("exerciseBean", plan.get(1));
		DetailVedioActivity2 video = open(DetailVedioActivity2.class, intent);
		assertEquals("靠墙静蹲", text(video, R.id.tv_intro));
		assertEquals("背靠墙下蹲，膝盖不超过脚尖。", text(video, R.id.tv_description).trim());
		ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.vitamio_veido));
		assertEquals(plan.get(1).getVideo(), player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}
}
