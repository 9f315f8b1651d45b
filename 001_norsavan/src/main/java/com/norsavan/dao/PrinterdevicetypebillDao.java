/*
 * Declares Printerdevicetypebill rows keyed by pdguid, pitguid and pibguid. It reads them by each
 * guid, with joined reads of the matching Printerdevice, Printerinfotype and Printerinfobill rows.
 * It also has batch insert and update, paging with its count, argument-free relation and
 * BillFormatSetting reads, and a count over all three guids.
 */
package com.norsavan.dao;

import com.norsavan.model.BillFormatSetting;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfobillrelation;
import com.norsavan.model.Printerinfotype;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface PrinterdevicetypebillDao extends BaseDao<Printerdevicetypebill> {

    /**
     * Returns a single row for one computer IP.
     */
    Printerdevicetypebill getCustomerPrint(String computerip);

    Printerdevicetypebill getByGuidWithPitguid(Map<String, Object> getPrinterBillMap);

    List<Printerdevicetypebill> getByPitWithPib(Map<String, Object> map);

    List<Printerinfobillrelation> getPrinterinfobillrelations();

    /**
     * pdguid binds first, pitguid second.
     */
    List<Printerdevicetypebill> getByPdguid(String pdguid, String pitguid);

    List<Printerdevice> getPrinterdeviceByPdguid(String pdguid);

    List<Printerdevicetypebill> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printerdevicetypebill> getByPibguid(String pibguid);

    List<Printerinfobill> getPrinterinfobillByPibguid(String pibguid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Printerdevicetypebill> searchPage(Map<String, Object> conditions);

    Integer updateBatch(@Param("printerdevicetypebills") List<Printerdevicetypebill> printerdevicetypebills);

    Integer insertBatch(@Param("printerdevicetypebills") List<Printerdevicetypebill> printerdevicetypebills);

    List<Printerdevicetypebill> getPrinterdevicetypebill(Printerdevicetypebill printerdevicetypebill);

    List<BillFormatSetting> getBillFormatSetting();

    /**
     * The name mentions two guids, but it takes three that bind by position as pitguid, pibguid,
     * pdguid, so pass them in that order.
     */
    Integer countByPdguidAndPibguid(String pitguid, String pibguid, String pdguid);
}
