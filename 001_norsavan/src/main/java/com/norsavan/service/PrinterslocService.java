/*
 * Declares access to Printersloc records by blid, pitguid or guid, with companion lookups of the
 * Businessloc, Printerinfotype or Printerdevice for each, plus inserts, batch insert, delete and a
 * query that takes an example object.
 */
package com.norsavan.service;

import com.norsavan.model.Businessloc;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfotype;
import com.norsavan.model.Printersloc;
import java.util.List;

public interface PrinterslocService {

    List<Printersloc> getByBlid(int blid);

    List<Businessloc> getBusinesslocByBlid(int blid);

    List<Printersloc> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printersloc> getByGuid(String guid);

    List<Printerdevice> getPrinterdeviceByGuid(String guid);

    List<Printersloc> getAll();

    int insert(Printersloc printersloc);

    int insertSelective(Printersloc printersloc);

    int insertBatch(List<Printersloc> printersloc);

    /**
     * delete is keyed by a pdguid string, while the lookups use guid.
     */
    int delete(String pdguid);

    List<Printersloc> getPrintersloc(Printersloc printersloc);
}
