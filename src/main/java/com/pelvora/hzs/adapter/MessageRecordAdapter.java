/*
 * Shows each message record as a LeftTextMsgView that carries its time and content. The recycled
 * view is reused when the list passes one back.
 */
package com.pelvora.hzs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelvora.hzs.base.HZSBaseAdapter;
import com.pelvora.hzs.bean.MessageRecordBean;
import com.pelvora.hzs.view.LeftTextMsgView;

/**
 * 我的消息列表
 */
public class MessageRecordAdapter extends HZSBaseAdapter<MessageRecordBean> {

	public MessageRecordAdapter(Context context) {
		super(context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every convertView coming from this adapter. That holds because
		// getView only ever returns LeftTextMsgView instances.
		LeftTextMsgView view = convertView == null ? new LeftTextMsgView(mContext)
				: (LeftTextMsgView) convertView;
		MessageRecordBean bean = getItem(position);
		view.setData(bean.created_at, bean.content, null);
		return view;
	}
}
