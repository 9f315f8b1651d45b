package com.norsavan.dao;

import com.norsavan.model.Userorg;

public interface UserorgDao extends BaseDao<Userorg> {
}
