package com.norsavan.dao;

import com.norsavan.model.WxOrderNotice;

/**
 * Extends BaseDao for WxOrderNotice with a get that takes no parameters.
 */
public interface WxOrderNoticeDao extends BaseDao<WxOrderNotice> {

    WxOrderNotice get();
}
