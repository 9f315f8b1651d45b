/*
 * Payment pull data for a table: charge_mode, a WeixCoupons list, pmids, a DiscountCoupon, and the
 * member's cno, grade, grade_name, name and balance.
 */
package com.norsavan.bean.weixin;

import com.norsavan.bean.DiscountCoupon;
import java.util.List;
import lombok.Data;

@Data
public class SaulPayPull {

    private String table;
    private Integer charge_mode;
    private List<WeixCoupons> coupons;
    private List<Integer> pmids;
    private DiscountCoupon discountCoupon;
    private String cno;
    private String grade;
    private Double balance;
    private String name;
    private String grade_name;
}
