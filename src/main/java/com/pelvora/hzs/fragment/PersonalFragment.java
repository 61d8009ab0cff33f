/*
 * Builds the personal-center screen. initView inflates the layout and sends every tapped row to
 * the single onClick switch, and initData sets the login button label from the shared User
 * singleton. onResume re-reads the avatar and nickname from that same User. Most rows open their
 * screen only when User.getInstance().valid() is true and otherwise open LoginActivity. The
 * check-in row posts a credit request, and confirming logout clears the stored user and finishes
 * the host activity.
 */
package com.pelvora.hzs.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelvora.hzs.R;
import com.pelvora.hzs.activity.ChangePwdActivity;
import com.pelvora.hzs.activity.LoginActivity;
import com.pelvora.hzs.activity.MessageActivity;
import com.pelvora.hzs.activity.MyAccountActivity;
import com.pelvora.hzs.activity.MyIntegralActivity;
import com.pelvora.hzs.activity.RecorderActivity;
import com.pelvora.hzs.activity.SettingActivity;
import com.pelvora.hzs.base.BaseFragment;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.config.Constants;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.ActivityUtils;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.tools.alertDialog.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Round avatar target for the image loader; it is refreshed from User on every resume.
	 */
	private ImageView civ_photo;
	private TextView tv_nickNameView;
	/**
	 * Its label shows either logout or login, but the tap handler checks User validity again at
	 * click time rather than trusting the label.
	 */
	TextView login_or_regist_view;

	@Override
	public View initView() {

		ShareSDK.initSDK(mContext);
		// All listeners, dialogs and activity launches below use this hosting-activity context.
		mContext = getActivity();
		View view = View.inflate(mContext, R.layout.frag_personal, null);
		login_or_regist_view = (TextView) view
				.findViewById(R.id.tv_login_or_regist);
		civ_photo = (ImageView) view.findViewById(R.id.civ_photo);
		tv_nickNameView = (TextView) view.findViewById(R.id.tv_nickName);

		// 设置监听
		login_or_regist_view.setOnClickListener(this);
		// The fragment listens to all of these views and dispatches by view id in onClick, so a
		// new clickable row needs both a listener here and a matching case there.
		view.findViewById(R.id.shezhi) .setOnClickListener(this);
		view.findViewById(R.id.jilu) .setOnClickListener(this);
		view.findViewById(R.id.rv_my_integral).setOnClickListener(this);
		view.findViewById(R.id.rl_change_pwd).setOnClickListener(this);
		view.findViewById(R.id.ll_login).setOnClickListener(this);
		view.findViewById(R.id.iv_login) .setOnClickListener(this);
		view.findViewById(R.id.rl_my_sms).setOnClickListener(this);
		view.findViewById(R.id.ll_sharedSdk).setOnClickListener(this);
		view.findViewById(R.id.tv_personal_qiandao).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void initData() {
		// The label is chosen only here; onResume refreshes the avatar and nickname but not this
		// text.
		if (User.getInstance().valid()) {
			login_or_regist_view.setText("退出登录");
		} else {
			login_or_regist_view.setText("登录");
		}
		showHeadImageAndNickName();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading User here makes edits made in other screens appear when the user returns to
		// this fragment.
		showHeadImageAndNickName();
	}

	/**
	 * 显示用户头像和昵称
	 */
	private void showHeadImageAndNickName() {
		// A corner radius of 360 px turns any avatar up to 720 px wide into a circle. Memory and
		// disk caching avoid a new download on each resume.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(360))
				.build();
		// imageLoader is inherited rather than declared in this class.
		imageLoader.displayImage(User.getInstance().getHeadImage(), civ_photo,options );
		tv_nickNameView.setText(User.getInstance().getNickName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar area and the login icon share one branch: account screen when logged in,
		// login screen otherwise.
		case R.id.ll_login:
		case R.id.iv_login:
			if (User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						MyAccountActivity.class);
			} else {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			}
			break;
		case R.id.ll_sharedSdk:
			showShare();
			break;
		// Check-in needs a logged-in user; otherwise the login screen opens and no request is
		// sent.
		case R.id.tv_personal_qiandao:
			if (!User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			} else {
				sign();
			}
			break;
		case R.id.rv_my_integral:// 我的积分
			if (!User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			} else {
				ActivityUtils.startActivityNotFinish(mContext,
						MyIntegralActivity.class);
			}
			break;
		case R.id.jilu:
			if (!User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			} else {
				ActivityUtils.startActivityNotFinish(mContext,
						RecorderActivity.class); // 记录
			}
			break;
		case R.id.rl_my_sms:
			if (!User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			} else {
				ActivityUtils.startActivityNotFinish(mContext,
						MessageActivity.class); // 消息
			}
			break;

		case R.id.rl_change_pwd:
			if (!User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			} else {
				ActivityUtils.startActivityNotFinish(mContext,
						ChangePwdActivity.class); // 修改密码
			}
			break;
		case R.id.shezhi:
			// Settings is one of the rows that opens without a login check.
			ActivityUtils.startActivityNotFinish(mContext, SettingActivity.class);
			break;
			
		case R.id.tv_login_or_regist:
			// The flag is set before the branch, so it is set on both paths; confirming logout
			// resets it to empty.
			Constants.SKIPLOGIN = "MyPersonalFragement";
			if (!User.getInstance().valid()) {
				ActivityUtils.startActivityNotFinish(mContext,
						LoginActivity.class);
			} else {
				// 弹出提示框
				ShowDialog.createCustomDialog(mContext, "好姿势提醒",
						"确定退出当前账号吗", "", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// The order is: drop the user, clear the flag, open login, close
								// any progress dialog, then finish the host activity. Finishing it
								// keeps the logged-out personal screen from reappearing on back.
								User.remove();
								Constants.SKIPLOGIN = "";
								ActivityUtils.startActivityNotFinish(mContext,
										LoginActivity.class);
								LoadingDialog.dismissProgress();
								getActivity().finish();
								dialog.dismiss();
							}

						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 200 refreshes the nickname here; the avatar waits for onResume.
		if (resultCode == 200) {
			tv_nickNameView.setText(User.getInstance().getNickName());
		}
	}

	/**
	 * Configures a one-key share with a fixed title, text, image, comment and site links, and
	 * disables SSO during platform authorization. It then opens the share UI on mContext.
	 */
	private void showShare() {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我正在分享文本");
		// 网络图片的url
		oks.setImageUrl("http://img.blog.csdn.net/20131202144931250?watermark/2/text/aHR0cDovL2Jsb2cuY3Nkbi5uZXQvaXp5MDAwMTk4OTYyNA==/font/5a6L5L2T/fontsize/400/fill/I0JBQkFCMA==/dissolve/70/gravity/SouthEast");
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * 签到
	 */
	private void sign() {
		// Sends a POST with type=1 to the credit endpoint. The "+5" in the success toast is fixed
		// text and is not read from the response.
		String url = HttpConfig.GET_INTEGRAL;
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("type", "1"));
		LoadingDialog.showProgress(mContext);
		HttpHelperThread.doHttp(url, formParams, HttpRequest.HttpMethod.POST,
				new HttpHelperThread.ProcessData() {

					@Override
					public void processResultData(int result, String jsonString) {
						if (result == 200) {
							ToastUtil.showShort(mContext, "签到成功+5");
						} else {
							HttpHelperThread.showError(jsonString);
						}
						// The progress dialog is closed on both success and error.
						LoadingDialog.dismissProgress();
					}
				});
	}
}
