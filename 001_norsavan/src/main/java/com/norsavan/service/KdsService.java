/*
 * Declares void sayToKds calls for changes to people, dishes, quantities, tables and clearing
 * data. Most take a Billlist and a Table. The dish-level calls also take the Billdetailedlist rows
 * involved.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Table;
import java.util.List;

public interface KdsService {

    void sayToKdsForChangePeople(Billlist billlist, Table table);

    /**
     * sayToKdsForMergeTable identifies both bills by billno strings instead of Billlist objects.
     */
    void sayToKdsForMergeTable(String billno, String targetBillno, Table table);

    void sayToKdsForOrderDishes(Billlist finalBilllist, Table table, List<Billdetailedlist> billdetailedlists);

    void sayToKdsForClearData(Organizations organizations);

    /**
     * sayToKdsForChangeNum adds an int type parameter that the other dish-level calls lack.
     */
    void sayToKdsForChangeNum(Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists, int type);

    void sayToKdsForSingleTable(Billlist billlist, Table table, List<Billdetailedlist> billdetailedlists);

    void sayToKdsForChangedishes(Billlist finalBilllist, Table table, List<Billdetailedlist> billdetailedlists);

    /**
     * sayToKdsForChangeTable takes two Table values, the target and the source.
     */
    void sayToKdsForChangeTable(Billlist billlist, Table table, Table sourcetable);
}
