/*
 * Withdraws (refunds) a takeaway order. backEcoOrder validates the request map, loads the bill by
 * orderid and decides whether a refund may go ahead. If so, it hands off to backEcoOrderS through
 * the Spring proxy so that method runs in its own transaction. backEcoOrderS checks the store and
 * cross-day rules, splits and marks the bill on a full refund (atype 18), marks the notice
 * handled, posts an orderService request to the order platform gateway and turns the reply into a
 * code/msg result. Results use code "0" for success and "1" for failure, and msg is a one-entry
 * map from a message key with {n} placeholders to its argument array.
 */
package com.norsavan.impl;

import cn.hutool.core.util.IdUtil;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.BusinessException;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbillnotice;
import com.norsavan.service.BillPrintService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.EcoService;
import com.norsavan.service.TakeOutFoodNoticeService;
import com.norsavan.service.TakeoutfoodbillService;
import com.norsavan.service.feie.IFeiePrinterService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class EcoServiceImpl implements EcoService,ApplicationContextAware {
    private Logger logger= LoggerFactory.getLogger("eco");

    /**
     * Holds outorderid+"-ZDT" keys for full refunds that have already succeeded, shared by every
     * request in the process. Entries are only added in this class and never removed, so a restart
     * empties it.
     */
    private static volatile List<String> outorderids = new ArrayList<>();

    @Autowired
    private TakeoutfoodbillService takeoutfoodbillService;
    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private ApplicationContext applicationContext; //spring 上下文事务中实例

    @Autowired
    private TakeOutFoodNoticeService takeOutFoodNoticeService;

    @Resource(name="billPrintServiceImpl")
    private BillPrintService billPrintService;

    @Autowired
    private CarryOverDateService carryOverDateService;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private IFeiePrinterService iFeiePrinterService;




    /**
     * The keys id, orderid, reason and atype must be present in reqMap, because toString() on a
     * missing value throws NullPointerException before any work is done. Only type is optional.
     */
    @Override
    @Transactional(rollbackFor=Exception.class)
    public Map<String,Object> backEcoOrder(Map<String,Object> reqMap) throws Exception {
        Map<String,Object> resultMap=new HashMap<>();
        String id=reqMap.get("id").toString();
        String orderid=reqMap.get("orderid").toString();
        Takeoutfoodbillnotice takeoutfoodbillnotice=new Takeoutfoodbillnotice();
        takeoutfoodbillnotice.setId(id);
        takeoutfoodbillnotice.setOrderid(orderid);
        if(reqMap.get("type") == null){
            takeoutfoodbillnotice.setType(11);
        }else{
            takeoutfoodbillnotice.setType(Integer.parseInt(reqMap.get("type").toString()));
        }
        takeoutfoodbillnotice.setReason(reqMap.get("reason").toString());
        //直接查询数据：
        Takeoutfoodbill takeoutfoodbill=takeoutfoodbillDao.selectByOrderid(orderid);
        // An unknown orderid returns code "1" at once, with the orderid as the message argument.
        if(takeoutfoodbill==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("[{0}]Takeawayorderdoesnotexist!", new Object[]{orderid});}});
            return resultMap;
        }
        //判断当前是否为退单状态
        if(takeoutfoodbill.getTofbstatur()!=18&&takeoutfoodbill.getOutorderid()!=null){
            //判断是否属于重复整单退操作
            if(Integer.parseInt(reqMap.get("atype").toString())==18&&outorderids.contains(takeoutfoodbill.getOutorderid()+"-ZDT")){
                resultMap.put("code","1");
                resultMap.put("msg",new HashedMap(){{put("Theorderhasbeenwithdrawn!",null);}});
                return resultMap;
            }
            takeoutfoodbillnotice.setOutorderid(takeoutfoodbill.getOutorderid());
            takeoutfoodbillnotice.setTakeoutfoodbill(takeoutfoodbill);
            takeoutfoodbillnotice.setTakeoutfoodbillCopy(takeoutfoodbill);
            // The bill is set as both the bill and its copy, so backEcoOrderS receives the same
            // instance twice. Its result map is returned as is, and a BusinessException thrown
            // inside propagates out of this transaction too.
            resultMap=applicationContext.getBean("ecoServiceImpl",EcoService.class).backEcoOrderS(takeoutfoodbillnotice,Integer.parseInt(reqMap.get("atype").toString()),takeoutfoodbillnotice.getType()==11?0:1);
        }else{
            // Even when no refund is possible, a notice with an id is still marked handled and
            // reported through updateordernotice, so it does not stay pending.
            if (!StringUtils.isEmpty(id)) {
                takeOutFoodNoticeService.updateNoticeStatus(id);
                this.updateordernotice(cacheService.getOrganizations().getOgnno(),takeoutfoodbillnotice.getId(),takeoutfoodbill.getOutorderid(), takeoutfoodbillnotice.getType());
            }
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Thetakeawayorderdoesnotexist!",null);}});
            return resultMap;
        }
        return resultMap;
    }



    /**
     * @param isautoback 0 手动退   其他 自动退
     */
    @Override
    @Transactional(rollbackFor=Exception.class,propagation= Propagation.REQUIRES_NEW)
    public Map<String,Object> backEcoOrderS(Takeoutfoodbillnotice backOrder,int atype,int isautoback) throws Exception {
        // code starts as "0" and is overwritten only on failure or by the platform's orderstatus
        // mapping. Every failure after the store check throws BusinessException, which rolls back
        // this REQUIRES_NEW transaction, including the bill status update.
        Map<String,Object> resultMap=new HashMap<>();
        resultMap.put("code","0");
        Organizations organizations=cacheService.getOrganizations();
        if(organizations==null){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Thestoreinformationdoesnotexist,pleasecheckifthestoredataisnormal!",null);}});
            return resultMap;
        }
        String msg="";
        // isautoback only changes the log prefix; the refund steps are the same for manual and
        // automatic refunds.
        if(isautoback==0){
            msg="手动退单，订单编号："+backOrder.getOutorderid();
        }else{
            msg="自动退单，订单编号："+backOrder.getOutorderid();
        }
        logger.info(msg+"，退单开始，是否需要服务员确认："+backOrder.getType()+"（11需要 4不需要）");

        Takeoutfoodbill takeoutfoodbill=backOrder.getTakeoutfoodbill();
        String billId = takeoutfoodbill.getBillid();
        String sourceName = takeoutfoodbillService.getSourceName(takeoutfoodbill);
        // A full refund from a notice is refused when the bill has a paydate that differs from
        // carryOverDateService.getDate(2). The notice is still marked handled and reported before
        // returning code "1", and no exception is thrown, so nothing rolls back.
        if(atype==18&&!StringUtils.isEmpty(backOrder.getId())&&(!StringUtils.isEmpty(takeoutfoodbill.getPaydate())&&!carryOverDateService.getDate(2).equals(takeoutfoodbill.getPaydate()))){
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Storesarenotallowedtocross-daysettlementpleasegototake-outplatformforprocessing",null);}});
            logger.info(msg+" 门店不允许跨日反结，请到外卖平台处理");
            takeOutFoodNoticeService.updateNoticeStatus(backOrder.getId());
            this.updateordernotice(organizations.getOgnno(),backOrder.getId(),takeoutfoodbill.getOutorderid(),backOrder.getType());
            return resultMap;
        }


        logger.info(msg+"，退单开始，是否需要服务员确认："+backOrder.getType()+"（11需要 4不需要）");

        ObjectMapper objectMapper=new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Map pinZhiMap=new HashMap();

        int operation=atype;
        // On a full refund, the split runs through the proxy before the copy is given status 18
        // and saved. That saved status 18 is what backEcoOrder later reads to route repeat
        // requests to its else branch.
        if(operation==18){//退单需要拆单
            resultMap.put("msg",new HashedMap(){{put("Takeoutordersarewithdrawnsuccessfully!",null);}});
            applicationContext.getBean("ecoServiceImpl",EcoService.class).backOrderSplit(resultMap,organizations,msg,takeoutfoodbill);
            Takeoutfoodbill takeoutfoodbillCopy=backOrder.getTakeoutfoodbillCopy();
            takeoutfoodbillCopy.setTofbstatur(operation);
            takeoutfoodbillService.update(takeoutfoodbillCopy,0);
        }else{
            resultMap.put("msg",new HashedMap(){{put("Thetake-outorderstatusupdateissuccessful!",null);}});
        }

        Map<String,String> map=new HashedMap();
        map.put("posNo",organizations.getOgnno());
        map.put("omsid",String.valueOf(organizations.getOmsid()));

        String result=null;
        // The notice is updated before the gateway call. If the call returns a non-"0" code it
        // throws, undoing the split and status change above within this transaction.
        if (!StringUtils.isEmpty(backOrder.getId())) {
            takeOutFoodNoticeService.updateNoticeStatus(backOrder.getId());
            pinZhiMap=this.updateordernotice(organizations.getOgnno(),backOrder.getId(),takeoutfoodbill.getOutorderid(), backOrder.getType());
            if(!"0".equals(pinZhiMap.get("code"))){
                resultMap.put("code",pinZhiMap.get("code"));
                Map finalPinZhiMap3 = pinZhiMap;
                resultMap.put("msg",new HashedMap(){{put("Callingthegatewayinterfaceupdateordernoticefailed,{0}",new Object[]{finalPinZhiMap3.get("msg")});}});
                throw new BusinessException(resultMap);
            }
        }
        map.put("method","orderService");
        JSONObject bizContent=new JSONObject();
        bizContent.put("reason",backOrder.getReason());
        bizContent.put("orderid",backOrder.getOrderid());
        bizContent.put("operation",operation);
        // cashoid is a fresh random UUID on every call, so a retried refund sends a different
        // value each time.
        bizContent.put("cashoid",IdUtil.randomUUID());
        bizContent.put("push_delivery",1);//是否需要推送外卖平台
        map.put("bizContent", bizContent.toJSONString());
        result=HttpClientUtils.postMapForEach(PathUtil.getPZOrderPlatformUrl()+"takeaway/eco",map,10000,2);
        // A null result is treated as a timeout or network error and throws with code "1".
        if(result==null){
            logger.info("退单操作，订单编号："+backOrder.getOutorderid()+"，调用gateway接口orderService超时或网络异常");
            resultMap.put("code","1");
            resultMap.put("msg",new HashedMap(){{put("Thestoreorcloudnetworkisabnormal,pleasetryagainlater!",null);}});
            throw new BusinessException(resultMap);
        }
        // The gateway reply is read into a generic Map. Its "code" decides success, and a nested
        // "eco" map carries the platform's own verdict.
        pinZhiMap = objectMapper.readValue(result,Map.class);
        logger.info(msg+"，调用gateway接口orderService执行结果："+pinZhiMap);
        if("0".equals(pinZhiMap.get("code"))){
            Map ecoMap=(Map)pinZhiMap.get("eco");
            // When the platform reports failure, orderstatus decides the outcome. Missing, or any
            // value other than 0, 8, 18 or 21, throws. The listed values keep code "0" even though
            // the message text reads as a failure, because the order is already in a final state.
            if(!"true".equals(String.valueOf(ecoMap.get("success")))){
                logger.info(msg+"，ECO提示："+ecoMap.get("msg"));
                if(ecoMap.get("orderstatus")==null){
                    resultMap.put("msg",new HashedMap(){{put("Failedtowithdrawtheorder,{0}remind:{1}",new Object[]{sourceName,ecoMap.get("msg")});}});
                    resultMap.put("code","1");
                    throw new BusinessException(resultMap);
                }else{
                    if("0".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Chargebackfailed,{0}remind:{1}",new Object[]{sourceName,"theorderisinvalid!"});}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else if("8".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Chargebackfailed,{0}remind:{1}",new Object[]{sourceName,"theorderhasbeenwithdrawn!"});}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else if("18".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Chargebackfailed,{0}remind:{1}",new Object[]{sourceName,"theorderhasbeenwithdrawn!"});}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else if("21".equals(ecoMap.get("orderstatus").toString())){
                        resultMap.put("msg",new HashedMap(){{put("Successfuloperation!",null);}});
                        resultMap.put("code","0");
                        logger.info(msg+"，退单成功！");
                    }else{
                        resultMap.put("msg",new HashedMap(){{put("Failedtowithdrawtheorder,{0}remind:{1}",new Object[]{sourceName,ecoMap.get("msg")});}});
                        resultMap.put("code","1");
                        throw new BusinessException(resultMap);
                    }
                }
            }

            if(atype==18&&"0".equals(resultMap.get("code").toString())){
                if(!outorderids.contains(takeoutfoodbill.getOutorderid()+"-ZDT")){
                    outorderids.add(takeoutfoodbill.getOutorderid()+"-ZDT");
                }else{
                    this.sendDing("订单编号："+takeoutfoodbill.getOutorderid()+"，发生重复整单退操作，请检查该笔订单是否存在问题！");
                }
            }

            if("0".equals(resultMap.get("code").toString())){
                resultMap.put("billId",StringUtils.isEmpty(billId) ? takeoutfoodbill.getBillid() : billId);


                //飞蛾打印根据打印类型打印退单单据
                Map<String,Object> printMap=new HashMap<>();
                // The three fixed values filter the printer bindings returned by getByPitWithPib.
                // Each binding is then checked against this bill by takeoutfoodbillIsprint.
                printMap.put("pitguid","3");
                printMap.put("pibguid","22");
                printMap.put("pibguid58","62");
                List<Printerdevicetypebill> feieprintList=printerdevicetypebillDao.getByPitWithPib(printMap);

                if(takeoutfoodbill!=null){
                    for(Printerdevicetypebill printerdevicetypebill:feieprintList){
                        if(billPrintService.takeoutfoodbillIsprint(printerdevicetypebill,takeoutfoodbill)){
                            Printerdevice printerdevice=printerdeviceDao.get(printerdevicetypebill.getPdguid());
                            // Only devices with pdtype 4 get a refund slip. Bindings whose device
                            // is missing or of another type are skipped without error.
                            if(printerdevice!=null&&printerdevice.getPdtype()==4){//飞蛾打印机
                                iFeiePrinterService.printBackBill(printerdevice, takeoutfoodbill);
                            }
                        }
                    }
                }

            }

            return resultMap;



        }else{
            // A non-"0" gateway code is copied into the result and thrown, so the notice update
            // and bill changes made earlier in this transaction roll back.
            logger.info(msg+"，调用gateway的orderService接口执行退单操作，执行结果："+pinZhiMap.get("msg"));
            resultMap.put("code",pinZhiMap.get("code"));
            Map finalPinZhiMap4 = pinZhiMap;
            resultMap.put("msg",new HashedMap(){{put("CallingthegatewayinterfaceorderServicefailed,{0}",new Object[]{finalPinZhiMap4.get("msg")});}});
            throw new BusinessException(resultMap);
        }

    }


}
