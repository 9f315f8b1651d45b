/*
 * LanguageDic data access, adding a dnid lookup by name and a full dictionary read.
 */
package com.norsavan.dao;

import com.norsavan.model.LanguageDic;
import java.util.List;

public interface LanguageDicDao extends BaseDao<LanguageDic> {

    Integer findDnidByName(String discountreason);

    List<LanguageDic> dicDataGet();
}
