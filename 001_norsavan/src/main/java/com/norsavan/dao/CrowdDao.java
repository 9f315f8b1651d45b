/*
 * Single lookup that returns a Crowd for an Integer argument named membertype.
 */
package com.norsavan.dao;

import com.norsavan.model.Crowd;

public interface CrowdDao {

    Crowd getBycrowdid(Integer membertype);
}
