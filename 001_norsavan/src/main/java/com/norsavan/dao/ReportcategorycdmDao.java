/*
 * Mapper for Reportcategorycdm link rows over BaseDao: reads them by rcid or by cdid, pages them
 * by a conditions map, and removes them in bulk by rcid through delByRcid, which returns an
 * Integer.
 */
package com.norsavan.dao;

import com.norsavan.model.Reportcategorycdm;
import java.util.List;
import java.util.Map;

public interface ReportcategorycdmDao extends BaseDao<Reportcategorycdm> {

    List<Reportcategorycdm> getByRcid(Integer rcid);

    List<Reportcategorycdm> getByCdid(Integer cdid);

    Integer searchPageCount(Map<String, Object> conditions);

    List<Reportcategorycdm> searchPage(Map<String, Object> conditions);

    Integer delByRcid(Integer rcid);
}
