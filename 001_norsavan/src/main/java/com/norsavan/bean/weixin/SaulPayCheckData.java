/*
 * Discount and coupon details of a payment check: a WeixDiscount, the used CpqBean coupons,
 * cpq_info strings, a DiscountCoupon, changeAmountNew and oid.
 */
package com.norsavan.bean.weixin;

import com.norsavan.bean.CpqBean;
import com.norsavan.bean.DiscountCoupon;
import java.util.List;
import lombok.Data;

@Data
public class SaulPayCheckData {

    private WeixDiscount discount_info;
    private List<CpqBean> couponsused;
    private List<String> cpq_info;
    private DiscountCoupon discountCoupon;
    private Double changeAmountNew;
    private String oid;
}
