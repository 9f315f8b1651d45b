/*
 * Declares one lookup that returns Tofbdt rows for an outorderid string.
 */
package com.norsavan.dao;

import com.norsavan.bean.Tofbdt;
import java.util.List;

public interface TofbdtDao {

    List<Tofbdt> getByOutOrderId(String outorderid);
}
