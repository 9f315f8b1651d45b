/*
 * Chooses the timeout pricing scheme for a member grade and handles delay notices for tickets.
 * getTimeOutPrice loads the grade's billing settings, falls back to the base setting, and lets
 * validGet pick the first one that is valid today. A self-repeating scheduled loop publishes the
 * delay-notice rows every minute, and msgGet returns the same rows on request. msgStop updates a
 * bill's timeout message status. Whether billing is on is read from parentchildflag on the brand
 * parameter set held by CacheService.
 */
package com.norsavan.impl;

import com.google.gson.JsonObject;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BillingSettingDao;
import com.norsavan.model.BillingSetting;
import com.norsavan.service.BillingSettingService;
import com.norsavan.service.CacheService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class BillingServiceImpl implements BillingSettingService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private BillingSettingDao billingSettingDao;
    @Autowired
    private CacheService cacheService;

    @Override
    public BillingSetting getTimeOutPrice(String memberGrade) {
        // Only a parentchildflag of 0 stops the lookup here, and the log line reads this as
        // billing switched off. Any other value continues.
        if (cacheService.getBrandparameterset().getParentchildflag() == 0) {
            log.info("商家已关闭计费功能，不继续收取超时费用");
            return null;
        }

        List<BillingSetting> billingSettings = billingSettingDao.getByPeopleType(memberGrade);
        // When the grade has no settings of its own, the single base setting is used instead. Null
        // is returned when there is no base setting either.
        if (Utils.isListNull(billingSettings)) {
            BillingSetting billingSetting = billingSettingDao.getBase();
            if (Objects.isNull(billingSetting)) {
                return null;
            }
            billingSettings.add(billingSetting);
        }

        return validGet(billingSettings);
    }

    BillingSetting validGet(List<BillingSetting> billingSettings) {
        for (BillingSetting billingSetting : billingSettings) {
            // A validityperiodflag of 1 skips the period check. Any other value needs
            // validityperiod in the form start--end, split at the first "--". If the text has no
            // "--", indexOf returns -1 and substring throws, so the setting is logged and skipped.
            if (billingSetting.getValidityperiodflag() != 1) {
                String validTime = billingSetting.getValidityperiod();
                try {
                    Date start = DateFormatThreadLocal.ymd.get().parse(validTime.substring(0, validTime.indexOf("--")));
                    Date end = DateFormatThreadLocal.ymd.get().parse(validTime.substring(validTime.indexOf("--") + 2));
                    // Today is formatted and parsed back with the same formatter, so it is
                    // compared at that formatter's precision. Both the start day and the end day
                    // therefore count as valid.
                    if (DateFormatThreadLocal.ymd.get().parse(DateFormatThreadLocal.ymd.get().format(new Date())).before(start) || DateFormatThreadLocal.ymd.get().parse(DateFormatThreadLocal.ymd.get().format(new Date())).after(end)) {
                        continue;
                    }
                } catch (Exception e) {
                    log.info("---------------计价方案[{}]时间存值[{}]不正确，检查后台存值", billingSetting.getBillingsettingname(), validTime);
                    continue;
                }
            }

            // Flag 1 checks today's weekday number and flag 2 checks today's day of month, each
            // against usedate by substring match. For example, usedate "15" accepts days 1, 5 and
            // 15. Any other flag applies no day rule.
            if (billingSetting.getUsedateflag() == 1) {
                if (!billingSetting.getUsedate().contains(String.valueOf(Utils.getWeekDay()))) {
                    continue;
                }
            } else if (billingSetting.getUsedateflag() == 2) {
                if (!billingSetting.getUsedate().contains(String.valueOf(Utils.getMonthDay()))) {
                    continue;
                }
            }
            return billingSetting;
        }
        return null;
    }

    /**
     * 一分钟执行一次数据检测（自身循环，随程序启动一次）
     */
    @Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
    public void tickDelayNotice() {
        // Each pass sleeps a minute first. An interrupt is swallowed and the loop keeps going, and
        // every continue below waits for the next pass.
        while (true) {
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException ignore) {
            }
            if (cacheService.getBrandparameterset() == null) {
                continue;
            }

            if (cacheService.getBrandparameterset().getParentchildflag() != 1) {
                // 表示未开启计费功能
                continue;
            }

            List<Map<String, String>> delayData = billingSettingDao.delayNoticeDataGet();
            if (Utils.isListNull(delayData)) {
                continue;
            }

            delayData.forEach(o -> {
                try {
                    // Each message has the form ticktimeout;tableno;delayTime;billid, built from
                    // the row's map values. A failure on one row is logged, and the remaining rows
                    // are still sent.
                    String msg = "ticktimeout;" + o.get("tableno") + ";" + o.get("delayTime") + ";" + o.get("billid");
                    MqPublisher.sendMessage(msg);
                } catch (Exception e) {
                    log.info("门票超时提醒发送失败", e);
                }
            });

        }
    }

    /**
     * 取消超时提醒
     */
    @Override
    public Map<String, Object> msgStop(String bizContent) {
        // bizContent must be a JSON object with a billid field, which is read as a string. The
        // reply always carries code "0" and a msg map whose single key maps to null.
        JsonObject jsonObject = JsonParse.parseObject(bizContent, JsonObject.class);
        billingSettingDao.updateTimeMsgStatus(jsonObject.get("billid").getAsString());

        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        return resultMap;
    }

    @Override
    public Map<String, Object> msgGet() {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        // The empty list is added first, so every early return below still carries a list key.
        resultMap.put("list", new ArrayList<>());
        if (cacheService.getBrandparameterset() == null) {
            return resultMap;
        }

        if (cacheService.getBrandparameterset().getParentchildflag() != 1) {
            // 表示未开启计费功能
            return resultMap;
        }

        // Runs the same query as the scheduled loop, but here the rows are logged and returned
        // rather than published.
        List<Map<String, String>> delayData = billingSettingDao.delayNoticeDataGet();
        if (Utils.isListNull(delayData)) {
            return resultMap;
        }

        log.info(">>>>>>>>>>门票超时订单[{}]", JsonParse.toJson(delayData));
        resultMap.put("list", delayData);
        return resultMap;
    }
}
