/*
 * Extends BaseDao for VipTag with a bulk delete, a list update bound as vipTags, and a list read.
 */
package com.norsavan.dao;

import com.norsavan.model.VipTag;
import java.util.List;
import org.apache.ibatis.annotations.Param;

public interface VipTagDao extends BaseDao<VipTag> {

    void tagsDelete();

    void tagsUpdate(@Param("vipTags") List<VipTag> vipTags);

    List<VipTag> tagsGet();
}
