/*
 * A three-tab variant that starts with the middle tab selected. It sends clicks only to its own
 * listener type, because its onSegmentClick override never calls the parent's listener.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 三段的分段选择控件(标准/当前/趋势)，默认显示当前的骨骼图
 */
public class SegmentView3 extends SegmentView2 {

	private onSegmentViewClickListener3 listener3;

	public interface onSegmentViewClickListener3 {
		void onSegmentViewClick3(View v, int position);
	}

	public SegmentView3(Context context, AttributeSet attrs) {
		super(context, attrs, new String[] { "标准", "当前", "趋势" }, 1);
	}

	@Override
	protected void onSegmentClick(View v, int position) {
		if (listener3 != null) {
			listener3.onSegmentViewClick3(v, position);
		}
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener3 listener) {
		this.listener3 = listener;
	}
}
