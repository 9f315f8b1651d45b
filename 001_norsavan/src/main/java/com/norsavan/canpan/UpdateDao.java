/*
 * Records a CanPanUpdate through add, which returns an Integer.
 */
package com.norsavan.canpan;

import com.norsavan.bean.canpan.CanPanUpdate;

public interface UpdateDao {

    Integer add(CanPanUpdate update);
}
