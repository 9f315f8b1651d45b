package com.norsavan.dao;

import com.norsavan.model.Printerinfotypedishes;
import java.util.List;
import java.util.Map;

public interface PrinterinfotypedishesDao extends BaseDao<Printerinfotypedishes> {

    Printerinfotypedishes getByDishesidGuidType(String pdguid, String arg1, String arg2, String pitType);

    List<Printerinfotypedishes> getBydishesidrcid(Map<String, Object> maps);

    List<Printerinfotypedishes> getByRcidBrandid(Map<String, Object> disp);

    void insertBatch(List<Printerinfotypedishes> printDishesList);
}
