/*
 * Plain holder pairing a job id with its name.
 */
package com.pelvora.hzs.bean;

public class JobItem {
	public String id;
	public String name;

}
