package com.norsavan.service;

import java.util.Map;

public interface BillToPropertyService {

    Map<String, Object> billToProperty(Map<String, Object> reqMap);

    void uploadBillAToPro(Map<String, Object> reqMap);
}
