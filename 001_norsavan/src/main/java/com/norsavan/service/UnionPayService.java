/*
 * Declares inserting UnionPay records and finding them by out trade number.
 */
package com.norsavan.service;

import com.norsavan.model.UnionPay;
import java.util.List;

public interface UnionPayService {

    int insert(UnionPay unionPay);

    List<UnionPay> getByOutTradeno(String outTradeNo);
}
