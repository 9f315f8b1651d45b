package com.norsavan.mobilepay.service;

import com.norsavan.mobilepay.model.MobileParameter;
import java.util.Map;

public interface MobilepayApi {

    Map<String, Object> runFunction(MobileParameter mobileParameter);
}
