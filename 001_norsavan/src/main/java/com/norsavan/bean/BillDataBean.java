/*
 * Gathers one Bill with its related row lists, from details and pays to logs, invoices, discounts
 * and practices, plus an OmpOrder. Lombok builds the accessors from the field names as written, so
 * getBill_discounts, getBillinvoiceinfoList and getBilldetailedskds follow these spellings and
 * change if a field is renamed.
 */
package com.norsavan.bean;

import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billpantry;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import java.util.List;
import lombok.Data;

@Data
public class BillDataBean {

    /**
     * The single Bill that the lists below accompany; this class does not check that their rows
     * belong to it.
     */
    private Bill bill;
    /**
     * Every list here starts as null until set.
     */
    private List<Billdetailed> billdetaileds;
    private List<Billpay> billpays;
    private List<ShSpellfooddetailed> spellfooddetaileds;
    private List<Billdetailedtps> billdetailedtps;
    private List<BilldetailedtpInfo> billdetailedtpInfo;
    private List<BilldetailedMember> billdetailedMembers;
    private List<Billdetailedkds> billdetailedskds;
    private List<Billrecove> billrecoves;
    private List<Billrecoverlog> billrecoverlogs;
    private List<TablePriceChange> tablePriceChanges;
    private List<Billeventtlog> billeventtlogs;
    private List<InvoiceInfo> billinvoiceinfoList;
    private List<BillDiscount> bill_discounts;
    private List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos;
    private List<Billdetailedtmp> billdetailedtmps;
    private List<Billdetailedhurrylog> billdetailedhurrylogs;
    private List<Billpantry> billpantries;
    private List<Billfreedetailed> billfreedetaileds;
    private List<Billbackdetailed> billbackdetaileds;
    private List<BilldetailedPractice> billdetailedPractices;
    /**
     * handleType is boxed and reads null when unset, while handleUpload below is a primitive int
     * that reads 0.
     */
    private Integer handleType;
    private OmpOrder ompOrder;
    private int handleUpload;
}
