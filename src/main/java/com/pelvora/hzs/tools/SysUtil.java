/*
 * Static Android helpers that read the installed version name, turn a dotted version into one
 * integer, check GPS and network state, end the current process, and copy a raw resource into the
 * app's files directory as launcher.png. The methods work independently, sharing only the
 * separator constant.
 */
package com.pelvora.hzs.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class  SysUtil {
	
	/**
	 * Escaped because String.split takes a regex, where a bare dot would match any character.
	 */
	public static final String VERSION_SEPARATOR = "\\.";

	/**
	 * 从一个上下文中返回本程序的版本号
	 */
	public static String getVersion(Context context) {
		// Returned unchanged when the package lookup throws.
		String version = "2.0.0";
		PackageManager manager;
		PackageInfo info = null;
		try { 
			manager = context.getPackageManager(); 
			info = manager.getPackageInfo(context.getPackageName(), 0); 
			version = info.versionName;
		}catch (Exception e) {
			e.printStackTrace();
		} 
		return version;
	}
	
	public static boolean isGpsEnable(Context mContext) {
		LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static int versionSplit(String version) {
		int versionInteger = 0;
		String []itemLists =version.split(VERSION_SEPARATOR);
		if(itemLists!=null && itemLists.length>=1) {
			for(int i=0;i<itemLists.length;i++) {
				// For example "1.2.3" gives (1*1000+2)*1000+3 = 1002003; a non-numeric segment
				// throws NumberFormatException.
				versionInteger = versionInteger * 1000 + Integer.parseInt(itemLists[i]);// 每段占三位
			}
		}
		return versionInteger;
	}
	
	public static void exitApp(Activity activity){
		// Kills this app's own process at once.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	public static boolean hasInternet(Context ctx) {
		boolean isConnect = false;
		ConnectivityManager connectManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
        // A null active network means no connection, so the result stays false.
        if (networkInfo != null) {
            // Roaming counts as no internet even when connected.
            if (networkInfo.isConnected() && !networkInfo.isRoaming()) {
            	isConnect=true;
            }
        }
		return isConnect;
	}
	
	public static void copyImage2Data(Context mContext, Integer PicID){
		Log.d("copyImage2Data", "devuser copyImage2Data----->Enter PicID=" + PicID);
		try {
			String LogoFilePath = mContext.getFilesDir().getAbsolutePath() + "/launcher.png";
			File dir1=new File(mContext.getFilesDir().getAbsolutePath());
			if(!dir1.exists()) {
				Log.d("copyImage2Data", "devuser copyImage2Data----->dir not exist");
			}
			// Returns false when the directory already exists, so the result is only logged.
			boolean result = dir1.mkdirs();
			Log.d("copyImage2Data", "dir.mkdirs()----->result = " + result);
			InputStream is = mContext.getResources().openRawResource(PicID); //取得资源文件
			Log.d("copyImage2Data", "copyImage2Data----->InputStream open");
			// Opening the stream replaces any existing launcher.png.
			FileOutputStream fos = new FileOutputStream(LogoFilePath); //获得输出流
			byte[] buffer = new byte[8192];
			int count = 0;// 循环写出
			System.out.println("3");
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
				System.out.println("4");
			}
			fos.close();// 关闭流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
