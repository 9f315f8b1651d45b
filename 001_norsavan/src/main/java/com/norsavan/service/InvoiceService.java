/*
 * Declares getting a list of strings for a Billlist and Bill with an int type and a CityPayment,
 * plus invoiceRed, which returns a boolean.
 */
package com.norsavan.service;

import com.norsavan.model.Bill;
import com.norsavan.model.Billlist;
import com.norsavan.model.CityPayment;
import java.util.List;

public interface InvoiceService {

    List<String> invoiceGet(Billlist billlist, Bill bill, int type, CityPayment cityPayment);

    boolean invoiceRed(Bill bill, CityPayment cityPayment);
}
