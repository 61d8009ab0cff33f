/*
 * Data for one rotating picture entry: image, id, title, ordering, type, and a data_type with its
 * data. All are strings in public fields.
 */
package com.pelvora.hzs.bean;

public class RotatePicItem extends BaseBean {
	public String image;
	public String id;
	public String data;
	public String data_type;
	public String orderby;
	public String title;
	public String type;

	/**
	 * The explicit no-argument constructor only calls the BaseBean constructor.
	 */
	public RotatePicItem() {
		super();
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData_type() {
		return data_type;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
}
