/*
 * Declares access to Printerinfo records by pdguid, pitguid or pibguid, with matching lookups of
 * device, type and bill records, plus inserts, paging, a status-filtered ExceptionalPrintinfo list
 * and a date-based delete.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import java.util.List;
import java.util.Map;

public interface PrinterinfoService {

    List<Printerinfo> getByPdguid(String pdguid);

    List<Printerdevice> getPrinterdeviceByPdguid(String pdguid);

    List<Printerinfo> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printerinfo> getByPibguid(String pibguid);

    List<Printerinfobill> getPrinterinfobillByPibguid(String pibguid);

    List<Printerinfo> getAll();

    int insert(Printerinfo printerinfo);

    int insertSelective(Printerinfo printerinfo);

    List<Printerinfo> searchPage(Map<String, Object> conditions, DataPager pager);

    int insertBatch(List<Printerinfo> printerinfo);

    List<ExceptionalPrintinfo> getExceptionalPrinters(int status);

    /**
     * deleteByDate takes the date as a String, so its format must match what the implementation
     * parses.
     */
    void deleteByDate(String date);
}
