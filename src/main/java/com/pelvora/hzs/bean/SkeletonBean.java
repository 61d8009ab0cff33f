/*
 * Holds an id, a type and front and side picture strings, reachable both as public fields and
 * through plain getters and setters that read or assign them directly.
 */
package com.pelvora.hzs.bean;

public class SkeletonBean {
	public String frontal_picture;
	public String id;
	public String side_picture;
	public String type;

	public String getFrontal_picture() {
		return frontal_picture;
	}

	public void setFrontal_picture(String frontal_picture) {
		this.frontal_picture = frontal_picture;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSide_picture() {
		return side_picture;
	}

	public void setSide_picture(String side_picture) {
		this.side_picture = side_picture;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
