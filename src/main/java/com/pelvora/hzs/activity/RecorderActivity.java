/*
 * Shows the user's evaluation history in a list. initView binds the views, initData attaches an
 * empty EvaluationRecordAdapter and starts the fetch, and the request callback fills the adapter
 * once the server answers. The back row finishes the screen.
 */
package com.pelvora.hzs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvora.hzs.R;
import com.pelvora.hzs.adapter.EvaluationRecordAdapter;
import com.pelvora.hzs.base.BaseFragmentActivity;
import com.pelvora.hzs.bean.EvaluationRecordBean;
import com.pelvora.hzs.http.HttpConfig;
import com.pelvora.hzs.thread.HttpHelperThread;
import com.pelvora.hzs.tools.JSONUtils;
import com.pelvora.hzs.tools.PublicUtil;
import com.pelvora.hzs.tools.alertDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 评测的记录
 *
 */
public class RecorderActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private LinearLayout llBack;
	private TextView topTitleView ;
	private ListView lv_evaluation_record ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pingce_jilu);
		llBack = (LinearLayout) findViewById(R.id.llBack);
		topTitleView = (TextView) findViewById(R.id.tv_top_title);
		lv_evaluation_record = (ListView) findViewById(R.id.lv_evaluation_record);
	}

	@Override
	protected void initData() {
		topTitleView.setText("评测记录");
		mAdapter = new EvaluationRecordAdapter(imageLoader,mContext);
		lv_evaluation_record.setAdapter(mAdapter);
		getEvaluationRecord () ;
	}

	@Override
	protected void setListener() {
		llBack.setOnClickListener(this);
	}
	
	private EvaluationRecordAdapter mAdapter ;
	/**
	 * 评测记录
	 */
	private void getEvaluationRecord () {
		// Fetches the records with a parameterless GET on the same URL that the evaluation screen
		// posts personal data to.
		LoadingDialog.showProgress(mContext);
		String url = HttpConfig.EVALUATE_PERSONAL_DATA;
		List<NameValuePair> list = new LinkedList<NameValuePair>();
		HttpHelperThread.doHttp(url, list, HttpRequest.HttpMethod.GET, new HttpHelperThread.ProcessData() {
			@Override
			public void processResultData(int code, String data) {
				// Only 200 counts as success; the "items" array is parsed into
				// EvaluationRecordBean objects, and the adapter update is posted to the main
				// thread through PublicUtil.runInMain.
				if (200 == code) {
					final String data2 = JSONUtils.getNoteJson(data, "items");
					final ArrayList<EvaluationRecordBean> evaluationRecords = (ArrayList<EvaluationRecordBean>) JSONUtils.jsonString2Beans(data2, EvaluationRecordBean.class);
					PublicUtil.runInMain(new Runnable() {
						@Override
						public void run() {
							mAdapter.setDatas(evaluationRecords);
						}
					});
				} else {
					HttpHelperThread.showError(data);
				}
				// The progress dialog closes whether the request succeeded or not.
				LoadingDialog.dismissProgress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBack :
			
			this.finish() ;
			break ;
		}
	}

}
