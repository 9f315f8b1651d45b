/*
 * Declares Membergrade access: lookup by id, by brand or in full, whole and selective insert and
 * update, paged search, and a batch update from a list. It also covers MemberShipLevelChg and
 * CityPayment reports, plus charge commit, cancel and invoice calls. Reports, prints and charges
 * take and return maps. printMemberShipLevelChg returns a string and can throw Jackson's
 * JsonProcessingException.
 */
package com.norsavan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.PrintMemberShipLevelChgBean;
import com.norsavan.common.DataPager;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Membergrade;
import com.norsavan.model.Organizations;
import java.util.List;
import java.util.Map;

public interface MembergradeService {

    Membergrade get(int mbgid);

    List<Membergrade> getAll();

    int insert(Membergrade membergrade);

    int insertSelective(Membergrade membergrade);

    int update(Membergrade membergrade);

    int updateSelective(Membergrade membergrade);

    List<Membergrade> searchPage(Map<String, Object> conditions, DataPager pager);

    void updateByList(List<Membergrade> membergradeList);

    Map<String, Object> getMemberGrade();

    List<Membergrade> getByBrandid(int brandid);

    Map<String, Object> addMemberShipLevelChg(MemberShipLevelChgBean mslcb);

    String printMemberShipLevelChg(PrintMemberShipLevelChgBean mslcb) throws JsonProcessingException;

    /**
     * cancelMemberShipLevelChg identifies its target by a businessno string and returns an int.
     */
    int cancelMemberShipLevelChg(String businessno);

    Map<String, Object> reportMemberShipLevelChg(Map<String, Object> reqMap);

    Map<String, Object> reportMemberCityPayment(Map<String, Object> reqMap);

    /**
     * chargeCommitOrCancle and the two print report calls declare throws Exception, so their
     * callers must handle a checked exception.
     */
    Map<String, Object> chargeCommitOrCancle(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> chargeCommitInvoice(Organizations organizations, String biz_id, Map<String, Object> reqMap, CityPayment cityPayment);

    /**
     * chargeCommitIncoiceS takes a string-to-string map m and a resMsg string on top of the
     * biz_id, request map and CityPayment that chargeCommitInvoice takes.
     */
    Map<String, Object> chargeCommitIncoiceS(String biz_id, Map<String, String> m, Map<String, Object> reqMap, String resMsg, CityPayment cityPayment);

    Map<String, Object> chargeCancleInvoice(Organizations organizations, String biz_id, Map<String, Object> reqMap);

    Map<String, Object> printReportMemberCityPayment(Map<String, Object> reqMap) throws Exception;

    Map<String, Object> printReportMemberShipLevelChg(Map<String, Object> reqMap) throws Exception;
}
