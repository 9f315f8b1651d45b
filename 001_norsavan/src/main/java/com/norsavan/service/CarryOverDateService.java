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

    void saveNetworkInterfaceCall(Integer arg0, String arg1, String arg2, String arg3, Boolean arg4, String arg5, String arg6);
}
