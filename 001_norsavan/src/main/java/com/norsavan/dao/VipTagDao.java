package com.norsavan.dao;

import com.norsavan.model.VipTag;
import java.util.List;

public interface VipTagDao extends BaseDao<VipTag> {

    void tagsDelete();

    void tagsUpdate(List<VipTag> vipTags);

    String tagsGet();
}
