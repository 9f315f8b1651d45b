/*
 * Mapper for Printerinfo rows that adds a batch insert, lookups by id or by one of three guid
 * keys, handling of exceptional print records and map-driven paging to the generic BaseDao
 * operations. Each guid key has two queries: one returns Printerinfo rows and the other returns
 * the related Printerdevice, Printerinfotype or Printerinfobill rows, so callers can load either
 * side of the link.
 */
package com.norsavan.dao;

import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface PrinterinfoDao extends BaseDao<Printerinfo> {

    Integer insertBatch(@Param("printerinfos") List<Printerinfo> printerinfos);

    void deleteByDate(String date);

    List<ExceptionalPrintinfo> getExceptionalPrinters(Integer status);

    Printerinfo getByPrinterinfoid(Integer printerinfoid);

    Printerinfo getByPrinterinfoidforreport(Integer printerinfoid);

    void updaterepairnum(Printerinfo printerinfo);

    /**
     * Ids arrive here as strings, unlike the Integer id list that deleteExceptionalPrinters takes.
     */
    void exceptionReceive(@Param("printerinfoids") List<String> printerinfoids);

    void deleteExceptionalPrinters(@Param("printerinfoidlist") List<Integer> printerinfoidlist);

    List<Printerinfo> getByPdguid(String pdguid);

    List<Printerdevice> getPrinterdeviceByPdguid(String pdguid);

    List<Printerinfo> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printerinfo> getByPibguid(String pibguid);

    List<Printerinfobill> getPrinterinfobillByPibguid(String pibguid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Printerinfo> searchPage(Map<String, Object> conditions);

    List<ExceptionalPrintinfo> getPrintinfos(Map<String, Object> paramap);
}
