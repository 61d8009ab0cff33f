/*
 * A single-button start screen: the base onCreate runs initView and then setListener, which sends
 * the button's clicks to onClick here.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.view.View;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;

/**
 * 引导页
 */
public class GuideActivity extends BaseFragmentActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void setListener() {
        // This overrides the base setListener without calling super, so the default back-view
        // click handling is not set up on this page.
        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guide_start:
                // 立即体验，进入主页
                skip(MainActivity.class, true);
                break;
            default:
                break;
        }
    }
}
