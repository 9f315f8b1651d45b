/*
 * MyBatis-Plus mapper giving TableEntity the inherited BaseMapper CRUD methods on `table`.
 */
package com.norsavan.mp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.norsavan.mp.entity.TableEntity;

public interface MpTableMapper extends BaseMapper<TableEntity> {
}
