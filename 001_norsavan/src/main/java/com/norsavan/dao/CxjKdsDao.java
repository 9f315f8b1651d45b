package com.norsavan.dao;

import com.norsavan.model.CxjKdsSynchro;
import java.util.List;

public interface CxjKdsDao {

    List<CxjKdsSynchro> querySynchroData();

    void delete(String fdicxjid);

    void insert(CxjKdsSynchro pmsOrder);
}
