/*
 * Declares building the print information for dishes moved from an original table to a target
 * table by a user. It returns a String and may throw any Exception.
 */
package com.norsavan.service;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import java.util.List;

public interface TransferDishesPrintService {

    String setTransferDishesPrinterinfo(Billlist billlist, Table originalTable, Table targetTable, Userinfo userinfo, List<Billdetailedlist> billdetailedlists) throws Exception;
}
