/*
 * Data-access interface for Costdepartment records. It adds a status update by ognid, a read of
 * the initial record, and Integer reads per blid for tea, service, no-consume, box, gratuity and
 * timeout costs, plus a no-argument member-up cost.
 */
package com.norsavan.dao;

import com.norsavan.model.Costdepartment;

public interface CostdepartmentDao extends BaseDao<Costdepartment> {

    void updateStatus(Integer ognid, Integer status);

    Costdepartment getInitCostdepartment();

    Integer getTeaCost(Integer blid);

    Integer getServiceCost(Integer blid);

    Integer getNoconsumeCost(Integer blid);

    Integer getBoxCost(Integer blid);

    Integer getGratuityCost(Integer blid);

    Integer getTimeOutCost(Integer blid);

    Integer getMemberUpCost();
}
