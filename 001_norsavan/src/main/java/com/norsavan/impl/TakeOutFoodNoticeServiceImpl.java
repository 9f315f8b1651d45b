/*
 * Serves two kinds of take-out notices by type and updates their status. getBackorder reads
 * type-11 notices and, as a side effect, marks as handled those whose bill is gone or belongs to
 * another pay date. getUrgeorder adds each type-13 notice's bill status. Both writer methods hold
 * one shared static lock and call through the Spring bean fetched from ApplicationContext. That
 * makes the @Transactional overloads of updateNoticeStatusF run through the proxy and commit
 * before the lock is released.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.dao.TakeOutFoodNoticeDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.model.TakeOutFoodNotice;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.TakeOutFoodNoticeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TakeOutFoodNoticeServiceImpl implements TakeOutFoodNoticeService{
    private Logger logger = Logger.getLogger("eco");
    @Autowired private TakeOutFoodNoticeDao  takeOutFoodNoticeDao;
    @Autowired private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired private BillPriceService billPriceService;
    @Autowired private CarryOverDateService carryOverDateService;
    @Autowired
    private ApplicationContext applicationContext;//获取bean的各种方式之一：自动注入

    @Override
    public Map<String, Object> getBackorder() {
        Map<String,Object> resMap = new HashedMap();
        resMap.put("code","0");
        resMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
        List<Map<String, Object>> mapList = takeOutFoodNoticeDao.queryNoticeByType(11);
        List<Map<String, Object>> resultList = new ArrayList<>();
        // paydate is the current business date from getDate(2). A notice is returned only when its
        // bill has this pay date or an empty one; a non-empty, different date marks the notice and
        // drops it.
        String paydate = carryOverDateService.getDate(2);
        if(mapList != null && mapList.size() > 0){
            for (Map<String, Object> map : mapList){
                // Each row must carry outorderid and id, since toString is called on both.
                String outorderid = map.get("outorderid").toString();
                Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(outorderid);
                //订单不存在,说明可能订单被删掉
                if (takeoutfoodbill == null){
                    logger.info("订单编号："+outorderid+"，存在退单申请，但是订单已不存在，系统自动处理该申请状态为已处理");
                    takeOutFoodNoticeDao.updateNoticeStatus(map.get("id").toString());
                    continue;
                }
                //订单日期不是本次营业产生的，比如订单时营业先前产生的，本次营业不作处理
                if(!StringUtils.isEmpty(takeoutfoodbill.getPaydate()) && !paydate.equals(takeoutfoodbill.getPaydate())){
                    takeOutFoodNoticeDao.updateNoticeStatus(map.get("id").toString());
                    continue;
                }
                resultList.add(map);
            }
        }
        resMap.put("list",resultList);
        return resMap;

    }

    @Override
    public Map<String, Object> getUrgeorder() {
        Map<String,Object> map = new HashedMap();
        map.put("code","0");
        map.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
        // Notices whose bill is missing stay in the list without a tofbstatur key, and a null
        // query result is returned as a null list.
        List<Map<String,Object>> resultList = takeOutFoodNoticeDao.queryNoticeByType(13);
        if(resultList != null && resultList.size() > 0){
            for(Map<String,Object> m : resultList){
                Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.getTakeOutBillBeanByOutorderid(m.get("outorderid").toString());
                //订单不存在时不设置订单状态
                if (takeoutfoodbill == null) continue;
                m.put("tofbstatur",takeoutfoodbill.getTofbstatur().intValue());
            }
        }
        map.put("list",resultList);
        return map;
    }
    /**
     * One lock guards both updateNoticeStatus and batchInserFromCloud, so within this JVM a status
     * update and a batch insert never overlap.
     */
    private static Object noticeObj = new Object();//操作接口
    @Override
    public Map<String, Object> updateNoticeStatus(String id) {
        synchronized (noticeObj) {
            TakeOutFoodNoticeService takeOutFoodNoticeService = applicationContext.getBean
                    ("takeOutFoodNoticeServiceImpl", TakeOutFoodNoticeService.class);//getBean方法返回的直接就是修饰的那个接口类型
            takeOutFoodNoticeService.updateNoticeStatusF(id);
        }
        Map<String,Object> map = new HashedMap();
        map.put("code","0");
        map.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
        return map;
    }

    /**
     * Runs in its own transaction only when called through the proxy, as updateNoticeStatus does.
     */
    @Transactional
    @Override
    public void updateNoticeStatusF(String id) {
        takeOutFoodNoticeDao.updateNoticeStatus(id);
    }

    private static Object batchInserObj = new Object();//操作接口
    @Override
    public void batchInserFromCloud(List<TakeOutFoodNotice> list ) {
        synchronized (noticeObj) {
            TakeOutFoodNoticeService takeOutFoodNoticeService = applicationContext.getBean
                    ("takeOutFoodNoticeServiceImpl", TakeOutFoodNoticeService.class);//getBean方法返回的直接就是修饰的那个接口类型
            takeOutFoodNoticeService.updateNoticeStatusF(list);
        }
    }

    /**
     * This list overload performs the batch insert of cloud notices in one transaction;
     * batchInserFromCloud reaches it through the proxy while holding the shared lock.
     */
    @Transactional
    @Override
    public void updateNoticeStatusF(List<TakeOutFoodNotice> list) {
        takeOutFoodNoticeDao.batchInserFromCloud(list);
    }

}
