/*
 * Declares print data synchronisation with two kinds of call. A bulk call takes no arguments and
 * returns an int. Three calls work on a single bill and its lines, for checkout, pre-bill and
 * custom prints, and the last two of these also take the Table.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.List;

public interface SyncPrintDataToPmsService {

    int synchroPrintDataToPms();

    void synchroCheckOutPrintDataToPms(Billlist billlist, List<Billdetailedlist> billdetailedlists);

    void synchroBillPrePrintDataToPms(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table);

    void synchroCustomPrintDataToPms(Billlist billlist, List<Billdetailedlist> billdetailedlists, Table table);
}
