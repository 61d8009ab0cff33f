/*
 * Shows the user's message records in a list. initView inflates the layout, initData sets the
 * title, attaches an empty MessageRecordAdapter and starts the request, and the parsed "items"
 * array is handed to the adapter through PublicUtil.runInMain. The back area finishes the
 * activity.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.MessageRecordAdapter;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.MessageRecordBean;
import com.pelvora.hzs.bean.Meta;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;

public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView topTitleView;
    private LinearLayout llBack;
    private ListView lv_msg_record;
    private MessageRecordAdapter mAdapter;
    private ArrayList<MessageRecordBean> messageRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        topTitleView = (TextView) findViewById(R.id.tv_top_title);
        lv_msg_record = (ListView) findViewById(R.id.lv_msg_record);

        // Rows get no separators and no press highlight.
        lv_msg_record.setDivider(null);
        lv_msg_record.setSelector(android.R.color.transparent);

    }

    @Override
    protected void initData() {
        topTitleView.setText("我的消息");

        // The adapter starts with no rows; the list stays empty until a 200 response arrives.
        messageRecords = new ArrayList<MessageRecordBean>();
        mAdapter = new MessageRecordAdapter(mContext);
        lv_msg_record.setAdapter(mAdapter);

        getMessageRecord();
    }

    /**
     * GETs the message endpoint with no request body. The loading dialog is shown first and closed
     * after either outcome; a non-200 result goes to HttpHelperThread.showError and leaves the
     * list unchanged.
     */
    private void getMessageRecord() {
        final String url = HttpConfig.MESSAGE;
        LoadingDialog.showProgress(mContext);
        HttpHelperThread.doHttp(url, (HttpEntity) null, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {

            @Override
            public void processResultData(int code, String result) {
                if (code == 200) {
                    String itemsStr = JSONUtils.getNoteJson(result, "items");
                    messageRecords = (ArrayList<MessageRecordBean>) JSONUtils.jsonString2Beans(itemsStr,
                            MessageRecordBean.class);
                    // The "_meta" object is parsed into a Meta separately from the records.
                    String _metaStr = JSONUtils.getNoteJson(result, "_meta");
                    Meta meta = JSONUtils.jsonString2Bean(_metaStr, Meta.class);

                    PublicUtil.runInMain(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter receives the list stored in the field, which each
                            // response replaces.
                            mAdapter.setDatas(messageRecords);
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
        llBack.setOnClickListener(this);
    }

    /**
     * Formats a date as zero-padded year-month-day, making a new formatter on each call so calls
     * share no formatter state.
     */
    public String dataFormat(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = dateFormat.format(date);

        return format;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llBack:
            finish();
            break;
        default:
            break;
        }
    }

}
