package com.norsavan.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The language of the request being served on this thread, as a map with the keys language_id
 * (Integer), language and "contury". get returns the thread's own map, which starts empty; the
 * code that takes the request puts the values into it.
 */
public class I18nThreadLocal {

	private static final ThreadLocal<Map<String, Object>> LOCAL = ThreadLocal.withInitial(HashMap::new);

	/**
	 * 当前线程的语言信息
	 */
	public static Map<String, Object> get() {
		return LOCAL.get();
	}
}
