/*
 * Builds preview print jobs for a table's open bill, without printing anything directly.
 * previewlistPrint checks the table, the bill and the print tasks for bill type code 27, each
 * failure returning code "1". It then turns the requested dishes into bill detail lines via
 * getPrintList, merges them, and hands them to setPrinterInfos, which writes one Printerinfo per
 * task whose printer serves the caller's computer IP; these are batch-inserted. getPrintList must
 * run first: it lowers orderDishesReq's dish total for special-offer and free dishes, and
 * setPrinterInfos prints that total. Each result is a map holding "code" ("0" or "1") and a "msg"
 * map whose single key is the message text.
 */
package com.norsavan.impl;

import com.google.common.base.Joiner;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.JsonParse;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.ToppingDao;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Topping;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPrePrintService;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.IToppingService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PreviewPrintService;
import com.norsavan.service.PrintCommonService;
import com.norsavan.service.UserinfoService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreviewPrintServiceImpl implements PreviewPrintService {


    @Autowired
    private TableDao tableDao; // 注入操作数据库的类
    @Autowired
    private CacheService cacheService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private IToppingService iToppingService;
    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private PrinterdeviceDao printerdeviceDao;

    @Autowired
    private BusinesslocDao businesslocDao;

    @Autowired
    private OrderDishesService orderDishesService;

    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private DictionaryDao dictionaryDao;

    @Autowired
    private MenudishespriceDao menudishespriceDao;

    @Autowired
    private ToppingDao toppingDao;

    @Autowired
    private BillPrePrintService billPrePrintService;

    @Autowired
    private BilllistService billlistService;

    @Autowired
    private UserinfoService userInfoService;

    /**
     * 预览打印
     *
     * @param orderDishesReq
     * @return Map<String, Object>
     */
    public Map<String, Object> previewlistPrint(OrderDishesReq orderDishesReq) {
        //存储结果
        Map<String, Object> resultMap = new HashMap<>(3);
        //获取桌台
        Table table = tableDao.getByTableno(orderDishesReq.getTableNo());
        // An unknown table number stops the call before any bill or printer lookup.
        if (table == null) {
            resultMap.put("code", "1");
            // Messages travel as the key of a one-entry map whose value is null, built as an
            // anonymous HashedMap subclass; callers read the key, not the value.
            resultMap.put("msg", new HashedMap() {
                {
                    put("Tablenumberisinvalid", null);
                }
            });
            return resultMap;
        }
        // The open bill is found by table id; a table with no bill row is reported as not opened.
        Billlist billlist = billlistDao.getByTableId(table.getTableid());
        if (billlist == null) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thetablehasnotbeenopened", null);
                }
            });
            return resultMap;
        }

        //获取服务员或经理信息
        Userinfo userinfo = userInfoService.getByEpnoOrPhone(orderDishesReq.getEpno());


        //获取打印任务
        List<Printerdevicetypebill> printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(27);

        // Without any task for type code 27 the method returns before converting dishes, so a
        // request with no print setup has no side effects.
        if (printerdevicetypebills == null || printerdevicetypebills.size() == 0) {
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Noprinttask", null);
                }
            });
            return resultMap;
        }

        // Passed by value, so setPrinterInfos only changes its own copy; the printed service fee
        // is read from billlist instead.
        double serviceamount = 0;

        //缓存中获取
        String teaName = cacheService.getTeaName();
        String serviceName = cacheService.getServiceName();

        // With no dishes in the request the list stays empty, and the dish section of each
        // printout becomes an empty string, leaving only the totals.
        List<Billdetailedlist> billdetailedlists = new ArrayList<>();

        if (orderDishesReq.getDishesList() != null && orderDishesReq.getDishesList().size() > 0) {
            //转换打印列表（加菜）
            getPrintList(billdetailedlists, orderDishesReq.getDishesList(), userinfo, orderDishesReq);
        }

        // The merged list returned by billPriceService replaces the one built above, so later
        // steps print only merged lines.
        billdetailedlists = billPriceService.mergeDishes(billdetailedlists, 0);

        //获取电脑ip
        String computerip = orderDishesReq.getComputerip();

        // A new formatter per call, because SimpleDateFormat instances are not thread-safe and
        // this service is a shared bean.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<Printerinfo> printerfinfos = new ArrayList<>();
        //生成打印信息
        setPrinterInfos(orderDishesReq, table, billlist, userinfo, printerdevicetypebills, serviceamount, teaName,
                serviceName, billdetailedlists, computerip, sp, printerfinfos);

        // Empty when every task was skipped because its printer is missing for this IP or has
        // local/remote flag 0; nothing is inserted then.
        if(Utils.isListNull(printerfinfos)){
            resultMap.put("code", "1");
            resultMap.put("msg", new HashedMap() {
                {
                    put("Thecomputerisnotconnectedtotheprinterortheconnectedprinterdidn'tselectpreviewtask.", null);
                }
            });
            return resultMap;
        }
        // Reached only with at least one record, so the batch insert never gets an empty list.
        printerinfoDao.insertBatch(printerfinfos);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;

    }

    /**
     *  生成打印信息
     *
     */
    private void setPrinterInfos(OrderDishesReq orderDishesReq, Table table, Billlist billlist, Userinfo userinfo,
                                 List<Printerdevicetypebill> printerdevicetypebills, double serviceamount, String teaName,
                                 String serviceName, List<Billdetailedlist> billdetailedlists, String computerip,
                                 SimpleDateFormat sp, List<Printerinfo> printerfinfos) {
        // Each task is handled on its own; skipping one task's printer does not stop the others,
        // and each kept task adds exactly one Printerinfo.
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {

            //获取打印机
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

            // The printer must match both the task's device guid and the caller's computer IP; a
            // flag value of 0 excludes it from preview output.
            if (printerdevice == null || printerdevice.getLocalorremoteflag() == 0) {
                continue;
            }

            //生成打印头信息
            Printerinfo printerinfo = PrintCommonServiceImpl.getPrinterInfo(printerdevice, printerdevicetypebill);

            //封装头信息
            HeadData headData = PrintCommonServiceImpl.getHeadData(cacheService.getOrganizations());

            //获取餐厅信息
            Businessloc businessloc = new Businessloc();
            // The business location is read again for every task. Only its guid gets a fallback to
            // an empty string; blname is copied as is.
            businessloc = businesslocDao.get(table.getBlid());

            headData.setGuid(businessloc.getGuid() == null ? "" : businessloc.getGuid());
            headData.setBlname(businessloc.getBlname());

            //获取桌台号
            String tableNo = table.getTableno();
            String tableNo1 = table.getTableno();
            String tableName = "";
            // A named child table (fatherid not 0) splits its number at the first "-": for tableno
            // "A12-2" and name "Hall", tableNo becomes "A12" and tableName "-Hall-2". A top-level
            // table gives "-Hall". Without a name, tableName is empty and the full number is kept.
            // A child number with no "-" makes substring throw.
            if (table.getTablename() != null && !"".equals(table.getTablename())) {
                if (table.getFatherid() != 0) {
                    tableNo = tableNo.substring(0, tableNo.indexOf("-"));
                    tableName = "-" + table.getTablename() + tableNo1.substring(tableNo1.indexOf("-"));
                } else {
                    tableName = "-" + table.getTablename();
                }
            }
            headData.setTableno(tableNo);
            headData.setTablename(tableName);
            headData.setTime(sp.format(new Date()));
            // A member count of 0 prints as an empty field, not "0".
            headData.setMember(billlist.getMember() == 0 ? "" : String.valueOf(billlist.getMember()));
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setCountnum(billlist.getPrintedlines());

            headData.setEpno(userinfo.getAccount());
            headData.setEpname(userinfo.getEpname());
            // The printed bill number comes from billlistService, combining billno with the omp
            // order uuid.
            headData.setBillno(billlistService.getOmpBillNum(billlist.getBillno(), billlist.getOmporderuuid()));
            // Consumption is rounded to two decimals, e.g. 88.5 prints as "88.50".
            headData.setReceivableprice(String.format("%.2f", billlist.getConsume()));

            //获取菜品
            String ptintdishesinfo = getpreprintDishesDate(billdetailedlists, printerdevice.getPapertype());

            String blankStr = "";

            // For bills flagged for service fees, the fee is recomputed from all of the table's
            // detail lines. conculateServiceAmount writes it into billlist, and billlist is shared
            // across iterations, so later tasks see the recomputed value. When the map has no
            // "billdetailedlists", the stored amount is used unchanged.
            if (billlist.getServiceflag() == 1) {
                //如果要打印服务费
                //查询台桌下所有菜品
                Map<String, Object> map = orderDishesService.getBilldetailedListForWeix(orderDishesReq);
                List<Billdetailedlist> billdetailedlistList = new ArrayList<>();
                if (map.get("billdetailedlists") != null) {
                    billdetailedlistList = (List<Billdetailedlist>) map.get("billdetailedlists");
                    billPriceService.conculateServiceAmount(billlist, billdetailedlistList, serviceamount);
                    serviceamount = billlist.getServiceamount();
                }
            }
            // The separator is sized to the paper and always follows the dish section, even when
            // that section is empty.
            blankStr = PrintUtils.getLine(PrintUtils.getPaperSize(printerdevice.getPapertype()));
            ptintdishesinfo = ptintdishesinfo + blankStr;
            ptintdishesinfo = ptintdishesinfo + "\r\n";
            //有服务费或茶位费时才拼接
            if (billlist.getServiceamount() != 0 || billlist.getTeaamount() != 0) {
                //菜品合计
                ptintdishesinfo = ptintdishesinfo + PrintUtils.getLineStr("菜品合计", String.format("%.2f", orderDishesReq.getDishestotalprice()), PrintUtils.getPaperSize(printerdevice.getPapertype()));
                ptintdishesinfo = ptintdishesinfo + "\r\n";
                if (billlist.getTeaamount() != 0) {
                    ptintdishesinfo = ptintdishesinfo + PrintUtils.getLineStr(teaName, String.format("%.2f", billlist.getTeaamount()), PrintUtils.getPaperSize(printerdevice.getPapertype()));
                    ptintdishesinfo = ptintdishesinfo + "\r\n";
                }
                if (billlist.getServiceamount() != 0) {
                    ptintdishesinfo = ptintdishesinfo + PrintUtils.getLineStr(serviceName, String.format("%.2f", billlist.getServiceamount()), PrintUtils.getPaperSize(printerdevice.getPapertype()));
                    ptintdishesinfo = ptintdishesinfo + "\r\n";
                }
            }
            // Total = tea + service + dish total from the request, e.g. 10 + 8.5 + 120 prints
            // "138.50". The dish total is the value already lowered by getPrintList.
            ptintdishesinfo = ptintdishesinfo + PrintUtils.getLineStr("消费合计", String.format("%.2f", (billlist.getTeaamount() + billlist.getServiceamount() + orderDishesReq.getDishestotalprice())), PrintUtils.getPaperSize(printerdevice.getPapertype()));

            // The whole text body goes into the remark of one DishesData, serialised as a
            // one-element JSON list.
            List<DishesData> dishesDatas = new ArrayList<>();
            DishesData dishesData = new DishesData();
            dishesData.setRemark(ptintdishesinfo);
            dishesDatas.add(dishesData);
            printerinfo.setDishesdata(JsonParse.toJson(dishesDatas));
            //打印头部数据
            printerinfo.setHeaddata(JsonParse.toJson(headData));
            // Appended to the caller's list, which previewlistPrint then checks and inserts.
            printerfinfos.add(printerinfo);
        }
    }

    /**
     * Converts request dish beans into bill detail lines appended to billdetailedlists, and as a
     * side effect lowers ororderDishesReq's dish total for special-offer and free dishes. Returns
     * at once for a null or empty list.
     */
    void getPrintList(List<Billdetailedlist> billdetailedlists, List<DishesListBean> dishesListBeans, Userinfo userinfo, OrderDishesReq ororderDishesReq) {
        if (dishesListBeans == null || dishesListBeans.size() <= 0) {
            return;
        }

        // num counts the package main dishes seen so far and packgedishesno holds the latest one's
        // number. Following child lines use both to point back to their main dish, so input order
        // matters.
        int num = 0;
        String packgedishesno = "";


        for (DishesListBean dishesListBean : dishesListBeans) {

            //计算菜品总价时特价菜按特价价格计算
            if (dishesListBean.getSpecialOffer() == 1) {
                if (dishesListBean.getIsNoWeighing() != 1 || dishesListBean.getCzCount() != 0) {
                    if (1 == dishesListBean.getIsNoWeighing()) {
                        ororderDishesReq.setDishestotalprice(ororderDishesReq.getDishestotalprice() - (dishesListBean.getPricea() - dishesListBean.getPrice()) * dishesListBean.getCzCount());
                    } else {
                        ororderDishesReq.setDishestotalprice(ororderDishesReq.getDishestotalprice() - (dishesListBean.getPricea() - dishesListBean.getPrice()) * dishesListBean.getCount());
                    }
                }
            }

            //计算菜品总价时赠送菜按免费价计算
            if (dishesListBean.getFreeflag() == 1) {
                ororderDishesReq.setDishestotalprice(ororderDishesReq.getDishestotalprice() - (dishesListBean.getPrice()) * dishesListBean.getCount());
            }

            // Counted before the line is built, so the first main dish gets num 1.
            if (dishesListBean.getPackageFlag() == 1) {
                num++;
                packgedishesno = dishesListBean.getDishesNo();
            }
            Billdetailedlist billdetailedlist = new Billdetailedlist();
            billdetailedlist.setDishesno(dishesListBean.getDishesNo());
            // The dish row and, below, the menu price row and the dictionary row are used without
            // null checks; an unknown number, menu or dnId raises an exception and aborts the
            // whole preview.
            Dishes dishes = dishesDao.getByDishesNo(dishesListBean.getDishesNo());
            Map<String, Object> mdpMap = new HashMap<>(3);
            mdpMap.put("menuid", dishesListBean.getMenuid());
            mdpMap.put("dishesid", dishes.getDishesid());
            mdpMap.put("dnid", dishesListBean.getDnId());
            // Looked up by menu, dish id and dnid; its alias is the printed name unless a rename
            // applies.
            Menudishesprice menudishesprice = menudishespriceDao.getByMenuidDishesid(mdpMap);

            // A package main dish takes num as a temporary detail id, which its child lines store
            // as packageitemid; other lines keep the default id.
            if (dishesListBean.getPackageFlag() == 1) {
                billdetailedlist.setBilldetailedid(num);
            }

            billdetailedlist.setDishesid(dishes.getDishesid());
            billdetailedlist.setMenuid(dishesListBean.getMenuid());
            billdetailedlist.setDnid(dishesListBean.getDnId());
            billdetailedlist.setPrice(dishesListBean.getPrice());
            billdetailedlist.setDnname(dictionaryDao.get(dishesListBean.getDnId()).getDnname());
            billdetailedlist.setPricea(dishesListBean.getPricea());
            billdetailedlist.setMemberprice(dishesListBean.getMemberprice());
            billdetailedlist.setCount(dishesListBean.getCount());
            //退菜、第二份半价标识（同点菜，取自请求）
            billdetailedlist.setBackflag(dishesListBean.getBackflag());
            billdetailedlist.setBuyagainflag(dishesListBean.getBuyagainflag());
            billdetailedlist.setIsnoweighing(dishesListBean.getIsNoWeighing());
            billdetailedlist.setCzcount(dishesListBean.getCzCount());
            billdetailedlist.setWeighdnid(dishesListBean.getWeighdnid());
            billdetailedlist.setWeighdnname(dishesListBean.getWeighdnname());
            billdetailedlist.setDetailstatus(dishesListBean.getDetailStatus());
            billdetailedlist.setRemark(dishesListBean.getRemark());
            billdetailedlist.setUseepid(userinfo.getEpid());
            billdetailedlist.setUseepname(userinfo.getEpname());
            billdetailedlist.setWaiterepid(userinfo.getEpid());
            billdetailedlist.setWaiterepname(userinfo.getEpname());
            //是否服务菜
            billdetailedlist.setServiceflag(dishesListBean.getServiceFlag());
            //是否更名
            billdetailedlist.setChangnameflag(dishesListBean.getChangnameFlag());


            //最低价标志
            billdetailedlist.setLowestflag(dishesListBean.getLowestFlag());

            //是否套餐主菜
            billdetailedlist.setPackageflag(dishesListBean.getPackageFlag());
            //是否套餐子菜
            billdetailedlist.setPackagezfflag(dishesListBean.getPackageZfFlag());

            billdetailedlist.setOrderprice(dishesListBean.getOrderPrice());
            billdetailedlist.setDeliveryprice(dishesListBean.getDeliveryPrice());
            billdetailedlist.setTakeawayprice(dishesListBean.getTakeawayPrice());
            billdetailedlist.setChefprice(dishesListBean.getChefPrice());
            billdetailedlist.setChefepid(userinfo.getEpid());
            List<BilldetailedPractice> billdetailedPractices = new ArrayList<>();
            if (!Utils.isListNull(dishesListBean.getOrderPracticeReqs())) {
                // Practices are keyed by the detail id set above, so only package main dishes get
                // a non-default id here.
                orderDishesService.setItemPractice(billdetailedlist.getBilldetailedid(), dishesListBean.getOrderPracticeReqs(), billdetailedPractices);
                billdetailedlist.setPracticeid(billdetailedPractices.get(0).getPracticeid());
                // The line keeps the first practice's id and type, and the amounts of all its
                // practices are summed. A dish without practices gets id 0.
                billdetailedlist.setPracticetype(billdetailedPractices.get(0).getPracticetype());
                billdetailedlist.setPracticeamount(billdetailedPractices.stream().mapToDouble(z -> z.getPracticeamount()).sum());
            } else {
                billdetailedlist.setPracticeid(0);
            }
            billdetailedlist.setRcid(dishesListBean.getRcId());
            billdetailedlist.setRcno(dishesListBean.getRcno());
            //套餐方案id
            billdetailedlist.setCdid(dishesListBean.getCdId());
            //套餐明细id
            billdetailedlist.setRpdid(dishesListBean.getRpdid());
            //改价标识
            billdetailedlist.setChangpriceflag(dishesListBean.getChangpriceflag());
            //做法计时
            billdetailedlist.setLengthtime(dishesListBean.getLengthtime());
            //额定成本
            billdetailedlist.setRatedcost(dishesListBean.getRatedcost());
            //堂食标识
            billdetailedlist.setIsnotakeaway(dishesListBean.getIsnotakeaway());
            //商品属性码
            billdetailedlist.setPacking(dishesListBean.getPacking());
            //加价金额
            billdetailedlist.setRpjiajiaamount(dishesListBean.getRpjiajiaAmount());
            // Non-child lines take packageitemid from the request. A child line links to the
            // latest main dish instead: after main "A" (num 1), children B and C get packageitemid
            // 1 and orderbatch "A". Their practice amount is zeroed.
            if (dishesListBean.getPackageZfFlag() == 0) {
                billdetailedlist.setPackageitemid(dishesListBean.getPackageitemid());
            } else {
                billdetailedlist.setPackageitemid(num);
                billdetailedlist.setOrderbatch(packgedishesno);
                billdetailedlist.setPracticeamount(0D);
            }
            billdetailedlist.setOpenid(dishesListBean.getOpenid());
            billdetailedlist.setDeviceno(dishesListBean.getDeviceno());
            // The rename wins only with the flag set to 1 and a non-empty name; otherwise the menu
            // alias is printed.
            if (dishesListBean.getChangnameFlag() == 1 && dishesListBean.getChangDishesName() != null && !"".equals(dishesListBean.getChangDishesName())) {
                billdetailedlist.setDishesname(dishesListBean.getChangDishesName());
            } else {
                billdetailedlist.setDishesname(menudishesprice.getDishalias());
            }
            billdetailedlist.setRcname(dishesListBean.getRcname());
            billdetailedlist.setPracticename(dishesListBean.getPracticename());
            billdetailedlist.setSpecialOffer(dishesListBean.getSpecialOffer());
            billdetailedlist.setFreeflag(dishesListBean.getFreeflag());
            billdetailedlist.setFreememo(dishesListBean.getFreememo());
            billdetailedlist.setByDishesNo(dishesListBean.getByDishesNo());
            billdetailedlist.setOriginalprice(dishesListBean.getOriginalprice());
            // Each ordered topping becomes a BilldetailedTopping priced from its topping row, with
            // discount 100. Amounts are then filled in over the whole list by
            // getTpreceivableamount, and the ids are joined as e.g. "3,7".
            if (!Utils.isListNull(dishesListBean.getToppingorders())) {
                List<BilldetailedTopping> toppings = new ArrayList<>();
                dishesListBean.getToppingorders().forEach(o -> {
                    BilldetailedTopping tp = new BilldetailedTopping();
                    // Uses the detail id as set before this loop: num for package main dishes, the
                    // default otherwise.
                    tp.setBilldetailedid(billdetailedlist.getBilldetailedid());
                    tp.setTpid(o.getTpid());
                    tp.setCount(o.getCount());
                    tp.setDiscount(100D);
                    tp.setIsfree(o.getIsfree());
                    Map<String, Object> getTopMap = new HashMap<>();
                    getTopMap.put("menuId", billdetailedlist.getMenuid());
                    getTopMap.put("tpId", o.getTpid());
                    //新菜谱
                    getTopMap.put("useNewDishFlag", cacheService.useNewDishFlag());
                    //菜品id
                    getTopMap.put("dishesId", dishesListBean.getDishesId());

                    // Topping lookup combines menu, topping id, the cached new-dish flag and the
                    // request's dish id; a missing row throws at the next line.
                    Topping top = toppingDao.get(getTopMap);
                    tp.setTpname(top.getTpname());
                    tp.setPrice(top.getAddprice());
                    tp.setPricea(top.getAddprice());
                    tp.setTpno(top.getTpno());
                    tp.setOrder(top.getOrder());
                    // Any non-zero isfree becomes 1, e.g. 2 → 1, and those toppings are priced 0.
                    tp.setIsfree(o.getIsfree() != 0 ? 1 : 0);
                    if (tp.getIsfree() == 1) {
                        tp.setPrice(0D);
                        tp.setPricea(0D);
                    }
                    toppings.add(tp);
                });
                // Called only after every topping is built, since it works on the full list.
                iToppingService.getTpreceivableamount(toppings);
                billdetailedlist.setToppingflag(1);
                billdetailedlist.setToppings(toppings);
                billdetailedlist.setTpids(Joiner.on(",").join(toppings.stream().map(i -> i.getTpid()).collect(Collectors.toList())));
            }
            // Lines are appended in request order, so package children stay after their main dish.
            billdetailedlists.add(billdetailedlist);
        }
    }


    /**
     * Returns "" for an empty list, so the printout then has no title or dish lines. Otherwise it
     * builds a column title, a paper-width separator and the topping-aware dish lines, all in the
     * language from getPrintLanguage(null), each part ending with CRLF.
     */
    public String getpreprintDishesDate(List<Billdetailedlist> billdetailedlists, int papertype) {
        if (Utils.isListNull(billdetailedlists)) {
            return "";
        }
        String dishesDataStr = "";
        dishesDataStr = dishesDataStr + billPrePrintService.getDishesRemarkTitle(printCommonService.getPrintLanguage(null), PrintUtils.getPaperSize(papertype));
        dishesDataStr = dishesDataStr + "\r\n";
        dishesDataStr = dishesDataStr + PrintUtils.getLine(PrintUtils.getPaperSize(papertype));
        dishesDataStr = dishesDataStr + "\r\n";
        dishesDataStr = dishesDataStr + billPrePrintService.getToppingDishesPrint(billdetailedlists, false, printCommonService.getPrintLanguage(null), null, false, papertype, false, true, 0, 0);
        dishesDataStr = dishesDataStr + "\r\n";
        return dishesDataStr;
    }
}
