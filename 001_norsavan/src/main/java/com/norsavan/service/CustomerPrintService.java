/*
 * Declares one void print call over a bill's dish lines, Billlist and Table, so its only effects
 * are side effects.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.List;

public interface CustomerPrintService {

    /**
     * Of its nine positional inputs, the adjacent Strings epno and computerip and the adjacent
     * ints type and billType still compile when swapped.
     */
    void customerPrint(int appletOrder, List<Billdetailedlist> billdetailedlists, Billlist billlist, Table table, String epno, String computerip, int type, int billType, boolean saulPayCode);
}
