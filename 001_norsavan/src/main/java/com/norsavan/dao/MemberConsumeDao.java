/*
 * MemberConsume data access, adding one no-argument list read.
 */
package com.norsavan.dao;

import com.norsavan.model.MemberConsume;
import java.util.List;

public interface MemberConsumeDao extends BaseDao<MemberConsume> {

    List<MemberConsume> getMemberConsume();
}
