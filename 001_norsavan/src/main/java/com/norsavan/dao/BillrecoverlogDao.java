/*
 * Data-access interface for Billrecoverlog records, adding a string-list cloud read, a map-driven
 * Integer query and a lookup by billid to BaseDao.
 */
package com.norsavan.dao;

import com.norsavan.model.Billrecoverlog;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillrecoverlogDao extends BaseDao<Billrecoverlog> {

    List<Billrecoverlog> getDataForCloud(@Param("billStrs") List<String> billStrs);

    Integer getByShift(Map<String, Object> jMap);

    List<Billrecoverlog> getByBillid(Serializable billid);
}
