/*
 * Declares reads of Reportcategorycdm links by rcid or by cdid, listing, full and selective
 * inserts, paged search with a DataPager, and delRcc, which is keyed by rcid alone.
 */
package com.norsavan.service;

import com.norsavan.common.DataPager;
import com.norsavan.model.Reportcategorycdm;
import java.util.List;
import java.util.Map;

public interface ReportcategorycdmService {

    List<Reportcategorycdm> getByRcid(int rcid);

    List<Reportcategorycdm> getByCdid(int cdid);

    List<Reportcategorycdm> getAll();

    int insert(Reportcategorycdm reportcategorycdm);

    int insertSelective(Reportcategorycdm reportcategorycdm);

    List<Reportcategorycdm> searchPage(Map<String, Object> conditions, DataPager pager);

    int delRcc(int rcid);
}
