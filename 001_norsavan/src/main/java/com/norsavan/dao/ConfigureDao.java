/*
 * Configure data access, adding one no-argument list query.
 */
package com.norsavan.dao;

import com.norsavan.model.Configure;
import java.util.List;

public interface ConfigureDao extends BaseDao<Configure> {

    List<Configure> query();
}
