/*
 * A mutable data holder for one list entry: id, image, title, introduction, type and creation
 * time, all kept as strings.
 */
package com.pelvora.hzs.bean;

public class BaikeItem {
	public String id;
	public String image;
	public String title;
	public String introduction;
	/**
	 * type and created_at have setters only. Code that needs them reads the public fields
	 * directly.
	 */
	public String type;
	public String created_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
