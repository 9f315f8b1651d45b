package com.norsavan.common;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON conversion through Gson: objects to JSON text and back, by class or by a full generic type
 * (a TypeToken's type).
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * 对象转json
	 */
	public static String BeanToJson(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * json转对象
	 */
	public static <T> T GsonToBean(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * json转对象（泛型类型）
	 */
	public static <T> T GsonToBean(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	/**
	 * json数组转list
	 */
	public static <T> List<T> jsonToList(String json, Class<T> clazz) {
		return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
