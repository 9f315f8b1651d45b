package com.norsavan.bean.weixin;

import java.util.List;
import lombok.Data;

@Data
public class SaulPayPull {

    private String table;
    private String charge_mode;
    private List<Object> coupons;
    private List<Integer> pmids;
    private String discountCoupon;
    private String cno;
    private String grade;
    private Double balance;
    private String name;
    private String grade_name;
}
