/*
 * BarCode access on BaseDao; its argument-less get() overloads BaseDao's get by id.
 */
package com.norsavan.dao;

import com.norsavan.model.BarCode;
import java.util.List;

public interface BarCodeDao extends BaseDao<BarCode> {

    List<BarCode> get();
}
