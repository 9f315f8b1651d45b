/*
 * MyBatis-Plus mapper giving BilllistEntity the inherited BaseMapper CRUD methods on billlist.
 */
package com.norsavan.mp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.norsavan.mp.entity.BilllistEntity;

public interface MpBilllistMapper extends BaseMapper<BilllistEntity> {
}
