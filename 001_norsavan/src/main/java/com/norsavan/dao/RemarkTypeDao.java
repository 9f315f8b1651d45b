/*
 * Mapper for RemarkType over BaseDao, adding a lookup of several rows by an id list bound as
 * remarkids.
 */
package com.norsavan.dao;

import com.norsavan.model.RemarkType;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface RemarkTypeDao extends BaseDao<RemarkType> {

    List<RemarkType> getByIds(@Param("remarkids") List<Integer> remarkids);
}
