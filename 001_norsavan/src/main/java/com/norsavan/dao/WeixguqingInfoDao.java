/*
 * Adds nothing beyond the shared BaseDao operations for WeixguqingInfo.
 */
package com.norsavan.dao;

import com.norsavan.model.WeixguqingInfo;

public interface WeixguqingInfoDao extends BaseDao<WeixguqingInfo> {
}
