/*
 * Draws a rotating level indicator: a vertical line through the centre with a small triangle
 * marker, both turned by degrees. It is green only when degrees is exactly 0 and red otherwise.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelvora.hzs.activity.TakePhotoActivity;
import com.pelvora.hzs.tools.UIUtils;

public class MyInnerView extends View {
	public float degrees;

	public MyInnerView(Context context) {
		super(context);
	}

	public MyInnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Sizes come from TakePhotoActivity's static fields rather than this view's own size, and
		// match MyView's, so both overlays share one centre.
		int canvasWidth = TakePhotoActivity.width;
		int canvasHeight = TakePhotoActivity.height;

		int r = Math.min(canvasWidth, canvasHeight) / 3;

		int offset = UIUtils.dip2px(40, TakePhotoActivity.metrics.scaledDensity);

		// The centre is shifted left by half of a 40 dp offset. On 1080x1920 with a 120 px offset,
		// r is 360 and the centre is (480, 960); the halving is integer division before the value
		// becomes a float.
		float centreX = (canvasWidth - offset) / 2;
		float centreY = canvasHeight / 2;

		// Rotation is applied before every draw call, so the triangle and the line both turn about
		// the centre.
		canvas.rotate(degrees,centreX,centreY);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(degrees==0?Color.GREEN:Color.RED);
		p.setStrokeWidth(1);
		
		p.setStyle(Paint.Style.FILL);
		Path topLine = new Path();
		// Triangle whose tip sits 5 px inside the left end of the radius, with its base 8 px
		// further in, pointing left.
		topLine.moveTo(centreX - r + 5, centreY);
		topLine.lineTo(centreX - r + 13, centreY + 5);
		topLine.lineTo(centreX - r + 13, centreY- 5);
		topLine.close();
		canvas.drawPath(topLine, p);
		
		p.setStrokeWidth(UIUtils.dip2px(2, TakePhotoActivity.metrics.scaledDensity));
		canvas.drawLine(centreX, centreY - r + 5, centreX, r + centreY - 5, p);

		
		
	}
}
