/*
 * Holds an id, title, source, creation time and content. Every field except id has a getter.
 */
package com.pelvora.hzs.bean;

/**
 * 百科详情
 */
public class Xiangqing {
	public String id;
	public String title;
	public String source;
	public String created_at;
	public String content;

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getContent() {
		return content;
	}
}
