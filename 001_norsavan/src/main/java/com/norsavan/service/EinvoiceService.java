/*
 * Declares fetching an Orgeinvoicestore by int ognid or by a posNo string, plus map-driven insert
 * and update that return ints.
 */
package com.norsavan.service;

import com.norsavan.model.Orgeinvoicestore;
import java.util.Map;

public interface EinvoiceService {

    Orgeinvoicestore get(int ognid);

    Orgeinvoicestore getByOgnno(String posNo);

    int update(Map<String, Object> params);

    int insert(Map<String, Object> params);
}
