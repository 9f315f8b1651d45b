package com.norsavan.dao;

import com.norsavan.model.Memberprinterinfo;
import java.util.List;

public interface MemberprinterinfoDao extends BaseDao<Memberprinterinfo> {

    List<Memberprinterinfo> getBybillid(String billid);
}
