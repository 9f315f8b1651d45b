/*
 * Mapper for Printersloc rows over BaseDao, keyed three ways: by blid, by pitguid or by guid. Each
 * key has a twin query that returns the linked Businessloc, Printerinfotype or Printerdevice rows.
 * It also offers map-driven paging, a batch insert bound as printerslocs and getPrintersloc, which
 * takes a Printersloc as its filter.
 */
package com.norsavan.dao;

import com.norsavan.model.Businessloc;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerinfotype;
import com.norsavan.model.Printersloc;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface PrinterslocDao extends BaseDao<Printersloc> {

    List<Printersloc> getByBlid(Integer blid);

    List<Businessloc> getBusinesslocByBlid(Integer blid);

    List<Printersloc> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    List<Printersloc> getByGuid(String guid);

    List<Printerdevice> getPrinterdeviceByGuid(String guid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Printersloc> searchPage(Map<String, Object> conditions);

    Integer insertBatch(@Param("printerslocs") List<Printersloc> printerslocs);

    List<Printersloc> getPrintersloc(Printersloc printersloc);
}
