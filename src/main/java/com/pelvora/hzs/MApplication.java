/*
 * Application subclass that sets up process-wide state once in onCreate and exposes it through
 * static fields and helpers. onCreate sends xUtils logging to MyLog, starts the JPush SDK, records
 * the main thread with its Looper and a Handler, caches the screen metrics, configures the
 * Universal Image Loader and obtains the TelephonyManager. Activities added to runingActivities
 * can then be finished together by the static helpers, and jobItems is filled by SplashActivity's
 * job request. Every static field stays null or zero until onCreate has run.
 */
package com.pelvora.hzs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelvora.hzs.bean.JobItem;
import com.pelvora.hzs.tools.SysUtil;
import com.pelvora.hzs.tools.FileUtil;
import com.pelvora.hzs.tools.LogUtil;
import com.pelvora.hzs.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MApplication
 */
public class MApplication extends Application{
	/**
	 * Null until onCreate assigns it; getDeviceId_2 reads it without a null check.
	 */
	private static TelephonyManager tm;
	public static Thread mainThread;
	public static Looper mainThreadLooper;
	public static long mainThreadId;
	/**
	 * Built with the no-argument constructor inside onCreate, which runs on the main thread, so it
	 * is bound to the main Looper.
	 */
	public static Handler mainThreadHandler;
	public static Context context;

	/**
	 * Screen size in pixels and the density values, written by getDensity during onCreate and zero
	 * before that.
	 */
	public static int width;
	public static int height;
	public static float density;
	public static int densityDpi;

	public static MApplication mApplication;
	//职业集合
	public static List<JobItem> jobItems = new ArrayList<JobItem>();
	//当前运行的activity集合
	public static List<Activity> runingActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Each xUtils log call is forwarded to MyLog and the custom tag is dropped: wtf and e go
		// to LOGE, w to LOGW, and v, i and d to LOGD. Any Throwable goes to LOGE(Throwable), which
		// prints its stack trace.
		LogUtils.customLogger = new LogUtils.CustomLogger() {
			@Override
			public void wtf(String customTag, String content, Throwable e) {
				MyLog.LOGE(e);
				MyLog.LOGE(content);
			}

			@Override
			public void wtf(String customTag, Throwable e) {
				MyLog.LOGE(e);
			}

			@Override
			public void wtf(String customTag, String content) {
				MyLog.LOGE(content);
			}

			@Override
			public void w(String customTag, String content, Throwable e) {
				MyLog.LOGE(e);
				MyLog.LOGW(content);
			}

			@Override
			public void w(String customTag, Throwable e) {
				MyLog.LOGE(e);
			}

			@Override
			public void w(String customTag, String content) {
				MyLog.LOGW(content);
			}

			@Override
			public void v(String customTag, String content, Throwable e) {
				MyLog.LOGE(e);
				MyLog.LOGD(content);
			}

			@Override
			public void v(String customTag, String content) {
				MyLog.LOGD(content);
			}

			@Override
			public void i(String customTag, String content, Throwable e) {
				MyLog.LOGE(e);
				MyLog.LOGD(content);
			}

			@Override
			public void i(String customTag, String content) {
				MyLog.LOGD(content);
			}

			@Override
			public void e(String customTag, String content, Throwable e) {
				MyLog.LOGE(e);
				MyLog.LOGE(content);
			}

			@Override
			public void e(String customTag, String content) {
				MyLog.LOGE(content);
			}

			@Override
			public void d(String customTag, String content, Throwable e) {
				MyLog.LOGE(e);
				MyLog.LOGD(content);
			}

			@Override
			public void d(String customTag, String content) {
				MyLog.LOGD(content);
			}
		};
		//集成极光推送
		JPushInterface.setDebugMode(true);//设置SDK调试模式
		JPushInterface.init(this);//初始化SDK
		mApplication = this;
		context = getApplicationContext();
		//记录主线程及其handler，供子线程切回主线程更新UI
		mainThreadHandler = new Handler();
		mainThread = Thread.currentThread();
		mainThreadLooper = getMainLooper();
		mainThreadId = Thread.currentThread().getId();

		//获取屏幕分辨率，密度
		getDensity();

		//初始化图片加载器及缓存路径
		initImageLoader(getApplicationContext());

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// 获得设备ID
		tm.getDeviceId()
		;

		// 获得设备手机号码
		tm.getLine1Number()
		;

