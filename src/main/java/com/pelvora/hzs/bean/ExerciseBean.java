/*
 * Read-only accessors over a training video's name, video, description, cover picture and duration
 * text. All are stored as strings on top of BaseBean.
 */
package com.pelvora.hzs.bean;

/**
 * 训练视频
 */
public class ExerciseBean extends BaseBean {
	public String name;
	public String video;
	public String description;
	public String video_picture;
	public String video_time;

	public String getName() {
		return name;
	}

	public String getVideo() {
		return video;
	}

	public String getDescription() {
		return description;
	}

	public String getVideo_picture() {
		return video_picture;
	}

	public String getVideo_time() {
		return video_time;
	}
}
