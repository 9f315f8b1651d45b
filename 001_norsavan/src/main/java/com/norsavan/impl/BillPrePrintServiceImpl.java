/*
 * Builds the plain-text dish section of a bill receipt: one numbered line per dish with count,
 * unit price and amount, followed by its topping and practice lines, optional second-language
 * lines and, on request, per-category subtotal lines. getToppingDishesPrint walks the bill rows in
 * order and tracks the current report category. It hands each row to forEachItems, which picks a
 * one-line layout or, on wide paper with enterLine set, a layout that puts the figures on a line
 * of their own. Rows with a nonzero packageitemid are set-meal members: they are unnumbered,
 * prefixed with '-', and priced from rpjiajiaamount.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
import com.norsavan.common.utils.PrintUtils;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.BilldetailedTopping;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Language;
import com.norsavan.model.Menudishesprice;
import com.norsavan.service.BillPrePrintService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that keeps no per-bill state in fields, so every public call builds and returns a
 * fresh string and calls need no set order.
 */
@Service
public class BillPrePrintServiceImpl implements BillPrePrintService {

    private Logger log= LoggerFactory.getLogger(this.getClass());

    /**
     * Supplies translated dish, topping and spec names through baseDataTranslate, and localized
     * fixed labels such as Subtotal, (gift) or Quantity.
     */
    @Autowired
    private LanguageDicService languageDicService;
    /**
     * Looked up for every row: when the row's menu lists more than one price entry for the dish,
     * the spec name is appended to the dish name.
     */
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    /**
     * Turns a row's practice id into the practice name text for a given language.
     */
    @Autowired
    private PreCheckPrintService printService;
    /**
     * Gives the category name printed on subtotal lines.
     */
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    /**
     * Fallback source of a spec name when the row carries none.
     */
    @Autowired
    private DictionaryDao dictionaryDao;

    //小票一行40个字符
    public static final int bigPaperSize = 40;//一行字符总长度
    /**
     * Share of the line given to the dish-name column: (int)(40 × 0.45) = 18 on wide paper and
     * (int)(32 × 0.45) = 14 on 58 mm paper; longer names are wrapped by forEachEnterLine.
     */
    public static final double dishPercent = 0.45;
    /**
     * Used only by the header: (int)(40 × 0.575) = 23, the same width getDish_CountPrintStr pads
     * name plus count to.
     */
    public static final double dish_count_percent = 0.575;
    public static final double pricePercent = 0.2;
    /**
     * Amount column in the header: (int)(40 × 0.225) = 9, matching the 9-column total field of
     * item lines, or (int)(32 × 0.225) = 7 on 58 mm paper.
     */
    public static final double totalPercent = 0.225;
    /**
     * Compared against String.format("%.2f") output; set-meal member totals and practice amounts
     * equal to it are left off instead of printed.
     */
    public static String ZEROTOTALSALEPRICE = "0.00";//总价为0的时候特殊处理

    //58mm小票一行32个字符
    public static final int smallPaperSize = 32;
    /**
     * Width a set-meal member's amount is aligned to in the wrapped layout.
     */
    public static final int packagedetailsize = 28;//套餐明细宽度
    public static final double dishEnterLinePercent = 0.275;
    public static final double priceEnterLinePercent = 0.175;
    public static final double totalEnterLinePercent = 0.55;

    /**
     * 获取菜和加料
     * @param billdetailedlists
     * @param isBackPrint
     * @param language
     * @param secondLanguage
     * @param categoryFlag
     * @param paperSize
     * @param enterLine
     * @param printType
     * @return
     */
    @Override
    public String getToppingDishesPrint(List<Billdetailedlist> billdetailedlists,
                                        boolean isBackPrint,
                                        Language language,
                                        Language secondLanguage,
                                        boolean categoryFlag,
                                        int paperSize,
                                        boolean enterLine,
                                        boolean preLookPrint,
                                        int pdtype,
                                        int printType) {
        String temp = "";

        if (!isBackPrint) {//结账时，去除退菜单
            // Removes every row with backflag 1 or a negative count from the caller's list itself,
            // so withdrawn dishes neither print nor count toward subtotals.
            billdetailedlists.removeAll(billdetailedlists.stream().filter(i -> i.getBackflag() == 1 || i.getCount() < 0).collect(Collectors.toList()));
        }
        // Prints counts without trailing zeros: 2.0 becomes "2" and 1.5 stays "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // Category of the last top-level row seen; 0 means none yet, and doCategoryPrint prints
        // nothing for 0.
        int rcfid = 0;
        // Advanced only by top-level rows, so set-meal members follow their parent without taking
        // a number of their own.
        int dishNo = 0;
        for (int num = 0; num < billdetailedlists.size(); num++) {
            String categortPrintStr = "";
            String lastCategoryPrintStr = "";
            if (categoryFlag) {//分类小计
                //如果当前菜的分类和前一个不同，则是第一条数据，如果该菜是最后一条数据，则打印该菜对应的分类
                if ((num == (billdetailedlists.size() - 1)) || (billdetailedlists.get(num).getPackageitemid() == null || billdetailedlists.get(num).getPackageitemid() == 0)) {
                    if (num == (billdetailedlists.size() - 1)) {
                        // The last row is a set-meal member and no top-level row has set a
                        // category yet, so the member's own category is used.
                        if (rcfid == 0 && (billdetailedlists.get(num).getPackageitemid() != null && billdetailedlists.get(num).getPackageitemid() != 0)) {//比如-tea
                            lastCategoryPrintStr = doCategoryPrint(billdetailedlists, billdetailedlists.get(num).getRcfid(), language, paperSize, enterLine, printType);
                        } else {
                            // Otherwise the last row's own category when it is top-level, or the
                            // tracked category of the parent it belongs to.
                            lastCategoryPrintStr = doCategoryPrint(billdetailedlists, (billdetailedlists.get(num).getPackageitemid() == null || billdetailedlists.get(num).getPackageitemid() == 0) ? billdetailedlists.get(num).getRcfid() : rcfid, language, paperSize, enterLine, printType);
                        }
                    }
                    if (billdetailedlists.get(num).getPackageitemid() == null || billdetailedlists.get(num).getPackageitemid() == 0) {//bill_dishes
                        // A top-level row in a new category closes the previous one, whose
                        // subtotal is printed before this dish's lines.
                        if (rcfid != 0 && rcfid != billdetailedlists.get(num).getRcfid()) {
                            categortPrintStr = doCategoryPrint(billdetailedlists, rcfid, language, paperSize, enterLine, printType);
                        }
                    }
                    rcfid = billdetailedlists.get(num).getRcfid();
                }
            }
            if (billdetailedlists.get(num).getPackageitemid() == null || billdetailedlists.get(num).getPackageitemid() == 0) {
                dishNo += 1;
            }
            // dishNo is passed for set-meal members too, but their layouts do not print it.
            String dishPrintStr = forEachItems(billdetailedlists.get(num), dishNo, decimalFormat, language, secondLanguage, paperSize, enterLine, preLookPrint, pdtype, printType);

            // Per row: the previous category's subtotal if one closed here, the row's own lines,
            // then for the last row its own category's subtotal.
            temp = temp + categortPrintStr + dishPrintStr + lastCategoryPrintStr;
        }
        // Trims one trailing CRLF, so the returned section ends without a line break.
        if (temp.endsWith("\r\n")) {
            temp = temp.substring(0, temp.length() - 2);
        }
        return temp;
    }

