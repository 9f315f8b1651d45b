/*
 * Declares CanPanDtable access by vid or by md5 string, listing, and insert and update returning
 * ints.
 */
package com.norsavan.service.canpan;

import com.norsavan.bean.canpan.CanPanDtable;
import java.util.List;

public interface DtableService {

    CanPanDtable getByID(int vid);

    List<CanPanDtable> get();

    int insert(CanPanDtable table);

    int update(CanPanDtable table);

    CanPanDtable getByMd5(String md5);
}
