/*
 * Id data access, adding one no-argument list read.
 */
package com.norsavan.dao;

import com.norsavan.model.Id;
import java.util.List;

public interface IdDao extends BaseDao<Id> {

    List<Id> listId();
}
