/*
 * Mapper for TableCall rows over BaseDao: lists calls for an IP list bound as computerips, reads
 * and updates one call by cid, and clears calls by a date string.
 */
package com.norsavan.dao;

import com.norsavan.model.TableCall;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface TableCallDao extends BaseDao<TableCall> {

    List<TableCall> getAll(@Param("computerips") List<String> computerips);

    TableCall getBycid(String cid);

    void update(String cid);

    void clearByDate(String date);
}
