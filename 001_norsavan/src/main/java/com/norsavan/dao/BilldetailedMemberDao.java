/*
 * Reads and changes BilldetailedMember rows by bill id, by detail row, by uuid or by id lists, and
 * returns member counts and grouped views. Some reads take a whole Billdetailedlist or
 * Billdetailed and use its properties as the filter. Multi-argument reads bind their unannotated
 * arguments by position or compiled name, so argument order matters.
 */
package com.norsavan.dao;

import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;

public interface BilldetailedMemberDao extends BaseDao<BilldetailedMember> {

    /**
     * Boxed Integer, null when no value comes back.
     */
    Integer getpeoplenum(Serializable billid);

    /**
     * The whole list goes to the statement in one call under the key billdetailedMemberList.
     */
    void mealMarkInit(@Param("billdetailedMemberList") List<BilldetailedMember> billdetailedMemberList);

    /**
     * The Billdetailedlist entity itself is the parameter, so the statement reads its properties
     * directly; getByBillForGroup and getByBillForprint take the same argument.
     */
    List<BilldetailedMember> getByBill(Billdetailedlist billdetailedlist);

    /**
     * billid and billdetailedid share the type Serializable, so passing them in swapped order
     * compiles but matches the wrong rows; getspecialmembernum has the same three-argument shape.
     */
    List<BilldetailedMember> getByBilldetailedmemberForGroup(Serializable billid, Serializable billdetailedid, Integer membertype);

    List<BilldetailedMember> getByBillid(Serializable billid);

    void updatefordiscount(BilldetailedMember billdetailedMember);

    List<BilldetailedMember> getDataForCloud(@Param("billStrs") List<String> billStrs);

    /**
     * Returns raw row maps keyed by column label rather than entities.
     */
    List<Map<String, Object>> getBilldetailedMemberByBillids(@Param("billids") List<String> billids);

    List<BilldetailedMember> getBilldetailedMemberGroupByBill(@Param("billidList") List<String> billidList);

    List<BilldetailedMember> getBilldetailedMemberByBill(@Param("billidList") List<String> billidList);

    BilldetailedMember getByUuid(String billdetailedmemberuuid);

    List<BilldetailedMember> getByBillForGroup(Billdetailedlist billdetailedlist);

    void deleteByBillid(Serializable billid);

    /**
     * Returns the same element type that deletefordelete accepts under the key
     * billdetailedMemberList.
     */
    List<BilldetailedMember> getByBilldetailedmemberFordelete(Serializable billid);

    void deletefordelete(@Param("billdetailedMemberList") List<BilldetailedMember> billdetailedMemberList);


    void discountReset(Serializable billid);

    List<BilldetailedMember> getspecialmembernum(Serializable billid, Serializable billdetailedid, Integer membertype);

    List<BilldetailedMember> getByBillForprint(Billdetailedlist billdetailedlist);

    List<BilldetailedMember> getAllByBillid(Serializable billid);

    /**
     * The merge inputs come only from the keys of the supplied map.
     */
    void mergeTableForUpdate(Map<String, Object> mergeMember);

    List<BilldetailedMember> getByBillZS(Billdetailed billdetailed);
}
