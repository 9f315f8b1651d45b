/*
 * Holds the full checkout input: payment and member lists, table and employee numbers, member and
 * discount data, coupon lists, invoice and note fields, and deposit and payment order fields.
 */
package com.norsavan.bean;

import java.util.List;
import lombok.Data;

@Data
public class CheckOutReq {

    /**
     * paymentlist holds PaymentListReq rows and memberlist holds MemberMoneyForPrint rows; both
     * are null until set.
     */
    private List<PaymentListReq> paymentlist;
    private List<MemberMoneyForPrint> memberlist;
    private String computerip;
    private Integer source;
    private Integer member;
    private String tableno;
    private String epno;
    private String useepno;
    private Integer dsid;
    private Integer dstype;
    /**
     * cpqList carries strings while couponsused below carries CpqBean rows with dishesno and
     * price.
     */
    private List<String> cpqList;
    private Integer memberpricetype;
    private String memberno;
    private String membername;
    private String membergrade;
    private Integer membertypeid;
    private String memberphone;
    private Double reservebalance;
    private Double expanddiscount;
    private List<String> expanddishs;
    private String expandid;
    private String expandtempletid;
    private Integer dningtype;
    private Double amount;
    private Double invoice;
    private String freeremark;
    private String discountreason;
    private String remarks;
    private String invoiceheader;
    private String nsrsbh;
    private Integer channels;
    private Integer printRemarkType;
    private Double discountSale;
    private List<CpqBean> couponsused;
    private String invoicecode;
    private String qrcode;
    private String fastfoodno;
    private Integer notype;
    private String dinningTime;
    private Integer invoiceflag;
    private Double changeprice;
    private String payopenid;
    private String billid;
    private Integer printlanguageid;
    private Integer checkprint;
    private Integer appletPostOrder;
    private String discountInfos;
    /**
     * collect_deposit and deposit_amount are primitives reading 0 when unset; the other deposit
     * and payment fields are boxed or strings and read null.
     */
    private int collect_deposit;
    private double deposit_amount;
    private String depositmoney;
    private String deposittype;
    private Integer pmid;
    private String pmtype;
    private String merchant_order_num;
    private String payment_amount;
}
