/*
 * Binds evaluation record beans to list rows, showing the date, the score with a suffix and a
 * status label mapped from the complete code. Rows are supplied later through the base class
 * setters.
 */
package com.pelvora.hzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvora.hzs.R;
import com.pelvora.hzs.base.HZSBaseAdapter;
import com.pelvora.hzs.bean.EvaluationRecordBean;

/**
 * 评测记录列表
 */
public class EvaluationRecordAdapter extends HZSBaseAdapter<EvaluationRecordBean> {
	public EvaluationRecordAdapter(ImageLoader imageLoader, Context context) {
		// Starts with no list, so getCount reports 0 until setDatas supplies one.
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused. Each call rebinds all three text fields, so
			// a recycled row never keeps the previous item's values.
			convertView = View.inflate(mContext, R.layout.item_evaluation_record, null);
		}
		EvaluationRecordBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_record_date)).setText(bean.created_at);
		((TextView) convertView.findViewById(R.id.tv_record_score)).setText(bean.score + "分");
		((TextView) convertView.findViewById(R.id.tv_record_state)).setText(state(bean.complete));
		return convertView;
	}

	/** 评测状态：0 已填资料，1 已评测，2 已制定练习方案 */
	private String state(String complete) {
		// Any code other than "2" or "1", including "0" or null, falls through to the unfinished
		// label.
		if ("2".equals(complete)) {
			return "已制定练习方案";
		} else if ("1".equals(complete)) {
			return "已评测";
		}
		return "未完成";
	}
}
