/*
 * Builds the data shown for a table's open bill and for menus. getMenuByTable checks the table and
 * its open bill, then fills a BillMenuBean through getForOrderDishes (order view) or
 * getForOrderPay (payment view, with totals from BillPriceService). orderAlreadyDishesBean then
 * places package and withdrawn children after their parent rows and expands buffet rows into
 * member rows through doBuffetDishSort, mergemember and alreadydishes, and orderTranslate applies
 * translations last. The getDishes variants, getMenuByPeriodTime, getDishesForReport and
 * getDishesExt load menu dishes, enriched by getDishesList. Results are maps holding "code", "msg"
 * (a message key mapped to its format arguments or null) and "list".
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.AlreadyDishesBean;
import com.norsavan.bean.BillMenuBean;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.DishesBean;
import com.norsavan.bean.DishesExt;
import com.norsavan.bean.DishesExtBean;
import com.norsavan.bean.DishespracticeBean;
import com.norsavan.bean.MenuBean;
import com.norsavan.bean.MenuDishesBean;
import com.norsavan.bean.MenudishespriceBean;
import com.norsavan.bean.OrderDishesBean;
import com.norsavan.bean.OrderDishesBean2;
import com.norsavan.bean.TablePriceBean;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.BusinesslocmenuDao;
import com.norsavan.dao.CloudWrongBillDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.MenudishesDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.MenuperiodtimeDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Businesslocmenu;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Membergradebrandset;
import com.norsavan.model.Menu;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Menuperiodtime;
import com.norsavan.model.Practice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MarketingprogramService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PrintService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton service: each DAO and service field below is injected once and shared by all
 * calls, so request data travels only through method parameters and the beans built inside each
 * method.
 */
@Service
public class MenuServiceImpl implements MenuService {

    private static final Logger logger = LoggerFactory.getLogger(MenuServiceImpl.class);

    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdfHms=new SimpleDateFormat("HH:mm:ss");
    @Autowired
    private MenuDao menuDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private DishespracticeDao dishespracticeDao;
    @Autowired
    private MenudishesDao menudishesDao;
    @Autowired
    private BusinesslocmenuDao businesslocmenuDao;
    @Autowired
    private MenuperiodtimeDao menuperiodtimeDao;
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private BilltableusingDao billtableusingDao;
    @Autowired
    private MenudishescostDao menudishescostDao;
    @Autowired
    private UserinfoDao userinfoDao;
    /**
     * Injected by bean name rather than by type; getForOrderPay takes its totals from getBillPay
     * and its payment rows from getDishesAfterBack, and getMenuidNow takes the current period id
     * from it.
     */
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private BilldetailedhurrylogDao billdetailedhurrylogDao;
    @Autowired
    private GuqingDao guqingDao;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    /**
     * Source of the bill's detail rows in getMenuByTable, so the order view and the payment view
     * both start from the rows this service returns.
     */
    @Resource(name = "printServiceImpl")
    private PrintService printService;
    @Autowired
    private MembergradebrandsetDao membergradebrandsetDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Resource(name = "marketingprogramServiceImpl")
    private MarketingprogramService marketingprogramService;
    @Resource(name = "guqingServiceImpl")
    private GuqingService guqingService;
    @Autowired
    private PackagedetailedDao packagedetailedDao;
    /**
     * Gives the multilingual switch read by orderTranslate and the third-party discount settings
     * read by getForOrderPay.
     */
    @Autowired
    private CacheService cacheService;
    @Autowired
    private CloudWrongBillDao cloudWrongBillDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    /**
     * Supplies baseDataTranslate for table, dish, practice, dictionary and discount names, and
     * getMessageSourceName for the short labels put in front of row names; each label call passes
     * a key and a default text.
     */
    @Autowired
    private LanguageDicService languageDicService;
    /**
     * Finds the open bill from table number, employee number and dining type in getMenuByTable.
     */
    @Autowired
    private BilllistService billlistService;
    
    /**
     * Returns code 1906 when a usage record is found for the table and caller, 0712 when the table
     * is missing or in status 0, 3 or 4, 0701 when no open bill matches, and 0 with a one-element
     * list otherwise; the first two checks are skipped for table "0000". Type 0 builds the order
     * view; any other type, null included, builds the priced payment view, and type -1
     * additionally skips the occupancy check.
     */
    @Override
    @Transactional
    public Map<String, Object> getMenuByTable(TablePriceBean tablePriceBean) {
        Map<String, Object> resultMap=new HashMap<>();
        List<BillMenuBean> resultList=new ArrayList<>();
        BillMenuBean billMenuBean=new BillMenuBean();
        // A null dining type is shown as 1, but the bill lookup below still receives the request's
        // raw value, null included.
        billMenuBean.setDningtype(tablePriceBean.getDningtype()==null?1:tablePriceBean.getDningtype());
        List<Billdetailedlist>billdetailedlists=new ArrayList<>();
        // The employee found by number supplies the epid for the occupancy query and the epno for
        // the bill lookup.
        Userinfo userinfo=userinfoDao.getByEpno(tablePriceBean.getEpno());
        Table table=tableDao.getByTableno(tablePriceBean.getTableno());
        // Table number "0000" skips the occupancy and open-status checks; the same number later
        // decides the fastfoodno value here and, in getForOrderPay, the packing-fee branch and
        // whether rows go through getDishesAfterBack.
        if (!"0000".equals(tablePriceBean.getTableno())) {
            Billtableusing billtableusing=new Billtableusing();
            billtableusing = billtableusingDao.getByUserTable(tablePriceBean.getTableno(), userinfo.getEpid());
            // Any type except -1, null included, turns a found usage record into a refusal; type
            // -1 lets the caller read a table that such a record marks as in use.
            if ((tablePriceBean.getType() == null || tablePriceBean.getType() != -1) && billtableusing != null) {
                resultMap.put("code", "1906");
                // Copied into a final local because the anonymous map below may only capture
                // effectively final variables, and billtableusing is assigned twice.
                Billtableusing finalBilltableusing = billtableusing;
                // Double-brace initialisation: an anonymous HashedMap subclass whose initializer
                // puts one entry, the message key, mapped to the Object[] of values for its {0}
                // and {1} placeholders (table number, then the occupying user's name).
                resultMap.put("msg", new HashedMap() {
                    {
                        this.put("The{0}tableisoccupiedby{1}!", new Object[]{tablePriceBean.getTableno(), finalBilltableusing.getUseepname()});
                    }
                });
                return resultMap;
            }
            // Checked only after the occupancy test, so an occupied table reports 1906 even when
            // its status is 0, 3 or 4. A missing table counts the same as those statuses.
            if (table == null || table.getTablestatus() == 0 || table.getTablestatus() == 3 || table.getTablestatus() == 4) {
                resultMap.put("code", "0712");
                resultMap.put("msg", new HashedMap() {
                    {
                        this.put("Thistablehasnotbeenopened", null);
                    }
                });
                return resultMap;
            }
        }
        Billlist billlist=null;
        // The bill is looked up by table number, the caller's employee number and the dining type;
        // this reads table even for "0000", so that number must also exist as a table row.
        Map<String,Object> getbillMap=new HashMap<>();
        getbillMap.put("tableno",table.getTableno());
        getbillMap.put("epno",userinfo.getEpno());
        getbillMap.put("dningtype",tablePriceBean.getDningtype());
        billlist = billlistService.getByTableId(getbillMap);
        // No open bill for this table, employee and dining type ends the call with 0701 before any
        // rows are read.
        if(billlist==null){
            resultMap.put("code","0701");
            resultMap.put("msg", new HashedMap(){
                {
                    this.put("Thecurrenttablehasnotyetopened,pleasere-open!",null);
                }});
            return resultMap;
        }
        // Only a "0000" bill with notype 2 shows its fastfoodno, a null one turned into an empty
        // string; every other bill gets an empty string, so the field is never left null.
        if("0000".equals(table.getTableno())&&billlist.getNotype()==2){
            billMenuBean.setFastfoodno(billlist.getFastfoodno()==null?"":billlist.getFastfoodno());
        }else{
            billMenuBean.setFastfoodno("");
        }
        // Detail rows of the bill; the same list is later handed to both view builders and to the
        // member lookups, and getForOrderDishes rewrites the row dish names in place.
        billdetailedlists=printService.getBilldetailedlist(billlist.getBillid(),0,1,0,null,null);

        // The sender shown is the employee of the first detail row; a bill with no rows leaves the
        // sender fields unset.
        if(billdetailedlists!=null&&billdetailedlists.size()!=0){
            Userinfo sendUser=new Userinfo();
            sendUser = userinfoDao.get(billdetailedlists.get(0).getUseepid());
            billMenuBean.setSenduserid(sendUser.getEpid());
            billMenuBean.setSenduserno(sendUser.getEpno());
            billMenuBean.setSendusername(sendUser.getEpname());
        }

        // The bill's own employee, separate from the sender above, fills the useep fields; a null
        // phone becomes an empty string.
        Userinfo useep=userinfoDao.get(billlist.getUseepid());
        billMenuBean.setUseepno(useep.getEpno());
        billMenuBean.setUseepname(useep.getEpname());
        billMenuBean.setUseepphoto(useep.getUserPhotoUrl());
        billMenuBean.setUseepphone(useep.getEptel()==null?"":useep.getEptel());
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
        // Buffet bills (mealmarkflag 1) need at least one detail row with mealmark 1, since get(0)
        // on the filtered list throws IndexOutOfBoundsException when none exists. The order view
        // asks getByBillForGroup and the payment view getByBill for that first row's member
        // records; for other bills the member list stays empty.
        if(tablePriceBean.getType()!=null&&tablePriceBean.getType()==0) {
            billMenuBean = getForOrderDishes(billdetailedlists, table, billMenuBean, billlist);
            // The order view formats the bill time here; getForOrderPay sets it itself for the
            // payment view.
            billMenuBean.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(billlist.getDatetime()));
            if(billlist.getMealmarkflag()==1){
                billdetailedMembers=billdetailedMemberDao.getByBillForGroup(billdetailedlists.stream().filter(i->i.getMealmark()==1).collect(Collectors.toList()).get(0));
            }
        }else{
            if(billlist.getMealmarkflag()==1){
                billdetailedMembers=billdetailedMemberDao.getByBill(billdetailedlists.stream().filter(i->i.getMealmark()==1).collect(Collectors.toList()).get(0));
            }
            // The member records are fetched before this call because getBillPay receives them for
            // pricing.
            billMenuBean=getForOrderPay(billdetailedlists,table,billlist,tablePriceBean,billMenuBean, billdetailedMembers);
        }
        // Both run after the view builder, so their fields are added to the finished bean.
        printerSet(tablePriceBean, billMenuBean);
        thirdPriceSet(billMenuBean);

        // Reorders and expands the rows. The first flag is true only for type 0; the second is
        // true when the request dstype is 3, or when the request dstype is null or 0 and the
        // bill's is 3. For example request dstype null with bill dstype 3 gives true, while
        // request dstype 2 with bill dstype 3 gives false.
        billMenuBean.setList(orderAlreadyDishesBean(billMenuBean.getList(), billlist.getBillid(), table,
                billdetailedMembers, tablePriceBean.getType()!=null&&tablePriceBean.getType()==0,
                Objects.equals(tablePriceBean.getDstype(), 3)||(tablePriceBean.getDstype()==null||tablePriceBean.getDstype()==0)&&billlist.getDstype()==3));
        billMenuBean.setBillmessage(billlist.getMessage());
        // Status 2 marks a buffet bill and 1 any other bill.
        if(billlist!=null&&billlist.getMealmarkflag()==1){
            billMenuBean.setStatus(2);
        }else{
            billMenuBean.setStatus(1);
        }
        // Translation runs after the list is finished, so package items are covered too. Member
        // rows keep their built names.
        orderTranslate(billMenuBean);

