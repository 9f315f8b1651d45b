/*
 * Declares one no-argument getAll that returns a string-keyed map rather than a list.
 */
package com.norsavan.service;

import java.util.Map;

public interface PracticeService {

    Map<String, Object> getAll();
}
