/*
 * Lets the user request a verification code for the phone number stored in preferences, then
 * submit a new password with that code. A successful code request, sent as a POST, starts a Timer
 * that posts message 1 to the handler once a second. The handler counts the shared `time` field
 * down on the code label and re-enables the label when the count runs out. Submitting checks the
 * password locally, then sends a PUT; on HTTP 200 the returned "access-token" replaces the one
 * held by the User singleton and the screen closes. View work inside the network callbacks is
 * posted through PublicUtil.runInMain.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.PublicUtil;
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

public class ChangePwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tv_telephon;
    private TextView et_validate_code;
    private TextView tv_validate_code;
    private EditText et_pwd;
    private Button btn_changePwd_submit;
    /**
     * Read from the "phone" preference in initData; it is null when nothing is stored, and is
     * shown on the label and sent as "mobile" as it is.
     */
    private String telephon;
    private String pwd;
    private String validateCode;

    /**
     * The task and timer are set by the code-request callback and cancelled by the handler or
     * onDestroy; `time` holds the seconds left on the countdown.
     */
    private TimerTask task = null;
    private Timer timer = null;
    private int time = 60;

    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, which
     * is where the label updates must happen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    skip(LoginActivity.class, true);
                    break;
                case 442:
                    setResult(442);
                    Toast.makeText(getApplicationContext(), "修改失败,稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The label shows `time` before decrementing it. From 60, the tick at 1 s
                    // shows 60 and the tick at 60 s shows 1 and leaves 0, so the 61st tick takes
                    // the reset branch.
                    if (time != 0) {
                        // 剩余时间
                        tv_validate_code.setText((time--) + "秒重新获取");
                    } else {
                        // Restoring 60 lets the next request start a full countdown.
                        time = 60;
                        tv_validate_code.setText("获取验证码");
                        tv_validate_code.setClickable(true);
                        // Both the task and the timer are cancelled so the timer thread stops
                        // posting ticks.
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

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_pwd);
        tv_telephon = (TextView) findViewById(R.id.tv_telephone);
        tv_validate_code = (TextView) findViewById(R.id.tv_validate_code);
        et_validate_code = (TextView) findViewById(R.id.et_validate_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        btn_changePwd_submit = (Button) findViewById(R.id.btn_changePwd_submit);
        TextView tvTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTitle.setText("修改密码");
        // Created here so onDestroy finds a non-null timer even if no code was ever requested.
        timer = new Timer();

    }

    @Override
    protected void setListener() {
        findViewById(R.id.llBack).setOnClickListener(this);
        findViewById(R.id.tv_validate_code).setOnClickListener(this);
        findViewById(R.id.btn_changePwd_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        telephon = SPUtil.getString(mContext, "phone", null);
        tv_telephon.setText(telephon);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread so no further ticks are posted after the screen closes.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBack:
                finish();
                break;
            case R.id.tv_validate_code:
                // The label is disabled while the request runs and the countdown shows, which
                // blocks duplicate requests; it becomes clickable again on failure or when the
                // countdown ends.
                tv_validate_code.setClickable(false);
                String url = HttpConfig.VALIDATE_CODE_PWD;
                // 发送验证码
                List<NameValuePair> array = new ArrayList<NameValuePair>();
                array.add(new BasicNameValuePair("mobile", telephon));
                LoadingDialog.showProgress(mContext);

                HttpHelperThread.doHttp(url, array, HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {
                    @Override
                    public void processResultData(int httpCode, String data) {
                        if (httpCode == 200) {
                            // The count is reset before the countdown starts, in case a previous
                            // failure left it at 0.
                            time = 60;
                            PublicUtil.runInMain(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(ChangePwdActivity.this,"发送验证码成功");

                                    // A fresh task and Timer are needed on each success, because a
                                    // java.util.Timer that has been cancelled throws
                                    // IllegalStateException when scheduled again.
                                    task = new TimerTask() {
                                        public void run() {
                                            Message message = new Message();
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    };

                                    timer = new Timer();
                                    // The first tick comes after 1 s and then one every second.
                                    timer.schedule(task, 1000, 1000);
                                }
                            });
                        } else {
                            // Zeroing the count makes any countdown still running take the reset
                            // branch on its next tick.
                            time = 0;
                            PublicUtil.runInMain(new Runnable() {
                                @Override
                                public void run() {
                                    tv_validate_code.setClickable(true);
                                    ToastUtil.showShort(mContext,"获取验证码失败,请稍后再试");
                                }
                            });

                        }
                        // Runs on both the success and failure paths, so the progress dialog never
                        // stays open after a response.
                        LoadingDialog.dismissProgress();

                    }
                });
                break;
            case R.id.btn_changePwd_submit:
                // The value is trimmed first, so "  abc123 " passes as "abc123", while an inner
                // space is rejected below.
                pwd = et_pwd.getText().toString().trim();
                validateCode = et_validate_code.getText().toString().trim();
                if (pwd.equals("")) {
                    ToastUtil.showShort(this,"请输入密码");
                    btn_changePwd_submit.setClickable(true);
                    return;
                }
                if (!pwd.equals("") && pwd != null) {
                    if (pwd.contains(" ")) {
                        ToastUtil.showShort(this,"密码不能包含空格");
                        btn_changePwd_submit.setClickable(true);
                        return;
                    }
                    // The length must be 6 to 20 inclusive: "abc12" (5) is rejected and "abc123"
                    // (6) is accepted.
                    if (pwd.length() < 6 || pwd.length() > 20) {
                        ToastUtil.showShort(this,"密码为6到20位");
                        btn_changePwd_submit.setClickable(true);
                        return;
                    }
                }
                // changePwd reads the validateCode field, which is set just above; an empty code
                // is not checked here.
                changePwd(pwd);
                break;
            default:
                break;
        }
    }

    // 修改密码
    private void changePwd(String Newpwd) {
        // Only the code and the new password are sent; the phone number is not part of this
        // request.
        List<NameValuePair> array = new ArrayList<>();
        array.add(new BasicNameValuePair("verification", validateCode));
        array.add(new BasicNameValuePair("password", Newpwd));
        String path = HttpConfig.CHANGE_PWD;

        LoadingDialog.showProgress(mContext);
        HttpHelperThread.doHttp(path, array, HttpRequest.HttpMethod.PUT, new HttpHelperThread.ProcessData() {
            @Override
            public void processResultData(int httpCode, String data) {
                if (httpCode == 200) {
                    try {
                        // A body that is not JSON, or that has no "access-token" key, throws
                        // JSONException and falls into the catch below.
                        JSONObject object = new JSONObject(data);
                        String access_token = object.getString("access-token");
                        // The new token is set on the singleton and then persisted with save().
                        User.getInstance().setAccessToken(access_token);
                        User.getInstance().save();
                        PublicUtil.runInMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(mContext, "修改密码成功！");
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort(mContext, "操作失败！");
                    }
                } else {
                    // For any non-200 status, the response body is passed to
                    // HttpHelperThread.showError.
                    HttpHelperThread.showError(data);
                }
                LoadingDialog.dismissProgress();

            }
        });

    }

}
