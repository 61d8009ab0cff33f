/*
 * JSON helpers: org.json handles key lookup and a shared Gson instance maps values to beans.
 * parserArray chains the two, taking a keyed value as text and then mapping it element by element.
 * Each method catches its own failures and returns null or an empty list.
 */
package com.pelvora.hzs.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析工具
 */
public class JSONUtils {
	private static final Gson gson = new Gson();

	/**
	 * 取出json中key对应的值，对象和数组以json文本返回；没有该值或解析失败返回null
	 */
	public static String getNoteJson(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// isNull is true both for a missing key and for an explicit JSON null.
			if (obj.isNull(key)) {
				return null;
			}
			return obj.get(key).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** json数组转为对象列表，失败时返回空列表 */
	public static <T> List<T> jsonString2Beans(String json, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			// A null or non-array input throws here and is caught, which gives an empty list.
			// Elements mapped before a failure stay in the list.
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				list.add(gson.fromJson(e, cls));
			}
		} catch (Exception e) {
			LogUtil.e("JSONUtils", "jsonString2Beans: " + e);
		}
		return list;
	}

	/** json转为对象，失败时返回null */
	public static <T> T jsonString2Bean(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			LogUtil.e("JSONUtils", "jsonString2Bean: " + e);
			return null;
		}
	}

	/** 取出json中key对应的数组并转为对象列表 */
	public static <T> List<T> parserArray(String json, String key, Class<T> cls) {
		return jsonString2Beans(getNoteJson(json, key), cls);
	}
}
