/*
 * Keeps the store's Guqing table of dish, practice and topping sold-out rows in line with incoming
 * requests, and pushes each change out to other systems. KDS polling (kdsSellOff), direct callers
 * (setSellOfnew) and OSS pulls (pullSoldout) all end in per-unit loops. Each loop either deletes a
 * row through cancleGuqing or writes one through saveGuqing, then records a Guqinglog.
 * cacheService.getOmpSchema() picks the outbound path: schema 1 uploads through OSSUtil, any other
 * schema queues posts to the web ordering server and the gateway's eco.do. Failed web posts are
 * stored in WeixguqingInfo for weixGuqingrequest to resend, and sellOffControl uses the shared
 * ptid and businessDate fields to lift expired rows when the period or business date changes.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.norsavan.bean.SellOffReq;
import com.norsavan.bean.weixin.WeixGuqingDishes;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.OSSUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.dao.ToppingDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WeixguqingInfoDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Dishes;
import com.norsavan.model.Guqing;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Organizations;
import com.norsavan.model.Practice;
import com.norsavan.model.Topping;
import com.norsavan.model.Userinfo;
import com.norsavan.model.WeixguqingInfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.OrderCheckForCloudService;
import com.norsavan.service.PeriodschemetimeService;
import com.norsavan.service.PrivilegeService;
import com.norsavan.service.TaskService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.canpan.DishsService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class GuqingServiceImpl implements GuqingService {

    private static final Logger logger = LoggerFactory.getLogger(GuqingServiceImpl.class);
    @Autowired
    private GuqingDao guqingDao;

    @Autowired
    private PracticeDao practiceDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private GuqinglogDao guqinglogDao;
    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private MenuDao menuDao;
    /**
     * Supplies the cached store (Organizations), its parameter settings and the OMP schema flag.
     * Nearly every branch in this class forks on getOmpSchema() == 1, so a store's schema decides
     * whether changes go to OSS or to the web ordering server and eco.do.
     */
    @Autowired
    private CacheService cacheService;

    @Autowired
    private WeixguqingInfoDao weixguqingInfoDao;

    /**
     * Runs every outbound notification off the caller's thread: web ordering uploads, eco.do
     * calls, the full dish sync and the resend job. Exceptions thrown inside those tasks never
     * reach the method that queued them, and the tasks are not undone by a transaction rollback.
     */
    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private DishsService dishsService;

    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private IKdsService iKdsService;
    @Autowired
    private PeriodschemetimeService periodschemetimeService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private ToppingDao toppingDao;
    @Autowired
    private PackagedetailedDao packagedetailedDao;
    @Autowired
    private PrivilegeService privilegeService;

    @Autowired
    private UserinfoService userinfoService;

    @Autowired
    private OrderCheckForCloudService orderCheckForCloudService;

    /**
     * getThirdMorgInfo returns the merchant, brand and organization ids (fdc_merchantid,
     * fdc_thirdbrandid, fdc_thridognid) that every OSSUtil call in this class needs.
     */
    @Autowired
    private SyncDataToStoreDao syncDataToStoreDao;
    @Autowired
    BillPriceService billPriceService;
    @Autowired
    MenudishespriceDao menudishespriceDao;

    /**
     * Pulls the pending KDS sell-off requests for this store, applies each one through
     * setSellOfnew, then asks KDS to clear every handled id. Because rollbackFor is Exception, a
     * false answer from sellOffClear throws and rolls back every Guqing and log row written in the
     * loop. Notifications already queued on the executor are not rolled back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void kdsSellOff() {

        // A null or empty list returns before the gateway url is read, and sellOffClear is not
        // called.
        List<SellOffReq> sellOffReqs = iKdsService.sellOffGet(cacheService.getOrganizations().getOgnid());
        if (Utils.isListNull(sellOffReqs)) {
            return;
        }
        String url = PathUtil.getGatewayUrl();
        sellOffReqs.forEach(o -> {
            logger.info("开始执行kds沽清---[{}]", JSON.toJSONString(o));
            // The value KDS sent is always replaced by the current period id; setSellOfnew then
            // overwrites it again with the business date when the flag is 2.
            o.setValue(String.valueOf(periodschemetimeService.getPtidNow(false)));
            Map<String, Object> map = setSellOfnew(o, url);
            // The result map is only logged, so a request answered with a non-zero code neither
            // stops the loop nor keeps its id out of the clear below.
            logger.info("沽清结果,[{}]", JSON.toJSONString(languageDicService.messageSourceUtil("", map)));
        });
        // Clears all ids from the batch, including requests whose setSellOfnew answer was an error
        // code.
        boolean flag = iKdsService.sellOffClear(sellOffReqs.stream().map(SellOffReq::getKdsGuqingID)
                .collect(Collectors.toList()), cacheService.getOrganizations().getOgnid());
        if (!flag) throw new RuntimeException("kds清理沽清数据失败，事物进行回滚。");
    }

    @Transactional
    public Map<String, Object> setSellOfnew(SellOffReq selloffReq, String gatewayurl) {
        // Entry point for live requests: isSendOSSPMSMSG is true, so changes are uploaded to OSS
        // in schema 1.
        return setSellOfnew(selloffReq, gatewayurl, true);
    }

    /**
     * @param isSendOSSPMSMSG 真实沽清时调用, 为true；同步沽清信息给OSS消息时，设置为false
     */
    public Map<String, Object> setSellOfnew(SellOffReq selloffReq, String gatewayurl, boolean isSendOSSPMSMSG) {

        // Flag 2 replaces value with the business date from carryOverDateService.getDate(2), and
        // flag 1 replaces value2 with it. This happens before validation, so the caller's
        // SellOffReq is changed even when the request is later rejected.
        if (selloffReq.getGuqingflag() == 2 || selloffReq.getGuqingflag() == 1) {
            if (selloffReq.getGuqingflag() == 2) {
                selloffReq.setValue(carryOverDateService.getDate(2));
            } else {
                selloffReq.setValue2(carryOverDateService.getDate(2));
            }
        }

        // Answers use the class convention throughout: code "0" for success, another code for
        // failure, and msg set to a map whose single key is the message text with a null value.
        Map<String, Object> resultMap = new HashMap<String, Object>();

        // The lookup accepts either an employee number or a phone number. When validataUserInfo
        // returns false it has already filled resultMap with the error, so that map is returned
        // unchanged.
        Userinfo userinfo = userinfoService.getByEpnoOrPhone(selloffReq.getEpno());

        if (!userinfoService.validataUserInfo(resultMap, userinfo)) {
            return resultMap;
        }

        Organizations organizations = cacheService.getOrganizations();

        if (organizations == null) {

            resultMap.put("code", "1501");
            resultMap.put("msg", new HashedMap() {
                {
                    put("The" + "store" + "does"
                            + "not" + "exist" + "!", null);
                }
            });
            return resultMap;
        }

        // KDS沽清时校验操作权限
        if (!StringUtils.isEmpty(selloffReq.getKdsGuqingID())) {
            // Only requests that carry a KDS id are checked: flag 0 needs CancelGuQing, any other
            // flag needs GuQingSeting. A null from userAuth lets the request continue, and any
            // non-null map is returned as the answer.
            if (selloffReq.getGuqingflag() == 0) {
                resultMap = privilegeService.userAuth(userinfo.getEpid(), "CancelGuQing");
            } else {
                resultMap = privilegeService.userAuth(userinfo.getEpid(), "GuQingSeting");
            }
            if (resultMap != null) {
                return resultMap;
            }
        }

        // resultMap is null here whenever the privilege check passed, so it is recreated before
        // the success message is set.
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }

        // Default success answer. The error branches below overwrite code and msg in this same
        // map, while valid branches replace it with the map from handleSellOff.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successful" + "operation"
                        + "!", null);
            }
        });

        // Dish requests. Without a dish number, the caller's dnids are the unit list. With one,
        // the dish is looked up by number and all its units are taken from getDnnamesByDishesno.
        if (selloffReq.getGuqingtype() == 1) {
            if (selloffReq.getDishesno() == null) {
                logger.info("菜品沽清设置:菜品id：" + selloffReq.getDishesid() + "沽清类型：" + selloffReq.getGuqingflag());
                resultMap = handleSellOff(0, selloffReq, selloffReq.getDnids(), gatewayurl, organizations, userinfo, isSendOSSPMSMSG);
                // Any non-zero code from handleSellOff is returned at once; code 0 falls through
                // to the shared return at the end.
                if (!"0".equals(resultMap.get("code").toString())) {
                    return resultMap;
                }
            } else if (selloffReq.getDishesno() != null) {
                logger.info("KDS菜品沽清设置:菜品id：" + selloffReq.getDishesid() + "沽清类型：" + selloffReq.getGuqingflag());

                Dishes sellofdishes = dishesDao.getByDishesNo(selloffReq.getDishesno());
                if (sellofdishes == null) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {
                        {
                            put("Soldout" + "dish"
                                    + "does" + "not"
                                    + "exist",
                                    null);
                        }
                    });
                    return resultMap;
                }
                // The looked-up id replaces whatever dishesid the request carried, so a dish
                // number takes precedence over an id.
                selloffReq.setDishesid(sellofdishes.getDishesid());

                // Every unit of the dish is affected. An empty list makes handleSellOff answer
                // code 1 without writing anything.
                List<Integer> dnlist = dishesDao.getDnnamesByDishesno(selloffReq.getDishesno());
                resultMap = handleSellOff(0, selloffReq, dnlist, gatewayurl, organizations, userinfo, isSendOSSPMSMSG);
                if (!"0".equals(resultMap.get("code").toString())) {
                    return resultMap;
                }
            }
        } else if (selloffReq.getGuqingtype() == 2) {
            // Practice requests reuse dishesid as the practice id and always work on the single
            // unit 0. Flag 4 is rejected for practices before anything is written.
            logger.info("做法沽清设置:做法id：" + selloffReq.getDishesid() + "沽清类型：" + selloffReq.getGuqingflag());
            Practice practice = practiceDao.get(selloffReq.getDishesid());
            if (practice == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("The" + "practice" + "does"
                                        + "not" + "exist"
                                        + "," + "please"
                                        + "check" + "the"
                                        + "practice" + "parameters"
                                ,
                                null);
                    }
                });
                return resultMap;
            }
            if (selloffReq.getGuqingflag() == 4) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("It" + "is" + "clear"
                                        + "that" + "the"
                                        + "number" + "of"
                                        + "restrictions" + "is"
                                        + "not" + "supported"
                                        + "."
                                ,
                                null);
                    }
                });
                return resultMap;
            }
            List<Integer> integerList = new ArrayList<>();
            integerList.add(0);
            resultMap = handleSellOff(0, selloffReq, integerList, gatewayurl, organizations, userinfo, isSendOSSPMSMSG);
            if (!"0".equals(resultMap.get("code").toString())) {
                return resultMap;
            }
        } else if (selloffReq.getGuqingtype() == 3) {
            // Topping requests reuse dishesid as the topping id and always work on the single unit
            // -3. Unlike practices, they accept flag 4.
            logger.info("配料沽清设置:配料id：" + selloffReq.getDishesid() + "配料类型：" + selloffReq.getGuqingflag());
            Topping topping = toppingDao.get(selloffReq.getDishesid());
            if (topping == null) {
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {
                    {
                        put("ingredients" +
                                "do" + "not" + "exist",
                                null);
                    }
                });
                return resultMap;
            }
            List<Integer> integerList = new ArrayList<>();
            integerList.add(-3);
            resultMap = handleSellOff(0, selloffReq, integerList, gatewayurl, organizations, userinfo, isSendOSSPMSMSG);
            if (!"0".equals(resultMap.get("code").toString())) {
                return resultMap;
            }
        } else {
            // Any guqingtype other than 1, 2 or 3 ends with code 1, and nothing is written or
            // sent.
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Error" + "parameter"
                            + "of"
                            + "sold"
                            + "out"
                            + "method",
                            null);
                }
            });
            return resultMap;
        }
        return resultMap;
    }

    /**
     * @param isSendOSSPMSMSG 真实沽清时调用, 为true；同步沽清信息给OSS消息时，设置为false
     */
    @SuppressWarnings("serial")
    private Map<String, Object> handleSellOff(int isKDS, SellOffReq selloffReq, List<Integer> integerList,
                                              String gatewayurl,
                                              Organizations organizations,
                                              Userinfo userinfo,
                                              boolean isSendOSSPMSMSG) {

        // Handles one Guqing row per unit id for the request's dish, practice or topping. For each
        // unit it cancels or saves, uploads the set state to OSS in schema 1, then writes a log
        // row. The success map created here is returned unless an empty unit list or the
        // cancel-without-row path returns first.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successful" + "operation"
                        + "!", null);
            }
        });

        // An empty unit list answers code 1 before any database lookup.
        if (Utils.isListNull(integerList)) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Error" + "unit" + "of"
                                    + "sold" + "out"
                                    + "dish" + "unit",
                            null);
                }
            });
            return resultMap;
        }

        // 第三方信息
        String merchantId = "";
        String brandId = "";
        String ognId = "";
        // In schema 1 the OSS identity is read once per call and reused for every unit. In other
        // schemas the three ids stay empty, and uploadOssSoldout is never reached.
        if (cacheService.getOmpSchema() == 1) {
            Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
            merchantId = configfMap.get("fdc_merchantid").toString();
            brandId = configfMap.get("fdc_thirdbrandid").toString();
            ognId = configfMap.get("fdc_thridognid").toString();
        }

        boolean selloffflag;
        Guqing guqing;
        for (Integer integer : integerList) {
            // A fresh Guqing is made for each unit and replaced by the stored row when one exists.
            // After the branches below, guqing is therefore the row that was updated, inserted or
            // deleted.
            guqing = new Guqing();
            // Existing rows are matched on dishesid, unit and guqingtype, and only the first match
            // is used.
            List<Guqing> guqings = guqingDao.getByDishesidAndDnid(selloffReq.getDishesid(), integer,
                    selloffReq.getGuqingtype());

            Dishes dishes;
            // Only dish requests load the dish. Practices and toppings get an empty Dishes, so the
            // dishesno passed on for them is null.
            if (selloffReq.getGuqingtype() == 1) {
                dishes = dishesDao.get(selloffReq.getDishesid().intValue());
            } else {
                dishes = new Dishes();
            }
            selloffflag = true;

            // With a stored row, flag 0 means cancel, and so does flag 4 with an empty or zero
            // value. For example, flag 4 with value "0" deletes the row instead of limiting sales
            // to zero. A non-numeric value makes Integer.valueOf throw NumberFormatException.
            if (!Utils.isListNull(guqings)) {
                guqing = guqings.get(0);
                if (selloffReq.getGuqingflag() == 0) {
                    selloffflag = false;
                } else if (selloffReq.getGuqingflag() == 4) {
                    if (StringUtils.isEmpty(selloffReq.getValue()) || Integer.valueOf(selloffReq.getValue()) == 0) {
                        selloffflag = false;
                    }
                }
                if (!selloffflag) {
                    // The third argument decides whether cancleGuqing also notifies eco.do. isKDS
                    // is always 0 here and the flag is 0 or 4 in this branch, so eco.do is
                    // notified only when a dish (type 1) is cancelled with flag 0.
                    cancleGuqing(selloffReq, guqing,
                            isKDS == 1 || selloffReq.getGuqingflag() == 4 || selloffReq.getGuqingtype() == 3
                                    || selloffReq.getGuqingtype() == 2 ? 0 : 1, 1, isSendOSSPMSMSG);
                } else {
                    // Save type is 2 when a dish or topping row stored with flag 4 is switched to
                    // another flag, and 0 (update only) otherwise. For example, a stored flag 4
                    // with requested flag 1 gives 2. The stored flag is read as the argument is
                    // built, before saveGuqing overwrites it with the requested flag.
                    saveGuqing(gatewayurl, dishes, guqing, selloffReq, userinfo,
                            isKDS == 1 || selloffReq.getGuqingtype() == 2 ? 0
                                    : guqing.getGuqingflag() == 4 && selloffReq.getGuqingflag() != 4 ? 2 : 0,
                            organizations.getOgnno(), isSendOSSPMSMSG);
                }
            } else {
                // Without a stored row there is nothing to delete on cancel. cancleGuqing(null)
                // only validates flag 4; an error map is returned at once, otherwise this unit is
                // skipped without a log and the loop goes on. Example: flag 4 with an empty value
                // answers code 1; flag 0 answers code 0.
                if (selloffReq.getGuqingflag() == 0) {
                    selloffflag = false;
                } else if (selloffReq.getGuqingflag() == 4) {
                    if (StringUtils.isEmpty(selloffReq.getValue()) || Integer.valueOf(selloffReq.getValue()) == 0) {
                        selloffflag = false;
                    }
                }
                if (!selloffflag) {
                    Map<String, Object> cancelMap = cancleGuqing(selloffReq, null, 0, 1, isSendOSSPMSMSG);
                    if (!"0".equals(cancelMap.get("code").toString())) {
                        return cancelMap;
                    }
                    continue;
                }

                guqing.setDishesid(selloffReq.getDishesid());
                guqing.setDnid(integer);
                // An incoming guqingno is kept, as pullSoldout supplies one. Otherwise the current
                // epoch milliseconds become the number.
                if (null == selloffReq.getGuqingno()) {
                    guqing.setGuqingno(System.currentTimeMillis());
                } else {
                    guqing.setGuqingno(selloffReq.getGuqingno());
                }
                // Save type 1 makes saveGuqing insert a new row with a random guqingid.
                saveGuqing(gatewayurl, dishes, guqing, selloffReq, userinfo, 1, organizations.getOgnno(), isSendOSSPMSMSG);
            }

            // oss_server_pms_new 沽清
            if (cacheService.getOmpSchema() == 1) {
                // Only set rows are uploaded here. Cancelled rows were already sent by
                // cancleGuqing through uploadOssCancelSoldout, and selloffflag is false for them.
                if (guqing.getGuqingflag() != 0 && selloffflag) { // 为设置沽清状态
                    uploadOssSoldout(selloffReq, userinfo, merchantId, brandId, ognId, guqing, isSendOSSPMSMSG);
                }
            }

            // Every processed unit gets a log row, whether it was set or cancelled.
            saveGuqingLog(selloffReq, organizations, userinfo, guqing, isSendOSSPMSMSG);
        }

        return resultMap;
    }

    /**
     * Builds the OSS soldout JSON from the saved row and uploads it. Only live changes are sent
     * (isSendOSSPMSMSG true), so rows written from an OSS pull are not uploaded again. fdi_dnid is
     * always -3 whatever the row's unit, fdc_value2 is today's calendar date rather than the row's
     * value2, and the operator goes out as the user's OMP id; fdc_value carries the row's value as
     * saveGuqing set it.
     */
    private void uploadOssSoldout(SellOffReq selloffReq, Userinfo userinfo, String merchantId, String brandId, String ognId,
                                  Guqing guqing, boolean isSendOSSPMSMSG) {
        if (isSendOSSPMSMSG) { // 真实沽清
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date nowDate = new Date();
            int unitId = -3;
            JSONObject pmsJsonObject = new JSONObject();
            pmsJsonObject.put("fdi_ognid", ognId);
            pmsJsonObject.put("fdi_soldout_logid", guqing.getGuqingid());
            pmsJsonObject.put("fdi_dishesid", selloffReq.getDishesid());
            pmsJsonObject.put("fdi_dnid", unitId);
            pmsJsonObject.put("fdb_soldout_flag", guqing.getGuqingflag());
            pmsJsonObject.put("fdc_value", guqing.getValue());
            pmsJsonObject.put("fdc_value2", sdf.format(nowDate));
            pmsJsonObject.put("fdi_waiterepid", userinfo.getOmp_id());
            pmsJsonObject.put("fdi_createdate", sdfhms.format(nowDate));
            pmsJsonObject.put("fdc_soldout_msg", guqing.getGuqingMsg());
            pmsJsonObject.put("fdi_soldout_type", guqing.getGuqingtype());
            pmsJsonObject.put("fdc_soldout_no", guqing.getGuqingno());
            pmsJsonObject.put("fdb_channel", 1);

            OSSUtil.uploadSoldoutJson(merchantId, brandId, ognId, pmsJsonObject);
        }
    }

    /**
     * @param noticeWaiMai    1 时通知外卖解除沽清
     * @param noticeWeiXin    1 时通知微信点菜解除沽清
     * @param isSendOSSPMSMSG 真实沽清时调用, 为true；同步沽清信息给OSS消息时，设置为false
     */
    private Map<String, Object> cancleGuqing(SellOffReq sellOffReq, Guqing guqing, int noticeWaiMai, int noticeWeiXin, boolean isSendOSSPMSMSG) {
        // Deletes a stored row and spreads the cancellation. In schema 1 it uploads to OSS;
        // otherwise it queues a web ordering cancel and, when noticeWaiMai is 1, an eco.do call.
        // With a null row nothing is deleted or sent, and only a flag 4 request with an empty or
        // zero value turns the answer into code 1.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successful" + "operation"
                        + "!", null);
            }
        });

        if (guqing == null) {
            if (sellOffReq.getGuqingflag() == 4) {
                boolean success = true;
                if (StringUtils.isEmpty(sellOffReq.getValue()) || Integer.valueOf(sellOffReq.getValue()) == 0) {
                    success = false;
                }
                if (!success) {
                    resultMap.put("code", "1");
                    resultMap.put("msg", new HashedMap() {
                        {
                            put("Error" + "quantity"
                                    + "of"
                                    + "limited"
                                    + "sold"
                                    + "out", null);
                        }
                    });
                    return resultMap;
                }
            }
            return resultMap;
        }

        // Date-only format for OSS fdc_value2 and for the updated log's value2.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // oss_server_pms_new 取消沽清
        if (cacheService.getOmpSchema() == 1) {
            uploadOssCancelSoldout(sellOffReq, guqing, sdf, isSendOSSPMSMSG);
        }

        // For a dish row cancelled while it had flag 3, its log (found by the guqingid that
        // saveGuqingLog stored) is updated. isupload is reset to 0, value2 becomes today's date
        // and guqingid is cleared, so the log no longer points at the deleted row.
        if (sellOffReq.getGuqingtype() == 1) {
            if (guqing.getGuqingflag() == 3) {
                Guqinglog guqinglog = guqinglogDao.getByGuqingid(guqing.getGuqingid());
                if (guqinglog != null) {
                    guqinglog.setIsupload(0);
                    guqinglog.setValue2(sdf.format(new Date()));
                    guqinglog.setGuqingid("");
                    guqinglogDao.update(guqinglog);
                }
            }
        }

        // Read before the delete and captured by the eco.do task below for the store number.
        final Organizations organizations = cacheService.getOrganizations();

        // The delete uses the row's dishesid, dnid and guqingtype rather than its guqingid.
        guqingDao.deleteByDishesid(guqing.getDishesid(), guqing.getDnid(), guqing.getGuqingtype());

        // Every caller in this class passes noticeWeiXin as 1.
        if (noticeWeiXin == 1) {
            final List<WeixGuqingDishes> weixGuqingDishess = new ArrayList<>();
            WeixGuqingDishes weixGuqingDishes = new WeixGuqingDishes();
            weixGuqingDishes.setDid(guqing.getDishesid());
            weixGuqingDishes.setDuid(guqing.getDnid());
            weixGuqingDishes.setGuqingtype(guqing.getGuqingtype());
            // Practice rows also carry their id as mean_id, as guqingDishesSetting and
            // updateGuqingDishesStatus do for practices.
            if (guqing.getGuqingtype() == 2) {
                weixGuqingDishes.setMean_id(guqing.getDishesid());
            }
            weixGuqingDishess.add(weixGuqingDishes);
            if (cacheService.getOmpSchema() != 1) { // 非oss_server
                // Online 1 makes weixGuqing choose the cancel endpoints.
                threadPoolTaskExecutor.execute(new Thread(() -> weixGuqing(null, weixGuqingDishess, 1, OrderPlatformWebSocketServiceImpl.orderMode)));
                if (noticeWaiMai == 1) {
                    // dishStatusToECO 自行拼接 eco.do
                    final String gatewayurl = PathUtil.getGatewayUrl();
                    // The dish is loaded for its number, because eco.do identifies dishes by
                    // dishsno rather than by id.
                    final Dishes dishes = dishesDao.get(guqing.getDishesid());
                    threadPoolTaskExecutor
                            .execute(new Thread(() -> dishStatusToECO(guqing.getGuqingtype(),
                                    guqing.getGuqingflag(),
                                    dishes.getDishesno(),
                                    guqing.getDnid(), 1, organizations.getOgnno(), gatewayurl)));
                }
            }
        }
        return resultMap;
    }

    /**
     * 取消沽清通知oss_server_pms
     */
    private void uploadOssCancelSoldout(SellOffReq sellOffReq, Guqing guqing, SimpleDateFormat sdf, boolean isSendOSSPMSMSG) {
        // Sends the same payload shape as uploadOssSoldout, but with fdb_soldout_flag 0. The OSS
        // ids and the operator are looked up here because cancleGuqing receives neither; the
        // operator comes from the request's epno.
        if (isSendOSSPMSMSG) { // 真实沽清时调用, 为true；同步沽清信息给OSS消息时，设置为false
            Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();

            // 第三方信息
            String merchantId = configfMap.get("fdc_merchantid").toString();
            String brandId = configfMap.get("fdc_thirdbrandid").toString();
            String ognId = configfMap.get("fdc_thridognid").toString();

            SimpleDateFormat sdfhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 带时分秒日期
            int unitId = -3;

            Date nowDate = new Date();
            JSONObject pmsJsonObject = new JSONObject();

            Userinfo userinfo = userinfoService.getByEpnoOrPhone(sellOffReq.getEpno());
            pmsJsonObject.put("fdi_ognid", ognId);
            pmsJsonObject.put("fdi_soldout_logid", guqing.getGuqingid());
            pmsJsonObject.put("fdi_dishesid", sellOffReq.getDishesid());
            pmsJsonObject.put("fdi_dnid", unitId);
            pmsJsonObject.put("fdb_soldout_flag", 0);
            pmsJsonObject.put("fdc_value", guqing.getValue());
            pmsJsonObject.put("fdc_value2", sdf.format(nowDate));
            pmsJsonObject.put("fdi_waiterepid", userinfo.getOmp_id());
            pmsJsonObject.put("fdi_createdate", sdfhms.format(nowDate));
            pmsJsonObject.put("fdc_soldout_msg", guqing.getGuqingMsg());
            pmsJsonObject.put("fdi_soldout_type", guqing.getGuqingtype());
            pmsJsonObject.put("fdc_soldout_no", guqing.getGuqingno());
            pmsJsonObject.put("fdb_channel", 1);

            OSSUtil.uploadSoldoutJson(merchantId, brandId, ognId, pmsJsonObject);
        }
    }

    /**
     * @param type             0 只更新；2 更新后再插入；其他只插入
     * @param isSendOSSPMSMSG  真实沽清时调用, 为true；同步沽清信息给OSS消息时，设置为false
     */
    private void saveGuqing(String gatewayurl, Dishes dishes, Guqing guqing, SellOffReq selloffReq,
                            Userinfo userinfo, int type, String ognno,
                            boolean isSendOSSPMSMSG) {
        // Copies the request onto the row and persists it according to type. Type 0 only updates;
        // type 2 updates, then inserts a second row under a new random guqingid; any other type
        // only inserts. value depends on the flag: 1 stores the current period id, 3 the business
        // date, and every other flag copies the request value.
        guqing.setGuqingflag(selloffReq.getGuqingflag());
        if (selloffReq.getGuqingflag() == 1) {// 设置当前时间段不再销售并锁定到当前时间段结束
            guqing.setValue(String.valueOf(periodschemetimeService.getPtidNow(false)));
        } else if (selloffReq.getGuqingflag() == 3) {
            guqing.setValue(carryOverDateService.getDate(2));
        } else {
            guqing.setValue(selloffReq.getValue());
        }

        // For flag 4, value keeps the request value (read as the limit quantity by
        // guqingDishesSetting), and value2 records the period the limit was set in.
        if (selloffReq.getGuqingflag() == 4) {
            guqing.setValue2(String.valueOf(periodschemetimeService.getPtidNow(false)));
        } else {
            guqing.setValue2(selloffReq.getValue2());
        }
        // The operator is always the resolved user's epid, never an id taken from the request.
        guqing.setWaiterepid(userinfo.getEpid());
        guqing.setGuqingMsg(selloffReq.getGuqingMsg());
        // A null guqingtype keeps whatever type the row already had.
        if (selloffReq.getGuqingtype() != null) {
            guqing.setGuqingtype(selloffReq.getGuqingtype());
        }
        // On the update-only path, notification is sent only for flag 4 with a value other than
        // "". A changed limit quantity is therefore propagated, while other updates to an existing
        // row are not.
        if (type == 0) {
            //type=0 不做insert，只做update
            guqingDao.update(guqing);
            if (guqing.getGuqingflag() == 4 && !"".equals(selloffReq.getValue())) {
                guqingDishesSetting(gatewayurl, dishes.getDishesno(), 0, ognno, guqing, isSendOSSPMSMSG);
            }
        } else {
            // Type 2 updates the old row first, then falls through to the insert below with a new
            // guqingid, so both rows are written.
            if (type == 2) {
                guqingDao.update(guqing);
            }
            // Creation time comes from the request when it has one, as pullSoldout sets it.
            // Otherwise it is now, except that flag 4 uses midnight of the business date. If that
            // parse fails, createdate is left as it was.
            if (null == selloffReq.getCreatedate()) {
                if (guqing.getGuqingflag() != 4) {
                    guqing.setCreatedate(new Date());
                } else {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        guqing.setCreatedate(df.parse(carryOverDateService.getDate(2) + " 00:00:00"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                guqing.setCreatedate(selloffReq.getCreatedate());
            }
            guqing.setGuqingid(IdUtil.randomUUID());
            guqingDao.insert(guqing);
            // In schema 1 inserts are not announced here; handleSellOff uploads them to OSS after
            // this returns.
            if (cacheService.getOmpSchema() != 1) {// 非OSS_SERVER版本
                guqingDishesSetting(gatewayurl, dishes.getDishesno(), 0, ognno, guqing, isSendOSSPMSMSG);
            }
        }
    }

    private void saveGuqingLog(SellOffReq selloffReq, Organizations organizations,
                               Userinfo userinfo, Guqing guqing,
                               boolean isSendOSSPMSMSG) {

        // Requests that carry dnids get a log per unit that mirrors the saved row's values.
        // Requests without them get a log with dnid 0 and the raw request values.
        if (selloffReq.getDnids() != null && selloffReq.getDnids().size() > 0) {
            // 日志更新
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Guqinglog guqinglog = new Guqinglog();
            guqinglog.setDishesid(selloffReq.getDishesid());
            guqinglog.setDnid(guqing.getDnid());
            guqinglog.setGuqingflag(selloffReq.getGuqingflag());
            if (selloffReq.getGuqingflag() == 1) {// 设置当前时间段不再销售并锁定到当前时间段结束
                guqinglog.setValue(String.valueOf(periodschemetimeService.getPtidNow(false)));
            } else if (selloffReq.getGuqingflag() == 3) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                guqinglog.setValue(format.format(new Date()));
            } else {
                guqinglog.setValue(selloffReq.getValue());
            }
            if (selloffReq.getGuqingflag() == 4) {
                guqinglog.setValue2(String.valueOf(periodschemetimeService.getPtidNow(false)));
            } else {
                guqinglog.setValue2(selloffReq.getValue2());
            }
            // Only flag 3 logs keep the row's guqingid, which lets cancleGuqing find and update
            // the log when that row is cancelled.
            if (selloffReq.getGuqingflag() == 3) {
                guqinglog.setGuqingid(guqing.getGuqingid());
            } else {
                guqinglog.setGuqingid("");
            }
            guqinglog.setWaiterepid(userinfo.getEpid());
            if (selloffReq.getGuqingtype() != null) {
                guqinglog.setGuqingtype(selloffReq.getGuqingtype());
            }
            // The business date is parsed with a date-time pattern; any ParseException falls back
            // to the current time.
            try {
                guqinglog.setTime(sdf.parse(carryOverDateService.getDate(2)));
            } catch (ParseException e) {
                guqinglog.setTime(new Date());
            }
            guqinglog.setOgnid(organizations.getOgnid());
            guqinglog.setGuqinglogid(IdUtil.randomUUID());
            guqinglog.setGuqingMsg(selloffReq.getGuqingMsg());
            guqinglog.setGuqingno(guqing.getGuqingno());

            // A log that carries a guqingid is inserted only if none exists for that id, so
            // repeating the same flag 3 set does not duplicate it. Logs without a guqingid are
            // always inserted.
            if (!guqinglog.getGuqingid().isEmpty()) {
                Guqinglog log = guqinglogDao.getByGuqingid(guqinglog.getGuqingid());
                if (log == null) {
                    guqinglog.setGuqinglogid(IdUtil.randomUUID());
                    guqinglogDao.insert(guqinglog);
                }
            } else {
                guqinglog.setGuqinglogid(IdUtil.randomUUID());
                guqinglogDao.insert(guqinglog);
            }
        } else {
            // 没有具体哪个菜品 和 规格 日志保持原
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Unlike the branch above, value and value2 are copied as given, without the period or
            // date substitutions, and no guqingid is stored.
            Guqinglog guqinglog = new Guqinglog();
            guqinglog.setDishesid(selloffReq.getDishesid());
            guqinglog.setDnid(0);// 没有具体哪个菜品 和 规格
            guqinglog.setGuqingflag(selloffReq.getGuqingflag());
            guqinglog.setValue(selloffReq.getValue());
            guqinglog.setWaiterepid(userinfo.getEpid());
            if (selloffReq.getGuqingtype() != null) {
                guqinglog.setGuqingtype(selloffReq.getGuqingtype());
            }
            try {
                guqinglog.setTime(sdf.parse(carryOverDateService.getDate(2)));
            } catch (ParseException e) {
                guqinglog.setTime(new Date());
            }
            guqinglog.setValue2(selloffReq.getValue2());
            guqinglog.setOgnid(organizations.getOgnid());
            guqinglog.setGuqinglogid(IdUtil.randomUUID());
            guqinglog.setGuqingMsg(selloffReq.getGuqingMsg());
            guqinglog.setGuqingno(guqing.getGuqingno());
            guqinglogDao.insert(guqinglog);
        }
    }

    /**
     * Collects the rows getDishesByDateOrPtid returns for the business date and period and
     * announces them, with is_onine as the online state. Outside schema 1, web ordering gets
     * dishes and practices as two separate uploads (toppings are not included), and eco.do is
     * called when gatewayurl is non-empty. Nothing is deleted here; sellOffControl deletes the
     * rows from getGuqingList itself.
     */
    @Override
    @NotTransactional
    public List<Guqing> updateGuqingDishesStatus(String gatewayurl, String guqingdate, int ptid, int is_onine,
                                                 String ognno) {
        // 获取对应时间段沽清菜品

        List<Guqing> gqList = guqingDao.getDishesByDateOrPtid(guqingdate, ptid);


        if (gqList != null && gqList.size() != 0) {
            // 通知微信解除沽清
            List<WeixGuqingDishes> weixGuqingDishess = new ArrayList<>();
            List<WeixGuqingDishes> weixGuqingpratices = new ArrayList<>();

            // The list is split by type because weixGuqing picks its endpoint from the first
            // element's type, so a mixed list would all be sent to a single endpoint.
            List<Guqing> praticesgq = gqList.stream().filter(guqing -> guqing.getGuqingtype() == 2).collect(Collectors.toList());
            List<Guqing> dishesgq = gqList.stream().filter(guqing -> guqing.getGuqingtype() == 1).collect(Collectors.toList());

            for (Guqing guqing : dishesgq) {
                WeixGuqingDishes weixGuqingDishes = new WeixGuqingDishes();
                weixGuqingDishes.setDid(guqing.getDishesid());
                weixGuqingDishes.setDuid(guqing.getDnid());
                weixGuqingDishes.setGuqingtype(guqing.getGuqingtype());
                weixGuqingDishess.add(weixGuqingDishes);
            }

            for (Guqing guqing : praticesgq) {
                WeixGuqingDishes weixGuqingpratice = new WeixGuqingDishes();
                weixGuqingpratice.setDid(guqing.getDishesid());
                weixGuqingpratice.setDuid(guqing.getDnid());
                weixGuqingpratice.setGuqingtype(guqing.getGuqingtype());
                weixGuqingpratice.setMean_id(guqing.getDishesid());
                weixGuqingpratices.add(weixGuqingpratice);
            }
            if (cacheService.getOmpSchema() != 1) {
                // 非 oss_server 版本
                threadPoolTaskExecutor.execute(()->weixGuqing(null, weixGuqingDishess, is_onine, OrderPlatformWebSocketServiceImpl.orderMode));
                threadPoolTaskExecutor.execute(()->weixGuqing(null, weixGuqingpratices, is_onine, OrderPlatformWebSocketServiceImpl.orderMode));
            }
            logger.info("解除沽清菜品id" + Joiner.on(",").join(gqList.stream().map(Guqing::getDishesid).collect(Collectors.toList())));
        }

        // 通知三方解除沽清菜品
        if ("".equals(gatewayurl)) {
            return gqList;
        } else {
            if (gqList != null && gqList.size() != 0) {
                if (cacheService.getOmpSchema() != 1) {
                    // 非 oss_server 版本
                    threadPoolTaskExecutor.execute(() -> {
                        for (Guqing gq : gqList) {
                            dishStatusToECO(gq.getGuqingtype(), gq.getGuqingflag(), gq.getDishesno(), gq.getDnid(), is_onine, ognno, gatewayurl);
                        }
                    });
                }

            }
        }
        return gqList;
    }

    /**
     * @param guqingtype 1菜品2做法
     * @param guqingflag 4限制
     */
    private void dishStatusToECO(int guqingtype, int guqingflag, String dishesno, int dnid, int is_online,
                                 String ognno, String gatewayurl) {

        // Sends one dish's online state to the gateway's eco.do with method dishStatus, then
        // repeats for the package dishes found through packagedetailedDao. Nothing is sent in
        // schema 1, for non-dish types, for dishes the menu does not mark as takeout food, or for
        // flag 4.
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        // 做法过滤
        if (guqingtype != 1) {
            return;
        }
        //非外卖菜品不处理
        if (menuDao.isTakeoutfood(dishesno) == 0) {
            return;
        }
        //限制，库存调整不处理
        if (guqingflag == 4) {
            return;
        }
        // 通知三方解除沽清菜品
        net.sf.json.JSONObject bizContent = new net.sf.json.JSONObject();
        bizContent.put("store_id", 0);
        bizContent.put("dishsno", dishesno);
        bizContent.put("is_online", is_online);

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "dishStatus");
        params.put("posNo", ognno);
        params.put("bizContent", bizContent.toString());

        // Only a null answer, which is logged as a timeout, triggers up to 10 more immediate
        // attempts with no pause between them. Retrying stops at the first non-empty answer, and
        // an empty-string first answer is not retried.
        String ecoResult = HttpClientUtils.httpPost(gatewayurl + "eco.do", params);
        String msg;
        if (is_online == 0) {
            msg = "已沽清";
        } else {
            msg = "取消沽清";
        }
        logger.info("------通知eco菜品：[" + dishesno + "]" + msg + "，结果：" + ecoResult);
        if (ecoResult == null) {
            logger.info("------通知eco菜品：[" + dishesno + "]" + msg + "超时，系统再次通知");
            for (int i = 0; i < 10; i++) {
                String ecoResultagain = HttpClientUtils.httpPost(gatewayurl + "eco.do", params);
                if (!StringUtils.isEmpty(ecoResultagain)) {
                    logger.info("------再次通知eco菜品：[" + dishesno + "]" + msg + "，结果：" + ecoResultagain);
                    break;
                }
            }
        }
        // Package members are followed only from a dish whose packflag is not 1. Each member found
        // gets its own recursive call with unit 0 and the same flag and online state, and the same
        // rules then apply to that member.
        Dishes dishes = dishesDao.getByDishesNo(dishesno);

        if (dishes != null && dishes.getPackflag() != 1) {
            Map<String, Object> packdetailedMap = new HashMap<>();
            packdetailedMap.put("dishesid", dishes.getDishesid());
            packdetailedMap.put("dnid", dnid);
            packdetailedMap.put("is_online", is_online);

            List<Map<String, Object>> packageDishesnoList = packagedetailedDao.getByDishesid(packdetailedMap);

            if (!Utils.isListNull(packageDishesnoList)) {
                for (Map pack : packageDishesnoList) {
                    dishStatusToECO(1, guqingflag, pack.get("dishesno").toString(), 0, is_online, ognno, gatewayurl);
                }
            }
        }
    }

    /**
     * Public entry for callers outside this class. It always treats the change as live, so in
     * schema 1 the row is uploaded to OSS.
     */
    @Override
    public void guqingDishesSetting(String gatewayurl, String dishesno, int is_onine, String ognno, Guqing guqing) {
        guqingDishesSetting(gatewayurl, dishesno, is_onine, ognno, guqing, true);
    }

    /**
     * 微信点菜和配置对接ECO共用同一个方法
     */
    private void guqingDishesSetting(String gatewayurl, String dishesno, int is_onine, String ognno, Guqing guqing,
                                     boolean isSendOSSPMSMSG) {


        // Announces a set row. In schema 1 it uploads to OSS, and because no request user is
        // passed, the operator is looked up under the fixed epno -999. In other schemas it queues
        // a web ordering upload and, when the gateway url is non-empty, an eco.do call.
        if (cacheService.getOmpSchema() == 1) {
            if (isSendOSSPMSMSG) { // 真实沽清
                Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
                // 第三方信息
                String merchantId = configfMap.get("fdc_merchantid").toString();
                String brandId = configfMap.get("fdc_thirdbrandid").toString();
                String ognId = configfMap.get("fdc_thridognid").toString();

                SellOffReq selloffReq = new SellOffReq();
                selloffReq.setDishesid(guqing.getDishesid());
                selloffReq.setEpno("-999");

                Userinfo userinfo = userinfoService.getByEpnoOrPhone(selloffReq.getEpno());
                // oss_server 沽清
                uploadOssSoldout(selloffReq, userinfo, merchantId, brandId, ognId, guqing, isSendOSSPMSMSG);
            }
        } else {
            // 非 oss_server
            // 通知微信设置菜品沽清
            List<WeixGuqingDishes> weixGuqingDishess = new ArrayList<>();
            WeixGuqingDishes weixGuqingDishes;
            if (guqing.getGuqingtype() == 1 || guqing.getGuqingtype() == 3) {
                weixGuqingDishes = new WeixGuqingDishes();
                weixGuqingDishes.setDid(guqing.getDishesid());
                weixGuqingDishes.setDuid(guqing.getDnid());
                // For flag 4 the row's value becomes the limit number: "12.0" gives 12, and null
                // or empty gives 0. weixGuqing sends numbers above 0 to the limit endpoints, so a
                // limit of 0 goes to the plain sold-out endpoint.
                if (guqing.getGuqingflag() == 4) {
                    weixGuqingDishes.setNumber(Double
                            .valueOf(guqing.getValue() == null || "".equals(guqing.getValue()) ? "0" : guqing.getValue())
                            .intValue());
                }
                weixGuqingDishes.setGuqingtype(guqing.getGuqingtype());
                weixGuqingDishess.add(weixGuqingDishes);
            } else if (guqing.getGuqingtype() == 2) {
                // Practice entries carry only mean_id and type, with no unit. For any other type
                // the list stays empty, and weixGuqing returns without posting.
                weixGuqingDishes = new WeixGuqingDishes();
                weixGuqingDishes.setMean_id(guqing.getDishesid());
                weixGuqingDishes.setGuqingtype(guqing.getGuqingtype());
                weixGuqingDishess.add(weixGuqingDishes);
            }
            threadPoolTaskExecutor.execute(() -> weixGuqing(null, weixGuqingDishess, is_onine, OrderPlatformWebSocketServiceImpl.orderMode));
            // 通知接口
            if ("".equals(gatewayurl)) {
                return;
            }
            threadPoolTaskExecutor.execute(()-> dishStatusToECO(guqing.getGuqingtype(),
                    guqing.getGuqingflag(),
                    dishesno,
                    guqing.getDnid(), is_onine, ognno, gatewayurl));
        }
    }

    /**
     * 上传沽清信息到微信点菜，失败重试后存库待补发
     */
    private void weixGuqing(String dishesno, List<WeixGuqingDishes> weixGuqingDishess, int online, int mode) {

        // Posts one batch to the web ordering server. If neither the first try nor 10 retries two
        // seconds apart return a body containing "ok", the batch is stored in WeixguqingInfo with
        // status 0 for weixGuqingrequest to resend. The retries can block the thread for over 20
        // seconds, which is why every caller queues it on the executor.
        if (weixGuqingDishess == null || weixGuqingDishess.size() == 0) {
            return;
        }
        // With saulpay 0 nothing is posted, and nothing is stored for a later resend either.
        if (cacheService.getParameterSetting().getSaulpay() == 0) {
            logger.info("门店未开启微信点餐，不上传沽清信息");
            return;
        }
        WeixguqingInfo weixguqingInfo = new WeixguqingInfo();
        Map<String, String> reqMap = new HashedMap();

        // 分离数量沽清
        List<WeixGuqingDishes> guiqngnum = weixGuqingDishess.stream().filter(weixGuqingDishes -> weixGuqingDishes.getNumber() > 0).collect(Collectors.toList());
        // Entries with a number above 0 are limit quantities; entries with 0 are plain sold-out or
        // cancel entries. When both kinds exist, only the limit list is posted by this call.
        weixGuqingDishess = weixGuqingDishess.stream().filter(weixGuqingDishes -> weixGuqingDishes.getNumber() == 0).collect(Collectors.toList());

        String url = PathUtil.getWebUrl();

        if (Utils.isListNull(weixGuqingDishess) && Utils.isListNull(guiqngnum)) {
            logger.info("不存在沽清菜品");
            return;
        }
        if (!Utils.isListNull(guiqngnum)) {
            // The endpoint depends on the first entry's type: type 1 goes to sold_limit as dishs
            // with stored type 11, and any other type goes to the topping limit endpoint with
            // stored type 13. online is stored as 0.
            if (guiqngnum.get(0).getGuqingtype() == 1) {
                url += "api/sold_limit.do";
                weixguqingInfo.setGuqingtype(11);
                reqMap.put("dishs", JSON.toJSONString(guiqngnum));
            } else {
                url += "api/sold_out/tplimit.do";
                weixguqingInfo.setGuqingtype(13);
                reqMap.put("toppings", JSON.toJSONString(guiqngnum));
            }
            weixguqingInfo.setDishs(JSON.toJSONString(guiqngnum));
            weixguqingInfo.setOnline(0);
        } else if (!Utils.isListNull(weixGuqingDishess)) {
            // online 0 picks the set endpoint and any other value the cancel endpoint. Dishes
            // travel as dishs, practices as means and toppings as toppings, and the first entry's
            // type is stored for the resend.
            if (weixGuqingDishess.get(0).getGuqingtype() == 1) {
                url += (online == 0 ? "api/sold_out.do" : "api/sold_out/calcel.do");
                reqMap.put("dishs", JSON.toJSONString(weixGuqingDishess));
            } else if (weixGuqingDishess.get(0).getGuqingtype() == 2) {
                url += (online == 0 ? "api/sold_out/means.do" : "api/sold_out/means_cancel.do");
                reqMap.put("means", JSON.toJSONString(weixGuqingDishess));
            } else if (weixGuqingDishess.get(0).getGuqingtype() == 3) {
                url += (online == 0 ? "api/sold_out/topping.do" : "api/sold_out/topping_cancel.do");
                reqMap.put("toppings", JSON.toJSONString(weixGuqingDishess));
            }
            weixguqingInfo.setGuqingtype(weixGuqingDishess.get(0).getGuqingtype());
            weixguqingInfo.setDishs(JSON.toJSONString(weixGuqingDishess));
            weixguqingInfo.setOnline(online);
        }
        // A first entry whose type is outside 1 to 3 leaves reqMap empty, so nothing is posted or
        // stored.
        if (reqMap == null || reqMap.size() == 0) {
            return;
        }
        reqMap.put("shop_id", String.valueOf(cacheService.getOrganizations().getOgnid()));
        reqMap.put("shopkey", cacheService.getParameterSetting().getShopkey());
        // The request is logged through withoutShopkey so the shop key stays out of the log.
        logger.info(">>>>>>>>>>>微信点菜上传沽清地址[{}],信息[{}]", url, JsonParse.toJson(withoutShopkey(reqMap)));
        String result = HttpClientUtils.httpPost(url, reqMap);
        logger.info(">>>>>>>>>>>微信点菜上传沽清信息完成，返回值[{}]", result);
        // Success means any non-empty body that contains "ok".
        if (!StringUtils.isEmpty(result) && result.contains("ok")) {
            return;
        } else {
            // Each retry waits two seconds and then goes through errorRequestAgain, which uses
            // HttpClientUtils.post rather than httpPost. An interrupt during the wait is printed,
            // and the retry goes ahead.
            for (int i = 0; i < 10; i++) {
                try {
                    TimeUnit.MILLISECONDS.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (errorRequestAgain(url, reqMap)) {
                    return;
                }
            }
            // 插入数据库，待补发
            weixguqingInfo.setWid(IdUtil.randomUUID());
            weixguqingInfo.setStatus(0);
            weixguqingInfo.setCreatedate(new Date());
            weixguqingInfo.setShopid(String.valueOf(cacheService.getOrganizations().getOgnid()));
            weixguqingInfo.setShopkey(cacheService.getParameterSetting().getShopkey());
            weixguqingInfoDao.insert(weixguqingInfo);
        }

    }

    // 日志中不输出 shopkey
    private Map<String, String> withoutShopkey(Map<String, String> reqMap) {
        // Works on a copy, so the request map sent to the server still carries shopkey.
        Map<String, String> logMap = new HashMap<>(reqMap);
        logMap.remove("shopkey");
        return logMap;
    }

    /**
     * Makes one more post of the same request and reports whether the body contained "ok";
     * weixGuqing calls it up to 10 times.
     */
    public boolean errorRequestAgain(String url, Map<String, String> reqMap) {

        logger.info("微信点菜菜品上下架重发请求-----------------" + JsonParse.toJson(withoutShopkey(reqMap)));
        String result = HttpClientUtils.post(url, reqMap);
        if (!StringUtils.isEmpty(result) && result.contains("ok")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the rows from getDeleteGuqinginfo first, then has the DAO delete them, then writes one
     * cancel log (flag 0) per row read. Reading first keeps the rows' values for the logs. Always
     * returns 0.
     */
    @Override
    public int deleteFordelDishes() {

        List<Guqing> guqings = guqingDao.getDeleteGuqinginfo();
        logger.info("自动解除沽清日志记录数量" + guqings.size());

        // Used only to render each log as JSON for the logger.
        ObjectMapper mapper = new ObjectMapper();

        guqingDao.deleteFordelDishes();

        if (guqings != null && guqings.size() > 0) {
            for (Guqing guqing : guqings) {
                Guqinglog guqinglog = new Guqinglog();
                guqingToLog(guqing, guqinglog);
                try {
                    logger.info("自动解除沽清日志记录" + mapper.writeValueAsString(guqinglog));
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                guqinglogDao.insert(guqinglog);
            }
        }
        return 0;
    }

    /**
     * Fills a log for a row that is being lifted: flag 0, time set to now, an empty guqingid and a
     * new random log id. ognid stays unset when no store is cached.
     */
    void guqingToLog(Guqing guqing, Guqinglog guqinglog) {
        guqinglog.setGuqingno(guqing.getGuqingno());
        guqinglog.setValue2(guqing.getValue2());
        guqinglog.setValue(guqing.getValue());
        guqinglog.setGuqingtype(guqing.getGuqingtype());
        guqinglog.setDishesid(guqing.getDishesid());
        guqinglog.setGuqingid("");
        guqinglog.setDnid(guqing.getDnid());
        guqinglog.setGuqingMsg(guqing.getGuqingMsg());
        Organizations organizations = cacheService.getOrganizations();
        if (organizations != null) {
            guqinglog.setOgnid(organizations.getOgnid());
        }
        guqinglog.setTime(new Date());
        guqinglog.setGuqingflag(0);
        guqinglog.setWaiterepid(guqing.getWaiterepid());
        guqinglog.setGuqinglogid(IdUtil.randomUUID());
    }

    /**
     * Resends stored web ordering batches in the order getAll returns them. It stops at the first
     * batch that is not sent, leaving that batch and the rest for the next run; postWeixGuqing
     * marks each sent batch with status 1.
     */
    public void weixGuqingrequest() {
        List<WeixguqingInfo> weixguqingInfos = weixguqingInfoDao.getAll();

        boolean r;
        if (weixguqingInfos != null && weixguqingInfos.size() > 0) {
            for (WeixguqingInfo weixguqingInfo : weixguqingInfos) {
                r = postWeixGuqing(weixguqingInfo);
                if (!r) {
                    break;// 发送失败退出循环
                }
            }
        }
    }

    /**
     * Rebuilds the endpoint from the stored type (1, 2, 3, or the limit types 11 and 13) and the
     * online flag, then posts the stored payload with the stored shop id and key. A response whose
     * body contains "ok" counts as sent and sets status 1; any other body or an exception leaves
     * the status unchanged and returns false. Connection request, connect and socket timeouts are
     * all 20 seconds.
     */
    public boolean postWeixGuqing(WeixguqingInfo weixguqingInfo) {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        String url = "";
        boolean res = false;
        if (weixguqingInfo != null) {
            if (weixguqingInfo.getGuqingtype() == 1) {
                url = PathUtil.getWebUrl()
                        + (weixguqingInfo.getOnline() == 0 ? "api/sold_out.do" : "api/sold_out/calcel.do");
                formparams.add(new BasicNameValuePair("dishs", weixguqingInfo.getDishs()));
            } else if (weixguqingInfo.getGuqingtype() == 2) {
                url = PathUtil.getWebUrl()
                        + (weixguqingInfo.getOnline() == 0 ? "/api/sold_out/means.do" : "/api/sold_out/means_cancel.do");
                formparams.add(new BasicNameValuePair("means", weixguqingInfo.getDishs()));
            } else if (weixguqingInfo.getGuqingtype() == 3) {
                url = PathUtil.getWebUrl() + (weixguqingInfo.getOnline() == 0 ? "/api/sold_out/topping.do"
                        : "/api/sold_out/topping_cancel.do");
                formparams.add(new BasicNameValuePair("toppings", weixguqingInfo.getDishs()));
            } else if (weixguqingInfo.getGuqingtype() == 11) {
                url = PathUtil.getWebUrl() + "api/sold_limit.do";
                formparams.add(new BasicNameValuePair("dishs", weixguqingInfo.getDishs()));
            } else if (weixguqingInfo.getGuqingtype() == 13) {
                url = PathUtil.getWebUrl() + "api/sold_out/tplimit.do";
                formparams.add(new BasicNameValuePair("toppings", weixguqingInfo.getDishs()));
            }
        } else {
            logger.info("微信沽清补发参数为空" + url);
        }
        logger.info("url===========" + url);
        CloseableHttpClient httpClient = HttpClientUtils.suitChannels();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(
                RequestConfig.custom().setConnectionRequestTimeout(20000).setConnectTimeout(20000).setSocketTimeout(20000).build());

        formparams.add(new BasicNameValuePair("shop_id", weixguqingInfo.getShopid()));
        formparams.add(new BasicNameValuePair("shopkey", weixguqingInfo.getShopkey()));
        httpPost.setEntity(new UrlEncodedFormEntity(formparams, Consts.UTF_8));
        logger.info("微信点菜菜品沽清补发上下架-----------------" + formparams.stream()
                .filter(param -> !"shopkey".equals(param.getName())).collect(Collectors.toList()));
        String result;
        try {
            HttpResponse response = httpClient.execute(httpPost);
            result = EntityUtils.toString(response.getEntity());
            EntityUtils.consume(response.getEntity());
            logger.info("-----------------" + result);
            if (!StringUtils.isEmpty(result) && result.contains("ok")) {
                weixguqingInfo.setStatus(1);
                weixguqingInfoDao.update(weixguqingInfo);
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("微信点菜沽清补发异常信息：" + e.toString());
        }
        return res;
    }


    /**
     * Last period id and business date handled by sellOffControl, kept on the singleton service so
     * they persist between runs. 0 and "" mean no lift has completed yet, which makes the first
     * run lift expired rows unconditionally.
     */
    int ptid = 0;
    String businessDate = "";

    /**
     * Periodic job that does nothing unless taskService.checkMaster() is true and a store is
     * cached. On the first run, or when the current period or business date differs from the last
     * one recorded, it lifts expired rows and queues a full dish sync. Outside schema 1 it also
     * queues the resend of stored web ordering batches and the cloud order check.
     */
    @Override
    @NotTransactional
    @Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
    public void sellOffControl() {

        if (!taskService.checkMaster()) {
            return;
        }

        if (cacheService.getOrganizations() == null) {
            return;
        }
        // This local ptid shadows the field, so this.ptid below is the previous run's value.
        final int ptid = periodschemetimeService.getPtidNow(false);
        final String date_now = carryOverDateService.getDate(2);

        // 第三方信息
        String merchantId = "";
        String brandId = "";
        String ognId = "";
        if (cacheService.getOmpSchema() == 1) {
            Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
            // A null config leaves the three ids empty, and the OSS calls below are still made
            // with them.
            if (configfMap != null) {
                merchantId = configfMap.get("fdc_merchantid").toString();
                brandId = configfMap.get("fdc_thirdbrandid").toString();
                ognId = configfMap.get("fdc_thridognid").toString();
            }
        }
        // Example: the last lift ran in period 3 of business day D, and this run is in period 4 of
        // day D, so the lift runs. With the same period and day, only the executor tasks at the
        // end run.
        if (this.ptid != 0 && !"".equals(businessDate)) {
            if (this.ptid != ptid || !date_now.equals(businessDate)) {
                // 解除沽清菜品
                updateGuqingDishesStatus(PathUtil.getGatewayUrl(), date_now, ptid, 1,
                        cacheService.getOrganizations().getOgnno());
                // getGuqingList is read after the notifications, with the same date and period;
                // its rows, not those of updateGuqingDishesStatus, are uploaded, logged and
                // deleted.
                List<Guqing> guqings = guqingDao.getGuqingList(date_now, ptid);

                if (cacheService.getOmpSchema() == 1) {
                    // oss_server_pms 数据通知
                    uploadOssCancelSoldout(merchantId, brandId, ognId, guqings);
                }

                if (guqings != null && guqings.size() > 0) {
                    insertguqinglogs(guqings);
                }
                deleteByGuqingId(guqings);
                // The new period and date are recorded only after the delete. An exception before
                // this point keeps the old values, so the next run attempts the lift again.
                this.ptid = ptid;
                businessDate = date_now;

                threadPoolTaskExecutor.execute(new Thread(() -> {
                    // 菜品全量
                    dishsService.sync();
                }));
            }
        } else {
            // 解除沽清菜品
            updateGuqingDishesStatus(PathUtil.getGatewayUrl(), date_now, ptid, 1,
                    cacheService.getOrganizations().getOgnno());
            // First run after start-up, when no period has been recorded yet: the same lift as
            // above without the comparison.
            List<Guqing> guqings = guqingDao.getGuqingList(date_now, ptid);

            if (cacheService.getOmpSchema() == 1) {
                // oss_server_pms 数据通知
                uploadOssCancelSoldout(merchantId, brandId, ognId, guqings);
            }

            if (guqings != null && guqings.size() > 0) {
                insertguqinglogs(guqings);
            }
            deleteByGuqingId(guqings);
            this.ptid = ptid;
            businessDate = date_now;

            threadPoolTaskExecutor.execute(new Thread(() -> {
                // 菜品全量
                dishsService.sync();
            }));
        }

        // Queued on every run, not only when the period or date changes.
        if (cacheService.getOmpSchema() != 1) {
            threadPoolTaskExecutor.execute(this::weixGuqingrequest);

            // 餐牌信息对接云
            threadPoolTaskExecutor.execute(() -> orderCheckForCloudService.orderCheckToCloud(null));
        }
    }

    /**
     * 分批删除沽清数据
     */
    @Override
    @NotTransactional
    public void deleteByGuqingId(List<Guqing> guqings) {

        // Deletes by guqingid in batches of 20. A list of 20 or fewer goes in one call, and a null
        // or empty list makes no DAO call.
        if (guqings == null || guqings.size() == 0) {
            return;
        }
        List<String> guqingIds = guqings.stream().map(Guqing::getGuqingid).collect(Collectors.toList());

        // 分批处理, 每次20条数据
        int batchSize = 20;
        if (guqingIds.size() > batchSize) {
            // Number of batches, rounded up: 45 ids gives 45 / 20 = 2, plus 1 for the remainder of
            // 5, so 3 calls covering indexes 0 to 19, 20 to 39 and 40 to 44.
            int batchPage = guqingIds.size() / batchSize + (guqingIds.size() % batchSize > 0 ? 1 : 0);
            for (int i = 0; i < batchPage; i++) {
                if ((i + 1) == batchPage) { // 最后分页
                    guqingDao.deleteByGuqingId(guqingIds.subList(i * batchSize, guqingIds.size()));
                } else {
                    guqingDao.deleteByGuqingId(guqingIds.subList(i * batchSize, (i + 1) * batchSize));
                }
            }
        } else {
            guqingDao.deleteByGuqingId(guqingIds);
        }
    }

    /**
     * Sends one OSS cancel per distinct dishesid, built from the first row seen for that dish, so
     * a dish with several unit rows is reported once. fdi_dnid is always -3, fdc_value2 is the
     * row's own value2, and the operator is the row's waiterepid looked up through userinfoDao.
     */
    private void uploadOssCancelSoldout(String merchantId, String brandId, String ognId, List<Guqing> guqings) {

        Date nowDate = new Date();
        int unitId = -3;
        SimpleDateFormat sdfhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Set<Integer> dishesid = new HashSet<>(); // 获取不重复的菜品id

        for (Guqing guqing : guqings) {
            if (dishesid.contains(guqing.getDishesid())) {
                continue;
            }
            dishesid.add(guqing.getDishesid());

            JSONObject pmsJsonObject = new JSONObject();
            Userinfo userinfo = userinfoDao.get(guqing.getWaiterepid());
            pmsJsonObject.put("fdi_ognid", ognId);
            pmsJsonObject.put("fdi_soldout_logid", guqing.getGuqingid());
            pmsJsonObject.put("fdi_dishesid", guqing.getDishesid());
            pmsJsonObject.put("fdi_dnid", unitId);
            pmsJsonObject.put("fdb_soldout_flag", 0); // 取消沽清状态
            pmsJsonObject.put("fdc_value", guqing.getValue());
            pmsJsonObject.put("fdc_value2", guqing.getValue2());
            pmsJsonObject.put("fdi_waiterepid", userinfo.getOmp_id());
            pmsJsonObject.put("fdi_createdate", sdfhms.format(nowDate));
            pmsJsonObject.put("fdc_soldout_msg", guqing.getGuqingMsg());
            pmsJsonObject.put("fdi_soldout_type", guqing.getGuqingtype());
            pmsJsonObject.put("fdc_soldout_no", guqing.getGuqingno());
            pmsJsonObject.put("fdb_channel",1);

            OSSUtil.uploadSoldoutJson(merchantId, brandId, ognId, pmsJsonObject);
        }
    }

    /**
     * Writes one cancel log per lifted row through guqingToLog, logging each one as JSON first; a
     * null or empty list writes nothing.
     */
    void insertguqinglogs(List<Guqing> guqings) {

        if (guqings != null && guqings.size() > 0) {
            for (Guqing guqing : guqings) {
                Guqinglog guqinglog = new Guqinglog();
                guqingToLog(guqing, guqinglog);
                logger.info("自动解除沽清日志记录" + JSON.toJSONString(guqinglog));
                guqinglogDao.insert(guqinglog);
            }
        }
    }

    /**
     * Returns the units of a dish that are priced in the menus billPriceService.getValidMenu(-1)
     * returns; pullSoldout uses these as the units an OSS item applies to.
     */
    public List<Integer> listDnids(Integer dishesid) {
        List<Integer> menuids = billPriceService.getValidMenu(-1);
        List<Integer> dnids = menudishespriceDao.getDnIdsByMenuIdsAndDisheIds(dishesid, menuids);
        logger.info("PMS OMP版本可以执行会员价的菜品所属菜谱ids：" + menuids + " 菜品id：" + dishesid + " 单位id:" + dnids);
        return dnids;
    }

    /**
     * Last eTag received from OSSUtil.pullSoldout, held in a static field shared by all instances.
     * The initial value is sent on the first pull after start-up and is replaced whenever a
     * response carries an eTag.
     */
    private static String SOLDOUT_ETAG = "xxx";

    /**
     * Runs only in schema 1: fetches soldout items from OSS with the last eTag and stores the new
     * eTag when the response carries one. Only items with flag 4 are applied, through
     * pullSoldoutUsed with isSendOSSPMSMSG false, so nothing is uploaded back; their units come
     * from listDnids, not from the item. A missing operator becomes a Userinfo with epid -999, and
     * an unparsable createdate or soldout number is left unset.
     */
    public void pullSoldout() {

        if (cacheService.getOmpSchema() == 1) {
            // 第三方信息
            Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
            if (configfMap != null) {
                String merchantId = configfMap.get("fdc_merchantid").toString();
                String brandId = configfMap.get("fdc_thirdbrandid").toString();
                String ognId = configfMap.get("fdc_thridognid").toString();

                JSONObject content = OSSUtil.pullSoldout(merchantId, brandId, ognId, SOLDOUT_ETAG);
                if (content.containsKey("eTag")) { // eTag值不为空, 有变更值

                    SOLDOUT_ETAG = content.getString("eTag");
                    JSONArray soldouts = JSON.parseArray(content.getString("content"));

                    // 遍历沽清数据, 更新信息
                    for (int i = 0; i < soldouts.size(); i++) {
                        JSONObject item = soldouts.getJSONObject(i);
                        int soldoutFlag = Integer.parseInt(item.get("fdb_soldout_flag").toString());
                        if (4 == soldoutFlag) { // 仅拉取限量沽清
                            logger.info("pullSoldout---start[{}]", item.toJSONString());
                            Guqing guqing = new Guqing();
                            int dishesid = Integer.parseInt(item.get("fdi_dishesid").toString());
                            int guqingtype = Integer.parseInt(item.get("fdi_soldout_type").toString());

                            List<Integer> listDnids = this.listDnids(dishesid);
                            Userinfo userinfo = userinfoService.getUserIdForOmpId(item.getString("fdi_waiterepid"));
                            if (null == userinfo) {
                                userinfo = new Userinfo();
                                userinfo.setEpid(-999);
                            }
                            Organizations organizations = cacheService.getOrganizations();
                            if (null != organizations) {
                                // 保存oss_server_pms 沽清修改信息
                                SellOffReq selloffReq = new SellOffReq();
                                selloffReq.setDishesid(dishesid);
                                selloffReq.setDishesno(null);
                                selloffReq.setDnids(listDnids); // 沽清对应菜品规格列表
                                selloffReq.setGuqingflag(soldoutFlag);
                                selloffReq.setGuqingMsg(item.get("fdc_soldout_msg").toString());
                                selloffReq.setGuqingtype(guqingtype);
                                selloffReq.setKdsGuqingID(null);
                                selloffReq.setValue(item.get("fdc_value").toString());
                                selloffReq.setValue2(item.get("fdc_value2").toString());
                                if (org.apache.commons.lang.StringUtils.isNotBlank(item.get("fdi_createdate").toString())) {
                                    SimpleDateFormat localTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        selloffReq.setCreatedate(localTime.parse(item.get("fdi_createdate").toString()));
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                                if (org.apache.commons.lang.StringUtils.isNotBlank(item.get("fdc_soldout_no").toString())) {
                                    try {
                                        selloffReq.setGuqingno(Long.valueOf(item.get("fdc_soldout_no").toString()));
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                                this.pullSoldoutUsed(listDnids, selloffReq, 0, "", false, organizations, userinfo);
                                logger.info("pullSoldout---end");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies an OSS item unit by unit with the same cancel-or-save choices as handleSellOff, then
     * writes a log for every unit it cancels or saves. It runs with isSendOSSPMSMSG false and an empty gatewayurl, so
     * it makes no OSS upload of its own and sends nothing to eco.do.
     */
    private void pullSoldoutUsed(List<Integer> listDnids,
                                 SellOffReq selloffReq, int isKDS, String gatewayurl, boolean isSendOSSPMSMSG,
                                 Organizations organizations,
                                 Userinfo userinfo) {
        boolean selloffflag;
        Guqing guqing;
        for (Integer integer : listDnids) {
            guqing = new Guqing();
            List<Guqing> guqings = guqingDao.getByDishesidAndDnid(selloffReq.getDishesid(), integer,
                    selloffReq.getGuqingtype());

            Dishes dishes;
            if (selloffReq.getGuqingtype() == 1) {
                dishes = dishesDao.get(selloffReq.getDishesid().intValue());
            } else {
                dishes = new Dishes();
            }
            selloffflag = true;

            if (!Utils.isListNull(guqings)) {
                guqing = guqings.get(0);
                if (selloffReq.getGuqingflag() == 0) {
                    selloffflag = false;
                } else if (selloffReq.getGuqingflag() == 4) {
                    if (StringUtils.isEmpty(selloffReq.getValue()) || Integer.valueOf(selloffReq.getValue()) == 0) {
                        selloffflag = false;
                    }
                }
                if (!selloffflag) {
                    cancleGuqing(selloffReq, guqing,
                            isKDS == 1 || selloffReq.getGuqingflag() == 4 || selloffReq.getGuqingtype() == 3
                                    || selloffReq.getGuqingtype() == 2 ? 0 : 1, 1, isSendOSSPMSMSG);
                } else {
                    saveGuqing(gatewayurl, dishes, guqing, selloffReq, userinfo,
                            isKDS == 1 || selloffReq.getGuqingtype() == 2 ? 0
                                    : guqing.getGuqingflag() == 4 && selloffReq.getGuqingflag() != 4 ? 2 : 0,
                            organizations.getOgnno(), isSendOSSPMSMSG);
                }
            } else {
                if (selloffReq.getGuqingflag() == 0) {
                    selloffflag = false;
                } else if (selloffReq.getGuqingflag() == 4) {
                    if (StringUtils.isEmpty(selloffReq.getValue()) || Integer.valueOf(selloffReq.getValue()) == 0) {
                        selloffflag = false;
                    }
                }
                if (!selloffflag) {
                    cancleGuqing(selloffReq, null, 0, 1, isSendOSSPMSMSG);
                    continue;
                }

                guqing.setDishesid(selloffReq.getDishesid());
                guqing.setDnid(integer);
                if (null == selloffReq.getGuqingno()) {
                    guqing.setGuqingno(System.currentTimeMillis());
                } else {
                    guqing.setGuqingno(selloffReq.getGuqingno());
                }
                saveGuqing(gatewayurl, dishes, guqing, selloffReq, userinfo, 1, organizations.getOgnno(), isSendOSSPMSMSG);
            }
            saveGuqingLog(selloffReq, organizations, userinfo, guqing, isSendOSSPMSMSG);
        }
    }

}