		// 获得手机类型
		tm.getPhoneType()
				;
		// 获得IMSI号
		tm.getSubscriberId()
		;

					}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static MApplication getInstance() {
		return mApplication;
	}

	public static String getDeviceId_2(){
		return tm.getDeviceId();
	}

	/**
	 * 本地缓存位置
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		StorageUtils.getOwnCacheDirectory(context, FileUtil.getImageCachePath());
		// Defaults for every display call that passes no options of its own: cache in memory and
		// on disk, subsample while decoding, use 16-bit RGB_565 bitmaps, and use a rounded
		// displayer whose radius of 0 leaves the corners square.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// Initialize ImageLoader with configuration.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.defaultDisplayImageOptions(options)
				.build();

		// The memory cache keeps decoded bitmaps of at most 480x800, holds them through weak
		// references and is capped at 2 * 1024 * 1024 = 2,097,152 bytes. init must run before any
		// ImageLoader display call.
		ImageLoader.getInstance().init(config);

	}

	/**
	 * 获取屏幕的大小
	 */
	public void getDensity() {
		// Copies the metrics into the static fields. As the logged formula shows, densityDpi 480
		// gives density 3.0, so 100 dp becomes 300 pixels.
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;

		LogUtil.i("pixels = dips * (densityDpi / 160) \n"
				+ "width->" + width + "\n" + "height->" + height + "\n"
				+ "density->" + density + "\n" + "densityDpi->" + densityDpi);
	}
	/**

	 * @return void
	 * @Description:把Activity存放到数组中，增加当前运行的activity
	 */
	public static void addActivity(Activity activity){
		// There is no duplicate check, so adding the same activity twice stores it twice.
		runingActivities.add(activity);
	}

	/**

	 * @return void
	 * @Description:从数组中移除Activity
	 */
	public static void removeActivity(Activity activity){
		// remove(Object) drops only the first matching entry.
		runingActivities.remove(activity);
	}


	/**

	 * @return void
	 * @Description:活动的Activity全部退出
	 */
	public static void exitAllActivity(){
		// Finishes each registered activity in list order, then empties the list.
		if(runingActivities != null){
			for(int i = 0;i < runingActivities.size();i++){
				Activity a = runingActivities.get(i);
				a.finish();
			}
			runingActivities.clear();
		}
	}
	/**
	 * @Description:清空除context之外的current Act
	 * @param context
	 */
	public static void clearAllActivity(Activity context){
		// Activities are matched by simple class name, so every instance of the caller's class
		// survives. For [Main, Detail, Main] called from a Main activity, Detail is finished and
		// both Main entries remain.
		for(int i = 0;i < runingActivities.size();i++){
			Activity a = runingActivities.get(i);
			if(!context.getClass().getSimpleName().equals(a.getClass().getSimpleName())){
				a.finish();
				runingActivities.remove(a);
				// The removal shifts the next element into slot i, so i steps back to avoid
				// skipping it.
				i--;
			}
		}
	}

	/**
	 * @Description:清空所有Activity并提示重新登录
	 */
	private void clearAllThenLogin(Context context){
		// Finishes and removes every registered activity, with the same index step-back as above,
		// then shows a short toast asking the user to log in again.
		for(int i = 0;i < runingActivities.size();i++){
			Activity a = runingActivities.get(i);
			a.finish();
			runingActivities.remove(a);
			i--;
		}
		ToastUtil.showShort(context,"手机内存不足，请重新登录");
	}

	/**
	 * 判断手机网络是否可用
	 */
	public boolean isNetworkAvailable() {
		return SysUtil.hasInternet(this);
	}

	/**
	 * 判断是否有可用的网络连接
	 */
	public boolean checkConnection(){
		// Returns false when there is no active network, otherwise that network's availability
		// flag.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isAvailable();
		}else{
			return false;
		}
	}
	/**
	 * 判断是否是WIFI连接
	 */
	public boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Exact, case-sensitive comparison of the active network's type name with "WIFI"; no
		// active network gives false.
		if (activeNetInfo != null
				&& activeNetInfo.getTypeName().equals("WIFI")) {
			return true;
		}
		return false;
	}
	/** 打开软键盘*/
	public void showImm(EditText etView){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// SHOW_FORCED asks for the keyboard even when the user has not explicitly focused the
		// field.
		imm.showSoftInput(etView,InputMethodManager.SHOW_FORCED);

	}
	/** 关闭软键盘*/
	public void closeImm(EditText etView){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hiding needs the window token of the field's window; flags 0 means no extra hide
		// conditions.
		imm.hideSoftInputFromWindow(etView.getWindowToken(),0);
	}
}
