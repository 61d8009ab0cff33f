/*
 * Drives the evaluation flow end to end under Robolectric against the local ApiServer: tip screen,
 * photo screen (gallery or camera), personal data, ten front points, five side points with upload,
 * and the result screen. Each test registers its own phone number, so no test sees another's
 * evaluations. Each test reaches its screen by replaying the earlier steps through frontPoints,
 * sidePoints and resultScreen, and each helper hands the started Intent to the next screen.
 * JpegCamera stands in for the platform camera so that taking a picture yields a real JPEG of a
 * chosen size. Its static photo and pictureSizes fields are shared by every test, so a test that
 * changes them restores them in a finally block.
 */
package com.pelvora.hzs.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.SplashActivity;
import com.pelvora.hzs.activity.BaiKeDetailActivity;
import com.pelvora.hzs.activity.DrawDotActivity1;
import com.pelvora.hzs.activity.DrawDotActivity2;
import com.pelvora.hzs.activity.DrawDotTipDialg;
import com.pelvora.hzs.activity.ExerciseActivity;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.activity.PingceResultActivity;
import com.pelvora.hzs.activity.PingCeTipActivity;
import com.pelvora.hzs.activity.PingceTakePhotoActivity;
import com.pelvora.hzs.activity.SymptomPainsActivity;
import com.pelvora.hzs.activity.TakePhotoActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.config.Constants;
import com.pelvora.hzs.tools.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 评测全流程：提示 → 拍照/图库 → 个人资料 → 正面描点 → 侧面描点并上传 → 结果 */
@Config(shadows = EvaluateTest.JpegCamera.class)
public class EvaluateTest extends AppTestCase {

	/**
	 * 相机设备：立即对焦，拍照时把一张 JPEG 交给回调（Robolectric 的 ShadowCamera 只给空数组）；
	 * 像真机一样，预览尺寸不在支持之列时 setParameters 抛异常
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/** 照片尺寸 */
		static int[] photo = { 80, 60 };
		/** 支持的拍照尺寸（null 为 Robolectric 默认的） */
		static String pictureSizes;

