/*
 * Extends BaseDao for UnionPay with a list lookup by outTradeNo.
 */
package com.norsavan.dao;

import com.norsavan.model.UnionPay;
import java.util.List;

public interface UnionPayDao extends BaseDao<UnionPay> {

    List<UnionPay> getByOutTradeno(String outTradeNo);
}
