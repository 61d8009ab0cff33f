/*
 * Resets a password in two steps. First it requests an SMS code for a phone number, then it sends
 * phone, code and new password to the server with PUT. While a code is pending, the code button is
 * unclickable and a Timer posts message 1 to the handler every second, so the countdown label is
 * updated on the main thread from the shared time field. When time reaches 0, the handler resets
 * the label, makes the button clickable again and cancels both task and timer. onDestroy also
 * cancels the timer so ticks stop after the screen closes, and a successful reset moves to
 * LoginActivity.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.ValidateUtil;
import com.pelvora.hzs.tools.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class FindPWDActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The latest values read from the inputs; submitCode reads all three again on every call.
     */
    private String telephone, pwd, validateCode;
    private TimerTask task = null;
    private Timer timer = null;
    /**
     * Seconds left in the countdown. The handler decrements it on each tick and resets it to 60
     * when it reaches 0.
     */
    private int time = 60;
    /**
     * Built on the thread that creates the activity, so handleMessage runs on the main thread.
     * That is where the label can be changed, which the Timer thread cannot do itself.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //刷新获取验证码倒计数
                    if (time != 0) {
                        // Shows the value and then decrements it. The first tick shows 60, the
                        // tick at 60 seconds shows 1, and the tick at 61 seconds finds 0 and
                        // resets, so about 61 seconds pass before the button works again.
                        tv_find_authcode.setText(String.valueOf(time--) + "秒重新获取");
                    } else {
                        time = 60;
                        tv_find_authcode.setText("获取验证码");
                        tv_find_authcode.setClickable(true);
                        // Cancelling the task stops these ticks, and cancelling the timer ends its
                        // background thread.
                        task.cancel();
                        timer.cancel();// 倒计时结束，结束定时器线程
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    TextView topTitleView;
    TextView tv_find_authcode;
    TextView et_new_pwd;
    private EditText et_telephone;
    private EditText et_validate_code;


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        tv_find_authcode = (TextView) findViewById(R.id.tv_find_authcode);
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
    }

    @Override
    protected void initData() {
        super.initData();
        topTitleView.setText("找回密码");
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.tv_find_authcode).setOnClickListener(this);
        findViewById(R.id.btn_find_submit).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until a code request succeeds, hence the check.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_find_authcode://获取验证码
                getAuthcode();
                break;

            case R.id.btn_find_submit://提交信息--完成
                submitCode();
                break;

            case R.id.llBack:
                finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getAuthcode() {
        // Disabled at once so repeat taps are ignored while the request runs. Each failure path
        // below enables it again, while success leaves it disabled until the countdown ends.
        tv_find_authcode.setClickable(false);
        telephone = et_telephone.getText().toString().trim();

        // An empty string after trimming means no number was entered.
        if (!telephone.equals("") && telephone != null) {

            if (ValidateUtil.checkPhoneNum(telephone) == false) {
                ToastUtil.showShort(mContext, "手机号格式不正确");
                tv_find_authcode.setClickable(true);
            } else {
                //发送获取验证码请求
                RequestParams params = new RequestParams();
                params.addBodyParameter("mobile", telephone);
                String url = HttpConfig.VALIDATE_CODE_FIND;
                LogUtils.e(url);
                requestData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ToastUtil.showShort(mContext, "验证码发送成功,请注意接收");
                        // A new task and timer are made for each successful request, because a
                        // cancelled java.util.Timer cannot schedule again.
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        };

                        timer = new Timer();
                        // The first tick comes after one second, then one every second.
                        timer.schedule(task, 1000, 1000);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("获取短信接口访问失败了");
                        ToastUtil.showShort(mContext, "验证码发送失败,请稍后再试");
                        tv_find_authcode.setClickable(true);
                    }
                });
            }
        } else {
            ToastUtil.showShort(mContext, "请输入手机号");
            tv_find_authcode.setClickable(true);
        }
    }

    /**
     * 提交验证信息
     */
    private void submitCode() {
        telephone = et_telephone.getText().toString().trim();
        pwd = et_new_pwd.getText().toString().trim();
        validateCode = et_validate_code.getText().toString().trim();

        // Checks run in this order: phone format, code present, password present, then spaces and
        // length in the password. The first failure shows a toast and stops.
        if (!telephone.equals("") && telephone != null) {
            if (ValidateUtil.checkPhoneNum(telephone) == false) {
               ToastUtil.showShort(mContext, "请输入正确的手机号");
                tv_find_authcode.setClickable(true);
            } else if (validateCode.equals("")) {
                ToastUtil.showShort(this, "验证码不能为空");
                tv_find_authcode.setClickable(true);
           } else if (pwd.equals("")) {
                ToastUtil.showShort(this, "请输入密码");
                tv_find_authcode.setClickable(true);
            } else {
                if (!pwd.equals("") && pwd != null) {
                    // Example: "abc 123" is rejected for its inner space and "abc12" for having 5
                    // characters; 6 to 20 characters with no space pass.
                    if (pwd.contains(" ")) {
                        ToastUtil.showShort(this, "密码中不能包含空格");
                        tv_find_authcode.setClickable(true);
                        return;
                   } else if (pwd.length() < 6 || pwd.length() > 20) {
                        ToastUtil.showShort(this, "密码为6到20位");
                        tv_find_authcode.setClickable(true);
                        return;
                    }
                }
                RequestParams params = new RequestParams();
                // Field names differ from getAuthcode: the number is sent as phone here and as
                // mobile there.
                params.addBodyParameter("phone", telephone);
                params.addBodyParameter("password",pwd);
                params.addBodyParameter("verification",validateCode);
                String url = HttpConfig.FIND_CODE;
                LogUtils.e(url);
                // On success the user is sent to LoginActivity; nothing in the response body is
                // used.
                requestData(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("找回密码成功了");
                       skip(LoginActivity.class,true);
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("设置新密码失败了");
                        ToastUtil.showShort(mContext,"设置新密码失败了请稍后再试.");
                        // The second toast shows the exception code followed by the raw failure
                        // message.
                        ToastUtil.showShort(mContext,error.getExceptionCode()+msg);
                    }
                });
            }
        } else {
            ToastUtil.showShort(mContext, "请输入手机号");
            tv_find_authcode.setClickable(true);
        }
    }



}
