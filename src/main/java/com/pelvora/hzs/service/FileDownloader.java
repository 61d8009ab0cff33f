/*
 * Base class for download callbacks: subclasses implement the four DownloadInterface methods, and
 * each instance keeps the context it was built with and its own DownloadHandler.
 */
package com.pelvora.hzs.service;

import android.content.Context;

/****
 * 类说明：下载文件回调基类.
 *
 */
public abstract class FileDownloader implements DownloadInterface{
	
	protected Context mContext;
	
	protected DownloadHandler downloadHandler;

	public FileDownloader(Context ctx) {
		mContext = ctx;
		// The handler is created with this object as its DownloadInterface, so it can deliver the
		// subclass's callbacks.
		downloadHandler = new DownloadHandler(ctx, this);
	}

	/****
	 * 方法说明：开始下载回调.
	 * 
	 * @param fileUrl
	 **/
	@Override
	public abstract void onStart(String fileUrl);

	/*****
	 * 
	 * 方法说明：当前下载进度
	 * 
	 * @param filePath
	 * @param progress
	 **/
	@Override
	public abstract void onProgress(String filePath, int progress);

	/****
	 * 方法说明：下载完成回调.
	 * 
	 * @param filePath
	 **/
	@Override
	public abstract void onFinish(final String filePath);

	/***
	 * 方法说明：下载失败回调.
	 * 
	 * @param error_msg
	 **/
	@Override
	public abstract void onFailure(String error_msg);
	

}
