/*
 * Declares one lookup of a Sessionbl record keyed by a device number.
 */
package com.norsavan.service;

import com.norsavan.model.Sessionbl;

public interface SessionblService {

    Sessionbl get(String deviceno);
}
