/*
 * Drives the account screens against the API test server: registration and its input checks,
 * login, password reset and change, profile and avatar editing, logout, and a token the server
 * rejects. Most tests first register their own phone number through the server, so tests never
 * share an account, and then sign in through the login page. Helpers type, tap and read views by
 * id, and wait for toasts, text or a finishing page.
 */
package com.pelvora.hzs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvora.hzs.AppTestCase;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.R;
import com.pelvora.hzs.SplashActivity;
import com.pelvora.hzs.activity.ChangePwdActivity;
import com.pelvora.hzs.activity.FindPWDActivity;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.activity.MyAccountActivity;
import com.pelvora.hzs.activity.RegisterActivity;
import com.pelvora.hzs.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** 账号：注册、登录、找回密码、修改密码、个人资料与头像、退出登录 */
public class AccountTest extends AppTestCase {

	@Test
	public void registerCreatesAccountAndOpensLogin() throws Exception {
		// Starts signed out, so the personal tab's login label leads to the login page.
		MainActivity main = personal(Robolectric.buildActivity(MainActivity.class).setup().get());
		tap(main, R.id.tv_login_or_regist); // 登录
		LoginActivity login = open(LoginActivity.class, waitStarted(main));
		tap(login, R.id.tv_top_save); // 注册账号
		RegisterActivity reg = open(RegisterActivity.class, waitStarted(login));
		type(reg, R.id.et_telephone, "13900000401");
		tap(reg, R.id.tv_validate_code);
		// Waiting for the countdown label gives the code request time to reach the server before
		// smsCode reads the code back.
		waitText(reg, R.id.tv_validate_code, "60秒重新获取");
		type(reg, R.id.et_validate_code, ApiServer.smsCode("13900000401"));
		type(reg, R.id.et_pwd, "secret401");
		tap(reg, R.id.btn_register_submit);
		assertEquals(LoginActivity.class.getName(), waitStarted(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerChecksPhonePasswordAndCode() throws Exception {
		// Keeps the controller so the page can be destroyed at the end of the test.
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		RegisterActivity reg = c.get();
		tap(reg, R.id.tv_validate_code);
		waitToast("请输入手机号");
		type(reg, R.id.et_telephone, "1390000040");
		tap(reg, R.id.tv_validate_code);
		waitToast("手机号格式不正确");
		// A badly formed number must not reach the server; smsSent reports whether any code exists
		// for it.
		assertFalse(smsSent("1390000040"));
		// 号码有误时点注册：改好号码后仍能获取验证码
		tap(reg, R.id.btn_register_submit);
		waitToast("请输入正确的手机号");
		assertTrue(reg.findViewById(R.id.tv_validate_code).isClickable());
		// 服务器没能发送验证码：可以再次获取
		type(reg, R.id.et_telephone, "13900000402");
		// failNext makes the server fail only the next request to this path; after that failure
		// the page must make the get-code label clickable again.
		ApiServer.failNext("/v2/sms");
		tap(reg, R.id.tv_validate_code);
		waitToast("服务器内部错误");
		final View getCode = reg.findViewById(R.id.tv_validate_code);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return getCode.isClickable();
			}
		});

		// The checks below come in this order: a space in the password, then a length under 6,
		// then a valid password with a wrong code. Each gives its own toast and leaves the page
		// open.
		type(reg, R.id.et_telephone, "13900000402");
		type(reg, R.id.et_validate_code, "000000");
		type(reg, R.id.et_pwd, "abc 123");
		tap(reg, R.id.btn_register_submit);
		waitToast("密码中不能包含空格");
		type(reg, R.id.et_pwd, "abcde");
		tap(reg, R.id.btn_register_submit);
		waitToast("密码为6到20位");
		type(reg, R.id.et_pwd, "abcdef");
		tap(reg, R.id.btn_register_submit);
		waitToast("验证码错误");
		assertFalse(reg.isFinishing());
		// 倒计时中关闭页面：倒计时停止
		tap(reg, R.id.tv_validate_code);
		waitText(reg, R.id.tv_validate_code, "60秒重新获取");
		// After destroy, 1.5 s is long enough for a running countdown to have changed the label,
		// so an unchanged label shows the timer was stopped.
		c.pause().stop().destroy();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("60秒重新获取", text(reg, R.id.tv_validate_code));
	}

	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		register("13900000411", "secret411");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_username, "13900000411");
		type(login, R.id.et_login_userpwd, "secret411");
		tap(login, R.id.btn_login);
		Intent next = waitStarted(login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// valid() shows that the login stored the user.
		assertTrue(User.getInstance().valid());
		MainActivity main = personal(open(MainActivity.class, next));
		// The nickname shown after login defaults to the phone number.
		assertEquals("13900000411", text(main, R.id.tv_nickName));
		assertEquals("退出登录", text(main, R.id.tv_login_or_regist));
	}

	@Test
	public void loginChecksEmptyFieldsAndWrongPassword() throws Exception {
		register("13900000412", "secret412");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_username, "13900000412");
		// Only the username is filled in, so the empty-field toast is expected.
		tap(login, R.id.btn_login);
		waitToast("用户名或密码不能为空");
		type(login, R.id.et_login_userpwd, "wrong412");
		tap(login, R.id.btn_login);
		waitToast("用户名或密码错误");
		// A wrong password leaves no stored user and keeps the page open.
		assertFalse(User.getInstance().valid());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordSetsNewPassword() throws Exception {
		register("13900000421", "old421");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.tv_login_findpwd); // 忘记密码
		FindPWDActivity find = open(FindPWDActivity.class, waitStarted(login));
		// One digit short, so the format check rejects it.
		type(find, R.id.et_telephone, "1390000042");
		tap(find, R.id.tv_find_authcode);
		waitToast("手机号格式不正确");
		tap(find, R.id.btn_find_submit); // 号码有误时点完成：改好号码后仍能获取验证码
		waitToast("请输入正确的手机号");
		assertTrue(find.findViewById(R.id.tv_find_authcode).isClickable());
		type(find, R.id.et_telephone, "13900000421");
		tap(find, R.id.tv_find_authcode);
		waitToast("验证码发送成功,请注意接收");
		type(find, R.id.et_validate_code, ApiServer.smsCode("13900000421"));
		type(find, R.id.et_new_pwd, "new421");
		tap(find, R.id.btn_find_submit);
		assertEquals(LoginActivity.class.getName(), waitStarted(find).getComponent().getClassName());

		// Logs in directly against the server; the new password must succeed, and request throws
		// IllegalStateException when the server answers with a failure status.
		ApiServer.request("POST", "/v2/user/login", null, "username=13900000421&password=new421");
		try {
			ApiServer.request("POST", "/v2/user/login", null, "username=13900000421&password=old421");
			// The catch below takes only IllegalStateException, so this AssertionError fails the
			// test if the old password still logs in.
			throw new AssertionError("old password still works");
		} catch (IllegalStateException e) {
			// The message starts with the HTTP status, and wrong credentials are expected to give
			// 422.
			assertTrue(e.getMessage().startsWith("422"));
		}
	}

	@Test
	public void changePasswordSavesNewToken() throws Exception {
		register("13900000431", "old431");
		MainActivity main = personal(signIn("13900000431", "old431"));
		// Kept to prove that the change replaces the stored token.
		String oldToken = User.getInstance().getAccessToken();
		tap(main, R.id.rl_change_pwd);
		ChangePwdActivity change = open(ChangePwdActivity.class, waitStarted(main));
		assertEquals("13900000431", text(change, R.id.tv_telephone));
		EditText pwd = (EditText) change.findViewById(R.id.et_pwd);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod); // 新密码不明文显示
		// Masking the input type down to its class must leave TYPE_CLASS_TEXT, so the field
		// accepts letters and not only digits.
		assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType() & InputType.TYPE_MASK_CLASS); // 可输入字母
		tap(change, R.id.tv_validate_code);
		waitToast("发送验证码成功");
		type(change, R.id.et_validate_code, ApiServer.smsCode("13900000431"));
		// Five characters, one below the minimum.
		type(change, R.id.et_pwd, "new43");
		tap(change, R.id.btn_changePwd_submit);
		waitToast("密码为6到20位");
		type(change, R.id.et_pwd, "new431");
		tap(change, R.id.btn_changePwd_submit);
		waitToast("修改密码成功！");
		assertTrue(change.isFinishing());
		// The stored token has changed, and the check-in below shows the new one is accepted.
		assertFalse(oldToken.equals(User.getInstance().getAccessToken()));
		ApiServer.request("POST", "/v2/user/login", null, "username=13900000431&password=new431");
		// 之后的请求仍然通过认证：签到
		tap(main, R.id.tv_personal_qiandao);
		waitToast("签到成功+5");
		assertTrue(User.getInstance().valid());
	}

	@Test
	public void profileAndAvatarAreSaved() throws Exception {
		// The job picker offers MApplication.jobItems, which the splash screen loads, so the test
		// waits for them first.
		Robolectric.buildActivity(SplashActivity.class).setup(); // 闪屏加载职业列表
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MApplication.jobItems.isEmpty();
			}
		});
		register("13900000441", "secret441");
		MainActivity main = personal(signIn("13900000441", "secret441"));
		tap(main, R.id.ll_login);
		MyAccountActivity acc = open(MyAccountActivity.class, waitStarted(main));
		assertEquals("13900000441", text(acc, R.id.tv_phone));
		// The nickname field starts out as the phone number.
		assertEquals("13900000441", text(acc, R.id.et_nickname));

		tap(acc, R.id.ll_sex);
		popupTap(R.id.btn_female);
		assertEquals("女", text(acc, R.id.tv_geren_sex));
		tap(acc, R.id.ll_job);
		// Confirming the pickers without moving them keeps their defaults: the first job in the
		// list and the year 1988.
		popupTap(R.id.btn_ok);
		String job = MApplication.jobItems.get(0).name;
		assertEquals(job, text(acc, R.id.tv_geren_job));
		tap(acc, R.id.ll_year);
		popupTap(R.id.btn_ok);
		assertEquals("1988", text(acc, R.id.tv_geren_year));

		// 头像：从相册选择，相册返回的图片交给裁剪
		ShadowActivity shadow = shadowOf(acc);
		tap(acc, R.id.replace_img);
		popupTap(R.id.tv_choicepicture);
		// getNextStartedActivityForResult removes the launch it returns, so the next call sees the
		// crop request; receiveResult passes the reply to the page's onActivityResult.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// 拍照：相机的结果同样交给裁剪（系统先让媒体库扫描 file:// 输出）
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		tap(acc, R.id.replace_img);
		popupTap(R.id.tv_paizhao);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera replies with no data, so the page must use the file it gave the camera.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadow.getNextStartedActivityForResult().intent;
		assertTrue(crop.getData().toString().endsWith("/hzs/imgs/personimage1.jpg")); // 相机写入的文件
		// 裁剪程序把结果写到 output 指定的文件
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Acts as the cropper: writes a 200x200 JPEG to the output path, the size clip requests.
		FileOutputStream jpeg = new FileOutputStream(new File(out.getPath()));
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		jpeg.close();
		// An empty result Intent means the page must read the picture from the output file.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

		type(acc, R.id.et_realname, "王小明");
		type(acc, R.id.et_email, "wxm@example.com");
		type(acc, R.id.et_geren_height, "172");
		type(acc, R.id.et_geren_weight, "61");
		tap(acc, R.id.tv_top_save);
		// Saving completes asynchronously, so the test waits for the page to finish before reading
		// the user.
		waitFinishing(acc);
		User u = User.getInstance();
		assertEquals("王小明", u.getRealName());
		assertEquals("女", u.getGender());
		assertEquals(job, u.getJob());
		assertEquals("1988", u.getYear());
		assertEquals("wxm@example.com", u.getEmail());
		// The uploaded avatar is served from a path that contains the user id; the assertion
		// message shows the actual value if the check fails.
		assertTrue(u.getHeadImage(), u.getHeadImage().contains("/files/avatar_" + u.getUid() + "_"));
	}

	@Test
	public void avatarStaysWhenCropGivesNoPicture() throws Exception {
		register("13900000443", "secret443");
		personal(signIn("13900000443", "secret443"));
		MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		ImageView head = (ImageView) acc.findViewById(R.id.touxiang_img);
		Object before = head.getDrawable();
		// 页面重建后收到裁剪结果：既无输出也无保存的地址，头像不变
		shadowOf(acc).callOnActivityResult(3, Activity.RESULT_OK, null);
		assertSame(before, head.getDrawable());
		assertFalse(acc.isFinishing());
	}

	@Test
	public void profileRefusesBadEmail() throws Exception {
		register("13900000442", "secret442");
		personal(signIn("13900000442", "secret442"));
		MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		type(acc, R.id.et_realname, "李四");
		// No @ sign, so the format check must block saving.
		type(acc, R.id.et_email, "lisi.example.com");
		tap(acc, R.id.tv_top_save);
		waitToast("请检查邮箱格式");
		// Lets any delayed main-thread work run before checking that the page stayed open and the
		// email stayed empty.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(acc.isFinishing());
		assertEquals("", User.getInstance().getEmail());
	}

	@Test
	public void logoutRemovesUserAndOpensLogin() throws Exception {
		register("13900000451", "secret451");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The second pass signs in on the login page that logout opened, so that page must work as
		// a fresh entry point.
		for (int i = 0; i < 2; i++) { // 退出后在打开的登录页再登录，再退出
			MainActivity main = personal(signIn(login, "13900000451", "secret451"));
			tap(main, R.id.tv_login_or_regist); // 退出登录
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The confirm dialog is built on the main page itself, not on the application.
			assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
			dialog.findViewById(R.id.btn_dialog_p).performClick(); // 确定
			// Confirming clears the user at once, before the login page is polled for.
			assertFalse(User.getInstance().valid());
			assertTrue(main.isFinishing());
			Intent next = waitStarted(main);
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			login = open(LoginActivity.class, next);
		}
	}

	@Test
	public void expiredTokenLogsOut() throws Exception {
		register("13900000452", "secret452");
		MainActivity main = personal(signIn("13900000452", "secret452"));
		// 在另一台手机上修改了密码，本机的 token 失效
		ApiServer.request("POST", "/v2/sms/reset", null, "mobile=13900000452");
		ApiServer.request("PUT", "/v2/user/reset", User.getInstance().getAccessToken(),
				"verification=" + ApiServer.smsCode("13900000452") + "&password=other452");
		tap(main, R.id.tv_personal_qiandao); // 签到：服务器答复 status 401
		// The 401 reply to the check-in signs the user out: a toast, a cleared user, the main page
		// finishing and the login page opening.
		waitToast("登录已超时，请重新登录");
		assertFalse(User.getInstance().valid());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), waitStarted(main).getComponent().getClassName());
	}

	/** 设备上的媒体库：扫描文件，不换成 content:// 地址 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Returns an empty Bundle for every method, so callers get a non-null reply; the other
		 * operations return null or 0 and store nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Treats the IllegalStateException from smsCode as meaning no code was issued for that number.
	 */
	private static boolean smsSent(String phone) {
		try {
			ApiServer.smsCode(phone);
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** 在登录页登录，打开随后的主页 */
	private static MainActivity signIn(String phone, String pwd) throws Exception {
		// Opens a fresh login page; the overload below signs in on a page the caller already has.
		return signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, pwd);
	}

	private static MainActivity signIn(LoginActivity login, String phone, String pwd) throws Exception {
		type(login, R.id.et_login_username, phone);
		type(login, R.id.et_login_userpwd, pwd);
		tap(login, R.id.btn_login);
		// Returns the main page that the login started, opened as the system would open it.
		return open(MainActivity.class, waitStarted(login));
	}

	/** 主页切到"我的" */
	private static MainActivity personal(MainActivity main) {
		// linear3 is the personal tab; running pending transactions makes its views exist before
		// tests read them.
		tap(main, R.id.linear3);
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点最近弹出的窗口里的按钮 */
	private static void popupTap(int id) {
		// Popups are tracked on the application shadow; the latest one is asserted to be showing,
		// so a tap never lands on a dismissed window.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		w.getContentView().findViewById(id).performClick();
	}

	private static void waitText(final Activity a, final int id, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls, running main-thread work between checks, until the view shows exactly
				// value; times out after 10 s.
				return value.equals(text(a, id));
			}
		});
	}

	private static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A page often finishes only after a server reply, so the test waits instead of
				// checking immediately.
				return a.isFinishing();
			}
		});
	}
}
