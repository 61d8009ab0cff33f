/*
 * Settings screen where a checkbox turns push delivery on or off through JPushInterface and keeps
 * the choice under the "push" preference, which defaults to true. Rows open the about and feedback
 * screens, run a version check through a static MainActivity method, or close the screen. Each
 * time the screen is created, the saved value sets both the box and the push state.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.tools.ActivityUtils;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.SPUtil;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    TextView tv_top_title;
    private LinearLayout llBack;
    CheckBox cbMsgPush;
    private RelativeLayout rl_guanyuwomen;
    private RelativeLayout rl_yijian;
    private RelativeLayout rl_checkUpdate;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setContentView(R.layout.activity_settings);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        cbMsgPush = (CheckBox) findViewById(R.id.cbMsgPush);
        rl_guanyuwomen = (RelativeLayout) findViewById(R.id.rl_guanyuwomen);
        rl_yijian = (RelativeLayout) findViewById(R.id.rl_yijian);
        rl_checkUpdate = (RelativeLayout) findViewById(R.id.rl_checkUpdate);

        // With no saved value the default true applies, so push is resumed. The else-if reads the
        // same key again and is reached whenever the first read is false.
        if (SPUtil.getBoolean(mContext, "push", true)) {
            cbMsgPush.setChecked(true);
            JPushInterface.resumePush(mContext);
        } else if (!SPUtil.getBoolean(mContext, "push", true)) {
            cbMsgPush.setChecked(false);
            JPushInterface.stopPush(mContext);
            LogUtil.i("没有数据的绑定");
        }

        // Attached after the saved state is restored, so restoring it neither saves the value
        // again nor makes a second JPushInterface call.
        cbMsgPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    // The box already holds this state, and setting a CompoundButton to its
                    // current state does not notify the listener again, so this causes no loop.
                    cbMsgPush.setChecked(true);
                    JPushInterface.resumePush(mContext);
                    SPUtil.saveBoolean(mContext, "push", true);
                } else {
                    cbMsgPush.setChecked(false);
                    JPushInterface.stopPush(mContext);
                    SPUtil.saveBoolean(mContext, "push", false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        tv_top_title.setText("设置");
    }

    @Override
    protected void setListener() {
        super.setListener();
        llBack.setOnClickListener(this);
        rl_guanyuwomen.setOnClickListener(this);
        rl_yijian.setOnClickListener(this);
        rl_checkUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_guanyuwomen:
                // 关于我们
                ActivityUtils.startActivityNotFinish(this, AboutUsActivity.class);

                break;
            case R.id.rl_yijian:
                // 意见反馈
                ActivityUtils.startActivityNotFinish(this, FeedbackActivity.class);
                break;
            case R.id.rl_checkUpdate:
                // 检查更新
                MainActivity.checkVersion(true, this);
                break;
            case R.id.llBack:
                finish();
                break;
            default:
                break;
        }
    }
}
