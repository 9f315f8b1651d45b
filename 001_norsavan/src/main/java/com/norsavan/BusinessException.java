package com.norsavan;

import java.util.Map;

/**
 * Unchecked, so a service throwing it rolls its transaction back. Carries the result map
 * ("code", "msg") that the catcher returns.
 */
public class BusinessException extends RuntimeException {

    private Map<String, Object> map;

    public BusinessException(Map<String, Object> map) {
        super(String.valueOf(map));
        this.map = map;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