    /**
     * Builds one subtotal line, "****" + category name + localized Subtotal, padded and followed
     * by the category sum; returns an empty string for category 0. The sum covers only top-level
     * rows of the category, but pulls in their set-meal members' surcharges and toppings by
     * matching each member's packageitemid to the parent's billdetailedid.
     */
    private String doCategoryPrint(List<Billdetailedlist> billdetailedlists, int rcfid, Language language, int paperSize, boolean enterLine, int printType) {
        String addPrint = "";
        if (rcfid != 0) {
            String name = "****" + reportcategoryDao.get(rcfid).getRcname() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Subtotal");
            double categorySale = 0;
            // One-line mode, per top-level row: pricea × (czcount when weighed, else count), plus
            // practiceamount × count (valuationcount when practicetype is not 0) if a practice is
            // set, plus the row's own toppingpricea when toppingflag is 1, plus for set meals each
            // member's rpjiajiaamount × count and each topped member's toppingpricea. No gift or
            // discount is applied here.
            if (!enterLine) {
                categorySale = billdetailedlists.stream().filter(i -> (i.getPackageitemid() == null || i.getPackageitemid() == 0) && i.getRcfid() == rcfid).mapToDouble(o ->
                        ComputeUtil.add(
                                o.getPackageflag() == 1 ? billdetailedlists.stream().filter(packitem -> Objects.equals(packitem.getPackageitemid(),
                                                o.getBilldetailedid()) && packitem.getToppingflag() == 1)
                                        .mapToDouble(packItemTop -> packItemTop.getToppingpricea())
                                        .sum() : 0.00,
                                ComputeUtil.add(
                                        o.getToppingflag() == 1 ? o.getToppingpricea() : 0.00,
                                        ComputeUtil.add(
                                                o.getPackageflag() == 1 ? billdetailedlists.stream().filter(packitem -> Objects.equals(packitem.getPackageitemid(),
                                                        o.getBilldetailedid()))
                                                        .mapToDouble(z -> ComputeUtil.mul(z.getRpjiajiaamount(), z.getCount()))
                                                        .sum() : 0.00,
                                                ComputeUtil.add(
                                                        ComputeUtil.add(
                                                                (o.getPackageitemid() == null || o.getPackageitemid() == 0) ? 0.00 : o.getWeightpricea(),
                                                                ComputeUtil.mul(o.getPricea(),
                                                                        o.getIsnoweighing() == 1 ? o.getCzcount() : o.getCount())),
                                                        (!Objects.equals(0, o.getPracticeid()) && (o.getPackageitemid() == null || o.getPackageitemid() == 0) ? ComputeUtil.mul(o.getPracticeamount(),
                                                                o.getPracticetype() == 0 ? o.getCount() : o.getValuationcount()) : 0)))))).sum();
            } else {
                // Wrapped mode recomputes each top-level row from price rather than pricea, and
                // honours printType.
                List<Billdetailedlist> conculateItems = billdetailedlists.stream().filter(i -> (i.getPackageitemid() == null || i.getPackageitemid() == 0) && i.getRcfid() == rcfid).collect(Collectors.toList());
                for (Billdetailedlist conculateItem : conculateItems) {
                    double itemPrice = 0.00;//明细价格
                    // printType 1: gift rows keep a base of 0.00; other rows take price × quantity
                    // plus practice and member surcharges, then the single-item and the
                    // second-item discounts are applied one after the other; e.g. 20.00 with
                    // discount 80 and buyagaindiscount 50 gives 20 × 0.8 × 0.5 = 8.00.
                    if (printType == 1) {//折后
                        if (!(conculateItem.getFreeflag() == 1)) {//非赠送
                            itemPrice = ComputeUtil.mul(conculateItem.getPrice(), conculateItem.getIsnoweighing() == 1 ? conculateItem.getCzcount() : conculateItem.getCount());
                            if (!Objects.equals(conculateItem.getPracticeid(), 0) && conculateItem.getPracticeamount() != 0) {
                                itemPrice = ComputeUtil.add(itemPrice, ComputeUtil.mul(conculateItem.getPracticeamount(),
                                        conculateItem.getPracticetype() == 0 ? conculateItem.getCount() : conculateItem.getCzcount()));
                            }
                            if (conculateItem.getPackageflag() == 1) {//套餐
                                double packItemPrice = billdetailedlists.stream().filter(packitem -> Objects.equals(packitem.getPackageitemid(), conculateItem.getBilldetailedid()))
                                        .mapToDouble(z -> ComputeUtil.mul(z.getRpjiajiaamount(), z.getCount()))
                                        .sum();
                                itemPrice = ComputeUtil.add(itemPrice, packItemPrice);
                            }
                            if (conculateItem.getDandiscountflag() == 1) {//单品折扣
                                itemPrice = ComputeUtil.mul(itemPrice, ComputeUtil.div(conculateItem.getDiscount(), 100.00, 4));
                            }
                            if (conculateItem.getBuyagainflag() == 2) {//第二份打折
                                itemPrice = ComputeUtil.mul(itemPrice, ComputeUtil.div(conculateItem.getBuyagaindiscount(), 100.00, 4));
                            }
                        }
                    } else {//未折后
                        // Any other printType sums the same parts at full price, gift rows
                        // included.
                        itemPrice = ComputeUtil.mul(conculateItem.getPrice(), conculateItem.getIsnoweighing() == 1 ? conculateItem.getCzcount() : conculateItem.getCount());
                        if (!Objects.equals(conculateItem.getPracticeid(), 0) && conculateItem.getPracticeamount() != 0) {
                            itemPrice = ComputeUtil.add(itemPrice, ComputeUtil.mul(conculateItem.getPracticeamount(),
                                    conculateItem.getPracticetype() == 0 ? conculateItem.getCount() : conculateItem.getCzcount()));
                        }
                        if (conculateItem.getPackageflag() == 1) {//套餐
                            double packItemPrice = billdetailedlists.stream().filter(packitem -> Objects.equals(packitem.getPackageitemid(), conculateItem.getBilldetailedid()))
                                    .mapToDouble(z -> ComputeUtil.mul(z.getRpjiajiaamount(), z.getCount()))
                                    .sum();
                            itemPrice = ComputeUtil.add(itemPrice, packItemPrice);
                        }
                    }
                    // Member toppings are added after the base in both modes, so a gift parent
                    // under printType 1 still carries them; each topping is zeroed only by its own
                    // isfree.
                    if (conculateItem.getPackageflag() == 1) {//加上套餐内加料价格
                        double packItemToppingPrice = 0;
                        if (printType == 1) {//折后
                            // A discounted topping keeps tp − tp × (100 − discount)/100, which is
                            // tp × discount/100; e.g. 10.00 at discount 80 gives 10 − 2 = 8.00.
                            packItemToppingPrice = billdetailedlists.stream().filter(packitem -> Objects.equals(packitem.getPackageitemid(), conculateItem.getBilldetailedid()) && packitem.getToppingflag() == 1)
                                    .mapToDouble(z -> z.getToppings().stream().mapToDouble(zz -> zz.getIsfree() == 1 ? 0.00 :
                                            zz.getDandiscountflag() == 1 || zz.getIsbuyagainflag() == 1 ? ComputeUtil.sub(zz.getTpreceivableamount(),
                                                    ComputeUtil.mul(zz.getTpreceivableamount(), ComputeUtil.div(100.00 - zz.getDiscount(), 100.00, 4)))
                                                    : zz.getTpreceivableamount()).sum())
                                    .sum();
                        } else {
                            // Full-price mode sums every member topping's receivable amount, gifts
                            // included.
                            packItemToppingPrice = billdetailedlists.stream().filter(packitem -> Objects.equals(packitem.getPackageitemid(), conculateItem.getBilldetailedid()) && packitem.getToppingflag() == 1)
                                    .mapToDouble(z -> z.getToppings().stream().mapToDouble(BilldetailedTopping::getTpreceivableamount).sum())
                                    .sum();
                        }
                        itemPrice = ComputeUtil.add(itemPrice, packItemToppingPrice);
                    }
                    // The row's own toppings, discounted the same way under printType 1; toppings
                    // with a zero receivable amount are filtered out.
                    if (conculateItem.getToppingflag() == 1) {//加上单个加价格
                        if (printType == 1) {//折后
                            itemPrice = ComputeUtil.add(itemPrice, conculateItem.getToppings().stream().filter(i -> i.getTpreceivableamount() != 0)
                                    .mapToDouble(o -> o.getIsfree() == 1 ? 0.00 :
                                            o.getDandiscountflag() == 1 || o.getIsbuyagainflag() == 1 ? ComputeUtil.sub(o.getTpreceivableamount(),
                                                    ComputeUtil.mul(o.getTpreceivableamount(), ComputeUtil.div(100.00 - o.getDiscount(), 100.00, 4)))
                                                    : o.getTpreceivableamount()).sum());
                        } else {
                            itemPrice = ComputeUtil.add(itemPrice,
                                    conculateItem.getToppings()
                                            .stream()
                                            .filter(i -> i.getTpreceivableamount() != 0)
                                            .mapToDouble(
                                                    BilldetailedTopping::getTpreceivableamount).sum());
                        }
                    }
                    categorySale = ComputeUtil.add(categorySale, itemPrice);
                }
            }
            // Always two decimals, so an empty category still prints 0.00 rather than being
            // suppressed.
            String categorySaleStr = String.format("%.2f", categorySale);
            int length = PrintUtils.getLength(name + categorySaleStr);
            // Padding between label and amount is computed against the whole line: 32 columns on
            // 58 mm paper, 40 otherwise.
            String blankStr = PrintUtils.getBlanks(length, false, 58 == paperSize ? smallPaperSize : bigPaperSize);
            addPrint = addPrint + name;
            addPrint = addPrint + blankStr;
            addPrint = addPrint + categorySaleStr;
            addPrint = addPrint + "\r\n";
        }
        return addPrint;
    }

