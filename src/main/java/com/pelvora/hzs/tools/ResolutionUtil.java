/*
 * Scales sizes from the design reference to the current display. It uses the display's pixel width
 * or height, and for text also its scaled density.
 */
package com.pelvora.hzs.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 按设计稿(720x1280)像素换算为当前屏幕像素
 */
public class ResolutionUtil {
	private static final float BASE_WIDTH = 720f;
	private static final float BASE_HEIGHT = 1280f;

	private DisplayMetrics dm;

	public ResolutionUtil(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public int px2dp2pxWidth(float px) {
		// Rounds to the nearest pixel. For example, 100 on a 1080-pixel-wide screen gives
		// 100*1080/720 = 150, plus 0.5, truncated to 150.
		return (int) (px * dm.widthPixels / BASE_WIDTH + 0.5f);
	}

	public int px2dp2pxHeight(float px) {
		return (int) (px * dm.heightPixels / BASE_HEIGHT + 0.5f);
	}

	/** 设计稿像素转为字号(sp) */
	public float px2sp2px(float px) {
		return px * dm.widthPixels / BASE_WIDTH / dm.scaledDensity;
	}
}
