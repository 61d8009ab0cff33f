/*
 * Draws a horizontal row of page-indicator dots and highlights one of them. setSource rebuilds the
 * row with one ImageView per page and selects the first dot. setSelctPos then moves the highlight
 * to another dot.
 */
package com.pelvora.hzs.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvora.hzs.R;
import com.pelvora.hzs.tools.ResolutionUtil;

/**
 * Every child is expected to be an ImageView added by setSource, because setSelctPos casts each
 * child to ImageView.
 */
public class FocusPointLayout extends LinearLayout {
	private Context context;
	private ResolutionUtil resolutionUtil;

	public FocusPointLayout(Context context) {
		super(context);
		init(context);
	}

	public FocusPointLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		resolutionUtil = new ResolutionUtil(context);
	}

	/**
	 * 设置焦点图片的数量
	 * 
	 * @param num
	 */
	public void setSource(int num) {
		// The old dots are dropped first, so calling this again with a new count rebuilds the row
		// instead of adding to it. A count of zero or less leaves the row empty.
		removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView child = new ImageView(context);
			// A fresh row always starts with dot 0 highlighted, which matches a carousel that
			// opens on its first real item.
			if (i == 0)
				child.setBackgroundResource(R.drawable.page_selected_bg);
			else
				child.setBackgroundResource(R.drawable.page_normal_bg);
			// Each dot is a square whose side and right-hand gap come from
			// ResolutionUtil.px2dp2pxWidth, applied to design values 20 and 25.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					resolutionUtil.px2dp2pxWidth(20), resolutionUtil.px2dp2pxWidth(20));
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.rightMargin = resolutionUtil.px2dp2pxWidth(25);
			addView(child, params);
		}
	}

	/**
	 * 设置viewpager当前选中的焦点图片
	 * 
	 * @param pos
	 */
	public void setSelctPos(int pos) {
		// An index outside 0..childCount-1 is ignored, and the current highlight stays as it is.
		if (pos < getChildCount() && pos >= 0) {
			for (int i = 0; i < getChildCount(); i++) {
				ImageView cur = (ImageView) getChildAt(i);
				// Every dot is reset first, so exactly one dot ends up highlighted whatever the
				// previous state was.
				cur.setBackgroundResource(R.drawable.page_normal_bg);
			}
			ImageView next = (ImageView) getChildAt(pos);
			next.setBackgroundResource(R.drawable.page_selected_bg);
		}
	}
}