    /**
     * Builds every line for one bill row: translated name with optional spec suffix and tag, the
     * dish line, then its toppings and its practice line.
     */
    String forEachItems(Billdetailedlist item, int num, DecimalFormat decimalFormat, Language language, Language secondLanguage, int paperSize, boolean enterLine, boolean preLookPrint, int pdtype, int printType) {
        String addPrint = "";
        String dishName = languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",item.getDishesid(),item.getDishesname());
        // 第二语言 若有
        String secondName = "";
        // A second-language name is produced only when a second language is given and differs from
        // the first; otherwise every second-name step adds nothing.
        if (!Objects.isNull(secondLanguage) && !Objects.equals(secondLanguage.getLanguageid(), language.getLanguageid())) {
            secondName = languageDicService.baseDataTranslate(secondLanguage.getLanguageid(),"dishes",item.getDishesid(),item.getDishesname());
        }
        //如果是多规格名称取gg的名称
        String dishnameOrDnname = "";
        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(item.getDishesid(), item.getMenuid());
        // The spec suffix appears only when the dish has more than one price entry on this row's
        // menu, giving "name/spec".
        if (!Utils.isListNull(menudishesprice) && menudishesprice.size() > 1) {
            // Spec name source: the row's dnname, else the dictionary entry for dnid, else dnname
            // again; the result is then translated by dnid.
            if (StringUtils.isEmpty(item.getDnname())) {//dnname为空时从字典中取规格名称
                Dictionary dictionary = dictionaryDao.get((item.getDnid()));
                if (dictionary != null) {
                    dishnameOrDnname = dictionary.getDnname();
                } else {
                    dishnameOrDnname = item.getDnname();
                }
            } else {
                dishnameOrDnname = item.getDnname();
            }
            dishName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",item.getDnid(),dishnameOrDnname);
        }
        //是否赠送
        String freeName = getFreeType(item, language);
        // At most one tag, chosen by getFreeType, is put in front of the name.
        if (!StringUtils.isEmpty(freeName)) {
            dishName = freeName + dishName;
        }
        // The wrapped layout is used only on wide paper; 58 mm paper always gets the one-line
        // layout, where enterLine instead decides which total is printed.
        if (enterLine && paperSize != 58) {
            addPrint = getDishPrintStrForEnterLine(item, num, decimalFormat, addPrint, dishName, secondName, printType);
        } else {
            addPrint = getDishPrintStr(item, num, decimalFormat, addPrint, dishName, secondName, paperSize, enterLine, preLookPrint, pdtype);
        }

        if (item.getToppingflag() == 1) {//加料
            if (enterLine && paperSize != 58) {
                addPrint = getToppingPrintStrForEnterLine(item, decimalFormat, language, secondLanguage, addPrint, printType);
            } else {
                addPrint = getToppingPrintStr(item, decimalFormat, language, secondLanguage, addPrint, paperSize, enterLine, pdtype);
            }
        }

        // Any nonzero practice id adds a practice line, even when its amount is zero; only the
        // amount is then left off.
        if (!Objects.equals(0, item.getPracticeid())) {
            addPrint = getPracticePrintStr(item, language, secondLanguage, addPrint, paperSize, pdtype);
        }

        return addPrint;
    }

