/*
 * Data-access interface for Billrecove records, adding two calls keyed by string lists to the
 * inherited BaseDao operations.
 */
package com.norsavan.dao;

import com.norsavan.model.Billrecove;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface BillrecoveDao extends BaseDao<Billrecove> {

    List<Billrecove> getDataForCloud(@Param("billStrs") List<String> billStrs);

    void changeBillRecoveStatus(@Param("invoiceBillids") List<String> invoiceBillids);
}
