/*
 * Parses the extra JSON of a push message into a numeric type and a content string.
 */
package com.pelvora.hzs.bean;

import org.json.JSONObject;

/**
 * 推送附加数据 {"type":1,"content":"..."}
 */
public class JpushBean {
	private int type;
	private String content;

	/**
	 * Returns this on success, or null when extras is not a JSON object. Missing keys give 0 and
	 * an empty string.
	 */
	public JpushBean parse(String extras) {
		try {
			JSONObject json = new JSONObject(extras);
			type = json.optInt("type");
			content = json.optString("content");
			return this;
		} catch (Exception e) {
			return null;
		}
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
