package com.norsavan.bean.weixin;

import lombok.Data;

/**
 * One candidate discount for a mini-program bill. Candidates are ordered by the total they
 * leave to pay, so the smallest total is the best one.
 */
@Data
public class BestMarket implements Comparable<BestMarket> {

    private int dsId;
    private int dsType;
    private int memberPriceType;
    private Integer vipChange;
    private Double totalConume;
    private double vipcost;
    private WeixDiscount weixDiscount;

    /**
     * 不优惠：无折扣方案（dsId 0），会员价为0时由调用方取账单原价
     */
    public static BestMarket noneDiscount() {
        return new BestMarket();
    }

    @Override
    public int compareTo(BestMarket o) {
        return Double.compare(totalConume, o.totalConume);
    }
}
