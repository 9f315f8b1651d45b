package com.norsavan.dao;

import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import java.util.List;
import java.util.Map;

public interface BillshiftamountDao extends BaseDao<Billshiftamount> {

    List<Billshiftamount> getDataForCloud(List<Billshift> billshifts);

    List<Billshiftamount> getBookAmount(Map<String, Object> map2);
}
