package com.norsavan.service;

import java.util.Map;

public interface PayCenterService {

    Map<String, Object> payCenterPrePay(Map<String, Object> reqMap);

    Map<String, Object> payCenterQueryOrder(Map<String, Object> reqMap);

    Map<String, Object> payCenterQueryRefund(Map<String, Object> reqMap);

    Map<String, Object> payCenterRefund(Map<String, Object> reqMap);

    Map<String, Object> payCenterAuthcodetoopenid(Map<String, Object> reqMap);
}