    /**
     * 菜品明细不换行
     * @param item
     * @param num
     * @param decimalFormat
     * @param addPrint
     * @param dishName
     * @param secondName
     * @param paperSize
     * @param enterLine
     * @param preLookPrint
     * @param pdtype
     * @return
     */
    private String getDishPrintStr(Billdetailedlist item, int num, DecimalFormat decimalFormat, String addPrint, String dishName, String secondName, int paperSize, boolean enterLine, boolean preLookPrint, int pdtype) {
        // addPrint arrives empty from forEachItems. Top-level rows print the wrapped "n.name", the
        // count, an 8-column unit price (wide paper only) and a 9-column total. The total is
        // pricea × quantity unless a discounted price is wanted: on wide paper when preLookPrint
        // is set, on 58 mm paper when enterLine or preLookPrint is set.
        String totalSale = "";
        boolean ispackageitem = false;
        if (item.getPackageitemid() == null || item.getPackageitemid() == 0) {
            String name = validateEnterLine(num + "." + dishName, paperSize);
            // Weighed dishes print their czcount instead of count.
            double count = item.getIsnoweighing() == 1 ? item.getCzcount() : item.getCount();
            addPrint = getDish_CountPrintStr(decimalFormat, addPrint, name, count, pdtype);
            addPrint = addPrint + decimalFormat.format(count);
            if (58 != paperSize) {
                int length = PrintUtils.getLength(String.format("%.2f", item.getPricea()));
                String blankStr = PrintUtils.getBlanks(length, false, 8);
                addPrint = addPrint + blankStr;
                addPrint = addPrint + String.format("%.2f", item.getPricea());
                if (preLookPrint) {
                    // Pre-check total: getSalePrice applied to price, then multiplied by quantity;
                    // e.g. price 20.00, discount 85, count 2 gives 17.00 × 2 = 34.00.
                    totalSale = conculateMemberSaleTotalPrice(item, getSalePrice(item, item.getPrice()));
                } else {
                    totalSale = String.format("%.2f", ComputeUtil.mul((item.getIsnoweighing() == 0 ? item.getCount() : item.getCzcount()), item.getPricea()));
                }
            } else {
                if ((!enterLine) && (!preLookPrint)) {
                    totalSale = String.format("%.2f", ComputeUtil.mul((item.getIsnoweighing() == 0 ? item.getCount() : item.getCzcount()), item.getPricea()));
                } else {
                    totalSale = conculateMemberSaleTotalPrice(item, getSalePrice(item, item.getPrice()));
                }
            }

        } else {//套餐
            // Set-meal member: "-name×count" on a single line, with its surcharge total only when
            // nonzero.
            ispackageitem = true;
            dishName = "-" + dishName;
            if (58 != paperSize) {
                totalSale = String.format("%.2f", ComputeUtil.mul((item.getIsnoweighing() == 0 ? item.getCount() : item.getCzcount()), item.getRpjiajiaamount()));
                // Truncated by char count after the "-" is added and before "×count" is appended:
                // 14 chars on wide paper, 10 on 58 mm paper.
                dishName = dishName.length() > 14 ? dishName.substring(0, 14) : dishName;
            } else {
                if (enterLine) {
                    totalSale = conculateMemberSaleTotalPrice(item, getSalePrice(item, item.getRpjiajiaamount()));
                } else {
                    // A gift member on 58 mm paper without enterLine totals 0.00 and so prints no
                    // amount.
                    totalSale = String.format("%.2f", item.getFreeflag() == 1 ? 0.00 : ComputeUtil.mul((item.getIsnoweighing() == 0 ? item.getCount() : item.getCzcount()), item.getRpjiajiaamount()));
                }
                dishName = dishName.length() > 10 ? dishName.substring(0, 10) : dishName;
            }
            dishName += "×" + decimalFormat.format(item.getIsnoweighing() == 1 ? item.getCzcount() : item.getCount());

            addPrint = dishName;
            // The member total is aligned with ComputeUtil.getBlank against one column less than
            // the line, 39 or 31.
            if (!StringUtils.isEmpty(totalSale) && !ZEROTOTALSALEPRICE.equals(totalSale)) {
                String blankStr = "";
                //小票
                if (58 != paperSize) {
                    blankStr = ComputeUtil.getBlank(dishName + totalSale, bigPaperSize - 1);
                } else {
                    blankStr = ComputeUtil.getBlank(dishName + totalSale, smallPaperSize - 1);
                }
                addPrint = addPrint + blankStr;
                addPrint = addPrint + totalSale;
            }
        }
        //套餐的总价不单独一行打印
        if (!ispackageitem) {
            // Top-level totals go in a 9-column field at the end of the line.
            int length = PrintUtils.getLength(totalSale);
            String blankStr = PrintUtils.getBlanks(length, false, 9);
            addPrint = addPrint + blankStr;
            addPrint = addPrint + totalSale;
        }
        // addSecondName ends a top-level row's line; a set-meal member's line gets its CRLF only
        // after any second name.
        addPrint = addSecondName(addPrint, secondName, ispackageitem);
        if (ispackageitem) {//套餐
            addPrint = addPrint + "\r\n";
        }
        return addPrint;
    }

