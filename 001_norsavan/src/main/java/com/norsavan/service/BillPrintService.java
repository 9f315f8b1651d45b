package com.norsavan.service;

import com.norsavan.bean.TakeOutFoodBillPrintReq;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Takeoutfoodbill;
import java.util.Map;

public interface BillPrintService {

    boolean takeoutfoodbillIsprint(Printerdevicetypebill printerdevicetypebill, Takeoutfoodbill takeoutfoodbill);

    Map<String, Object> takeOutFoodBillDeliveryPrint(TakeOutFoodBillPrintReq takeOutFoodBillPrintReq);

    String setComment(Takeoutfoodbill takeoutfoodbill, Integer arg1);
}
