package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private BusinesslocDao businesslocDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private CarryOverDateService carryOverDateService;
    @Override
    public Map<String ,Object> previewlistPrint(OrderDishesReq orderDishesReq) throws Exception {
        Map<String ,Object> resultMap = new HashMap<String ,Object>();
        //餐台状态判定
        Table table = tableDao.getByTableno(orderDishesReq.getTableNo());
        cacheService.getOrganizations();
        //餐台无效返回错误信息
        if (table == null) {
            resultMap.put("code", "1");
            // The message is carried as the single key of the map, with a null value. Callers read
            // the key, not the value.
            resultMap.put("msg", new HashedMap(){{
                put("Tablenumberisinvalid", null);
            }});
            return resultMap;
        }
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        //查询账单若未开台，不允许操作
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{
                put("Thetablehasnotbeenopened", null);
            }});
            return resultMap;
        }
        Userinfo userinfo = userinfoDao.getByEpno(orderDishesReq.getEpno());
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        int flag = 27;
        printerdevicetypebills = getPrinterDeviceTypeBill(flag);
        //判断打印任务是否为空
        if(printerdevicetypebills == null || printerdevicetypebills.size() == 0){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{
                put("Noprinttask", null);
            }});
            return resultMap;
        }
        double serviceamount = 0.0;
        String teaName = "茶位费";
        String serviceName = "服务费";
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        // Tea and service labels come from value3 and value4 of the first brand parameter row when
        // these are non-empty. Otherwise the built-in labels are kept.
        if(brandparametersets!=null && brandparametersets.size() !=0 && brandparametersets.get(0).getValue3() !=null && !brandparametersets.get(0).getValue3().equals("")){
            teaName = brandparametersets.get(0).getValue3();
        }
        if(brandparametersets!=null && brandparametersets.size() !=0 && brandparametersets.get(0).getValue4() !=null && !brandparametersets.get(0).getValue4().equals("")){
            serviceName = brandparametersets.get(0).getValue4();
        }
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();
        // An empty or missing dish list still produces a receipt with only fees and totals.
        if(orderDishesReq.getDishesList() !=null && orderDishesReq.getDishesList().size()>0){
            // This subtracts special-offer price differences and free-dish amounts from the
            // request's dishestotalprice in place. Every total printed below uses the reduced
            // figure.
            getPrintList(billdetailedlists, orderDishesReq.getDishesList(), userinfo,orderDishesReq);
        }

        //菜品合并打印
        billdetailedlists = billPriceService.mergeDishes(billdetailedlists,0);
        // One UUID is shared by every task written in this call, so all printers' receipts form
        // one task group.
        String groupUuid =  UUID.randomUUID().toString();
        String computerip = orderDishesReq.getComputerip();
        ObjectMapper mapper = new ObjectMapper();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Printerinfo> printerfinfos = new ArrayList<>();
            //如果有多个打印机任务，循环插入
            for(Printerdevicetypebill printerdevicetypebill: printerdevicetypebills){
                //判断打印机ip是否是该电脑的打印机
                Printerdevice printerdevice = new Printerdevice();
                printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                // Only printers found for both this pdguid and the request's computer IP, and with
                // a non-zero localorremoteflag, get a task. If none qualifies, the error at the
                // end is returned.
                if(printerdevice!=null && printerdevice.getLocalorremoteflag() != 0){
                    Printerinfo printerinfo = new Printerinfo();
                    printerinfo.setPdguid(printerdevicetypebill.getPdguid());
                    // A null or empty bypdid is stored as the all-zero GUID string.
                    printerinfo.setBypdguid((printerdevice.getBypdid()!=null) && (!printerdevice.getBypdid().equals("")) ?printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000");
                    printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                    printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                    printerinfo.setTaskgroup(groupUuid);
                    printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                    printerinfo.setSenderguid(printerdevice.getComputerip());
                    printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                    printerinfo.setInfogroupname("");
                    printerinfo.setStatus(0);
                    printerinfo.setCreatedate(new Date());
                    HeadData headData = new HeadData();
                    Businessloc businessloc = new Businessloc();
                    businessloc =  businesslocDao.get(table.getBlid());
                    headData.setGuid(businessloc.getGuid() == null?"":businessloc.getGuid());
                    //餐区名称
                    headData.setBlname(businessloc.getBlname());
                    //餐台号
                    String tableNo = table.getTableno();
                    String tableNo1 = table.getTableno();
                    String tableName = "";
                    //餐台号别名不为空则显示
                    if(table.getTablename() != null && !"".equals(table.getTablename())){
                        //子台号拆分为主台号和别名加子台后缀
                        if(table.getFatherid() != 0){
                            // For a child table (fatherid not 0), the number is split at the first
                            // "-". Tableno "A8-1" with name "VIP" prints as "A8" and "-VIP-1". The
                            // child tableno must contain "-", or substring(0, -1) throws.
                            tableNo = tableNo.substring(0,tableNo.indexOf("-"));
                            tableName = "-" + table.getTablename() + tableNo1.substring(tableNo1.indexOf("-"));
                        }else {
                            // A main table with a name prints as "-" plus the name. A table
                            // without a name prints its number and an empty name.
                            tableName = "-" + table.getTablename();
                        }
                    }
                    headData.setTableno(tableNo);
                    headData.setTablename(tableName);
                    headData.setTime(sp.format(new Date()));
                    // A member count of 0 prints blank.
                    headData.setMember(billlist.getMember() == 0?"":String.valueOf(billlist.getMember()));
                    headData.setMemberinfo("");
                    headData.setTaskname(printerdevicetypebill.getPitaliasname());
                    headData.setPostagename(printerdevicetypebill.getPibaliasname());
                    headData.setTargettableno("");
                    headData.setTargettablename("");
                    headData.setCountnum(billlist.getPrintedlines());
                    headData.setEpno(userinfo.getEpno());
                    headData.setEpname(userinfo.getEpname());
                    headData.setBillno(billlist.getBillno());
                    headData.setMoneyepno("");
                    headData.setMoneyepname("");
                    headData.setUseepno("");
                    headData.setUseepname("");
                    headData.setOtherconsume("");
                    headData.setPreferential("");
                    headData.setPicdata(0);
                    // The receivable amount is the bill's consume value with two decimals, for
                    // example 88.5 prints as "88.50".
                    headData.setReceivableprice(String.format("%.2f",billlist.getConsume()));
                    headData.setHoteladdress("");
                    headData.setHotelname("");
                    headData.setHoteltel("");
                //预打印菜品
                String ptintdishesinfo = getpreprintDishesDate(billlist, billdetailedlists,table,0,0, 0,printerdevice.getPapertype());
                String blankStr = "";
                    //查询上座费服务费
                    if(billlist.getServiceflag() == 1){
                        //服务费、茶位费 计算逻辑
                        carryOverDateService.getDate(1);
                        billPriceService.getPtidNow(false);
                        Map<String, Object> map = orderDishesService.getBilldetailedListForWeix(orderDishesReq);
                        List<Billdetailedlist> billdetailedlistList = new ArrayList<Billdetailedlist>();
                        // Without a "billdetailedlists" entry, no recalculation runs and the
                        // stored serviceamount is printed.
                        if(map.get("billdetailedlists") != null){
                            billdetailedlistList = (List<Billdetailedlist>) map.get("billdetailedlists");
                            //服务费重新计算
                            billPriceService.conculateServiceAmount(billlist, billdetailedlistList,serviceamount);
                            //取最新实时服务费金额
                            serviceamount = billlist.getServiceamount();
                        }
                    }
                //无服务费和茶位费时只打印分隔线，否则另打印菜品合计
                if(billlist.getServiceamount() == 0 && billlist.getTeaamount() == 0){
                    if(printerdevice.getPapertype() == 80){
                        for(int i=0;i<41;i++){
                            ptintdishesinfo +="-";
                        }
                    }else if (printerdevice.getPapertype() == 58){
                        for(int i=0;i<32;i++){
                            ptintdishesinfo +="-";
                        }
                    }
                }else{
                    if(printerdevice.getPapertype() == 80){
                        for(int i=0;i<41;i++){
                            ptintdishesinfo +="-";
                        }
                        // Padding is computed from the full label-plus-amount text, for a width of
                        // 40 on 80 paper or 32 on 58 paper.
                        blankStr = ComputeUtil.getBlank("菜品合计" + String.format("%.2f",orderDishesReq.getDishestotalprice()),40);
                    }else if (printerdevice.getPapertype() == 58){
                        for(int i=0;i<32;i++){
                            ptintdishesinfo +="-";
                        }
                        blankStr = ComputeUtil.getBlank("菜品合计" + String.format("%.2f",orderDishesReq.getDishestotalprice()),32);
                    }
                    // The dishes subtotal line is printed only when a tea or service fee exists.
                    // Otherwise the grand total follows the separator directly.
                    ptintdishesinfo +="\n";
                    ptintdishesinfo +="菜品合计";
                    ptintdishesinfo += blankStr;
                    ptintdishesinfo += String.format("%.2f",orderDishesReq.getDishestotalprice());
                }
                //茶位费
                if(billlist.getTeaamount() != 0){
                    if(printerdevice.getPapertype() == 80){
                        blankStr = ComputeUtil.getBlank(teaName + String.format("%.2f",billlist.getTeaamount()),40);
                    }else if (printerdevice.getPapertype() == 58){
                        blankStr = ComputeUtil.getBlank(teaName + String.format("%.2f",billlist.getTeaamount()),32);
                    }
                    ptintdishesinfo +="\n";
                    ptintdishesinfo += teaName;
                    ptintdishesinfo += blankStr;
                    ptintdishesinfo += String.format("%.2f",billlist.getTeaamount());
                }
                //服务费
                if(billlist.getServiceamount() != 0){
                    if(printerdevice.getPapertype() == 80){
                        blankStr = ComputeUtil.getBlank(serviceName + String.format("%.2f",billlist.getServiceamount()),40);
                    }else if (printerdevice.getPapertype() == 58){
                        blankStr = ComputeUtil.getBlank(serviceName + String.format("%.2f",billlist.getServiceamount()),32);
                    }
                    ptintdishesinfo +="\n";
                    ptintdishesinfo += serviceName;
                    ptintdishesinfo += blankStr;
                    ptintdishesinfo += String.format("%.2f",billlist.getServiceamount());
                }
                //消费合计
                if(printerdevice.getPapertype() == 80){
                    // The grand total is tea plus service plus the already reduced dishes total.
                    // For 100 in dishes, 10 tea and 5 service, it prints "115.00".
                    blankStr = ComputeUtil.getBlank("消费合计" + String.format("%.2f",billlist.getTeaamount() + billlist.getServiceamount() + orderDishesReq.getDishestotalprice()),40);
                }else if (printerdevice.getPapertype() == 58){
                    blankStr = ComputeUtil.getBlank("消费合计" + String.format("%.2f",billlist.getTeaamount() + billlist.getServiceamount() + orderDishesReq.getDishestotalprice()),32);
                }
                ptintdishesinfo +="\n";
                ptintdishesinfo +="消费合计";
                ptintdishesinfo += blankStr;
                ptintdishesinfo += String.format("%.2f",billlist.getTeaamount() + billlist.getServiceamount() + orderDishesReq.getDishestotalprice());
                List<DishesData> dishesDatas = new ArrayList<DishesData>();
                DishesData dishesData = new DishesData();
                // The whole body text goes into the remark of a single DishesData entry. Both it
                // and the header are stored as JSON strings.
                dishesData.setRemark(ptintdishesinfo);
                dishesDatas.add(dishesData);
                printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas));
                printerinfo.setHeaddata(mapper.writeValueAsString(headData));
                printerfinfos.add(printerinfo);
                }
            }
        //判断打印机是否为空
        if(printerfinfos.size() == 0){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap(){{
                put("Thecomputerisnotconnectedtotheprinterortheconnectedprinterdidn'tselectpreviewtask.", null);
            }});
            return resultMap;
        }else{
            if(printerfinfos !=null && printerfinfos.size() !=0){
                // Tasks are written only after every printer has been handled, so a failure
                // mid-loop inserts none of them.
                printerinfoDao.insertBatch(printerfinfos);
            }
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap(){{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }

    }

    /**
     * Appends one Billdetailedlist per requested dish to the given list and lowers
     * ororderDishesReq's dishestotalprice as a side effect. Package numbering depends on list
     * order: each package row (packageFlag 1) raises num, and every following sub-item row
     * (packageZfFlag not 0) is tied to the latest package. For the rows [P1, sub, sub, P2, sub],
     * the subs of P1 get packageitemid 1 and orderbatch "P1", and the sub of P2 gets 2 and "P2".
     */
    void getPrintList(List<Billdetailedlist> billdetailedlists, List<DishesListBean> dishesListBeans, Userinfo userinfo,OrderDishesReq ororderDishesReq){
        if(dishesListBeans !=null && dishesListBeans.size()>0){
            int num = 0;
            String packgedishesno = "";
            for(DishesListBean dishesListBean : dishesListBeans){
                //变价菜品扣款
                if(dishesListBean.getSpecialOffer() == 1) {
                    // A weighed item with a czCount of 0 is skipped. Otherwise the deduction is
                    // (pricea - price) times czCount for weighed items, or times count for the
                    // rest. With pricea 30, price 25 and count 2, the total drops by 10.
                    if(!(dishesListBean.getIsNoWeighing() ==1 && dishesListBean.getCzCount() == 0)){
                        if(dishesListBean.getIsNoWeighing()  == 1){
                            ororderDishesReq.setDishestotalprice(ororderDishesReq.getDishestotalprice() - (dishesListBean.getPricea() - dishesListBean.getPrice()) * dishesListBean.getCzCount());
                        }else {
                            ororderDishesReq.setDishestotalprice(ororderDishesReq.getDishestotalprice() - (dishesListBean.getPricea() - dishesListBean.getPrice())*dishesListBean.getCount());
                        }
                    }
                }
                //赠送菜品扣款
                if(dishesListBean.getFreeflag() == 1){
                    // A free dish removes price times count. A dish that is both special-offer and
                    // free gets both deductions.
                    ororderDishesReq.setDishestotalprice(ororderDishesReq.getDishestotalprice() - dishesListBean.getPrice()*dishesListBean.getCount());
                }
               if(dishesListBean.getPackageFlag() == 1){
                   num++;
                   packgedishesno = dishesListBean.getDishesNo();
               }
                Billdetailedlist billdetailedlist = new Billdetailedlist();
                billdetailedlist.setDishesno(dishesListBean.getDishesNo());
                Dishes dishes = dishesDao.getByDishesNo(dishesListBean.getDishesNo());
                Map<String ,Object> mdpMap = new HashMap<String, Object>();
                mdpMap.put("menuid",dishesListBean.getMenuid());
                mdpMap.put("dishesid",dishes.getDishesid());
                mdpMap.put("dnid",dishesListBean.getDnId());
                Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);
                if(dishesListBean.getPackageFlag() == 1){
                    // Only package rows get billdetailedid set, to their 1-based package sequence
                    // number.
                    billdetailedlist.setBilldetailedid(num);
                }
                billdetailedlist.setDishesid(dishes.getDishesid());
                billdetailedlist.setMenuid(dishesListBean.getMenuid());
                billdetailedlist.setDnid(dishesListBean.getDnId());
                billdetailedlist.setPrice(dishesListBean.getPrice());
                billdetailedlist.setPricea(dishesListBean.getPricea());
                billdetailedlist.setMemberprice(dishesListBean.getMemberprice());
                billdetailedlist.setCount(dishesListBean.getCount());
                billdetailedlist.setIsnoweighing(dishesListBean.getIsNoWeighing());
                billdetailedlist.setCzcount(dishesListBean.getCzCount());
                billdetailedlist.setDetailstatus(dishesListBean.getDetailStatus());
                billdetailedlist.setRemark(dishesListBean.getRemark());
                billdetailedlist.setUseepid(userinfo.getEpid());
                billdetailedlist.setUseepname(userinfo.getEpname());
                billdetailedlist.setWaiterepid(userinfo.getEpid());
                billdetailedlist.setWaiterepname(userinfo.getEpname());
                billdetailedlist.setServiceflag(dishesListBean.getServiceFlag());
                billdetailedlist.setChangnameflag(dishesListBean.getChangnameFlag());
                billdetailedlist.setLowestflag(dishesListBean.getLowestFlag());
                billdetailedlist.setPackageflag(dishesListBean.getPackageFlag());
                billdetailedlist.setPackagezfflag(dishesListBean.getPackageZfFlag());
                billdetailedlist.setOrderprice(dishesListBean.getOrderPrice());
                billdetailedlist.setDeliveryprice(dishesListBean.getDeliveryPrice());
                billdetailedlist.setTakeawayprice(dishesListBean.getTakeawayPrice());
                billdetailedlist.setChefprice(dishesListBean.getChefPrice());
                billdetailedlist.setChefepid(userinfo.getEpid());
                billdetailedlist.setPracticeid(dishesListBean.getPracticeId());
                billdetailedlist.setPracticeamount(dishesListBean.getPracticeAmount());
                billdetailedlist.setRcid(dishesListBean.getRcId());
                billdetailedlist.setRcno(dishesListBean.getRcno());
                //厨房档口
                billdetailedlist.setCdid(dishesListBean.getCdId());
                billdetailedlist.setRpdid(dishesListBean.getRpdid());
                billdetailedlist.setChangpriceflag(dishesListBean.getChangpriceflag());
                billdetailedlist.setLengthtime(dishesListBean.getLengthtime());
                billdetailedlist.setRatedcost(dishesListBean.getRatedcost());
                billdetailedlist.setIsnotakeaway(dishesListBean.getIsnotakeaway());
                billdetailedlist.setPacking(dishesListBean.getPacking());
                billdetailedlist.setPracticetype(dishesListBean.getPracticetype());
                billdetailedlist.setRpjiajiaamount(dishesListBean.getRpjiajiaAmount());
                //厨房档口别名
                billdetailedlist.setRcname(dishesListBean.getRcname());
                //做法别名
                billdetailedlist.setPracticename(dishesListBean.getPracticename());
                //套餐子品关联所属套餐的序号和菜品号
                if (dishesListBean.getPackageZfFlag() == 0) {
                    billdetailedlist.setPackageitemid(dishesListBean.getPackageitemid());
                } else {
                    // Sub-items take the current package number and the package's dish number, and
                    // their practice amount is forced to 0.
                    billdetailedlist.setPackageitemid(num);
                    billdetailedlist.setOrderbatch(packgedishesno);
                    billdetailedlist.setPracticeamount(0.0);
                }
                billdetailedlist.setOpenid(dishesListBean.getOpenid());
                billdetailedlist.setDeviceno(dishesListBean.getDeviceno());
                //改名菜品使用新名称，否则使用菜谱别名
                if(dishesListBean.getChangnameFlag() == 1 && dishesListBean.getChangDishesName() != null && !dishesListBean.getChangDishesName().equals("")){
                    billdetailedlist.setDishesname(dishesListBean.getChangDishesName());
                }else {
                    billdetailedlist.setDishesname(menudishesprice.getDishalias());
                }
                billdetailedlist.setSpecialOffer(dishesListBean.getSpecialOffer());
                //赠送字段
                billdetailedlist.setFreeflag(dishesListBean.getFreeflag());
                billdetailedlist.setFreememo(dishesListBean.getFreememo());
                billdetailedlist.setByDishesNo(dishesListBean.getByDishesNo());
                billdetailedlist.setOriginalprice(dishesListBean.getOriginalprice());
                billdetailedlists.add(billdetailedlist);
            }
        }
    }

}
