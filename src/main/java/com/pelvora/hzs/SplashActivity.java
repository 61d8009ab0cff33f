/*
 * Launch screen that fades in its layout, requests the job list, shows the app version and then
 * forwards at once: to the main screen when the stored user is valid, otherwise to the guide. The
 * job request is asynchronous and is not awaited. The activity finishes inside onCreate, and the
 * callback fills MApplication.jobItems whenever the response arrives.
 */
package com.pelvora.hzs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.pelvora.hzs.activity.GuideActivity;
import com.pelvora.hzs.activity.MainActivity;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.JobItem;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.tools.ActivityUtils;
import com.pelvora.hzs.tools.SysUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseFragmentActivity {
    private String curVersion;

    protected static final int NETWORK_ERROR = 1;
    protected static final int ENTER_GUIDE_OR_HOME = 2;
    private TextView tv_version;
    protected static final int SHOW_UPDATE_DIALOG = 3;
    boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_splash, null);
        // Fades the whole view from 30% to full opacity over 500 ms, although finish() is already
        // called later in this same onCreate.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(500);
        view.startAnimation(aa);
        setContentView(view);

        //请求职业
        getJobArray();
        //是否已经登陆
        isLogin = User.getInstance().valid();

        tv_version = (TextView) view.findViewById(R.id.tv_version);
        curVersion = SysUtil.getVersion(mContext);
        tv_version.setText("版本号:v " + curVersion);
        //进入向导页或者主页面
        enterGuideOrHome();
    }

    /**
     * 已登录进入主程序，否则进入向导页
     */
    private void enterGuideOrHome() {
        // Both branches call finish so the splash screen does not stay on the back stack.
        if (isLogin) {
            ActivityUtils.startActivityNotFinish(mContext, MainActivity.class);
            finish();
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * 请求职业
     */
    private void getJobArray() {
        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.GET, HttpConfig.GET_JOB_ARRAY,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // Expects a top-level JSON array of objects with string fields id and
                            // name. The list is cleared first, so a good response replaces earlier
                            // entries. A JSONException stops the loop and keeps the items before
                            // it; for example, a missing name on the third item leaves two
                            // entries.
                            JSONArray jobArray = new JSONArray(responseInfo.result);
                            MApplication.jobItems.clear();
                            for (int i = 0; i < jobArray.length(); i++) {
                                JobItem jobItem = new JobItem();
                                JSONObject item = jobArray.getJSONObject(i);
                                jobItem.id = item.getString("id");
                                jobItem.name = item.getString("name");
                                MApplication.jobItems.add(jobItem);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure jobItems keeps whatever it held before.
                        LogUtils.e("获取职业失败:" + msg);
                    }
                });
    }

}
