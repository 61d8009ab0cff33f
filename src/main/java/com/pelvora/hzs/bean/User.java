/*
 * Keeps the signed-in user's profile in a lazily loaded singleton backed by SharedPreferences,
 * with one key per field. getInstance loads every field on first use. Setters change memory only,
 * until save writes every field back. remove clears the stored keys and swaps in an empty
 * instance. A user counts as logged in while its access token is non-empty.
 */
package com.pelvora.hzs.bean;

import android.text.TextUtils;

import com.pelvora.hzs.MApplication;
import com.pelvora.hzs.tools.SPUtil;

/**
 * 当前登录用户，保存在SharedPreferences中（每个字段一个同名键）
 */
public class User {
	private static User instance;

	private String uid;
	private String realName;
	private String nickName;
	private String gender;
	private String job;
	private String height;
	private String weight;
	private String year;
	private String phone;
	private String email;
	private String created_at;
	private String updated_at;
	private String accessToken;
	private String headImage;

	/**
	 * KEYS, values() and the index assignments in load must all use the same field order. Adding a
	 * field means updating all three.
	 */
	private static final String[] KEYS = { "uid", "realName", "nickName", "gender", "job", "height",
			"weight", "year", "phone", "email", "created_at", "updated_at", "accessToken", "headImage" };

	/**
	 * Synchronized so that concurrent first calls create and load only one instance.
	 */
	public static synchronized User getInstance() {
		if (instance == null) {
			instance = new User();
			// Keys that were never saved come back as null through the default value.
			instance.load();
		}
		return instance;
	}

	/** 已登录：保存有access token */
	public boolean valid() {
		// TextUtils.isEmpty treats a null token and an empty token alike.
		return !TextUtils.isEmpty(accessToken);
	}

	private String[] values() {
		return new String[] { uid, realName, nickName, gender, job, height, weight, year, phone,
				email, created_at, updated_at, accessToken, headImage };
	}

	private void load() {
		String[] v = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			v[i] = SPUtil.getString(MApplication.context, KEYS[i], null);
		}
		uid = v[0]; realName = v[1]; nickName = v[2]; gender = v[3]; job = v[4]; height = v[5];
		weight = v[6]; year = v[7]; phone = v[8]; email = v[9]; created_at = v[10];
		updated_at = v[11]; accessToken = v[12]; headImage = v[13];
	}

	/** 保存到本地 */
	public void save() {
		// Every key is rewritten. A field that is null removes its key, so it reads back as null.
		String[] v = values();
		for (int i = 0; i < KEYS.length; i++) {
			SPUtil.saveString(MApplication.context, KEYS[i], v[i]);
		}
	}

	/** 退出登录，清除本地用户 */
	public static synchronized void remove() {
		for (String key : KEYS) {
			// Putting null removes each key, so a later load reads every field as null.
			SPUtil.saveString(MApplication.context, key, null);
		}
		// The replacement is not loaded, so it starts with every field null and valid() returns
		// false. Any reference still held to the old instance keeps its values.
		instance = new User();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
}
