/*
 * Holds an avatar, user name, job and score as strings, exposed through getters only.
 */
package com.pelvora.hzs.bean;

/**
 * 排行
 */
public class PaiHangBean {
	public String avatar;
	public String username;
	public String job;
	public String score;

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getJob() {
		return job;
	}

	public String getScore() {
		return score;
	}
}
