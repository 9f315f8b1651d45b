/*
 * E-invoice settings access: one Einvoice read, Orgeinvoicestore reads by ognid or by a string
 * argument named posNo, and map-driven update and insert.
 */
package com.norsavan.dao;

import com.norsavan.model.Einvoice;
import com.norsavan.model.Orgeinvoicestore;
import java.util.Map;

public interface EinvoiceDao {

    Einvoice getOne();

    Orgeinvoicestore get(Integer ognid);

    Orgeinvoicestore getByOgnno(String posNo);

    Integer update(Map<String, Object> params);

    Integer insert(Map<String, Object> params);
}
