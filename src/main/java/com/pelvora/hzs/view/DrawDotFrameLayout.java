/*
 * Shows an image loaded from a file and scaled to the screen, and lets the user place up to ten
 * markers on it by touch. A red line is drawn between each pair of consecutive markers (0–1, 2–3
 * and so on). A touch on free space adds a marker, which then moves to where the finger lifts; a
 * touch on an existing marker picks it and moves it there instead, with a vibration on each lift.
 * While a finger is down, onDraw also draws a round magnifier of the image under it. Changes to
 * the marker count are reported to the listener.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvora.hzs.R;
import com.pelvora.hzs.config.Constants;

import java.util.LinkedList;
import java.util.List;

public class DrawDotFrameLayout extends FrameLayout {

	/**
	 * Radius in px of the magnifier circle; FACTOR is its zoom.
	 */
	private static final int RADIUS = 100;
	private static final int FACTOR = 2;

	private Paint linePaint;
	/**
	 * Markers in the order they were placed; the line pairs follow this order.
	 */
	public List<PointView> pointList;
	private Bitmap pointBitmap;
	private int mCurrentX;
	private int mCurrentY;

	private PointView pointView;

	private Path mPath = new Path();
	private Matrix matrix = new Matrix();

	private Paint paint;

	private boolean cameraShow;

	private Bitmap camerCenter;

	private OnPointListSizeChangeListener mOnPointListSizeChangeListener;

	public interface OnPointListSizeChangeListener {
		void onPointListSizeChange(int size);
	}

	private boolean isActionDown;
	private int startY;
	private Bitmap picBitmap;

	/**
	 * Extra vertical offset added to the 350 px at which the magnifier is drawn.
	 */
	public int topMargin;
	private DisplayMetrics display;

	private Vibrator vibrator;

	public DrawDotFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DrawDotFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawDotFrameLayout(Context context) {
		super(context);
		init();
	}

	private void init() {

		pointList = new LinkedList<PointView>();
		pointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.point);
		linePaint = new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(2.5f);
		setWillNotDraw(false);

		paint = new Paint();
		paint.setColor(Color.BLACK);

		// The magnifier clip circle is centered at (RADIUS, RADIUS) in its own coordinates.
		mPath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);

		matrix.setScale(FACTOR, FACTOR);

		camerCenter = BitmapFactory.decodeResource(getResources(),
				R.drawable.point_center);

		Bitmap bp = BitmapFactory.decodeFile(Constants.IMGS + "front.jpg");
		// 得到图片的宽，高
		int width = bp.getWidth();
		int height = bp.getHeight();
		display = getResources().getDisplayMetrics();
		int w = display.widthPixels;
		int h = display.heightPixels;
		// Width and height are scaled separately to the display size, so the aspect ratio may
		// change; a 360x640 image on a 720x1280 screen gets 2 for both factors.
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		// 取得想要缩放的matrix参数
		Matrix matrixPic = new Matrix();
		matrixPic.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		picBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(),
				matrixPic, true);
		// Copied to a mutable ARGB_8888 bitmap.
		picBitmap = picBitmap.copy(Bitmap.Config.ARGB_8888, true);

		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The magnifier is switched on for every event and off on up or cancel; the latest touch
		// position is what it magnifies.
		cameraShow = true;
		isActionDown = false;
		mCurrentX = (int) event.getX();
		mCurrentY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (pointList.size() == 10)
			{
				startY = (int) event.getRawY();
			}
			// If several markers cover the touch point, the last one in the list is picked.
			for (PointView dragImageView : pointList) {
				if (ViewUtils.isTouchInView(event, dragImageView)) {
					pointView = dragImageView;
				}
			}
			// Below ten markers, a touch on free space adds a marker centered on the touch and
			// makes it the one to move, while a touch on a marker hides it until lift. At ten
			// markers, none is added, but a touched marker is still picked and moved on lift.
			if (pointList.size() < 10) {
				if (pointView == null) {
					PointView tempPointView = new PointView(getContext());
					tempPointView.setImageBitmap(pointBitmap);
					pointList.add(tempPointView);

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							pointBitmap.getWidth(), pointBitmap.getHeight());
					params.leftMargin = (int) event.getX()
							- pointBitmap.getWidth() / 2;
					params.topMargin = (int) event.getY()
							- pointBitmap.getHeight() / 2;
					addView(tempPointView, params);
					isActionDown = true;
					pointView = tempPointView;

					if (mOnPointListSizeChangeListener != null) {
						mOnPointListSizeChangeListener
								.onPointListSizeChange(pointList.size());
					}
				} else {

					if (pointView != null) {
						pointView.setVisibility(View.GONE);
						cameraShow = true;
					}
					// Returning here skips postInvalidate for this event.
					return true;

				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (pointList.size() == 10)
			{
			}
			

			break;
		case MotionEvent.ACTION_UP:
			// The picked or new marker is shown again and re-centered on the lift point.
			if (pointView != null) {
				pointView.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams mparams = (FrameLayout.LayoutParams) pointView
						.getLayoutParams();
				mparams.leftMargin = (int) event.getX()
						- pointBitmap.getWidth() / 2;
				mparams.topMargin = (int) event.getY()
						- pointBitmap.getHeight() / 2;
				vibrator.vibrate(200);
				pointView.setLayoutParams(mparams);
			}
			pointView = null;
			cameraShow = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pointView = null;
			cameraShow = false;
			break;
		}

		postInvalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.drawBitmap(picBitmap, 0, 0, null);
		if (cameraShow) {
			canvas.translate(0, topMargin + 350);
			canvas.clipPath(mPath);
			// Puts the touched point under the circle's center; a touch at (50, 80) zooms to (100,
			// 160), and the shift of (0, -60) brings it to (100, 100).
			canvas.translate(RADIUS - mCurrentX * FACTOR, RADIUS - mCurrentY * FACTOR);
			canvas.drawBitmap(picBitmap, matrix, null);
			canvas.restore();
			canvas.save();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(Color.BLACK);
			// The center marker and the outline are drawn in black, then red is restored for the
			// lines.
			canvas.drawBitmap(camerCenter, RADIUS, topMargin + RADIUS + 350, linePaint);
			canvas.drawCircle(RADIUS, topMargin + RADIUS + 350, RADIUS, linePaint);
			linePaint.setColor(Color.RED);
		}
		canvas.restore();

		switch (pointList.size()) {
		case 2:
			draw2(canvas);
			break;
		case 3:
			draw2(canvas);
			break;
		case 4:
			draw4(canvas);
			break;
		case 5:
			draw4(canvas);
			break;
		case 6:
			draw6(canvas);
			break;
		case 7:
			draw6(canvas);
			break;
		case 8:
			draw8(canvas);
			break;
		case 9:
			draw8(canvas);
			break;
		case 10:
			draw10(canvas);
			break;
		}
	}

	private void draw10(Canvas canvas) {
		draw2(canvas);
		draw4(canvas);
		draw6(canvas);
		draw8(canvas);
		PointF point0 = pointList.get(8).getCenterPoint();
		PointF point1 = pointList.get(9).getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
		// 垂直线
		linePaint.setColor(Color.GREEN);
		// A green vertical line runs through the midpoint x of markers 8 and 9, across the view's
		// full height.
		canvas.drawLine((point0.x + point1.x) / 2, 0,
				(point0.x + point1.x) / 2, getHeight(), linePaint);
		linePaint.setColor(Color.RED);
	}

	private void draw8(Canvas canvas) {
		draw2(canvas);
		draw4(canvas);
		draw6(canvas);
		PointF point0 = pointList.get(6).getCenterPoint();
		PointF point1 = pointList.get(7).getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);

	}

	private void draw6(Canvas canvas) {
		draw2(canvas);
		draw4(canvas);
		PointF point0 = pointList.get(4).getCenterPoint();
		PointF point1 = pointList.get(5).getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
	}

	private void draw4(Canvas canvas) {
		draw2(canvas);
		PointF point0 = pointList.get(2).getCenterPoint();
		PointF point1 = pointList.get(3).getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
	}

	private void draw2(Canvas canvas) {
		PointF point0 = pointList.get(0).getCenterPoint();
		PointF point1 = pointList.get(1).getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
	}

	/**
	 * Removes the newest marker from the list and the layout, reports the new count and redraws;
	 * it does nothing when there are no markers.
	 */
	public void removeLastView() {
		if (pointList.size() > 0) {
			PointView removeDragView = pointList.remove(pointList.size() - 1);
			removeView(removeDragView);
			if (mOnPointListSizeChangeListener != null) {
				mOnPointListSizeChangeListener.onPointListSizeChange(pointList
						.size());
			}
			postInvalidate();
		}
	}

	public void setOnPointListSizeChangeListener(
			OnPointListSizeChangeListener onPointListSizeChangeListener) {
		mOnPointListSizeChangeListener = onPointListSizeChangeListener;
	}
}
