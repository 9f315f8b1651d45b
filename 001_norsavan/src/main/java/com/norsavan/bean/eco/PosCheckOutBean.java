package com.norsavan.bean.eco;

import java.util.List;
import lombok.Data;

@Data
public class PosCheckOutBean {

    private String oid;
    private String tid;
    private Integer userid;
    private String ossurl;
    private String member;
    private Integer ispos;
    private String customer_price;
    private String total_price;
    private List<PosPaymentBean> merge_pay;
    private Integer quotaservice;
    private Integer teaservice;
}