    /**
     * 加单不换行打印
     * @param item
     * @param decimalFormat
     * @param language
     * @param secondLanguage
     * @param addPrint
     * @param paperSize
     * @param enterLine
     * @param pdtype
     * @return
     */
    private String getToppingPrintStr(Billdetailedlist item, DecimalFormat decimalFormat, Language language, Language secondLanguage, String addPrint, int paperSize, boolean enterLine, int pdtype) {
        // Each topping gets its own line: tag + translated name wrapped to the name column, count,
        // unit price (wide paper only) and total, then an optional second-language line.
        int length = 0;
        String blankStr = "";
        for (BilldetailedTopping topping : item.getToppings()) {
            String secondToppingName = "";
            if (!Objects.isNull(secondLanguage) && !Objects.equals(secondLanguage.getLanguageid(), language.getLanguageid())) {
                // 第二语言 若有
                secondToppingName = ((item.getPackageitemid() == null || item.getPackageitemid() == 0) ? "" : " ") + languageDicService.baseDataTranslate(secondLanguage.getLanguageid(),"topping",topping.getTpid(),topping.getTpname());
            }
            String name = languageDicService.baseDataTranslate(language.getLanguageid(),"topping",topping.getTpid(),topping.getTpname());
            String freeName = getToppingFreeType(topping, language);
            if (!StringUtils.isEmpty(freeName)) {
                name = freeName + name;
            }
            // Member toppings have a leading space counted during wrapping and get one more
            // afterwards, so their first line starts with two spaces.
            name = validateEnterLine(((item.getPackageitemid() == null || item.getPackageitemid() == 0) ? "" : " ") + name, paperSize);
            if (item.getPackageitemid() != null && item.getPackageitemid() != 0) {
                name = " " + name;
            }
            double count = topping.getCount();
            addPrint = getDish_CountPrintStr(decimalFormat, addPrint, name, count, pdtype);
            addPrint = addPrint + decimalFormat.format(topping.getCount());
            if (58 != paperSize) {
                length = PrintUtils.getLength(String.format("%.2f", topping.getPrice()));
                blankStr = PrintUtils.getBlanks(length, false, 8);
                addPrint = addPrint + blankStr;
                addPrint = addPrint + String.format("%.2f", topping.getPrice());
            }
            String totalPrice = "";
            // Without enterLine the receivable amount prints as is; with it getSalePriceForTopping
            // applies gift or discount, and the count does not multiply it.
            if (!enterLine) {
                totalPrice = String.format("%.2f", topping.getTpreceivableamount());
            } else {
                totalPrice = conculateMemberSaleTotalPriceForTopping(topping, getSalePriceForTopping(topping, topping.getTpreceivableamount()));//优惠后价格
            }
            length = PrintUtils.getLength(totalPrice);
            blankStr = PrintUtils.getBlanks(length, false, 9);
            addPrint = addPrint + blankStr;
            addPrint = addPrint + totalPrice;
            addPrint = addPrint + "\r\n";
            if (!StringUtils.isEmpty(secondToppingName)) {
                addPrint = addPrint + secondToppingName;
                addPrint = addPrint + "\r\n";
            }
        }
        return addPrint;
    }

