/*
 * Declares two calls that return ApiResult wrappers. payConfirm takes a PayConfirmReq and carries
 * an untyped Object payload. getPayConfirmTableList takes a PayConfirmTableListReq and returns
 * PayConfirmTableResp.
 */
package com.norsavan.service;

import com.norsavan.bean.ApiResult;
import com.norsavan.bean.weixin.req.PayConfirmReq;
import com.norsavan.bean.weixin.req.PayConfirmTableListReq;
import com.norsavan.bean.weixin.resp.PayConfirmTableResp;

public interface IPayConfirmService {

    ApiResult<Object> payConfirm(PayConfirmReq req);

    ApiResult<PayConfirmTableResp> getPayConfirmTableList(PayConfirmTableListReq req);
}
