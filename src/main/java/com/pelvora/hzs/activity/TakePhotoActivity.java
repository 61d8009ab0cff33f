/*
 * Runs a full-screen landscape camera screen that previews through a SurfaceView, captures one
 * JPEG, rotates it 90 degrees and writes it to a file chosen by the intent's position extra. The
 * surface callback opens and configures the camera when the surface appears and releases it when
 * the surface goes. takePic either focuses first or shoots directly, depending on whether auto
 * focus mode was available. After a shot the preview and overlays are hidden and the picture
 * shown; reTakePic deletes the file and restores them, and back reports RESULT_OK only while a
 * picture is on screen. Accelerometer readings set the rotation angle of the inner overlay view.
 */
package com.pelvora.hzs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.MyLog;
import com.pelvora.hzs.R;
import com.pelvora.hzs.config.Constants;
import com.pelvora.hzs.tools.FileUtil;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.ToastUtil;
import com.pelvora.hzs.view.MyInnerView;
import com.pelvora.hzs.view.MyView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 用摄像头拍照
 */
public class TakePhotoActivity extends Activity implements SensorListener {
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private ImageView mImageView;
	private MyView mv;
	private MyInnerView miv;
	private SensorManager sm = null;

	final String tag = "TakePic";
	/**
	 * Set in surfaceCreated, true only when the camera lists FOCUS_MODE_AUTO; decides whether
	 * takePic goes through the focus callback.
	 */
	private boolean autoFocus = false;
	/**
	 * Screen pixel size, written by getPixels before the layout is set; being static, the values
	 * are shared by every instance.
	 */
	public static int width, height;
	/**
	 * Previous overlay angle in degrees, starting at 0, used to damp small changes between sensor
	 * readings.
	 */
	private float lastF;

	public static DisplayMetrics metrics = new DisplayMetrics();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so the application's activity list drops this
		// instance.
		MApplication.removeActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MApplication.addActivity(this);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		Window window = getWindow();
		// requestWindowFeature must run before setContentView, which is why the window setup comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无title
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		getPixels();
		setContentView(R.layout.take_pic);
		take_pic_back = (TextView) findViewById(R.id.take_pic_back);
		take_pic_retake = findViewById(R.id.take_pic_retake);
		take_pic_but = findViewById(R.id.take_pic_but);

