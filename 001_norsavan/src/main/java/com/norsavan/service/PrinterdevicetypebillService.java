/*
 * Declares access to Printerdevicetypebill records keyed by pdguid, pitguid or pibguid, with
 * companion lookups returning the Printerdevice, Printerinfotype and Printerinfobill for each key,
 * plus batch insert and update, paging and delete.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import java.util.List;
import java.util.Map;

public interface PrinterdevicetypebillService {

    /**
     * getByPdguid also requires a pitguid, unlike the other single-key getters.
     */
    List<Printerdevicetypebill> getByPdguid(String pdguid, String pitguid);

    List<Printerdevice> getPrinterdeviceByPdguid(String pdguid);

    List<Printerdevicetypebill> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printerdevicetypebill> getByPibguid(String pibguid);

    List<Printerinfobill> getPrinterinfobillByPibguid(String pibguid);

    List<Printerdevicetypebill> getAll();

    int insert(Printerdevicetypebill printerdevicetypebill);

    int insertSelective(Printerdevicetypebill printerdevicetypebill);

    List<Printerdevicetypebill> searchPage(Map<String, Object> conditions, DataPager pager);

    /**
     * searchPageCount takes a condition map without a DataPager and gives an int to pair with
     * searchPage.
     */
    int searchPageCount(Map<String, Object> map);

    int updateBatch(List<Printerdevicetypebill> printerdevicetypebill);

    int insertBatch(List<Printerdevicetypebill> printerdevicetypebill);

    /**
     * delete takes a pdguid string rather than a record id.
     */
    int delete(String pdguid);

    List<Printerdevicetypebill> getPrinterdevicetypebill(Printerdevicetypebill printerdevicetypebill);
}
