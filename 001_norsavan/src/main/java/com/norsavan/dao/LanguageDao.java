/*
 * Language data access, adding a read by langid and a list read by an Integer named jsonfile.
 */
package com.norsavan.dao;

import com.norsavan.model.Language;
import java.util.List;

public interface LanguageDao extends BaseDao<Language> {

    Language getLanguageByid(Integer langid);


    List<Language> getJSON(Integer jsonfile);
}
