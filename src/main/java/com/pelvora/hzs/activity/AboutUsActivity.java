/*
 * Shows the about screen. The base activity calls initView to set the layout and find three text
 * views, then initData fills in the page title, the app name resource and the installed version.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.tools.SysUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseFragmentActivity {

    TextView topTitleView;
    TextView tv_about_name;
    TextView tv_about_version;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_us);
        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        tv_about_name = (TextView) findViewById(R.id.tv_about_name);
        tv_about_version = (TextView) findViewById(R.id.tv_about_version);
    }

    @Override
    protected void initData() {
        topTitleView.setText("关于我们");
        tv_about_name.setText(R.string.app_name);
        // The version text is the literal prefix followed by whatever SysUtil.getVersion returns
        // for this context.
        tv_about_version.setText("版本号:v " + SysUtil.getVersion(this));
    }
}
