/*
 * Declares one listing of CanPanTable records, with no arguments.
 */
package com.norsavan.service.canpan;

import com.norsavan.bean.canpan.CanPanTable;
import java.util.List;

public interface TablesService {

    List<CanPanTable> get();
}
