/*
 * Binds credit-history beans to list rows: title, time and the credit amount with a leading plus
 * sign. Recycled row views are reused when the list passes them back.
 */
package com.pelvora.hzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvora.hzs.R;
import com.pelvora.hzs.base.HZSBaseAdapter;
import com.pelvora.hzs.bean.IntegralBean;

/**
 * 积分记录列表
 */
public class IntegralAdapter extends HZSBaseAdapter<IntegralBean> {

	public IntegralAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_integral, null);
		}
		IntegralBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_integral_title)).setText(bean.title);
		((TextView) convertView.findViewById(R.id.tv_integral_time)).setText(bean.created_at);
		((TextView) convertView.findViewById(R.id.tv_integral_credit)).setText("+" + bean.credit);
		return convertView;
	}
}
