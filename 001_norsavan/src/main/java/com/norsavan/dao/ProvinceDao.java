package com.norsavan.dao;

import com.norsavan.model.Province;

public interface ProvinceDao extends BaseDao<Province> {
}
