package com.norsavan.dao;

import com.norsavan.model.Orgmeituanstore;
import java.util.Map;

public interface MeituanDao {

    Orgmeituanstore get();

    Orgmeituanstore get(Integer ognid);

    Orgmeituanstore getByOgnno(String posNo);

    Integer update(Map<String, Object> params);

    Integer insert(Map<String, Object> params);
}
