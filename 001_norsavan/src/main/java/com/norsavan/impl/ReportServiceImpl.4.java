package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.BillInfoDishesReportBean;
import com.norsavan.bean.BillInfoReportBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Discountscheme;
import com.norsavan.model.Dishes;
import com.norsavan.model.Marketingprogram;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ReportService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Autowired
    private BillDao billDao;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
    private BillfreedetailedDao billfreedetailedDao;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * Builds the printable detail of one bill. The Bill table is read first. When the number is
     * not there, the Billlist and Billdetailedlist tables are read instead. The result map always
     * holds a one-element "list", code "0" and a msg map. A missing row surfaces as an exception,
     * not as a different code.
     */
    @Override
    public Map<String, Object> getBillInfoReport(Map<String, Object> reqMap) {
        // The request must carry a non-null "billno". Any value type works, because it is read
        // through toString.
        String billno = reqMap.get("billno").toString();
        Map<String, Object> resultMap = new HashMap<>();
        List<BillInfoReportBean> resultList = new ArrayList<>();
        BillInfoReportBean billInfoReportBean = new BillInfoReportBean();
        Bill bill = new Bill();
        bill = billDao.getByBillno(billno);
        String strline = "--";
        String teaName = languageDicService.getMessageSourceName("Teacharge","茶位费");
        String serviceName = languageDicService.getMessageSourceName("Servicecharge","服务费");
        // Only the first brand parameter row is consulted. Its value3 and value4 replace the
        // translated tea and service charge names when they are non-empty.
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals(""))
            teaName = brandparametersets.get(0).getValue3();
        if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals(""))
            serviceName = brandparametersets.get(0).getValue4();
        String waiterepname="";
        // Without a live bill, the number must exist in Billlist. billlist is dereferenced right
        // away, so an unknown number throws a NullPointerException.
        if (bill == null) {
            //账单不存在,从账单列表中查询数据
            Billlist billlist = new Billlist();
            billlist = billlistDao.getByBillno(billno);
            List<Billdetailedlist> billdetailedlists = new ArrayList<>();
            billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
            Table table = new Table();//桌台
            Userinfo userinfo = new Userinfo();//制单人员
            userinfo = userinfoDao.get(billlist.getUseepid());
            table = tableDao.get(billlist.getTableid());
            billInfoReportBean.setFavorableamount(billlist.getFavorableamount());
            billInfoReportBean.setUnfavorableamount(billlist.getUnfavorableamount());
            // A nonzero notype puts the fast-food number into both the table number and the table
            // name.
            if(billlist.getNotype() != 0){
                billInfoReportBean.setTableno(billlist.getFastfoodno());
                billInfoReportBean.setTablename(billlist.getFastfoodno());
            }
            else{
                billInfoReportBean.setTableno(table.getTableno());
                billInfoReportBean.setTablename(languageDicService.baseDataTranslate("table",table.getTableid(),table.getTablename()));
            }
            billInfoReportBean.setTables(billlist.getTables());
            billInfoReportBean.setMember(billlist.getMember());
            billInfoReportBean.setOpentabletime(sdf.format(billlist.getDatetime()));
            billInfoReportBean.setTeaamount(billlist.getTeaamount());
            billInfoReportBean.setService(billlist.getService());
            billInfoReportBean.setServicecount(billlist.getServiceamount());
            billInfoReportBean.setFreeamount(billlist.getFreeAmount());
            billInfoReportBean.setAlipayprice(billlist.getAlipayprice());
            billInfoReportBean.setCouponsprice(billlist.getCouponsprice());
            billInfoReportBean.setMembercouponsprice(billlist.getMembercouponsprice());
            billInfoReportBean.setPapercouponsprice(billlist.getPapercouponsprice());
            billInfoReportBean.setOtherdiscountprice(billlist.getOtherdiscountprice());
            billInfoReportBean.setPacking(billlist.getPacking());
            billInfoReportBean.setBuyagainamount(billlist.getBuyagainamount());
            // A discount name is resolved only when a scheme is set and it produced a discount
            // amount or a price difference. Types 0, 1 and 3 are read as discount schemes and any
            // other type as a marketing program. A missing row gives "".
            if (billlist.getDsid() != 0 && (billlist.getDiscountamount() != 0 || billlist.getPricediff() != 0)) {
                if (billlist.getDstype()==1 || billlist.getDstype()==0 || billlist.getDstype()==3) {
                    Discountscheme discountscheme = discountschemeDao.get(billlist.getDsid());
                    if (discountscheme != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("discountscheme",discountscheme.getDsid(),discountscheme.getDsname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                } else {
                    Marketingprogram marketingprogram = marketingprogramDao.get(billlist.getDsid());
                    if (marketingprogram != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("marketingprogram",marketingprogram.getProgramid(),marketingprogram.getProgramname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                }

            }
            // With dstype 3, the price difference is folded into the discount amount and the
            // difference is reported as 0. For example, pricediff 5.00 and discountamount 12.50
            // give a discount of 17.50.
            if(billlist.getDstype() == 3){
                billInfoReportBean.setPricediff(0);
                billInfoReportBean.setDiscountamount(ComputeUtil.add(billlist.getPricediff(),billlist.getDiscountamount()));
            }
            else{
                billInfoReportBean.setPricediff(billlist.getPricediff());
                billInfoReportBean.setDiscountamount(billlist.getDiscountamount());
            }
            billInfoReportBean.setSpecialoffer(billlist.getSpecialoffer());
            // The percentage change and the fixed change are reported as one figure. For example,
            // 2.00 + 0.50 = 2.50.
            billInfoReportBean.setChangeamount(billlist.getPercentchangeamount() + billlist.getChangeamount());
            billInfoReportBean.setInvoice(billlist.getInvoice());
            billInfoReportBean.setPrintflag(billlist.getPrintflag());
            billInfoReportBean.setMemberno(billlist.getMemberno());
            billInfoReportBean.setMembername(billlist.getMembername());
            billInfoReportBean.setMemberlevel(billlist.getMembertype());
            billInfoReportBean.setLowest(billlist.getLowest());
            billInfoReportBean.setDandiscountamount(billlist.getDandiscountamount());
            //赋值消费金额
            billInfoReportBean.setConsume(billlist.getVouchernoconsume()+billlist.getConsume() + billlist.getServiceamount() + billlist.getTeaamount()+billlist.getNoconsume());
            billInfoReportBean.setTeaname(teaName);
            billInfoReportBean.setServicename(serviceName);
            List<BillInfoDishesReportBean> billInfoDishesReportBeans = new ArrayList<>();
            List<Map<String,Object>> list = new ArrayList<>();
            // The scheme list stays empty when dsid is 0, so the per-line discount lookup finds
            // nothing.
            if(billlist.getDsid() != 0)
                list = getDiscount(billlist.getDsid());
            List<Integer> billidList = new ArrayList<>();
            billidList.add(billlist.getBillid());
            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);
            // Lines with mealmark 1 are never reported as they are. They are replaced further down
            // by one line per member share, and every other line is kept as is.
            List<Billdetailedlist> billdetailedlists1 = billdetailedlists.stream().filter(i->i.getMealmark() != 1).collect(Collectors.toList());
            List<Billdetailedlist> billdetailedlists2 = billdetailedlists.stream().filter(i->i.getMealmark() == 1).collect(Collectors.toList());
            // Without any member shares for the bill, the mealmark 1 lines are not added back, so
            // they are absent from the report.
            if(billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetailedlists2 != null){
                for(Billdetailedlist billdetailedlist : billdetailedlists2){
                    // Only shares that belong to this line, are unpaid (payflag 0) and are not
                    // returned (isback 0) become report lines.
                    List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i->i.getBilldetailedid() == billdetailedlist.getBilldetailedid() && i.getPayflag() == 0 && i.getIsback() == 0).collect(Collectors.toList());
                    if (billdetailedMemberList1 != null){
                        for(BilldetailedMember billdetailedMember : billdetailedMemberList1){
                            Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                            // This registration changes the converter of the process-wide
                            // commons-beanutils instance. The copy below is Spring's BeanUtils,
                            // which copies from the first argument into the second.
                            BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                            try {
                                // If the copy fails, the exception is ignored. The share line then
                                // starts from default field values and the share data is still
                                // applied.
                                BeanUtils.copyProperties(billdetailedlist, billdetailedlist1);
                            } catch (Exception e) {
                            }
                            // The member name becomes a prefix. For example, member "A" and dish
                            // "Soup" give "A-Soup".
                            billdetailedlist1.setDishesname(billdetailedMember.getMembername()+"-"+languageDicService.baseDataTranslate("dishes",billdetailedlist1.getDishesid(),billdetailedlist1.getDishesname()));
                            billdetailedlist1.setCount(billdetailedMember.getMembernum());
                            billdetailedlist1.setPricea(billdetailedMember.getPricea());
                            billdetailedlist1.setPrice(billdetailedMember.getPrice());
                            billdetailedlist1.setDiscount(billdetailedMember.getDiscount());
                            billdetailedlist1.setMemberprice(billdetailedMember.getMemberprice());
                            billdetailedlist1.setFullcutprice(billdetailedMember.getFullcutprice());
                            try {
                                // The share's ctime must match the sdf pattern. On a parse failure
                                // the stack trace is printed and the sendtime copied from the
                                // parent line stays.
                                billdetailedlist1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // For a free share, freetime replaces the ctime set above. The remark
                            // becomes the give reason, and the operator is the share's epid user
                            // when that user exists.
                            if(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0){
                                billdetailedlist1.setRemark(billdetailedMember.getGivereason());
                                billdetailedlist1.setSendtime(billdetailedMember.getFreetime());
                                //使用人
                                Userinfo orderUser = userinfoDao.get(billdetailedMember.getEpid());
                                if (orderUser != null) {
                                    billdetailedlist1.setUseepid(orderUser.getEpid());
                                    billdetailedlist1.setUseepname(orderUser.getEpname());
                                }
                            }
                            if(billdetailedMember.getIsback() == 1){
                                billdetailedlist1.setRemark(billdetailedMember.getReason());
                                try {
                                    billdetailedlist1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                //退菜信息中若为空，则返回使用人及品项操作人为使用人
                                Userinfo backGrantUser = userinfoDao.get(billdetailedMember.getGrantepid());
                                if (backGrantUser != null) {
                                    billdetailedlist1.setUseepid(backGrantUser.getEpid());
                                    billdetailedlist1.setUseepname(backGrantUser.getEpname());
                                }else {
                                    Userinfo backUser = userinfoDao.get(billdetailedMember.getEpid());
                                    if (backUser != null) {
                                        billdetailedlist1.setUseepid(backUser.getEpid());
                                        billdetailedlist1.setUseepname(backUser.getEpname());
                                    }
                                }
                            }
                            // A share is reported as free only when it is free and not returned.
                            billdetailedlist1.setFreeflag(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0?1:0);
                            billdetailedlist1.setBackflag(billdetailedMember.getIsback());
                            billdetailedlist1.setDandiscountflag(billdetailedMember.getDandiscountflag());
                            billdetailedlist1.setFullcutflag(billdetailedMember.getFullcutflag());
                            // These two checks merge the two special-offer flags. (specialoffer 0,
                            // memberspecialoffer 1) gives 1 and (1, 0) gives 1. (0, 0) gives 0.
                            // When both are nonzero, neither assignment runs and the value copied
                            // from the parent line stays.
                            if(billdetailedMember.getSpecialoffer() == 0)
                                billdetailedlist1.setSpecialOffer(billdetailedMember.getMemberspecialoffer());
                            if(billdetailedMember.getMemberspecialoffer() == 0)
                                billdetailedlist1.setSpecialOffer(billdetailedMember.getSpecialoffer());
                            // The uuid links this line back to its share. The free-line remark
                            // lookup below relies on it.
                            billdetailedlist1.setBilldetailedmemberuuid(billdetailedMember.getUuid());
                            billdetailedlists1.add(billdetailedlist1);
                        }
                    }
                }
            }
            // Collections.sort is stable, so lines keep their DAO order within each mealmark. The
            // expanded share lines (mealmark 1) land after mealmark 0 and before mealmark 2.
            Collections.sort(billdetailedlists1, new Comparator<Billdetailedlist>(){
                /**
                 * 升序：
                 * 若返回负数，说明 o1 比 o2 小；
                 * 若返回 0 ，说明o1 和 o2 相等；
                 * 若返回正数，说明o1 比 o2 大。
                 */
                public int compare(Billdetailedlist o1, Billdetailedlist o2) {
                    return o1.getMealmark() - o2.getMealmark();
                }
            });
            int itemid = 0;
            for (Billdetailedlist billdetailedlist : billdetailedlists1) {
                // A mealmark 2 line loses its package item id. From here on it takes the top-level
                // naming and discount branches without the "--" prefix. The change is made on the
                // DAO's object.
                if(billdetailedlist.getMealmark() == 2 && billdetailedlist.getPackageitemid() != 0)
                    billdetailedlist.setPackageitemid(0);
                BillInfoDishesReportBean billInfoDishesReportBean = new BillInfoDishesReportBean();
                Dishes dishes = new Dishes();
                // The dish must exist, because its number is read without a null check.
                dishes = dishesDao.get(billdetailedlist.getDishesid());
                billInfoDishesReportBean.setDishesno(dishes.getDishesno());
                String danName = "";
                if (billdetailedlist.getDandiscountflag() == 1) {
                    //折扣计算了
                    danName += "(" +languageDicService.getMessageSourceName("DiscountSimplicity","折") + ")";
                 }
                String practiceName = "";
                if(billdetailedlist.getPracticeid() != 0){
                    Practice practice = new Practice();
                    practice = practiceDao.get(billdetailedlist.getPracticeid());
                    if(practice != null){
                        practiceName = "(" + languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename())+ ")";
                    }
                }
                Billbackdetailed billbackdetailed = null;
                // Only returned lines (negative count) load a back record. Lines with a count of 0
                // or more leave it null.
                if(billdetailedlist.getCount() < 0)
                    billbackdetailed = billbackdetailedDao.get(billdetailedlist.getBilldetailedid());

                billdetailedlist.setDishesname(languageDicService.baseDataTranslate("dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname()));
                // Package mains (packageflag 1) and standalone lines (packageitemid 0) print
                // plainly, and package items get the "--" prefix.
                if(billdetailedlist.getPackageflag() == 1 || billdetailedlist.getPackageitemid() == 0) {
                    billInfoDishesReportBean.setDishesname(billdetailedlist.getDishesname()
                            + practiceName+danName);
                    // The source table is appended only when it is non-empty and differs from this
                    // bill's table number.
                    if(billdetailedlist.getSourcetableno() != null && !billdetailedlist.getSourcetableno().equals("") && !billdetailedlist.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "("+ billdetailedlist.getSourcetableno() + ")");
                    }
                    if(billdetailedlist.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }else {
                    // Each suffix in this branch prepends "--" again. "--Soup" with a different
                    // source table and the free flag becomes "----Soup(T2)" and then
                    // "------Soup(T2)(free label)".
                    billInfoDishesReportBean.setDishesname(strline  + billdetailedlist.getDishesname()
                            + practiceName+danName);
                    if(billdetailedlist.getSourcetableno() != null && !billdetailedlist.getSourcetableno().equals("") && !billdetailedlist.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "("+ billdetailedlist.getSourcetableno() + ")");
                    }
                    if(billdetailedlist.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }
                // The line's own discount applies when it was discounted singly. Otherwise a
                // scheme discount is looked up only when dsid is nonzero and dstype is not 2. In
                // any other case this branch leaves the discount unset.
                if (billdetailedlist.getDandiscountflag() == 1) {
                    //折扣计算了
                    billInfoDishesReportBean.setDiscount(billdetailedlist.getDiscount());
                } else if (billlist.getDsid() != 0&& billlist.getDstype()!=2){
                    // Free lines and package items report 100, which means full price with no
                    // discount.
                    if(billdetailedlist.getFreeflag()==1||billdetailedlist.getPackageitemid() != 0)
                        billInfoDishesReportBean.setDiscount(100);
                    else{
                        for(Map<String, Object> map2:list){
                            // Entries must hold Integer values under "rcid" and "dishesid" and a
                            // Double under "discount", or these casts throw. When several entries
                            // match, the last one wins.
                            if(billdetailedlist.getRcid()==(int)map2.get("rcid")&&billdetailedlist.getDishesid()==(int)map2.get("dishesid")){
                                billInfoDishesReportBean.setDiscount((double)map2.get("discount"));
                            }
                        }
                    }
                }
                // A free standalone line with mealmark 0 takes its remark from its free record.
                // That record must exist, because it is dereferenced without a check.
                String remark = billdetailedlist.getRemark();
                if(billdetailedlist.getMealmark() == 0 && billdetailedlist.getFreeflag() == 1 && billdetailedlist.getPackageitemid() == 0){
                    Billfreedetailed billfreedetailed = new Billfreedetailed();
                    billfreedetailed = billfreedetailedDao.get(billdetailedlist.getBilldetailedid());
                    remark = billfreedetailed.getRemark();
                }
                // A free share line takes its remark from the share's give reason. The share must
                // be found by uuid, and its ctime must parse.
                if(billdetailedlist.getMealmark() != 0 && billdetailedlist.getFreeflag() == 1 && billdetailedlist.getPackageitemid() == 0){
                    BilldetailedMember billdetailedMember = billdetailedMemberDao.getByUuid(billdetailedlist.getBilldetailedmemberuuid());
                    //创建赠送详细信息用于打印
                    Billfreedetailed  billfreedetailed = new Billfreedetailed();
                    billfreedetailed.setCount(billdetailedMember.getMembernum());
                    try {
                        billfreedetailed.setFreetime(sdf.parse(billdetailedMember.getCtime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    billfreedetailed.setGrantepid(billdetailedMember.getAcceptuser());
                    billfreedetailed.setOgnid(billdetailedlist.getOgnid());
                    billfreedetailed.setRemark(billdetailedMember.getGivereason());
                    billfreedetailed.setUseepid(billdetailedlist.getUseepid());
                    billfreedetailed.setWaiterepid(billdetailedMember.getEpid());
                    remark = billfreedetailed.getRemark();
                }
                // A returned line with mealmark 1 keeps its own remark and sendtime. Any other
                // returned line needs its back record for the remark and for the back time.
                if(billdetailedlist.getCount() < 0){
                    //退菜
                    billInfoDishesReportBean.setWaiterepname(billdetailedlist.getWaiterepname());
                    remark = billdetailedlist.getMealmark() == 1 ? billdetailedlist.getRemark():billbackdetailed.getRemark();
                    billInfoDishesReportBean.setOrdertime(billdetailedlist.getMealmark() == 1?sdf.format(billdetailedlist.getSendtime()):sdf.format(billbackdetailed.getDbacktime()));
                }else if (billdetailedlist.getCount() > 0 && billdetailedlist.getFreeflag() == 1) {
                    //赠送
                    if(billdetailedlist.getPackageflag() == 1 && billdetailedlist.getPackageitemid() == 0){
                        waiterepname = billdetailedlist.getWaiterepname();
                    }
                    if(billdetailedlist.getPackageflag() == 0 && billdetailedlist.getPackageitemid() == 0){
                        waiterepname = billdetailedlist.getWaiterepname();
                    }
                    // Free package items reuse the name remembered from the last free main or
                    // standalone line earlier in the list. This makes the DAO order matter. With
                    // no such line before them the name is empty, and the value carries over
                    // between iterations.
                    billInfoDishesReportBean.setWaiterepname(waiterepname);
                    billInfoDishesReportBean.setOrdertime(sdf.format(billdetailedlist.getSendtime()));
                } else {
                    billInfoDishesReportBean.setWaiterepname(billdetailedlist.getWaiterepname());
                    billInfoDishesReportBean.setOrdertime(sdf.format(billdetailedlist.getSendtime()));
                }
                billInfoDishesReportBean.setUseepname(billdetailedlist.getCzyepname());
                if(StringUtils.isEmpty(billdetailedlist.getDeviceno()))
                    billInfoDishesReportBean.setEquipmentid("-");
                else
                    billInfoDishesReportBean.setEquipmentid(billdetailedlist.getDeviceno());
                billInfoDishesReportBean.setCount(billdetailedlist.getCount());
                // Mealmark 2 lines always print a price of 0.
                billInfoDishesReportBean.setPrice(billdetailedlist.getMealmark() == 2?0:billdetailedlist.getPricea());
                // For a weighed dish, the count and unit name are put in front of the remark. For
                // example, count 1.5, unit "kg" and remark "no chili" give "1.5kg,no chili". A
                // dictionary row must exist for the line's dnid.
                if (dishes.getIsnoweighing() == 1) {
                    //计重
                    Dictionary dn = dictionaryDao.get(billdetailedlist.getDnid());
                    dn.setDnname(languageDicService.baseDataTranslate("dictionary", dn.getDnid(), dn.getDnname()));
                    if (StringUtils.isEmpty(remark)) {
                        remark = billdetailedlist.getCount() + dn.getDnname();
                    }
                    else {
                        remark = billdetailedlist.getCount() + dn.getDnname() + "," + remark;
                    }
                }
                billInfoDishesReportBean.setRemark(remark);
                billInfoDishesReportBean.setCzcount(billdetailedlist.getCzcount());
                billInfoDishesReportBean.setValuationcount(billdetailedlist.getValuationcount());
                billInfoDishesReportBean.setIsnoweighing(billdetailedlist.getIsnoweighing());
                billInfoDishesReportBean.setPackageflag(billdetailedlist.getPackageflag());
                billInfoDishesReportBean.setPackagezfflag(billdetailedlist.getPackagezfflag());
                billInfoDishesReportBean.setBilldetailedid(billdetailedlist.getBilldetailedid());
                billInfoDishesReportBean.setPackageitemid(billdetailedlist.getPackageitemid());
                // The member price column is filled only when the bill uses member pricing or the
                // line is a special offer.
                if(billlist.getMemberpriceflag() == 1||billdetailedlist.getSpecialOffer() == 1){
                    billInfoDishesReportBean.setMemberprice(billdetailedlist.getPrice());
                }
                // Order matters here. The practice step below overwrites this summed amount
                // whenever the line has a practice that is found.
                if(billdetailedlist.getPackageflag() == 1){
                        billInfoDishesReportBean.setPracticeamount(billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid()));//若为套餐主品，则加价金额需累加
                }
                // A package item with packagezfflag 2 reports its own add-on amount as both its
                // practice amount and rpjiajiaamount. Mealmark 2 lines are excluded.
                if(billdetailedlist.getPackageitemid() != 0 && billdetailedlist.getPackagezfflag() == 2 && billdetailedlist.getMealmark()!=2){
                    billInfoDishesReportBean.setPracticeamount(billdetailedlist.getRpjiajiaamount());
                    billInfoDishesReportBean.setRpjiajiaamount(billdetailedlist.getRpjiajiaamount());
                }
                // A found practice sets the practice amount last, so it overrides the two steps
                // above. When packagezfflag is 1 the amount is 0.
                if (billdetailedlist.getPracticeid() != 0) {
                    Practice practice=practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        billInfoDishesReportBean.setPracticename(languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename()));
                        billInfoDishesReportBean.setPracticeamount(billdetailedlist.getPackagezfflag() == 1?0:billdetailedlist.getPracticeamount());
                    } else {
                        billInfoDishesReportBean.setPracticename("");
                    }
                } else {
                    billInfoDishesReportBean.setPracticename("");
                }
                // Preferential text is built only for lines whose mealmark is not 2. The branches
                // form a priority order: free, single-line discount, special offer, member price,
                // member price plus scheme when dstype is 3, a scheme discount other than 100,
                // buy-again, and otherwise empty. Only the first match is shown, so reordering
                // them changes which saving a line reports. Unweighed lines multiply by count and
                // weighed lines by czcount.
                if(billdetailedlist.getMealmark() != 2) {
                    if(billdetailedlist.getIsnoweighing() == 0) {
                        // A free line's saving is its full price times count. For example, pricea
                        // 30 and count 2 give "…：60.00". A package item uses rpjiajiaamount
                        // instead of pricea.
                        if (billdetailedlist.getFreeflag() == 1) {
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(),billdetailedlist.getCount())):(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getCount())));
                        }else if(billdetailedlist.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount()))));
                            // A discount is a percentage paid, so the saving is amount minus
                            // amount×discount/100. For example, practice amount 4, discount 75 and
                            // count 2 give (4 − 3) × 2 = 2.00. The dish saving above uses the same
                            // formula on pricea.
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())));
                        }else if(billdetailedlist.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCount())));
                        }else if(billlist.getDstype() != 3 && billdetailedlist.getDandiscountflag() != 1 && billdetailedlist.getPricea() != billdetailedlist.getPrice()){
                            // The member saving is the price gap times count. For example, pricea
                            // 30, price 25 and count 3 give 15.00. The special-offer branch above
                            // uses the same formula.
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCount())));
                        }else if(billlist.getDstype() == 3 && billdetailedlist.getDandiscountflag() != 1 && billdetailedlist.getPricea() != billdetailedlist.getPrice()){
                            // With dstype 3, the member gap and the scheme discount on the member
                            // price are added together. For example, pricea 50, price 45, discount
                            // 90 and count 1 give 5 + (45 − 40.5) = 9.50.
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCount()))));
                        }else if(billdetailedlist.getDiscount() != 100){
                            if(billlist.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCount()))));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())));
                            }else{
                                // The scheme discount is taken on the original price. For example,
                                // pricea 40, discount 85 and count 2 give (40 − 34) × 2 = 12.00.
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailedlist.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getRpjiajiaamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount()))));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCount())));
                            }
                        }else if(billdetailedlist.getBuyagainflag()==2){
                            // The buy-again saving is taken on the current price. For example,
                            // price 20, buyagaindiscount 50 and count 3 give 30.00.
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getBuyagaindiscount()), 100)), billdetailedlist.getCount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }else {
                        if(billdetailedlist.getFreeflag() == 1){
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getCzcount())));
                            // The practice saving on a weighed line uses count when practicetype
                            // is 0 and czcount otherwise. For example, practice amount 2 with
                            // count 1 gives 2.00, while with czcount 1.5 it gives 3.00.
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                        }else if(billdetailedlist.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                        }else if(billdetailedlist.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCzcount())));
                        }else if(billlist.getDstype() != 3 && billdetailedlist.getDandiscountflag() != 1 && billdetailedlist.getPricea() != billdetailedlist.getPrice()){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), billdetailedlist.getCzcount())));
                        }else if(billlist.getDstype() == 3 && billdetailedlist.getDandiscountflag() != 1 && billdetailedlist.getPricea() != billdetailedlist.getPrice()){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCzcount())));
                        }else if(billdetailedlist.getDiscount() != 100){
                            if(billlist.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getDiscount()), 100))), billdetailedlist.getCzcount())));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPricea(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getCzcount())));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getDiscount()), 100)), billdetailedlist.getPracticetype()==0?billdetailedlist.getCount():billdetailedlist.getCzcount())));
                            }
                        }else if(billdetailedlist.getBuyagainflag()==2){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailedlist.getPrice(), billdetailedlist.getBuyagaindiscount()), 100)), billdetailedlist.getCzcount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }
                }
                // The amount is read back as the piece after the full-width colon "：". A
                // translated label must therefore not contain that character. The "%.2f" text must
                // also use "." as its decimal mark under the default locale, or Double.parseDouble
                // throws. Only an exact zero clears the text, so a returned line keeps a negative
                // figure such as "-60.00".
                if(billInfoDishesReportBean.getPreferentialdishes()!= null && !"".equals(billInfoDishesReportBean.getPreferentialdishes())) {
                    String[] preferentialdishes = billInfoDishesReportBean.getPreferentialdishes().split("：");
                    if(Double.parseDouble(preferentialdishes[1]) == 0){
                        billInfoDishesReportBean.setPreferentialdishes("");
                    }
                }
                if(billInfoDishesReportBean.getPreferentialpractice()!= null && !"".equals(billInfoDishesReportBean.getPreferentialpractice())) {
                    String[] preferentialpractice = billInfoDishesReportBean.getPreferentialpractice().split("：");
                    if(Double.parseDouble(preferentialpractice[1]) == 0){
                        billInfoDishesReportBean.setPreferentialpractice("");
                    }
                }
                billInfoDishesReportBean.setEquipmentid(billdetailedlist.getDeviceno());
                billInfoDishesReportBeans.add(billInfoDishesReportBean);
            }
            billInfoReportBean.setList(billInfoDishesReportBeans);
            // The dish total is consume minus packing. For example, 128.00 − 6.00 = 122.00.
            billInfoReportBean.setDishescount(ComputeUtil.sub(billlist.getConsume(), billlist.getPacking()));
            billInfoReportBean.setInvoiceheader("");
            // A bill found only in the list tables has no invoice header and prints a granted
            // invoice of "0.00".
            billInfoReportBean.setGrantinvoice(String.format("%.2f",0D));
            billInfoReportBean.setNsrsbh(billlist.getNsrsbh());
            billInfoReportBean.setSource(billlist.getSource());
            billInfoReportBean.setNotype(billlist.getNotype());
            resultList.add(billInfoReportBean);
        } else {
            //账单存在
            List<Billdetailed> billdetaileds = new ArrayList<>();
            billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
            List<Integer> billidList = new ArrayList<>();
            billidList.add(bill.getBillid());
            List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);
            List<Billdetailed> billdetaileds1 = billdetaileds.stream().filter(i->i.getMealmark() != 1).collect(Collectors.toList());
            List<Billdetailed> billdetaileds2 = billdetaileds.stream().filter(i->i.getMealmark() == 1).collect(Collectors.toList());
            if(billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetaileds2 != null){
                for(Billdetailed billdetailed : billdetaileds2){
                    List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i->i.getBilldetailedid() == billdetailed.getBilldetailedid() && i.getPayflag() == 0 && i.getIsback() == 0).collect(Collectors.toList());
                    if (billdetailedMemberList1 != null){
                        for(BilldetailedMember billdetailedMember : billdetailedMemberList1){
                            Billdetailed billdetailed1 = new Billdetailed();
                            BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
                            try {
                                BeanUtils.copyProperties(billdetailed, billdetailed1);
                            } catch (Exception e) {

                            }
                            billdetailed1.setDishesname(billdetailedMember.getMembername()+"-"+languageDicService.baseDataTranslate("dishes",billdetailed1.getDishesid(),billdetailed1.getDishesname()));
                            billdetailed1.setCount(billdetailedMember.getMembernum());
                            billdetailed1.setPricea(billdetailedMember.getPricea());
                            billdetailed1.setPrice(billdetailedMember.getPrice());
                            billdetailed1.setDiscount(billdetailedMember.getDiscount());
                            billdetailed1.setMemberprice(billdetailedMember.getMemberprice());
                            billdetailed1.setFullcutprice(billdetailedMember.getFullcutprice());
                            try {
                                billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0){
                                billdetailed1.setRemark(billdetailedMember.getGivereason());
                                billdetailed1.setSendtime(billdetailedMember.getFreetime());
                                //使用人
                                Userinfo orderUser = userinfoDao.get(billdetailedMember.getEpid());
                                if (orderUser != null) {
                                    billdetailed1.setUseepid(orderUser.getEpid());
                                    billdetailed1.setUseepname(orderUser.getEpname());
                                }
                            }
                            if(billdetailedMember.getIsback() == 1){
                                billdetailed1.setRemark(billdetailedMember.getReason());
                                try {
                                    billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                //退菜信息中若为空，则返回使用人及品项操作人为使用人
                                Userinfo backGrantUser = userinfoDao.get(billdetailedMember.getGrantepid());
                                if (backGrantUser != null) {
                                    billdetailed1.setUseepid(backGrantUser.getEpid());
                                    billdetailed1.setUseepname(backGrantUser.getEpname());
                                }else {
                                    Userinfo backUser = userinfoDao.get(billdetailedMember.getEpid());
                                    if (backUser != null) {
                                        billdetailed1.setUseepid(backUser.getEpid());
                                        billdetailed1.setUseepname(backUser.getEpname());
                                    }
                                }
                            }
                            billdetailed1.setFreeflag(billdetailedMember.getFreeflag() == 1 && billdetailedMember.getIsback() == 0?1:0);
                            billdetailed1.setBackflag(billdetailedMember.getIsback());
                            billdetailed1.setDandiscountflag(billdetailedMember.getDandiscountflag());
                            billdetailed1.setFullcutflag(billdetailedMember.getFullcutflag());
                            // The flags merge the same way as in the list branch. When both are
                            // nonzero, the parent line's value is kept.
                            if(billdetailedMember.getSpecialoffer() == 0)
                                billdetailed1.setSpecialOffer(billdetailedMember.getMemberspecialoffer());
                            if(billdetailedMember.getMemberspecialoffer() == 0)
                            billdetailed1.setSpecialOffer(billdetailedMember.getSpecialoffer());
                            billdetailed1.setBilldetailedmemberuuid(billdetailedMember.getUuid());
                            billdetaileds1.add(billdetailed1);
                        }
                    }
                }
            }
            // Sorting is stable, as in the list branch. Share lines come after mealmark 0 lines
            // and before mealmark 2 lines.
            Collections.sort(billdetaileds1, new Comparator<Billdetailed>(){
                /**
                 * 升序：
                 * 若返回负数，说明 o1 比 o2 小；
                 * 若返回 0 ，说明o1 和 o2 相等；
                 * 若返回正数，说明o1 比 o2 大。
                 */
                public int compare(Billdetailed o1, Billdetailed o2) {
                    return o1.getMealmark() - o2.getMealmark();
                }
            });
            List<Billpay> billpays = new ArrayList<>();
            billpays = billpayDao.getByBillid(bill.getBillid());
            Table table = new Table();//桌台
            Userinfo userinfo = new Userinfo();//制单人员
            userinfo = userinfoDao.get(bill.getUseepid());
            table = tableDao.get(bill.getTableid());
            billInfoReportBean.setFavorableamount(bill.getFavorableamount());
            billInfoReportBean.setUnfavorableamount(bill.getUnfavorableamount());
            billInfoReportBean.setBillno(bill.getBillno());
            billInfoReportBean.setDsid(bill.getDsid());
            billInfoReportBean.setDstype(bill.getDstype());
            billInfoReportBean.setQrcode(bill.getQrcode());
            billInfoReportBean.setBuyagainamount(bill.getBuyagainamount());
            if(bill.getNotype() != 0){
                billInfoReportBean.setTableno(bill.getFastfoodno());
                billInfoReportBean.setTablename(bill.getFastfoodno());
            }
            else{
                billInfoReportBean.setTableno(table.getTableno());
                billInfoReportBean.setTablename(languageDicService.baseDataTranslate("table",table.getTableid(),table.getTablename()));
            }
            // The creating user must exist, because its name is read without a check.
            billInfoReportBean.setUseepname(userinfo.getEpname());
            billInfoReportBean.setTables(bill.getTables());
            billInfoReportBean.setMember(bill.getMember());
            billInfoReportBean.setOpentabletime(sdf.format(bill.getDatetime()));
            // paytime must be set, because it is formatted directly.
            billInfoReportBean.setPaytime(sdf.format(bill.getPaytime()));
            billInfoReportBean.setTeaamount(bill.getTeaamount());
            billInfoReportBean.setService(bill.getService());
            billInfoReportBean.setServicecount(bill.getServiceamount());
            billInfoReportBean.setFreeamount(bill.getFreeAmount());
            billInfoReportBean.setPaylines(bill.getPaylines());
            billInfoReportBean.setNoconsume(bill.getVouchernoconsume());
            billInfoReportBean.setAlipayprice(bill.getAlipayprice());
            billInfoReportBean.setCouponsprice(bill.getCouponsprice());
            billInfoReportBean.setMembercouponsprice(bill.getMembercouponsprice());
            billInfoReportBean.setPapercouponsprice(bill.getPapercouponsprice());
            billInfoReportBean.setOtherdiscountprice(bill.getOtherdiscountprice());
            billInfoReportBean.setPacking(bill.getPacking());
            // The discount name follows the same rule as in the list branch. Types 0, 1 and 3 are
            // looked up as schemes and the others as marketing programs.
            if (bill.getDsid() != 0 && (bill.getDiscountamount() != 0 || bill.getPricediff() != 0)) {
                if (bill.getDstype()==1 || bill.getDstype()==0 || bill.getDstype()==3) {
                    Discountscheme discountscheme = discountschemeDao.get(bill.getDsid());
                    if (discountscheme != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("discountscheme",discountscheme.getDsid(),discountscheme.getDsname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                } else {
                    Marketingprogram marketingprogram = marketingprogramDao.get(bill.getDsid());
                    if (marketingprogram != null)
                        billInfoReportBean.setDiscountName(languageDicService.baseDataTranslate("marketingprogram",marketingprogram.getProgramid(),marketingprogram.getProgramname()));
                    else {
                        billInfoReportBean.setDiscountName("");
                    }
                }

            }
            // With dstype 3, the price difference is reported inside the discount amount. For
            // example, 5.00 + 12.50 gives 17.50 and a pricediff of 0.
            if(bill.getDstype() == 3){
                billInfoReportBean.setPricediff(0);
                billInfoReportBean.setDiscountamount(ComputeUtil.add(bill.getPricediff(),bill.getDiscountamount()));
            }
            else{
                billInfoReportBean.setPricediff(bill.getPricediff());
                billInfoReportBean.setDiscountamount(bill.getDiscountamount());
            }
            billInfoReportBean.setSpecialoffer(bill.getSpecialoffer());
            billInfoReportBean.setChangeamount(bill.getPercentchangeamount() + bill.getChangeamount());
            billInfoReportBean.setInvoice(bill.getInvoice());
            billInfoReportBean.setPrintflag(bill.getPrintflag());
            billInfoReportBean.setMemberno(bill.getMemberno());
            billInfoReportBean.setMembername(bill.getMembername());
            billInfoReportBean.setMemberlevel(bill.getMembertype());
            // The paying user must exist, because its name and number are read without a check.
            Userinfo ui = userinfoDao.get(bill.getPayuserid());
            billInfoReportBean.setPayuser(ui.getEpname());
            billInfoReportBean.setPayuserno(ui.getEpno());
            billInfoReportBean.setLowest(bill.getLowest());
            billInfoReportBean.setDandiscountamount(bill.getDandiscountamount());
            billInfoReportBean.setServicename(serviceName);
            billInfoReportBean.setTotalconsume(bill.getTotalconsume());
            //赋值消费金额
            billInfoReportBean.setConsume(bill.getVouchernoconsume()+bill.getConsume() + bill.getServiceamount() + bill.getTeaamount()+bill.getNoconsume());

            // The tea charge name follows the same rule as teaName above: the first brand row's
            // value3 when it is non-empty, otherwise the translated default.
            if (brandparametersets != null && brandparametersets.size() != 0 && brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals(""))
                billInfoReportBean.setTeaname(brandparametersets.get(0).getValue3());
            else
                billInfoReportBean.setTeaname(languageDicService.getMessageSourceName("Teacharge","茶位费"));
            // Cash is the amount of the pmid 1 payment. With several such rows, the last in DAO
            // order wins. With none, cash stays unset.
            for (Billpay billpay :
                    billpays) {
                if (billpay.getPmid()==1) {
                    billInfoReportBean.setCash(billpay.getAmount());
                }
            }
            List<Map<String,Object>> list = new ArrayList<>();
            if(bill.getDsid() != 0)
                list = getDiscount(bill.getDsid());
            List<BillInfoDishesReportBean> billInfoDishesReportBeans = new ArrayList<>();
            for (Billdetailed billdetailed : billdetaileds1) {
                // The package item id is cleared for mealmark 2 lines, as in the list branch, so
                // they are named and discounted as top-level lines.
                if(billdetailed.getMealmark() == 2 && billdetailed.getPackageitemid() != 0)
                    billdetailed.setPackageitemid(0);
                // The dish name is translated before the rename check. Renamed lines print the tmp
                // table's name instead.
                billdetailed.setDishesname(languageDicService.baseDataTranslate("dishes",billdetailed.getDishesid(),billdetailed.getDishesname()));
                BillInfoDishesReportBean billInfoDishesReportBean = new BillInfoDishesReportBean();
                Dishes dishes = new Dishes();
                dishes = dishesDao.get(billdetailed.getDishesid());
                billInfoDishesReportBean.setRcid(billdetailed.getRcid());
                billInfoDishesReportBean.setFreeflag(billdetailed.getFreeflag());
                billInfoDishesReportBean.setFullcutflag(billdetailed.getFullcutflag());
                billInfoDishesReportBean.setDandiscountflag(billdetailed.getDandiscountflag());
                billInfoDishesReportBean.setChangnameflag(billdetailed.getChangnameflag());
                billInfoDishesReportBean.setDnid(billdetailed.getDnid());
                billInfoDishesReportBean.setPracticeid(billdetailed.getPracticeid());
                Reportcategory re = reportcategoryDao.get(billdetailed.getRcid());
                if (re != null)
                    billInfoDishesReportBean.setRcname(languageDicService.baseDataTranslate("reportcategory",re.getRcid(),re.getRcname()));
                if (billdetailed.getDandiscountflag() == 1) {
                    //折扣计算了
                    billInfoDishesReportBean.setDiscount(billdetailed.getDiscount());
                }else if (bill.getDsid() != 0&& bill.getDstype()!=2){
                    // A free standalone line or any package item reports 100, which means no
                    // scheme discount.
                    if((billdetailed.getFreeflag()==1&&billdetailed.getPackageitemid() == 0)||billdetailed.getPackageitemid() != 0)
                        billInfoDishesReportBean.setDiscount(100);
                    else{
                        for(Map<String, Object> map2:list){
                            // rcid and discount are parsed from their string form here, so numeric
                            // or text values both work. dishesid must still be an Integer.
                            if(billdetailed.getRcid()==Integer.valueOf(map2.get("rcid").toString())&&billdetailed.getDishesid()==(int)map2.get("dishesid")){
                                billInfoDishesReportBean.setDiscount(Double.valueOf(map2.get("discount").toString()));
                            }
                        }
                    }
                } else {
                    // A line with no single discount, no scheme, or a dstype 2 scheme reports 100.
                    billInfoDishesReportBean.setDiscount(100);
                }
                String danName = "";
                if (billdetailed.getDandiscountflag() == 1) {
                    //折扣计算了
                    danName += "(" + languageDicService.getMessageSourceName("DiscountSimplicity","折") + ")";
                }
                String practiceName = "";
                if(billdetailed.getPracticeid() != 0){
                    Practice practice = new Practice();
                    practice = practiceDao.get(billdetailed.getPracticeid());
                    if(practice != null){
                        practiceName = "(" + languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename())+ ")";
                    }
                }
                // A unit name is set only when dnid is nonzero and the dictionary row exists.
                if (billdetailed.getDnid() != 0){
                Dictionary dic =new Dictionary();
                dic = dictionaryDao.get(billdetailed.getDnid());
                if (dic != null){
                    billInfoDishesReportBean.setDnname(languageDicService.baseDataTranslate("dictionary",dic.getDnid(),dic.getDnname()));
                }
                }
                Billbackdetailed billbackdetailed = null;
                // The back record is loaded for returned lines only. Its presence later decides
                // whose names are printed.
                if(billdetailed.getCount() < 0)
                    billbackdetailed = billbackdetailedDao.get(billdetailed.getBilldetailedid());
                // A renamed line prints the name kept in the tmp table rather than the dish name.
                if(billdetailed.getChangnameflag() == 1) {
                    Billdetailedtmp billdetailedtmp = new Billdetailedtmp();
                    // Returned lines find the tmp row through the back record's involved id, so
                    // their back record must exist. Other lines use their own id.
                    if(billdetailed.getCount() >= 0)
                        billdetailedtmp = billdetailedtmpDao.get(billdetailed.getBilldetailedid());
                    else
                        billdetailedtmp = billdetailedtmpDao.get(billbackdetailed.getBilldetailedinvolveid());
                    // When no tmp row is found, the report name is left unset before the suffixes
                    // below are added.
                    if(billdetailedtmp != null){
                        if(billdetailed.getPackageflag() == 1 || billdetailed.getPackageitemid() == 0) {
                            billInfoDishesReportBean.setDishesname(billdetailedtmp.getDishesname()
                                    + practiceName+danName);
                        }else {
                            billInfoDishesReportBean.setDishesname(strline + billdetailedtmp.getDishesname()
                                    + practiceName+danName);
                        }
                    }
                }else {
                    if(billdetailed.getPackageflag() == 1 || billdetailed.getPackageitemid() == 0) {
                        billInfoDishesReportBean.setDishesname(billdetailed.getDishesname()
                                + practiceName+danName);
                    }else{
                    billInfoDishesReportBean.setDishesname(strline  + billdetailed.getDishesname()
                            + practiceName+danName);
                    }
                }
                // The source-table and free suffixes are added after either naming path. In the
                // package item branch each suffix prepends "--" again.
                if(billdetailed.getPackageflag() == 1 || billdetailed.getPackageitemid() == 0) {
                    if(billdetailed.getSourcetableno() != null && !billdetailed.getSourcetableno().equals("") && !billdetailed.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "("+ billdetailed.getSourcetableno() + ")");
                    }
                    if(billdetailed.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }else {
                    if(billdetailed.getSourcetableno() != null && !billdetailed.getSourcetableno().equals("") && !billdetailed.getSourcetableno().equals(table.getTableno())){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "("+ billdetailed.getSourcetableno() + ")");
                    }
                    if(billdetailed.getFreeflag() == 1){
                        billInfoDishesReportBean.setDishesname(strline + billInfoDishesReportBean.getDishesname()+ "(" + languageDicService.getMessageSourceName("Free","赠") + ")");
                    }
                }
                String remark = billdetailed.getRemark();
                // A non-null free record here makes the staff step below take both names from the
                // record's waiter.
                Billfreedetailed billfreedetailed = null;
                if(billdetailed.getMealmark() == 0 && billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0){
                    billfreedetailed = billfreedetailedDao.get(billdetailed.getBilldetailedid());
                    remark = billfreedetailed.getRemark();
                }
                // A free share line builds a free record from its share. Its waiter (the share's
                // epid) is then used for the printed names.
                if(billdetailed.getMealmark() != 0 && billdetailed.getFreeflag() == 1 && billdetailed.getPackageitemid() == 0){
                    BilldetailedMember billdetailedMember = billdetailedMemberDao.getByUuid(billdetailed.getBilldetailedmemberuuid());
                    //创建赠送详细信息用于打印
                    billfreedetailed = new Billfreedetailed();
                    billfreedetailed.setCount(billdetailedMember.getMembernum());
                    try {
                        billfreedetailed.setFreetime(sdf.parse(billdetailedMember.getCtime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    billfreedetailed.setGrantepid(billdetailedMember.getAcceptuser());
                    billfreedetailed.setOgnid(billdetailed.getOgnid());
                    billfreedetailed.setRemark(billdetailedMember.getGivereason());
                    billfreedetailed.setUseepid(billdetailed.getUseepid());
                    billfreedetailed.setWaiterepid(billdetailedMember.getEpid());
                    remark = billfreedetailed.getRemark();
                }
                // A returned line uses its own remark when mealmark is 1 and the back record's
                // remark otherwise.
                if(billdetailed.getCount() < 0)
                    remark = billdetailed.getMealmark() == 1 ? billdetailed.getRemark():billbackdetailed.getRemark();
                billInfoDishesReportBean.setDishesno(dishes.getDishesno());
                billInfoDishesReportBean.setCount(billdetailed.getCount());
                billInfoDishesReportBean.setPrice(billdetailed.getMealmark() == 2?0:billdetailed.getPricea());
                billInfoDishesReportBean.setPricea(billdetailed.getMealmark() == 2?0:billdetailed.getPricea());
                billInfoDishesReportBean.setPriceb(billdetailed.getMealmark() == 2?0:billdetailed.getPrice());
                billInfoDishesReportBean.setSpecialOffer(billdetailed.getSpecialOffer());
                // The member flag marks dstype 3 lines whose price differs from pricea and that
                // are not free, not special offers and not singly discounted.
                if(bill.getDstype() == 3 && billdetailed.getPrice() != billdetailed.getPricea() && billdetailed.getFreeflag() == 0 && billdetailed.getSpecialOffer() == 0 && billdetailed.getDandiscountflag() != 1)
                    billInfoDishesReportBean.setIsmemberflag(1);
                Userinfo useep = new Userinfo();
                // sendtime is the default order time. A returned line replaces it with the back
                // time just below.
                billInfoDishesReportBean.setOrdertime(sdf.format(billdetailed.getSendtime()));
                // For a returned line, the waiter column shows the granting user and the user
                // column shows the back record's waiter. Both users must exist.
                if (billbackdetailed != null) {
                    useep = userinfoDao.get(billbackdetailed.getGrantepid());
                    billInfoDishesReportBean.setWaiterepname(useep.getEpname());
                    billInfoDishesReportBean.setOrdertime(sdf.format(billbackdetailed.getDbacktime()));
                    useep = userinfoDao.get(billbackdetailed.getWaiterepid());
                    billInfoDishesReportBean.setUseepname(useep.getEpname());
                }else if(billfreedetailed != null){
                    useep = userinfoDao.get(billfreedetailed.getWaiterepid());
                    billInfoDishesReportBean.setUseepname(useep.getEpname());
                    billInfoDishesReportBean.setWaiterepname(useep.getEpname());
                }else if (billfreedetailed==null&&billbackdetailed==null) {
                    //使用人
                    if(billdetailed.getFreeflag()==1&&billdetailed.getPackageitemid() != 0){
                        // waiterepname is assigned only in the list branch, so free package items
                        // print an empty waiter name here.
                        billInfoDishesReportBean.setWaiterepname(waiterepname);
                    }
                    else{
                        // Other lines show their useepid user as waiter and their waiterepid user
                        // in the user column. Both users must exist.
                        useep = userinfoDao.get(billdetailed.getUseepid());
                        billInfoDishesReportBean.setWaiterepname(useep.getEpname());
                    }
                    //指定服务人员
                    useep = userinfoDao.get(billdetailed.getWaiterepid());
                    billInfoDishesReportBean.setUseepname(useep.getEpname());
                }
                if(StringUtils.isEmpty(billdetailed.getDeviceno()))
                    billInfoDishesReportBean.setEquipmentid("-");
                else
                    billInfoDishesReportBean.setEquipmentid(billdetailed.getDeviceno());
                // The weighed remark works as in the list branch: count plus unit, then the remark
                // after a comma. The dictionary row for dnid must exist.
                if (dishes.getIsnoweighing() == 1) {
                    //计重
                    Dictionary dn = dictionaryDao.get(billdetailed.getDnid());
                    dn.setDnname(languageDicService.baseDataTranslate("dictionary", dn.getDnid(), dn.getDnname()));
                    if (StringUtils.isEmpty(remark)) {
                        remark = billdetailed.getCount() + dn.getDnname();
                    }
                    else {
                        remark = billdetailed.getCount() + dn.getDnname() + "," + remark;
                    }
                }
                billInfoDishesReportBean.setRemark(remark);
                billInfoDishesReportBean.setCzcount(billdetailed.getCzcount());
                billInfoDishesReportBean.setValuationcount(billdetailed.getValuationcount());
                billInfoDishesReportBean.setIsnoweighing(billdetailed.getIsnoweighing());
                billInfoDishesReportBean.setPackageflag(billdetailed.getPackageflag());
                billInfoDishesReportBean.setPackagezfflag(billdetailed.getPackagezfflag());
                billInfoDishesReportBean.setBilldetailedid(billdetailed.getBilldetailedid());
                billInfoDishesReportBean.setPackageitemid(billdetailed.getPackageitemid());
                if(bill.getMemberpriceflag() == 1 || billdetailed.getSpecialOffer() == 1){
                    billInfoDishesReportBean.setMemberprice(billdetailed.getPrice());
                }
                if(billdetailed.getPackageflag() == 1){
                    billInfoDishesReportBean.setPracticeamount(billdetailedDao.getRpjiajiaamount(billdetailed.getBilldetailedid()));//若为套餐主品，则加价金额需累加
                }
                if(billdetailed.getPackageitemid() != 0 && billdetailed.getPackagezfflag() == 2 && billdetailed.getMealmark()!=2){
                    billInfoDishesReportBean.setPracticeamount(billdetailed.getRpjiajiaamount());
                    billInfoDishesReportBean.setRpjiajiaamount(billdetailed.getRpjiajiaamount());
                }
                if (billdetailed.getPracticeid() != 0) {
                    Practice practice=practiceDao.get(billdetailed.getPracticeid());
                    if (practice != null) {
                        billInfoDishesReportBean.setPracticename(languageDicService.baseDataTranslate("practice",practice.getPracticeid(),practice.getPracticename()));
                        billInfoDishesReportBean.setPracticeamount(billdetailed.getPackagezfflag() == 1?0:billdetailed.getPracticeamount());
                    } else {
                        billInfoDishesReportBean.setPracticename("");
                    }
                } else {
                    billInfoDishesReportBean.setPracticename("");
                }
                //若为称重品项，且估重为0，则价格均为0
                if(billdetailed.getPackageflag() != 1 && billdetailed.getPackageitemid() == 0 && billdetailed.getIsnoweighing() == 1 && billdetailed.getCzcount() == 0) {
                    // This step runs after the practice step, so it overrides the amount set
                    // there. Only standalone weighed lines with czcount 0 are zeroed.
                    billInfoDishesReportBean.setPracticeamount(0);
                    billInfoDishesReportBean.setPrice(0);
                    billInfoDishesReportBean.setMemberprice(0);
                }
                // This follows the same priority order and formulas as the list branch. Moving a
                // branch changes which saving a line shows, because only the first match applies.
                if(billdetailed.getMealmark() != 2) {
                    if(billdetailed.getIsnoweighing() == 0) {
                        if (billdetailed.getFreeflag() == 1) {
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(billdetailed.getRpjiajiaamount(),billdetailed.getCount())):(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getCount())));
                        }else if(billdetailed.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCount()))));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())));
                        }else if(billdetailed.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCount())));
                        }else if(bill.getDstype() != 3 && billdetailed.getDandiscountflag() != 1 && billdetailed.getPricea() != billdetailed.getPrice()){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCount())));
                        }else if(bill.getDstype() == 3 && billdetailed.getDandiscountflag() != 1 && billdetailed.getPricea() != billdetailed.getPrice()){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCount()))));
                        }else if(billdetailed.getDiscount() != 100){
                            if(bill.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCount()))));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",billdetailed.getPackageitemid() != 0?(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getRpjiajiaamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getRpjiajiaamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())):(ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCount()))));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getCount())));
                            }
                        }else if(billdetailed.getBuyagainflag()==2){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(),billdetailed.getBuyagaindiscount()), 100)), billdetailed.getCount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }else {
                        if(billdetailed.getFreeflag() == 1){
                            //赠菜
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Free","赠")+"："+String.format("%.2f",ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                        }else if(billdetailed.getDandiscountflag() != 0){
                            //折扣
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCzcount())));
                            billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                        }else if(billdetailed.getSpecialOffer()==1){
                            //特价
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Special","特")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCzcount())));
                        }else if(bill.getDstype() != 3 && billdetailed.getDandiscountflag() != 1 && billdetailed.getPricea() != billdetailed.getPrice()){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), billdetailed.getCzcount())));
                        }else if(bill.getDstype() == 3 && billdetailed.getDandiscountflag() != 1 && billdetailed.getPricea() != billdetailed.getPrice()){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCzcount())));
                        }else if(billdetailed.getDiscount() != 100){
                            if(bill.getDstype() == 3){
                                    billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()), ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(), billdetailed.getDiscount()), 100))), billdetailed.getCzcount())));
                                    billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("Member","会")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                            }else{
                                billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPricea(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getDiscount()), 100)), billdetailed.getCzcount())));
                                billInfoDishesReportBean.setPreferentialpractice(languageDicService.getMessageSourceName("DiscountSimplicity","折")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPracticeamount(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getDiscount()), 100)), billdetailed.getPracticetype()==0?billdetailed.getCount():billdetailed.getCzcount())));
                            }
                        }else if(billdetailed.getBuyagainflag()==2){
                            billInfoDishesReportBean.setPreferentialdishes(languageDicService.getMessageSourceName("Benefit","惠")+"："+String.format("%.2f",ComputeUtil.mul(ComputeUtil.sub(billdetailed.getPrice(), ComputeUtil.div(ComputeUtil.mul(billdetailed.getPrice(),billdetailed.getBuyagaindiscount()), 100)), billdetailed.getCzcount())));
                        }else {
                            billInfoDishesReportBean.setPreferentialdishes("");
                        }
                    }
                }
                // This is the same zero check as in the list branch: "label：0.00" becomes "". The
                // label must not contain "：" itself, because the amount is taken as the second
                // piece of the split.
                if(billInfoDishesReportBean.getPreferentialdishes()!= null && !"".equals(billInfoDishesReportBean.getPreferentialdishes())) {
                    String[] strings = billInfoDishesReportBean.getPreferentialdishes().split("：");
                    if(Double.parseDouble(strings[1]) == 0){
                        billInfoDishesReportBean.setPreferentialdishes("");
                    }
                }
                if(billInfoDishesReportBean.getPreferentialpractice()!= null && !"".equals(billInfoDishesReportBean.getPreferentialpractice())) {
                    String[] strings = billInfoDishesReportBean.getPreferentialpractice().split("：");
                    if(Double.parseDouble(strings[1]) == 0){
                        billInfoDishesReportBean.setPreferentialpractice("");
                    }
                }
                billInfoDishesReportBeans.add(billInfoDishesReportBean);
            }
            // The dish total is consume minus packing. For example, 128.00 − 6.00 = 122.00.
            billInfoReportBean.setDishescount(ComputeUtil.sub(bill.getConsume(), bill.getPacking()));
            // Payments are read again here, since the list above was used only for the cash
            // figure.
            billpays = billpayDao.getByBillid(bill.getBillid());
            billInfoReportBean.setList(billInfoDishesReportBeans);
            List<Billpay> bpList = new ArrayList<>();
            for (Billpay billpay :
                    billpays) {
                billpay.setPmname(languageDicService.baseDataTranslate("payment",billpay.getPmid(),billpay.getPmname()));
                // A zero-amount payment with an empty member number is left out unless the bill
                // total is 0, so a zero-total bill still lists such rows. memberno must not be
                // null.
                if (bill.getTotalconsume() != 0 && billpay.getAmount() == 0 && billpay.getMemberno().equals("")) {
                    continue;
                } else {
                    // pmid 9 is reported as 1 and pmid 10 as 2. The name was translated from the
                    // original pmid just above, so the row keeps its own name. The DAO's Billpay
                    // objects are changed in place.
                    if (billpay.getPmid() == 9) {
                        billpay.setPmid(1);
                    } else if (billpay.getPmid() == 10) {
                        billpay.setPmid(2);
                    }
                    bpList.add(billpay);
                }
            }
            billInfoReportBean.setBillpays(bpList);
            billInfoReportBean.setInvoiceheader(bill.getInvoiceheader());
            // The granted invoice amount is printed with two decimals. For example, 50 becomes
            // "50.00".
            billInfoReportBean.setGrantinvoice(String.format("%.2f",bill.getGrantinvoice()));
            billInfoReportBean.setNsrsbh(bill.getNsrsbh());
            billInfoReportBean.setSource(bill.getSource());
            billInfoReportBean.setNotype(bill.getNotype());
            resultList.add(billInfoReportBean);
        }
        resultMap.put("list", resultList);
        // The code is "0" on every path that returns. Missing rows end the call with an exception
        // before this point.
        resultMap.put("code", "0");
        // msg is a map whose only key is "Successfuloperation!", with a null value. It is built as
        // an anonymous subclass of the commons-collections HashedMap.
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });

        return resultMap;
    }


}
