/*
 * Records refunds against a bill for a named operator and, when a member payment is refunded,
 * removes member pricing from the bill. insertBillPayList checks the operator and converts the
 * request's list of maps into RefundRecords. It finds the bill from the first record's bill
 * number, may reprice the bill, fills the shared bill, shift, date and payment-line fields on each
 * non-zero record, and then calls insertBillPayListInTrans through the Spring proxy. That last
 * step writes the bill update and the refund rows in one transaction, while every lookup and
 * external call before it runs outside it.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.google.gson.Gson;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billshift;
import com.norsavan.model.Organizations;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.RefundRecordsService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.VipConsumeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.AopContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RefundRecordsServiceImpl implements RefundRecordsService {
    private static final Logger logger = LoggerFactory.getLogger(RefundRecordsService.class);
    @Autowired
    private RefundRecordsDao refundRecordsDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BillPriceService billPriceService;
    @Autowired
    private VipConsumeService vipConsumeService;
    @Autowired
    private UserinfoService userInfoService;

    @Override
    public Map<String, Object> insertBillPayList(Map<String, Object> reqMap) throws Exception {
        Map<String, Object> resMap = new HashMap<>();
        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        Userinfo userinfo = userInfoService.getByEpnoOrPhone(reqMap.get("epno").toString());
        if (userinfo == null) {
            resMap.put("code", "0001");
            resMap.put("msg", new HashedMap() {{
                put("Operatordoesnotexist", null);
            }});
            return resMap;
        }
        List<RefundRecords> refundRecordsList = new ArrayList<RefundRecords>();
        List<Map<String, Object>> mapList = (List<Map<String, Object>>) reqMap.get("list");
        if (Utils.isListNull(mapList)) {
            return resMap;
        }
        // Read once before the loop, so every record in this request shares the same business
        // date, shift and operator.
        String paydate = carryOverDateService.getDate(2);
        // A null result means the operator has no open shift, and each record then gets shift 0.
        Billshift billShift = billshiftDao.isNotCloseShift(userinfo.getEpid());
        Organizations organizations = cacheService.getOrganizations();
        // Round-trips the maps through a JSON array string so Gson can bind them to RefundRecords
        // by field name.
        RefundRecords[] array = new Gson().fromJson(String.valueOf(JSONArray.fromObject(mapList)), RefundRecords[].class);
        List<RefundRecords> list = Arrays.asList(array);
        Billlist billlist = null;
        // Only the first record's bill number is used, and every record is attached to that one
        // bill; the earlier empty-list return guarantees get(0) exists.
        if (!StringUtils.isEmpty(list.get(0).getBillno())) {
            if (cacheService.getOmpSchema() == 1) {
                billlist = billlistDao.getByOmpBillNum(list.get(0).getBillno());
            } else {
                billlist = billlistDao.getByBillno(list.get(0).getBillno());
            }
        }
        Billlist billlistUpdate = null;
        // The member branch runs only when the bill was found and at least one record has pmtype
        // 2.
        if (billlist != null && list.stream().filter(r -> r.getPmtype() == 2).count() > 0) {
            // uploadToWenHeYou is called only when the organization's closeaccountsrefunt is 0,
            // and it runs before any local write, so a later failure here does not undo it.
            if (organizations.getCloseaccountsrefunt() == 0) {
                //对接文合优退款
                vipConsumeService.uploadToWenHeYou("refund", billlist.getBillid(), billlist.getBillno(), billlist.getMemberphone(), billlist.getCredit_amount(), organizations);
            }
            Table table = tableDao.get(billlist.getTableid());
            // Bills whose table number is "0000" or "000" keep their member data; the others are
            // repriced and cleared only if they have detail lines.
            if (table != null && !"0000".equals(table.getTableno()) && !"000".equals(table.getTableno())) {
                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billlist.getBillid());
                if (!Utils.isListNull(billdetailedlistList)) {
                    logger.info("账单号：" + billlist.getBillno() + "会员支付方式撤销成功，更新订单已点菜品会员优惠标识");
                    billPriceService.getBillPay(5, 0, table, billlist, billdetailedlistList, billlist.getMember(), -1, 1, 0, null, 0, 0,
                            null, 0, 0, null, null, 0, null, 0, 0, null);
                    //把会员信息卸载掉
                    billlist.setMembername("");
                    billlist.setMemberno("");
                    billlist.setMembertype("");
                    billlist.setMemberphone("");
                    billlist.setMembertypeid(0);
                    billlist.setDsid(0);
                    billlist.setMemberpricetype(0);
                    billlist.setDstype(0);
                    billlist.setMemberpriceflag(0);
                    billlist.setPricediff(0D);
                    // Only this branch sets billlistUpdate, so the bill row is rewritten only when
                    // member data was cleared.
                    billlistUpdate = billlist;
                }
            }
        }
        for (RefundRecords refundRecords : list) {
            // Zero-amount records are skipped, so they get no bill, shift or date values and are
            // never inserted.
            if (refundRecords.getAmount() == 0) {
                continue;
            }
            refundRecords.setBillid(billlist == null ? "" : billlist.getBillid());
            refundRecords.setOgnid(organizations.getOgnid());
            refundRecords.setPayuserid(userinfo.getEpid());
            refundRecords.setPayshift(billShift == null ? 0 : billShift.getShift());
            refundRecords.setPaydate(paydate);
            refundRecords.setPaytime(new Date());
            if (refundRecords.getRefundtype() == 1) {//退款在原支付上退
                refundRecords.setPaylines(billlist == null ? 0 : billlist.getPaylines());
            } else if (refundRecords.getRefundtype() == 2) {//另起一行退
                refundRecords.setPaylines(billlist == null ? 0 : (billlist.getPaylines() + 1));
            } else {//未退款到客人账户
                refundRecords.setPaylines(0);
            }
            refundRecordsList.add(refundRecords);
        }
        // Calling through the current proxy lets the @Transactional annotation on
        // insertBillPayListInTrans apply, which a plain this-call would bypass;
        // AopContext.currentProxy throws IllegalStateException unless proxy exposure is enabled.
        RefundRecordsServiceImpl self = ((RefundRecordsServiceImpl) AopContext.currentProxy());
        self.insertBillPayListInTrans(billlistUpdate, refundRecordsList);
        return resMap;
    }

    @Transactional
    public void insertBillPayListInTrans(Billlist billlist, List<RefundRecords> refundRecordsList) {
        if (billlist != null) {
            billlistDao.update(billlist);
        }
        if (!Utils.isListNull(refundRecordsList)) {
            refundRecordsDao.insertBillPayList(refundRecordsList);
        }
    }
}
