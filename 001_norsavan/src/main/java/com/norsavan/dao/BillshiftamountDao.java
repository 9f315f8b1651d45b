/*
 * Data-access interface for Billshiftamount records, adding a cloud read keyed by whole Billshift
 * objects and a map-driven read.
 */
package com.norsavan.dao;

import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BillshiftamountDao extends BaseDao<Billshiftamount> {

    List<Billshiftamount> getDataForCloud(@Param("billshifts") List<Billshift> billshifts);

    List<Billshiftamount> getBookAmount(Map<String, Object> map2);
}
