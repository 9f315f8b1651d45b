/*
 * Declares a checkout call driven by a CheckOutReq that answers with a result map. Two void calls
 * work through the bill, payment and detail lists passed in, and a boolean check tests a
 * CheckOutReq against a dishs string.
 */
package com.norsavan.service;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import java.util.List;
import java.util.Map;

public interface CheckOutService {

    Map<String, Object> checkOut(CheckOutReq checkOutReq);

    void getBillToPmtype(Billlist billlist, List<Billpay> billpays);

    void doBillPriceForUpload(Bill billlist, List<Billdetailed> billdetailedlists, List<Billpay> billpays);

    boolean validateBillDetaileds(CheckOutReq checkOutReq, String dishs);
}
