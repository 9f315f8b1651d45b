/*
 * Adds a no-argument get that returns one BillValidate to the inherited operations.
 */
package com.norsavan.dao;

import com.norsavan.model.BillValidate;

public interface BillValidateDao extends BaseDao<BillValidate> {

    BillValidate get();
}
