/*
 * Read, delete-by-id and insert calls for CxjKdsSynchro rows.
 */
package com.norsavan.dao;

import com.norsavan.model.CxjKdsSynchro;
import java.util.List;

public interface CxjKdsDao {

    List<CxjKdsSynchro> querySynchroData();

    void delete(Integer fdicxjid);

    void insert(CxjKdsSynchro pmsOrder);
}
