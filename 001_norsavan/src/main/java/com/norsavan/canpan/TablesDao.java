/*
 * Exposes one read, get, which lists CanPanTable rows.
 */
package com.norsavan.canpan;

import com.norsavan.bean.canpan.CanPanTable;
import java.util.List;

public interface TablesDao {

    List<CanPanTable> get();
}
