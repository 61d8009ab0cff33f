/*
 * An ImageView used as a plotted point whose center comes from its FrameLayout margins and size,
 * so callers can read it before layout.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.PointF;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 描点的点
 */
public class PointView extends ImageView {

	public PointView(Context context) {
		super(context);
	}

	/** 点的中心(由布局参数的margin和点的大小得出，布局前也可用) */
	public PointF getCenterPoint() {
		// Needs FrameLayout params with exact sizes: margins 100,40 and size 20x20 give center
		// (110, 50).
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		return new PointF(params.leftMargin + params.width / 2f,
				params.topMargin + params.height / 2f);
	}
}
