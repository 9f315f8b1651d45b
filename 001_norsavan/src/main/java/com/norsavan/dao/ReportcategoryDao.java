/*
 * Mapper for Reportcategory over BaseDao. It adds DishCategoryC rows for a menu id, a cdid lookup
 * keyed by ognid, table id and rcid, a no-argument Reportcategory list, ReportCategoryBean views
 * and a lookup by rcname.
 */
package com.norsavan.dao;

import com.norsavan.bean.DishCategoryC;
import com.norsavan.bean.ReportCategoryBean;
import com.norsavan.model.Reportcategory;
import java.util.List;

public interface ReportcategoryDao extends BaseDao<Reportcategory> {

    List<DishCategoryC> getDishCategoryC(Integer menuid);

    Integer getCdidForLogiscticsOrder(Integer ognid, Integer tableid, Integer rcid);

    List<Reportcategory> getErJiCaiLei();

    List<ReportCategoryBean> getExistReportCategory();

    Reportcategory getRcbyrcname(String rcname);
}
