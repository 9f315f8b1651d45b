/*
 * Holds the outcome of using a coupon as public fields with matching getters and setters, so
 * callers can read or write either way and both see the same value. String fields start as empty
 * strings, while the list, the arrays and valid_date start as null until set, and numbers start at
 * zero. The validity period is grouped in the nested valid_date object, and limit_mix_coupon holds
 * WSHLimitMixCouponResult entries. No method checks or converts a value; each setter stores
 * exactly what it is given, null included.
 */
package com.norsavan.member.model;

import java.util.List;

public class WSHUseCouponResult {

    /**
     * Starting these strings at "" means an unset code or name reads as empty rather than null,
     * unless a setter later stores null.
     */
    public String coupon_code = "";         // 券号
    public String coupon_name = "";         // 券名
    public int coupon_type;                  // 优惠券类型
    /**
     * This is the only fractional amount here; enable_amount and sale_money are int, so a value
     * such as 12.5 keeps its fraction only in this field.
     */
    public double coupon_amount;                // 使用面额信息  储值和折扣券为剩余值  团购券为本次使用掉的值(比如： 团购券10份，本次用2份，很这里就是20元钱)
    public int max_use;               // 最大使用数 比如 团购券10张  就是10    上海 储值 1000 就是1000
    public int mix_use;
    /**
     * Null until set, so code that iterates it needs a null check first.
     */
    public List<WSHLimitMixCouponResult> limit_mix_coupon;
    /**
     * Like the other array fields, this starts as null rather than as an empty array.
     */
    public String[] use_time_ranges;        // 优惠券可使用时间段
    public int enable_date;                  // 购买多少天后可用
    /**
     * Starts null, so reading valid_date.start_date needs a null check first.
     */
    public WSHValidDateResult valid_date;             // 有效期
    public String[] use_week_day;           // 可使用时间(周)
    public String[] shop_list;             // 其它可用门店
    public int coupon_status;                // 优惠券状态
    /**
     * Starts as "", as repeal_result below does, so an unset result reads as empty text.
     */
    public String verification_result = "";
    public String repeal_result = "";
    public int enable_amount;                // 可用余额
    public int sale_money;                // 原价         （餐单上）
    public int limit_type;        //券的限制规则
    public String deal_id = "";//抵用券对应的产品id
    public String[] products; //可消费的产品
    public boolean is_diy_deno;   //是否自定义面额
    public int template_id;   //模板ID
    /**
     * Held as an int, so a rate has no fractional part.
     */
    public int discountRate;   //折扣率

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public double getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(double coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public int getMax_use() {
        return max_use;
    }

    public void setMax_use(int max_use) {
        this.max_use = max_use;
    }

    public int getMix_use() {
        return mix_use;
    }

    public void setMix_use(int mix_use) {
        this.mix_use = mix_use;
    }

    /**
     * Getters for the list and the arrays return the stored reference itself, so changes made
     * through it are seen by this object too.
     */
    public List<WSHLimitMixCouponResult> getLimit_mix_coupon() {
        return limit_mix_coupon;
    }

    public void setLimit_mix_coupon(List<WSHLimitMixCouponResult> limit_mix_coupon) {
        this.limit_mix_coupon = limit_mix_coupon;
    }

    public String[] getUse_time_ranges() {
        return use_time_ranges;
    }

    public void setUse_time_ranges(String[] use_time_ranges) {
        this.use_time_ranges = use_time_ranges;
    }

    public int getEnable_date() {
        return enable_date;
    }

    public void setEnable_date(int enable_date) {
        this.enable_date = enable_date;
    }

    public WSHValidDateResult getValid_date() {
        return valid_date;
    }

    public void setValid_date(WSHValidDateResult valid_date) {
        this.valid_date = valid_date;
    }

    public String[] getUse_week_day() {
        return use_week_day;
    }

    public void setUse_week_day(String[] use_week_day) {
        this.use_week_day = use_week_day;
    }

    public String[] getShop_list() {
        return shop_list;
    }

    public void setShop_list(String[] shop_list) {
        this.shop_list = shop_list;
    }

    public int getCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(int coupon_status) {
        this.coupon_status = coupon_status;
    }

    public String getVerification_result() {
        return verification_result;
    }

    public void setVerification_result(String verification_result) {
        this.verification_result = verification_result;
    }

    public String getRepeal_result() {
        return repeal_result;
    }

    public void setRepeal_result(String repeal_result) {
        this.repeal_result = repeal_result;
    }

    public int getEnable_amount() {
        return enable_amount;
    }

    public void setEnable_amount(int enable_amount) {
        this.enable_amount = enable_amount;
    }

    public int getSale_money() {
        return sale_money;
    }

    public void setSale_money(int sale_money) {
        this.sale_money = sale_money;
    }

    public int getLimit_type() {
        return limit_type;
    }

    public void setLimit_type(int limit_type) {
        this.limit_type = limit_type;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public void setDeal_id(String deal_id) {
        this.deal_id = deal_id;
    }

    public String[] getProducts() {
        return products;
    }

    public void setProducts(String[] products) {
        this.products = products;
    }

    /**
     * The boolean getter adds the is prefix to the field name, which gives isIs_diy_deno.
     */
    public boolean isIs_diy_deno() {
        return is_diy_deno;
    }

    public void setIs_diy_deno(boolean is_diy_deno) {
        this.is_diy_deno = is_diy_deno;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

	public int getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(int discountRate) {
		this.discountRate = discountRate;
	}
    
}
