/*
 * Mapper for Printerinfotype rows over BaseDao, adding map-driven paging, enable and disable by
 * pitguid, and a search by status and id.
 */
package com.norsavan.dao;

import com.norsavan.model.Printerinfotype;
import java.util.List;
import java.util.Map;

public interface PrinterinfotypeDao extends BaseDao<Printerinfotype> {

    Integer searchPageCount(Map<String, Object> conditions);

    List<Printerinfotype> searchPage(Map<String, Object> conditions);

    Integer setEnable(String pitguid);

    Integer setDisable(String pitguid);

    List<Printerinfotype> search(Integer status, Integer pitguid);
}
