/*
 * Declares sync calls for bills, dish lines, tables and checkout, each returning an int. Several
 * take a Billlist, its Billdetailedlist lines and a Userinfo; transfer and return calls take their
 * own line types instead. redoCheckout works from plain ids and getInvoiceChannel takes no input.
 */
package com.norsavan.service;

import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.BilldetailedlistPms;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Userinfo;
import java.util.List;

public interface CxjKdsService {

    int synchroAddBill(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo);

    /**
     * Overloads synchroAddBill with a trailing BilldetailedTopping list that the shorter form
     * omits.
     */
    int synchroAddBill(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, List<BilldetailedTopping> billdetailedTopping);

    int synchroUpdateBill(Billlist bill);

    int synchroDeleteBill(Billlist bill);

    int synchroAddBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo, List<BilldetailedTopping> billdetailedTopping);

    int synchroUpdateBillDetailed(Billlist bill, List<Billdetailedlist> billdetailedlists);

    int synchroMergeTable(Billlist bill, List<Billlist> billlistList, Userinfo userinfo);

    /**
     * Lines arrive as BilldetailedlistPms between a source and a target Billlist of the same type,
     * so swapped bills compile.
     */
    int synchroTransferDish(Billlist sourceBilllist, Billlist targetBilllist, List<BilldetailedlistPms> billdetailedlists, Userinfo userinfo);

    int synchroChangeTable(Billlist bill, Userinfo userinfo);

    /**
     * Takes BackDishesBean items, whereas synchroReturnAllDishes takes Billdetailedlist lines.
     */
    int synchroReturnDishes(List<BackDishesBean> billdetailedlists, Userinfo userinfo);

    int synchroReturnAllDishes(List<Billdetailedlist> billdetailedlists, Userinfo userinfo);

    int synchroGiftDishes(List<Billdetailedlist> billdetailedlists, Userinfo userinfo);

    int synchroExpedited(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo);

    int synchroOpenDish(Billlist bill, List<Billdetailedlist> billdetailedlists, Userinfo userinfo);

    int syncCheckout(Billlist bill, List<Billdetailedlist> billDetails, Userinfo userInfo, List<BillDiscount> discounts, List<Billpay> billPays, CheckOutReq checkOutReq, int checkPrint);

    /**
     * Works from an int invoiceflag, a bill id String and a computer IP String; the two Strings
     * compile when swapped.
     */
    int redoCheckout(int invoiceflag, String billId, String computerIp);

    int getInvoiceChannel();
}
