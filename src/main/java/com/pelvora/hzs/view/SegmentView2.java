/*
 * A horizontal row of equal-width text tabs that highlights the tapped tab and reports it. The
 * constructor builds one TextView per title. Each click first recolors every tab through select,
 * then calls onSegmentClick, which subclasses override to route clicks to their own listener. The
 * XML constructor gives two tabs with the first selected.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 两段的分段选择控件(评测结果/骨骼图)
 */
public class SegmentView2 extends LinearLayout {

	private TextView[] textViews;
	private onSegmentViewClickListener listener;

	public interface onSegmentViewClickListener {
		void onSegmentViewClick(View v, int position);
	}

	public SegmentView2(Context context, AttributeSet attrs) {
		this(context, attrs, new String[] { "评测结果", "骨骼图" }, 0);
	}

	/** titles: 各段标题，selected: 默认选中的段 */
	protected SegmentView2(Context context, AttributeSet attrs, String[] titles, int selected) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		textViews = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own index rather than
			// the loop variable.
			final int position = i;
			TextView tv = new TextView(context);
			tv.setText(titles[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 10, 0, 10);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					onSegmentClick(v, position);
				}
			});
			// Width 0 with weight 1 splits the row evenly among the tabs.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			textViews[i] = tv;
		}
		select(selected);
	}

	/** 点击了某一段 */
	protected void onSegmentClick(View v, int position) {
		if (listener != null) {
			listener.onSegmentViewClick(v, position);
		}
	}

	/** 高亮选中的一段 */
	private void select(int position) {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setBackgroundColor(i == position ? 0xff2bb3a4 : Color.WHITE);
			textViews[i].setTextColor(i == position ? Color.WHITE : 0xff2bb3a4);
		}
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		this.listener = listener;
	}
}
