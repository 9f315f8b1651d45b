/*
 * Mapper for Printerinfobill rows over BaseDao, adding guid lookups, paging by a conditions map,
 * enable and disable switches keyed by pibguid, a batch insert and a status filter.
 */
package com.norsavan.dao;

import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfotype;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface PrinterinfobillDao extends BaseDao<Printerinfobill> {

    List<Printerinfobill> getByPitguid(String pitguid);

    List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Printerinfobill> searchPage(Map<String, Object> conditions);

    Integer setEnable(String pibguid);

    Integer setDisable(String pibguid);

    /**
     * The list is bound as printerinfobill, and the mapped SQL must use that name.
     */
    Integer insertBatch(@Param("printerinfobill") List<Printerinfobill> printerinfobill);

    List<Printerinfobill> search(Integer status);
}
