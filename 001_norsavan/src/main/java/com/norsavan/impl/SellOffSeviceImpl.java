/*
 * Parses a sell-off (沽清) request and stores it as a Guqing record plus a matching Guqinglog
 * history record. The main path is in toppingSellOff: getBean builds the base record, and the flag
 * picks which of value, value2 and value3 get the current period id, the business date or the
 * requested quantity. The record is then inserted, and getLogBean copies it into a log entry that
 * is inserted second.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.norsavan.bean.dish_selloff.SellOffReq;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Guqing;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.ISellOffService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.UserinfoService;

import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 沽清service implement
 */
@Service
public class SellOffSeviceImpl implements ISellOffService {
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private GuqingDao guqingDao;
    @Autowired
    private GuqinglogDao guqinglogDao;
    @Autowired
    private UserinfoService userInfoService;

    @Override
    public Map<String, Object> sellOffSet(String bizContent) {
        //解析沽请对象
        SellOffReq sellOffReq = JsonParse.parseObject(bizContent, SellOffReq.class);
        //查询员工
        userInfoService.getByEpnoOrPhone(sellOffReq.getEpno());

        switch (sellOffReq.getGuqingtype()) {
            default:break;

        }
        return null;
    }

    /**
     * The employee's epid becomes the waiter on the record, so userinfo must be non-null.
     */
    void toppingSellOff(SellOffReq sellOffReq, Userinfo userinfo) {
        Guqing sellOff = this.getBean(sellOffReq.getGuqingflag(), sellOffReq.getGuqingtype(), sellOffReq.getGuqingMsg(), userinfo.getEpid());

        // The period id is turned into text because every value slot holds a String.
        String ptid = String.valueOf(periodschemetimeService.getPtidNow(false));
        String businessDate = carryOverDateService.getDate(2);
        // Value slots shift by flag, e.g. flag 4 with quantity "5" gives value "5", value2 the
        // period id, value3 the business date. Flag 1 puts the period id in value instead.
        switch (sellOffReq.getGuqingflag()) {
            case 1:
                //时段沽清 传recipesid ,ptid ,businessdate
                sellOff.setValue(ptid);
                sellOff.setValue2(businessDate);
                sellOff.setDishesid(sellOffReq.getDishesid());
                break;
            // Flags 2 and 3 both store only the business date in value.
            case 2:
            case 3:
                //停售沽清 午，全天 停售 传recipesid，businessdate
                sellOff.setValue(businessDate);
                sellOff.setDishesid(sellOffReq.getDishesid());
                break;
            case 4:
                //数量沽清 值 recipesid，businessdate
                sellOff.setValue(sellOffReq.getValue());
                sellOff.setValue2(ptid);
                sellOff.setValue3(businessDate);
                sellOff.setDishesid(sellOffReq.getDishesid());
                break;
            // An unknown flag still saves and logs a record with no dish id and empty value slots.
            default:break;

        }

        //保存沽清
        this.saveSellOff(sellOff);
        //保存沽清日志
        this.saveSellOffLog(this.getLogBean(sellOff));
    }

    /**
     * 获取沽清bean
     * @param guqingFlag 沽清类型 ，1 ：时段沽清 ，2：停售沽清 ，3：全天停售，4：数量沽清
     * @param guqingType 沽清菜品类型 ，1 ： 菜单沽清 ，2 ： 套餐沽清，3 ：加料沽清，4：菜品沽清
     * @return Guqing沽清对象
     */
    Guqing getBean(int guqingFlag, int guqingType, String guqingMsg, int epid) {
        Guqing sellOff = new Guqing();
        sellOff.setGuqingid(IdUtil.randomUUID());
        sellOff.setGuqingflag(guqingFlag);
        sellOff.setGuqingtype(guqingType);
        sellOff.setWaiterepid(epid);
        sellOff.setGuqingMsg(guqingMsg);
        sellOff.setCreatedate(new Date());
        // The sell-off number is the current epoch time in milliseconds, not a sequence.
        sellOff.setGuqingno(System.currentTimeMillis());

        return sellOff;
    }

    /**
     * Only value and value2 are copied, so a quantity sell-off's business date in value3 does not
     * reach the log.
     */
    Guqinglog getLogBean(Guqing sellOff) {
        Guqinglog sellOffHistory = new Guqinglog();
        // The log takes its organisation from the store organisation, which is looked up again on
        // each call.
        sellOffHistory.setOgnid(organizationsDao.getStoreOrg().getOgnid());
        sellOffHistory.setGuqinglogid(IdUtil.randomUUID());
        sellOffHistory.setDishesid(sellOff.getDishesid());
        sellOffHistory.setDnid(sellOff.getDnid());
        sellOffHistory.setGuqingflag(sellOff.getGuqingflag());
        sellOffHistory.setWaiterepid(sellOff.getWaiterepid());
        sellOffHistory.setGuqingMsg(sellOff.getGuqingMsg());
        sellOffHistory.setGuqingtype(sellOff.getGuqingtype());
        // This timestamp is read separately, so it can differ by a few milliseconds from the
        // record's own number.
        sellOffHistory.setGuqingno(System.currentTimeMillis());
        sellOffHistory.setValue(sellOff.getValue());
        sellOffHistory.setValue2(sellOff.getValue2());
        // The shared guqingid links the log entry back to the saved record.
        sellOffHistory.setGuqingid(sellOff.getGuqingid());
        sellOffHistory.setTime(new Date());
        return sellOffHistory;
    }

    /**
     * 保存沽请
     */
    void saveSellOff(Guqing guqing) {
        guqingDao.insert(guqing);
    }

    /**
     * 保存沽请日志
     */
    void saveSellOffLog(Guqinglog guqinglog) {
        guqinglogDao.insert(guqinglog);
    }
}