    /**
     * 做法
     * @param item
     * @param language
     * @param secondLanguage
     * @param addPrint
     * @param paperSize
     * @param pdtype
     * @return
     */
    private String getPracticePrintStr(Billdetailedlist item, Language language, Language secondLanguage, String addPrint, int paperSize, int pdtype) {
        // One practice line: names come from printService, and the total is practiceamount × count
        // (czcount when practicetype is not 0); e.g. 1.50 × 2 gives 3.00.
        String secondPraName = "";
        if (!Objects.isNull(secondLanguage) && !Objects.equals(secondLanguage.getLanguageid(), language.getLanguageid())) {
            secondPraName = ((item.getPackageitemid() == null || item.getPackageitemid() == 0) ? "" : " ") + printService.getPraticenamesForPreOrCheckout(String.valueOf(item.getPracticeid()), secondLanguage, "");
        }
        int length = 0;
        String blankStr = "";
        String name = validateEnterLine(((item.getPackageitemid() == null || item.getPackageitemid() == 0) ? "" : " ") + printService.getPraticenamesForPreOrCheckout(String.valueOf(item.getPracticeid()), language, ""), paperSize);
        double praPriceTotal = ComputeUtil.mul(item.getPracticetype() == 0 ? item.getCount() : item.getCzcount(), item.getPracticeamount());
        if (item.getPackageitemid() != null && item.getPackageitemid() != 0) {
            name = " " + name;
        }
        // Only the last wrapped line of the name is measured, because the padding continues on
        // that line.
        String conculateSizeName = name.lastIndexOf("\r\n") == -1 ? name : name.substring(name.lastIndexOf("\r\n") + 2);
        length = PrintUtils.getLength(conculateSizeName + String.format("%.2f", praPriceTotal));
        // pdtype 2 pads through ComputeUtil.getNameBlank to 32 and then adds an ideographic space
        // and two spaces; other types pad to the full line width.
        if (pdtype == 2) {
            blankStr = ComputeUtil.getNameBlank(conculateSizeName + String.format("%.2f", praPriceTotal), 32) + "\u3000" + "  ";
        } else {
            blankStr = PrintUtils.getBlanks(length, false, 58 == paperSize ? smallPaperSize : bigPaperSize);
        }
        addPrint = addPrint + name;
        addPrint = addPrint + blankStr;
        // Set-meal members never show a practice amount, and a 0.00 amount is left off for every
        // row.
        if (item.getPackageitemid() == null || item.getPackageitemid() == 0) {
            if (!ZEROTOTALSALEPRICE.equals(String.format("%.2f", praPriceTotal))) {
                addPrint = addPrint + String.format("%.2f", praPriceTotal);
            }
        }
        addPrint = addSecondName(addPrint, secondPraName, false);
        return addPrint;
    }

    /**
     * Appends CRLF + second name when present, then a closing CRLF unless ispackageitem is true,
     * in which case the caller ends the line.
     */
    private String addSecondName(String addPrint, String secondName, boolean ispackageitem) {
        if (!StringUtils.isEmpty(secondName)) {
            addPrint = addPrint + "\r\n";
            addPrint = addPrint + secondName;
        }
        if (!ispackageitem) {
            addPrint = addPrint + "\r\n";
        }
        return addPrint;
    }

    /**
     * 获取价格（优惠后），并判断是否赠送或打折
     * @param item
     * @param itemPrice
     * @return
     */
    double getSalePrice(Billdetailedlist item, double itemPrice) {
        // Only the first matching rule applies: gift gives 0.00, else the single-item discount,
        // else buyagainflag 2; e.g. 20.00 at discount 85 gives 17.00.
        if (item.getFreeflag() == 1) {//赠送
            itemPrice = 0.00;
        } else if (item.getDandiscountflag() == 1) {//单品折扣
            itemPrice = ComputeUtil.mul(itemPrice, ComputeUtil.div(item.getDiscount(), 100.00, 4));
        } else if (item.getBuyagainflag() == 2) {//第二份半价
            itemPrice = ComputeUtil.mul(itemPrice, ComputeUtil.div(item.getBuyagaindiscount(), 100.00, 4));
        }
        return itemPrice;
    }

    /**
     * Multiplies the unit sale price by count, or by czcount when isnoweighing is not 0, and
     * formats to two decimals.
     */
    private String conculateMemberSaleTotalPrice(Billdetailedlist item, double itemPrice) {
        String totalSale = String.format("%.2f", ComputeUtil.mul((item.getIsnoweighing() == 0 ? item.getCount() : item.getCzcount()), itemPrice));
        return totalSale;
    }

    /**
     * 获取加料价格（优惠后），并判断是否赠送或打折
     * @param item
     * @param itemPrice
     * @return
     */
    double getSalePriceForTopping(BilldetailedTopping item, double itemPrice) {
        // Gift gives 0.00; a single-item discount or isbuyagainflag 1 both use the topping's one
        // discount field, e.g. 10.00 at 80 gives 8.00.
        if (item.getIsfree() == 1) {//赠送
            itemPrice = 0.00;
        } else if (item.getDandiscountflag() == 1 || item.getIsbuyagainflag() == 1) {
            itemPrice = ComputeUtil.sub(itemPrice, ComputeUtil.mul(itemPrice, ComputeUtil.div(100.00 - item.getDiscount(), 100.00, 4)));
        }
        return itemPrice;
    }

    /**
     * Only formats the amount; it is not multiplied by count.
     */
    private String conculateMemberSaleTotalPriceForTopping(BilldetailedTopping item, double itemPrice) {
        String totalSale = String.format("%.2f", itemPrice);
        return totalSale;
    }

    /**
     * 拼接点单名称，点单数量
     * @param decimalFormat
     * @param addPrint
     * @param name
     * @param count
     * @param pdtype
     * @return
     */
    private String getDish_CountPrintStr(DecimalFormat decimalFormat, String addPrint, String name, double count, int pdtype) {
        // Only the text after the last CRLF of a wrapped name is measured, because the count lands
        // on that last line.
        String conculateSizeName = name.lastIndexOf("\r\n") == -1 ? name : name.substring(name.lastIndexOf("\r\n") + 2);
        int length = PrintUtils.getLength(conculateSizeName + decimalFormat.format(count));
        String blankStr = "";
        // pdtype 2 pads the name through ComputeUtil.getNameBlank to 18 and then right-aligns the
        // count in 5 chars; e.g. count "2" gets 4 more spaces and "12.5" gets one.
        if (pdtype == 2) {
            //数量不足5位时用空格补齐
            blankStr = ComputeUtil.getNameBlank(conculateSizeName, 18);
            for (int len = decimalFormat.format(count).length(); 5 - len > 0; len++) {
                blankStr += " ";
            }
        } else {
            // Other types pad name plus count to 23 columns, where the header's Quantity label is
            // aligned.
            blankStr = PrintUtils.getBlanks(length, false, 23);
        }
        addPrint = addPrint + name;
        addPrint = addPrint + blankStr;
        return addPrint;
    }

