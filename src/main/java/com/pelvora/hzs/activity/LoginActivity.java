/*
 * Signs a user in by posting username and password through HttpHelperThread. On status 230 the
 * JSON reply fills the shared User instance, which is then saved, and the user id is set as the
 * JPush alias. After that, exitAllActivity is called and MainActivity is opened; any other status
 * shows the server's message. Callback UI work goes through PublicUtil.runInMain. The loading
 * dialog shown before the request is dismissed at the end of the callback on every path. The
 * screen also closes when it receives the sUserLogin action, and it links to password recovery and
 * to registration.
 */
package com.pelvora.hzs.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.ActivityUtils;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set in the callback and read by a posted Runnable. It is a field so the Runnable can see the
     * value assigned in the else branch.
     */
    public String message;
    private LinearLayout llBack;
    private TextView tv_top_title;
    private TextView tv_top_save;
    private EditText et_username;
    private EditText et_password;

    @Override
    protected String[] getActions() {
        // Action names given to the base activity; onReceive below handles the only one listed.
        return new String[]{"sUserLogin"};
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        if ("sUserLogin".equals(act)) {
            // Closes the login screen when a sUserLogin intent arrives.
            finish();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_login);


        llBack = (LinearLayout) findViewById(R.id.llBack);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_save = (TextView) findViewById(R.id.tv_top_save);

        et_username = (EditText) findViewById(R.id.et_login_username);
        et_password = (EditText) findViewById(R.id.et_login_userpwd);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    protected void initData() {
        super.initData();
        tv_top_title.setText("登录");
        tv_top_save.setText("注册账号");
    }

    @Override
    protected void setListener() {
        super.setListener();
        llBack.setOnClickListener(this);
        tv_top_save.setOnClickListener(this);
        findViewById(R.id.tv_login_findpwd).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The network is checked first, so with no connection the empty-field warning is
                // never reached.
                if (MApplication.getInstance().isNetworkAvailable()) {
                    // 拿到用户输入用户名密码
                    final String username = et_username.getText().toString().trim();
                    final String password = et_password.getText().toString().trim();

                    // Both values are trimmed before this check, so a password made only of spaces
                    // counts as empty.
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        // Sent as form name/value pairs through HttpHelperThread, unlike the
                        // RequestParams used for the other requests.
                        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                        formParams.add(new BasicNameValuePair("username", username));
                        formParams.add(new BasicNameValuePair("password", password));
                        String urlString = HttpConfig.LOGIN;
                        // Dismissed at the end of processResultData on every path: success, server
                        // error, or an exception caught below.
                        LoadingDialog.showProgress(mContext);
                        HttpHelperThread.doHttp(urlString, formParams,
                                HttpRequest.HttpMethod.POST, new HttpHelperThread.ProcessData() {
                                    @Override
                                    public void processResultData(int code, String json) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            // 230 is the only code treated as success; for any
                                            // other code the body is expected to carry a message
                                            // field.
                                            if (code == 230) {// 登录成功
                                                User user = User.getInstance();
                                                // getString throws if a key is missing. That jumps
                                                // to the catch below, and the user is neither filled
                                                // in nor saved.
                                                String uid = jsonObject.getString("id");
                                                String nickName = jsonObject.getString("username");
                                                String phone = jsonObject.getString("phone");
                                                String email = jsonObject.getString("email");
                                                String created_at = jsonObject.getString("created_at");
                                                String updated_at = jsonObject.getString("updated_at");
                                                String accessToken = jsonObject.getString("access-token");
                                                // The head image URL is read from
                                                // _links.headImage.href with plain JSONObject calls.
                                                JSONObject _links = jsonObject.getJSONObject("_links");
                                                JSONObject headImageTemp = _links.getJSONObject("headImage");
                                                String headImage = headImageTemp.getString("href");

                                                // The profile fields come from _links.userInfo.href,
                                                // which is itself treated as a JSON object.
                                                // JSONUtils walks it one level at a time.
                                                String _linksTemp = JSONUtils.getNoteJson(json,"_links");
                                                String userInfoTemp = JSONUtils.getNoteJson(_linksTemp,"userInfo");
                                                String hrefTemp = JSONUtils.getNoteJson(userInfoTemp,"href");
                                                String gender = JSONUtils.getNoteJson(hrefTemp,"gender");
                                                // Gender arrives as 1 or 0 and is stored as 男 or 女.
                                                // Any other value, including an empty one, is kept
                                                // as it is.
                                                if("1".equals(gender)){
                                                    gender="男";
                                                }
                                                if ("0".equals(gender)){
                                                    gender="女";
                                                }
                                                String job = JSONUtils.getNoteJson(hrefTemp,"job");
                                                String realName = JSONUtils.getNoteJson(hrefTemp,"name");
                                                String height = JSONUtils.getNoteJson(hrefTemp,"height");
                                                String weight = JSONUtils.getNoteJson(hrefTemp,"weight");
                                                String year = JSONUtils.getNoteJson(hrefTemp,"year");

                                                // The fields go on the singleton that other screens
                                                // read through User.getInstance(); save is called
                                                // only after all of them are set.
                                                user.setUid(uid);
                                                user.setRealName(realName);
                                                user.setNickName(nickName);
                                                user.setGender(gender);
                                                user.setJob(job);
                                                user.setHeight(height);
                                                user.setWeight(weight);
                                                user.setYear(year);
                                                user.setPhone(phone);
                                                user.setEmail(email);
                                                user.setCreated_at(created_at);
                                                user.setUpdated_at(updated_at);
                                                user.setAccessToken(accessToken);
                                                user.setHeadImage(headImage);
                                                user.save();
                                                // 设置别名
                                                JPushInterface.setAliasAndTags(LoginActivity.this,
                                                        uid, null, new TagAliasCallback() {
                                                            @Override
                                                            public void gotResult(int responseCode, String alias, Set<String> tags) {
                                                                if (responseCode == 0) {
                                                                    Log.d("login", "JPush set Tags is success...");
                                                                }
                                                            }
                                                        });
                                                PublicUtil.runInMain(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        message = "登录成功";
                                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                                        // exitAllActivity runs first. Starting MainActivity
                                                        // is posted as a separate message to
                                                        // mainThreadHandler, so it runs after the close-all
                                                        // call returns.
                                                        MApplication.exitAllActivity();
                                                        MApplication.mainThreadHandler.post(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                skip(MainActivity.class, true);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                // Non-230 replies show the server's message. If that
                                                // key is missing, getString throws and the generic
                                                // failure toast appears instead.
                                                message = jsonObject.getString("message");
                                                PublicUtil.runInMain(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            }
                                        } catch (Exception e) {
                                            MyLog.LOGE(e);
                                            // Any JSON parse error or missing key ends here; the
                                            // error is logged and a generic toast is shown.
                                            ToastUtil.showShort(mContext, "操作失败！");
                                        }
                                        LoadingDialog.dismissProgress();
                                    }
                                });

                    } else { // 用户名密码不能为空
                        Toast.makeText(getApplicationContext(), "用户名或密码不能为空", Toast.LENGTH_LONG).show();
                    }

                } else {
                    ToastUtil.showShort(mContext, "请先连接网络");
                }
                break;

            case R.id.tv_login_findpwd:
                ActivityUtils.startActivityNotFinish(this, FindPWDActivity.class);
                break;

            case R.id.llBack:
                finish();
                break;
            case R.id.tv_top_save:
                skip(RegisterActivity.class, false);
                break;
        }
    }

}
