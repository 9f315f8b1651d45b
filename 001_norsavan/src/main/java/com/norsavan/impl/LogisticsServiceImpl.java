/*
 * Runs the daily close that reports a store's business day to a logistics gateway, or checks
 * beforehand whether that close may proceed. The business date always comes from
 * carryOverDateService.getDate(1), and a stored Logisticsdayend with isok 1 for that date blocks
 * any repeat. A close queries BillDao for the day's figures and posts them to the gateway's
 * "logistics/markDay.do". When the gateway answers code 0, a success record is inserted locally.
 * Replies use code "0", "1" or "2" and a one-entry msg map from message key to arguments.
 */
package com.norsavan.impl;

import com.norsavan.common.HttpUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BillChainValidateDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.model.Billshift;
import com.norsavan.model.Configure;
import com.norsavan.model.Logisticsdayend;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LogisticsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogisticsServiceImpl implements LogisticsService {

    /**
     * Shared class-level log4j logger, used to trace the gateway URL and reply on the mode "1"
     * close.
     */
    public static Logger log = Logger.getLogger(LogisticsServiceImpl.class);

    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private BillDao billDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BillshiftDao billshiftDao;

    @Autowired
    private BillChainValidateDao billChainValidateDao;

    /**
     * Injected by bean name, so this field binds to the bean registered as "billPriceServiceImpl".
     */
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private PeriodschemetimeDao periodschemetimeDao;

    /**
     * isend 1 performs the close and isend 0 only runs the pre-checks. With any other isend, or
     * when logistics is off or buttmode is neither "1" nor "0", the default success map comes back
     * untouched.
     */
    public Map<String, Object> logisticsdayend(int isend, String epno) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", "0");
        // This success reply stays in place unless a branch below overwrites code and msg.
        map.put("msg", new HashedMap()  {{put("Successfuloperation!", null);}});
        if (isend == 1) {//手动结账
            Configure configure = cacheService.getConfigure();
            // In mode "1" the gateway receives order count, amount and cost. The mode "0" branch
            // further down sends only the count.
            if (configure != null && configure.getLogisticsisopen().equals("1") && configure.getButtmode().equals("1")) {//开启物流云且对接模式为1
                // Refuses a second close when a successful day-end record already exists for the
                // business date.
                Logisticsdayend logisticsdayend = billChainValidateDao.getDayEndSuccess(carryOverDateService.getDate(1));
                if (logisticsdayend != null && logisticsdayend.getIsok() == 1) {
                    map.put("code", "1");
                    map.put("msg", new HashedMap()  {{put("Accounthascloesdtoday,accounttobeclosedagainisnotallowed!", null);}});
                } else {
                    JSONObject result = new JSONObject();

                    Map<String, String> params = new HashMap<String, String>();
                    params = new HashMap<>();
                    // The store's ognid is needed both for the gateway parameters and for the bill
                    // queries, so a missing organization stops the close with code "1".
                    if (cacheService.getOrganizations() == null) {
                        map.put("code", "1");
                        map.put("msg", new HashedMap()  {{put("Storedoesnotexist", null);}});
                        return map;
                    }
                    params.put("ognid", cacheService.getOrganizations().getOgnid() + "");
                    params.put("day", carryOverDateService.getDate(1));

                    String totalPrice = "";
                    String costPrice = "";
                    String orderCount = "";
                    Map<String, String> selectfield = new HashMap<String, String>();
                    // The reply map doubles as the DAO query parameters, so its "date" and "ognid"
                    // entries stay in the map returned to the caller.
                    map.put("date", carryOverDateService.getDate(1));
                    map.put("ognid", cacheService.getOrganizations().getOgnid() + "");
                    totalPrice = billDao.getConsumeByDate(map);
                    costPrice = billDao.getChainRealpricetotal(map);
                    orderCount = billDao.getOrderCountByDate(map);
                    params.put("billcount", orderCount);
                    params.put("billamount", totalPrice);
                    params.put("billcost", costPrice);
                    log.info("手动日结gateway地址：" + PathUtil.getGatewayUrl() + "logistics/markDay.do");
                    // A null or empty reply is treated as a network failure and returns code "1"
                    // without recording anything.
                    String dayresult = HttpUtils.post(PathUtil.getGatewayUrl() + "logistics/markDay.do", params);
                    log.info("手动日结gateway返回值：" + dayresult);
                    if (dayresult == null || dayresult.equals("")) {
                        map.put("code", "1");
                        map.put("msg", new HashedMap()  {{put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);}});
                        return map;
                    }
                    result = JSONObject.fromObject(dayresult);
                    // The gateway's "code" must be an integer. Only 0 counts as accepted, and
                    // every other value is reported with the same network message.
                    if ((Integer) result.get("code") == 0) {
                        // Storing isok 1 for the business date makes later calls for that date hit
                        // the already-closed check.
                        Logisticsdayend dayend = new Logisticsdayend();
                        dayend.setCreatedate(new Date());
                        dayend.setIsok(1);
                        dayend.setDate(carryOverDateService.getDate(1));
                        dayend.setEpno(epno);
                        billChainValidateDao.insertdayend(dayend);
                        map.put("code", "0");
                        map.put("msg", new HashedMap()  {{put("Dailyclosedaccountsuccessfully", null);}});
                    } else {
                        map.put("code", "1");
                        map.put("msg", new HashedMap()  {{put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);}});
                    }
                }

            } else if (configure != null && configure.getLogisticsisopen().equals("1") && configure.getButtmode().equals("0")) {
                Logisticsdayend logisticsdayend = billChainValidateDao.getDayEndSuccess(carryOverDateService.getDate(1));
                if (logisticsdayend != null && logisticsdayend.getIsok() == 1) {
                    map.put("code", "1");
                    map.put("msg", new HashedMap()  {{put("Accounthascloesdtoday,accounttobeclosedagainisnotallowed!", null);}});
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params = new HashMap<>();
                    if (cacheService.getOrganizations() == null) {
                        map.put("code", "1");
                        map.put("msg", new HashedMap()  {{put("Storedoesnotexist", null);}});
                        return map;
                    }
                    params.put("ognid", cacheService.getOrganizations().getOgnid() + "");
                    String totalPrice = "";
                    String costPrice = "";
                    String orderCount = "";
                    map.put("date", carryOverDateService.getDate(1));
                    map.put("ognid", cacheService.getOrganizations().getOgnid() + "");
                    orderCount = billDao.getOrderCountByDate(map);
                    params.put("day", carryOverDateService.getDate(1));
                    params.put("billcount", orderCount);
                    params.put("billamount", "");
                    params.put("billcost", "");
                    String resultgateway = HttpUtils.post(PathUtil.getGatewayUrl() + "logistics/markDay.do", params);
                    if (resultgateway == null || resultgateway.equals("")) {
                        map.put("code", "1");
                        map.put("msg", new HashedMap()  {{put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);}});
                        return map;
                    }
                    JSONObject result = JSONObject.fromObject(resultgateway);
                    if ((Integer) result.get("code") == 0) {
                        Logisticsdayend dayend = new Logisticsdayend();
                        dayend.setCreatedate(new Date());
                        dayend.setIsok(1);
                        dayend.setDate(carryOverDateService.getDate(1));
                        dayend.setEpno(epno);
                        billChainValidateDao.insertdayend(dayend);
                        map.put("code", "0");
                        map.put("msg", new HashedMap()  {{put("Dailyclosedaccountsuccessfully", null);}});
                    } else {
                        map.put("code", "1");
                        map.put("msg", new HashedMap()  {{put("Thenetworkisweak,pleasetryagainortaketheautomaticdailyaccountclose", null);}});
                    }
                }

            }
        } else if (isend == 0) {//结账前检查
            // Pre-check order matters: an existing close is reported first, then unpaid bills,
            // then open shifts. This branch does not read the logistics configuration.
            Logisticsdayend logisticsdayend = billChainValidateDao.getDayEndSuccess(carryOverDateService.getDate(1));
            if (logisticsdayend != null && logisticsdayend.getIsok() == 1) {
                map.put("code", "1");
                map.put("msg", new HashedMap()  {{put("Accounthascloesdtoday,accounttobeclosedagainisnotallowed!", null);}});
            } else {
                // Any unpaid bill, with a count above zero, blocks a manual close.
                int isHasnotPayBill = billlistDao.isHasnotPayBill();
                if (isHasnotPayBill > 0) {
                    map.put("code", "1");
                    map.put("msg", new HashedMap()  {{put("Thestorehasanunpaidbillanddoesnotallowmanualdailyaccountclose.", null);}});
                } else {
                    // Open shifts on the business date return code "2", so the caller can tell
                    // this case from a hard refusal ("1").
                    int isnotcloseShiftnum = billshiftDao.isnotcloseShiftnum(carryOverDateService.getDate(1));
                    if (isnotcloseShiftnum > 0) {
                        List<Billshift> billshifts = billshiftDao.isnotcloseShiftinfos(carryOverDateService.getDate(1));
                        map.put("code", "2");
                        String msg = "";
                        // Joins shifts as "epno-epname" separated by "、"; two shifts
                        // ("01","Front") and ("02","Bar") give "01-Front、02-Bar". The separator is
                        // skipped by identity comparison with the last list element.
                        if (billshifts != null && billshifts.size() > 0) {
                            for (Billshift billshift : billshifts) {
                                msg += billshift.getEpno() + "-" + billshift.getEpname();
                                if (billshift != billshifts.get(billshifts.size() - 1)) {
                                    msg += "、";
                                }
                            }
                            // The anonymous map's initializer can only capture an effectively
                            // final variable, so the built string is copied first.
                            String finalMsg = msg;
                            // The "{0}" placeholder is filled from this one-element array when the
                            // message is resolved, either by the bundle or by messageSourceUtil's
                            // fallback formatting.
                            map.put("msg", new HashedMap()  {{put("Notclosedshift:{0}", new Object[]{finalMsg});}});
                        }
                    }
                }
            }

        }
        return map;
    }


}