		FileUtil.mkdirs(Constants.IMGS);
		// The front flag is the default when the extra is absent; only the two listed flags set
		// filePath and the tip image.
		position = getIntent().getIntExtra(PingceTakePhotoActivity.PIC_POSITION, PingceTakePhotoActivity.FRONT_PIC_FLAG);
		ImageView iv = (ImageView) findViewById(R.id.iv_tip);
		switch (position) {
		case PingceTakePhotoActivity.FRONT_PIC_FLAG:
			iv.setImageResource(R.drawable.def_miaodian_font);
			filePath = Constants.IMGS + "front.jpg";
			break;
		case PingceTakePhotoActivity.RIGHT_PIC_FLAG:
			iv.setImageResource(R.drawable.def_miaodian_right);
			filePath = Constants.IMGS + "right.jpg";
			break;
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.take_pic_surface_view);
		mImageView = (ImageView) findViewById(R.id.take_pic_image);
		mv = (MyView) findViewById(R.id.take_pic_my_view);
		miv = (MyInnerView) findViewById(R.id.take_pic_my_inner_view);

		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(new SurfaceCallback());
		// Push buffers are required for camera preview surfaces on older Android versions and are
		// ignored on newer ones.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	// ----------------------------Camera部分代码----------------------------
	// 照相回调
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		// The UI switches to the captured image before saving, so if saving fails the user sees a
		// toast and the activity closes. The 90 degree rotation swaps the dimensions, e.g. a
		// 1600x1200 frame is saved as 1200x1600, while the on-screen image stays unrotated.
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null) {
				take_pic_back.setText("使用");
				take_pic_retake.setVisibility(View.VISIBLE);
				take_pic_but.setVisibility(View.GONE);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				mImageView.setImageBitmap(bitmap);
				mImageView.setVisibility(View.VISIBLE);
				mSurfaceView.setVisibility(View.GONE);
				miv.setVisibility(View.GONE);
				mv.setVisibility(View.GONE);

				try {
					Matrix matrix = new Matrix();
					matrix.setRotate(90, bitmap.getWidth() / 2,
							bitmap.getHeight() / 2);
					Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					LogUtil.e("TakePhotoActivity", filePath);
					File file = new File(filePath);
					// FileOutputStream truncates an existing file, so a previous picture at this
					// path is overwritten.
					if (!file.exists()) {
						file.createNewFile();
					}

					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(MApplication.context, "无法拍照！");
					finish();
				}
			}
		}
	};

	// 聚焦回调
	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		// Takes the picture whatever the focus result; the null check guards against the camera
		// having been released in surfaceDestroyed.
		public void onAutoFocus(boolean success, Camera camera) {
			if (mCamera != null) {

				Log.v("AutoFocusCallback", "AutoFocusCallback----->" + success);
				mCamera.takePicture(mShutterCallback, null, mPictureCallback);
			}
		}
	};

	// 快门回调
	Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			Log.v("ShutterCallback", "...onShutter...");
		}
	};
	private int position;
	private String filePath;
	private TextView take_pic_back;
	private View take_pic_but;
	private View take_pic_retake;

	private void getPixels() { // 获取屏幕分辨率
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels; // 屏幕宽度（像素）
		height = metrics.heightPixels; // 屏幕高度（像素）

	}

	// ------------------自动聚焦---------------------------
	public void autoFocus(View v) {
		if (mCamera != null) {
			// Re-checks under the activity's own lock, the same lock onSensorChanged holds.
			synchronized (this) {
				if (mCamera != null) {
					mCamera.autoFocus(mAutoFocusCallBack);
				}
			}
		}
	}

	public void takePic(View v) {
		if (mCamera != null) {
			synchronized (this) {
				if (mCamera != null) {
					if (autoFocus) {
						mCamera.autoFocus(mAutoFocusCallBack);
					} else {
						mCamera.takePicture(mShutterCallback, null,
								mPictureCallback);
					}
				}
			}
		}
	}

	/**
	 * Deletes the saved file and restores the pre-capture views; back then returns RESULT_CANCELED
	 * because the image view is hidden and cleared.
	 */
	public void reTakePic(View v) {
		take_pic_back.setText("取消");
		take_pic_retake.setVisibility(View.GONE);
		take_pic_but.setVisibility(View.VISIBLE);
		File f = new File(filePath);
		f.delete();
		mImageView.setImageBitmap(null);
		mImageView.setVisibility(View.GONE);
		mSurfaceView.setVisibility(View.VISIBLE);
		miv.setVisibility(View.VISIBLE);
		mv.setVisibility(View.VISIBLE);
	}

	/**
	 * RESULT_OK only when the captured image is visible with a drawable, i.e. after a shot and
	 * before a retake.
	 */
	public void back(View v) {
		if (mImageView.getVisibility() == View.VISIBLE
				&& null != mImageView.getDrawable()) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		/**
		 * True once startPreview succeeded, so surfaceDestroyed only stops a preview that was
		 * actually started.
		 */
		private boolean preview;

		public void surfaceCreated(SurfaceHolder holder) {
			long now = System.currentTimeMillis();
			try {
				// Opens the first back-facing camera; on failure the activity closes before any
				// parameter is touched.
				mCamera = Camera.open();
			} catch (Exception e) {
				ToastUtil.showShort(TakePhotoActivity.this, "无法打开相机！");
				finish();
				MyLog.LOGD("Open camera cost: " + (System.currentTimeMillis() - now));
				return;
			}

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay();

			Parameters parameters = mCamera.getParameters();

			List<String> allFocus = parameters.getSupportedFocusModes();
			if (null != allFocus && allFocus.contains(Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
				autoFocus = true;
			}else{
				autoFocus = false;
			}
			
			List<Size> supportedSizes = parameters.getSupportedPictureSizes();
			List<Size> sortedSizes = new LinkedList<Size>();
			sortedSizes.addAll(supportedSizes);
			
			// Sorts by pixel area, smallest first; the comparator never returns 0, so sizes of
			// equal area come out in no fixed order.
			Collections.sort(sortedSizes,new Comparator<Size>() {
				@Override
				public int compare(Size s1, Size s2) {
					return s1.width * s1.height > s2.width * s2.height ? 1 : -1;
				}
			});
			Size s = null;
			if (sortedSizes.size() > 0) {
				int len = sortedSizes.size();
				// Picks the size a quarter of the way up the list: with 10 sizes index 2, the
				// third smallest; with one size index 0.
				s = sortedSizes.get(len / 4);
			}
			if (s != null) {
				MyLog.LOGD("set preview: " + s.width + "  /  " + s.height);
				// Size equality compares width and height, so the preview size changes only when
				// the chosen picture size is also a preview size.
				if (parameters.getSupportedPreviewSizes().contains(s)) {// 预览只能用支持的尺寸
					parameters.setPreviewSize(s.width, s.height);
				}
				parameters.setPictureSize(s.width, s.height);
			}
			
			parameters.setPictureFormat(ImageFormat.JPEG);

			mCamera.setParameters(parameters);
			// Orientation 0 matches the landscape lock set in onCreate.
			mCamera.setDisplayOrientation(0);

			try {
				mCamera.setPreviewDisplay(mSurfaceView.getHolder());
				mCamera.startPreview();
				preview = true;
			} catch (Exception e) {
				LogUtil.e(e.toString());
				// Release failures are ignored; nulling mCamera makes the focus, shutter and
				// destroy handlers skip the camera.
				try {
					mCamera.release();
				} catch (Exception ee) {

				}
				mCamera = null;
				finish();
				ToastUtil.showShort(TakePhotoActivity.this, "无法打开相机！");
			}

			MyLog.LOGD("Open camera cost: " + (System.currentTimeMillis() - now));

		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		/**
		 * Releases the camera whenever the surface goes away, so it is reopened in surfaceCreated
		 * if the surface returns.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				if (preview) {
					mCamera.stopPreview();
				}
				mCamera.release();
				mCamera = null;
			}
		}
	}

	// ----------------------------Camera部分代码----------------------------

	// 根据重力感应移动画面，使画面水平
	@Override
	public void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				float f = 0;
				// d is the cosine between the y axis and the x-y gravity vector, clamped to [-1,
				// 1] against rounding; t is that angle, 0 to 180 degrees.
				double d1 = values[1];
				double d2 = Math.sqrt(Math.pow(values[0], 2)
						+ Math.pow(values[1], 2));
				double d = d1 / d2;
				if (d > 1) {
					d = 1;
				}
				if (d < -1) {
					d = -1;
				}
				float t = (float) Math.toDegrees(Math.acos(d));
				// Both components under 1 means the device lies nearly flat, so no tilt is shown.
				// Otherwise, e.g. x=0, y=-9.8 gives t=180 and f=270-180=90; x=0, y=9.8 gives t=0
				// and f=270.
				if (Math.abs(values[1]) < 1 && Math.abs(values[0]) < 1) {
					f = 0;
				} else if (values[1] < 0 && values[0] > 0) {
					f = t - 90;
				} else if (values[1] < 0 && values[0] <= 0) {
					f = 270 - t;
				} else if (values[1] >= 0 && values[0] < 0) {
					f = 270 - t;
				} else if (values[1] > 0 && values[0] >= 0) {
					f = 270 + t;
				}
				// 与上次角度相差不到2度时沿用上次角度，避免抖动
				if (Math.abs(lastF - f) < 2) {
					f = lastF;
				}
				lastF = f;
				// Snapping near 0 or 360 happens after lastF is stored, so the damping compares
				// raw angles.
				if (f < 2 || f > 358) {
					f = 0;
				}
				miv.degrees = f;
				miv.invalidate();
			}
		}
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
		Log.d(tag, "onAccuracyChanged: " + sensor + ", accuracy: " + accuracy);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for orientation and accelerometer, though onSensorChanged only handles
		// accelerometer values; unregistering happens in onStop, not onPause.
		sm.registerListener(this, SensorManager.SENSOR_ORIENTATION
				| SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_NORMAL);

		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		// 取消监听器
		sm.unregisterListener(this);
		super.onStop();
	}

}
