/*
 * Declares a date lookup by int type, two calls over String-keyed maps, three void calls that take
 * no input, a start-time lookup for a date string, and a void record call.
 */
package com.norsavan.service;

import java.util.Map;

public interface CarryOverDateService {

    String getDate(int type);

    Map<String, Object> logisticsdayend(Map<String, Object> reqMap);

    Map<String, Object> endBusinessS(Map<String, Object> reqMap);

    void autoCallRetryDayEnd();

    void autoToOrderCenter();

    void autoToGateWayDayEnd();

    String getStartTime(String date);

    /**
     * Of its seven positional inputs, the adjacent Strings method, params and msg still compile
     * when swapped; success is the only boolean.
     */
    void saveNetworkInterfaceCall(int type, String method, String params, String msg, boolean success, String url, String remark);
}
