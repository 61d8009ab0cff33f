/*
 * Lets the user place up to five markers on a full-screen photo by tapping, then draws a red
 * polyline through them in order. While a finger is down it also shows a round 2x magnifier of the
 * photo under the finger. onTouchEvent creates or picks a PointView, stores the finger position in
 * mCurrentX/mCurrentY and sets cameraShow; onDraw reads these to render the magnifier. On release
 * the picked marker moves to the finger. The photo is read from storage and stretched to the
 * screen size once, in init, and a listener hears the marker count after each add or removal.
 */
package com.pelvora.hzs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
import com.pelvora.hzs.tools.ImageUtils;

import java.util.LinkedList;
import java.util.List;

public class DrawDotFrameLayout2 extends FrameLayout {
	/**
	 * Circle of radius RADIUS whose bounding box starts at the origin; onDraw clips to it to give
	 * the magnifier its shape.
	 */
	private Path mPath = new Path();
	private Paint paint;
	/**
	 * Uniform FACTOR scale applied to the photo inside the magnifier.
	 */
	private Matrix matrix = new Matrix();
	private boolean cameraShow;
	private Bitmap camerCenter;
	/**
	 * Markers in tap order. Index order sets the polyline order, and the size (0 to 5) picks the
	 * draw method and limits creation.
	 */
	public List<PointView> pointList;
	private Paint linePaint;
	/**
	 * Marker currently grabbed or just created; cleared on ACTION_UP and ACTION_CANCEL.
	 */
	private PointView pointView;
	private Bitmap pointBitmap;
	private boolean isActionDown;
	private Bitmap picBitmap;
	private Vibrator vibrator;
	private DisplayMetrics display;
	private int mCurrentX;
	private int mCurrentY;
	private int startY;
	/**
	 * Extra vertical offset that onDraw adds, together with 350 px, to where it places the
	 * magnifier.
	 */
	public int topMargin;
	private OnPointListSizeChangeListener mOnPointListSizeChangeListener;

	public interface OnPointListSizeChangeListener {
		void onPointListSizeChange(int size);
	}

	/**
	 * Magnifier radius in pixels and zoom factor: a 100 px circle at FACTOR 2 shows a patch of the
	 * photo with a 50 px radius.
	 */
	private static final int RADIUS = 100;
	private static final int FACTOR = 2;

	public DrawDotFrameLayout2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DrawDotFrameLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DrawDotFrameLayout2(Context context) {
		super(context);
		init();
	}

	private void init() {
		pointList = new LinkedList<PointView>();
		pointBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.point);
		// 画笔信息
		linePaint = new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(2.5f);
		// A FrameLayout, as a ViewGroup, skips onDraw by default; clearing this flag makes onDraw
		// run so the photo, magnifier and lines appear.
		this.setWillNotDraw(false);

		paint = new Paint();
		paint.setColor(Color.BLACK);

		mPath.addCircle(RADIUS, RADIUS, RADIUS, Path.Direction.CW);
		matrix.setScale(FACTOR, FACTOR);

		camerCenter = BitmapFactory.decodeResource(getResources(),R.drawable.point_center);
		
		Bitmap bp = ImageUtils.getFileBmp(Constants.IMGS +"right.jpg");
		int width = bp.getWidth();  
        int height = bp.getHeight();  
        // 获取屏幕分辨率  
		display = this.getResources().getDisplayMetrics();  
		int w = display.widthPixels;  
        int h = display.heightPixels;  
        // 计算缩放比例  
        float scaleWidth = ((float) w / width);  
        float scaleHeight = ((float) h / height);  
		
		 // 取得想要缩放的matrix参数  
        Matrix matrixPic = new Matrix();  
        matrixPic.postScale(scaleWidth, scaleHeight);  
		
