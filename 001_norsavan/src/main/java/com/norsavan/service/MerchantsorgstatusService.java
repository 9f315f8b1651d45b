/*
 * Declares insert and update of one Merchantsorgstatus, each returning an int.
 */
package com.norsavan.service;

import com.norsavan.model.Merchantsorgstatus;

public interface MerchantsorgstatusService {

    int insert(Merchantsorgstatus merchantsorgstatus);

    int update(Merchantsorgstatus merchantsorgstatus);
}
