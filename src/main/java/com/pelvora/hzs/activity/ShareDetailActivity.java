/*
 * Shows the "message" string extra as black text inside a full-screen ScrollView built in code
 * with no layout resource. It reports resume and pause to MobclickAgent.
 */
package com.pelvora.hzs.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 分享信息显示界面
 */
public class ShareDetailActivity extends Activity {

    private TextView tvMessage;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        setContentView(rootLayout);

        // Must run before initData, because initData writes to the TextView that initView creates.
        initView();
        initData();
    }

    private void initData() {
        // A missing extra gives null, which TextView shows as empty text.
        String message = getIntent().getStringExtra("message");
        tvMessage.setText(message);
    }

    /**
     * @des 初始化页面
     */
    private void initView() {
        ScrollView scrollView = new ScrollView(this);
        ViewGroup.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewParams);
        rootLayout.addView(scrollView);

        tvMessage = new TextView(this);
        tvMessage.setTextColor(Color.BLACK);
        // FrameLayout params are used because ScrollView is a FrameLayout and reads its child's
        // params as that type.
        ViewGroup.LayoutParams tvMessageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvMessage.setLayoutParams(tvMessageParams);
        scrollView.addView(tvMessage);
    }

    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so MobclickAgent sees when the screen is shown and left.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
