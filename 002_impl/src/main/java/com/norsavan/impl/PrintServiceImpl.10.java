package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Language;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that turns bill detail rows into receipt text. Every field is a DAO or the
 * translation service, injected by the container; no per-call state is kept in fields.
 */
@Service
public class PrintServiceImpl implements PrintService {

    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private LanguageDicService languageDicService;

    /**
     * 生成账单菜品明细的打印内容
     * @param categoryFlag 1按厨房分类小计
     */
    private String getDishesDate2(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType,int categoryFlag,int papertype,Language language){
        // Builds one text block: header, a 41-dash rule, then the discount group and then the
        // non-discount group. Rows are "\r\n" separated and the block is returned as JSON.
        // billType 0 reads through the *list DAOs and anything else through
        // billDao/billdetailedDao. flag 0 skips rows with count <= 0. categoryFlag 1 adds kitchen
        // subtotals. table and papertype only reach the meal-row helpers.
        DecimalFormat df = new DecimalFormat("###################.###########");
        // Empty or null input gives an empty string, not an empty JSON array. Callers see the same
        // value as on a JSON failure at the end.
        if(billdetailedlists==null||billdetailedlists.size()==0){
            return "";
        }

        // Receipt width in characters. Subtotal padding is computed against it, and the dish rows
        // add up to it: 9 + 7 + 15 + 9 = 40.
        int size=40;
        int isglmealmark = 0;
        // Any positive mealflag on the summary row is reduced to 1. Only the meal-row helpers read
        // it.
        if(billhui.getMealflag()>0){
            isglmealmark =1;
        }
        String dishesDataStr = "";//菜品
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();
        String dishesName = "";//菜品名称
        double dishesCount = 0.00;//数量
        String dishesPrice = "";//单价
        String dishesTotalPrice = "";//总价
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0.00;//参与折扣总价
        double notcheaptotalprice = 0.00;//没有参与折扣总价
        int dishesnumber=0;
        String blankStr = "";
        String rcStr= "";//厨方标签
        int rcid =0;
        String rcName = "";//厨方名称
        double rcAmount = 0.00D;//分类小计
        //菜品标题
        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"), 9);
        // Header layout: "Dishname" padded to 9, one space, "Quantity", four spaces, the price
        // header, three spaces, then "Amount" right-aligned in 8. Translated labels of other
        // lengths shift the header but not the rows below it.
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
        dishesDataStr += blankStr;
        blankStr = ComputeUtil.getBlank("", 1);
        dishesDataStr += blankStr;

        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity");
        blankStr = ComputeUtil.getBlank("", 2);
        dishesDataStr += blankStr;
        blankStr = ComputeUtil.getBlank("", 2);
        dishesDataStr += blankStr;

        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Originalprice/specialprice");
        blankStr = ComputeUtil.getBlank("", 3);
        dishesDataStr += blankStr;

        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"), 8);
        dishesDataStr += blankStr;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount");
        dishesDataStr += "\r\n";
        // i runs from 0 to size inclusive, so the rule is 41 dashes, one wider than the rows.
        for (int i = 0; i <= size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";
        int dstype = 0;

        // dstype 3 switches on the member-discount split and selects the member-discount subtotal
        // labels.
        dstype = billhui.getDstype();

        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        // The bill is looked up through the first row's billid, so every row is assumed to belong
        // to the same bill. billType decides which table is read here and in every later lookup.
        if(billType==0){
            billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
        }else {
            bill = billDao.get(billdetailedlists.get(0).getBillid());
        }


        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();//参与折扣的菜品
        List<Billdetailedlist> billdetaileds = new ArrayList<>();//没有参与折扣的菜品


        //是否有套餐
        List<Billdetailedlist> mealdishes = new ArrayList<>();
        // If any row is a meal (mealmark 1), there is no split. Every row, package children
        // included, goes to the non-discount list and the discount list stays empty. The first
        // print loop then writes nothing, and neither group subtotal line appears, because both
        // need a non-empty discount list.
        mealdishes = billdetailedlists.stream().filter(i->i.getMealmark()==1).collect(Collectors.toList());
        if(mealdishes.size()==0){
            //查询账单详情，区分参与折扣和没有参与折扣的菜品
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                // Package children are skipped here and re-added right behind their parent in the
                // branches below. Each parent therefore precedes its children in whichever list it
                // lands in, and the "last row" checks later depend on that order.
                if(billdetailedlist.getPackageitemid()!=0){//不显示套餐中的子菜品
                    continue;
                }
                // Discount group under member pricing (dstype 3): the discount is not 100 or the
                // price differs from the original price, and the row is not a gift, not a counter
                // special offer and not under whole-bill discount.
                if (dstype == 3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&& billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() ==0&&billdetailedlist.getDandiscountflag()!=1) {
                    Cheapbilldetaileds.add(billdetailedlist);
                    //套餐子菜品
                    if(billdetailedlist.getPackageflag()==1){
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        // Only for a package ordered more than once. Children flagged
                        // packagezfflag 1 or 2 whose parent row is not in the passed list are
                        // pulled in, but only if that parent, read from the database, is the same
                        // dish. Each such child costs one lookup per matching parent.
                        if(billdetailedlist.getCount()>1){
                            for (Billdetailedlist b : billdetailedlists) {
                                if(b.getPackagezfflag()==2||b.getPackagezfflag()==1){
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(i-> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                    // The parent id is absent from the input, so it is read from
                                    // the table chosen by billType, and dish ids are compared with
                                    // equals.
                                    if(a.size()==0){
                                        if(billType==0){
                                            Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                            //菜品id一致
                                            if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                Cheapbilldetaileds.add(b);
                                            }
                                        }else {
                                            Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                            //菜品id一致
                                            if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                Cheapbilldetaileds.add(b);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Outside member pricing, rows at full price (discount 100) that are not in a
                    // full-reduction offer go to the non-discount group together with their
                    // children.
                    if(billdetailedlist.getDiscount() == 100&&billdetailedlist.getFullcutflag()!=1){
                        billdetaileds.add(billdetailedlist);
                        //套餐子菜品
                        if(billdetailedlist.getPackageflag()==1){
                            billdetaileds.addAll(billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            if(billdetailedlist.getCount()>1){
                                for (Billdetailedlist b : billdetailedlists) {
                                    if(b.getPackagezfflag()==2||b.getPackagezfflag()==1){
                                        List<Billdetailedlist> a = billdetailedlists.stream().filter(i-> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                        if(a.size()==0){
                                            if(billType==0){
                                                Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                //菜品id一致
                                                if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                    billdetaileds.add(b);
                                                }
                                            }else {
                                                Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                //菜品id一致
                                                if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                    billdetaileds.add(b);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Rows with a discount other than 100, or in a full-reduction offer, join
                        // the discount group. Whole-bill discount rows (dandiscountflag 1) never
                        // do; they fall to the non-discount group.
                        if(billdetailedlist.getDandiscountflag()!=1){
                            Cheapbilldetaileds.add(billdetailedlist);
                            //套餐子菜品
                            if(billdetailedlist.getPackageflag()==1){
                                Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                                if(billdetailedlist.getCount()>1){
                                    for (Billdetailedlist b : billdetailedlists) {
                                        if(b.getPackagezfflag()==2||b.getPackagezfflag()==1){
                                            List<Billdetailedlist> a = billdetailedlists.stream().filter(i-> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                            if(a.size()==0){
                                                if(billType==0){
                                                    Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                    //菜品id一致
                                                    if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        Cheapbilldetaileds.add(b);
                                                    }
                                                }else {
                                                    Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                    //菜品id一致
                                                    if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        Cheapbilldetaileds.add(b);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else {
                            billdetaileds.add(billdetailedlist);
                            //套餐子菜品
                            if(billdetailedlist.getPackageflag()==1){
                                billdetaileds.addAll(billdetailedlists.stream().filter(i->i.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                                if(billdetailedlist.getCount()>1){
                                    for (Billdetailedlist b : billdetailedlists) {
                                        if(b.getPackagezfflag()==2||b.getPackagezfflag()==1){
                                            List<Billdetailedlist> a = billdetailedlists.stream().filter(i-> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                            if(a.size()==0){
                                                if(billType==0){
                                                    Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                    //菜品id一致
                                                    if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        billdetaileds.add(b);
                                                    }
                                                }else {
                                                    Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                    //菜品id一致
                                                    if(detailedlist.getDishesid().equals(billdetailedlist.getDishesid())){
                                                        billdetaileds.add(b);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else {
            // Meal bills keep the caller's order unchanged, including children that were not
            // placed after their parents.
            billdetaileds.addAll(billdetailedlists);
        }


        //先合计参与折扣的所有数据
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            double rpjiajiaAmount = 0.00;
            String name = billdetailedlist.getDishesname();
            //套餐
            if(billdetailedlist.getMealmark()==1){
                //查询该套餐中会员数据
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);
                if(billdetailedMember!=null&&billdetailedMember.size()>0){

                    // The running kitchen subtotal is saved and handed to the helper before
                    // rcAmount restarts from zero. From here on, rcAmount holds only the member
                    // rows of this meal.
                    double rcamountjl =rcAmount;
                    rcAmount = 0.00D;
                    //存在数据
                    for (BilldetailedMember b:billdetailedMember){
                        // Members already marked paid (payflag 1) are not printed and not counted.
                        if(b.getPayflag()==1)
                        {
                            continue;
                        }

                        Billdetailedlist billdetailed= new Billdetailedlist();
                        billdetailed.setDishesname(b.getMembername()+"-"+name);



                        // A fresh row is made per member and named "member-dish". It takes its rc
                        // id, menu, spec and source table from the meal row.
                        getBilldetaillist(billdetailedlist.getRcid(),b,billdetailed,isglmealmark==1?1:0,billdetailedlist.getMenuid(),billdetailedlist.getDnid(),billdetailedlist.getSourcetableno());

                        String ptintdishesinfo = getCheapbilldetailist(dishesTotalPrice, size,0,billdetaileds,Cheapbilldetaileds,0,rcamountjl,rcName,rcid,billdetailed,flag,billType,dishesnumber,table, dstype,categoryFlag,papertype);
                        // An empty result from the helper means the member row prints nothing. It
                        // is skipped before its amount, its number or its kitchen are recorded.
                        if(ptintdishesinfo==null||ptintdishesinfo.equals(""))
                        {
                            continue;
                        }
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        rcid = reportcategory.getFatherid();
                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        // Member amount: 0.00 for gifts, membernum × price scaled by discount/100
                        // under whole-bill discount, otherwise membernum × price. The "== 0.00 ?
                        // 0.00" test turns a negative zero into 0.00, so "-0.00" never prints.
                        if(b.getFreeflag()==1){
                            dishesTotalPrice = "0.00";
                        }else if(b.getDandiscountflag()==1){
                            dishesTotalPrice = String.format("%.2f", b.getMembernum()*b.getPrice()==0.00?0.00:b.getMembernum()*b.getPrice()*(b.getDiscount()/100));
                        }else {
                            dishesTotalPrice = String.format("%.2f", b.getMembernum()*b.getPrice()==0.00?0.00:b.getMembernum()*b.getPrice());
                        }
                        if(dishesTotalPrice!=null&&!dishesTotalPrice.equals("")){
                            // rpjiajiaAmount is still 0 on the meal path, so only the member
                            // amount is added.
                            rcAmount +=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                        }
                        dishesnumber++;

                        dishesDataStr +=ptintdishesinfo;
                        //最后一个
                        if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                            dishesDataStr +="\r\n";
                        }
                    }

                }
                // Meal rows never reach the single-dish formatting below, whether or not members
                // were found.
                continue;
            }
            //单点 或者 子菜品
            else {

                // mealmark 2 rows print as top-level rows with zero price and zero practice
                // charge. This changes the caller's objects, so the zeros stay on them after this
                // call.
                if(billdetailedlist.getMealmark()==2){
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0);
                    billdetailedlist.setPrice(0);
                    billdetailedlist.setPracticeamount(0);
                }
                rcStr = "";
                dishesName = "";//菜品名称
                dishesCount = 0.00;//数量
                dishesPrice = "";//单价
                dishesTotalPrice = "";//总价
                blankStr = "";

                // Weighed dishes that have not been weighed yet (czcount 0) are left off the
                // receipt entirely and add nothing to any total.
                if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)){
                    continue;
                }

                // With flag 0, rows with zero or negative count are dropped. With other flags they
                // print, and a negative count gets the withdraw label.
                if (flag == 0 && billdetailedlist.getCount()<=0) {
                    continue;
                }

                dishesName += billdetailedlist.getDishesname();


                if (billdetailedlist.getPackageitemid() == 0) {
                    // Only top-level rows are numbered; package children print under their parent
                    // without a number.
                    dishesnumber++;
                    //获取该菜品的附加价
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount  = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if(billdetailedlist.getCount()>1){


                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b:bs){
                                    if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){

                                        if(flag==0){
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }
                                        else{
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }

                                    }

                                }
                            }
                            //是不是赠送的
                            if (billdetailedlist.getFreeflag() == 1) {
                                rpjiajiaAmount = 0.00D;
                            }else if(billdetailedlist.getDandiscountflag()==1)//是否全单折扣
                            {
                                rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount,ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),rpjiajiaAmount));
                            }
                        }else {
                            rpjiajiaAmount  = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if(billdetailedlist.getCount()>1){
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b:bs){
                                    if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                        if(flag==0){
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }
                                        else{
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }


                                    }
                                }
                            }
                            //是不是赠送的
                            if (billdetailedlist.getFreeflag() == 1) {
                                rpjiajiaAmount = 0.00D;
                            }else if(billdetailedlist.getDandiscountflag()==1)//是否全单折扣
                            {
                                rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount,ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),rpjiajiaAmount));
                            }
                        }
                    }
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                    // The spec name is appended only when the dish has more than one price entry
                    // on its menu.
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += "/" + dictionary.getDnname();
                    }
                    //是否是礼品
                    if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                        // Each label is put in front of the name, so the last one applied comes
                        // first. A gift that is also withdrawn reads "(withdraw)(gift)Name". Gifts
                        // never get the special label, because that check requires freeflag other
                        // than 1.
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(gift)") + dishesName;
                    }

                    //退货
                    if (billdetailedlist.getCount()<0){
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(withdraw)") + dishesName;
                    }

                    //是否前台特价
                    if (billdetailedlist.getFreeflag() != 1&&billdetailedlist.getSpecialOffer() ==1) {
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(special)") + dishesName;
                    }

                    if (billType==0){
                        if (dstype == 3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&& billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() ==0&&billdetailedlist.getDandiscountflag()!=1) {
                            // Both subtotal labels are only ever overwritten, never cleared. The
                            // footer uses the label set by the last matching row of the group, and
                            // stays empty if no row matched.
                            cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Participatinginmemberdiscounts");
                            notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Donotparticipateinmembershipdiscounts");
                        } else {
                            // Outside member pricing, a label is set only for discounted rows. The
                            // "(discount)" marker is shown only for whole-bill discount rows.
                            if(billdetailedlist.getDiscount()!=100){
                                if(billdetailedlist.getDandiscountflag()==1){
                                    dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(discount)") + dishesName;
                                }
                                cheaptotalstr =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
                                notcheaptotalstr =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofnonparticipatediscountsdishes");
                            }
                        }
                    }else {
                        if (dstype == 3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0&&Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1) {
                            cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Participatinginmemberdiscounts");
                            notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Donotparticipateinmembershipdiscounts");
                        } else {
                            if(billdetailedlist.getDiscount()!=100){
                                if(billdetailedlist.getDandiscountflag()==1){
                                    dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(discount)") + dishesName;
                                }
                                cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
                                notcheaptotalstr =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofnonparticipatediscountsdishes");
                            }
                        }
                    }

                    // A full-reduction row replaces whatever labels the discount checks chose.
                    if(billdetailedlist.getFullcutflag() ==1) {
                        cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofparticipateinthefullreductionofferdishes");
                        notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofnonparticipateinthefullreductionofferdishes");
                    }
                    //是否称重
                    if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", "0.00/0.00");
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        cheaptotalprice+=Double.parseDouble(String.format("%.2f", 0.00));
                    } else {
                        if(billdetailedlist.getIsnoweighing()==1){
                            dishesCount = billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
                        }else {
                            dishesCount = billdetailedlist.getCount();
                        }

                        // Price column "original/actual". Example: pricea 30, price 25, count 2
                        // gives "30.00/25.00" and total "50.00". The total uses the actual price
                        // here.
                        if(billdetailedlist.getPrice()!=billdetailedlist.getPricea())
                        {
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+ String.format("%.2f",billdetailedlist.getPrice());
                            dishesTotalPrice = String.format("%.2f", dishesCount*billdetailedlist.getPrice()==0.00?0.00:dishesCount*billdetailedlist.getPrice());
                        }
                        else if(billdetailedlist.getDandiscountflag()==1){
                            // Whole-bill discount is applied to the original price: pricea minus
                            // the (100 - discount)/100 share of it, then multiplied by the count
                            // for the total.
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+ String.format("%.2f",ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),billdetailedlist.getPricea())));
                            dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(dishesCount,ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),billdetailedlist.getPricea()))));
                        }
                        else if (billdetailedlist.getFreeflag() == 1) {
                            // Gifts show the original price against 0.00, and their total is
                            // always "0.00".
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/0.00";
                            dishesTotalPrice = "0.00";
                        } else {
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+ String.format("%.2f",billdetailedlist.getPrice());
                            // Prices are equal here, so pricea × count is the charged amount. The
                            // negative-zero guard is the same as for member rows.
                            dishesTotalPrice = String.format("%.2f", dishesCount*billdetailedlist.getPricea()==0.00?0.00:dishesCount*billdetailedlist.getPricea());

                        }
                        // The group total adds the two-decimal text shown on each line. It
                        // therefore matches the printed figures, not the unrounded products. The
                        // round trip needs %.2f to produce a dot decimal in the default locale.
                        cheaptotalprice += Double.parseDouble(dishesTotalPrice);
                    }

                    //是否分区打印
                    if(categoryFlag==1){

                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        // rcid 0 means no kitchen has been seen yet. The first row only starts the
                        // running amount and prints nothing.
                        if(rcid==0){
                            rcid = reportcategory.getFatherid();
                            rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),  reportcategory.getFathername());//重新赋值厨房名称
                            rcAmount = Double.valueOf(dishesTotalPrice);
                        }else if(rcid!=reportcategory.getFatherid()){
                            // Padding is measured without the four "****" characters added in
                            // front, hence size-4. Marker, name, label, padding and amount fill 40
                            // columns. The finished line goes out before the row that changed
                            // kitchen.
                            blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size-4 );
                            rcStr += "****" + rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                            rcStr +=blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            rcStr +="\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),  reportcategory.getFathername());//重新赋值厨房名称
                            rcAmount = Double.valueOf(dishesTotalPrice);
                            dishesDataStr += rcStr;
                        }else {
                            rcAmount+= Double.valueOf(dishesTotalPrice);
                        }
                    }

                    // The number and every label count toward the length limit. With a
                    // 20-character limit, "12.(gift)LongDishName…" keeps its first 20 characters.
                    dishesName = dishesnumber+"."+dishesName;
                    //英文最多40位，其他最多20位
                    if (language.getLanguage().equals("en")){
                        dishesName = dishesName.length()>40?dishesName.substring(0, 40):dishesName;
                    }else {
                        dishesName = dishesName.length()>20?dishesName.substring(0, 20):dishesName;
                    }
                    // The name line is padded and ended by itself; the quantity, price and total
                    // follow on the next line.
                    blankStr = ComputeUtil.getBlank(dishesName, 40);
                    dishesDataStr +=dishesName;
                    dishesDataStr +=blankStr;
                    dishesDataStr +="\r\n";


                    // Nine spaces place the figures under the header, whose name column is also 9
                    // wide.
                    blankStr = ComputeUtil.getBlank("",9);
                    dishesDataStr +=blankStr;

                    //数量
                    blankStr = ComputeUtil.getBlank(df.format(dishesCount), 7);
                    // The padding for the 7-wide quantity column is split around the value. With
                    // odd padding the extra space goes after it. Example: padding 5 gives 2 spaces
                    // before and 3 after.
                    int len = blankStr.length();
                    dishesDataStr +=blankStr.substring(0, len / 2);
                    dishesDataStr+=df.format(dishesCount);
                    if((len % 2) == 0){
                        dishesDataStr +=blankStr.substring(0, len / 2);
                    }else{
                        dishesDataStr +=blankStr.substring(0, len / 2) + " ";
                    }

                    //单价
                    blankStr = ComputeUtil.getBlank(dishesPrice, 15);
                    // Same centring for the price, 15 wide, which leaves room for "30.00/25.00".
                    len = blankStr.length();
                    dishesDataStr +=blankStr.substring(0, len / 2);
                    dishesDataStr+=dishesPrice;
                    if((len % 2) == 0){
                        dishesDataStr +=blankStr.substring(0, len / 2);
                    }else{
                        dishesDataStr +=blankStr.substring(0, len / 2) + " ";
                    }

                    //总计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    // The total is right-aligned in 9 columns, padding first.
                    dishesDataStr +=blankStr;
                    dishesDataStr+=dishesTotalPrice;

                    //最后一个
                    //情况一：当前为最后一个数据且没有口味时，直接输出小计
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                    {
                        // For the last row of the group, if the dish has a practice, the footer
                        // waits until the practice line is written.
                        if (billdetailedlist.getPracticeid()!=0) {
                            dishesDataStr +="\r\n";
                        }else {
                            // The discount subtotal prints only when a non-discount group follows.
                            // A receipt with only discounted rows gets just the kitchen subtotal.
                            if(billdetaileds.size()>0){  //后面还有没有参与折扣的菜品
                                //厨房合计
                                if(categoryFlag==1){
                                    dishesDataStr +="\r\n";
                                    // The "****" marker is added to rcName itself, which only
                                    // happens on a group's last row. The second loop takes a fresh
                                    // name on its first row because rcid is reset to 0 before it.
                                    rcName = "****"+rcName;
                                    // Here the marker is already part of rcName, so the padding is
                                    // measured against the full width.
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                }

                                // Without a label from the rows, the group total is not printed at
                                // all.
                                if (!cheaptotalstr.equals("")){
                                    dishesDataStr +="\r\n";
                                    // The group total is padded by a 16-wide measure after the
                                    // label. The non-discount footer uses 14.
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                                    dishesDataStr +=cheaptotalstr+blankStr;
                                    dishesDataStr +=String.format("%.2f", cheaptotalprice);
                                }
                                dishesDataStr +="\r\n";
                            }else {
                                if(categoryFlag==1){
                                    dishesDataStr +="\r\n";
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                }
                            }
                        }
                    }else { //不是最后一个数据，正常换行
                        dishesDataStr +="\r\n";
                    }

                    //口味
                    if (billdetailedlist.getPracticeid()!=0) {
                        // If the practice record is not found, no practice line is written. For
                        // the last row this also means no footer.
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (practice != null) {
                            dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + languageDicService.baseDataTranslate(language.getLanguageid(), "practice", practice.getPracticeid(), practice.getPracticename());
                            // A zero practice charge leaves the amount column blank and adds
                            // nothing to any total.
                            if(billdetailedlist.getPracticeamount()!=0){
                                // Children and unweighed rows show the practice at 0.00.
                                if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0){
                                    dishesCount = billdetailedlist.getCount();
                                    dishesPrice = String.format("%.2f", 0.00);
                                    dishesTotalPrice = String.format("%.2f", 0.00);
                                    cheaptotalprice+=Double.parseDouble(String.format("%.2f", 0.00));
                                }else {
                                    // practicetype 0 charges per count; other types charge per
                                    // valuationcount. Example: charge 2 × count 3 = "6.00".
                                    if(billdetailedlist.getPracticetype()==0){
                                        dishesCount = billdetailedlist.getCount();
                                    }else {
                                        dishesCount = billdetailedlist.getValuationcount();
                                    }
                                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                    //是否赠送
                                    if (billdetailedlist.getFreeflag() == 1) {
                                        dishesTotalPrice = String.format("%.2f", 0.00);
                                    }
                                    else if(billdetailedlist.getDandiscountflag()==1){
                                        // Whole-bill discount takes the (100 - discount)/100 share
                                        // off the practice total, the same way as off the dish
                                        // price.
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount))));
                                    }
                                    else {
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                    }
                                    cheaptotalprice+=Double.parseDouble(dishesTotalPrice);
                                }
                            }else {
                                dishesTotalPrice = "";
                            }
                            if (language.getLanguage().equals("en")){
                                dishesName = dishesName.length()>30?dishesName.substring(0, 30):dishesName;
                            }else {
                                dishesName = dishesName.length()>15?dishesName.substring(0, 15):dishesName;
                            }
                            // Practice name padded to 31 plus the 9-wide total gives 40. Names are
                            // cut to 30 (English) or 15 characters first.
                            blankStr = ComputeUtil.getBlank(dishesName, 31);
                            dishesDataStr +=dishesName;
                            dishesDataStr +=blankStr;

                            //总计
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr +=blankStr;
                            dishesDataStr+=dishesTotalPrice;
                            //累加金额
                            if(!StringUtils.isEmpty(dishesTotalPrice)){
                                rcAmount+= Double.valueOf(dishesTotalPrice);
                            }

                            //最后一个
                            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                            {
                                //厨房合计
                                if(categoryFlag==1){
                                    dishesDataStr +="\r\n";
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                }

                                if(billdetaileds!=null&&billdetaileds.size()>0) {
                                    if (!cheaptotalstr.equals("")){
                                        dishesDataStr +="\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                                        dishesDataStr +=cheaptotalstr+blankStr;
                                        dishesDataStr +=String.format("%.2f", cheaptotalprice);
                                    }
                                    dishesDataStr +="\r\n"; //打印换行
                                }
                            }else { //不是最后一个数据，正常换行
                                dishesDataStr +="\r\n";
                            }
                        }
                    }
                }
                //套餐子菜品
                else {
                    // Package child line: indented with "  --". Its price is its own surcharge
                    // (rpjiajiaamount), not the dish price.
                    dishesName = "  --" + dishesName;

                    //数量
                    dishesCount = billdetailedlist.getCount();
                    //单价
                    if (billdetailedlist.getFreeflag() == 1) {
                        dishesPrice = String.format("%.2f", 0.00);
                    } else if(billdetailedlist.getDandiscountflag()==1){
                        // Under whole-bill discount the surcharge is reduced by the same (100 -
                        // discount)/100 share.
                        dishesPrice = String.format("%.2f", ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),billdetailedlist.getRpjiajiaamount())));
                    }
                    else{
                        dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    }

                    //总计
                    dishesTotalPrice = String.format("%.2f",(Double.parseDouble(dishesPrice) * dishesCount)==0.00?0.00: (Double.parseDouble(dishesPrice) * dishesCount));
                    // The child total is taken from its already rounded price. Example: surcharge
                    // 3.00 × count 2 = "6.00".
                    cheaptotalprice+=Double.parseDouble(dishesTotalPrice);
                    // Children bypass the kitchen switch and add straight to the running subtotal.
                    // They count toward their parent's kitchen.
                    rcAmount+=Double.parseDouble(dishesTotalPrice);

                    //菜品有多个规格时显示规格名
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                    }

                    // Room for the child name: 31 minus the quantity text, 2 for " x" and 4 for
                    // the "  --" prefix. Half of that is the name limit. Count 2 gives (31 - 1) -
                    // 2 - 4 = 24, so the name is cut to 12 characters, prefix included, before "
                    // x2" is added.
                    int len = (31 - df.format(dishesCount).length()) - 2 - 4;
                    dishesName = dishesName.length()>(len/2)?dishesName.substring(0, len/2):dishesName;
                    dishesName +=" "+"x"+df.format(dishesCount);
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr +=dishesName;
                    dishesDataStr +=blankStr;

                    //总计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr +=blankStr;
                    dishesDataStr+=dishesTotalPrice;


                    //情况二：当前为最后一个数据
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                    {
                        // On the last child the line break is left to the practice line or to the
                        // group that follows. Nothing is added when neither exists.
                        if (billdetailedlist.getPracticeid()!=0) {
                            dishesDataStr +="\r\n";
                        }else {
                            if(billdetaileds!=null&&billdetaileds.size()>0){
                                dishesDataStr +="\r\n";
                            }
                        }
                    }else { //不是最后一个数据，正常换行
                        dishesDataStr +="\r\n";
                    }
                    //口味
                    if (billdetailedlist.getPracticeid()!=0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (practice != null) {
                            // Child practice lines are indented four spaces under the child.
                            dishesName = "    "+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + practice.getPracticename();
                            if(billdetailedlist.getPracticeamount()!=0){
                                if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0){
                                    dishesCount = billdetailedlist.getCount();
                                    dishesPrice = String.format("%.2f", 0.00);
                                    dishesTotalPrice = String.format("%.2f", 0.00);
                                    cheaptotalprice+=Double.parseDouble(String.format("%.2f", 0.00));
                                }else {
                                    if(billdetailedlist.getPracticetype()==0){
                                        dishesCount = billdetailedlist.getCount();
                                    }else {
                                        dishesCount = billdetailedlist.getValuationcount();
                                    }
                                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                    //是否赠送
                                    if (billdetailedlist.getFreeflag() == 1) {
                                        dishesTotalPrice = String.format("%.2f", 0.00);
                                    }
                                    else if(billdetailedlist.getDandiscountflag()==1){
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount))));
                                    }
                                    else {
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                    }
                                    cheaptotalprice+=Double.parseDouble(dishesTotalPrice);
                                }
                            }else {
                                dishesTotalPrice = "";
                            }
                            if (language.getLanguage().equals("en")){
                                dishesName = dishesName.length()>30?dishesName.substring(0, 30):dishesName;
                            }else {
                                dishesName = dishesName.length()>15?dishesName.substring(0, 15):dishesName;
                            }
                            blankStr = ComputeUtil.getBlank(dishesName, 31);
                            dishesDataStr +=dishesName;
                            dishesDataStr +=blankStr;

                            //总计
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr +=blankStr;
                            dishesDataStr+=dishesTotalPrice;
                            //累加金额
                            if(!StringUtils.isEmpty(dishesTotalPrice)){
                                rcAmount+= Double.valueOf(dishesTotalPrice);
                            }

                            //情况二：当前为最后一个数据，且口味为最后一个子项目
                            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                            {
                                if(billdetaileds!=null&&billdetaileds.size()>0){
                                    if (categoryFlag==1){
                                        dishesDataStr +="\r\n";
                                        rcName = "****"+rcName;
                                        blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                        rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                        rcStr +=blankStr;
                                        rcStr += String.format("%.2f", rcAmount);
                                        dishesDataStr +=rcStr;
                                    }
                                    if (!cheaptotalstr.equals("")) {
                                        dishesDataStr += "\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                                        dishesDataStr += cheaptotalstr + blankStr;
                                        dishesDataStr += String.format("%.2f", cheaptotalprice);
                                    }
                                    dishesDataStr += "\r\n";
                                }else {
                                    //厨房合计
                                    if (categoryFlag==1){
                                        dishesDataStr +="\r\n";
                                        rcName = "****"+rcName;
                                        blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                        rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                        rcStr +=blankStr;
                                        rcStr += String.format("%.2f", rcAmount);
                                        dishesDataStr +=rcStr;
                                    }
                                }
                            }else { //不是最后一个数据，正常换行
                                dishesDataStr +="\r\n";
                            }
                        }
                    }else {
                        //没有口味且为最后一个数据时输出小计
                        if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                        {
                            if(billdetaileds!=null&&billdetaileds.size()>0){
                                if (categoryFlag==1){
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                    dishesDataStr +="\r\n";
                                }
                                if (!cheaptotalstr.equals("")) {
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                                    dishesDataStr += cheaptotalstr + blankStr;
                                    dishesDataStr += String.format("%.2f", cheaptotalprice);
                                    dishesDataStr += "\r\n";
                                }
                            }else {
                                //厨房合计
                                if (categoryFlag==1){
                                    dishesDataStr +="\r\n";
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                }
                            }
                        }
                    }
                }
            }
        }
        // rcid restarts so the second group opens a new kitchen. rcAmount is replaced by the first
        // row's amount only when categoryFlag is 1.
        rcid = 0;
        // Second loop, non-discount group. It mirrors the first loop but adds to
        // notcheaptotalprice, and its footer depends on whether a discount group exists.
        for (Billdetailedlist billdetailedlist : billdetaileds) {

            double rpjiajiaAmount = 0.00;
            String name = billdetailedlist.getDishesname();
            //套餐
            if(billdetailedlist.getMealmark()==1){
                //查询该套餐中会员数据
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);
                if(billdetailedMember!=null&&billdetailedMember.size()>0){
                    int isend =0;
                    // As in the first loop, the running kitchen amount is saved for the helper and
                    // rcAmount restarts for this meal's members.
                    double rcamountjl =rcAmount;
                    rcAmount = 0.00D;
                    //存在数据
                    for (BilldetailedMember b:billdetailedMember){
                        if(b.getPayflag()==1)
                        {
                            continue;
                        }
                        Billdetailedlist billdetailed= new Billdetailedlist();
                        billdetailed.setDishesname(b.getMembername()+"-"+name);

                        getBilldetaillist(billdetailedlist.getRcid(),b,billdetailed,isglmealmark==1?1:0,billdetailedlist.getMenuid(),billdetailedlist.getDnid(),billdetailedlist.getSourcetableno());
                        // Same member handling as in the first loop, through the non-discount
                        // helper, which also gets the full input list.
                        String printdishesinfo = getnoCheapbilldetailist(dishesTotalPrice,billdetailedlists, size,billdetaileds,Cheapbilldetaileds,rcamountjl,rcName,rcid,billdetailed,flag,billType,dishesnumber,table,dstype,categoryFlag,papertype);
                        if(printdishesinfo==null||printdishesinfo.equals(""))
                        {
                            continue;
                        }
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        rcid = reportcategory.getFatherid();
                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                        if(b.getFreeflag()==1){
                            dishesTotalPrice = "0.00";
                        }else if(b.getDandiscountflag()==1){
                            dishesTotalPrice = String.format("%.2f", b.getMembernum()*b.getPrice()==0.00?0.00:b.getMembernum()*b.getPrice()*(b.getDiscount()/100));
                        }else {
                            dishesTotalPrice = String.format("%.2f", b.getMembernum()*b.getPrice()==0.00?0.00:b.getMembernum()*b.getPrice());
                        }
                        if(dishesTotalPrice!=null&&!dishesTotalPrice.equals("")){
                            rcAmount +=Double.valueOf(dishesTotalPrice) +rpjiajiaAmount;
                        }
                        dishesnumber ++;
                        dishesDataStr +=printdishesinfo;
                        //最后一个
                        if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
                            // Every member row of a meal that ends the group gets an extra line
                            // break.
                            dishesDataStr +="\r\n";
                        }
                    }

                }
                continue;
            }
            else{

                // Same zeroing as in the first loop; it changes the caller's objects.
                if(billdetailedlist.getMealmark()==2){
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0);
                    billdetailedlist.setPrice(0);
                    billdetailedlist.setPracticeamount(0);
                }
                rcStr = "";
                dishesName = "";//菜品名称
                dishesCount = 0.00;//数量
                dishesPrice = "";//单价
                dishesTotalPrice = "";//总价
                blankStr = "";

                if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)){
                    continue;
                }

                if (flag == 0 && billdetailedlist.getCount()<=0) {
                    continue;
                }

                dishesName += billdetailedlist.getDishesname();

                //主菜品
                if (billdetailedlist.getPackageitemid() == 0) {
                    dishesnumber++;
                    //获取该菜品的附加价
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount  = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if(billdetailedlist.getCount()>1){
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b:bs){
                                    if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                        if(flag==0){
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }
                                        else{
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }
                                    }
                                }
                            }
                            //是不是赠送的
                            if (billdetailedlist.getFreeflag() == 1) {
                                rpjiajiaAmount = 0.00D;
                            }else if(billdetailedlist.getDandiscountflag()==1)//是否全单折扣
                            {
                                rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount,ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),rpjiajiaAmount));
                            }
                        }else {
                            rpjiajiaAmount  = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if(billdetailedlist.getCount()>1){
                                List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b:bs){
                                    if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                        if(flag==0){
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }
                                        else{
                                            List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getBilldetailedid()).collect(Collectors.toList());
                                            double rpjiajiaAmountnew = billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
                                            if (ishavelist!=null&&ishavelist.size()!=0){
                                                continue;
                                            }
                                            rpjiajiaAmount += rpjiajiaAmountnew;
                                        }
                                    }
                                }
                            }
                            //是不是赠送的
                            if (billdetailedlist.getFreeflag() == 1) {
                                rpjiajiaAmount = 0.00D;
                            }else if(billdetailedlist.getDandiscountflag()==1)//是否全单折扣
                            {
                                rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount,ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),rpjiajiaAmount));
                            }
                        }
                    }
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                    }
                    //是否是礼品
                    if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(gift)") + dishesName;
                    }
                    if (billdetailedlist.getCount()<0){
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(withdraw)") + dishesName;
                    }

                    //是否前台特价
                    if (billdetailedlist.getFreeflag() != 1&&billdetailedlist.getSpecialOffer() ==1) {
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(special)") + dishesName;
                    }

                    // Only the discount label is set here. The non-discount footer label is always
                    // the one left by the first loop, and stays empty if that loop set none.
                    if (billType==0){
                        if (dstype == 3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&& billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() ==0&&billdetailedlist.getDandiscountflag()!=1) {
                            cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Participatinginmemberdiscounts");
                        } else {
                            if(billdetailedlist.getDiscount()!=100){
                                if(billdetailedlist.getDandiscountflag()==1){
                                    dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(discount)") + dishesName;
                                }
                                cheaptotalstr =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
                            }
                        }
                    }else {
                        if (dstype == 3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0&&Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1) {
                            cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Participatinginmemberdiscounts");
                        } else {
                            if(billdetailedlist.getDiscount()!=100){
                                if(billdetailedlist.getDandiscountflag()==1){
                                    dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(discount)") + dishesName;
                                }
                                cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
                            }
                        }
                    }

                    // Full-reduction rows in this group are marked "(full)" and take the
                    // full-reduction label.
                    if (billdetailedlist.getFullcutflag() ==1) {
                        dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "(full)") + dishesName;
                        cheaptotalstr =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "****Subtotalofparticipateinthefullreductionofferdishes");
                    }
                    //是否称重
                    if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0.00));
                    } else {
                        //数量
                        if(billdetailedlist.getIsnoweighing()==1){
                            dishesCount = billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
                        }else {
                            dishesCount = billdetailedlist.getCount();
                        }
                        //单价
                        if(billdetailedlist.getPrice()!=billdetailedlist.getPricea())
                        {
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+ String.format("%.2f",billdetailedlist.getPrice());
                            dishesTotalPrice = String.format("%.2f", dishesCount*billdetailedlist.getPrice()==0.00?0.00:dishesCount*billdetailedlist.getPrice());
                        }else if(billdetailedlist.getDandiscountflag()==1){
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+ String.format("%.2f",ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),billdetailedlist.getPricea())));
                            dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(dishesCount,ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),billdetailedlist.getPricea()))));
                        }else if (billdetailedlist.getFreeflag() == 1) {
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/0.00";
                            dishesTotalPrice = "0.00";
                        } else {
                            // Here both sides of the price column show the original price.
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+String.format("%.2f",billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount*billdetailedlist.getPricea()==0.00?0.00:dishesCount*billdetailedlist.getPricea());
                        }
                        // Adds the two-decimal text as printed, as for the discount group.
                        notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
                    }

                    //是否分区打印
                    if(categoryFlag==1){
                        // One category read per row; the kitchen grouping works as in the first
                        // loop.
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if(rcid==0){
                            rcid = reportcategory.getFatherid();
                            rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                            rcAmount = Double.valueOf(dishesTotalPrice);
                        }else if(rcid!=reportcategory.getFatherid()){
                            blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size-4 );
                            rcStr += "****" + rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                            rcStr +=blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            rcStr +="\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                            rcAmount = Double.valueOf(dishesTotalPrice);
                            dishesDataStr += rcStr;
                        }else {
                            rcAmount+= Double.valueOf(dishesTotalPrice);
                        }
                    }

                    dishesName = dishesnumber+"."+dishesName;
                    //英文最多40位，其他最多20位
                    if (language.getLanguage().equals("en")){
                        dishesName = dishesName.length()>40?dishesName.substring(0, 40):dishesName;
                    }else {
                        dishesName = dishesName.length()>20?dishesName.substring(0, 20):dishesName;
                    }
                    blankStr = ComputeUtil.getBlank(dishesName, 40);
                    dishesDataStr +=dishesName;
                    dishesDataStr +=blankStr;
                    dishesDataStr +="\r\n";

                    blankStr = ComputeUtil.getBlank("",9);
                    dishesDataStr +=blankStr;

                    //数量

                    blankStr = ComputeUtil.getBlank(df.format(dishesCount), 7);
                    int len = blankStr.length();
                    dishesDataStr +=blankStr.substring(0, len / 2);
                    dishesDataStr+=df.format(dishesCount);
                    if((len % 2) == 0){
                        dishesDataStr +=blankStr.substring(0, len / 2);
                    }else{
                        dishesDataStr +=blankStr.substring(0, len / 2) + " ";
                    }

                    //单价
                    blankStr = ComputeUtil.getBlank(dishesPrice, 15);
                    len = blankStr.length();
                    dishesDataStr +=blankStr.substring(0, len / 2);
                    dishesDataStr+=dishesPrice;
                    if((len % 2) == 0){
                        dishesDataStr +=blankStr.substring(0, len / 2);
                    }else{
                        dishesDataStr +=blankStr.substring(0, len / 2) + " ";
                    }

                    //总计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr +=blankStr;
                    dishesDataStr+=dishesTotalPrice;


                    //最后一个
                    //情况一：当前为最后一个数据且没有口味时，直接输出小计
                    if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                    {
                        // A practice line follows, so the footer waits for it.
                        if (billdetailedlist.getPracticeid()!=0) {
                            dishesDataStr +="\r\n";
                        }else {
                            //厨方
                            if(categoryFlag==1){
                                dishesDataStr +="\r\n";
                                rcName = "****"+rcName;
                                blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                rcStr +=blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr +=rcStr;
                            }

                            // The trailing line break is only written when a discount group
                            // exists. It separates the last row from the non-discount footer,
                            // which is printed only in that case.
                            if(Cheapbilldetaileds.size()>0){  //存在参与折扣的菜品
                                dishesDataStr +="\r\n";
                            }
                        }
                    }else { //不是最后一个数据，正常换行
                        dishesDataStr +="\r\n";
                    }
                    //口味
                    if (billdetailedlist.getPracticeid()!=0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (practice != null) {
                            dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + practice.getPracticename();

                            if(billdetailedlist.getPracticeamount()!=0){
                                if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0){
                                    dishesCount = billdetailedlist.getCount();
                                    dishesPrice = String.format("%.2f", 0.00);
                                    dishesTotalPrice = String.format("%.2f", 0.00);
                                    notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0.00));
                                }else {
                                    if(billdetailedlist.getPracticetype()==0){
                                        dishesCount = billdetailedlist.getCount();
                                    }else {
                                        dishesCount = billdetailedlist.getValuationcount();
                                    }
                                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                    //是否赠送
                                    if (billdetailedlist.getFreeflag() == 1) {
                                        dishesTotalPrice = String.format("%.2f", 0.00);
                                    }
                                    else if(billdetailedlist.getDandiscountflag()==1){
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount))));
                                    }
                                    else {
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                    }
                                    notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
                                }
                            }else {
                                dishesTotalPrice = "";
                            }
                            if (language.getLanguage().equals("en")){
                                dishesName = dishesName.length()>30?dishesName.substring(0, 30):dishesName;
                            }else {
                                dishesName = dishesName.length()>15?dishesName.substring(0, 15):dishesName;
                            }
                            blankStr = ComputeUtil.getBlank(dishesName, 31);
                            dishesDataStr +=dishesName;
                            dishesDataStr +=blankStr;

                            //总计
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr +=blankStr;
                            dishesDataStr+=dishesTotalPrice;
                            //累加金额
                            if(!StringUtils.isEmpty(dishesTotalPrice)){
                                rcAmount+= Double.valueOf(dishesTotalPrice);
                            }

                            //最后一个
                            if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                            {
                                // With no discount group, only the kitchen subtotal ends the
                                // receipt; the non-discount total is never printed.
                                if(Cheapbilldetaileds.size()>0){//存在参与折扣的菜品
                                    //厨方
                                    if(categoryFlag==1){
                                        dishesDataStr +="\r\n";
                                        rcName = "****"+rcName;
                                        blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                        rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                        rcStr +=blankStr;
                                        rcStr += String.format("%.2f", rcAmount);
                                        dishesDataStr +=rcStr;
                                    }

                                    // The non-discount total is padded by a 14-wide measure after
                                    // its label.
                                    if (!notcheaptotalstr.equals("")) {
                                        dishesDataStr +="\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                        dishesDataStr +=notcheaptotalstr+blankStr;
                                        dishesDataStr +=String.format("%.2f", notcheaptotalprice);
                                    }
                                }else {
                                    //厨方
                                    if(categoryFlag==1){
                                        dishesDataStr +="\r\n";
                                        rcName = "****"+rcName;
                                        blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                        rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                        rcStr +=blankStr;
                                        rcStr += String.format("%.2f", rcAmount);
                                        dishesDataStr +=rcStr;
                                    }
                                }
                            }else { //不是最后一个数据，正常换行
                                dishesDataStr +="\r\n";
                            }
                        }
                    }else {
                        //没有口味且为最后一个数据时输出未参与折扣小计
                        if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                        {
                            //存在参与折扣的菜品
                            if(Cheapbilldetaileds.size()>0){
                                // Reached directly after the row's own line break, so no extra
                                // break is added before the footer.
                                if (!notcheaptotalstr.equals("")) {
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                    dishesDataStr +=notcheaptotalstr+blankStr;
                                    dishesDataStr +=String.format("%.2f", notcheaptotalprice);
                                }
                            }
                        }
                    }
                }
                else{
                    dishesName = "  --"+dishesName;

                    //数量
                    dishesCount = billdetailedlist.getCount();
                    //单价
                    if (billdetailedlist.getFreeflag() == 1) {
                        dishesPrice = String.format("%.2f", 0.00);
                    } else if(billdetailedlist.getDandiscountflag()==1){
                        dishesPrice = String.format("%.2f", ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),billdetailedlist.getRpjiajiaamount())));
                    }
                    else{
                        dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    }
                    //总计
                    dishesTotalPrice = String.format("%.2f", (Double.parseDouble(dishesPrice) * dishesCount)==0.00?0.00:(Double.parseDouble(dishesPrice) * dishesCount));

                    notcheaptotalprice+=Double.parseDouble(dishesTotalPrice);
                    rcAmount+=Double.parseDouble(dishesTotalPrice);
                    //菜品有多个规格时显示规格名
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += "/" + dictionary.getDnname();
                    }

                    int len = (31 - df.format(dishesCount).length()) - 2 - 4;
                    dishesName = dishesName.length()>(len/2)?dishesName.substring(0, len/2):dishesName;
                    dishesName +=" "+"x"+df.format(dishesCount);
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr +=dishesName;
                    dishesDataStr +=blankStr;

                    //总计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr +=blankStr;
                    dishesDataStr+=dishesTotalPrice;


                    //最后一个
                    if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                    {
                        // The last child gets a line break only if a practice line or the
                        // non-discount footer follows.
                        if (billdetailedlist.getPracticeid()!=0||Cheapbilldetaileds.size()>0){
                            dishesDataStr +="\r\n";
                        }
                    }else { //不是最后一个数据，正常换行
                        dishesDataStr +="\r\n";
                    }
                    //口味
                    if (billdetailedlist.getPracticeid()!=0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (practice != null) {
                            dishesName = "    "+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Practice:") + languageDicService.baseDataTranslate(language.getLanguageid(), "practice", practice.getPracticeid(), practice.getPracticename());

                            if(billdetailedlist.getPracticeamount()!=0){
                                if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0){
                                    dishesCount = billdetailedlist.getCount();
                                    dishesPrice = String.format("%.2f", 0.00);
                                    dishesTotalPrice = String.format("%.2f", 0.00);
                                    notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0.00));
                                }else {
                                    if(billdetailedlist.getPracticetype()==0){
                                        dishesCount = billdetailedlist.getCount();
                                    }else {
                                        dishesCount = billdetailedlist.getValuationcount();
                                    }
                                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                    //是否赠送
                                    if (billdetailedlist.getFreeflag() == 1) {
                                        dishesTotalPrice = String.format("%.2f", 0.00);
                                    }
                                    else if(billdetailedlist.getDandiscountflag()==1){
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100),ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount))));
                                    }
                                    else {
                                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                    }
                                    notcheaptotalprice+=Double.parseDouble(dishesTotalPrice);
                                }
                            }else {
                                dishesTotalPrice = "";
                            }
                            if (language.getLanguage().equals("en")){
                                dishesName = dishesName.length()>30?dishesName.substring(0, 30):dishesName;
                            }else {
                                dishesName = dishesName.length()>15?dishesName.substring(0, 15):dishesName;
                            }
                            blankStr = ComputeUtil.getBlank(dishesName, 31);
                            dishesDataStr +=dishesName;
                            dishesDataStr +=blankStr;

                            //总计
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr +=blankStr;
                            dishesDataStr+=dishesTotalPrice;
                            //累加金额
                            if(!StringUtils.isEmpty(dishesTotalPrice)){
                                rcAmount+= Double.valueOf(dishesTotalPrice);
                            }

                            //最后一个
                            if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                            {
                                //厨房
                                if(categoryFlag==1){
                                    dishesDataStr +="\r\n";
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                }

                                if(Cheapbilldetaileds.size()>0&&!notcheaptotalstr.equals("")){  //存在参与折扣的菜品
                                    dishesDataStr +="\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                    dishesDataStr +=notcheaptotalstr+blankStr;
                                    dishesDataStr +=String.format("%.2f", notcheaptotalprice);
                                }
                            }else { //不是最后一个数据，正常换行
                                dishesDataStr +="\r\n";
                            }
                        }
                    }else {
                        //没有口味且为最后一个数据时输出小计
                        if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                        {
                            // Without kitchen subtotals, the non-discount footer still needs both
                            // a discount group and a label.
                            if(categoryFlag==1){
                                //存在参与折扣的菜品
                                if(Cheapbilldetaileds.size()>0){
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal") + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Subtotal");
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                    if (!notcheaptotalstr.equals("")) {
                                        dishesDataStr +="\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                        dishesDataStr +=notcheaptotalstr+blankStr;
                                        dishesDataStr +=String.format("%.2f", notcheaptotalprice);
                                    }
                                }else {
                                    dishesDataStr +="\r\n";
                                    rcName = "****"+rcName;
                                    blankStr = ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);
                                    rcStr =rcName+"小计";
                                    rcStr +=blankStr;
                                    rcStr += String.format("%.2f", rcAmount);
                                    dishesDataStr +=rcStr;
                                }
                            }else {
                                //存在参与折扣的菜品
                                if(Cheapbilldetaileds.size()>0&&!notcheaptotalstr.equals("")){
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                    dishesDataStr +=notcheaptotalstr+blankStr;
                                    dishesDataStr +=String.format("%.2f", notcheaptotalprice);
                                }
                            }

                        }
                    }
                }
            }
        }


        // All receipt text goes into one DishesData remark, so the result is always a JSON array
        // with a single element. The "\r\n" breaks come out escaped inside that JSON string.
        List<DishesData> dishesDatas = new ArrayList<DishesData>();
        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            // A serialisation failure also yields an empty string, the same as empty input.
            return "";
        }
    }

}
