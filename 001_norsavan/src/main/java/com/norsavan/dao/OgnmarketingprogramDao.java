/*
 * Adds Ognmarketingprogram reads by program id, or by program id and ognid, the two binding in
 * that order.
 */
package com.norsavan.dao;

import com.norsavan.model.Ognmarketingprogram;
import java.util.List;

public interface OgnmarketingprogramDao extends BaseDao<Ognmarketingprogram> {

    List<Ognmarketingprogram> getByProgramid(Integer programid);

    List<Ognmarketingprogram> getByOgnidAndProgramid(Integer programid, Integer ognid);
}
