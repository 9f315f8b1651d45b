/*
 * Mapper for Printerinfotypedishes rows over BaseDao, with a four-key single lookup, two list
 * queries driven by a map and a batch insert bound as printDishesList.
 */
package com.norsavan.dao;

import com.norsavan.model.Printerinfotypedishes;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface PrinterinfotypedishesDao extends BaseDao<Printerinfotypedishes> {

    /**
     * With four unannotated parameters, the mapped SQL refers to them by MyBatis positional names
     * unless the build keeps parameter names.
     */
    Printerinfotypedishes getByDishesidGuidType(String pdguid, Integer dishesid, Integer rcid, String pitType);

    List<Printerinfotypedishes> getBydishesidrcid(Map<String, Object> maps);

    List<Printerinfotypedishes> getByRcidBrandid(Map<String, Object> disp);

    void insertBatch(@Param("printDishesList") List<Printerinfotypedishes> printDishesList);
}
