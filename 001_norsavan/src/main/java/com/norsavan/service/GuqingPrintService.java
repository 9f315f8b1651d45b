/*
 * Declares one void print operation. It takes a map from string keys to SaleOffInfoBean lists, a
 * user, a computer ip and a sellOffType.
 */
package com.norsavan.service;

import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface GuqingPrintService {

    void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap, Userinfo userinfo, String computerip, int sellOffType);
}
