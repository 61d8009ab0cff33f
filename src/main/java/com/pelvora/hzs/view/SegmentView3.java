package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 三段的分段选择控件(标准/当前/趋势)
 */
public class SegmentView3 extends LinearLayout {

	private String[] titles = { "标准", "当前", "趋势" };
	private TextView[] textViews = new TextView[titles.length];
	private onSegmentViewClickListener3 listener;

	public interface onSegmentViewClickListener3 {
		void onSegmentViewClick3(View v, int position);
	}

	public SegmentView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < titles.length; i++) {
			final int position = i;
			TextView tv = new TextView(context);
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 10, 0, 10);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					if (listener != null) {
						listener.onSegmentViewClick3(v, position);
					}
				}
			});
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			textViews[i] = tv;
		}
		// 默认显示当前的骨骼图
		select(1);
	}

	/** 高亮选中的一段 */
	private void select(int position) {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setBackgroundColor(i == position ? 0xff2bb3a4 : Color.WHITE);
			textViews[i].setTextColor(i == position ? Color.WHITE : 0xff2bb3a4);
		}
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener3 listener) {
		this.listener = listener;
	}
}
