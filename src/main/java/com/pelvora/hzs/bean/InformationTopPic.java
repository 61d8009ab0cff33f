package com.pelvora.hzs.bean;

public class InformationTopPic {
	public String image;
	public String id;

	public InformationTopPic() {
		super();
	}

}
