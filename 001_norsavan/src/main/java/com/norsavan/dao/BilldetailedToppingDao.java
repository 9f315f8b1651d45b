package com.norsavan.dao;

import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.model.BilldetailedTopping;
import java.util.List;

public interface BilldetailedToppingDao extends BaseDao<BilldetailedTopping> {

    List<BilldetailedTopping> getToppingByItem(String billdetailedid);

    List<Billdetailedtps> getTpsForUpload(List<String> billStrs);

    List<BilldetailedtpInfo> getTpInfoForUpload(List<String> billStrs);

    void cancle_toppingBuyAgainflag(String billdetailedid);

    void insert(List<BilldetailedTopping> addBilldetailedToppings);

    List<BilldetailedTopping> getByBillid(String billid);

    void replaceBatchInsert(List<BilldetailedTopping> replaceBilldetailedToppingList);

    List<Billdetailedtps> getTpsByItem(Integer billdetailedid);
}
