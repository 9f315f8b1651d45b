package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MenudishespriceDao;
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
import com.norsavan.service.BillPrePrintService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that builds the dish section of a printed bill as plain text, sized for 58 mm or
 * 80 mm receipt paper and labelled through languageDicService in the bill's language.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

    Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);

    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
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
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BillPrePrintService billPrePrintService;




    /**
     * 获取菜品列表
     * @param billdetailedlists              账单菜品列表
     * @param categoryFlag                  是否按报表类别分组
     * @return
     */
    private String getDishesDate(int printBlName,int modelType,boolean istoday,Billlist billhui,List<Billdetailedlist> billdetailedlists, Table table,int flag,int billType,int categoryFlag,int papertype, Language language, int secondLanguage,int pdtype) {
        // This pattern has no grouping and no forced decimals, so quantities print as 2, 1.5 or
        // 0.25, never "2.00" or "1,000".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // No dishes returns "", not an empty JSON array.
        if(billdetailedlists == null || billdetailedlists.size() == 0) return "";
        int isglmealmark=0;
        if (billhui.getMealflag()>0){
            isglmealmark=0;
        }

        // Row width in characters: 32 for 58 mm paper, 40 for 80 mm and for any other papertype.
        int pageSize = 40;//一行
        if(papertype == 58){
            pageSize = 32;
        }else if(papertype==80){
            pageSize = 40;
        }
        // Widths used to pad category and group subtotal lines. The 58 mm values are smaller to
        // fit the 32 character row.
        int catenamesize=36;
        int catelastsize=40;
        int cheapsize=16;
        int notcheapsize=14;
        if(papertype == 58){
            catenamesize=28;
            catelastsize=32;
            notcheapsize=6;
            cheapsize=8;
        }
        String dishesDataStr = "";
        String right = "";
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();
        String name = "";
        double number = 0;
        double cheapricetotal = 0;
        double notcheapricetotal = 0;
        String total ="";
        String notpriceTotal ="";
        String price= "";
        String gymmoney = "";
        String gemoney = "";
        String rcName = "";
        double rcMoney = 0;
        int rcFlag = 0;
        // Header columns match the item rows: dish name padded to 18, then quantity, unit price
        // (80 mm only) and amount right-aligned to 5, 8 and 9 columns.
        right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname"),18);
        int dishesnumber = 0;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Dishname");
        dishesDataStr += right;
        right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity"),5);
        dishesDataStr += right;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Quantity");
        if(papertype==80  ) {
            right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice"),8);
            dishesDataStr += right;

            dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Unitprice");
        }
        right = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount"),9);
        dishesDataStr += right;
        dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Amount");

        dishesDataStr += "\r\n";
        // A dash rule exactly pageSize wide separates the header from the items.
        for(int i=0;i<pageSize;i++){
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";
        /*是否组合*/
        if(billdetailedlists.stream().filter(item -> item.getToppingflag()==1).count() > 0) {
            dishesDataStr += billPrePrintService.getToppingDishesPrint(billdetailedlists, flag==1 ? true : false, language, secondLanguage != 0 ? languageDao.getLanguageByid(secondLanguage) : null, categoryFlag == 1 ? true : false, papertype, false, false, pdtype, 0);
        }else {
            int dstype = 0;

            // dstype 3 is the value that switches on the member-discount rules used for grouping
            // and for the subtotal labels.
            dstype = billhui.getDstype();

            // For a bill that is not from today, the header comes from billhui itself: billType 0
            // uses the same object, other types copy its properties into a Bill. For today's bill
            // it is read again by the billid of the first item.
            Bill bill = new Bill();
            Billlist billlist = new Billlist();
            if (!istoday) {
                if(billType==0){
                    billlist = billhui;
                }else{
                    BeanUtils.copyProperties(billhui, bill);
                }

            }else{
                if(billType==0){
                    billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
                }else{
                    bill = billDao.get(billdetailedlists.get(0).getBillid());
                }

            }
            List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();
            List<Billdetailedlist> billdetaileds = new ArrayList<>();

            List<Billdetailedlist> mealdishes = new ArrayList<>();
            mealdishes = billdetailedlists.stream().filter(item-> item.getMealmark() == 1 ).collect(Collectors.toList());

            /*判断菜品是否参与优惠*/
            if(mealdishes.size() == 0){
                for(Billdetailedlist billdetailedlist: billdetailedlists){
                    // Only top-level items are classified. Package children (non-empty
                    // packageitemid) are never visited on their own; they are appended right after
                    // their parent, so they always print in the parent's group and directly under
                    // it.
                    if((billdetailedlist.getPackageitemid() == null || "".equals(billdetailedlist.getPackageitemid()))) {
                        // An item goes into Cheapbilldetaileds here only under member pricing
                        // (dstype 3). Its discount must differ from 100 or its price must differ
                        // from pricea, and it must not be free, a special offer or a single-item
                        // discount. Every other item falls through to the checks below.
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            Cheapbilldetaileds.add(billdetailedlist);
                            /*有套餐*/
                            if (billdetailedlist.getPackageflag() == 1) {
                                // Children are matched by packageitemid equal to the parent's
                                // billdetailedid. They keep the order they have in
                                // billdetailedlists.
                                Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
                                // When count is above 1, some children may belong to a copied
                                // parent row that is not in this list. Those children are looked
                                // up in storage and attached here when their own parent is the
                                // same dish. Every package parent with count above 1 runs this
                                // scan, so two such parents of the same dish each collect the same
                                // children.
                                if(billdetailedlist.getCount()>1) {
                                    for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                        if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                            List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                            if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                // billType 0 reads the list tables through
                                                // billdetailedlistDao; any other value reads through
                                                // billdetailedDao. The same split decides every
                                                // storage lookup in this method.
                                                if(billType==0){
                                                    Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                    if(billdetailedlist2.getDishesid()== billdetailedlist.getDishesid())Cheapbilldetaileds.add(billdetailedlist1);
                                                }else{
                                                    Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                    if(billdetailedlist2.getDishesid().intValue()== billdetailedlist.getDishesid())Cheapbilldetaileds.add(billdetailedlist1);
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Full-price items (discount 100) go to billdetaileds unless they are
                            // in a full-reduction offer. Items with fullcutflag 1 fall through and
                            // end up in Cheapbilldetaileds.
                            if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
                                billdetaileds.add(billdetailedlist);
                                /*有套餐*/
                                if (billdetailedlist.getPackageflag() == 1) {
                                    billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
                                    if(billdetailedlist.getCount()>1) {
                                        for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                            if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                                List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                                if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                    if(billType==0){
                                                        Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                        if(billdetailedlist2.getDishesid()== billdetailedlist.getDishesid())billdetaileds.add(billdetailedlist1);

                                                    }else{
                                                        Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                        if(billdetailedlist2.getDishesid().intValue()== billdetailedlist.getDishesid())billdetaileds.add(billdetailedlist1);

                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Single-item discounts (dandiscountflag 1) also stay out of the
                                // discounted group, again unless full reduction applies.
                                if (billdetailedlist.getDandiscountflag() == 1 && billdetailedlist.getFullcutflag() != 1) {
                                    billdetaileds.add(billdetailedlist);
                                    /*有套餐*/
                                    if (billdetailedlist.getPackageflag() == 1) {
                                        billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));


                                        if(billdetailedlist.getCount()>1) {
                                            for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                                if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                                    List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                                    if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                        if(billType==0){
                                                            Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                            if(billdetailedlist2.getDishesid()== billdetailedlist.getDishesid())billdetaileds.add(billdetailedlist1);

                                                        }else {
                                                            Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                            if (billdetailedlist2.getDishesid().intValue() == billdetailedlist.getDishesid()) billdetaileds.add(billdetailedlist1);

                                                        }
                                                    }
                                                }
                                            }
                                        }


                                    }
                                } else {
                                    // Everything left over goes to the discounted group. That is a
                                    // discount other than 100 without the single-item flag, or any
                                    // full-reduction item.
                                    Cheapbilldetaileds.add(billdetailedlist);
                                    /*有套餐*/
                                    if (billdetailedlist.getPackageflag() == 1) {
                                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));

                                        if(billdetailedlist.getCount()>1) {
                                            for (Billdetailedlist billdetailedlist1 : billdetailedlists) {
                                                if (billdetailedlist1.getPackagezfflag() == 2 || billdetailedlist1.getPackagezfflag() == 1) {//可替换找主菜
                                                    List<Billdetailedlist> bs = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getPackageitemid())).collect(Collectors.toList());
                                                    if (bs.size() == 0) {//复制出来的套餐主菜可加
                                                        if(billType==0){
                                                            Billdetailedlist billdetailedlist2 = billdetailedlistDao.get(billdetailedlist1.getPackageitemid());
                                                            if(billdetailedlist2.getDishesid()== billdetailedlist.getDishesid())Cheapbilldetaileds.add(billdetailedlist1);
                                                        }else{
                                                            Billdetailed billdetailedlist2 = billdetailedDao.get(billdetailedlist1.getPackageitemid());
                                                            if(billdetailedlist2.getDishesid().intValue()== billdetailedlist.getDishesid())Cheapbilldetaileds.add(billdetailedlist1);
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

            }else{
                billdetaileds.addAll(billdetailedlists);
            }

            double rpjiajiaamount=0;
            for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
                rpjiajiaamount = 0;
                name = billdetailedlist.getDishesname();

                if(billdetailedlist.getMealmark()==1) {
                    List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);

                    if (billdetailedMember != null && billdetailedMember.size() > 0) {
                        int isend = 0;
                        double rcamountjl=rcMoney;
                        rcMoney = 0;
                        for (BilldetailedMember bm : billdetailedMember) {

                            if(bm.getPayflag()==1 || bm.getIsback()==1)continue;
                            if (bm.getMembernum() > 0) {
                                Billdetailedlist billdetailedlist1 = new Billdetailedlist();

                                billdetailedlist1.setDishesname(bm.getMembername() + "-" + name);

                                getBilldetaillist(billdetailedlist.getRcid(),bm, billdetailedlist1,isglmealmark==1?1:0,billdetailedlist.getMenuid(),billdetailedlist.getDnid(),billdetailedlist.getSourcetableno());

                                String ptintdishesinfo = getMealmarkdishes(gymmoney, cheapsize,catelastsize, billdetaileds, Cheapbilldetaileds, catenamesize, rcamountjl, rcName, rcFlag, billdetailedlist1,flag,billType,dishesnumber,table,dstype,categoryFlag,papertype,pdtype,language);
                                if (ptintdishesinfo != null && !"".equals(ptintdishesinfo)) {
                                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                    rcFlag = reportcategory.getFatherid();
                                    rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                    gymmoney =  String.format("%.2f", bm.getMembernum() * bm.getPricea().doubleValue()==0?0.00:bm.getMembernum() * bm.getPricea().doubleValue());
                                    if(gymmoney!=null&&!"".equals(gymmoney)){
                                        rcMoney += Double.valueOf(gymmoney)+rpjiajiaamount;
                                    }
                                    dishesnumber++;
                                    dishesDataStr += ptintdishesinfo;
                                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                        dishesDataStr += "\r\n";
                                    }
                                }


                            }
                        }

                    }
                }else {
                    // Items with mealmark 2 print at zero price as top-level rows. The item
                    // objects are changed in place, so callers see the zeroed prices afterwards.
                    if(billdetailedlist.getMealmark()==2) {
                        billdetailedlist.setPackageitemid("");
                        billdetailedlist.setPricea(0.00);
                        billdetailedlist.setPrice(0.00);
                        billdetailedlist.setPracticeamount(0.00);
                    }
                    gemoney = "";
                    name = "";
                    String remark = "";
                    number = 0;
                    price = "";
                    gymmoney = "";
                    right = "";
                    // Two kinds of item print nothing, not even a remark. One is a weighed item
                    // that has not been weighed yet (czcount 0). The other, when flag is 0, is any
                    // item with count 0 or less. With any other flag, negative counts are printed
                    // and get the withdraw prefix.
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {

                    } else {
                        //每一项存在同一个内容
                        name += billdetailedlist.getDishesname();
                        remark = billdetailedlist.getRemark();
                        // A package child prints as an indented "-name×count" row. Its price is
                        // the surcharge rpjiajiaamount, not the dish price, so a child with no
                        // surcharge shows no amount.
                        if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
                            name = "-" + name;
                            number = billdetailedlist.getCount();
                            price = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                            // A product that compares equal to zero is replaced by 0.00 so that
                            // -0.0 (for example -1 × 0.0) never prints as "-0.00".
                            gymmoney = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number);
                            // Each line is added to the total after rounding to two decimals, so
                            // the group total always equals the sum of the printed amounts. For
                            // example, 0.999 prints as 1.00 and adds 1.00.
                            cheapricetotal += Double.parseDouble(gymmoney);
                            rcMoney += Double.parseDouble(gymmoney);


                            if (papertype == 58) {
                                // Child names are cut before the suffixes are added: 10 characters
                                // on 58 mm paper, 14 otherwise. The "/spec" and "×count" suffixes
                                // can still make the row longer.
                                name = name.length() > 10 ? name.substring(0, 10) : name;

                            } else {
                                name = name.length() > 14 ? name.substring(0, 14) : name;
                            }
                            // The spec name (dictionary entry dnid) is added only when the dish
                            // has more than one price on its menu. With a single price the dish
                            // name alone identifies it.
                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }
                            name += "×" + decimalFormat.format(number);
                            dishesDataStr += name;
                            // The amount is shown only when it is not zero. It is right-aligned to
                            // 31 or 39 columns, one less than the 32 or 40 character row width.
                            if (!"".equals(gymmoney) && !"0.00".equals(gymmoney)) {
                                if (papertype == 58) {
                                    right = ComputeUtil.getBlank(name + gymmoney, 31);
                                } else {
                                    right = ComputeUtil.getBlank(name + gymmoney, 39);
                                }

                                dishesDataStr += right;
                                dishesDataStr += gymmoney;
                            }

                            // The second-language name goes on its own line with no numbers. It
                            // prints only when secondLanguage is set and differs from the main
                            // language.
                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }


                            // The group closes on the item whose billdetailedid equals that of the
                            // last item in the group. Closing lines are printed only once, at that
                            // point.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                // The discounted-group total is printed only when the other group
                                // also has items. If every item is in this group, only the
                                // category subtotal closes it.
                                if (billdetaileds.size() > 0) {
                                    // If the last item has a practice, only a line break is
                                    // written here. The practice row printed after it writes the
                                    // closing subtotals instead.
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";

                                            // rcName is prefixed in place. This is safe only
                                            // because this is the last subtotal line for the
                                            // group; the next group starts a new category run.
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);

                                            dishesDataStr += gemoney;

                                        }
                                        // total stays "" when no top-level item set a label. In
                                        // that case no group total line is printed even though
                                        // cheapricetotal was added up.
                                        if (!"".equals(total)) {
                                            dishesDataStr += "\r\n";

                                            right = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                            dishesDataStr += total + right;
                                            dishesDataStr += String.format("%.2f", cheapricetotal);

                                        }
                                        dishesDataStr += "\r\n";
                                    }

                                } else {
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                                        dishesDataStr += "\r\n";
                                    } else {

                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;

                                        }
                                    }

                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }
                        } else {
                            // Only top-level dishes get a number. Package children and practice
                            // rows do not, so a dish, its child and the next dish print as "1.",
                            // "-", "2.".
                            dishesnumber++;
                            if (billdetailedlist.getPackageflag() == 1) {

                                if (billType == 0) {

                                    // For a package parent, rpjiajiaamount collects this row's
                                    // surcharge. With count above 1 it also adds the surcharge of
                                    // every other row of the same dish in the bill that is not in
                                    // billdetailedlists.
                                    rpjiajiaamount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){
                                        /*有套餐*/

                                            List<Billdetailedlist> billdetailedlists1 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                            List<Billdetailedlist> bs = billdetailedlists1.stream().filter(item -> item.getDishesid()==billdetailedlist.getDishesid()).collect(Collectors.toList());
                                            for(Billdetailedlist billdetailedlist1:bs){
                                                if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {

                                                    // flag 0 reads the normal surcharge
                                                    // (getRpjiajiaamount); any other flag reads the
                                                    // returned-item surcharge (getbackRpjiajiaamount).
                                                    if (flag == 0) {
                                                        List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                        double aaa = billdetailedlistDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                        if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                            rpjiajiaamount += aaa;
                                                        }
                                                    } else {
                                                        List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                        double bbb = billdetailedlistDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                        if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                            rpjiajiaamount += bbb;
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                } else {
                                    rpjiajiaamount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){
                                        List<Billdetailed> billdetailedlists1 = billdetailedDao.getByBillid(billdetailedlist.getBillid());
                                        List<Billdetailed> bs = billdetailedlists1.stream().filter(item ->item.getDishesid().equals( billdetailedlist.getDishesid())).collect(Collectors.toList());
                                        for(Billdetailed billdetailedlist1:bs){
                                            if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                                if (flag == 0) {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());
                                                    double aaa = billdetailedDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += aaa;
                                                    }
                                                } else {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());
                                                    double bbb = billdetailedDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += bbb;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }
                            // Each prefix is put in front of the name, so the one added last
                            // prints first. A free item that was returned prints as
                            // "(withdraw)(gift)Name", and the sequence number goes in front of all
                            // of them.
                            if (billdetailedlist.getFreeflag() == 1) {
                                name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(gift)")+  name;

                            }
                            if (billdetailedlist.getCount() < 0) {


                                name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(withdraw)") +  name;
                            }

                            if (billdetailedlist.getFreeflag() != 1) {
                                if (billdetailedlist.getSpecialOffer() == 1){
                                    name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(special)") +  name;

                                }

                            }


                            // The group-total labels come from the item being printed, so the last
                            // top-level item that sets them decides the wording. Items that match
                            // neither condition keep the labels set by earlier items.
                            if (billType == 0) {
                                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                                    total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Participatinginmemberdiscounts");
                                    notpriceTotal = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Donotparticipateinmembershipdiscounts");
                                } else {
                                    // Only items whose discount is not 100 change the labels here.
                                    // Single-item and buy-again discounts also get the discount
                                    // prefix on the name.
                                    if (billdetailedlist.getDiscount() != 100) {
                                        if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1) {
                                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +  name;
                                        }
                                        total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
                                        notpriceTotal = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
                                    }
                                }

                            } else {
                                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                                    total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Participatinginmemberdiscounts");
                                    notpriceTotal = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Donotparticipateinmembershipdiscounts");
                                } else {

                                    if (billdetailedlist.getDiscount() != 100) {
                                        if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1) {
                                                name =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +   name;
                                        }
                                        total =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");

                                        notpriceTotal =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");

                                    }
                                }
                            }

                            // Full reduction overrides whatever labels the member or discount
                            // checks chose for this item.
                            if (billdetailedlist.getFullcutflag() == 1)
                                {    total = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
                                    notpriceTotal =languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"****Subtotalofnonparticipateinthefullreductionofferdishes");

                                }
                            // buyagainflag 2 marks a benefit item; the prefix is wrapped in
                            // brackets here because the message key has none.
                            if (billdetailedlist.getBuyagainflag() == 2) {
                                name = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Benefit") + ")" +  name;
                            }
                            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", 0.00);
                                gymmoney = String.format("%.2f", 0.00);
                                cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getIsnoweighing() == 1) {
                                number = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();//czcount
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:number * billdetailedlist.getPricea());
                                cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(number, billdetailedlist.getPricea())));
                            } else {
                                // Ordinary items are priced at count × pricea, so a withdrawn line
                                // of -2 × 15.00 prints -30.00 and lowers the group total.
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", number * billdetailedlist.getPricea()==0?0.00:number * billdetailedlist.getPricea());
                                cheapricetotal += Double.parseDouble(String.format("%.2f", (number * billdetailedlist.getPricea()==0)?0.00:(number * billdetailedlist.getPricea())));
                            }

                            // Category subtotals print only when categoryFlag is 1. In both
                            // branches rcMoney holds the running amount of the current category.
                            if(categoryFlag == 1){
                                // For a reprint of an earlier bill (printBlName 1, not today), the
                                // category name, amount and name width come from the JSON stored
                                // on the item. They overwrite the values for every item that has
                                // JSON, and no subtotal line is written on a change here.
                                if(printBlName == 1 && !istoday){
                                    if(!StringUtils.isEmpty(billdetailedlist.getRcInformation())){
                                        JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                                        rcName = rcInfoObj.getString("dishestypem");
                                        rcMoney = rcInfoObj.getDoubleValue("dishesamounts");
                                        catenamesize = rcInfoObj.getIntValue("dishescountm");
                                    }
                                }else{
                                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                    // rcFlag 0 means no category run has started. The first item
                                    // starts a run with its parent category (fatherid) and its own
                                    // amount.
                                    if (rcFlag == 0) {
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                    } else if (rcFlag != reportcategory.getFatherid()) {
                                        // The subtotal line is "****Name Subtotal" with the amount
                                        // right-aligned to catenamesize columns. gemoney is "" at
                                        // this point, so += starts a new line of text.
                                        right = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catenamesize);
                                        gemoney +="****" +   rcName;
                                        gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                        gemoney += right;
                                        gemoney += String.format("%.2f", rcMoney);
                                        gemoney += "\r\n";
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                        dishesDataStr += gemoney;
                                    } else {
                                        // Same category as the previous item: only the running
                                        // subtotal grows.
                                        rcMoney += Double.valueOf(gymmoney);
                                    }
                                }


                            }
                            name = dishesnumber + "." + name;

                            // This returns the numbered name plus padding to 18 columns. A long
                            // name may be wrapped, and then the padding is measured on its last
                            // line.
                            String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                            dishesDataStr += dishesNameVal;
                            // The columns after the name are quantity (5), unit price (8, 80 mm
                            // only) and amount (9). On 80 mm that is 18 + 5 + 8 + 9 = 40, the full
                            // row; on 58 mm it is 18 + 5 + 9 = 32.
                            right = ComputeUtil.getBlank(decimalFormat.format(number), 5);
                            dishesDataStr += right;
                            dishesDataStr += decimalFormat.format(number);
                            if (papertype == 80) {
                                right = ComputeUtil.getBlank(price, 8);
                                dishesDataStr += right;
                                dishesDataStr += price;
                            }

                            right = ComputeUtil.getBlank(gymmoney, 9);
                            dishesDataStr += right;
                            dishesDataStr += gymmoney;

                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }

                            // The closing lines of the discounted group are written after the last
                            // item's row, or after its practice row if it has one.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {

                                    dishesDataStr += "\r\n";
                                } else {


                                    // Both branches print the category subtotal. Only when the
                                    // other group has items is the group total added, followed by
                                    // a trailing line break.
                                    if (billdetaileds.size() > 0) {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+ String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }
                                        if (!"".equals(total)) {
                                            dishesDataStr += "\r\n";
                                            right = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                            dishesDataStr += total + right;
                                            dishesDataStr += String.format("%.2f", cheapricetotal);
                                        }
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal")+ String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }

                                    }
                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }

                        }


                        // practiceid "0" means no practice. Otherwise a practice row follows the
                        // dish row and goes into both the category subtotal and the group total.
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {


                            String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(), language,"Practice:");
                            // An empty practice text prints no practice row in this group, and the
                            // closing lines then rely on the dish row that was already written.
                            if (!"".equals(prs)) {

                                //每一项存在同一个内容
                                {
                                    name = prs;
                                    // Practices on package items are indented by one space so they
                                    // line up under the "-" child rows.
                                    if (billdetailedlist.getPackagezfflag() != 0) {
                                        name = " " + name;
                                    }

                                    // Practices on package children and on unweighed items print
                                    // at zero, so extra charges are counted once on the parent
                                    // row.
                                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", 0.00);
                                        gymmoney = String.format("%.2f", 0.00);
                                        cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                                    } else if (billdetailedlist.getPracticetype() == 0) {

                                        // practicetype 0 is charged per portion: 2.00 × count 3 =
                                        // 6.00.
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", billdetailedlist.getPracticeamount()*number);
                                        cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*number));

                                    } else {
                                        // Other practice types are charged per valuationcount. For
                                        // example, 1.50 × 4 = 6.00 whatever the portion count is.
                                        number = billdetailedlist.getValuationcount();
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", (ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                        cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                    }

                                    String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                                    dishesDataStr += dishesNameVal;

                                    // As with child rows, a zero practice amount is not printed,
                                    // and a non-zero one is right-aligned to 31 or 39 columns.
                                    if (!"".equals(gymmoney)&&!"0.00".equals(gymmoney)) {
                                        if(papertype==58){
                                            right = ComputeUtil.getBlank( name +gymmoney, 31);
                                        }else{
                                            right = ComputeUtil.getBlank( name +gymmoney, 39);
                                        }


                                        dishesDataStr += right;
                                        dishesDataStr += gymmoney;
                                    }
                                    // The practice amount joins the running category subtotal even
                                    // when categoryFlag is 0. In that case rcMoney is simply never
                                    // printed.
                                    rcMoney += Double.valueOf(gymmoney);

                                    if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                        // The second-language practice text is fetched with that
                                        // language's own record, so the "Practice:" label is
                                        // translated as well.
                                        Language secondLan = languageDao.getLanguageByid(secondLanguage);
                                        prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(), secondLan,"Practice:");
                                        dishesDataStr += "\r\n";
                                        dishesDataStr += prs;
                                    }



                                    // The closing lines for the group are written here when the
                                    // last item carries a practice, because its dish row only
                                    // wrote a line break.
                                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                        if (billdetaileds.size() > 0) {
                                            if (categoryFlag == 1) {
                                                dishesDataStr += "\r\n";
                                                rcName = "****" + rcName;
                                                right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                                gemoney = rcName;
                                                gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                                gemoney += right;
                                                gemoney += String.format("%.2f", rcMoney);
                                                dishesDataStr += gemoney;
                                            }
                                            if (!"".equals(total)) {
                                                dishesDataStr += "\r\n";
                                                right = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                                dishesDataStr += total + right;
                                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                            }
                                            dishesDataStr += "\r\n";
                                        } else {
                                            if (categoryFlag == 1) {
                                                dishesDataStr += "\r\n";
                                                rcName = "****" + rcName;
                                                right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                                gemoney = rcName;
                                                gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                                gemoney += right;
                                                gemoney += String.format("%.2f", rcMoney);
                                                dishesDataStr += gemoney;
                                            }

                                        }

                                    } else {
                                        dishesDataStr += "\r\n";
                                    }

                                }

                            }
                        }
                        // The remark goes after the dish and any practice row. It is laid out
                        // against the full row width pageSize.
                        dishesDataStr = printCheckOutDishesRemark(modelType, language, pageSize, dishesDataStr, remark);
                    }
                }
            }
            // The category run restarts for the second group, so its first item opens a new
            // subtotal. A category shared by both groups gets one subtotal line in each group.
            rcFlag = 0;
            for (Billdetailedlist billdetailedlist : billdetaileds) {
                rpjiajiaamount = 0;
                name = billdetailedlist.getDishesname();

                if(billdetailedlist.getMealmark()==1) {

                    List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForprint(billdetailedlist);

                    if (billdetailedMember != null && billdetailedMember.size() > 0) {
                        int isend = 0;
                        // rcMoney is saved before it is set to 0, so that
                        // getnochaearpMealmarkdishes still receives the amount of the run that was
                        // open before this shared meal.
                        double rcamountjl=rcMoney;
                        rcMoney = 0;
                        for (BilldetailedMember bm : billdetailedMember) {
                            // Only member shares that are already paid are skipped here. Returned
                            // shares and shares with a zero member count are still passed to
                            // getnochaearpMealmarkdishes.
                            if(bm.getPayflag()==1)continue;

                            Billdetailedlist billdetailedlist1 = new Billdetailedlist();
                            // Each share prints as "member-dish" in a row of its own, built from a
                            // fresh Billdetailedlist filled by getBilldetaillist.
                            billdetailedlist1.setDishesname(bm.getMembername() + "-" + name);
                            getBilldetaillist(billdetailedlist.getRcid(),bm, billdetailedlist1,isglmealmark==1?1:0,billdetailedlist.getMenuid(),billdetailedlist.getDnid(),billdetailedlist.getSourcetableno());
                            String printdishesinfo = getnochaearpMealmarkdishes(gymmoney, notcheapsize,catelastsize, billdetaileds, Cheapbilldetaileds, catenamesize, rcamountjl, rcName, rcFlag, billdetailedlist1,flag,billType,dishesnumber,table,dstype,categoryFlag,papertype,language);
                            // An empty or null result means the share prints nothing. It then
                            // leaves the category, the numbering and rcMoney unchanged.
                            if (printdishesinfo != null && !"".equals(printdishesinfo)) {
                                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                rcFlag = reportcategory.getFatherid();
                                rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                // A share costs membernum × pricea, for example 3 × 12.50 = 37.50,
                                // with -0.0 shown as 0.00. rpjiajiaamount is still 0 from the top
                                // of this pass, so only the share amount is added.
                                gymmoney =  String.format("%.2f", bm.getMembernum() * bm.getPricea().doubleValue()==0?0.00:bm.getMembernum() * bm.getPricea().doubleValue());
                                if(gymmoney!=null&&!"".equals(gymmoney)){
                                    rcMoney += Double.valueOf(gymmoney)+rpjiajiaamount;
                                }
                                dishesnumber++;
                                dishesDataStr += printdishesinfo;
                                // A line break follows a share only when its meal item is the last
                                // item in the group.
                                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                    dishesDataStr += "\r\n";
                                }


                            }
                        }

                    }
                }else {
                    // This clears packageitemid to null, where the first loop uses "". Both pass
                    // the null-or-empty checks below as a top-level item.
                    if (billdetailedlist.getMealmark() == 2) {
                        billdetailedlist.setPackageitemid(null);
                        billdetailedlist.setPricea(0.00);
                        billdetailedlist.setPrice(0.00);
                        billdetailedlist.setPracticeamount(0.00);
                    }
                    gemoney = "";
                    name = "";
                    String remark = "";
                    number = 0;
                    price = "";
                    gymmoney = "";
                    right = "";
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {

                    } else {
                        //每一项存在同一个内容
                        name += billdetailedlist.getDishesname();
                        remark = billdetailedlist.getRemark();

                        // Package children in the non-discounted group follow the same layout as
                        // above but add to notcheapricetotal.
                        if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
                            name =  "-" + name;
                            number = billdetailedlist.getCount();
                            price = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                            gymmoney = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number);
                            notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number));
                            rcMoney += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * number==0?0.00:billdetailedlist.getRpjiajiaamount() * number));
                            if (papertype == 58) {
                                name = name.length() > 10 ? name.substring(0, 10) : name;
                            } else {
                                name = name.length() > 14 ? name.substring(0, 14) : name;
                            }
                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }

                            name += "×" + decimalFormat.format(number);

                            dishesDataStr += name;

                            if (!"".equals(gymmoney) && !"0.00".equals(gymmoney)) {
                                if(papertype==58){
                                    right = ComputeUtil.getBlank( name +gymmoney, 31);
                                }else{
                                    right = ComputeUtil.getBlank( name +gymmoney, 39);
                                }
                                dishesDataStr += right;
                                dishesDataStr += gymmoney;
                            }

                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }

                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                // The non-discounted total is printed only when the discounted
                                // group also has items. Otherwise the bill has a single group and
                                // its grand total is printed by the caller.
                                if (Cheapbilldetaileds.size() > 0) {
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                                        dishesDataStr += "\r\n";
                                    } else {

                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }

                                        // notpriceTotal is "" unless some item in the discounted
                                        // pass set it, so a bill with no discounted items never
                                        // prints this line.
                                        if (!"".equals(notpriceTotal)) {
                                            dishesDataStr += "\r\n";
                                            right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                            dishesDataStr += notpriceTotal + right;
                                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                                        }
                                    }

                                } else {

                                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }
                                    }

                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }

                        } else {
                            dishesnumber++;
                            if (billdetailedlist.getPackageflag() == 1) {

                                if (billType == 0) {
                                    rpjiajiaamount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){


                                        List<Billdetailedlist> billdetailedlists1 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                        List<Billdetailedlist> bs = billdetailedlists1.stream().filter(item -> item.getDishesid() == billdetailedlist.getDishesid()).collect(Collectors.toList());
                                        for(Billdetailedlist billdetailedlist1:bs){
                                            if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                                if (flag == 0) {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double aaa = billdetailedlistDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += aaa;
                                                    }
                                                } else {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double bbb = billdetailedlistDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += bbb;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    rpjiajiaamount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                                    if(billdetailedlist.getCount() > 1){
                                        List<Billdetailed> billdetailedlists1 = billdetailedDao.getByBillid(billdetailedlist.getBillid());
                                        List<Billdetailed> bs = billdetailedlists1.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                        for(Billdetailed billdetailedlist1:bs){
                                            if(!billdetailedlist1.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                                if (flag == 0) {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double aaa = billdetailedDao.getRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += aaa;
                                                    }
                                                } else {
                                                    List<Billdetailedlist> billdetailedmembers = billdetailedlists.stream().filter(item -> item.getBilldetailedid().equals(billdetailedlist1.getBilldetailedid())).collect(Collectors.toList());

                                                    double bbb = billdetailedDao.getbackRpjiajiaamount(billdetailedlist1.getBilldetailedid());
                                                    if(billdetailedmembers==null || billdetailedmembers.size()==0) {
                                                        rpjiajiaamount += bbb;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                            if (menudishesprice.size() > 1) {
                                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                                name += "/" + languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
                            }
                            if (billdetailedlist.getFreeflag() == 1) {

                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(gift)") + name;
                            }
                            // The full-reduction prefix is used only in this group. In the
                            // discounted pass, full reduction changes the subtotal labels instead.
                            if (billdetailedlist.getFullcutflag() == 1) {

                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(full)") + name;
                            }
                            if (billdetailedlist.getCount() < 0) {

                                name =  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(withdraw)") + name;
                            }


                            if (billdetailedlist.getFreeflag() != 1) {
                                if (billdetailedlist.getSpecialOffer() == 1){
                                    name = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(special)") +name;}
                            }



                            // 不参与会员优惠、但有折扣且为单品折扣或再买优惠的菜品
                            if (billType == 0) {
                                // The discount prefix goes only on items that miss the
                                // member-discount test, have a discount other than 100, and are
                                // single-item or buy-again discounts. This is the same test the
                                // discounted pass uses for its labels.
                                if (!(dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) && billdetailedlist.getDiscount() != 100 && (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1)) {
                                    name = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +name;
                                }
                            } else {
                                if (!(dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) && billdetailedlist.getDiscount() != 100 && (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() == 1)) {
                                    name = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"(discount)") +name;
                                }
                            }

                            if (billdetailedlist.getBuyagainflag() == 2) {
                                name = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Benefit") + ")" +name;
                            }

                            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", 0.00);
                                gymmoney = String.format("%.2f", 0.00);
                                notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getIsnoweighing() == 1) {
                                number = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();//czcount
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(number, billdetailedlist.getPricea()));
                                notcheapricetotal += Double.parseDouble(String.format("%.2f",( ComputeUtil.mul(number, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(number, billdetailedlist.getPricea()))));
                            } else {
                                number = billdetailedlist.getCount();//count
                                price = String.format("%.2f", billdetailedlist.getPricea());
                                gymmoney = String.format("%.2f", number * billdetailedlist.getPricea()==0?0.00:number * billdetailedlist.getPricea());
                                notcheapricetotal += Double.parseDouble(String.format("%.2f", (number * billdetailedlist.getPricea()==0?0.00:number * billdetailedlist.getPricea())));
                            }

                            if(categoryFlag == 1){
                                // As in the first pass, stored category JSON replaces the name,
                                // amount and width for reprints of earlier bills.
                                if(printBlName == 1 && !istoday){
                                    if(!StringUtils.isEmpty(billdetailedlist.getRcInformation())){
                                        JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                                        rcName = rcInfoObj.getString("dishestypem");
                                        rcMoney = rcInfoObj.getDoubleValue("dishesamounts");
                                        catenamesize = rcInfoObj.getIntValue("dishescountm");
                                    }
                                }else{
                                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                                    // Category runs in this group follow the same rule: subtotals
                                    // break on a change of parent category and depend on items of
                                    // one category being next to each other.
                                    if (rcFlag == 0) {
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                    } else if (rcFlag != reportcategory.getFatherid()) {
                                        right = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catenamesize);
                                        gemoney +="****" +   rcName;
                                        gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                        gemoney += right;
                                        gemoney += String.format("%.2f", rcMoney);
                                        gemoney += "\r\n";
                                        rcFlag = reportcategory.getFatherid();
                                        rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(), reportcategory.getFathername());
                                        rcMoney = Double.valueOf(gymmoney);
                                        dishesDataStr += gemoney;
                                    } else {
                                        rcMoney += Double.valueOf(gymmoney);
                                    }

                                }
                            }

                            name = dishesnumber + "." + name;

                            String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                            dishesDataStr += dishesNameVal;
                            right = ComputeUtil.getBlank(decimalFormat.format(number), 5);
                            dishesDataStr += right;
                            dishesDataStr += decimalFormat.format(number);
                            if (papertype == 80) {
                                right = ComputeUtil.getBlank(price, 8);
                                dishesDataStr += right;
                                dishesDataStr += price;
                            }
                            right = ComputeUtil.getBlank(gymmoney, 9);
                            dishesDataStr += right;
                            dishesDataStr += gymmoney;

                            if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                dishesDataStr += "\r\n";
                                dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes", billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
                            }

                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                if (Cheapbilldetaileds.size() > 0) {
                                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                                        dishesDataStr += "\r\n";
                                    } else {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }

                                        if (!"".equals(notpriceTotal)) {
                                            dishesDataStr += "\r\n";
                                            right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                            dishesDataStr += notpriceTotal + right;
                                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                                        }

                                    }

                                } else {

                                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                                        dishesDataStr += "\r\n";
                                    } else {

                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);
                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                        }
                                    }

                                }

                            } else {
                                dishesDataStr += "\r\n";
                            }

                        }

                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {


                            String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(), language,"Practice:");
                            if (practice != null) {

                                //每一项存在同一个内容
                                {
                                    name = prs;
                                    if (billdetailedlist.getPackagezfflag() != 0) {
                                        name = " " + name;
                                    }
                                    // Practice pricing follows the first pass: zero for package
                                    // children and unweighed items, per count for practicetype 0,
                                    // otherwise per valuationcount.
                                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", 0.00);
                                        gymmoney = String.format("%.2f", 0.00);
                                        notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                                    } else if (billdetailedlist.getPracticetype() == 0) {
                                        number = billdetailedlist.getCount();//count
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", billdetailedlist.getPracticeamount() * number);
                                        notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * number));

                                    } else {

                                        number = billdetailedlist.getValuationcount();
                                        price = String.format("%.2f", billdetailedlist.getPracticeamount());
                                        gymmoney = String.format("%.2f", (ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                        notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),number)));
                                    }

                                    String dishesNameVal = dishesNameForPrintControl(name, papertype, pdtype, language, right);
                                    dishesDataStr += dishesNameVal;
                                    // Here the padding is measured on the amount alone, using 14
                                    // columns on 58 mm paper and 22 otherwise, not on name plus
                                    // amount.
                                    if (!"".equals(gymmoney)&&!"0.00".equals(gymmoney) ) {
                                        if(papertype==58){
                                            right = ComputeUtil.getBlank( gymmoney, 14);
                                        }else{
                                            right = ComputeUtil.getBlank(gymmoney, 22);}

                                        dishesDataStr += right;
                                        dishesDataStr += gymmoney;
                                    }
                                    rcMoney += Double.valueOf(gymmoney);

                                    if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
                                        Language secondLan = languageDao.getLanguageByid(secondLanguage);
                                        prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(), secondLan,"Practice:");
                                        dishesDataStr += "\r\n";
                                        dishesDataStr += prs;
                                    }


                                    // When the practice row closes the group, the category
                                    // subtotal comes first and then the non-discounted total. The
                                    // total appears only if the discounted group has items and a
                                    // label is set.
                                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                        if (categoryFlag == 1) {
                                            dishesDataStr += "\r\n";
                                            rcName = "****" + rcName;
                                            right = ComputeUtil.getBlank(rcName +  languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal") + String.format("%.2f", rcMoney), catelastsize);

                                            gemoney = rcName;
                                            gemoney += languageDicService.getMessageSourceNameForPrint(language.getLanguage(),language.getCountry(),"Subtotal");
                                            gemoney += right;
                                            gemoney += String.format("%.2f", rcMoney);
                                            dishesDataStr += gemoney;
                                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notpriceTotal)) {
                                                dishesDataStr += "\r\n";
                                                right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                                dishesDataStr += notpriceTotal + right;
                                                dishesDataStr += String.format("%.2f", notcheapricetotal);
                                            }



                                        } else {
                                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notpriceTotal)) {
                                                dishesDataStr += "\r\n";
                                                right = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                                dishesDataStr += notpriceTotal + right;
                                                dishesDataStr += String.format("%.2f", notcheapricetotal);

                                            }
                                        }

                                    } else {
                                        dishesDataStr += "\r\n";
                                    }


                                }
                            }
                        }

                        dishesDataStr = printCheckOutDishesRemark(modelType, language, pageSize, dishesDataStr, remark);
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(dishesDataStr) && dishesDataStr.endsWith("\r\n")) {
            dishesDataStr.substring(dishesDataStr.length()-4);
        }

        // The whole text goes into the remark of a single DishesData and is returned as a
        // one-element JSON array.
        List<DishesData> dishesDatas = new ArrayList<>();

        DishesData dishesData1 = new DishesData();
        dishesData1.setRemark(dishesDataStr);

        dishesDatas.add(dishesData1);
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            return "";
        }

    }


    /**
     * 菜名截取并补齐空格
     */
    private String dishesNameForPrintControl(String dishesName, int papertype, int pdtype, Language language, String blankStr) {

        // Names up to 9 characters are padded to 18 columns as they are. pdtype 2 pads them with
        // getNameBlank instead of getBlank.
        if(dishesName.length() <= 9) {
            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
            blankStr = pdtype == 2 ? ComputeUtil.getNameBlank(dishesName, 18) :ComputeUtil.getBlank(dishesName, 18);
        }else{
            int gbkLen = 0;
            try {
                // GBK takes 1 byte per ASCII character and 2 per Chinese character, so the byte
                // count stands in for the printed width. If GBK is unavailable, gbkLen stays 0 and
                // the name is treated as fitting on one line.
                gbkLen = dishesName.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                logger.info("菜品（{}）--getBytes('GBK')错误！", dishesName);
            }
            // 58 mm paper with pdtype 2 allows 16 bytes on the first line, where other cases allow
            // 18. Names of 17 or 18 bytes are padded on the text after their first 9 characters.
            if (papertype == 58 && pdtype == 2) {
                if (gbkLen <= 16) {
                    blankStr = ComputeUtil.getNameBlank(dishesName, 18);
                } else if (language != null && "en".equals(language.getLanguage())) {
                    blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 18);
                } else if (gbkLen == 17 || gbkLen == 18) {
                    blankStr = ComputeUtil.getNameBlank(dishesName.substring(9), 18);
                } else {
                    // Starting at gbkLen / 18 × 9 skips 9 characters for every full 18 bytes, so
                    // the padding fits the last printed line. For example, 40 bytes skip 18
                    // characters. Each character takes at most 2 GBK bytes, so this start never
                    // passes the end of the name.
                    blankStr = ComputeUtil.getNameBlank(dishesName.substring(gbkLen / 18 * 9), 18);
                }
            } else {
                if (gbkLen <= 18) {
                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                } else if (language != null && "en".equals(language.getLanguage())) {
                    blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 18);
                } else {
                    blankStr = ComputeUtil.getBlank(dishesName.substring(gbkLen / 18 * 9), 18);
                }
            }
           // Only long names go through newlineDishesname. The padding computed above is appended
           // after the wrapped text.
           dishesName = newlineDishesname(dishesName, papertype,0, language, pdtype);
        }
        return dishesName + blankStr;
    }
    
}
