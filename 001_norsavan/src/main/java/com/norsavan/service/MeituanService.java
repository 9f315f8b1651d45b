/*
 * Declares fetching an Orgmeituanstore by int ognid or by a posNo string, plus map-driven insert
 * and update that return ints.
 */
package com.norsavan.service;

import com.norsavan.model.Orgmeituanstore;
import java.util.Map;

public interface MeituanService {

    Orgmeituanstore get(int ognid);

    Orgmeituanstore getByOgnno(String posNo);

    int update(Map<String, Object> params);

    int insert(Map<String, Object> params);
}
