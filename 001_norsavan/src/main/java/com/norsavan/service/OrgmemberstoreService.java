/*
 * Declares a single-record lookup by ognid and a save that returns an int.
 */
package com.norsavan.service;

import com.norsavan.model.Orgmemberstore;

public interface OrgmemberstoreService {

    Orgmemberstore getByOgnid(int ognid);

    int save(Orgmemberstore orgmemberstore);
}
