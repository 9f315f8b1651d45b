/*
 * Declares the text builders for pre-check and checkout printing, plus helpers for dish data, dish
 * name line breaking by paper type and practice names. Each returns a String built from the bill,
 * detail lines, table, user and language passed in.
 */
package com.norsavan.service;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Language;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;
import java.util.Map;

public interface PreCheckPrintService {

    /**
     * billPrePrint and billCheckOutPrint share the printBlName, handleDb, billlist, detail list,
     * table, user, computer IP, billType, isbuyin, printlanguageid and benefitList inputs;
     * checkout adds the print type, remark type, CheckOutReq, payments and QR codes.
     */
    String billPrePrint(int printBlName, List<BillDiscount> billDiscounts, boolean handleDb, int printmeituanallinpaycode, Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, int billType, int isbuyin, int printlanguageid, List<Map<String, Object>> benefitList);

    String billCheckOutPrint(int printBlName, int type, int printRemarkType, List<BillDiscount> billDiscounts, boolean handleDb, Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table, Userinfo userinfo, String computerip, CheckOutReq checkOutReq, List<Billpay> billpaylists, int billType, List<String> qrCodes, int isbuyin, int printlanguageid, List<Map<String, Object>> benefitList);

    String getPosDishesDate(int printBlName, boolean handleDb, Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype);

    String newlineDishesname(String dishesname, int papertype, int ispackage, Language language, int pdtype);

    String newlineDishesnameforpackage(String dishesname, int papertype, int ispackage, Language language, int size, int length);

    String getPraticenamesForPreOrCheckout(String pratices, Language language, String enlish);
}
