/*
 * Declares baseDataTranslate by cache key and dicid, in two overloads that differ by a leading int
 * languageId. It also declares message-source lookups that return strings or a map.
 */
package com.norsavan.service;

import java.util.Map;

public interface LanguageDicService {

    String baseDataTranslate(String cacheKey, int dicid, String originalData);

    String baseDataTranslate(int languageId, String cacheKey, int dicid, String originalData);

    Map<String, Object> messageSourceUtil(String method, Map<String, Object> resMap);

    String getMessageSourceName(String propertyKey, String propertyValue);

    String getMessageSourceNameForPrint(String language, String contury, String key);
}
