package com.norsavan.service;

import com.norsavan.bean.BillDataBean;
import com.norsavan.model.Billlist;
import java.util.Map;

public interface BillService {

    Map<String, Object> getBillByShift(Map<String, Object> reqMap);

    void createOmpOrder(BillDataBean billDataBean, String arg1, String arg2, Billlist billlist, String arg4);
}
