/*
 * Draws a fixed photo-framing guide: two concentric white circles, four small white triangles just
 * outside them, and red bracket shapes to the left and right. The geometry matches MyInnerView and
 * comes from TakePhotoActivity's static screen size and metrics rather than the view's own size.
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

public class MyView extends View {
	public MyView(Context context) {
		super(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int canvasWidth = TakePhotoActivity.width;
		int canvasHeight = TakePhotoActivity.height;

		int r = Math.min(canvasWidth, canvasHeight) / 3;

		int offset = UIUtils.dip2px(40, TakePhotoActivity.metrics.scaledDensity);

		// Example: on a 1080x1920 screen where 40 dp is 120 px, r is 360 and the centre is (480,
		// 960).
		float centreX = (canvasWidth - offset) / 2;
		float centreY = canvasHeight / 2;
		
		
		// Gap between the circle and each bracket. With the numbers above, (1080 - 720) / 2 - 120
		// = 60, so the right bracket starts at x 900 and the left one at x 60.
		int spacing = (canvasWidth-(r*2))/2-offset;

		
		int lineWidth = UIUtils.dip2px(3, TakePhotoActivity.metrics.scaledDensity);
		float betweenCircle = UIUtils.dip2px(3, TakePhotoActivity.metrics.scaledDensity);
		
		Paint p = new Paint();

		p.setAntiAlias(true);
		p.setDither(true);
		p.setStyle(Paint.Style.STROKE);

		p.setColor(Color.WHITE);

		p.setStrokeWidth(UIUtils.dip2px(2, TakePhotoActivity.metrics.scaledDensity));
		canvas.drawCircle(centreX, centreY, r, p);
		// The inner circle sits betweenCircle inside the outer one, giving a double ring.
		canvas.drawCircle(centreX, centreY, r - betweenCircle, p);
		
		p.setStyle(Paint.Style.FILL);
		Path topLine = new Path();
		// Each triangle has its tip on the outer circle and a 10 px base 7 px further out, so all
		// four point inward.
		topLine.moveTo(centreX, centreY-r);
		topLine.lineTo(centreX + 5, centreY-r-7);
		topLine.lineTo(centreX - 5, centreY-r-7);
		topLine.close();
		canvas.drawPath(topLine, p);
		
		Path leftLine = new Path();
		leftLine.moveTo(centreX - r, centreY);
		leftLine.lineTo(centreX - r - 7, centreY-5);
		leftLine.lineTo(centreX - r - 7, centreY+5);
		leftLine.close();
		canvas.drawPath(leftLine, p);
		
		Path rightLine = new Path();
		rightLine.moveTo(centreX + r, centreY);
		rightLine.lineTo(centreX + r + 7, centreY-5);
		rightLine.lineTo(centreX + r + 7, centreY+5);
		rightLine.close();
		canvas.drawPath(rightLine, p);
		
		Path bottomLine = new Path();
		bottomLine.moveTo(centreX, centreY+r);
		bottomLine.lineTo(centreX + 5, centreY+r+7);
		bottomLine.lineTo(centreX - 5, centreY+r+7);
		bottomLine.close();
		canvas.drawPath(bottomLine, p);

		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.RED);
		
		Path rightBracket = new Path();
		// Traces a ']' shape. A bar lineWidth thick runs between spacing+lineWidth and
		// spacing+2*lineWidth past the circle. Feet lineWidth thick at the top and bottom reach
		// back toward the circle and extend lineWidth beyond the circle's height.
		rightBracket.moveTo(centreX + r +spacing, centreY-r-lineWidth);
		rightBracket.lineTo(centreX + r +spacing, centreY-r);
		rightBracket.lineTo(centreX + r +spacing+lineWidth, centreY-r);
		rightBracket.lineTo(centreX + r +spacing+lineWidth, centreY+r);
		rightBracket.lineTo(centreX + r +spacing, centreY+r);
		rightBracket.lineTo(centreX + r +spacing, centreY+r+lineWidth);
		rightBracket.lineTo(centreX + r +spacing+lineWidth*2, centreY+r+lineWidth);
		rightBracket.lineTo(centreX + r +spacing+lineWidth*2, centreY-r-lineWidth);
		rightBracket.close();
		canvas.drawPath(rightBracket, p);
		
		Path leftBracket = new Path();
		// Mirror image of the right bracket, forming a '['.
		leftBracket.moveTo(centreX - r -spacing, centreY-r-lineWidth);
		leftBracket.lineTo(centreX - r -spacing, centreY-r);
		leftBracket.lineTo(centreX - r -spacing-lineWidth, centreY-r);
		leftBracket.lineTo(centreX - r -spacing-lineWidth, centreY+r);
		leftBracket.lineTo(centreX - r -spacing, centreY+r);
		leftBracket.lineTo(centreX - r -spacing, centreY+r+lineWidth);
		leftBracket.lineTo(centreX - r -spacing-lineWidth*2, centreY+r+lineWidth);
		leftBracket.lineTo(centreX - r -spacing-lineWidth*2, centreY-r-lineWidth);
		leftBracket.close();
		canvas.drawPath(leftBracket, p);
		
		
	}
}
