/*
 * Standalone mapper, not based on BaseDao, that returns the RemarkBean rows for one rcid.
 */
package com.norsavan.dao;

import com.norsavan.bean.remark.RemarkBean;
import java.util.List;

public interface RemarkDao {

    List<RemarkBean> getRemarkByRcid(Integer rcid);
}
