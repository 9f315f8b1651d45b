/*
 * One payment entry of a check: source, pmid, amount, channel fields, receipt and buyer amounts,
 * coupon id and name, and check_time as a string.
 */
package com.norsavan.bean.weixin;

import lombok.Data;

@Data
public class SaulPayCheckInfo {

    private String source;
    private Integer pmid;
    private Double amount;
    /**
     * Spelled serilNo, so the accessor Lombok generates is getSerilNo.
     */
    private String serilNo;
    private Integer passages;
    private String paySubChannel;
    private Double receipt_amount;
    private Integer storepay;
    private Integer sale_dish_money;
    private String check_time;
    private String coupon_id;
    private String coupon_name;
    private Double buyer_pay_amount;
    private Integer sale_deno_money;
}
