/*
 * Declares pricing and numbering operations around Billlist and Billdetailedlist objects. The
 * getMax methods take no input, dish-list transforms take and return List<Billdetailedlist>, and
 * void calculations can only work by changing the objects passed in. Two getBillPay overloads
 * gather table, bill, dish lines, member and discount inputs into a BillPriceBean, and
 * setBillByConculate takes a Billlist with a BillPriceBean and returns a Billlist.
 */
package com.norsavan.service;

import com.norsavan.bean.BenefitVO;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.CpqBean;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import java.util.List;
import java.util.Map;

public interface BillPriceService {

    /**
     * The getMax methods take no arguments, so each result can only come from state the
     * implementation reads; getMaxBillno differs by taking a String type and returning a String.
     */
    int getMaxBillid();

    int getMaxBillpayid();

    String getMaxBillno(String type);

    int getMaxBilldetailedid();

    int getMaxBilldetailedHurryId();

    int getMaxBillrecoveId();

    int getPtidNow(boolean isBussiness);

    List<Integer> getValidMenu(int ptid);

    /**
     * Values are boxed Double, so Map.get yields null for an absent key, and unboxing that null
     * into a double throws NullPointerException.
     */
    Map<String, Double> getMemberPrice(List<Billdetailedlist> billdetailedlists, int type);

    List<Billdetailedlist> getDishesAfterBack(List<Billdetailedlist> dishesList);

    List<Billdetailedlist> mergeDishesForCustomer(List<Billdetailedlist> dishesList, int backFlag);

    List<Billdetailedlist> mergeDishes(List<Billdetailedlist> dishesList, int backFlag);

    /**
     * Returns a Billlist while also taking one, so callers should use the returned object rather
     * than assume the argument was updated.
     */
    Billlist setBillByConculate(Billlist billlist, BillPriceBean billPriceBean);

    Billlist getBilllistNow(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type);

    BillPriceBean getBillPay(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type, int dsType, List<String> cpqList, int memberpricetype, int wxPreFlag, String memberGrade, double reserveBalance, int memberconsumeflag, String expandId, List<String> expandDish, double expandDiscount, List<BilldetailedMember> billdetailedMembers);

    void conculateServiceAmount(Billlist billlist, List<Billdetailedlist> billdetailedlists, double serviceAmount);

    int getAccountaccuracyType();

    void conculatePackWeightPrice(Billdetailedlist billdetailedlist);

    void conculatePackItemPrice(Billdetailedlist billdetailedlist, List<Billdetailedlist> billdetailedlists, int type);

    void conculatePackItemPrice(Billdetailed billdetailedlist, List<Billdetailed> billdetailedlists, int type);

    int getAccountaccuracyType(int type, boolean flag);

    String getDate();

    /**
     * Differs from the other getBillPay by two leading ints, a List<CpqBean> in place of
     * List<String>, an int discountScope and a trailing double and String; the adjacent ints arg0
     * and arg1 compile when swapped.
     */
    BillPriceBean getBillPay(int arg0, int arg1, Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, Integer member, Integer dsid, int type, int dsType, List<CpqBean> cpqList, int memberpricetype, int wxPreFlag, String memberGrade, double reserveBalance, int memberconsumeflag, String couponId, List<String> discountNos, double discount, List<BilldetailedMember> billdetailedMembers, int discountScope, double arg20, String arg21);

    List<Map<String, Object>> doBuyagainBenefitList(List<Map<String, Object>> benefitList, List<BenefitVO> benefitVOList, List<Billdetailedlist> billdetailedlists);

    /**
     * Works in double, where many decimal amounts are inexact; for example 0.1 + 0.2 evaluates to
     * 0.30000000000000004, so callers should not expect exact decimal equality.
     */
    double precisionCalculateReturn(double price, int type);
}
