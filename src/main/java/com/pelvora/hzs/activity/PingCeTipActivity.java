/*
 * Shows an evaluation tip screen whose button sends signed-out users to LoginActivity and
 * signed-in users to PingceTakePhotoActivity. The back area closes it.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.User;

public class PingCeTipActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingce_tip);

        findViewById(R.id.btn_tip_evaluate).setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_top_title)).setText("评测提示");
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.btn_tip_evaluate:
            // Login is checked when the button is clicked, not when the screen opens, so a sign-in
            // done elsewhere meanwhile is taken into account.
            if (!User.getInstance().valid()) {
                skip(LoginActivity.class, true);
            } else {
                skip(PingceTakePhotoActivity.class, true);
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
