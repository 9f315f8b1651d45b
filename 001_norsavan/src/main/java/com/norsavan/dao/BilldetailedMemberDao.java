package com.norsavan.dao;

import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import java.util.List;
import java.util.Map;

public interface BilldetailedMemberDao extends BaseDao<BilldetailedMember> {

    String getpeoplenum(String billid);

    void mealMarkInit(List<BilldetailedMember> billdetailedMemberList);

    List<BilldetailedMember> getByBill(Billdetailedlist billdetailedlist);

    List<BilldetailedMember> getByBilldetailedmemberForGroup(String billid, String arg1, Integer membertype);

    List<BilldetailedMember> getByBillid(String billid);

    void updatefordiscount(BilldetailedMember billdetailedMember);

    List<BilldetailedMember> getDataForCloud(List<String> billStrs);

    List<Map<String, Object>> getBilldetailedMemberByBillids(List<Integer> billids);

    List<BilldetailedMember> getBilldetailedMemberGroupByBill(List<Integer> billidList);

    List<BilldetailedMember> getBilldetailedMemberByBill(List<Integer> billidList);

    BilldetailedMember getByUuid(String billdetailedmemberuuid);

    List<BilldetailedMember> getByBillForGroup(Billdetailedlist billdetailedlist);

    void deleteByBillid(String billid);

    List<BilldetailedMember> getByBilldetailedmemberFordelete(String billid);

    void deletefordelete(List<BilldetailedMember> billdetailedMemberList);


    void discountReset(String billid);

    List<BilldetailedMember> getspecialmembernum(String billid, String billdetailedid, Integer membertype);

    List<BilldetailedMember> getByBillForprint(Billdetailedlist billdetailedlist);

    List<BilldetailedMember> getAllByBillid(Integer billid);

    void mergeTableForUpdate(Map<String, Object> mergeMember);

    List<BilldetailedMember> getByBillZS(Billdetailed arg0);
}
