/*
 * Declares two operations that take bill detail lines with a billid and return lists of the same
 * type. Only the Billdetailedlist form also takes an int type.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedlist;
import java.util.List;

public interface SpellfooddetailedService {

    List<Billdetailedlist> spellfoodBilldetailedlist(List<Billdetailedlist> billdetailedlistList, String billid, int type);

    List<Billdetailed> spellfoodBilldetailed(List<Billdetailed> billdetailedList, String billid);
}
