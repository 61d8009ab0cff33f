/*
 * Registers a new account in two steps. Tapping the code label posts the phone number to request a
 * verification code. On a 200 reply it starts a one-second Timer whose task posts message 1 to the
 * handler, which counts the label down from 60 and makes it clickable again at zero. The submit
 * button re-reads all three fields and checks them in order: phone present and well formed, code
 * non-empty, then password non-empty, free of spaces and 6 to 20 characters. It then posts them,
 * and on a 201 reply stores the returned id and phone in preferences and moves to LoginActivity.
 * The timer, task and countdown are shared by the click handler, the HTTP callback, the handler
 * and onDestroy.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.ValidateUtil;
import com.pelvora.hzs.tools.SPUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    /** 获取验证码 */
    private TextView tv_validate_code;
    private EditText et_telephone;
    private EditText et_validate_code;
    private EditText et_pwd;
    private Button btn_register_submit;
    private TextView topTitleView;
    private LinearLayout llBack;

    private String telephone;
    private String validateCode;
    private String pwd;

    /**
     * Both are replaced on each successful code request; the handler cancels both when the
     * countdown ends, and onDestroy cancels whichever timer is current.
     */
    private TimerTask task = null;
    private Timer timer = null;
    /**
     * Seconds left in the countdown; set back to 60 when it reaches zero, so the next request
     * starts from the full count.
     */
    private int time = 60;
    /**
     * Built in a field initializer, so it runs on the thread that constructs the activity. The
     * TimerTask only posts messages here and never touches the label from the timer thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (time != 0) {
                    // Post-decrement shows the value and then lowers it. Ticks 1 to 60 show 60
                    // down to 1, and tick 61 finds 0 and resets, about 61 seconds after the reply.
                    tv_validate_code.setText(String.valueOf(time--) + "秒重新获取");
                } else {
                    time = 60;
                    tv_validate_code.setText("获取验证码");
                    tv_validate_code.setClickable(true);
                    // Stops further ticks. A cancelled Timer cannot schedule again, which is why
                    // each successful request builds a new one.
                    task.cancel();
                    timer.cancel();// 倒计时结束，结束定时器线程
                }
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        // Gives onDestroy a Timer to cancel even if no code was ever requested; a successful
        // request replaces it.
        timer = new Timer();
        et_telephone = (EditText) findViewById(R.id.et_telephone);
        tv_validate_code = (TextView) findViewById(R.id.tv_validate_code);
        et_validate_code = (EditText) findViewById(R.id.et_validate_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_register_submit = (Button) findViewById(R.id.btn_register_submit);

        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        llBack = (LinearLayout) findViewById(R.id.llBack);
    }

    @Override
    protected void initData() {
        topTitleView.setText("注册");
        // onClick reads these fields again before each use, so these first reads only seed the
        // fields.
        telephone = et_telephone.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        validateCode = et_validate_code.getText().toString().trim();
    }

    @Override
    protected void setListener() {
        tv_validate_code.setOnClickListener(this);
        btn_register_submit.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }

    /**
     * Cancelling the current timer stops further ticks once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_validate_code:
                // Made unclickable first so a second request cannot start while this one is
                // checked or in flight; every branch that does not start the countdown makes it
                // clickable again.
                tv_validate_code.setClickable(false);

                telephone = et_telephone.getText().toString().trim();
                if (telephone.equals("") || telephone == null) {
                    ToastUtil.showShort(mContext, "请输入手机号");
                    tv_validate_code.setClickable(true);
                } else {
                    if (ValidateUtil.checkPhoneNum(telephone)) {
                        // 向服务器发送一个请求，发送验证码
                        // 成功后启动一个定时器
                        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                        formParams.add(new BasicNameValuePair("mobile", telephone));
                        String urlString = HttpConfig.VALIDATE_CODE_REGIST;
                        LoadingDialog.showProgress(mContext);
                        // HttpHelperThread decides which thread runs the callback. The re-enable
                        // below goes through PublicUtil.runInMain, and the countdown reaches the
                        // label only through the handler.
                        HttpHelperThread.doHttp(urlString, formParams, HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {
                            @Override
                            public void processResultData(int StatusCode, String resultData) {
                                // Only status 200 counts as a sent code. Any other status shows
                                // the server body through showError and makes the label clickable
                                // again.
                                if (StatusCode == 200) {
                                    task = new TimerTask() {
                                        public void run() {
                                            Message message = Message.obtain();
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    };
                                    // The first tick comes one second after the reply, then one
                                    // per second.
                                    timer = new Timer();
                                    timer.schedule(task, 1000, 1000);
                                } else {
                                    HttpHelperThread.showError(resultData);
                                    PublicUtil.runInMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_validate_code.setClickable(true);
                                        }
                                    });
                                }
                                // Runs for both outcomes, so the progress dialog never outlives
                                // the request.
                                LoadingDialog.dismissProgress();
                            }
                        });

                    } else {
                        ToastUtil.showShort(mContext, "手机号格式不正确");
                        tv_validate_code.setClickable(true);
                    }
                }
                break;
            case R.id.btn_register_submit:

                // Read again here so edits made after initData are used.
                telephone = et_telephone.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                validateCode = et_validate_code.getText().toString().trim();
                // Checks run in a fixed order, and the first that fails shows its toast and sends
                // nothing. Each failure also makes the code label clickable.
                if (telephone.equals("") || telephone == null) {
                    ToastUtil.showShort(mContext, "请输入手机号");
                    tv_validate_code.setClickable(true);
                } else {

                    if (!ValidateUtil.checkPhoneNum(telephone)) {
                        ToastUtil.showShort(mContext, "请输入正确的手机号");
                        tv_validate_code.setClickable(true);
                    } else {
                        if (validateCode.equals("")) {
                            ToastUtil.showShort(RegisterActivity.this, "验证码不能为空");
                            tv_validate_code.setClickable(true);
                        } else {
                            if (pwd.equals("")) {
                                ToastUtil.showShort(RegisterActivity.this, "请输入密码");
                                tv_validate_code.setClickable(true);
                            } else {
                                // The password is already known to be non-empty here, so the space
                                // and length checks always run; the break statements leave the
                                // switch before the request is built.
                                if (!pwd.equals("") && pwd != null) {
                                    if (pwd.contains(" ")) {
                                        // 密码中包含空格
                                        ToastUtil.showShort(RegisterActivity.this, "密码中不能包含空格");
                                        tv_validate_code.setClickable(true);
                                        break;
                                    } else {
                                        // Bounds are inclusive: 6 and 20 characters pass, while 5
                                        // or 21 are rejected.
                                        if (pwd.length() < 6 || pwd.length() > 20) {
                                            //密码不在6-20位之间
                                            ToastUtil.showShort(RegisterActivity.this, "密码为6到20位");
                                            tv_validate_code.setClickable(true);
                                            break;
                                        }
                                    }
                                }
                                List<NameValuePair> formPams = new ArrayList<NameValuePair>();
                                formPams.add(new BasicNameValuePair("password", pwd));
                                formPams.add(new BasicNameValuePair("phone", telephone));
                                // The phone number is sent both as phone and as username.
                                formPams.add(new BasicNameValuePair("username", telephone));
                                formPams.add(new BasicNameValuePair("verification", validateCode));

                                LoadingDialog.showProgress(mContext);
                                HttpHelperThread.doHttp(HttpConfig.REGIST, formPams, HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {
                                    @Override
                                    public void processResultData(int StatusCode, String resultData) {
                                        // Only status 201 counts as success. If the body lacks
                                        // "id" or "phone", getString throws; the exception is only
                                        // printed, nothing is saved and the screen stays.
                                        if (StatusCode == 201) {
                                            User.getInstance();
                                            try {
                                                JSONObject jsonObject = new JSONObject(resultData);
                                                String uid = jsonObject.getString("id");
                                                String phone = jsonObject.getString("phone");
                                                SPUtil.saveString(mContext, "uid", uid);
                                                SPUtil.saveString(mContext, "phone", phone);
                                                // Leaves for LoginActivity only after uid and phone
                                                // are written to preferences.
                                                skip(LoginActivity.class, true);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            HttpHelperThread.showError(resultData);
                                        }
                                        // Dismissed for every status, including the path where
                                        // JSON parsing fails.
                                        LoadingDialog.dismissProgress();
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            case R.id.llBack:
                finish();
                break;
            default:
                break;
        }
    }
}
