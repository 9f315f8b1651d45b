/*
 * Declares billReverse, driven by a DrawBillReq and answering with a result map, and a void
 * toProperty over a Bill, its Billdetailed lines, a Billrecoverlog and a further list.
 */
package com.norsavan.service;

import com.norsavan.bean.DrawBillReq;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billrecoverlog;
import java.util.List;
import java.util.Map;

public interface BillReverseService {

    Map<String, Object> billReverse(DrawBillReq drawBillReq);

    /**
     * Returns void, so its effect can only be seen through the objects passed in or through other
     * state.
     */
    void toProperty(Bill bill, List<Billdetailed> billDetails, Billrecoverlog billrecoverlog, List writeOffBillpays);
}
