/*
 * Declares one lookup of an Orgganyingstore by an ognno string.
 */
package com.norsavan.service;

import com.norsavan.model.Orgganyingstore;

public interface GanyingcpService {

    Orgganyingstore getByNo(String ognno);
}
