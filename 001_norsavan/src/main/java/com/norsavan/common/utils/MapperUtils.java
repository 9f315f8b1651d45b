package com.norsavan.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Copies between beans of different classes by property name, through fastjson: a property is
 * copied when the target has one of the same name, converting its type where needed (a number
 * held as text, a list of one bean class into a list of another). Dates pass as
 * yyyy-MM-dd HH:mm:ss. toMap gives a bean's properties as a map, nested beans as maps and lists.
 */
public class MapperUtils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 对象转为目标类型的新对象
	 */
	public static <T> T map(Object source, Class<T> clazz) {
		if (source == null) {
			return null;
		}
		return JSON.parseObject(JSON.toJSONStringWithDateFormat(source, DATE_FORMAT, SerializerFeature.WriteDateUseDateFormat), clazz);
	}

	/**
	 * 列表中每个对象转为目标类型
	 */
	public static <T> List<T> mapAsList(Iterable<?> source, Class<T> clazz) {
		List<T> list = new ArrayList<>();
		if (source != null) {
			for (Object o : source) {
				list.add(map(o, clazz));
			}
		}
		return list;
	}

	/**
	 * 对象属性转map（属性名为key）
	 */
	public static Map<String, Object> toMap(Object bean) {
		return (JSONObject) JSON.toJSON(bean);
	}
}
