/*
 * Sends one business day's sales totals to the order platform for comparison and records that day
 * locally once the platform confirms it. orderCheckToCloud first filters out runs that must not
 * happen, then works out the day to check and skips days already recorded in the BillValidate row.
 * It then aggregates totals by type, posts them as JSON, and passes the reply to
 * setLocalBillValidate. The BillValidate date is the last confirmed day, so a failed or
 * unparseable reply leaves it untouched and a later call retries the same day.
 */
package com.norsavan.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.OrderCheckBase;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.BillValidateDao;
import com.norsavan.dao.OrderCheckForCloudDao;
import com.norsavan.model.BillValidate;
import com.norsavan.model.OrderCheckData;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.OrderCheckForCloudService;
import com.norsavan.service.TaskService;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 请求订单中心对比营业数据
 */
@Service
public class OrderCheckForCloudServiceImpl implements OrderCheckForCloudService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private TaskService taskService;
    @Autowired
    private OrderCheckForCloudDao orderCheckForCloudDao;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private BillValidateDao billValidateDao;
    @Autowired
    private CacheServiceImpl cacheService;

    @Override
    public void orderCheckToCloud(String paydate) {
        // ompschema为1时不执行此任务
        if (cacheService.getOmpSchema() == 1 || Objects.isNull(cacheService.getOrganizations())) {
            return;
        }
        //是主机才执行
        if (!taskService.checkMaster()) {  // 副机不执行任务
            return;
        }

        BillValidate billValidate = billValidateDao.get();
        // getDate(2) supplies the reference date. Without it there is no day to derive, so the run
        // stops.
        String date = carryOverDateService.getDate(2);
        String lastDate = "";
        if (Objects.isNull(date)) {
            return;
        }

        // lastDate is the explicit paydate, re-formatted through the ymd formatter so it matches
        // the stored format. When paydate is null or empty, it is instead the day before the
        // reference date.
        try {
            if (!StringUtils.isEmpty(paydate)) {
                lastDate = ((DateFormat) DateFormatThreadLocal.ymd.get()).
                        format(((DateFormat) DateFormatThreadLocal.ymd.get()).parse(paydate));
            } else {
                lastDate = ((DateFormat) DateFormatThreadLocal.ymd.get()).format(
                        DateUtil.offsetDay(((DateFormat) DateFormatThreadLocal.ymd.get()).parse(date), -1));
            }
            // A day on or before the last confirmed date is skipped; for example, if the stored
            // date and lastDate are the same day, nothing is posted again. Any parse failure,
            // including a malformed paydate, ends the run without posting.
            if (!Objects.isNull(billValidate) &&
                    ((((DateFormat) DateFormatThreadLocal.ymd.get()).parse(lastDate).getTime() <= ((DateFormat) DateFormatThreadLocal.ymd.get()).parse(billValidate.getDate()).getTime()))) {
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }

        // Nothing is posted when Utils.isListNull reports no aggregate rows for the day, so the
        // BillValidate row also stays as it is.
        List<OrderCheckBase> orderCheckBase = orderCheckForCloudDao.getOrderCheckBase(lastDate);
        if (Utils.isListNull(orderCheckBase)) {
            return;
        }

        String orderCheckData = JsonParse.fastToJson(transrerPostData(lastDate, orderCheckBase));
        logger.info("请求订单中心[{}]比对营业日[{}]营业数据-->[{}]", PathUtil.getPZOrderPlatformUrl() + "order/orderCheck", lastDate, orderCheckData);

        String orderPlatRes = HttpClientUtils.endDatePost(PathUtil.getPZOrderPlatformUrl() + "order/orderCheck", orderCheckData);
        logger.info("请求订单中心比对营业日[{}]End，结果[{}]，营业数据", lastDate, orderPlatRes);

        setLocalBillValidate(billValidate, lastDate, orderPlatRes);
    }

    /**
     * Records lastDate only when the reply is non-empty, parses as JSON and carries success true.
     * A missing row, or one whose ognid is 0, is replaced by a new object and inserted; otherwise
     * the row loaded at the start of the run is updated in place.
     */
    private void setLocalBillValidate(BillValidate billValidate, String lastDate, String orderPlatRes) {
        if (!StringUtils.isEmpty(orderPlatRes)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONObject.parseObject(orderPlatRes);
            } catch (Exception e) {
                logger.info("调用订单中心比对营业数据失败，20分钟后系统将重新尝试调用");
                return;
            }

            if (jsonObject == null || !Boolean.TRUE.equals(jsonObject.getBoolean("success"))) {
                logger.info("调用订单中心比对营业数据失败，20分钟后系统将重新尝试调用");
                return;
            }

            boolean ifInsert = Objects.isNull(billValidate) || billValidate.getOgnid() == 0;
            if (ifInsert) {
                billValidate = new BillValidate();
            }

            billValidate.setOgnid(cacheService.getOrganizations().getOgnid());
            billValidate.setDate(lastDate);

            if (ifInsert) {
                billValidateDao.insert(billValidate);
            } else {
                billValidateDao.update(billValidate);
            }
        }
    }

    /**
     * Starts from the cached organisation id and the day, then copies each row's num and price
     * into the count/money pair chosen by its type, 1 to 5. Other types are ignored, a pair with
     * no matching row stays unset, and a later row of the same type overwrites an earlier one.
     */
    private OrderCheckData transrerPostData(String lastDate, List<OrderCheckBase> orderCheckBase) {
        OrderCheckData orderCheckData = new OrderCheckData();
        orderCheckData.setOgnId(cacheService.getOrganizations().getOgnid());
        orderCheckData.setPayDate(lastDate);
        orderCheckBase.forEach(o -> {
            switch (o.getType()) {
                case 1:
                    orderCheckData.setBillCount(o.getNum());
                    orderCheckData.setBillMoney(o.getPrice());
                    break;
                case 2:
                    orderCheckData.setRechargeCount(o.getNum());
                    orderCheckData.setRechargeMoney(o.getPrice());
                    break;
                case 3:
                    orderCheckData.setRechargeBackCount(o.getNum());
                    orderCheckData.setRechargeBackMoney(o.getPrice());
                    break;
                case 4:
                    orderCheckData.setLargeCount(o.getNum());
                    orderCheckData.setLargeMoney(o.getPrice());
                    break;
                case 5:
                    orderCheckData.setSpareCount(o.getNum());
                    orderCheckData.setSpareMoney(o.getPrice());
                    break;
                default:
                    break;
            }
        });

        return orderCheckData;
    }
}
