/*
 * Truncates the event's coordinates and tests them against the child's hit rectangle, which is in
 * parent coordinates.
 */
package com.pelvora.hzs.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

	/** 触摸点(父布局坐标)是否落在子view内 */
	public static boolean isTouchInView(MotionEvent ev, View v) {
		Rect rect = new Rect();
		v.getHitRect(rect);
		return rect.contains((int) ev.getX(), (int) ev.getY());
	}
}
