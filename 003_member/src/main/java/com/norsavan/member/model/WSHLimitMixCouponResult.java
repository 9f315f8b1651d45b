package com.norsavan.member.model;

/**
 * 优惠券的限制混用信息(WSHUseCouponResult.limit_mix_coupon 的元素). 收银端不读取其中的字段.
 */
public class WSHLimitMixCouponResult {
}
