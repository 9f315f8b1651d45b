/*
 * Data-access interface for cafeteria deposits that does not extend BaseDao, so it declares its
 * own reads by id, billid and deposit number, and its own delete by id. Each write takes a whole
 * CafeteriaDeposit, except cancelDepositCheckout, which takes only a billid.
 */
package com.norsavan.dao;

import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CafeteriaDepositRes;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface CafeteriaDepositDao {

    void collectDepositCheckout(CafeteriaDeposit cafeteriaDeposit);

    void cancelDepositCheckout(Serializable billid);

    CafeteriaDeposit getByBillid(Serializable billid);

    List<CafeteriaDeposit> getDataForCloud();

    void updateUploadStatus(Integer status, Serializable billid);

    void directCollectDeposit(CafeteriaDeposit cafeteriaDeposit);

    void deleteById(Integer id);

    void collectDeposit(CafeteriaDeposit cafeteriaDeposit);

    void updateCollectDepositPre(CafeteriaDeposit cafeteriaDeposit);

    void operatorDeposit(CafeteriaDeposit cafeteriaDeposit);

    CafeteriaDeposit getByDepositNoAndId(String depositno, Integer id);

    List<CafeteriaDepositRes> getCafeteriaDeposit(Map<String, Object> reqMap);

    Long getCafeteriaDepositSize(Map<String, Object> reqMap);

    CafeteriaDepositRes getCafeteriaDepositByDepositNo(String depositno);

    CafeteriaDeposit getById(Integer id);
}
