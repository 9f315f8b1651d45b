package com.norsavan.dao;

import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.CafeteriaDepositRes;
import java.util.List;
import java.util.Map;

public interface CafeteriaDepositDao {

    void collectDepositCheckout(CafeteriaDeposit cafeteriaDeposit);

    void cancelDepositCheckout(String billid);

    CafeteriaDeposit getByBillid(String billid);

    List<CafeteriaDeposit> getDataForCloud();

    void updateUploadStatus(Integer status, String billid);

    void directCollectDeposit(CafeteriaDeposit cafeteriaDeposit);

    void deleteById(Integer id);

    void collectDeposit(CafeteriaDeposit cafeteriaDeposit);

    void updateCollectDepositPre(CafeteriaDeposit cafeteriaDeposit);

    void operatorDeposit(CafeteriaDeposit cafeteriaDeposit);

    CafeteriaDeposit getByDepositNoAndId(String arg0, Integer arg1);

    List<CafeteriaDepositRes> getCafeteriaDeposit(Map<String, Object> reqMap);

    Long getCafeteriaDepositSize(Map<String, Object> reqMap);

    CafeteriaDepositRes getCafeteriaDepositByDepositNo(String arg0);

    CafeteriaDeposit getById(Integer id);
}
