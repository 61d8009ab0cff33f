/*
 * A field-only holder for one evaluation record, with every value kept as a string.
 */
package com.pelvora.hzs.bean;

/**
 * 评测记录
 */
public class EvaluationRecordBean {
	public String id;
	public String score;
	public String complete;
	public String rankScale;
	public String created_at;
}
