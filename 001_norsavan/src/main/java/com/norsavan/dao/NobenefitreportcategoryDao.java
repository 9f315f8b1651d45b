/*
 * The method name says program id but its argument is named dsid; as the only parameter, MyBatis
 * binds it whatever name the statement uses.
 */
package com.norsavan.dao;

import com.norsavan.model.Nobenefitreportcategory;
import java.util.List;

public interface NobenefitreportcategoryDao extends BaseDao<Nobenefitreportcategory> {

    List<Nobenefitreportcategory> getByProgramid(Integer dsid);
}
