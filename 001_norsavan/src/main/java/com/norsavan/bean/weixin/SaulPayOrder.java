package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

/**
 * Order summary: table, status, total and real prices, createtime, discount and people as text,
 * the ORGCODE and XSF_NSRSBH strings, and its SaulPayOrderDetail lines.
 */
@Data
public class SaulPayOrder {

    private String outorderid;
    private String tablenumber;
    private String tablesno;
    private String orderstatus;
    private Double totalprice;
    private Double realprice;
    /**
     * A Boolean wrapper, so it can be null as well as true or false.
     */
    private Boolean djqflag;
    private String createtime;
    private String discount;
    private String people;
    private String ORGCODE;
    private String XSF_NSRSBH;
    private List<SaulPayOrderDetail> orderitem;
}
