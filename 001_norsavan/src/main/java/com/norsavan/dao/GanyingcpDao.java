/*
 * Single lookup that returns the Orgganyingstore for an ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Orgganyingstore;

public interface GanyingcpDao {

    Orgganyingstore get(Integer ognid);
}
