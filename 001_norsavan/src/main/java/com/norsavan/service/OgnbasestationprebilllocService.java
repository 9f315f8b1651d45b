/*
 * Declares one lookup that takes an Ognbasestationprebillloc object and returns a list of the same
 * type.
 */
package com.norsavan.service;

import com.norsavan.model.Ognbasestationprebillloc;
import java.util.List;

public interface OgnbasestationprebilllocService {

    List<Ognbasestationprebillloc> getOgnbasestationprebillloc(Ognbasestationprebillloc ognbases);
}