		/**
		 * Reports success at once and passes no camera object, so the app's focus-then-shoot
		 * sequence runs synchronously within the click.
		 */
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			cb.onAutoFocus(true, null);
		}

		/**
		 * Ignores the shutter and raw callbacks and hands only the JPEG callback an encoded blank
		 * image of photo[0] by photo[1]. The default is 80x60, which is landscape.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(photo[0], photo[1]), null);
		}

		/**
		 * Writes pictureSizes into the parameter key Camera.Parameters uses for supported picture
		 * sizes, so getSupportedPictureSizes returns that list. When the field is null,
		 * Robolectric's defaults stay in place.
		 */
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters p = super.getParameters();
			if (pictureSizes != null) {
				p.set("picture-size-values", pictureSizes);
			}
			return p;
		}

		/**
		 * Rejects any preview size missing from the supported preview list. The app must therefore
		 * pick a real preview size instead of reusing a picture size, which
		 * largeCameraPhotosOnDeviceWithoutSuchPreviewAreShownScaledDown relies on.
		 */
		@Implementation
		protected void setParameters(Camera.Parameters p) {
			if (!p.getSupportedPreviewSizes().contains(p.getPreviewSize())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(p);
		}
	}

	/**
	 * Signed out, the evaluate button must open LoginActivity. After signIn, photoScreen asserts
	 * that the same button opens the photo screen instead.
	 */
	@Test
	public void tipOpensLoginSignedOutAndPhotosSignedIn() throws Exception {
		PingCeTipActivity tip = open(PingCeTipActivity.class, null);
		tip.findViewById(R.id.btn_tip_evaluate).performClick();
		started(LoginActivity.class, tip);

		signIn("13700000701", true);
		photoScreen();
	}

	@Test
	public void galleryAndCameraPhotosAreSavedAndShown() throws Exception {
		signIn("13700000702", true);
		PingceTakePhotoActivity act = photoScreen();
		// 新装的手机：还没有图片目录
		File dir = new File(Constants.IMGS);
		// listFiles is only called when the directory exists, because it returns null for a
		// missing directory and the loop would then throw.
		for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
			f.delete();
		}
		// Removing the directory itself forces the app to create Constants.IMGS before it copies
		// the gallery picture.
		dir.delete();
		// The gallery picture is portrait 50x90, so it is saved and shown without rotation: the
		// file keeps width 50 and the shown bitmap keeps height 90.
		gallery(act, R.id.btn_right_tip, picture("side", 50, 90));
		assertEquals(50, BitmapFactory.decodeFile(Constants.IMGS + "right.jpg").getWidth());
		assertEquals(90, bitmap(act, R.id.iv_take_phote_right).getHeight());

		// A fresh DisplayMetrics lets the next assertion prove that TakePhotoActivity replaced the
		// static field with the real display metrics.
		TakePhotoActivity.metrics = new DisplayMetrics();
		TakePhotoActivity cam = camera(act, R.id.btn_front_tip);
		// 取景框(MyView/MyInnerView)按屏幕密度画
		assertEquals(cam.getResources().getDisplayMetrics().scaledDensity, TakePhotoActivity.metrics.scaledDensity, 0);
		// JpegCamera delivers the 80x60 JPEG inside this click. Afterwards the back button reads
		// 使用 (use) and front.jpg is already on disk.
		cam.findViewById(R.id.take_pic_but).performClick();
		TextView use = (TextView) cam.findViewById(R.id.take_pic_back);
		assertEquals("使用", use.getText().toString());
		// 横拍的 80x60 旋转后存为 60x80
		Bitmap saved = BitmapFactory.decodeFile(Constants.IMGS + "front.jpg");
		assertEquals(60, saved.getWidth());
		assertEquals(80, saved.getHeight());
		// Accepting the photo sets RESULT_OK. Robolectric does not route it back by itself, so the
		// next line delivers it, using the camera's own Intent so the request matches.
		use.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		shadowOf(act).receiveResult(cam.getIntent(), Activity.RESULT_OK, null);
		// The photo screen now shows the rotated file, 60 wide.
		assertEquals(60, bitmap(act, R.id.iv_take_phote_front).getWidth());
	}

	@Test
	public void largeCameraPhotosOnDeviceWithoutSuchPreviewAreShownScaledDown() throws Exception {
		signIn("13700000712", true);
		PingceTakePhotoActivity act = photoScreen();
		// No picture size equals a preview size here, so because setParameters throws on
		// unsupported previews, the camera screen must keep a valid preview while shooting
		// 1280x960.
		JpegCamera.pictureSizes = "1280x960,1600x1200"; // 拍照尺寸都不能用作预览尺寸
		JpegCamera.photo = new int[] { 1280, 960 };
		// The static camera state is reset in finally so later tests get the 80x60 camera back
		// even if a step fails.
		try {
			for (int button : new int[] { R.id.btn_front_tip, R.id.btn_right_tip }) {
				TakePhotoActivity cam = camera(act, button);
				cam.findViewById(R.id.take_pic_but).performClick();
				cam.findViewById(R.id.take_pic_back).performClick(); // 使用
				shadowOf(act).receiveResult(cam.getIntent(), Activity.RESULT_OK, null);
			}
		} finally {
			JpegCamera.pictureSizes = null;
			JpegCamera.photo = new int[] { 80, 60 };
		}
		// The 1280x960 landscape shot is stored rotated, so its width is 960, just as 80x60 became
		// 60x80.
		assertEquals(960, BitmapFactory.decodeFile(Constants.IMGS + "front.jpg").getWidth());
		// 按宽度 300 左右抽样显示，不整张解码
		assertTrue(bitmap(act, R.id.iv_take_phote_front).getWidth() < 960);
		assertTrue(bitmap(act, R.id.iv_take_phote_right).getWidth() < 960);
	}

	@Test
	public void retakeDeletesPhotoAndCancelReturnsCanceled() throws Exception {
		signIn("13700000703", true);
		PingceTakePhotoActivity act = photoScreen();
		TakePhotoActivity cam = camera(act, R.id.btn_right_tip);
		cam.findViewById(R.id.take_pic_but).performClick();
		// Taking the picture has already saved right.jpg before the user chooses to keep or retake
		// it.
		File photo = new File(Constants.IMGS + "right.jpg");
		assertTrue(photo.exists());
		// Retaking deletes the saved file and puts the button back to 取消 (cancel).
		cam.findViewById(R.id.take_pic_retake).performClick();
		assertFalse(photo.exists());
		TextView cancel = (TextView) cam.findViewById(R.id.take_pic_back);
		assertEquals("取消", cancel.getText().toString());
		// Cancelling returns RESULT_CANCELED, so the photo screen gets no new picture.
		cancel.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cam).getResultCode());
	}

	@Test
	public void personalDataPostsEvaluationAndOpensFrontPoints() throws Exception {
		String token = signIn("13700000704", true);
		PingceTakePhotoActivity act = photoScreen();
		// These values come from the profile signIn stored: gender=1 shows 男, job=2 shows 程序员, and
		// height, weight and year appear as sent.
		assertEquals("男", text(act, R.id.tv_geren_sex));
		assertEquals("172", text(act, R.id.et_geren_height));
		assertEquals("65", text(act, R.id.et_geren_weight));
		assertEquals("程序员", text(act, R.id.tv_geren_job));
		assertEquals("1990", text(act, R.id.tv_geren_year));
		gallery(act, R.id.btn_front_tip, picture("front", 60, 80));
		gallery(act, R.id.btn_right_tip, picture("side", 60, 80));
		// 保存失败：留在本页
		ApiServer.failNext("/v2/evaluating-data");
		// The first save hits the injected server error. The toast is shown and the screen neither
		// navigates nor finishes.
		act.findViewById(R.id.tv_top_save).performClick();
		waitToast("服务器内部错误");
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
		// A second click succeeds, so the injected failure covered a single request.
		act.findViewById(R.id.tv_top_save).performClick();
		started(DrawDotActivity1.class, act);
		// complete is written after the next screen starts, so the test waits for it before
		// reading the stored evaluateId.
		waitFor(stored(null));
		// The account is new, so items[0] is the evaluation this save just created, and its id
		// must match the stored evaluateId.
		JsonObject ev = JsonParser.parseString(ApiServer.request("GET", "/v2/evaluating-data", token, null))
				.getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals(ev.get("id").getAsString(), SPUtil.getString(act, "evaluateId", null));
		assertEquals("0", SPUtil.getString(act, "complete", null));
	}

	@Test
	public void personalDataRefusesEachMissingValue() throws Exception {
		signIn("13700000705", false);
		// jobItems is static and may already be filled by an earlier test in the same process, so
		// the splash screen is only started when the list is empty.
		if (MApplication.jobItems.isEmpty()) {
			// 职业列表由闪屏加载
			waitStarted(open(SplashActivity.class, null));
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !MApplication.jobItems.isEmpty();
				}
			});
		}
		PingceTakePhotoActivity act = photoScreen();
		View next = act.findViewById(R.id.tv_top_save);
		// Fields are checked in a fixed order (sex, height, weight, job, year, then photos), and
		// each click reports only the first missing one.
		next.performClick();
		waitToast("性别不能为空");
		act.findViewById(R.id.ll_sex).performClick();
		popup().findViewById(R.id.btn_female).performClick();
		assertEquals("女", text(act, R.id.tv_geren_sex));
		next.performClick();
		waitToast("身高不能为空");
		EditText height = (EditText) act.findViewById(R.id.et_geren_height);
		// A two-digit height is refused. So is 065, even though it has three digits.
		height.setText("16");
		next.performClick();
		waitToast("身高不正确,请检查");
		height.setText("065");
		// The previous toast had the same text, so toasts are cleared first to make sure this
		// click produces its own.
		ShadowToast.reset();
		next.performClick();
		waitToast("身高不正确,请检查");
		height.setText("165");
		next.performClick();
		waitToast("体重不能为空");
		((EditText) act.findViewById(R.id.et_geren_weight)).setText("52");
		next.performClick();
		waitToast("职业不能为空");
		act.findViewById(R.id.ll_job).performClick();
		// OK accepts the picker's initial choice: the first job item here, and 1988 for the year.
		popup().findViewById(R.id.btn_ok).performClick();
		assertEquals(MApplication.jobItems.get(0).name, text(act, R.id.tv_geren_job));
		act.findViewById(R.id.ll_year).performClick();
		popup().findViewById(R.id.btn_ok).performClick();
		assertEquals("1988", text(act, R.id.tv_geren_year));
		next.performClick();
		// Both photos are missing, but only the front one is reported first. The side photo is
		// reported after the front is supplied.
		waitToast("正面照有问题，请重新拍摄！");
		gallery(act, R.id.btn_front_tip, picture("front", 60, 80));
		next.performClick();
		waitToast("右侧照有问题，请重新拍摄！");
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void frontPointsGiveFiveAnglesToSidePoints() throws Exception {
		DrawDotActivity1 act = open(DrawDotActivity1.class, frontPoints("13700000706"));
		ImageView tip = (ImageView) act.findViewById(R.id.changeImgView);
		View layout = act.findViewById(R.id.drawDotFrameLayout1);
		// Keep the guide bitmap shown before any tap; the first tap must swap it for a different
		// bitmap object.
		Bitmap before = ((BitmapDrawable) tip.getDrawable()).getBitmap();
		tap(layout, FRONT[0]);
		assertNotSame(before, ((BitmapDrawable) tip.getDrawable()).getBitmap());
		for (int i = 1; i < FRONT.length; i++) {
			tap(layout, FRONT[i]);
		}
		// Ten taps leave ten child views in the layout. The undo test below (nine taps, undo,
		// eight children) shows that each tap adds one child.
		assertEquals(10, ((ViewGroup) layout).getChildCount());
		// With all points placed, the guide image is hidden.
		assertEquals(View.INVISIBLE, tip.getVisibility());
		act.findViewById(R.id.tv_top_save).performClick();
		// Saving writes a screenshot of the marked front photo to front1.jpg before opening the
		// side screen.
		assertTrue(new File(Constants.IMGS + "front1.jpg").length() > 0);
		Intent next = started(DrawDotActivity2.class, act);
		// The five angles computed from the FRONT coordinates travel in the angleList extra. They
		// compare equal to Double values.
		List<?> angles = (List<?>) next.getSerializableExtra("angleList");
		assertEquals(Arrays.asList(90.0, 0.0, 45.0, 0.0, 0.0), angles);
	}

	@Test
	public void frontPointsNeedTenAndCanBeUndone() throws Exception {
		DrawDotActivity1 act = open(DrawDotActivity1.class, frontPoints("13700000707"));
		ViewGroup layout = (ViewGroup) act.findViewById(R.id.drawDotFrameLayout1);
		for (int i = 0; i < 9; i++) {
			tap(layout, FRONT[i]);
		}
		// Nine of ten points are refused with a toast, and nothing is started.
		act.findViewById(R.id.tv_top_save).performClick();
		waitToast("为了准确评估,请按需求描完所有点");
		// Undo removes the last point's view, so nine children drop to eight.
		act.findViewById(R.id.tv_revoke).performClick();
		assertEquals(8, layout.getChildCount());
		act.findViewById(R.id.id_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof DrawDotTipDialg);
		// The help button shows DrawDotTipDialg, whose pager has five pages.
		assertEquals(5, ((ViewPager) help.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void sidePointsUploadPicturesAndAnglesThenOpenResult() throws Exception {
		Intent side = sidePoints("13700000708");
		// MainActivity is opened first so the test can check that uploading finishes only the
		// side-point screen and leaves the main screen running.
		MainActivity main = open(MainActivity.class, null);
		DrawDotActivity2 act = open(DrawDotActivity2.class, side);
		for (int[] p : SIDE) {
			tap(act.findViewById(R.id.drawDotFrameLayout2), p);
		}
		act.findViewById(R.id.tv_top_save).performClick();
		started(PingceResultActivity.class, act);
		// The side screenshot is written to right1.jpg before the upload.
		assertTrue(new File(Constants.IMGS + "right1.jpg").length() > 0);
		assertTrue(act.isFinishing());
		assertFalse(main.isFinishing());
		// 服务器有了这次评测的两张截图和角度（否则没有结果）
		for (JsonElement view : result().getAsJsonArray("evaluating")) {
			// Each uploaded picture's URL on the server contains /files/eval_.
			assertTrue(view.getAsJsonObject().get("picture").getAsString().contains("/files/eval_"));
		}
	}

	@Test
	public void repeatedUploadStillSendsNewAngles() throws Exception {
		Intent side = sidePoints("13700000709");
		DrawDotActivity2 act = open(DrawDotActivity2.class, side);
		// Four of five side points are refused. After the fifth tap the same screen can save.
		for (int i = 0; i < 4; i++) {
			tap(act.findViewById(R.id.drawDotFrameLayout2), SIDE[i]);
		}
		act.findViewById(R.id.tv_top_save).performClick();
		waitToast("为了准确评估,请按需求描完所有点");
		tap(act.findViewById(R.id.drawDotFrameLayout2), SIDE[4]);
		act.findViewById(R.id.tv_top_save).performClick();
		// waitStarted yields the result Intent. Opening it shows a score that must equal the score
		// the server now reports.
		String straight = score(open(PingceResultActivity.class, waitStarted(act)));
		assertEquals(result().get("score").getAsString(), straight);

		// 同一评测再描一次（头前伸、膝后伸）：照片已上传过，角度照样提交，分数随之改变
		act = open(DrawDotActivity2.class, side);
		// BENT differs from SIDE only in the first point (x 200 instead of 160) and the fourth (x
		// 140), so only those angles change.
		for (int[] p : BENT) {
			tap(act.findViewById(R.id.drawDotFrameLayout2), p);
		}
		act.findViewById(R.id.tv_top_save).performClick();
		String bent = score(open(PingceResultActivity.class, waitStarted(act)));
		assertEquals(result().get("score").getAsString(), bent);
		// Different angles must give a different score, which shows the second upload was not
		// skipped.
		assertNotEquals(straight, bent);
	}

	@Test
	public void resultShowsServerScoreAndSwitchesViews() throws Exception {
		PingceResultActivity act = open(PingceResultActivity.class, resultScreen("13700000710"));
		JsonObject r = result();
		assertEquals(r.get("score").getAsString(), score(act));
		assertEquals(r.get("title").getAsString(), text(act, R.id.tv_state));
		assertEquals(r.get("describe").getAsString(), text(act, R.id.tv_describe));
		((ViewGroup) act.findViewById(R.id.segmentView2)).getChildAt(1).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.ll_evaluateResult).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_skeleton).getVisibility());
		ViewGroup seg = (ViewGroup) act.findViewById(R.id.segmentView3_2);
		final ImageView iv = (ImageView) act.findViewById(R.id.iv_skeletonRight);
		seg.getChildAt(0).performClick();
		// The first side segment shows the bundled skeleton_side drawable, not a server image.
		assertEquals(R.drawable.skeleton_side, shadowOf(iv.getDrawable()).getCreatedFromResId());
		JsonArray skeleton = r.getAsJsonArray("skeleton");
		// The third segment loads skeleton[1].side_picture and the second loads skeleton[0]. Both
		// are loaded asynchronously, so each is polled with shows.
		seg.getChildAt(2).performClick();
		waitFor(shows(iv, skeleton.get(1).getAsJsonObject().get("side_picture").getAsString()));
		seg.getChildAt(1).performClick();
		waitFor(shows(iv, skeleton.get(0).getAsJsonObject().get("side_picture").getAsString()));
	}

	@Test
	public void resultButtonsFollowEvaluationState() throws Exception {
		PingceResultActivity act = open(PingceResultActivity.class, resultScreen("13700000711"));
		score(act);
		// The expected entry is the first wiki link of the first evaluated view, taken from the
		// server's result.
		JsonObject wiki = result().getAsJsonArray("evaluating").get(0).getAsJsonObject().getAsJsonArray("wiki_id")
				.get(0).getAsJsonObject();
		act.findViewById(R.id.tv_detail_front).performClick();
		// The detail button opens a list dialog whose first item is that wiki title. Choosing it
		// opens the wiki page with its id.
		ShadowAlertDialog detail = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(wiki.get("title").getAsString(), detail.getItems()[0].toString());
		detail.clickOnItem(0);
		Intent next = started(BaiKeDetailActivity.class, act);
		assertEquals(wiki.get("id").getAsString(), next.getStringExtra("id"));
		act.findViewById(R.id.tv_btn_reEvaluate).performClick();
		started(PingCeTipActivity.class, act);
		// 尚未标注痛点：标注痛点
		assertEquals(View.GONE, act.findViewById(R.id.btn_exercise).getVisibility());
		act.findViewById(R.id.btn_result_markPain).performClick();
		started(SymptomPainsActivity.class, act);

		// 标注过痛点后（主页取回评测状态）：姿势练习
		ApiServer.request("POST", "/v2/pain", User.getInstance().getAccessToken(), "{\"pid\":\""
				+ SPUtil.getString(act, "evaluateId", null) + "\",\"pain\":{\"18\":\"1\"}}");
		open(MainActivity.class, null);
		waitFor(stored("2"));
		// Reopened without an Intent, the screen swaps the mark-pain button for the exercise
		// button.
		act = open(PingceResultActivity.class, null);
		assertEquals(View.GONE, act.findViewById(R.id.btn_result_markPain).getVisibility());
		act.findViewById(R.id.btn_exercise).performClick();
		started(ExerciseActivity.class, act);
	}

	// ---------------- 人的操作（各步的前面几步走一遍） ----------------

	static final int[][] FRONT = { { 100, 40 }, { 100, 100 }, { 60, 140 }, { 180, 140 }, { 80, 200 }, { 120, 240 },
			{ 90, 290 }, { 150, 290 }, { 70, 340 }, { 190, 340 } };
	/**
	 * Five side points share x 160, so they form a vertical line.
	 */
	static final int[][] SIDE = { { 160, 40 }, { 160, 120 }, { 160, 200 }, { 160, 280 }, { 160, 360 } };
	/**
	 * Same as SIDE except the first point is moved forward to x 200 and the fourth back to x 140.
	 */
	static final int[][] BENT = { { 200, 40 }, { 160, 120 }, { 160, 200 }, { 140, 280 }, { 160, 360 } };

	/** 等当前页打开下一页，并核对是哪一页 */
	static Intent started(Class<?> cls, Activity from) throws Exception {
		Intent next = waitStarted(from);
		// Only the target class is compared, so extras and flags are left for the caller to check.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 一直走到正面描点页：登录、两张图库照片、下一步 */
	static Intent frontPoints(String phone) throws Exception {
		signIn(phone, true);
		PingceTakePhotoActivity act = photoScreen();
		gallery(act, R.id.btn_front_tip, picture("front", 60, 80));
		gallery(act, R.id.btn_right_tip, picture("side", 60, 80));
		act.findViewById(R.id.tv_top_save).performClick();
		Intent next = waitStarted(act);
		// The front screen is returned only after complete is stored, so later steps that read
		// evaluateId find it set.
		waitFor(stored(null));
		return next;
	}

	/** 一直走到侧面描点页 */
	static Intent sidePoints(String phone) throws Exception {
		DrawDotActivity1 act = open(DrawDotActivity1.class, frontPoints(phone));
		for (int[] p : FRONT) {
			tap(act.findViewById(R.id.drawDotFrameLayout1), p);
		}
		act.findViewById(R.id.tv_top_save).performClick();
		// The Intent is returned rather than an activity, so a caller can open DrawDotActivity2
		// again with the same extras, as repeatedUploadStillSendsNewAngles does.
		return waitStarted(act);
	}

	/** 一直走到结果页 */
	static Intent resultScreen(String phone) throws Exception {
		DrawDotActivity2 act = open(DrawDotActivity2.class, sidePoints(phone));
		for (int[] p : SIDE) {
			tap(act.findViewById(R.id.drawDotFrameLayout2), p);
		}
		act.findViewById(R.id.tv_top_save).performClick();
		return waitStarted(act);
	}

	/** 服务器上这次评测的结果 */
	static JsonObject result() {
		// Queries the result for the stored evaluateId with the signed-in user's token, so it
		// reflects whatever the last upload sent.
		return JsonParser.parseString(ApiServer.request("GET", "/v2/angle/" + SPUtil.getString(
				RuntimeEnvironment.getApplication(), "evaluateId", null), User.getInstance().getAccessToken(), null))
				.getAsJsonObject();
	}

	/** 等结果页显示出分数 */
	static String score(Activity act) throws Exception {
		final TextView tv = (TextView) act.findViewById(R.id.tv_score);
		// The score is filled in only after the server replies, so the test polls until the text
		// is non-empty.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tv.getText().length() > 0;
			}
		});
		return tv.getText().toString();
	}

	/** 图片控件显示的是服务器上的这张图（比较宽度） */
	static Callable<Boolean> shows(final ImageView iv, String url) throws Exception {
		// The expected image is downloaded and decoded once, up front, so each poll only compares
		// the shown bitmap's width with b's.
		final Bitmap b = BitmapFactory.decodeStream(new URL(url).openStream());
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return iv.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == b.getWidth();
			}
		};
	}

	/**
	 * Sends a DOWN and then an UP 50 ms later at the same view-local point, with no MOVE in
	 * between, so the view treats it as one tap.
	 */
	static void tap(View v, int[] p) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	/** 已存下评测状态 complete（value 为 null 时任意值） */
	static Callable<Boolean> stored(final String value) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String c = SPUtil.getString(RuntimeEnvironment.getApplication(), "complete", null);
				// When value is null, any stored complete counts; otherwise it must match exactly.
				return value == null ? c != null : value.equals(c);
			}
		};
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static Bitmap bitmap(Activity act, int id) {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) act.findViewById(id)).getDrawable()).getBitmap();
	}

	static View popup() {
		// This is the most recently shown PopupWindow, which the sex, job and year pickers use.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 图库里的一张照片 */
	static File picture(String name, int w, int h) throws Exception {
		// The file lives in the cache directory under name.jpg and is overwritten by each call
		// with the same name.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(jpeg(w, h));
		out.close();
		return f;
	}

	/** 点拍照按钮，在对话框里选“从图库中选择”，图库返回这张照片 */
	static void gallery(PingceTakePhotoActivity act, int button, File picked) {
		act.findViewById(button).performClick();
		// Item 1 of the source dialog is the gallery; item 0 is the camera (see camera).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with a file URI, which the app copies into Constants.IMGS.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/** 注册（测试自己的准备），可选填好资料，然后在登录页登录 */
	static String signIn(String phone, boolean profile) throws Exception {
		register(phone, "123456");
		// The login is done first through the API, to obtain the token and user id for server-side
		// setup and queries.
		JsonObject u = JsonParser.parseString(ApiServer.request("POST", "/v2/user/login", null, "username=" + phone
				+ "&password=123456")).getAsJsonObject();
		String token = u.get("access-token").getAsString();
		if (profile) {
			// The profile is filled only on request. personalDataRefusesEachMissingValue needs an
			// empty profile.
			ApiServer.request("PUT", "/v2/user/" + u.get("id").getAsString(), token,
					"gender=1&height=172&weight=65&job=2&year=1990");
		}
		// The login is repeated through LoginActivity so the app itself holds the signed-in user.
		LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_userpwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		started(MainActivity.class, login);
		return token;
	}

	/**
	 * The user must already be signed in; otherwise the tip button opens LoginActivity and the
	 * assertion in started fails.
	 */
	static PingceTakePhotoActivity photoScreen() throws Exception {
		PingCeTipActivity tip = open(PingCeTipActivity.class, null);
		tip.findViewById(R.id.btn_tip_evaluate).performClick();
		return open(PingceTakePhotoActivity.class, started(PingceTakePhotoActivity.class, tip));
	}

	/** 点拍照按钮，在对话框里选“拍照”，打开相机页并建好预览 */
	static TakePhotoActivity camera(PingceTakePhotoActivity act, int button) {
		act.findViewById(button).performClick();
		// Storage is marked mounted before the camera item is chosen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());
		TakePhotoActivity cam = open(TakePhotoActivity.class, started);
		SurfaceView sv = (SurfaceView) cam.findViewById(R.id.take_pic_surface_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		// Robolectric's fake holder never creates a surface by itself, so surfaceCreated is called
		// on each registered callback to open the camera and start the preview.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		return cam;
	}

	static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB bitmap of w by h is compressed as JPEG at quality 90, so the size can be
		// read back but the content is uniform.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