        // Only the payment view requested with type null or 1 is logged, with the whole bean as
        // JSON; type 0, -1 and other types are not logged.
        if(tablePriceBean.getType()==null||tablePriceBean.getType()==1){
            logger.info("桌台({})getMenuByTable接口返回结果--------------{}",table.getTableno(), JSON.toJSONString(billMenuBean));
        }
        resultList.add(billMenuBean);
        resultMap.put("code","0");
        resultMap.put("msg", new HashedMap(){
            {
                this.put("Successfuloperation!",null);
            }});
        resultMap.put("list",resultList);
        return resultMap;
    }

    // 翻译（多语言）
    void orderTranslate(BillMenuBean billMenuBean) {
        if(cacheService.getConfigure().getMultilingual() == 1) {
            billMenuBean.setTablename(languageDicService.baseDataTranslate("table", billMenuBean.getTableid(), billMenuBean.getTablename()));
            billMenuBean.setDiscountname(languageDicService.baseDataTranslate(
                    billMenuBean.getDstype() == 2 ? "marketingprogram" : "discountscheme",
                    billMenuBean.getDiscountid(), billMenuBean.getDiscountname()));
            billMenuBean.getList().forEach(i -> {
                // Rows with ismealmark 1 at this point are the member rows made by alreadydishes,
                // whose dishesid holds a member type instead of a dish id, so a dish lookup would
                // use the wrong id.
                if (i.getIsmealmark() != 1) {
                    // Only the base dish name inside the display text is replaced, so prefixes and
                    // suffixes added earlier survive: "(B02)Fish/Large" with base "Fish"
                    // translated as "Poisson" becomes "(B02)Poisson/Large". A missing dish or an
                    // empty base name leaves the text as it is.
                    Dishes dishes = dishesDao.get(i.getDishesid());
                    if (dishes != null && !StringUtils.isEmpty(dishes.getDishesname())) {
                        i.setDishesname(i.getDishesname().replace(dishes.getDishesname(),
                                languageDicService.baseDataTranslate("dishes", i.getDishesid(), dishes.getDishesname())));
                    }
                }
                // Rows with practice id 0 are skipped, leaving their practice name untouched.
                if (i.getPracticeid() != 0) {
                    i.setPracticename(languageDicService.baseDataTranslate("practice", i.getPracticeid(), i.getPracticename()));
                }
            });
        }
    }

    /**
     * Keyed by the client computer's IP: no matching printer record gives customPrint 2, a record
     * with customertype 1 gives 1, and any other customertype leaves customPrint as the bean
     * already had it.
     */
    private void printerSet(TablePriceBean tablePriceBean, BillMenuBean billMenuBean) {
        Printerdevicetypebill printerdevicetypebill=new Printerdevicetypebill();
        printerdevicetypebill=printerdevicetypebillDao.getCustomerPrint(tablePriceBean.getComputerIp());
        if(printerdevicetypebill==null){
            billMenuBean.setCustomPrint(2);
        }else if(printerdevicetypebill!=null&&printerdevicetypebill.getCustomertype()==1){
            billMenuBean.setCustomPrint(1);
        }
    }

    /**
     * Labels for the tea and service charges start as message-source names and are replaced by
     * value3 and value4 of the first brand parameter row when those are non-empty; each value is
     * checked on its own, so one label can be overridden without the other.
     */
    private void thirdPriceSet(BillMenuBean billMenuBean) {
        String teaName = languageDicService.getMessageSourceName("Teacharge", "茶位费");
        String serviceName = languageDicService.getMessageSourceName("Servicecharge", "服务费");
        List<Brandparameterset> brandparametersets=brandparametersetDao.getAll();
        if(brandparametersets!=null&&brandparametersets.size()!=0&&brandparametersets.get(0).getValue3()!=null&&!brandparametersets.get(0).getValue3().equals("")){
            teaName=brandparametersets.get(0).getValue3();
        }
        if(brandparametersets!=null&&brandparametersets.size()!=0&&brandparametersets.get(0).getValue4()!=null&&!brandparametersets.get(0).getValue4().equals("")){
            serviceName=brandparametersets.get(0).getValue4();
        }
        billMenuBean.setTeaname(teaName);
        billMenuBean.setServicename(serviceName);
    }

    /**
     * Sorts the caller's list in place by billdetailedid then dishesno and emits only top-level
     * rows (packageitemid 0 and involveid 0), each followed by its children. Package items follow
     * their package sorted by dishesno; rows whose involveid names a row with backflag 1 follow
     * it, each with its own package items. Example: 10 (package), 11 and 12 (items of 10), 15
     * (backflag 1), 16 (involveid 15, a package), 17 (item of 16) come out as 10, 11, 12, 15, 16,
     * 17. Children whose parent is not emitted do not appear.
     */
    @Override
    public List<AlreadyDishesBean> orderAlreadyDishesBean(List<AlreadyDishesBean> alreadyDishesBeanList, String billid,
                                                          Table table, List<BilldetailedMember> billdetailedMembers,
                                                          boolean queryType, boolean memberType) {
        List<AlreadyDishesBean> alreadyDishesBeans=new ArrayList<>();
        // The sort fixes the order of top-level rows; children are gathered by id wherever they
        // sit in the list.
        alreadyDishesBeanList.sort(Comparator.comparing(AlreadyDishesBean::getBilldetailedid)
                .thenComparing(AlreadyDishesBean::getDishesno));
        for(AlreadyDishesBean alreadyDishesBean:alreadyDishesBeanList){
            // Children are skipped here and added only through their parent below, so each appears
            // once, directly under its parent.
            if(alreadyDishesBean.getPackageitemid()!=0||alreadyDishesBean.getInvolveid()!=0) continue;
            // A buffet row is replaced by one row per merged member group; the buffet row itself
            // is not added.
            if(alreadyDishesBean.getIsmealmark()==1){
                doBuffetDishSort(billid, billdetailedMembers, alreadyDishesBeans, table, alreadyDishesBean,
                        queryType, memberType);
            }else{
                alreadyDishesBeans.add(alreadyDishesBean);
            }
            // Runs for buffet rows too, so a buffet row that is also a package still gets its
            // items after its member rows.
            if(alreadyDishesBean.getPackageflag()==1){//套餐明细
                List<AlreadyDishesBean> pack_items=alreadyDishesBeanList.stream()
                        .filter(i->Objects.equals(i.getPackageitemid(), alreadyDishesBean.getBilldetailedid()))
                        .collect(Collectors.toList());
                if(pack_items!=null&&pack_items.size()!=0){
                    pack_items.sort(Comparator.comparing(AlreadyDishesBean::getDishesno));
                    alreadyDishesBeans.addAll(pack_items);
                }
            }
            // A row with backflag 1 pulls in the rows that name it in involveid; those never pass
            // the top-level filter, so this is their only way into the result.
            if (alreadyDishesBean.getBackflag()==1){//退套餐
                List<AlreadyDishesBean> packitem_back=alreadyDishesBeanList.stream()
                        .filter(i->Objects.equals(i.getInvolveid(), alreadyDishesBean.getBilldetailedid())).collect(Collectors.toList());
                for (AlreadyDishesBean pack_item:packitem_back){
                    alreadyDishesBeans.add(pack_item);
                    if(pack_item.getPackageflag()==1){
                        List<AlreadyDishesBean> pack_items=alreadyDishesBeanList.stream()
                                .filter(i->Objects.equals(i.getPackageitemid(), pack_item.getBilldetailedid()))
                                .collect(Collectors.toList());
                        // Skips only this child's package items, not the remaining children of the
                        // withdrawn row.
                        if(pack_items==null||pack_items.size()==0) continue;
                        pack_items.sort(Comparator.comparing(AlreadyDishesBean::getDishesno));
                        alreadyDishesBeans.addAll(pack_items);
                    }
                }
            }
        }
        return alreadyDishesBeans;
    }

    /**
     * Expands one buffet bean into member rows. It first rebuilds a Billdetailedlist from the
     * bean, used both as the key for the grouped DAO query and as the source that alreadydishes
     * reads.
     */
    private void doBuffetDishSort(String billid, List<BilldetailedMember> billdetailedMembers,
                                  List<AlreadyDishesBean> alreadyDishesBeans, Table table, AlreadyDishesBean alreadyDishesBean,
                                  boolean queryType, boolean memberType) {
        List<BilldetailedMember> billdetailedMemberList;
        Dishes dishes = dishesDao.get(alreadyDishesBean.getDishesid());
        Billdetailedlist billdetailedlist = new Billdetailedlist();
        billdetailedlist.setBillid(billid);
        billdetailedlist.setBilldetailedid(alreadyDishesBean.getBilldetailedid());
        billdetailedlist.setMenuid(alreadyDishesBean.getMenuid());
        billdetailedlist.setMealmark(alreadyDishesBean.getIsmealmark());
        billdetailedlist.setSendtime(alreadyDishesBean.getSendtime());
        billdetailedlist.setDishesname(alreadyDishesBean.getDishesname());
        billdetailedlist.setMealmark(alreadyDishesBean.getIsmealmark());
        billdetailedlist.setUseepid(alreadyDishesBean.getUseepid());
        billdetailedlist.setWaiterepname(alreadyDishesBean.getWaiterepname());
        billdetailedlist.setUseepname(alreadyDishesBean.getUseepname());
        billdetailedlist.setDishesno(alreadyDishesBean.getDishesno());
        billdetailedlist.setBackflag(alreadyDishesBean.getBackflag());
        // Several fields carry bean values under other names and are read back by alreadydishes:
        // cdid holds alipaycouponflag, chefepid holds cpqflag, czyepid holds discountflag,
        // fullcutflag holds isNoCzCountFlag and byFreeFlag holds isthirddiscount. Changing either
        // side means changing both.
        billdetailedlist.setCdid(alreadyDishesBean.getAlipaycouponflag());
        billdetailedlist.setChangnameflag(alreadyDishesBean.getChangenameflag());
        billdetailedlist.setChangpriceflag(alreadyDishesBean.getChangepirceflag());
        billdetailedlist.setChefepid(alreadyDishesBean.getCpqflag());
        billdetailedlist.setDiscount(alreadyDishesBean.getDiscount());
        billdetailedlist.setCzyepid(alreadyDishesBean.getDiscountflag());
        billdetailedlist.setIsnotakeaway(alreadyDishesBean.getIsNoCzCountFlag());
        billdetailedlist.setIsnoweighing(alreadyDishesBean.getIsnoweighing());
        billdetailedlist.setIsCheckout(alreadyDishesBean.getIsCheckout());
        billdetailedlist.setFullcutflag(alreadyDishesBean.getIsNoCzCountFlag());
        billdetailedlist.setByFreeFlag(alreadyDishesBean.getIsthirddiscount());
        billdetailedlist.setByDishesId(alreadyDishesBean.getByDishesId());
        billdetailedlist.setByDishesNo(alreadyDishesBean.getByDishesNo());
        billdetailedlist.setInvolveid(alreadyDishesBean.getInvolveid());
        billdetailedlist.setDandiscountflag(alreadyDishesBean.getDandiscountflag());
        // An empty source table number means alreadydishes never adds a table prefix to these
        // member rows.
        billdetailedlist.setSourcetableno("");
        billdetailedMemberList = new ArrayList<>();
        boolean isgive = false;
        if(billdetailedlist.getMealmark()==1){
            // A null list means the row's grouped members are queried; a non-null list, even an
            // empty one, is merged instead and sets isgive, which lets alreadydishes add the
            // given-discount and free labels. getMenuByTable passes a non-null list, so when the
            // bill's mealmarkflag is not 1 the list is empty and the buffet row yields no rows at
            // all.
            if(billdetailedMembers==null){
                billdetailedMemberList=billdetailedMemberDao.getByBillForGroup(billdetailedlist);
            }else{
                isgive=true;
                for (BilldetailedMember bm : billdetailedMembers) {
                    mergemember(billdetailedMemberList, bm);
                }
            }

        }
        if (billdetailedMemberList != null &&billdetailedMemberList.size()>0) {
            List<BilldetailedMember> members = new ArrayList<BilldetailedMember>();
            // negative entries are merged into a matching positive entry and removed
            for (BilldetailedMember bm : new ArrayList<>(billdetailedMemberList)) {
                if (bm.getMembernum()< 0) {
                    for (BilldetailedMember i : billdetailedMemberList) {
                        if (i.getMembernum() >= 0) {
                            if (Objects.equals(i.getPayflag(), bm.getPayflag())
                                  && Objects.equals(i.getSpecialoffer(), bm.getSpecialoffer())
                                  && Objects.equals(i.getMembertype(), bm.getMembertype())
                                  && Objects.equals(i.getFullcutflag(), bm.getFullcutflag())
                                  && i.getPrice().equals(bm.getPrice())
                              && i.getDiscount().equals(bm.getDiscount())){
                                i.setMembernum(i.getMembernum() + bm.getMembernum());
                                billdetailedMemberList.remove(bm);
                                break;
                            }
                        }
                    }
                }
            }
            // Groups at zero or below produce no row: +1 netted with -1 gives 0 and is skipped.
            for (BilldetailedMember b : billdetailedMemberList) {
                if (b.getMembernum() <= 0) {
                    continue;
                }
                AlreadyDishesBean dishesBean = new AlreadyDishesBean();
                // The dish's mealmarkflag, not the row's mealmark, decides whether the member rows
                // are marked as packages.
                alreadydishes(b, dishesBean, billdetailedlist, table, dishes.getMealmarkflag(), queryType, memberType, isgive);
                alreadyDishesBeans.add(dishesBean);
            }
        }
    }

    /**
     * Adds bm into the first entry with the same payflag, specialoffer, membertype, fullcutflag,
     * price, discount, dandiscountflag and freeflag, or appends a copy of bm, so the caller's
     * objects keep their membernum. For example, 2 and 3 with equal keys become 5.
     */
    void mergemember(List<BilldetailedMember> billdetailedMemberList,BilldetailedMember bm){
        boolean isadd = false;
        if (billdetailedMemberList != null &&billdetailedMemberList.size()>0)
        {
            for (BilldetailedMember i : billdetailedMemberList) {
                // The key adds dandiscountflag and freeflag to the fields the netting in
                // doBuffetDishSort compares, so given and free seats stay in separate groups.
                // Price and discount are compared with equals on their boxed values.
                if (Objects.equals(i.getPayflag(), bm.getPayflag()) && Objects.equals(i.getSpecialoffer(), bm.getSpecialoffer()) && Objects.equals(i.getMembertype(), bm.getMembertype()) && Objects.equals(i.getFullcutflag(), bm.getFullcutflag()) && i.getPrice().equals(bm.getPrice()) && i.getDiscount().equals(bm.getDiscount()) && Objects.equals(i.getDandiscountflag(), bm.getDandiscountflag()) && Objects.equals(i.getFreeflag(), bm.getFreeflag())) {
                    i.setMembernum(i.getMembernum() + bm.getMembernum());
                    isadd = true;
                    break;
                }
            }
        }
        if (!isadd) {
            BilldetailedMember copy = new BilldetailedMember();
            BeanUtils.copyProperties(bm, copy);
            billdetailedMemberList.add(copy);
        }
    }

    /**
     * Order-view rows: one bean per detail row in input order, with no merging, no totals and no
     * label prefixes; consume and totalconsume are copied from the bill. Dish, practice and spec
     * names are translated here.
     */
    public BillMenuBean getForOrderDishes(List<Billdetailedlist> billdetailedlists, Table table,
                                          BillMenuBean billMenuBean, Billlist billlist){
        List<AlreadyDishesBean> alreadyDishesBeans=new ArrayList<>();
        String waiterName="";
        int itemid=0;
        for(Billdetailedlist billdetailedlist:billdetailedlists){
            // Writes the translated name back into the shared detail row before anything below
            // reads it.
            billdetailedlist.setDishesname(languageDicService.baseDataTranslate("dishes", billdetailedlist.getDishesid(),
                    billdetailedlist.getDishesname()));
            // cpqflag starts true and is cleared when the dish has more than one distinct spec
            // price or practice price (checked only for rows that are neither a package nor a
            // package item), is weighed, or is a package with a positive isRpjijiaAmount. Spec
            // prices 12.0 and 15.0 give a set of two and clear it; 12.0 and 12.0 collapse to one
            // and keep it.
            boolean cpqflag=true;
            Dishes dishes=new Dishes();
            dishes=dishesDao.get(billdetailedlist.getDishesid());
            String dishesName=billdetailedlist.getDishesname();
            AlreadyDishesBean alreadyDishesBean=new AlreadyDishesBean();
            alreadyDishesBean.setIsmealmark(billdetailedlist.getMealmark());
            List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
            // More than one price row for the dish in this menu means the spec name is appended
            // after a slash; that path expects the row's dnid to match a dictionary entry.
            if(menudishesprice.size()>1){
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName=dishesName+"/"+languageDicService.baseDataTranslate("dictionary", dictionary.getDnid(),
                        dictionary.getDnname());
                if(billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0){
                    Set<Double> dishesPrices=new HashSet<>();
                    dishesPrices.addAll(menudishesprice.stream().map(i->i.getPrice()).collect(Collectors.toList()));
                    if(dishesPrices.size()>1) cpqflag=false;
                }
            }
            if(billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0){
                List<Dishespractice> dishespractices=dishespracticeDao.getByDishesid(billdetailedlist.getDishesid());
                if(dishespractices.size()>0){
                    Set<Double> dishesPractices=new HashSet<>();
                    dishesPractices.addAll(dishespractices.stream().map(i->i.getPrice()).collect(Collectors.toList()));
                    if(dishesPractices.size()>1) cpqflag=false;
                }
            }
            if(billdetailedlist.getIsnoweighing()==1)cpqflag=false;
            if(billdetailedlist.getPackageflag()==1){
                double rpjiajaiAmount=packagedetailedDao.isRpjijiaAmount(billdetailedlist.getDishesid());
                if(rpjiajaiAmount>0) cpqflag=false;
            }
            alreadyDishesBean.setDishesname(dishesName);
            Practice practice=new Practice();
            practice=practiceDao.get(billdetailedlist.getPracticeid());
            alreadyDishesBean.setDishesno(billdetailedlist.getDishesno());
            alreadyDishesBean.setMnemonic(dishes.getMnemonic());
            alreadyDishesBean.setSourcetableno(billdetailedlist.getSourcetableno());
            alreadyDishesBean.setCount(billdetailedlist.getCount());
            // Rows with mealmark 2 show zero prices; all other rows keep their stored price and
            // pricea.
            if(billdetailedlist.getMealmark()==2){
                alreadyDishesBean.setPrice(0.0);
                alreadyDishesBean.setPricea(0.0);
            }else{
                alreadyDishesBean.setPrice(billdetailedlist.getPrice());
                alreadyDishesBean.setPricea(billdetailedlist.getPricea());
            }
            alreadyDishesBean.setPackdetaileprice(billdetailedlist.getPackdetailprice());
            alreadyDishesBean.setPracticename(practice!=null?languageDicService.baseDataTranslate("practice", practice.getPracticeid(),
                    practice.getPracticename()):"");
            alreadyDishesBean.setPracticeamount(billdetailedlist.getPracticeamount());
            alreadyDishesBean.setFreeflag(billdetailedlist.getFreeflag());
            alreadyDishesBean.setRemark(billdetailedlist.getRemark() != null ? billdetailedlist.getRemark() : "");
            alreadyDishesBean.setDetailstatus(billdetailedlist.getDetailstatus());
            alreadyDishesBean.setIsnoweighing(billdetailedlist.getIsnoweighing());
            alreadyDishesBean.setCzcount(billdetailedlist.getCzcount());
            alreadyDishesBean.setValuationcount(billdetailedlist.getValuationcount());
            // isNoCzCountFlag is 1 exactly when czcount equals 0.00, and 0 for any other value.
            alreadyDishesBean.setIsNoCzCountFlag(billdetailedlist.getCzcount()==0.00?1:0);
            alreadyDishesBean.setPackageflag(billdetailedlist.getPackageflag());
            alreadyDishesBean.setPackagezfflag(billdetailedlist.getPackagezfflag());
            // Stored per unit on the row and shown as a line total: 3.0 with count 2 gives 6.0.
            alreadyDishesBean.setRpjiajiaamount(billdetailedlist.getRpjiajiaamount()*billdetailedlist.getCount());
            alreadyDishesBean.setBilldetailedid(billdetailedlist.getBilldetailedid());
            alreadyDishesBean.setDishesid(billdetailedlist.getDishesid());
            alreadyDishesBean.setDnid(billdetailedlist.getDnid());
            alreadyDishesBean.setByDishesId(billdetailedlist.getByDishesId());
            alreadyDishesBean.setByDishesNo(billdetailedlist.getByDishesNo());
            Dictionary dictionary=new Dictionary();
            dictionary=dictionaryDao.get(billdetailedlist.getDnid());
            if(dictionary!=null){
                alreadyDishesBean.setDnname(languageDicService.baseDataTranslate("dictionary", dictionary.getDnid(),
                        dictionary.getDnname()));
            }
            alreadyDishesBean.setSendtime(billdetailedlist.getSendtime());
            alreadyDishesBean.setDandiscountflag(billdetailedlist.getDandiscountflag());
            alreadyDishesBean.setDandiscountreason(billdetailedlist.getDandiscountreason());
            alreadyDishesBean.setPracticeid(billdetailedlist.getPracticeid());
            alreadyDishesBean.setPracticetype(billdetailedlist.getPracticetype());
            alreadyDishesBean.setRcid(billdetailedlist.getRcid());
            alreadyDishesBean.setRcno(billdetailedlist.getRcno());
            alreadyDishesBean.setRcfno(billdetailedlist.getRcfno());
            alreadyDishesBean.setDiscount(billdetailedlist.getDiscount());
            alreadyDishesBean.setPackageitemid(billdetailedlist.getPackageitemid());
            alreadyDishesBean.setChangenameflag(billdetailedlist.getChangnameflag());
            alreadyDishesBean.setLowestflag(billdetailedlist.getLowestflag());
            alreadyDishesBean.setServiceflag(billdetailedlist.getServiceflag());
            alreadyDishesBean.setOrderprice(billdetailedlist.getOrderprice());
            alreadyDishesBean.setDeliveryprice(billdetailedlist.getDeliveryprice());
            alreadyDishesBean.setTakeawayprice(billdetailedlist.getTakeawayprice());
            alreadyDishesBean.setChefprice(billdetailedlist.getChefprice());
            alreadyDishesBean.setRatedcost(billdetailedlist.getRatedcost());
            alreadyDishesBean.setLengthtime(billdetailedlist.getLengthtime());
            alreadyDishesBean.setChangepirceflag(billdetailedlist.getChangpriceflag());
            alreadyDishesBean.setPacking(billdetailedlist.getPacking());
            alreadyDishesBean.setChefepid(billdetailedlist.getChefepid());
            alreadyDishesBean.setMenuid(billdetailedlist.getMenuid());
            alreadyDishesBean.setRpdid(billdetailedlist.getRpdid());
            alreadyDishesBean.setDeviceno(billdetailedlist.getDeviceno()==null?"":billdetailedlist.getDeviceno());
            alreadyDishesBean.setUseepname(billdetailedlist.getUseepname());
            alreadyDishesBean.setDetailstatustime(billdetailedlist.getDetailstatustime());
            alreadyDishesBean.setCpqflag(cpqflag?1:0);
            List<Billdetailedhurrylog> billdetailedhurrylog=billdetailedhurrylogDao.getByBilldetailedid(billdetailedlist.getBilldetailedid());
            // Hurry time is the dtime of the first hurry-log entry the DAO returns, or the send
            // time when there is none.
            alreadyDishesBean.setHurrytime(billdetailedhurrylog!=null&&billdetailedhurrylog.size()!=0?billdetailedhurrylog.get(0).getDtime():billdetailedlist.getSendtime());
            // For withdrawn rows (negative count) a status time earlier than the send time is
            // raised to the send time, so a row sent at 12:10 with status time 12:05 shows 12:10.
            if(alreadyDishesBean.getCount() < 0&&billdetailedlist.getSendtime().getTime()>billdetailedlist.getDetailstatustime().getTime()){
                alreadyDishesBean.setDetailstatustime(billdetailedlist.getSendtime());
            }
            // A withdrawn row points back to the row it cancels through the billdetailedinvolveid
            // of its billbackdetailed record; without such a record, backbilldetailedid keeps the
            // bean's default.
            if(billdetailedlist.getCount()<0){
                Billbackdetailed billbackdetailed=new Billbackdetailed();
                billbackdetailed=billbackdetailedDao.get(billdetailedlist.getBilldetailedid());
                if(billbackdetailed!=null){
                    alreadyDishesBean.setBackbilldetailedid(billbackdetailed.getBilldetailedinvolveid());
                }
            }
            alreadyDishesBean.setWaiterepname(billdetailedlist.getWaiterepname()==null?billdetailedlist.getUseepname():billdetailedlist.getWaiterepname());
            // Package items take the waiter of the latest package row seen, which depends on items
            // following their package in the input order, since itemid and waiterName track only
            // the most recent package. Example: package 10 served by waiter W, then an item with
            // packageitemid 10 shows W even if its own waiter differs.
            if(billdetailedlist.getPackageflag()==1){
                itemid=billdetailedlist.getBilldetailedid();
                waiterName=alreadyDishesBean.getWaiterepname();
            }
            if(billdetailedlist.getPackageitemid()!=0&&billdetailedlist.getPackageitemid()==itemid){
                alreadyDishesBean.setWaiterepname(waiterName);
            }
            alreadyDishesBean.setSpecialOffer(billdetailedlist.getSpecialOffer());
            alreadyDishesBean.setIsCheckout(billdetailedlist.getIsCheckout());
            alreadyDishesBean.setBackflag(billdetailedlist.getBackflag());
            alreadyDishesBean.setInvolveid(billdetailedlist.getInvolveid());
            alreadyDishesBean.setAlreadyorderdishes(1);
            alreadyDishesBean.setRcfid(billdetailedlist.getRcfid());
            alreadyDishesBean.setMemberprice(billdetailedlist.getMemberprice());
            alreadyDishesBean.setBuyagainflag(billdetailedlist.getBuyagainflag());
            alreadyDishesBean.setBuyagaindiscount(billdetailedlist.getBuyagaindiscount());
            alreadyDishesBean.setBuyAgainID(billdetailedlist.getBuyAgainID());
            alreadyDishesBean.setBuyAgainA(billdetailedlist.getBuyAgainA());
            alreadyDishesBean.setBuyAgainB(billdetailedlist.getBuyAgainB());
            alreadyDishesBean.setDiscount(billdetailedlist.getDiscount());
            alreadyDishesBean.setDandiscountflag(billdetailedlist.getDandiscountflag());
            alreadyDishesBean.setDandiscountreason(billdetailedlist.getDandiscountreason());
            alreadyDishesBeans.add(alreadyDishesBean);
        }
        billMenuBean.setList(alreadyDishesBeans);
        // Buffet bills count people from the member records; other bills use the bill's member
        // field.
        if(billlist!=null&&billlist.getMealmarkflag()==1){
            billMenuBean.setMember(billdetailedMemberDao.getpeoplenum(billlist.getBillid()));
        }
        else{
            billMenuBean.setMember(billlist.getMember());
        }
        billMenuBean.setTableid(table.getTableid());
        billMenuBean.setTableno(table.getTableno());
        billMenuBean.setTablename(table.getTablename());
        billMenuBean.setBillno(billlist.getBillno());
        // Discount and member fields are set to empty strings, as the order view carries no
        // discount or member data.
        billMenuBean.setDiscountname("");
        billMenuBean.setMemberno("");
        billMenuBean.setMembername("");
        billMenuBean.setMembertype("");
        billMenuBean.setMemberphone("");
        billMenuBean.setPackageitemid("");
        billMenuBean.setPrintflag(billlist.getPrintflag());
        billMenuBean.setPrintlines(billlist.getPrintedlines());
        billMenuBean.setDstype(billlist.getDstype());
        billMenuBean.setConsume(billlist.getConsume());
        billMenuBean.setTotalconsume(billlist.getTotalconsume());
        return billMenuBean;
    }

    /**
     * Payment-view rows and totals. Pricing comes first through getBillPay, using request values
     * where set and bill values otherwise; then rows are built with label prefixes and coupon
     * flags, look-alike rows are merged, and voucher flags and totals are copied onto the bean.
     */
    public BillMenuBean getForOrderPay(List<Billdetailedlist> billdetailedlists, Table table,
                                       Billlist billlist,TablePriceBean tablePriceBean,BillMenuBean billMenuBean,
                                       List<BilldetailedMember> billdetailedMembers){
        Discountscheme discountscheme=new Discountscheme();
        Marketingprogram marketingprogram=new Marketingprogram();
        List<AlreadyDishesBean> alreadyDishesBeans=new ArrayList<>();
        BillPriceBean billPriceBean=new BillPriceBean();
        // source is set to 0 on the bill object before it goes to getBillPay.
        billlist.setSource(0);
        // The three calls differ in the dsid, cpqList and memberpricetype they pass. With a
        // non-empty cpqList, dsid is the request's when non-null and non-zero, else the bill's,
        // and memberpricetype is the request's or 0. With only a non-zero dsid, that dsid is
        // passed as is, -1 and -2 included. With neither, dsid and memberpricetype fall back to
        // the bill. Example: memberpricetype null with bill value 2 passes 2 in the last case and
        // 0 in the first.
        if((tablePriceBean.getDsid()!=null&&tablePriceBean.getDsid()!=0)||
                (tablePriceBean.getCpqList()!=null&&tablePriceBean.getCpqList().size() != 0)){
            if(tablePriceBean.getCpqList()!=null&&tablePriceBean.getCpqList().size() != 0){
                billPriceBean=billPriceService.getBillPay(table,billlist,billdetailedlists,null,
                        tablePriceBean.getDsid()!=null&&tablePriceBean.getDsid()!=0?tablePriceBean.getDsid():billlist.getDsid(),2,
                        tablePriceBean.getDstype()!=null&&tablePriceBean.getDstype()!=0?tablePriceBean.getDstype():billlist.getDstype(),
                        tablePriceBean.getCpqList(),tablePriceBean.getMemberpricetype()==null?0:tablePriceBean.getMemberpricetype(),
                        0,tablePriceBean.getMembergrade(),tablePriceBean.getReservebalance()==null?0.0:tablePriceBean.getReservebalance(),
                        tablePriceBean.getMemberconsumeflag()==null ? 0 : tablePriceBean.getMemberconsumeflag(),tablePriceBean.getExpandid(),
                        tablePriceBean.getExpanddishs(),tablePriceBean.getExpanddiscount()==null?0.0:tablePriceBean.getExpanddiscount(), billdetailedMembers);
            }else{
                billPriceBean=billPriceService.getBillPay(table,billlist,billdetailedlists,null,
                        tablePriceBean.getDsid()==null?billlist.getDsid():tablePriceBean.getDsid(),2,
                        tablePriceBean.getDstype()!=null&&tablePriceBean.getDstype()!=0?tablePriceBean.getDstype():billlist.getDstype(),
                        null,tablePriceBean.getMemberpricetype()==null?0:tablePriceBean.getMemberpricetype(),
                        0,tablePriceBean.getMembergrade(),tablePriceBean.getReservebalance()==null?0.0:tablePriceBean.getReservebalance(),
                        tablePriceBean.getMemberconsumeflag()==null ? 0 : tablePriceBean.getMemberconsumeflag(),tablePriceBean.getExpandid(),
                        tablePriceBean.getExpanddishs(),tablePriceBean.getExpanddiscount()==null?0.0:tablePriceBean.getExpanddiscount(), billdetailedMembers);
            }
        }else{
            billPriceBean=billPriceService.getBillPay(table,billlist,billdetailedlists,null,
                    tablePriceBean.getDsid()!=null&&tablePriceBean.getDsid()!=0?tablePriceBean.getDsid():billlist.getDsid(),2,
                    tablePriceBean.getDstype()!=null&&tablePriceBean.getDstype()!=0?tablePriceBean.getDstype():billlist.getDstype(), null,
                    tablePriceBean.getMemberpricetype()!=null&&tablePriceBean.getMemberpricetype()!=0?tablePriceBean.getMemberpricetype():billlist.getMemberpricetype()
                    ,0,tablePriceBean.getMembergrade(),tablePriceBean.getReservebalance()==null?0.0:tablePriceBean.getReservebalance(),
                    tablePriceBean.getMemberconsumeflag()==null ? 0 : tablePriceBean.getMemberconsumeflag(),tablePriceBean.getExpandid(),
                    tablePriceBean.getExpanddishs(),tablePriceBean.getExpanddiscount()==null?0.0:tablePriceBean.getExpanddiscount(), billdetailedMembers);
        }
        ThirdPartBean thirdPartBean=new ThirdPartBean();
        // Only tables other than "0000" replace the rows with getDishesAfterBack's result and load
        // third-party settings; for "0000" the newly constructed ThirdPartBean is what gets
        // checked below.
        if(!"0000".equals(table.getTableno())) {
            billdetailedlists=billPriceService.getDishesAfterBack(billdetailedlists);
            thirdPartBean=cacheService.alipayFreeMoneyValidate();
        }

        List<Integer> thidPartCategorys = new ArrayList<>();
        // Third-party report categories apply when any of the five flags is 1 and the category
        // list is non-empty; rows in those categories are then marked with isthirddiscount.
        if(thirdPartBean!=null&&(thirdPartBean.getMembercouponsflag()==1
                ||thirdPartBean.getPapercouponsflag()==1||thirdPartBean.getUsediscounttypeflag()==1||
                thirdPartBean.getUsememberflag()==1||thirdPartBean.getOherdiscountflag()==1)
                &&thirdPartBean.getThirdReportCategorys().size()>0){
            thidPartCategorys = thirdPartBean.getThirdReportCategorys();
        }

        // Packing fees are summed only for table "0000"; other tables report 0.
        double packing=0;
        for(Billdetailedlist billdetailedlist:billdetailedlists){
            boolean cpqflag=true;
            boolean alipaycouponflag=true;
            if(!"0000".equals(table.getTableno())) {
                // Other tables skip rows with count zero or below, so withdrawn rows do not show
                // in their payment list.
                if (billdetailedlist.getCount() <= 0) {
                    continue;
                }
            }else {
                // Only non-free rows with backflag 0, a positive count and a packing fee add to
                // packing. Weighed rows round czcount up: czcount 1.2 with fee 2.0 adds 2 × 2.0 =
                // 4.0, while an unweighed row of count 3 and fee 1.5 adds 4.5.
                if (billdetailedlist.getFreeflag() == 0 && billdetailedlist.getBackflag() == 0 && billdetailedlist.getCount() > 0 && billdetailedlist.getPacking() != 0) {
                    if (billdetailedlist.getIsnoweighing() == 1) {
                        packing=ComputeUtil.add(packing,ComputeUtil.mul(Math.ceil(billdetailedlist.getCzcount()),billdetailedlist.getPacking()));
                    } else {
                        packing=ComputeUtil.add(packing,ComputeUtil.mul(billdetailedlist.getCount(),billdetailedlist.getPacking()));
                    }
                }
            }
            Dishes dishes=new Dishes();
            dishes=dishesDao.get(billdetailedlist.getDishesid());
            AlreadyDishesBean alreadyDishesBean=new AlreadyDishesBean();
            alreadyDishesBean.setIsmealmark(billdetailedlist.getMealmark());
            String dishesName=billdetailedlist.getDishesname();
            // Rows moved from another table get that table's number in front, as in "(B02)Fish".
            if(!billdetailedlist.getSourcetableno().equals(table.getTableno())){
                dishesName="("+billdetailedlist.getSourcetableno()+")"+dishesName;
            }
            // Label prefixes apply to rows with mealmark 0 on tables other than "0000". Each new
            // label goes in front, so the last one applied is outermost: using each key's text, a
            // free row at discount 90 becomes (DiscountSimplicity)(Free)name.
            if(!"0000".equals(table.getTableno())&&billdetailedlist.getMealmark()==0) {
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(" + languageDicService.getMessageSourceName("Free", "赠") + ")" + dishesName;
                }
                if (billdetailedlist.getDiscount() != 100) {
                    dishesName = "(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + dishesName;
                }
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(" + languageDicService.getMessageSourceName("Withdraw", "退") + ")" + dishesName;
                }
                if (billdetailedlist.getFreeflag() != 1) {
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(" + languageDicService.getMessageSourceName("Special", "特") + ")" + dishesName;
                    }
                }
                // Member pricing: when dstype 3 comes from the request, or from the bill when the
                // request dstype is null or 0, a row with a discount or a price differing from
                // pricea that is not free, special or given-discount loses the labels above and is
                // rebuilt from its base name and source prefix. The Member label is added only
                // when the request dsid is non-null and not -1.
                if ((tablePriceBean.getDstype() != null && tablePriceBean.getDstype() == 3 ||
                        (tablePriceBean == null || tablePriceBean != null && (tablePriceBean.getDstype() == null || tablePriceBean.getDstype() == 0)&& billlist.getDstype() == 3)
                ) && (billdetailedlist.getDiscount()!=100||!Objects.equals(billdetailedlist.getPrice(), billdetailedlist.getPricea())) && billdetailedlist.getFreeflag()==0
                        && Objects.equals(billdetailedlist.getSpecialOffer(),0) && billdetailedlist.getDandiscountflag()!=1) {
                    dishesName=billdetailedlist.getDishesname();
                    if(!billdetailedlist.getSourcetableno().equals(table.getTableno())){
                        dishesName="("+billdetailedlist.getSourcetableno()+")"+dishesName;
                    }
                    if (tablePriceBean.getDsid() != null && tablePriceBean.getDsid() != -1) {
                        // A package item gets the Member label only if its parent package row
                        // passes the same price test; the parent must be in the list, as get(0)
                        // otherwise throws.
                        if(billdetailedlist.getPackageitemid()!=0) {
                            Billdetailedlist item_pack = billdetailedlists.stream().filter(i -> Objects.equals(i.getBilldetailedid(), billdetailedlist.getPackageitemid())).collect(Collectors.toList()).get(0);
                            if((item_pack.getDiscount()!=100||!Objects.equals(item_pack.getPrice(), item_pack.getPricea())) && item_pack.getFreeflag()==0
                                    && Objects.equals(item_pack.getSpecialOffer(),0) && item_pack.getDandiscountflag()!=1){
                                dishesName = "(" + languageDicService.getMessageSourceName("Member", "会") + ")" + dishesName;
                            }
                        }else{
                            dishesName = "(" + languageDicService.getMessageSourceName("Member", "会") + ")" + dishesName;
                        }
                    }
                }
                // Full-cut rows are rebuilt from the base name again after the member step, so a
                // Full label replaces any Member label; it is added only for a non-null dsid other
                // than -1.
                if (billdetailedlist.getFullcutflag() == 1) {
                    dishesName = billdetailedlist.getDishesname();
                    if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) {
                        dishesName = "(" + billdetailedlist.getSourcetableno() + ")" + dishesName;
                    }
                    if (tablePriceBean.getDsid() != null && tablePriceBean.getDsid() != -1) {
                        dishesName = "(" + languageDicService.getMessageSourceName("Full", "满") + ")" + dishesName;
                    }
                }
            }
            // The spec suffix uses the untranslated dictionary name here, unlike the order view,
            // and the spec-price check runs only for rows with packageflag 0 and packageitemid 0.
            Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
            if (dictionary != null) {
                List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
                if(menudishesprice.size()>1) {
                    dishesName = dishesName + "/" + dictionary.getDnname();
                    if(billdetailedlist.getPackageflag()==0&&billdetailedlist.getPackageitemid()==0){
                        Set<Double> dishesPrices=new HashSet<>();
                        dishesPrices.addAll(menudishesprice.stream().map(i->i.getPrice()).collect(Collectors.toList()));
                        if(dishesPrices.size()>1) cpqflag=false;
                    }
                }
            }

            if(billdetailedlist.getPackageflag()==0&&billdetailedlist.getPackageitemid()==0){
                List<Dishespractice> dishespractices=dishespracticeDao.getByDishesid(billdetailedlist.getDishesid());
                if(dishespractices.size()>0){
                    Set<Double> dishesPractices=new HashSet<>();
                    dishesPractices.addAll(dishespractices.stream().map(i->i.getPrice()).collect(Collectors.toList()));
                    if(dishesPractices.size()>1) cpqflag=false;
                }
            }
            if(billdetailedlist.getIsnoweighing()==1)cpqflag=false;
            if(billdetailedlist.getPackageflag()==1){
                double rpjiajaiAmount=packagedetailedDao.isRpjijiaAmount(billdetailedlist.getDishesid());
                if(rpjiajaiAmount>0) cpqflag=false;
            }
            // alipaycouponflag is cleared by a special offer, free flag, package item, discount,
            // byFreeFlag, full-cut flag, pricea differing from price, or a changed price; only
            // rows with none of these keep 1.
            if(billdetailedlist.getSpecialOffer()!=0||billdetailedlist.getFreeflag()==1||
                    billdetailedlist.getPackageitemid()!=0||billdetailedlist.getDiscount()!=100||
                    billdetailedlist.getByFreeFlag()!=0||billdetailedlist.getFullcutflag()!=0
                    || !Objects.equals(billdetailedlist.getPricea(), billdetailedlist.getPrice()) || billdetailedlist.getChangpriceflag()==1){
                alipaycouponflag=false;
            }
            alreadyDishesBean.setDishesname(dishesName);
            Practice practice=new Practice();
            practice=practiceDao.get(billdetailedlist.getPracticeid());
            // The dish number comes from the dish record, whereas the order view copies it from
            // the detail row.
            alreadyDishesBean.setDishesno(dishes.getDishesno());
            alreadyDishesBean.setMnemonic(dishes.getMnemonic());
            alreadyDishesBean.setSourcetableno(billdetailedlist.getSourcetableno());
            alreadyDishesBean.setCount(billdetailedlist.getCount());
            if(billdetailedlist.getMealmark()==2){
                alreadyDishesBean.setPrice(0.0);
                alreadyDishesBean.setPricea(0.0);
            }else{
                alreadyDishesBean.setPrice(billdetailedlist.getPrice());
                alreadyDishesBean.setPricea(billdetailedlist.getPricea());
            }
            alreadyDishesBean.setPackdetaileprice(billdetailedlist.getPackdetailprice());
            // Practice names stay untranslated here; orderTranslate covers them when multilingual
            // mode is on.
            alreadyDishesBean.setPracticename(practice!=null?practice.getPracticename():"");
            alreadyDishesBean.setPracticeamount(billdetailedlist.getPracticeamount());
            alreadyDishesBean.setFreeflag(billdetailedlist.getFreeflag());
            alreadyDishesBean.setRemark(billdetailedlist.getRemark() != null ? billdetailedlist.getRemark() : "");
            alreadyDishesBean.setDetailstatus(billdetailedlist.getDetailstatus());
            alreadyDishesBean.setIsnoweighing(billdetailedlist.getIsnoweighing());
            alreadyDishesBean.setCzcount(billdetailedlist.getCzcount());
            alreadyDishesBean.setValuationcount(billdetailedlist.getValuationcount());
            alreadyDishesBean.setIsNoCzCountFlag(billdetailedlist.getCzcount()==0.00?1:0);
            alreadyDishesBean.setPackageflag(billdetailedlist.getPackageflag());
            alreadyDishesBean.setPackagezfflag(billdetailedlist.getPackagezfflag());
            alreadyDishesBean.setRpjiajiaamount(billdetailedlist.getRpjiajiaamount()*billdetailedlist.getCount());
            alreadyDishesBean.setRpdid(billdetailedlist.getRpdid());
            alreadyDishesBean.setBilldetailedid(billdetailedlist.getBilldetailedid());
            alreadyDishesBean.setDishesid(billdetailedlist.getDishesid());
            alreadyDishesBean.setDnid(billdetailedlist.getDnid());
            if(dictionary!=null){
                alreadyDishesBean.setDnname(dictionary.getDnname());
            }
            alreadyDishesBean.setSendtime(billdetailedlist.getSendtime());
            alreadyDishesBean.setPracticeid(billdetailedlist.getPracticeid());
            alreadyDishesBean.setMenuid(billdetailedlist.getMenuid());
            alreadyDishesBean.setPracticetype(billdetailedlist.getPracticetype());
            alreadyDishesBean.setRcid(billdetailedlist.getRcid());
            alreadyDishesBean.setRcno(billdetailedlist.getRcno());
            alreadyDishesBean.setRcfno(billdetailedlist.getRcfno());
            alreadyDishesBean.setPackageitemid(billdetailedlist.getPackageitemid());
            alreadyDishesBean.setSpecialOffer(billdetailedlist.getSpecialOffer());
            alreadyDishesBean.setDetailstatustime(billdetailedlist.getDetailstatustime());
            List<Billdetailedhurrylog> billdetailedhurrylog=billdetailedhurrylogDao.getByBilldetailedid(billdetailedlist.getBilldetailedid());
            alreadyDishesBean.setHurrytime(billdetailedhurrylog!=null&&billdetailedhurrylog.size()!=0?billdetailedhurrylog.get(0).getDtime():billdetailedlist.getSendtime());
            alreadyDishesBean.setByDishesId(billdetailedlist.getByDishesId());
            alreadyDishesBean.setByDishesNo(billdetailedlist.getByDishesNo());
            alreadyDishesBean.setCpqflag(cpqflag?1:0);
            alreadyDishesBean.setAlipaycouponflag(alipaycouponflag?1:0);
            alreadyDishesBean.setBackbilldetailedid(billdetailedlist.getBackbilldetailedid()==null?0:billdetailedlist.getBackbilldetailedid());
            alreadyDishesBean.setBackflag(billdetailedlist.getBackflag());
            alreadyDishesBean.setInvolveid(billdetailedlist.getInvolveid());
            alreadyDishesBean.setRcfid(billdetailedlist.getRcfid());
            alreadyDishesBean.setMemberprice(billdetailedlist.getMemberprice());
            alreadyDishesBean.setBuyagainflag(billdetailedlist.getBuyagainflag());
            alreadyDishesBean.setBuyagaindiscount(billdetailedlist.getBuyagaindiscount());
            alreadyDishesBean.setBuyAgainID(billdetailedlist.getBuyAgainID());
            alreadyDishesBean.setBuyAgainA(billdetailedlist.getBuyAgainA());
            alreadyDishesBean.setBuyAgainB(billdetailedlist.getBuyAgainB());
            alreadyDishesBean.setDiscount(billdetailedlist.getDiscount());
            alreadyDishesBean.setDandiscountflag(billdetailedlist.getDandiscountflag());
            alreadyDishesBean.setDandiscountreason(billdetailedlist.getDandiscountreason());
            alreadyDishesBean.setDishesPackageOnlyZhuCaiBool(billdetailedlist.getDishesPackageOnlyZhuCaiBool());
            alreadyDishesBean.setPackagedetailedid(billdetailedlist.getPackagedetailedid());
            alreadyDishesBean.setIsduodanwei(billdetailedlist.getIsduodanwei());
            alreadyDishesBean.setPacking(billdetailedlist.getPacking());
            // Unweighed, non-package rows on tables other than "0000" are merged when the list
            // already holds an equal bean, as AlreadyDishesBean.equals decides. Every entry
            // matching name, spec, practice, special, given-discount, free flag and source table
            // then absorbs count, czcount and rpjiajiaamount, and the new bean is not added.
            // Example: two plain rows of one dish with counts 1 and 2 show as one row of 3.
            if(billdetailedlist.getIsnoweighing()!=1&&billdetailedlist.getPackageflag()!=1&&billdetailedlist.getPackageitemid()==0
                    && alreadyDishesBeans.contains(alreadyDishesBean) && !"0000".equals(table.getTableno())){
                for(AlreadyDishesBean model:alreadyDishesBeans){
                    if(model.getDishesname().equals(alreadyDishesBean.getDishesname()) &&
                            Objects.equals(model.getDnid(), alreadyDishesBean.getDnid()) &&
                            Objects.equals(alreadyDishesBean.getPracticeid(), model.getPracticeid()) &&
                            Objects.equals(alreadyDishesBean.getSpecialOffer(), model.getSpecialOffer()) &&
                            Objects.equals(alreadyDishesBean.getDandiscountflag(), model.getDandiscountflag()) &&
                            Objects.equals(alreadyDishesBean.getFreeflag(), model.getFreeflag()) &&
                            alreadyDishesBean.getSourcetableno().equals(model.getSourcetableno())){
                        model.setCount(ComputeUtil.add(model.getCount(), alreadyDishesBean.getCount()));
                        model.setCzcount(ComputeUtil.add(model.getCzcount(), alreadyDishesBean.getCzcount(), 3));
                        model.setRpjiajiaamount(ComputeUtil.add(model.getRpjiajiaamount(), alreadyDishesBean.getRpjiajiaamount()));
                    }
                }
            }else{
                // Only beans that are kept in the list get alreadyorderdishes 1.
                alreadyDishesBean.setAlreadyorderdishes(1);
                alreadyDishesBeans.add(alreadyDishesBean);
            }
            // Runs after the keep-or-merge decision and marks the bean built for this row by its
            // rcid.
            if(thidPartCategorys != null && thidPartCategorys.size() != 0) {
                if(thidPartCategorys.contains(alreadyDishesBean.getRcid())) {
                    alreadyDishesBean.setIsthirddiscount(1);
                }
            }
        }

        // All four voucher flags start at 1 and are replaced only when a discount source is found
        // below.
        billMenuBean.setDjqflag(1);
        billMenuBean.setZdydjqflag(1);
        billMenuBean.setTgqflag(1);
        billMenuBean.setCpqflag(1);

        // A request dsid of -2 switches on member pricing with flags from membergradebrandset; -1
        // keeps the defaults and sets no discount name; any other non-zero id is looked up as a
        // marketing program when the request dstype is not 0, 1 or 3, and as a discount scheme
        // otherwise, member schemes through getMember for dstype 3. An id that finds nothing
        // leaves the defaults.
        if(tablePriceBean.getDsid()!=null&&tablePriceBean.getDsid()!=0){
            if(tablePriceBean.getDsid()==-2){
                billMenuBean.setMemberpriceflag(1);
                Membergradebrandset membergradebrandset=membergradebrandsetDao.getLimit();
                billMenuBean.setDjqflag(membergradebrandset.getType());
                billMenuBean.setZdydjqflag(membergradebrandset.getZdydjqflag());
                billMenuBean.setTgqflag(membergradebrandset.getTgqflag());
                billMenuBean.setCpqflag(membergradebrandset.getCpqflag());
            }else if(tablePriceBean.getDsid()!=null&&tablePriceBean.getDsid()!=-1){
                billMenuBean.setMemberpricetype(tablePriceBean.getMemberpricetype()==null?0:tablePriceBean.getMemberpricetype());
                if(tablePriceBean.getDstype()!=0&&tablePriceBean.getDstype()!=1&&tablePriceBean.getDstype()!=3){
                    marketingprogram=marketingprogramDao.get(tablePriceBean.getDsid());
                    if(marketingprogram!=null){
                        billMenuBean.setDiscountid(marketingprogram.getProgramid());
                        billMenuBean.setDiscountname(marketingprogram.getProgramname());
                        billMenuBean.setDjqflag(marketingprogram.getDjqflag());
                        billMenuBean.setZdydjqflag(marketingprogram.getZdydjqflag());
                        billMenuBean.setTgqflag(marketingprogram.getTgqflag());
                        billMenuBean.setCpqflag(marketingprogram.getCpqflag());
                    }
                }else{
                    if(tablePriceBean.getDstype()==3){
                        discountscheme=discountschemeDao.getMember(tablePriceBean.getDsid());
                    }else{
                        discountscheme=discountschemeDao.get(tablePriceBean.getDsid());
                    }

                    if(discountscheme!=null){
                        billMenuBean.setDiscountid(discountscheme.getDsid());
                        billMenuBean.setDiscountname(discountscheme.getDsname());
                        billMenuBean.setDjqflag(discountscheme.getDjqflag());
                        billMenuBean.setZdydjqflag(discountscheme.getZdydjqflag());
                        billMenuBean.setTgqflag(discountscheme.getTgqflag());
                        billMenuBean.setCpqflag(discountscheme.getCpqflag());
                    }
                }
            }
        }else{
            // Without a request dsid the bill decides: its dsid is resolved the same way by the
            // bill's dstype, and a bill memberpriceflag of 1 then overrides any flags set from
            // that lookup.
            billMenuBean.setMemberpricetype(billlist.getMemberpricetype());
            if(billlist.getDsid()!=0){
                if(billlist.getDstype()!=1&&billlist.getDstype()!=0&&billlist.getDstype()!=3){
                    marketingprogram=marketingprogramDao.get(billlist.getDsid());
                    if(marketingprogram!=null){
                        billMenuBean.setDiscountid(marketingprogram.getProgramid());
                        billMenuBean.setDiscountname(marketingprogram.getProgramname());
                        billMenuBean.setDjqflag(marketingprogram.getDjqflag());
                        billMenuBean.setZdydjqflag(marketingprogram.getZdydjqflag());
                        billMenuBean.setTgqflag(marketingprogram.getTgqflag());
                        billMenuBean.setCpqflag(marketingprogram.getCpqflag());
                    }
                }else{
                    if(billlist.getDstype()==3){
                        discountscheme=discountschemeDao.getMember(billlist.getDsid());
                    }else{
                        discountscheme=discountschemeDao.get(billlist.getDsid());
                    }
                    if(discountscheme!=null){
                        billMenuBean.setDiscountid(discountscheme.getDsid());
                        billMenuBean.setDiscountname(discountscheme.getDsname());
                        billMenuBean.setDjqflag(discountscheme.getDjqflag());
                        billMenuBean.setZdydjqflag(discountscheme.getZdydjqflag());
                        billMenuBean.setTgqflag(discountscheme.getTgqflag());
                        billMenuBean.setCpqflag(discountscheme.getCpqflag());
                    }
                }
            }
            billMenuBean.setMemberpriceflag(billlist.getMemberpriceflag());
            if(billlist.getMemberpriceflag()==1){
                Membergradebrandset membergradebrandset=membergradebrandsetDao.getLimit();
                billMenuBean.setDjqflag(membergradebrandset.getType());
                billMenuBean.setZdydjqflag(membergradebrandset.getZdydjqflag());
                billMenuBean.setTgqflag(membergradebrandset.getTgqflag());
                billMenuBean.setCpqflag(membergradebrandset.getCpqflag());
            }
        }
        billMenuBean.setConsume(billPriceBean.getConsumeTotal());
        billMenuBean.setTotalconsume(billPriceBean.getTotalConsume());
        billMenuBean.setChangeamount(billPriceBean.getPercentChangeSale());
        // Member-discount bills add the price difference to the discount amount: discountSale 5.0
        // and priceDiff 3.0 show 8.0.
        if(Objects.equals(billlist.getDstype(), 3) ||
                Objects.equals(tablePriceBean.getDstype(), 3)){
            billMenuBean.setDiscountamount(ComputeUtil.add(billPriceBean.getDiscountSale(), billPriceBean.getPriceDiff()));
        }else{
            billMenuBean.setDiscountamount(billPriceBean.getDiscountSale());
        }
        billMenuBean.setLackamount(billPriceBean.getLackamount());
        billMenuBean.setDiscountscheme(billPriceBean.getSingleDiscountSale());
        billMenuBean.setTeaamount(billPriceBean.getTeaPrice());
        billMenuBean.setServiceamount(billPriceBean.getServicePrice());
        billMenuBean.setFreeamount(billPriceBean.getFreeaSale());
        billMenuBean.setSpecialoffer(billPriceBean.getSpecialSale());
        billMenuBean.setAlipayprice(billPriceBean.getAlipayprice());
        billMenuBean.setCouponsprice(billPriceBean.getCouponsprice());
        billMenuBean.setMembercouponsprice(billPriceBean.getMembercouponsprice());
        billMenuBean.setPapercouponsprice(billPriceBean.getPapercouponsprice());
        billMenuBean.setOtherdiscountprice(billPriceBean.getOtherdiscountprice());
        billMenuBean.setBuyagainsale(billPriceBean.getBuyAgainSale());
        billMenuBean.setBillno(billlist.getBillno());
        billMenuBean.setUseepid(billlist.getUseepid());
        // Looks up the bill's employee again to show the employee number.
        billMenuBean.setUseepno(userinfoDao.get(billlist.getUseepid()).getEpno());
        billMenuBean.setPrintflag(billlist.getPrintflag());
        billMenuBean.setPrintlines(billlist.getPrintedlines());
        billMenuBean.setMenuid(0);
        billMenuBean.setTableid(table.getTableid());
        billMenuBean.setTableno(table.getTableno());
        billMenuBean.setTablename(table.getTablename());
        billMenuBean.setMember(billlist.getMember());
        billMenuBean.setTables(billlist.getTables());
        billMenuBean.setBillid(billlist.getBillid());
        billMenuBean.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(billlist.getDatetime()));
        billMenuBean.setPaylines(billlist.getPaylines());
        billMenuBean.setList(alreadyDishesBeans);
        billMenuBean.setMembername(billlist.getMembername());
        billMenuBean.setMemberno(billlist.getMemberno());
        billMenuBean.setMembertype(billlist.getMembertype());
        billMenuBean.setMembertypeid(billlist.getMembertypeid());
        billMenuBean.setMemberphone(billlist.getMemberphone());
        billMenuBean.setDiscountreason(billlist.getDiscountreason());
        billMenuBean.setBillremark(billlist.getBillremark());
        // The shown dstype prefers a non-zero request value over the bill's.
        billMenuBean.setDstype(tablePriceBean.getDstype()!=null&&tablePriceBean.getDstype()!=0 ? tablePriceBean.getDstype() : billlist.getDstype());
        billMenuBean.setPayinfo("");
        billMenuBean.setPacking(packing);
        // Tables with iserror 1 show the stored payment info for this bill; others keep the empty
        // string set above.
        if(table.getIserror()==1){
            String receivePayInfo=cloudWrongBillDao.findWrongBillPayInfo(billlist.getBillid());
            billMenuBean.setPayinfo(receivePayInfo);
        }
        billMenuBean.setMemberconsumecouponflag(billPriceBean.getMemberconsumecouponflag());
        billMenuBean.setMemberconsumeacreditflag(billPriceBean.getMemberconsumeacreditflag());
        billMenuBean.setMemberconsumecouponoutflag(billPriceBean.getMemberconsumecouponoutflag());
        billMenuBean.setMemberconsumeacreditoutflag(billPriceBean.getMemberconsumeacreditoutflag());
        billMenuBean.setMemberconsumecouponprice(billPriceBean.getMemberconsumecouponprice());
        billMenuBean.setMemberconsumeacreditprice(billPriceBean.getMemberconsumeacreditprice());
        // An expandid of "history" restores the bill's saved expandid and template id; otherwise
        // the request's values are shown, with null as an empty string.
        billMenuBean.setExpandid(StringUtils.equals(tablePriceBean.getExpandid(), "history") ? billlist.getExpandid()
                : tablePriceBean.getExpandid() == null ? "" : tablePriceBean.getExpandid());
        billMenuBean.setExpandtempletid(StringUtils.equals(tablePriceBean.getExpandid(), "history") ? billlist.getExpandtempletid()
                : tablePriceBean.getExpandtempletid() == null ? "" : tablePriceBean.getExpandtempletid());
        return billMenuBean;
    }

    /**
     * Returns the current menu's dishes for a table: table "000" uses the takeout menu, other
     * tables a menu that belongs to the table's business location, is in period ptid and is valid
     * for today's date. Sell-off control runs first, on every call.
     */
    public Map<String, Object> getDishes(String tableno, int ptid) {
        guqingService.sellOffControl();
        Map<String,Object> resultMap=new HashMap<>();
        SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd");
        Menu menu=new Menu();
        List<Menudishesprice> menudishesprices=new ArrayList<>();
        Table table=tableDao.getByTableno(tableno);
        List<MenuBean> menuBeans=new ArrayList<>();
        MenuBean menuBean=new MenuBean();
        List<DishesBean> dishesList=new ArrayList<>();
        List<Businesslocmenu> businesslocmenus=new ArrayList<>();
        List<Menuperiodtime> menuperiodtimes=new ArrayList<>();
        // The table must exist, since its blid is read before the "000" check.
        businesslocmenus=businesslocmenuDao.getByBlid(table.getBlid());
        if(tableno.equals("000")){
            menu=menuDao.getTakeOutFoodMenu();
        }else if(businesslocmenus!=null&&businesslocmenus.size()!=0){
            Map<String,Object> map=new HashMap<>();
            map.put("ptid",ptid);
            map.put("list",businesslocmenus);
            menuperiodtimes=menuperiodtimeDao.getByPeriodInMenu(map);
            // No period times for ptid is reported as success with an empty list, not as an error.
            if(menuperiodtimes==null||menuperiodtimes.size()==0){
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap(){
                    {
                        this.put("Successfuloperation!",null);
                    }});
                resultMap.put("list",menuBeans);
                return resultMap;
            }
            Map<String,Object> map1=new HashMap<>();
            // Only today's date, without the time, is passed as menustarttime.
            map1.put("menustarttime",sp.format(new Date()));
            map1.put("list",menuperiodtimes);
            if(menuperiodtimes!=null&&menuperiodtimes.size()!=0){
                menu=menuDao.getMenuByMenuByTime(map1);
            }
        }
        // A null menu from either query also returns success with an empty list.
        if(menu==null){
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap(){
                {
                    this.put("Successfuloperation!",null);
                }});
            resultMap.put("list",menuBeans);
            return resultMap;
        }
        menudishesprices=menudishespriceDao.getByMenuid(menu.getMenuid());
        Map<String,Object> getDishesMap=new HashMap<>();
        // rcid 0 is part of the query map for getByDishesId; with no price rows the query is
        // skipped and the dish list stays empty.
        getDishesMap.put("rcid",0);
        getDishesMap.put("list",menudishesprices);
        if(menudishesprices!=null&&menudishesprices.size()!=0){
            dishesList=dishesDao.getByDishesId(getDishesMap);
        }
        menuBean.setBlid(table.getBlid());
        menuBean.setMenuid(menu.getMenuid());
        menuBean.setDishesList(dishesList);
        menuBeans.add(menuBean);
        resultMap.put("code","0");
        resultMap.put("msg", new HashedMap(){
            {
                this.put("Successfuloperation!",null);
            }});
        resultMap.put("list",menuBeans);
        return resultMap;
    }

    /**
     * A single query: table number, period and today's date go to getCanOrderDishes1, and the
     * whole result becomes one OrderDishesBean2 in the list.
     */
    public Map<String, Object> getDishes1(String tableno,int ptid) {
        Map<String,Object> resultMap=new HashMap<>();
        SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd");
        List<OrderDishesBean> orderDishesBeanList=new ArrayList<>();
        List<OrderDishesBean2> resultList=new ArrayList<>();
        Map<String,Object> reqMap=new HashMap<>();
        reqMap.put("tableno",tableno);
        reqMap.put("ptid",ptid);
        reqMap.put("date",sp.format(new Date()));
        OrderDishesBean2 orderDishesBean2=new OrderDishesBean2();
        orderDishesBeanList=menudishespriceDao.getCanOrderDishes1(reqMap);
        orderDishesBean2.setDishesList(orderDishesBeanList);
        resultList.add(orderDishesBean2);
        resultMap.put("code","0");
        resultMap.put("msg",new HashedMap(){
            {
                this.put("Successfuloperation!",null);
            }});
        resultMap.put("list",resultList);
        return resultMap;
    }

    /**
     * menuid null or 0 selects by today's date from all business-location menus; when more than
     * one matches, every menu is listed by id and name, and only the first carries dishes, taken
     * from getByOrg(1) and enriched with menuid 0.
     */
    public Map<String, Object> getMenuByPeriodTime(Integer menuid) {
        Map<String,Object> resultMap=new HashMap<>();
        List<MenuBean> menuBeans =new ArrayList<>();
        Menu menu=new Menu();
        SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd");
        List<Menu> menus=new ArrayList<>();
        if(menuid==null||menuid==0){
            List<Businesslocmenu> businesslocmenus=new ArrayList<>();
            businesslocmenus=businesslocmenuDao.getAll();
            Map<String,Object> map1=new HashMap<>();
            map1.put("menustarttime",sp.format(new Date()));
            map1.put("list",businesslocmenus);
            menus=menuDao.getMenusByMenuByTime(map1);
            if(menus.size()>1){//若该时间段内有多个菜谱，返回所有的菜谱即可
                for(Menu menu1:menus){
                    MenuBean menuBean=new MenuBean();
                    menuBean.setMenuid(menu1.getMenuid());
                    menuBean.setMenuname(menu1.getMenuname());
                    menuBeans.add(menuBean);
                }
                List<DishesBean> dishesList =new ArrayList<>();
                int type=1;
                dishesList=dishesDao.getByOrg(type);
                dishesList=getDishesList(dishesList,0);
                menuBeans.get(0).setDishesList(dishesList);
                resultMap.put("list", menuBeans);
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {
                    {
                        this.put("Successfuloperation!", null);
                    }
                });
                return resultMap;
            }
        }
        //如果该时间段内有且仅有一个菜谱或者指定菜谱
        if(menuid!=null&&menuid!=0){
            // An explicit menuid is read directly, without the date check.
            menu=menuDao.get(menuid);
        }else{
            // With menuid null or 0 and no menu valid today, menus.get(0) throws
            // IndexOutOfBoundsException, so at least one menu must match the date.
            menu=menus.get(0);
        }
        MenuBean menuBean=new MenuBean();
        List<DishesBean> dishesList=new ArrayList<>();
        List<Menudishesprice> menudishesprices=new ArrayList<>();
        menudishesprices=menudishespriceDao.getByMenuid(menu.getMenuid());
        Map<String,Object> getDishesMap=new HashMap<>();
        getDishesMap.put("rcid",0);
        getDishesMap.put("list",menudishesprices);
        // Unlike getDishes, this query also passes type "1".
        getDishesMap.put("type","1");
        if(menudishesprices!=null&&menudishesprices.size()!=0){
            dishesList=dishesDao.getByDishesId(getDishesMap);
        }
        // The dish list is enriched for this single menu.
        dishesList=getDishesList(dishesList,menu.getMenuid());
        menuBean.setMenuid(menu.getMenuid());
        menuBean.setDishesList(dishesList);
        menuBeans.add(menuBean);
        resultMap.put("list",menuBeans);
        resultMap.put("code","0");
        resultMap.put("msg", new HashedMap(){
            {
                this.put("Successfuloperation!",null);
            }});
        return resultMap;
    }

    /**
     * Enriches each dish with its spec rows, price rows and practices for menuid, then sorts by
     * order and dish number. A dish with no price rows is left in the list unenriched. Price rows
     * of another menu are ignored when menuid is non-zero but stay attached; menuid 0 disables
     * that filter and is passed to the DAOs as is.
     */
    public  List<DishesBean> getDishesList(List<DishesBean> dishesList,int menuid){
        Map<String,Object> getRadecostMap=new HashMap<>();
        List<MenuDishesBean>menudishesList=new ArrayList<>();
        List<MenudishespriceBean>menudishespriceList=new ArrayList<>();
        List<DishespracticeBean>dishespracticesList=new ArrayList<>();
        Menudishescost menudishescost = new Menudishescost();
        String dishesname="";
        String dishesno="";
        String firstSpell="";
        for(DishesBean dish:dishesList) {
            dishesname="";
            firstSpell="";
            menudishesList=new ArrayList<>();
            menudishespriceList=new ArrayList<>();
            dishespracticesList=new ArrayList<>();
            // Price rows decide whether the dish is enriched at all.
            menudishespriceList=menudishespriceDao.getBeanByDishesid(dish.getDishesid(),menuid);
            if(menudishespriceList==null||menudishespriceList.size()==0){
                continue;
            }
            menudishesList=menudishesDao.getBeanByDishesid(dish.getDishesid(),menuid);
            dishespracticesList=dishespracticeDao.getBeanByDishesidForDcb(dish.getDishesid());
            if(menudishesList!=null&&menudishesList.size()!=0){
                for(MenuDishesBean menudishes:menudishesList) {
                    Dictionary dic = dictionaryDao.get(menudishes.getDnid());
                    if(dic!=null){
                        menudishes.setDnname(dic.getDnname());
                    }
                }
            }
            if(menudishespriceList!=null&&menudishespriceList.size()!=0){
                for(MenudishespriceBean menudishesprice:menudishespriceList) {
                    if(menuid!=0&&menudishesprice.getMenuid()!=menuid){
                        continue;
                    }
                    // The alias, first spell and shorthand of the last price row that passes the
                    // menu filter override the dish's name, mnemonic and number when non-empty.
                    dishesname=menudishesprice.getDishalias();
                    firstSpell=menudishesprice.getFirstspell();
                    dishesno=menudishesprice.getDishshorthand();
                    // Price rows with dnid 0 get neither dictionary names nor a rated cost.
                    if(menudishesprice.getDnid()!=0){
                        Dictionary dic=dictionaryDao.get(menudishesprice.getDnid());
                        if(dic!=null) {
                            menudishesprice.setDnname(dic.getDnname());
                            menudishesprice.setDnno(dic.getDnno());
                        }
                        // The map is reused across rows, but both keys are set each time before
                        // the query, so no earlier values leak in.
                        getRadecostMap.put("dishesid", dish.getDishesid());
                        getRadecostMap.put("dnid", menudishesprice.getDnid());
                        menudishescost = menudishescostDao.getByMenuDishes(getRadecostMap);
                        // radecost is set only when a cost record with a non-null ratedcost
                        // exists.
                        if (menudishescost != null && menudishescost.getRatedcost() != null) {
                            menudishesprice.setRadecost(menudishescost.getRatedcost());
                        }
                    }
                }
            }
            if(dishespracticesList!=null&&dishespracticesList.size()!=0){
                for(DishespracticeBean dishespractice:dishespracticesList){
                    Practice practice=practiceDao.get(dishespractice.getPracticeid());
                    if(practice!=null){
                        dishespractice.setPracticename(practice.getPracticename());
                        dishespractice.setPracticeno(practice.getPracticeno());
                    }
                }
            }
            Reportcategory reportcategory=new Reportcategory();
            // The report category must exist for the dish's rcid, as its number is read directly.
            reportcategory=reportcategoryDao.get(dish.getRcid());
            dish.setRcno(reportcategory.getRcno());
            dish.setMenudishes(menudishesList);
            dish.setPrices(menudishespriceList);
            dish.setPractices(dishespracticesList);
            if(!StringUtils.isEmpty(dishesname)){
                dish.setDishesname(dishesname);
            }
            if(!StringUtils.isEmpty(dishesno)){
                dish.setDishesno(dishesno);
            }
            if(!StringUtils.isEmpty(firstSpell)){
                dish.setMnemonic(firstSpell);
            }
        }
        // Sorting runs after enrichment, so shorthand numbers set above decide the tie-break on
        // dish number.
        dishesList.sort(Comparator.comparing(DishesBean::getOrder).thenComparing(DishesBean::getDishesno));
        return dishesList;
    }

    /**
     * Report variant: every dish from getByOrg(0), enriched across all menus with menuid 0,
     * without the price-row skip, the alias overrides, dnno or the sorting that getDishesList
     * applies; the single MenuBean has no menu id.
     */
    public Map<String, Object> getDishesForReport() {
        Map<String, Object> resultMap = new HashMap<>();
        List<MenuBean> menuList=new ArrayList<>();
        MenuBean menuBean=new MenuBean();
        List<DishesBean>dishesList=new ArrayList<>();
        int type=0;
        dishesList=dishesDao.getByOrg(type);
        Map<String,Object> getRadecostMap=new HashMap<>();
        Menudishescost menudishescost = new Menudishescost();
        for(DishesBean dish:dishesList){
            List<MenuDishesBean>menudishesList=new ArrayList<>();
            List<MenudishespriceBean>menudishespriceList=new ArrayList<>();
            List<DishespracticeBean>dishespracticesList=new ArrayList<>();
            menudishesList=menudishesDao.getBeanByDishesid(dish.getDishesid(),0);
            menudishespriceList=menudishespriceDao.getBeanByDishesid(dish.getDishesid(),0);
            dishespracticesList=dishespracticeDao.getBeanByDishesidForDcb(dish.getDishesid());
            if(menudishesList!=null&&menudishesList.size()!=0){
                for(MenuDishesBean menudishes:menudishesList) {
                    Dictionary dic = dictionaryDao.get(menudishes.getDnid());
                    if(dic!=null){
                        menudishes.setDnname(dic.getDnname());
                    }
                }
            }
            if(menudishespriceList!=null&&menudishespriceList.size()!=0){
                for(MenudishespriceBean menudishesprice:menudishespriceList) {
                    if(menudishesprice.getDnid()!=0){
                        Dictionary dic=dictionaryDao.get(menudishesprice.getDnid());
                        if(dic!=null) {
                            menudishesprice.setDnname(dic.getDnname());
                        }
                        getRadecostMap.put("dishesid", dish.getDishesid());
                        getRadecostMap.put("dnid", menudishesprice.getDnid());
                        menudishescost = menudishescostDao.getByMenuDishes(getRadecostMap);
                        if (menudishescost != null && menudishescost.getRatedcost() != null) {
                            menudishesprice.setRadecost(menudishescost.getRatedcost());
                        }
                    }
                }
            }
            if(dishespracticesList!=null&&dishespracticesList.size()!=0){
                for(DishespracticeBean dishespractice:dishespracticesList){
                    Practice practice=practiceDao.get(dishespractice.getPracticeid());
                    if(practice!=null){
                        dishespractice.setPracticename(practice.getPracticename());
                        dishespractice.setPracticeno(practice.getPracticeno());
                    }
                }
            }
            Reportcategory reportcategory=new Reportcategory();
            reportcategory=reportcategoryDao.get(dish.getRcid());
            dish.setRcno(reportcategory.getRcno());
            dish.setMenudishes(menudishesList);
            dish.setPrices(menudishespriceList);
            dish.setPractices(dishespracticesList);
        }
        menuBean.setDishesList(dishesList);
        menuList.add(menuBean);
        resultMap.put("list",menuList);
        resultMap.put("code","0");
        resultMap.put("msg", new HashedMap(){
            {
                this.put("Successfuloperation!",null);
            }});
        return resultMap;
    }

    /**
     * 获取菜品默认数据
     */
    public Map<String, Object> getDishesExt() {
        // Two bulk queries, the per-dish price extensions and the dish practices, returned
        // together in one DishesExtBean.
        Map<String, Object> resultMap = new HashMap<>();
        List<DishesExtBean> resultList = new ArrayList<>();
        List<DishesExt> dishesExts = new ArrayList<>();
        List<DishespracticeBean> dishespracticeBeans = new ArrayList<>();
        dishesExts = menudishespriceDao.getBeanByMenuDishesid();
        dishespracticeBeans = dishespracticeDao.getBeanByDishesid();
        DishesExtBean dishesExtBean = new DishesExtBean();
        dishesExtBean.setDishesExts(dishesExts);
        dishesExtBean.setDishespracticeBeans(dishespracticeBeans);
        resultList.add(dishesExtBean);
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                this.put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", resultList);
        return resultMap;
    }

    /**
     * 获取当前菜谱ID
     */
    @Override
    public Integer getMenuidNow(String tableno) {
        // The period id comes from getPtidNow(false) and is used by both menu queries.
        int ptid = billPriceService.getPtidNow(false);
        // Table "000" goes straight to the regular lookup; other tables try the holiday menu first
        // and use it when it is non-null and non-zero.
        if("000".equals(tableno)){
            return menuDao.getMenuidNow(tableno, ptid, new Date());
        }else{
            Integer menuid=menuDao.getHolidayMenu(tableno, ptid, new Date());
            if(menuid!=null&&menuid!=0){
                logger.info("------------当前使用为节假日菜谱");
                return menuid;
            }else{
                logger.info("获取菜谱参数：tableno"+tableno+",ptid="+ptid+",");
            }
            // Falls back to the regular menu for this table, period and the current time.
            return  menuDao.getMenuidNow(tableno, ptid, new Date());
        }
    }

    /**
     * Fills one member-group row from member record b and the carrier row: count is the group's
     * membernum, prices and discount come from b, and dish number, flags and staff come from the
     * carrier.
     */
    void alreadydishes(BilldetailedMember b, AlreadyDishesBean alreadyDishesBean, Billdetailedlist billdetailedlist,
                              Table table,int ismealmark,boolean queryType, boolean memberType,
                              boolean isgive){
        alreadyDishesBean.setPayflag(b.getPayflag());
        alreadyDishesBean.setAlipaycouponflag(billdetailedlist.getCdid());
        alreadyDishesBean.setByDishesId(billdetailedlist.getByDishesId());
        alreadyDishesBean.setBackflag(billdetailedlist.getBackflag());
        alreadyDishesBean.setBackbilldetailedid(0);
        alreadyDishesBean.setByDishesNo(billdetailedlist.getByDishesNo());
        alreadyDishesBean.setChangenameflag(billdetailedlist.getChangnameflag());
        alreadyDishesBean.setChefprice(0.00);
        alreadyDishesBean.setCzcount(0.00);
        alreadyDishesBean.setCookercommission(0.00);
        alreadyDishesBean.setCpqflag(0);
        alreadyDishesBean.setChangepirceflag(billdetailedlist.getChangpriceflag());
        alreadyDishesBean.setChefepid(0);
        alreadyDishesBean.setCount(b.getMembernum());
        alreadyDishesBean.setDishesno(billdetailedlist.getDishesno());
        alreadyDishesBean.setDiscount(b.getDiscount());
        alreadyDishesBean.setDetailstatus(0);
        alreadyDishesBean.setDiscountflag(billdetailedlist.getCzyepid());
        // The payment view (queryType false) puts labels in front of "membername-dishname":
        // Special, Full, Member when memberType holds and b is neither special, free nor
        // given-discount but its price differs from pricea or its discount is not 100,
        // DiscountSimplicity for a discount without memberType, and with isgive a given-discount
        // DiscountSimplicity not already present and Free. Example: special and free with isgive
        // gives (Free)(Special)M-D.
        if(!queryType) {
            // The source-table prefix needs a non-empty source table number; doBuffetDishSort sets
            // it empty, so rows built from there never get it.
            if (!billdetailedlist.getSourcetableno().equals("")&&!table.getTableno().equals(billdetailedlist.getSourcetableno())) {
                alreadyDishesBean.setDishesname("(" + billdetailedlist.getSourcetableno() + ")" + b.getMembername() + "-" + billdetailedlist.getDishesname());
            } else {
                alreadyDishesBean.setDishesname(b.getMembername() + "-" + billdetailedlist.getDishesname());
            }
            if (b.getSpecialoffer() == 1) {
                alreadyDishesBean.setDishesname("(" + languageDicService.getMessageSourceName("Special", "特") + ")" + alreadyDishesBean.getDishesname());
            }
            if (b.getFullcutflag() == 1) {
                alreadyDishesBean.setDishesname("(" + languageDicService.getMessageSourceName("Full", "满") + ")" + alreadyDishesBean.getDishesname());
            }
            if (memberType && b.getSpecialoffer() == 0 && b.getFreeflag() == 0 && b.getDandiscountflag() == 0
                && (!Objects.equals(b.getPrice(), b.getPricea()) || b.getDiscount() != 100)) {
                alreadyDishesBean.setDishesname("(" + languageDicService.getMessageSourceName("Member", "会") + ")" + alreadyDishesBean.getDishesname());
            }
            if (b.getDiscount() != 100 && !memberType) {
                alreadyDishesBean.setDishesname("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + alreadyDishesBean.getDishesname());
            }
            if (isgive) {
                if (b.getDiscount() != 100 && b.getDandiscountflag() == 1) {
                    if (!alreadyDishesBean.getDishesname().contains("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")")) {
                        alreadyDishesBean.setDishesname("(" + languageDicService.getMessageSourceName("DiscountSimplicity", "折") + ")" + alreadyDishesBean.getDishesname());
                    }
                    alreadyDishesBean.setDandiscountflag(b.getDandiscountflag());
                }
                if (b.getFreeflag() == 1) {
                    alreadyDishesBean.setDishesname("(" + languageDicService.getMessageSourceName("Free", "赠") + ")" + alreadyDishesBean.getDishesname());
                }
            }
        }else{
            // The order view shows only "membername-dishname".
            alreadyDishesBean.setDishesname(b.getMembername() + "-" + billdetailedlist.getDishesname());
        }
        // A fixed unit label replaces the spec name, and dnid is set to 0.
        alreadyDishesBean.setDnname("位");
        alreadyDishesBean.setDandiscountflag(b.getDandiscountflag());
        alreadyDishesBean.setDeliveryprice(0.00);
        alreadyDishesBean.setDnid(0);
        alreadyDishesBean.setDeviceno("");
        // All three times are parsed from the member record's ctime; a ParseException prints the
        // stack trace and leaves the remaining times unset, and the row is still built.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            alreadyDishesBean.setSendtime(sdf.parse(b.getCtime()));
            alreadyDishesBean.setDetailstatustime(sdf.parse(b.getCtime()));
            alreadyDishesBean.setHurrytime(sdf.parse(b.getCtime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        alreadyDishesBean.setTakeawayprice(0.00);
        alreadyDishesBean.setMenuid(billdetailedlist.getMenuid());
        alreadyDishesBean.setRcfno("");
        alreadyDishesBean.setWaiterepname("");
        alreadyDishesBean.setIsmealmark(billdetailedlist.getMealmark());
        alreadyDishesBean.setMnemonic("");
        // Groups with a payflag other than 0 show zero prices.
        if(b.getPayflag() == 0) {
            alreadyDishesBean.setPrice(b.getPrice());
            alreadyDishesBean.setPricea(b.getPricea());
        }else{
            alreadyDishesBean.setPrice(0.0);
            alreadyDishesBean.setPricea(0.0);
        }
        alreadyDishesBean.setUseepid(0);
        alreadyDishesBean.setUseepname("");
        alreadyDishesBean.setRpjiajiaamount(0.0);
        alreadyDishesBean.setRatedcost(0.00);
        alreadyDishesBean.setRcid(0);
        alreadyDishesBean.setRcno("");
        alreadyDishesBean.setPracticeid(0);
        alreadyDishesBean.setPracticeamount(0.0);
        alreadyDishesBean.setPracticename("");
        alreadyDishesBean.setPracticetype(0);
        alreadyDishesBean.setPicurl("");
        alreadyDishesBean.setSourcetableno("");
        alreadyDishesBean.setPackagezfflag(0);
        alreadyDishesBean.setPackageitemid(0);
        alreadyDishesBean.setPracticename("");
        alreadyDishesBean.setLowestflag(0);
        alreadyDishesBean.setPicurl("");
        alreadyDishesBean.setInvolveid(billdetailedlist.getInvolveid());
        alreadyDishesBean.setIsnoweighing(billdetailedlist.getIsnoweighing());
        alreadyDishesBean.setIsNoCzCountFlag(billdetailedlist.getFullcutflag());
        alreadyDishesBean.setIsCheckout(billdetailedlist.getIsCheckout());
        // packageflag follows the dish's mealmarkflag passed in, not the detail row.
        if(ismealmark==1){
            alreadyDishesBean.setPackageflag(1);
        }else{
            alreadyDishesBean.setPackageflag(0);
        }
        // dishesid holds the member type, which is why orderTranslate skips these rows when
        // translating dish names.
        alreadyDishesBean.setDishesid(b.getMembertype());
        alreadyDishesBean.setIsthirddiscount(billdetailedlist.getByFreeFlag());
        alreadyDishesBean.setLengthtime(0);
        alreadyDishesBean.setRemark("");
        alreadyDishesBean.setBilldetailedid(b.getBilldetailedid());
        // These overwrite the blank staff values set earlier, so the carrier's employee and waiter
        // names win.
        alreadyDishesBean.setUseepid(billdetailedlist.getUseepid());
        alreadyDishesBean.setWaiterepname(billdetailedlist.getWaiterepname());
        alreadyDishesBean.setUseepname(billdetailedlist.getUseepname());
        // cpqflag gets back the original bean's value carried in chefepid, replacing the 0 set
        // earlier.
        alreadyDishesBean.setCpqflag(billdetailedlist.getChefepid());
        alreadyDishesBean.setSpecialOffer(b.getSpecialoffer());
        alreadyDishesBean.setFreeflag(b.getFreeflag());
        alreadyDishesBean.setDandiscountreason(b.getGivereason());
    }

    public Map<String, Object> getMenuByTableForFF(){
        List<Billdetailedlist>billdetailedlists=new ArrayList<>();
        Table table=new Table();
        Billlist billlist=new Billlist();
        TablePriceBean tablePriceBean=new TablePriceBean();
        BillMenuBean billMenuBean=new BillMenuBean();
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
        Map<String,Object>resultMap=new HashMap<>();
        getForOrderPay(billdetailedlists,table,billlist,tablePriceBean,billMenuBean, billdetailedMembers);
        return resultMap;
    }
}
