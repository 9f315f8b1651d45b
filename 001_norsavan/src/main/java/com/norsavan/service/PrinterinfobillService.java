/*
 * Declares CRUD, enable and disable, batch insert and status search for Printerinfobill records
 * keyed by a pibguid string, plus lookups by pitguid.
 */
package com.norsavan.service;

import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import java.util.List;

public interface PrinterinfobillService {

    Printerinfobill get(String pibguid);

    List<Printerinfobill> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printerinfobill> getAll();

    int insert(Printerinfobill printerinfobill);

    int insertSelective(Printerinfobill printerinfobill);

    int update(Printerinfobill printerinfobill);

    int updateSelective(Printerinfobill printerinfobill);

    int setEnable(String pibguid);

    int setDisable(String pibguid);

    int delete(String pibguid);

    int insertBatch(List<Printerinfobill> printerinfobill);

    /**
     * search filters only by an int status and takes no paging object.
     */
    List<Printerinfobill> search(int status);
}
