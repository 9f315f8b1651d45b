package com.norsavan.dao;

import com.norsavan.model.Orgmeituanstore;
import java.util.Map;

public interface MeituanDao {

    Orgmeituanstore get(Integer ognid);

    Orgmeituanstore getByOgnno(String posNo);

    Integer update(Map<String, Object> params);

    Integer insert(Map<String, Object> params);

    /**
     * The store's record, read through the by-ognid query with no ognid.
     */
    default Orgmeituanstore get() {
        return get(null);
    }
}
