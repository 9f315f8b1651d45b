/*
 * Declares adding a CanPanUpdate record, which returns an int.
 */
package com.norsavan.service.canpan;

import com.norsavan.bean.canpan.CanPanUpdate;

public interface UpdateService {

    int add(CanPanUpdate update);
}