    /**
     * 是否赠送或退菜
     * @param item
     * @param language
     * @return
     */
    private String getFreeType(Billdetailedlist item, Language language) {
        // Tags are exclusive and checked in this order: gift, negative count (withdraw), special
        // offer, buyagainflag 2 (Benefit, wrapped in parentheses here), single-item discount.
        String freeName = "";
        if (item.getFreeflag() == 1) {//赠送
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(gift)");
        } else if (item.getCount() < 0) {
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(withdraw)");
        } else if (item.getFreeflag() != 1 && item.getSpecialOffer() == 1) {//buy x get free
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(special)");
        } else if (item.getBuyagainflag() == 2) {//第二份半价
            freeName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Benefit") + ")";
        } else if (item.getDandiscountflag() == 1) {//单品折扣
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(discount)");
        }
        return freeName;
    }

    /**
     * 加料是否赠送或者退菜
     * @param item
     * @param language
     * @return
     */
    private String getToppingFreeType(BilldetailedTopping item, Language language) {
        // Same order as getFreeType without the special-offer case; for a topping the buy-again
        // case is isbuyagainflag 1.
        String freeName = "";
        if (item.getIsfree() == 1) {//赠送
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(gift)");
        } else if (item.getCount() < 0) {
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(withdraw)");
        } else if (item.getIsbuyagainflag() == 1) {//第二份半价
            freeName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "Benefit") + ")";
        } else if (item.getDandiscountflag() == 1) {//单品折扣
            freeName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
                    language.getCountry(), "(discount)");
        }
        return freeName;
    }

    /**
     * 菜品换行打印
     * @param item
     * @param num
     * @param decimalFormat
     * @param addPrint
     * @param dishName
     * @param secondName
     * @param printType
     * @return
     */
    private String getDishPrintStrForEnterLine(Billdetailedlist item, int num, DecimalFormat decimalFormat, String addPrint, String dishName, String secondName, int printType) {
        // Wrapped layout: the name and any second name form the first lines, and the figures
        // follow after an 11-column indent: count in a 7-column field, "list/sale" unit price,
        // then the total padded to 22 columns; e.g. with price and pricea both 20.00, discount 85
        // and count 2, printType 1 prints 20.00/17.00 and 34.00.
        String name = "";
        boolean ispackageitem = false;
        String blankStr = "";
        if (item.getPackageitemid() == null || item.getPackageitemid() == 0) {
            ispackageitem = false;
            name = num + "." + dishName;
        } else {
            ispackageitem = true;
            // Set-meal member names are cut to 14 chars and carry "×count" instead of a count
            // column; no CRLF follows them, so the figures continue on the same line.
            dishName = dishName.length() > 14 ? dishName.substring(0, 14) : dishName;
            name = "-" + dishName + "×" + decimalFormat.format(item.getIsnoweighing() == 1 ? item.getCzcount() : item.getCount());
        }

        addPrint = addPrint + name;
        addPrint = addSecondName(addPrint, secondName, ispackageitem);
        blankStr = PrintUtils.getBlanks(0, false, 11);
        addPrint = addPrint + blankStr;
        double count = item.getIsnoweighing() == 1 ? item.getCzcount() : item.getCount();
        int length = PrintUtils.getLength(decimalFormat.format(count));
        blankStr = PrintUtils.getBlanks(length, false, 7);
        if (!ispackageitem) {//非套餐
            addPrint = addPrint + decimalFormat.format(count);
            addPrint = addPrint + blankStr;
        }
        String priceSale = "";
        String totalSale = "";
        double salePrice = 0;
        if (item.getPackageitemid() == null || item.getPackageitemid() == 0) {
            salePrice = getSalePrice(item, item.getPrice());
            priceSale = String.format("%.2f", item.getPricea()) + "/" + String.format("%.2f", salePrice);
            // printType 1 totals at the sale price, any other value at pricea.
            totalSale = conculateMemberSaleTotalPrice(item, printType == 1 ? salePrice : item.getPricea());
        } else {
            salePrice = getSalePrice(item, item.getRpjiajiaamount());
            priceSale = String.format("%.2f", item.getRpjiajiaamount()) + "/" + String.format("%.2f", getSalePrice(item, item.getRpjiajiaamount()));
            totalSale = conculateMemberSaleTotalPrice(item, printType == 1 ? salePrice : item.getRpjiajiaamount());
        }
        length = PrintUtils.getLength(priceSale + totalSale);
        blankStr = PrintUtils.getBlanks(length, false, 22);
        if (!ispackageitem) {//非套餐
            addPrint = addPrint + priceSale;
            addPrint = addPrint + blankStr;
            addPrint = addPrint + totalSale;
        } else {
            // Member totals of 0.00 are omitted; the pad is measured against the second name when
            // there is one, since that is the current line, up to packagedetailsize.
            if (!StringUtils.isEmpty(totalSale) && !ZEROTOTALSALEPRICE.equals(totalSale)) {
                if (!StringUtils.isEmpty(secondName)) {
                    blankStr = ComputeUtil.getBlank(secondName + totalSale, packagedetailsize);
                } else {
                    blankStr = ComputeUtil.getBlank(name + totalSale, packagedetailsize);
                }
                addPrint = addPrint + blankStr;
                addPrint = addPrint + totalSale;
            }
        }
        addPrint = addPrint + "\r\n";
        return addPrint;
    }

    /**
     * 加料换行打印
     * @param item
     * @param decimalFormat
     * @param language
     * @param secondLanguage
     * @param addPrint
     * @param printType
     * @return
     */
    private String getToppingPrintStrForEnterLine(Billdetailedlist item, DecimalFormat decimalFormat, Language language, Language secondLanguage, String addPrint, int printType) {
        // Same wrapped layout per topping: name line, optional second-name line, then indent,
        // count, "pricea/sale price" and total. The total is tpreceivableamount, passed through
        // getSalePriceForTopping when printType is 1.
        for (BilldetailedTopping topping : item.getToppings()) {
            String name = languageDicService.baseDataTranslate(language.getLanguageid(),"topping",topping.getTpid(),topping.getTpname());
            String freeName = getToppingFreeType(topping, language);
            if (!StringUtils.isEmpty(freeName)) {
                name = freeName + name;
            }

            // 第二语言 若有
            String secondName = "";
            if (!Objects.isNull(secondLanguage) && !Objects.equals(secondLanguage.getLanguageid(), language.getLanguageid())) {
                secondName = languageDicService.baseDataTranslate(secondLanguage.getLanguageid(),"topping",topping.getTpid(),topping.getTpname());
            }
            // Member toppings are indented by one space; names are not wrapped in this layout.
            if (item.getPackageitemid() != null && item.getPackageitemid() != 0) {
                name = " " + name;
            }
            addPrint = addPrint + name;
            addPrint = addSecondName(addPrint, secondName, false);
            String blankStr = PrintUtils.getBlanks(0, false, 11);
            addPrint = addPrint + blankStr;
            double count = topping.getCount();
            int length = PrintUtils.getLength(decimalFormat.format(count));
            blankStr = PrintUtils.getBlanks(length, false, 7);
            addPrint = addPrint + decimalFormat.format(count);
            addPrint = addPrint + blankStr;
            String priceSale = "";
            String totalSale = "";
            // The unit sale price is derived from price, while the list price shown before the
            // slash is pricea.
            double salePriceForTopping = getSalePriceForTopping(topping, topping.getPrice());
            priceSale = String.format("%.2f", topping.getPricea()) + "/" + String.format("%.2f", salePriceForTopping);
            totalSale = conculateMemberSaleTotalPriceForTopping(topping, printType == 1 ? getSalePriceForTopping(topping, topping.getTpreceivableamount()) : topping.getTpreceivableamount());
            length = PrintUtils.getLength(priceSale + totalSale);
            blankStr = PrintUtils.getBlanks(length, false, 22);
            addPrint = addPrint + priceSale;
            addPrint = addPrint + blankStr;
            addPrint = addPrint + totalSale;
            addPrint = addPrint + "\r\n";
        }
        return addPrint;
    }

    /**
     * 处理品项换行
     * @param name
     * @param paperSize
     * @return
     */
    String validateEnterLine(String name, int paperSize) {
        // Wraps a name to the dish-name column by handing forEachEnterLine an empty accumulator.
        String name_ = "";
        name_ = forEachEnterLine(name_, name, paperSize);
        return name_;
    }

    /**
     * 品项换行 递归
     * @param name_
     * @param name
     * @param paperSize
     * @return
     */
    String forEachEnterLine(String name_, String name, int paperSize) {
        // Recursion ends once nothing is left of name.
        if (StringUtils.isEmpty(name)) {
            return name_;
        }
        int length = PrintUtils.getLength(name);
        // Column width is (int)(32 × 0.45) = 14 on 58 mm paper or (int)(40 × 0.45) = 18 otherwise.
        String blankStr = PrintUtils.getBlanks(length, false, (int) (58 == paperSize ? smallPaperSize * dishPercent : bigPaperSize * dishPercent));
        //当 name 表示的长度超过 all，使用该方法返回一个空字符串。
        if (StringUtils.isEmpty(blankStr)) {
            try {
                // The next 9 chars go on a line of their own and the rest recurses; e.g. a name
                // measuring 20 in an 18-column field becomes its first 9 chars, CRLF, then the
                // remaining 11 on one line if they measure within 18.
                name_ = name_ + name.substring(0, 9);
                name = name.substring(9);
                if (!StringUtils.isEmpty(name)) {
                    name_ = name_ + "\r\n";
                }
                return forEachEnterLine(name_, name, paperSize);
            } catch (StringIndexOutOfBoundsException e) {
                //当不足9个字符时直接拼接剩余的name
                name_ = name_ + name;
                return forEachEnterLine(name_, "", paperSize);
            }
        } else {
            // The remainder fits, so it is appended and the recursion stops.
            name_ = name_ + name;
            return forEachEnterLine(name_, "", paperSize);
        }
    }

    @Override
    public String getDishesRemarkTitle(Language language,int paperSize) {
        // Header line with localized Dishname, Quantity, Unitprice and Amount, padded with the
        // same column widths as item lines so each label sits over its figures.
        String title = "";
        String dish = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
        String quantity = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity");
        String unitprice = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice");
        String amount = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount");
        int length =0;
        String blankStr =  "";
        title = title + dish;//菜品
        String dishCountStr = 58 == paperSize ? dish : dish + quantity;
        length = PrintUtils.getLength(dishCountStr);
        // On 58 mm paper only the dish label is measured, against 14 columns; on wide paper dish +
        // quantity is measured against 23, as getDish_CountPrintStr does for name + count.
        blankStr = PrintUtils.getBlanks(length,false,(int)(58 == paperSize ? smallPaperSize * dishPercent : bigPaperSize * dish_count_percent));
        title = title + blankStr;
        title = title + quantity;//数量
        //小票
        if (32 != paperSize) {
            length = PrintUtils.getLength(unitprice);
            blankStr = PrintUtils.getBlanks(length, false, 8);
            title = title + blankStr;
            title = title + unitprice;//单价
        }
        length = PrintUtils.getLength(amount);
        // The amount label gets 7 columns on 58 mm paper and 9 otherwise.
        blankStr = PrintUtils.getBlanks(length, false, (int) (58 == paperSize ? smallPaperSize * totalPercent : bigPaperSize * totalPercent));
        title = title + blankStr;
        title = title + amount;
        return title;
    }
}
