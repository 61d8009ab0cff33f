package com.pelvora.hzs.bean;

public class NewItem {
	public String id;
	public String image;
	public String title;
	public String introduction;
	public String type;
	
}
