/*
 * Declares ordering dishes from a WxOrderDishReq and reading an order's wait status by outorderid,
 * both returning a WeixReturnBean.
 */
package com.norsavan.service;

import com.norsavan.bean.weixin.WeixReturnBean;
import com.norsavan.bean.weixin.req.WxOrderDishReq;

public interface WeixService {

    WeixReturnBean orderDish(WxOrderDishReq wxOrderDishReq);

    WeixReturnBean orderWaitStatus(String outorderid);
}
