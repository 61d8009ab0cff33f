/*
 * Callbacks for one download: start with the URL, progress updates, finish, or failure with a
 * message.
 */
package com.pelvora.hzs.service;

/****
 * 类说明：下载回调接口.
 *
 */
public interface DownloadInterface {

	
	public void onStart(String fileUrl);
	/*****
	 * 方法说明 下载进度
	 **/
	public void onProgress(String filename, int progress);

	
	public void onFinish(String filename);
	

	/***
	 * 方法说明 下载失败
	 **/
	public void onFailure(String error_msg);
	
	

}
