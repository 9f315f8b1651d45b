/*
 * Declares table opening from an OpenTableReq with a map result, and a void billCostControl step
 * that takes a Billlist and Table pair.
 */
package com.norsavan.service;

import com.norsavan.bean.OpenTableReq;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.Map;

public interface OpenTableService {

    Map<String, Object> openTable(OpenTableReq openTableReq);

    void billCostControl(Billlist billlist, Table table);
}
