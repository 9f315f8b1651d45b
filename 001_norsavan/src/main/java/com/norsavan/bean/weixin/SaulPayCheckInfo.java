package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class SaulPayCheckInfo {

    private String source;
    private Integer pmid;
    private Double amount;
    private String serilNo;
    private String passages;
    private String paySubChannel;
    private String receipt_amount;
    private Integer storepay;
    private String sale_dish_money;
    private String check_time;
    private String coupon_id;
    private String coupon_name;
    private String buyer_pay_amount;
    private String sale_deno_money;
}
