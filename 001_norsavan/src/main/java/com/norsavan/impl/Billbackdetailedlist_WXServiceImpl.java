/*
 * Adds bill detail lines to a table's bill and reverses them, keeping bill-level amounts in step
 * through one injected DAO. insert stores each incoming detail row and passes its price times
 * count, with the bill id, to one of two bill updates chosen by lowestflag. tuiCaiOther and
 * quanDanTuiCai find the bill id from the table number. For each item they insert a copy of the
 * detail row with its counts negated, plus a back-detail record. quanDanTuiCai also zeroes the
 * bill's discount and fee fields and uses buildExistDishesList to net ordered rows against
 * already-returned rows.
 */
package com.norsavan.impl;

import com.norsavan.bean.BackDishesBean;
import com.norsavan.bean.BackDishesReq;
import com.norsavan.bean.BillBackDetail_WXBean;
import com.norsavan.bean.Billdetailedlist_WX;
import com.norsavan.bean.WXBillTotalBean;
import com.norsavan.dao.Billbackdetailedlist_WXDao;
import com.norsavan.model.Billlist_WX;
import com.norsavan.service.Billbackdetailedlist_WXService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class Billbackdetailedlist_WXServiceImpl implements Billbackdetailedlist_WXService {
    @Autowired
    private Billbackdetailedlist_WXDao billbackdetailedlist_WXDao;
    /**
     * One transaction covers every bill update and detail insert, so a runtime failure part-way
     * rolls back the rows already written for this bill.
     */
    @Transactional
    @Override
    public int insert(WXBillTotalBean bill) {
        // res sums the row counts from each detail insert; the bill updates are not counted, and
        // an empty detail list returns 0.
        int res = 0;
        bill.getTableNo();
        List<Billdetailedlist_WX> beanList = bill.getBilldetail_WX();
        for (Billdetailedlist_WX bean : beanList) {
            int lowestflag = bean.getLowestflag();
            if (lowestflag == 1) {
                // The amount is price times count, so 2 items at 12.5 pass 25.0; a lowestflag of
                // exactly 1 picks updateBillList, and any other value picks updateBillListForNo.
                billbackdetailedlist_WXDao.updateBillList(bean.getPrice() * bean.getCount(), bean.getBillid());
            } else {
                billbackdetailedlist_WXDao.updateBillListForNo(bean.getPrice() * bean.getCount(), bean.getBillid());
            }
            res += billbackdetailedlist_WXDao.insert(bean);
        }
        return res;

    }

    @Transactional
    private int tuiCaiOther(BackDishesReq bean) {
        int res = 0;
        BillBackDetail_WXBean bbBean = new BillBackDetail_WXBean();
        Integer tableNo = Integer.valueOf(bean.getTableNo());
            Integer billId = billbackdetailedlist_WXDao.getBillId(tableNo);
            List<BackDishesBean> beanList = bean.getBackDishesList();
            for (BackDishesBean entity : beanList) {
                Integer caiPinId = entity.getDishesId();
                // The fetched detail row is reused as the reversal row, so returning 2 of an item
                // inserts a copy with count -2 and czcount negated the same way.
                Billdetailedlist_WX bdBean = billbackdetailedlist_WXDao.findByBillID(billId, caiPinId);
                double count = entity.getCount();
                double czcount = entity.getCzcount();
                bdBean.setCount(0.0 - count);
                bdBean.setCzcount(0.0 - czcount);
                res = billbackdetailedlist_WXDao.insert(bdBean);

                // The same lowestflag split is used as in insert, now with a negative amount:
                // returning 2 at 8.0 passes -16.0.
                if (bdBean.getLowestflag() == 1) {
                    res = billbackdetailedlist_WXDao.updateBillListTuiCai((0.0 - count * bdBean.getPrice()), billId);
                } else {
                    res = billbackdetailedlist_WXDao.updateBillListForNoTuiCai(0.0 - count * bdBean.getPrice(), billId);
                }
                // One back-detail bean is shared by all loop passes, and each field is set again
                // before every insert.
                bbBean.setOgnid(bdBean.getOgnid());
                bbBean.setBilldetailedinvolveid(caiPinId);
                bbBean.setBilldetailedid(bdBean.getBilldetailedid());
                bbBean.setCount(entity.getCount());
                bbBean.setCzcount(entity.getCzcount());
                bbBean.setDbacktime(new Date());
                bbBean.setRemark(bean.getRemark());
                bbBean.setPrintbackflag(0);
                bbBean.setWaiterepid(bdBean.getWaiterepid());
                bbBean.setUseepid(bdBean.getUseepid());
                res = billbackdetailedlist_WXDao.insertBillBackDetail(bbBean);
            }

        // Each DAO call overwrites res, so the return value is only the last insertBillBackDetail
        // result.
        return res;
    }
    @Transactional
    private int quanDanTuiCai(BackDishesReq bean) {
        int res = 0;
        BillBackDetail_WXBean bbBean = new BillBackDetail_WXBean();
        Integer tableNo = Integer.valueOf(bean.getTableNo());
            Integer billId = billbackdetailedlist_WXDao.getBillId(tableNo);
            List<Billdetailedlist_WX> weiTuiBeanList = billbackdetailedlist_WXDao.findActiveCaiPin(billId);
            List<Billdetailedlist_WX> yiTuiBeanList = billbackdetailedlist_WXDao.findPassCaiPin(billId);
            // Active rows are netted against returned rows, so items that were already returned
            // are not reversed a second time.
            List<Billdetailedlist_WX> beanLists = buildExistDishesList(weiTuiBeanList, yiTuiBeanList);
            Billlist_WX bBean = billbackdetailedlist_WXDao.get(billId);

            // All discount and tea amounts are cleared, and consume falls back to the bill's
            // lowest value before updateFuWuFei saves the bill.
            bBean.setTea(0.0);
            bBean.setDiscountamount(0.0);
            bBean.setDandiscountamount(0.0);
            bBean.setNodisamount(0.0);
            bBean.setCandisamount(0.0);
            bBean.setLowcandisamount(0.0);
            bBean.setLownodisamount(0.0);
            bBean.setConsume(bBean.getLowest());
            // serviceamount is zeroed only when a service rate is set. Both branches then make the
            // same update call.
            if (bBean.getService() > 0) {
                bBean.setServiceamount(0.0);
                res = billbackdetailedlist_WXDao.updateFuWuFei(bBean);
            } else {
                res = billbackdetailedlist_WXDao.updateFuWuFei(bBean);
            }
            for (Billdetailedlist_WX bdbean : beanLists) {
                bbBean.setOgnid(bdbean.getOgnid());
                bbBean.setBilldetailedinvolveid(bdbean.getBilldetailedid());
                // The back record keeps the source detail id as billdetailedinvolveid and stores
                // that id plus one as billdetailedid.
                bbBean.setBilldetailedid(bdbean.getBilldetailedid() + 1);
                bbBean.setCount(bdbean.getCount());
                bbBean.setCzcount(bdbean.getCzcount());
                bbBean.setDbacktime(new Date());
                bbBean.setRemark(bean.getRemark());
                bbBean.setPrintbackflag(0);
                bbBean.setWaiterepid(bdbean.getWaiterepid());
                bbBean.setUseepid(bdbean.getUseepid());
                res = billbackdetailedlist_WXDao.insertBillBackDetail(bbBean);
                //应退多少
                double count = bdbean.getCount();
                double czcount = bdbean.getCzcount();
                // The counts negated here are the netted ones, so an item ordered 3 times and
                // returned once is reversed with count -2.
                bdbean.setCzcount(0.0 - czcount);
                bdbean.setCount(0 - count);
                res = billbackdetailedlist_WXDao.insert(bdbean);

            }
        return res;
    }

    // 构建存在的菜品列表
    private List<Billdetailedlist_WX> buildExistDishesList(List<Billdetailedlist_WX> orderDishesList, List<Billdetailedlist_WX> backDishesList) {
        List<Billdetailedlist_WX> existDishesList = new ArrayList<>();

        // With no returned rows, every ordered row is kept unchanged, whatever its count.
        if (backDishesList == null || backDishesList.size() == 0) {
            for (Billdetailedlist_WX orderDishes : orderDishesList) {
                existDishesList.add(orderDishes);
            }
        } else {
            for (Billdetailedlist_WX orderDishes : orderDishesList) {
                double count = orderDishes.getCount();
                double czcount=orderDishes.getCzcount();
                for (Billdetailedlist_WX backDishes : backDishesList) {
                    // Objects.equals matches the detail ids null-safely, even when they are boxed
                    // values.
                    if (Objects.equals(orderDishes.getBilldetailedid(), backDishes.getBilldetailedid())) {
                        // The counts of matching returned rows are added in. If those rows hold
                        // the negative counts the reversal methods write, an order of 3 with -1
                        // returned leaves 2, and 2 with -2 returned leaves 0.
                        count += backDishes.getCount();
                        czcount+=backDishes.getCzcount();
                    }
                }
                // Rows that net to zero or below are dropped. Kept rows are changed in place, so
                // the caller's list objects carry the netted counts.
                if (count > 0) {
                    orderDishes.setCount(count);
                    orderDishes.setCzcount(czcount);
                    existDishesList.add(orderDishes);
                }
            }
        }

        return existDishesList;
    }
}
