/*
 * Adds to BaseDao one read of NetworkInterfaceCall rows selected by an integer type.
 */
package com.norsavan.dao;

import com.norsavan.model.NetworkInterfaceCall;
import java.util.List;

public interface NetworkInterfaceCallDao extends BaseDao<NetworkInterfaceCall> {

    List<NetworkInterfaceCall> getFailCalls(Integer type);
}
