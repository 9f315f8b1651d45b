/*
 * Stands alone and reads OrderCheckBase rows for a last date passed as a String.
 */
package com.norsavan.dao;

import com.norsavan.bean.OrderCheckBase;
import java.util.List;

public interface OrderCheckForCloudDao {

    List<OrderCheckBase> getOrderCheckBase(String lastDate);
}
