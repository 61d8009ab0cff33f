/*
 * Shows the current user's points: the avatar and nickname come from the local User instance,
 * while the total and the per-record list come from one GET request. initView creates the adapter,
 * initData fills the header, attaches the adapter and starts the request, and the results reach
 * the views through PublicUtil.runInMain.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.IntegralAdapter;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.IntegralBean;
import com.pelvora.hzs.bean.User;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;
import com.pelvora.hzs.view.CircleImageView;

import java.util.ArrayList;

import org.apache.http.HttpEntity;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout llBack;
    private TextView tv_jifen_name, tv_jifen_score;
    private TextView topTitleView;

    private CircleImageView cv_headImage;
    private ListView lv_integral;
    private IntegralAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jifen);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        tv_jifen_name = (TextView) findViewById(R.id.tv_jifen_name);
        tv_jifen_score = (TextView) findViewById(R.id.tv_jifen_score);
        cv_headImage = (CircleImageView) findViewById(R.id.cv_headImage);
        lv_integral = (ListView) findViewById(R.id.lv_integral);

        // Created here but only attached to the list in initData, so initView must run first.
        mAdapter = new IntegralAdapter(mContext);
    }

    @Override
    protected void initData() {
        super.initData();
        topTitleView.setText("我的积分");

        // 更新数据
        imageLoader.displayImage(User.getInstance().getHeadImage(), cv_headImage);
        // Filled from the stored user with no network call; only the score line and the list
        // depend on the server.
        tv_jifen_name.setText(User.getInstance().getNickName());
        lv_integral.setAdapter(mAdapter);

        getIntegral();
    }

    /**
     * The loading dialog is shown before the request and closed after either branch. A non-200
     * result goes to showError and leaves the score line and list as they were.
     */
    private void getIntegral() {
        LoadingDialog.showProgress(mContext);

        final String url = HttpConfig.GET_INTEGRAL;

        HttpHelperThread.doHttp(url, (HttpEntity) null, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {

            @Override
            public void processResultData(int code, String result) {
                if (200 == code) {
                    // Read as a string and shown unchanged, so it is never parsed or summed here.
                    final String totalCredit = JSONUtils.getNoteJson(result, "totalCredit");
                    String itemsStr = JSONUtils.getNoteJson(result, "items");
                    final ArrayList<IntegralBean> integrals = (ArrayList<IntegralBean>) JSONUtils.jsonString2Beans(
                            itemsStr, IntegralBean.class);

                    PublicUtil.runInMain(new Runnable() {

                        @Override
                        public void run() {
                            mAdapter.setDatas(integrals);
                            // Example: a totalCredit of "120" displays as "获得积分: 120".
                            tv_jifen_score.setText("获得积分: " + totalCredit);
                        }
                    });
                } else {
                    HttpHelperThread.showError(result);
                }

                LoadingDialog.dismissProgress();
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        llBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; other clicks are ignored.
        switch (v.getId()) {
        case R.id.llBack:
            finish();
            break;
        }
    }

}
