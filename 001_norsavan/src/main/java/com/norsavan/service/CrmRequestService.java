/*
 * Declares one call that takes a Table, a Billlist and a Userinfo and returns a String.
 */
package com.norsavan.service;

import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;

public interface CrmRequestService {

    String pushServiceInfo(Table table, Billlist billList, Userinfo userinfo);
}
