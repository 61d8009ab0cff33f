/*
 * A field-only holder for one credit entry: id, title, credit amount and time, all strings.
 */
package com.pelvora.hzs.bean;

/**
 * 积分记录
 */
public class IntegralBean {
	public String id;
	public String title;
	public String credit;
	public String created_at;
}
