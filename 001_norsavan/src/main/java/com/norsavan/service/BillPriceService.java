package com.norsavan.service;

import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.CpqBean;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface BillPriceService {

    int getMaxBillid();

    int getMaxBillpayid();

    String getMaxBillno(String type);

    int getMaxBilldetailedid();

    int getMaxBilldetailedHurryId();

    int getMaxBillrecoveId();

    int getPtidNow(boolean isBussiness);

    List<Integer> getValidMenu(int ptid);

    List<Billdetailedlist> getDishesAfterBack(List<Billdetailedlist> dishesList);

    List<Billdetailedlist> mergeDishes(List<Billdetailedlist> dishesList, int backFlag);

    Billlist setBillByConculate(Billlist billlist, BillPriceBean billPriceBean);

    Billlist getBilllistNow(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type);

    BillPriceBean getBillPay(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type, int dsType, List<String> cpqList, int memberpricetype, int wxPreFlag, String memberGrade, double reserveBalance, int memberconsumeflag, String expandId, List<String> expandDish, double expandDiscount, List<BilldetailedMember> billdetailedMembers);

    int getAccountaccuracyType();

    void conculatePackWeightPrice(Billdetailedlist billdetailedlist);

    void conculatePackItemPrice(Billdetailedlist billdetailedlist, List<Billdetailedlist> billdetailedlists, int type);

    void conculateServiceAmount(Billlist billlist, List<Billdetailedlist> billdetailedlists, double serviceAmount);

    String getAccountaccuracyType(Integer arg0, Boolean arg1);

    String getMaxBillno(String type, String arg1);

    Map<String, Double> getMemberPrice(List<Billdetailedlist> billdetailedlists, int type);

    String getDate();

    BillPriceBean getBillPay(Integer arg0, Integer arg1, Table table, Billlist billlist, List<Billdetailedlist> billdetailedlistList, Integer member, Integer dsid, Integer arg7, Integer dstype, List<CpqBean> couponsused, Integer memberpricetype, Integer weixPreFlag, String membergrade, int reservebalance, Integer arg14, String couponId, List<String> discountNos, double discount, String arg18, Integer discountScope, double arg20, String arg21);

    Map<String, Double> getMemberPrice(String arg0, String arg1, List<Billdetailedlist> byBillid, Integer arg3);

    List<Map<String, Object>> doBuyagainBenefitList(List<Map<String, Object>> benefitList, List<BenefitVO> benefitVOList, List<Billdetailedlist> billdetailedlists);

    String precisionCalculateReturn(String arg0, Integer arg1);

    List<Billdetailedlist> mergeDishesForCustomer(List<Billdetailedlist> dishesList, int backFlag);
}
