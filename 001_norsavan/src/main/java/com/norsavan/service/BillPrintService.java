/*
 * Declares calls over Takeoutfoodbill objects: one driven by a TakeOutFoodBillPrintReq that
 * answers with a result map, a boolean check against a Printerdevicetypebill, and one building a
 * String for an int type.
 */
package com.norsavan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Takeoutfoodbill;
import java.util.Map;

public interface BillPrintService {

    /**
     * JsonProcessingException is a checked Jackson exception, so every caller must catch it or
     * declare it in turn.
     */
    Map<String, Object> takeOutFoodBillDeliveryPrint(TakeOutFoodBillPrintReq takeOutFoodBillPrintReq) throws JsonProcessingException;

    boolean takeoutfoodbillIsprint(Printerdevicetypebill printerdevicetypebill, Takeoutfoodbill takeoutfoodbill);

    String setComment(Takeoutfoodbill takeoutfoodbill, int type);
}
