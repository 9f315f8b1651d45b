package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInDb;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderMemo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.bean.weixin.WeixOrderToPos;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WeixOrderDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dictionary;
import com.norsavan.model.MandatoryItem;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackOptional;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.WeixOrderService;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeixOrderServiceImpl implements WeixOrderService {

    /**
     * Logs go to the logger named "weix", not one named after this class.
     */
    private static final Logger log = Logger.getLogger("weix");

    @Autowired
    private TableDao tableDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private PracticeDao practiceDao;

    @Autowired
    private WeixOrderDao weixOrderDao;

    @Autowired
    private BusinesslocDao businesslocDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private OrderPlatformWebSocketServiceImpl orderPlatformWebSocketService;

    @Autowired
    private OrderDishesService orderDishesService;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * 获取微信点单数据
     */
    List<WeixOrderInfo> getOrderinfo(List<WeixOrderInDb> weixOrderInDbs, List<WeixOrderToPos> weixOrderToPoss){
        // Parses each stored order's JSON, attaches the row id and msgid, then applies any edits
        // for that row.
        String json="";
        List<WeixOrderInfo> weixOrderInfos=new ArrayList<>();
        for(WeixOrderInDb weixOrderInDb : weixOrderInDbs){
            json=weixOrderInDb.getOrderinfo();
            WeixOrderInfo weixOrderInfo=new WeixOrderInfo();
            weixOrderInfo= JSON.parseObject(json,WeixOrderInfo.class);
            weixOrderInfo.setId(weixOrderInDb.getId());
            weixOrderInfo.setMsgId(weixOrderInDb.getMsgid());
            //处理修改后的数量和备注
            if(weixOrderToPoss==null || weixOrderToPoss.size()==0) {//无修改数据
                weixOrderInfos.add(weixOrderInfo);
                continue;
            }
            // Picks only the edits whose id matches this stored order, so edits for other orders
            // at the same table are left alone.
            List<WeixOrderToPos> models=weixOrderToPoss.stream().filter(i->i.getId()==weixOrderInDb.getId()).collect(Collectors.toList());
            //无修改数据
            if (models==null || models.size()==0) {
                weixOrderInfos.add(weixOrderInfo);
                continue;
            }
            for(WeixOrderToPos model : models){
                //普通产品修改
                if(!Utils.isListNull(weixOrderInfo.getNormalitems())) {
                    // Edits are skipped when the first element is null, not only when the list is
                    // empty.
                    if (weixOrderInfo.getNormalitems().get(0) != null) {
                        // Each edit sets the count and remark on the normal item with the same
                        // uuid. An item whose count is set to 0 is removed on the next line, so a
                        // count of 0 means the item was deleted.
                        weixOrderInfo.getNormalitems().stream().filter(o -> o.getUuid().equals(model.getUuid())).forEach(i -> {
                            i.setNumber(model.getCount());
                            i.setRemark(model.getRemark());
                        });
                        //去除已删除的产品
                        weixOrderInfo.getNormalitems().removeAll(weixOrderInfo.getNormalitems().stream().filter(i -> i.getNumber() == 0).collect(Collectors.toList()));
                    }
                }
                //套餐修改
                if(!Utils.isListNull(weixOrderInfo.getSetmeal())) {
                    if (weixOrderInfo.getSetmeal().get(0) != null) {
                        // Only the remark of a set meal can be edited; its quantity is always kept
                        // as ordered.
                        weixOrderInfo.getSetmeal().stream().filter(o -> o.getUuid().equals(model.getUuid())).forEach(i -> {
                            i.setRemark(model.getRemark());
                        });
                    }
                }
            }
            weixOrderInfos.add(weixOrderInfo);
        }
        return weixOrderInfos;
    }

    /**
     * Queues full-order print tasks for every pending WeChat order at the table of the given
     * order.
     */
    public Map<String, Object> printWeixorder(int id, String computerIp) {
        Map<String, Object> map = new HashedMap();

        // The id must exist; its tableno is used to collect every pending order at that table, and
        // all of them are printed together.
        WeixOrderInDb weixOrderInDb=weixOrderDao.get(id);
        List<WeixOrderInDb> weixOrderInDbs=weixOrderDao.getOrderJsonByTabelno(weixOrderInDb.getTableno());
        List<WeixOrderInfo> weixOrderInfos=getOrderinfo(weixOrderInDbs,null);
        List<WeixOrderDishes> weixOrderDishess=new ArrayList<>();
        List<WeixOrderPackage> weixOrderPackages=new ArrayList<>();
        if(weixOrderInfos!=null && weixOrderInfos.size()!=0){
            for(WeixOrderInfo weixOrderInfo : weixOrderInfos){
                if(weixOrderInfo.getNormalitems()!=null&& weixOrderInfo.getNormalitems().size()!=0)
                    weixOrderDishess.addAll(weixOrderInfo.getNormalitems());
                if(weixOrderInfo.getSetmeal()!=null&&weixOrderInfo.getSetmeal().size()!=0)
                    weixOrderPackages.addAll(weixOrderInfo.getSetmeal());
            }
        }

        List<DishesData> dishesDatas=new ArrayList<>();

        List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<>();
        // The same map carries the printer-bill query keys and later the result, so pitguid and
        // pibguid are also present in the returned map.
        map.put("pitguid", "4");
        map.put("pibguid", "12");//打印方案全单
        map.put("pibguid58", "52");//打印方案全单
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        // Dish rows are only built when at least one print bill exists. Otherwise the list stays
        // empty and no task is queued.
        if (printerdevicetypebills != null && printerdevicetypebills.size() != 0) {
            //微信点单选前打印直接点餐界面所点
            dishesDatas=getDishesdata(weixOrderDishess,weixOrderPackages,"");
        }

        List<Printerinfo> printerinfos = new ArrayList<Printerinfo>();
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            // Only devices with a non-zero localorremoteflag get a task. There is one task per
            // matching bill, each with its own random taskgroup.
            if (printerdevice != null && printerdevice.getLocalorremoteflag() != 0) {
                Userinfo userinfo = userinfoDao.getByEpno("-999");
                Table table = tableDao.getByTableno(weixOrderInDb.getTableno());
                Printerinfo printerinfo = new Printerinfo();
                SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                printerinfo.setPdguid(printerdevicetypebill.getPdguid());
                printerinfo.setBypdguid((printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("")) ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                printerinfo.setTaskgroup(UUID.randomUUID().toString());
                printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                printerinfo.setSenderguid(printerdevice.getComputerip());
                printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                printerinfo.setInfogroupname("");
                printerinfo.setStatus(0);
                printerinfo.setCreatedate(new Date());
                HeadData headData = new HeadData();
                Businessloc businessloc = new Businessloc();
                businessloc = businesslocDao.get(table.getBlid());
                headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
                headData.setBlname(businessloc.getBlname());
                String tableNo = table.getTableno();
                String tableNo1 = table.getTableno();
                String tableName = "";
                // The table name is only printed on 80mm paper. For a child table (fatherid != 0),
                // the tableno must contain "-" or substring throws. For example, tableno "A3-2"
                // with tablename "Host" prints tableNo "A3" and tableName "-Host-2". A top-level
                // table prints "A3" and "-Host".
                if (printerdevice.getPapertype() == 80) {
                    if (table.getTablename() != null && !"".equals(table.getTablename())) {//打印机为80mm的且存在餐位位号则要将主人位名称拼接到餐台号后面
                        if (table.getFatherid() != 0) {//为子台位
                            //截取餐台号
                            tableNo = tableNo.substring(0, tableNo.indexOf("-"));
                            tableName ="-"+ table.getTablename()+tableNo1.substring(tableNo1.indexOf("-"));
                        } else {
                            tableName ="-"+ table.getTablename();
                        }
                    }
                }
                headData.setTableno(tableNo);
                headData.setTablename(tableName);
                headData.setTime(sp.format(new Date()));
                // People count and header are taken from the first order at the table, though the
                // dishes come from all of them.
                headData.setMember(weixOrderInfos.get(0).getPeople());
                headData.setMemberinfo("");
                headData.setTaskname(printerdevicetypebill.getPitaliasname());
                headData.setPostagename(printerdevicetypebill.getPibaliasname());
                headData.setTargettableno("");
                headData.setTargettablename("");
                headData.setCountnum(0);
                headData.setEpno(userinfo.getEpno());
                headData.setEpname(userinfo.getEpname());

                headData.setBillno("");
                headData.setMoneyepno("");
                headData.setMoneyepname("");
                headData.setUseepno("");
                headData.setUseepname("");
                headData.setOtherconsume("");
                headData.setPreferential("");
                headData.setPicdata(0);
                headData.setReceivableprice("");
                headData.setLowest("");
                headData.setPayinfo("");
                headData.setCloseshiftinfo("");
                headData.setHoteladdress("");
                headData.setHotelname("");
                headData.setHoteltel("");
                try {
                    printerinfo.setHeaddata(JSON.toJSONString(headData));
                    // A task is queued only when there are dish rows. If serialization throws, the
                    // task is still queued, with empty head and dish data.
                    if(dishesDatas!=null && dishesDatas.size()!=0){
                        printerinfo.setDishesdata(JSON.toJSONString(dishesDatas));
                        printerinfos.add(printerinfo);
                    }
                } catch (Exception e) {
                    printerinfo.setHeaddata("");
                    printerinfo.setDishesdata("");
                    printerinfos.add(printerinfo);
                }
            }
        }

        //保存打印任务
        if (printerinfos != null && printerinfos.size() != 0) {
            printerinfoDao.insertBatch(printerinfos);
        }
        map.put("code", "0");
        // The message is carried as a map key with a null value.
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return map;
    }

    /**
     * 打印数据
     */
    private List<DishesData> getDishesdata(List<WeixOrderDishes> weixOrderDishess, List<WeixOrderPackage> weixOrderPackages, String memo){
        // Quantities print with at most two decimals and no trailing zeros: 1.5 gives "1.5" and
        // 2.0 gives "2", followed by the unit, e.g. "2份".
        DecimalFormat df = new DecimalFormat("#.##");
        List<DishesData> dishesDatas = new ArrayList<DishesData>();
        for (WeixOrderDishes weixOrderDishes : weixOrderDishess) {
            DishesData dishesData = new DishesData();
            String dishesName = weixOrderDishes.getName();
            String count = df.format(weixOrderDishes.getNumber()).concat(weixOrderDishes.getDishunit());
            dishesData.setDishesno(count);
            dishesData.setDishesname(dishesName);
            dishesData.setCount(weixOrderDishes.getNumber());
            dishesData.setPrice(String.format("%.2f", weixOrderDishes.getPrice()) );
            // Amount is price times quantity, rounded to two places; 12.5 × 2 gives "25.00".
            dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(weixOrderDishes.getPrice(),weixOrderDishes.getNumber()) ));
            // This class always passes an empty memo, so the remark column stays blank.
            dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
            // The practice tag is printed only when cooks and its id are both non-null.
            dishesData.setPracticeName(weixOrderDishes.getCooks()==null || weixOrderDishes.getCooks().getId() == null ? "":"【做法】"+(weixOrderDishes.getCooks() == null ? "":weixOrderDishes.getCooks().getName()));
            dishesData.setRcname("");
            dishesDatas.add(dishesData);
        }
        for (WeixOrderPackage weixOrderPackage : weixOrderPackages) {
            DishesData dishesData = new DishesData();
            String dishesName = weixOrderPackage.getName();
            // Package rows use "套" as the unit; their components follow as rows prefixed "|-".
            String count = df.format(weixOrderPackage.getNumber()).concat("套");
            dishesData.setDishesno(count);
            dishesData.setDishesname(dishesName );
            dishesData.setCount(weixOrderPackage.getNumber());
            dishesData.setPrice(String.format("%.2f", weixOrderPackage.getPrice()) );
            dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(weixOrderPackage.getPrice().doubleValue(), weixOrderPackage.getNumber().doubleValue()) ));
            dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
            dishesData.setPracticeName("" );
            dishesData.setRcname("");
            dishesDatas.add(dishesData);
            Dictionary dictionary = new Dictionary();
            Practice practice = new Practice();
            String dnname = "";
            String practicename = "";
            //主选
            if (weixOrderPackage.getMaindish() != null && weixOrderPackage.getMaindish().size() != 0) {
                for (PackDefault packDefault : weixOrderPackage.getMaindish()) {
                    dishesData = new DishesData();
                    dishesName = packDefault.getName();
                    // duid must be a numeric string or Integer.valueOf throws. Each line makes its
                    // own dictionary lookup for the unit name.
                    dictionary = dictionaryDao.get(Integer.valueOf(packDefault.getDuid()));
                    //获取计量单位
                    dnname = dictionary == null ? "" : dictionary.getDnname();
                    count = df.format(packDefault.getNumber()).concat(dnname == null ? "" : dnname);
                    dishesData.setDishesno(count);
                    dishesData.setDishesname("|-" + dishesName);
                    dishesData.setCount(packDefault.getNumber());
                    // Main-dish lines are part of the package price, so they always print 0.00.
                    dishesData.setPrice("0.00");
                    dishesData.setAmount("0.00");
                    dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
                    // A practiceid that is null or 0 means no practice; otherwise the name is
                    // looked up and a missing name prints an empty tag.
                    if (packDefault.getPracticeid() == null || packDefault.getPracticeid() == 0) {
                        dishesData.setPracticeName("");
                    } else {
                        practice = practiceDao.get(packDefault.getPracticeid());
                        practicename = practice == null ? "" : practice.getPracticename();
                        dishesData.setPracticeName("【做法】"+(practicename == null ? "" : practicename));
                    }
                    dishesData.setRcname("");
                    dishesDatas.add(dishesData);
                }
            }
            //必选
            if (weixOrderPackage.getMandatory() != null && weixOrderPackage.getMandatory().size() != 0) {
                for (MandatoryItem packDefault : weixOrderPackage.getMandatory()) {
                    dishesData = new DishesData();
                    dishesName = packDefault.getName();
                    dictionary = dictionaryDao.get(Integer.valueOf(packDefault.getDuid()));
                    //获取计量单位
                    dnname = dictionary == null ? "" : dictionary.getDnname();
                    count = df.format(packDefault.getNumber()).concat(dnname == null ? "" : dnname);
                    dishesData.setDishesno(count);
                    dishesData.setDishesname("|-" + dishesName );
                    dishesData.setCount(packDefault.getNumber());
                    dishesData.setPrice(String.format("%.2f", packDefault.getAprice()));
                    // Mandatory and optional lines multiply the unit aprice by the package
                    // quantity, not by the line's own number. For example, aprice 3 and 2 packages
                    // give "6.00".
                    dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(packDefault.getAprice().doubleValue(), weixOrderPackage.getNumber().doubleValue()) ));
                    dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
                    if (packDefault.getPracticeid() == null || packDefault.getPracticeid() == 0) {
                        dishesData.setPracticeName("");
                    } else {
                        practice = practiceDao.get(packDefault.getPracticeid());
                        practicename = practice == null ? "" : practice.getPracticename();
                        dishesData.setPracticeName("【做法】"+(practicename == null ? "" : practicename));
                    }
                    dishesData.setRcname("");
                    dishesDatas.add(dishesData);
                }
            }
            //可选
            if (weixOrderPackage.getOptional() != null && weixOrderPackage.getOptional().size() != 0) {
                for (PackOptional packDefault : weixOrderPackage.getOptional()) {
                    dishesData = new DishesData();
                    dishesName = packDefault.getName();
                    dictionary = dictionaryDao.get(Integer.valueOf(packDefault.getDuid()));
                    //获取计量单位
                    dnname = dictionary == null ? "" : dictionary.getDnname();
                    count = df.format(packDefault.getNumber()).concat(dnname == null ? "" : dnname);
                    dishesData.setDishesno(count);
                    dishesData.setDishesname("|-" + dishesName);
                    dishesData.setCount(packDefault.getNumber());
                    dishesData.setPrice(String.format("%.2f", packDefault.getAprice()) );
                    dishesData.setAmount(String.format("%.2f", ComputeUtil.mul(packDefault.getAprice().doubleValue(), weixOrderPackage.getNumber().doubleValue()) ));
                    dishesData.setRemark(memo==null ||memo.equals("") ? "":"【备注】"+ memo);
                    if (packDefault.getPracticeid() == null || packDefault.getPracticeid() == 0) {
                        dishesData.setPracticeName("");
                    } else {
                        practice = practiceDao.get(packDefault.getPracticeid());
                        practicename = practice == null ? "" : practice.getPracticename();
                        dishesData.setPracticeName("【做法】"+(practicename == null ? "" : practicename));
                    }
                    dishesData.setRcname("");
                    dishesDatas.add(dishesData);
                }
            }
        }
        return dishesDatas;
    }


    /**
     * Synchronized so that deleting and confirming orders for a table do not run at the same time
     * in this instance.
     */
    @Transactional
    public synchronized Map<String, Object> deleteWeixOrder(int id, String tableno) {
        Map<String, Object> map = new HashedMap();

        WeixOrderInDb weixOrderInDb=weixOrderDao.get(id);
        List<WeixOrderInDb> weixOrderInDbs=weixOrderDao.getOrderJsonByTabelno(weixOrderInDb.getTableno());
        String outOrderId = "";
        if(weixOrderInDbs!=null && weixOrderInDbs.size()!=0){
            List<WeixOrderInfo> weixOrderInfos=getOrderinfo(weixOrderInDbs,null);
            // The platform order id is read from the first order at the table before the rows are
            // deleted below.
            outOrderId = weixOrderInfos.get(0).getIdentify();
        }

        //删除当前点单
        weixOrderDao.deleteWeixOrder(tableno);
        tableDao.deleteWeixStatus(tableno);
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        //平台点单取消
        if (!StringUtils.isEmpty(outOrderId) && (OrderPlatformWebSocketServiceImpl.orderMode == 4 || OrderPlatformWebSocketServiceImpl.orderMode == 5)) {
            Map<String, String> reqMap = new HashedMap();
            reqMap.put("out_order_id", outOrderId);
            // The post runs on the pool after this method returns. A failure there does not undo
            // the local delete.
            threadPoolTaskExecutor.execute(new Thread(() -> httpsPost(reqMap, null, "orderQuit")));
            return map;
        }

        //微信点单取消
        if(weixOrderInDbs!=null && weixOrderInDbs.size()!=0){
            //发送微信端取消
            for(WeixOrderInDb o2 : weixOrderInDbs){
                // One reject reply is sent per stored message, so every customer who ordered at
                // the table is notified.
                orderPlatformWebSocketService.replyMessage("order", "waiter.reject", o2.getMsgid(), o2.getMsgfrom(), 0, "", 0, "");
            }
        }
        return map;
    }

    /**
     * Confirms all pending WeChat orders at the table as one order, with optional edits, people
     * count and memo.
     */
    @Transactional
    public synchronized Map<String, Object> weixorderOk(int id, String tableno, List<WeixOrderToPos> weixOrderToPoss, int editflag, String ordermemo, int people) {
        Map<String, Object> map = new HashedMap();
        WeixOrderInDb weixOrderInDb=weixOrderDao.get(id);
        List<WeixOrderInDb> weixOrderInDbs=weixOrderDao.getOrderJsonByTabelno(weixOrderInDb.getTableno());
        // Edited counts and remarks are applied only when editflag is 1; otherwise the orders are
        // submitted as stored.
        List<WeixOrderInfo> weixOrderInfos=getOrderinfo(weixOrderInDbs,editflag==1? weixOrderToPoss:null);
        // An empty result means the table's orders were already confirmed or removed, so nothing
        // is submitted.
        if(weixOrderInfos==null || weixOrderInfos.size()==0){
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Orderhasbeenreceived", null);
            }});
            return map;
        }

        //修改就餐人数
        if(people!=0){
            weixOrderInfos.get(0).setPeople(String.valueOf(people));
        }

        //更新点单备注
        WeixOrderMemo weixOrderMemo=new WeixOrderMemo();
        weixOrderMemo.setText(ordermemo==null?"":ordermemo);
        weixOrderInfos.get(0).setOrdermemo(weixOrderMemo);

        // All orders at the table are merged into the first one, so they go to the kitchen as a
        // single order under its msgId.
        WeixOrderInfo weixOrderInfo = weixOrderInfos.get(0);
        List<WeixOrderDishes> weixOrderDishes=new ArrayList<>();
        List<WeixOrderPackage> weixOrderPackages=new ArrayList<>();
        for (WeixOrderInfo model : weixOrderInfos){
            if(model.getNormalitems()!=null) weixOrderDishes.addAll(model.getNormalitems());
            if(model.getSetmeal()!=null) weixOrderPackages.addAll(model.getSetmeal());
        }
        weixOrderInfo.setNormalitems(weixOrderDishes);
        weixOrderInfo.setSetmeal(weixOrderPackages);

        try {
            map=orderDishesService.orderDishes(getOrderDishesReq(weixOrderInfo,weixOrderInfo.getMsgId(),3));
            log.info("微信后付下单结果--->"+map);
            // On a non-"0" result, the order is left pending and the table status is kept, so it
            // can be confirmed again.
            if(!map.get("code").equals("0")) return map;

            // Marked as received and the table status is cleared only after the dishes were
            // ordered successfully.
            weixOrderDao.SetOk(tableno);
            tableDao.deleteWeixStatus(tableno);
            log.info("桌台("+tableno+")服务员确认下单成功,通知平台Start---");

            // The platform is told asynchronously, so its outcome does not affect the result
            // returned here.
            threadPoolTaskExecutor.execute(new Thread(() -> updateWeixOrder(weixOrderInfos.get(0).getIdentify(),
                    tableno, null, 100)));

        } catch (Exception e) {
            // The exception is rethrown so the transaction rolls back. The caller gets the
            // exception, not this map.
            log.info(e.getMessage(),e);
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            //进行事务控制
            throw new RuntimeException();
        }

        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return map;
    }

}
