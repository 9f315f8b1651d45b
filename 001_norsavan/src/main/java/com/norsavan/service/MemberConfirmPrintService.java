/*
 * Declares one void print operation that takes a CheckOutReq, its Billlist, a Table and a
 * Userinfo.
 */
package com.norsavan.service;

import com.norsavan.bean.CheckOutReq;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;

public interface MemberConfirmPrintService {

    void memberConfirmPrint(CheckOutReq checkOutReq, Billlist billlist, Table table, Userinfo userinfo);
}
