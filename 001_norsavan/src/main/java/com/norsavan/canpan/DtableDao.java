/*
 * Data access for CanPanDtable: get by id or md5, a list, and insert and update, each returning an
 * Integer.
 */
package com.norsavan.canpan;

import com.norsavan.bean.canpan.CanPanDtable;
import java.util.List;

public interface DtableDao {

    CanPanDtable getByID(Integer vid);

    List<CanPanDtable> get();

    Integer insert(CanPanDtable table);

    Integer update(CanPanDtable table);

    CanPanDtable getByMd5(String md5);
}
