/*
 * A field-only holder for one message: id, text content and creation time.
 */
package com.pelvora.hzs.bean;

/**
 * 消息记录
 */
public class MessageRecordBean {
	public String id;
	public String content;
	public String created_at;
}
