/*
 * Declares inserting CanPanDishs, a sync that returns a String, and two detail syncs that take a
 * gateway url.
 */
package com.norsavan.service.canpan;

import com.norsavan.bean.canpan.CanPanDishs;

public interface DishsService {

    int insert(CanPanDishs dishs);

    String sync();

    void syncDetailS(String gatewayurl);

    void syncDetailT(String gatewayurl);
}
