package com.norsavan.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The language of the request being served on this thread, as a map with the keys language_id
 * (Integer), language and "contury". get returns the thread's own map, which starts with the
 * default Chinese (1, zh, CN) that the print code also falls back to, so work on threads that
 * serve no request (listeners, background jobs) has a language; the code that takes the request
 * puts the request's values into it.
 */
public class I18nThreadLocal {

	private static final ThreadLocal<Map<String, Object>> LOCAL = ThreadLocal.withInitial(() -> {
		Map<String, Object> language = new HashMap<>();
		language.put("language_id", 1);
		language.put("language", "zh");
		language.put("contury", "CN");
		return language;
	});

	/**
	 * 当前线程的语言信息
	 */
	public static Map<String, Object> get() {
		return LOCAL.get();
	}
}
