/*
 * Declares shared print helpers: resolving a print Language from a Printerdevicetypebill, listing
 * those bills by type, translating strings, header data and dish lists, and setting an invoice
 * code on HeadData.
 */
package com.norsavan.service;

import com.norsavan.bean.HeadData;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Language;
import com.norsavan.model.Printerdevicetypebill;
import java.util.List;

public interface PrintCommonService {

    HeadData setInvoicecode(Language language, HeadData headData, List<String> qrCodes, double invoiceAmount);

    Language getPrintLanguage(Printerdevicetypebill ptb);

    List<Printerdevicetypebill> getPrinterDeviceTypeBill(int type);

    String translateString(String name, Language language);

    void translateheadata(HeadData headData, Language language);

    void translateDishes(List<Billdetailedlist> billdetailedlists, Language language);
}
