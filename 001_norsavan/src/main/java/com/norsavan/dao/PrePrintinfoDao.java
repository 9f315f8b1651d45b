/*
 * Adds PrePrintinfo reads: one by a map, a list for a server IP, and one by a Serializable bill
 * id.
 */
package com.norsavan.dao;

import com.norsavan.model.PrePrintinfo;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface PrePrintinfoDao extends BaseDao<PrePrintinfo> {

    PrePrintinfo getByServerIpAndBillId(Map<String, Object> getPrePrintMap);

    List<PrePrintinfo> getAllByServerIp(String ompApiServerIp);

    PrePrintinfo getBypid(Serializable billid);
}
