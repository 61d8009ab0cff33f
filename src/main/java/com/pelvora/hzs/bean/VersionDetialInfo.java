/*
 * A plain holder for update information: a message, a URL and a version string, each with a getter
 * and a setter.
 */
package com.pelvora.hzs.bean;

/**
 * 版本信息
 */
public class VersionDetialInfo {
	private String msg;
	private String url;
	private String version;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
