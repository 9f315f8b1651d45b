package com.norsavan.common.utils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * JSON text helpers. toJson writes through Gson, fastToJson through fastjson. parseObject reads
 * through fastjson, except into Gson's own tree types (JsonObject, JsonArray...), which only Gson
 * can build.
 */
public class JsonParse {

	private static final Gson GSON = new Gson();

	/**
	 * 对象转json（Gson）
	 */
	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * 对象转json（fastjson）
	 */
	public static String fastToJson(Object object) {
		return JSON.toJSONString(object);
	}

	/**
	 * json转对象
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		if (JsonElement.class.isAssignableFrom(clazz)) {
			return GSON.fromJson(json, clazz);
		}
		return JSON.parseObject(json, clazz);
	}
}
