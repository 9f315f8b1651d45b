package com.norsavan.bean.weixin;

import com.norsavan.bean.CpqBean;
import java.util.List;
import lombok.Data;

@Data
public class SaulPayCheckData {

    private WeixDiscount discount_info;
    private List<CpqBean> couponsused;
    private List<Object> cpq_info;
    private String discountCoupon;
    private Double changeAmountNew;
}
