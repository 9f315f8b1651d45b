/*
 * Declares one lookup that builds a result string from a key, an argument array and a type.
 */
package com.norsavan.service;

public interface I18nService {

    String getResultMsg(String key, Object[] objects, String type);
}
