/*
 * Shows a score as a green pie wedge that grows one degree per frame behind a background image, up
 * to 215 degrees for a score of 100. setScore restarts the animation from zero.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelvora.hzs.R;

public class ScoreView extends View {

	private Bitmap bgBitmap;
	private Paint mPaint;
	private float mSweep1 = 0;
	private float mSweep2;
	private float mScore;

	public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScoreView(Context context) {
		super(context);
		init();
	}

	private void init() {
		bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.score_bg);
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size always equals the background bitmap's, whatever the parent allows.
		int measuredWidth = bgBitmap.getWidth();
		int measuredHeight = bgBitmap.getHeight();
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

		mPaint.setARGB(255, 65, 208, 118);
		// The oval overhangs the view by 30 px on three sides and by 200 px at the bottom, so its
		// centre sits below the view's middle and part of the wedge is clipped.
		RectF oval = new RectF(-30, -30, bgBitmap.getWidth() + 30,
				bgBitmap.getHeight() + 200);
		canvas.drawArc(oval, 163, mSweep1, true, mPaint);

		float temp = 215 * mScore / 100;

		// Each frame adds one degree and schedules another frame until the sweep reaches the
		// target. A score of 50 gives a target of 107.5, so growth stops at 108.
		if (mSweep1 < temp) {
			mSweep1++;

			this.postInvalidate();
		
		}
		// Drawn last so the image lies over the wedge.
		canvas.drawBitmap(bgBitmap, 0, 0, mPaint);
	
	}
	public void setScore(float score){
		mSweep1 = 0;
		mScore = score;
		mSweep2 = 0;
		this.postInvalidate();
	}
	
}