		picBitmap = Bitmap.createBitmap(bp,0,0,bp.getWidth(),bp.getHeight(),matrixPic, true);
		bp.recycle();
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event turns the magnifier on and records the finger position; only UP and CANCEL
		// turn it back off.
		cameraShow = true;
		isActionDown = false ;
		mCurrentX = (int) event.getX();
		mCurrentY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (pointView != null) {
				pointView.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams mparams = (LayoutParams) pointView
						.getLayoutParams();
				// Centres the marker bitmap on the release point. With a 40x40 bitmap and a
				// release at (300, 500), the margins become 280 and 480.
				mparams.leftMargin = (int) event.getX() - pointBitmap.getWidth()
						/ 2;
				mparams.topMargin = (int) event.getY() - pointBitmap.getHeight()
						/ 2;

				vibrator.vibrate(200);
				pointView.setLayoutParams(mparams);
			}
			// Clearing the selection ends the drag, so the next ACTION_DOWN starts a fresh hit
			// test.
			pointView = null;
			cameraShow = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pointView = null;
			cameraShow = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointList.size() == 10) {
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if(pointList.size()==5){
				startY = (int) event.getRawY();
			}
			// The loop does not stop at the first hit, so when markers overlap, the one added last
			// wins.
			for (PointView dragImageView : pointList) {
				if (ViewUtils.isTouchInView(event, dragImageView)) {
					pointView = dragImageView;
				}
			}
			// Markers are created only while fewer than five exist. With five, a hit marker is
			// still picked and moved on release, but it is not hidden during the drag.
			if (pointList.size() < 5) {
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
					this.addView(tempPointView, params);
					isActionDown = true;
					pointView = tempPointView;
					if(mOnPointListSizeChangeListener!=null){
					 mOnPointListSizeChangeListener.onPointListSizeChange(pointList.size());
					}

				} else {
					// Tapping an existing marker hides it until ACTION_UP shows it again at the
					// release point; returning here skips postInvalidate.
					if (pointView != null) {
						pointView.setVisibility(View.GONE);
						cameraShow = true;
						return true;
					}
				}
			}
			break;
		}
		this.postInvalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This save is matched by the restore inside the cameraShow branch, or by the final
		// restore when that branch is skipped; the branch opens its own second save for the
		// outline.
		canvas.save();
		canvas.drawBitmap(picBitmap, 0, 0, null);
		if (cameraShow) {
			// Moves the magnifier down by topMargin + 350 from the top-left corner; x stays at 0.
			canvas.translate(0,topMargin+350);
			canvas.clipPath(mPath); // 根据path进行裁剪
			// With topMargin 0 and a touch at (300, 500), the canvas shifts by (100 - 600, 100 -
			// 1000). The doubled photo point (600, 1000), which is the touch point scaled,
			// therefore lands at the clipped circle's centre.
			canvas.translate(RADIUS - mCurrentX * FACTOR, RADIUS - mCurrentY
					* FACTOR);
			canvas.drawBitmap(picBitmap, matrix, null);
			canvas.restore();

			canvas.save();
			linePaint.setStyle(Style.STROKE);
			linePaint.setColor(Color.BLACK);
			// The marker bitmap is drawn with its top-left at the circle centre, and the black
			// outline traces the clip circle. The colour goes back to red for the polylines.
			canvas.drawBitmap(camerCenter, RADIUS,topMargin+RADIUS+350, linePaint);
			canvas.drawCircle(RADIUS, topMargin+RADIUS+350, RADIUS, linePaint);
			linePaint.setColor(Color.RED);
		}
		canvas.restore();

		// Fewer than two markers draw no lines; each case draws the chain through all placed
		// markers.
		switch (pointList.size()) {
		case 2:
			draw12(canvas);
			break;
		case 3:
			draw23(canvas);
			break;
		case 4:
			draw34(canvas);
			break;
		case 5:
			draw45(canvas);
			break;
		}
	}

	private void draw12(Canvas canvas) {
		PointF point0 = pointList.get(0).getCenterPoint();
		PointView dragImageView = pointList.get(1);
		PointF point1 = dragImageView.getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
	}

	private void draw23(Canvas canvas) {
		draw12(canvas);
		PointF point0 = pointList.get(1).getCenterPoint();
		PointView dragImageView = pointList.get(2);
		PointF point1 = dragImageView.getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
	}

	private void draw34(Canvas canvas) {
		draw12(canvas);
		draw23(canvas);
		PointF point0 = pointList.get(2).getCenterPoint();
		PointView dragImageView = pointList.get(3);
		PointF point1 = dragImageView.getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
	}

	private void draw45(Canvas canvas) {
		draw12(canvas);
		draw23(canvas);
		draw34(canvas);
		PointF point0 = pointList.get(3).getCenterPoint();
		PointView dragImageView = pointList.get(4);
		PointF point1 = dragImageView.getCenterPoint();
		canvas.drawLine(point0.x, point0.y, point1.x, point1.y, linePaint);
		// With all five markers, a green vertical line spans the full view height at the last
		// marker's x. The colour is restored to red because linePaint is shared with onDraw.
		linePaint.setColor(Color.GREEN);
		canvas.drawLine(point1.x, 0, point1.x, this.getHeight(), linePaint);
		linePaint.setColor(Color.RED);
	}

	
	/**
	 * Undoes the most recent marker: removes it from both the list and the layout, reports the new
	 * count and redraws. Does nothing when the list is empty.
	 */
	public void removeLastView(){
		if(pointList.size()>0){
		PointView removeDragView = pointList.remove(pointList.size()-1);
		 this .removeView(removeDragView);
		if(mOnPointListSizeChangeListener!=null){
			mOnPointListSizeChangeListener.onPointListSizeChange(pointList.size());
		}
		this.postInvalidate();
		}
	
	}
	public void setOnPointListSizeChangeListener(OnPointListSizeChangeListener onPointListSizeChangeListener){
		this.mOnPointListSizeChangeListener = onPointListSizeChangeListener;
	}
}
