/*
 * Marketingprogramdetail data access, adding a read of detail rows by programid.
 */
package com.norsavan.dao;

import com.norsavan.model.Marketingprogramdetail;
import java.util.List;

public interface MarketingprogramdetailDao extends BaseDao<Marketingprogramdetail> {

    List<Marketingprogramdetail> getByProgramid(Integer programid);
}
