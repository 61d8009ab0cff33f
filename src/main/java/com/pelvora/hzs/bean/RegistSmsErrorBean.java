/*
 * Plain holder pairing a field name with an error message.
 */
package com.pelvora.hzs.bean;

public class RegistSmsErrorBean {
	public String field;
	public String errorMessage;
	
}
