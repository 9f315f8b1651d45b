package com.norsavan.impl;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Language;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.PreCheckPrintService;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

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


    /**
     * This builds the receipt text for one bill row: the dish line, an optional practice line and
     * any subtotal lines, joined with CRLF. It returns null when the row is skipped.
     */
    String getMealmarkdishes58(String dishesTotalPrice, int cheapsize, int categorylastsize, List<Billdetailedlist> Billdetailedlists,
                               List<Billdetailedlist> Cheapbilldetailedlists, int categorysize, double rcAmount, String rcName, int rcid,
                               Billdetailedlist billdetailedlists, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype, int pdtype, Language language) {
        String dishesName = "";
        double rpjiajiaAmount = 0;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double dishesCount = 0; //菜品数量
        // cheapricetotal starts at zero on every call, so a printed subtotal covers only amounts
        // added within this call.
        double cheapricetotal = 0;
        double notcheapricetotal = 0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();

        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // This format keeps up to 11 decimals and drops trailing zeros, so 2.0 prints as "2" and
        // 1.25 as "1.25".
        DecimalFormat df = new DecimalFormat("###################.###########");

        Practice practice = new Practice();
        // A weighed row whose weighed count is 0 prints nothing, and the caller gets null.
        if (billdetailedlists.getIsnoweighing() == 1 && billdetailedlists.getCzcount() == 0.0) {
            return null;
        }
        // With flag 0, rows with zero or negative counts are dropped, so return lines print only
        // when flag is not 0.
        if ((flag == 0) && (billdetailedlists.getCount() <= 0.0)) {
            return null;
        }

        dishesName += billdetailedlists.getDishesname();
        // A non-empty packageitemid marks a component inside a package. It is indented with "
        // --", gets no number and is priced from its add-on amount.
        if (null != billdetailedlists.getPackageitemid() && !"".equals(billdetailedlists.getPackageitemid())) {
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlists.getCount();
            dishesPrice = String.format("%.2f", (billdetailedlists.getRpjiajiaamount()));
            // The x == 0 ? 0 : x form turns -0.0 into 0, so "%.2f" prints "0.00" rather than
            // "-0.00".
            dishesTotalPrice = String.format("%.2f", (billdetailedlists.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlists.getRpjiajiaamount() * dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlists.getDishesid(), billdetailedlists.getMenuid());
            // The spec name is appended only when the menu has more than one price entry for the
            // dish.
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlists.getDnid());
                dishesName += "/" + dictionary.getDnname();

            }

            String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
            dishesDataStr += dishesNameAndBlank;
            blankStr = ComputeUtil.getBlank(df.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += df.format(dishesCount);
            // The unit price column is written only when papertype is 80. The count and total
            // columns are always written.
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // Cheapbilldetailedlists must not be empty, or get(size - 1) throws. When this row is
            // the last one in that list, the closing subtotal lines follow it.
            if ((Cheapbilldetailedlists.get(Cheapbilldetailedlists.size() - 1).getBilldetailedid().equals(billdetailedlists.getBilldetailedid()))) {

                // The discount subtotal line is written only when Billdetailedlists is not empty.
                // Otherwise only the category subtotal is written.
                if (Billdetailedlists.size() > 0) {
                    // If the row has a practice, the closing subtotals are left to the practice
                    // block further down, so they come after the practice line.
                    if (!Objects.equals(billdetailedlists.getPracticeid(), "0")) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";

                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                        dishesDataStr += cheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    }
                } else {
                    if (!Objects.equals(billdetailedlists.getPracticeid(), "0")) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            } else {
                dishesDataStr += "\r\n";
            }


        } else {
            // dishesnumber is an int parameter, so this increment stays inside this call. The
            // printed number is the caller's value plus one, and the caller has to keep the
            // running count.
            dishesnumber++;

            // For a package head row, rpjiajiaAmount collects add-on amounts. It takes this row's
            // amount and, when count > 1, the amounts of every other row in the bill with the same
            // dish id. With billType 0 the head amount comes from billdetailedlistDao, otherwise
            // from billdetailedDao. Sibling amounts always come from billdetailedlistDao.
            if (billdetailedlists.getPackageflag() == 1) {
                if (billType == 0) {
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlists.getBilldetailedid());
                    if (billdetailedlists.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlists.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid() == billdetailedlists.getDishesid()).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlists.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                } else {
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlists.getBilldetailedid());
                    if (billdetailedlists.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlists.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid() == billdetailedlists.getDishesid()).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlists.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }

            }

            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlists.getDishesid(), billdetailedlists.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlists.getDnid());

                dishesName += "/" + dictionary.getDnname();
            }
            // The marks are prepended one after another, so the last one applied sits outermost. A
            // free row with a negative count prints as "(退)(赠)name". After numbering at the end it
            // reads, for example, "3.(退)(赠)name".
            if (billdetailedlists.getFreeflag() == 1) {
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlists.getCount() < 0.0) {
                dishesName = "(退)" + dishesName;
            }
            // The special-offer mark is never applied to free rows.
            if (billdetailedlists.getFreeflag() != 1 && billdetailedlists.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }
            // Both billType branches choose labels the same way; only dstype changes the rule.
            // With dstype 3, the member label needs a discount other than 100 or a price different
            // from pricea. The row must also be not free, not special and not single-discounted.
            // Otherwise the discount label applies when discount is not 100.
            if (billType == 0) {
                if (dstype == 3) {
                    if (((billdetailedlists.getDiscount() != 100.0) || (billdetailedlists.getPrice() != billdetailedlists.getPricea())) && (billdetailedlists.getFreeflag() == 0 && (Objects.equals(billdetailedlists.getSpecialOffer(), 0) && billdetailedlists.getDandiscountflag() != 1))) {
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }else{
                    if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
            } else {
                if (dstype == 3) {
                    if (((billdetailedlists.getDiscount() != 100.0) || (billdetailedlists.getPrice() != billdetailedlists.getPricea())) && (billdetailedlists.getFreeflag() == 0 && (Objects.equals(billdetailedlists.getSpecialOffer(), 0) && billdetailedlists.getDandiscountflag() != 1))) {
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }else{
                    if (billdetailedlists.getDiscount() != 100.0) {
                        if(billdetailedlists.getDandiscountflag() == 1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
            }
            // The full-reduction labels replace any label chosen above.
            if (billdetailedlists.getFullcutflag() == 1) {
                cheaptotalstr = "****参与满减优惠菜品小计";
                notcheaptotalstr = "****不参与满减优惠菜品小计";
            }
            {
                // && binds tighter than ||, so this reads as (weighed with zero czcount) or free.
                // The weighed zero case has already returned at the top, so free rows land here
                // and print their count with 0.00 prices.
                if (billdetailedlists.getIsnoweighing() == 1 && billdetailedlists.getCzcount() == 0.0 || billdetailedlists.getFreeflag() == 1) {
                    dishesCount = (billdetailedlists.getCount());
                    dishesPrice = String.format("%.2f", (0.00));
                    dishesTotalPrice = String.format("%.2f", (0.00));
                    // Each amount is rounded to two places through format and parse before it is
                    // added. This assumes the default locale writes '.' as the decimal separator;
                    // otherwise parseDouble throws.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", (0.00)));
                } else if (billdetailedlists.getIsnoweighing() == 1) {
                    dishesCount = billdetailedlists.getCzcount() == 0.0 ? billdetailedlists.getCount() : billdetailedlists.getCzcount();
                    if (billdetailedlists.getDandiscountflag() == 1) {
                        // Discount is a percentage, and 100 means full price. For example, price
                        // 20.00 at discount 85 gives 17.00 each, and a count of 2 gives 34.00.
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice() * billdetailedlists.getDiscount() / 100.00));
                        dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice()) * billdetailedlists.getDiscount() / 100.00));
                    } else {
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice()));
                        dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice())));
                    }
                    // Weighed rows add undiscounted count × price to the subtotal, even when the
                    // printed figures are discounted.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice()) == 0 ? 0 : (ComputeUtil.mul(dishesCount, billdetailedlists.getPrice())))));
                } else {
                    dishesCount = (billdetailedlists.getCount());
                    if (billdetailedlists.getDandiscountflag() == 1) {
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice() * billdetailedlists.getDiscount() / 100.00));
                        dishesTotalPrice = String.format("%.2f", ((dishesCount * billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice()) * billdetailedlists.getDiscount() / 100.00));
                    } else {
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPrice()));
                        dishesTotalPrice = String.format("%.2f", ((dishesCount * billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice())));
                    }
                    // Plain rows add count × price × discount/100 to the subtotal whether or not
                    // dandiscountflag is set. For example, count 2, price 10.00, discount 90 and
                    // flag 0 print 20.00 but add 18.00.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ((dishesCount * billdetailedlists.getPrice()) == 0 ? 0 : (dishesCount * billdetailedlists.getPrice()) * billdetailedlists.getDiscount() / 100.00)));
                }
            }
            // rcid, rcName and rcAmount are parameters, so the updates below do not reach the
            // caller; only the returned text carries them. Rows are expected in parent-category
            // order. When the parent id changes, the previous group's subtotal line is written
            // before this row. An rcid of 0 means no group has started yet. The group amount
            // includes the package add-on amount, which the row's printed total does not.
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlists.getRcid());
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;


                } else if (rcid != reportcategory.getFatherid()) {

                    // This line is measured without the "****" prefix and padded against
                    // categorysize. The closing subtotal lines include the prefix in the measured
                    // text and use categorylastsize.
                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                    rcStr += "****" + rcName + "小计";
                    rcStr += blankStr;
                    rcStr += String.format("%.2f", rcAmount);
                    rcStr += "\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    dishesDataStr += rcStr;

                } else {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                }
            }

            dishesName = dishesnumber + "." + dishesName;
            String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
            dishesDataStr += dishesNameAndBlank;
            blankStr = ComputeUtil.getBlank(df.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += df.format(dishesCount);
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            if ((Cheapbilldetailedlists.get(Cheapbilldetailedlists.size() - 1).getBilldetailedid().equals(billdetailedlists.getBilldetailedid()))) {
                if (!Objects.equals(billdetailedlists.getPracticeid(), "0")) {
                    dishesDataStr += "\r\n";
                } else {

                    if (Billdetailedlists.size() > 0) {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";

                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }

                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);

                        dishesDataStr += cheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;


                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            } else {
                dishesDataStr += "\r\n";
            }


        }

        // A practiceid of "0" means no practice; otherwise a practice line follows the dish.
        if (!Objects.equals(billdetailedlists.getPracticeid(), "0")) {
            String prs = getpraticenamesforname(billdetailedlists.getPracticeid());
            if (!"".equals(prs)) {
                dishesName = "做法:" + prs;
                // This reads as (weighed with zero czcount) or package component. Both print the
                // practice at 0.00.
                if (billdetailedlists.getIsnoweighing() == 1 && billdetailedlists.getCzcount() == 0.0 || null != billdetailedlists.getPackageitemid() && !"".equals(billdetailedlists.getPackageitemid())) {
                    dishesCount = (billdetailedlists.getCount());
                    dishesPrice = String.format("%.2f", (0.00));
                    dishesTotalPrice = String.format("%.2f", (0.00));
                    cheapricetotal += Double.parseDouble(String.format("%.2f", (0.00)));
                } else {
                    // With practicetype 0 the practice is charged per dish count; otherwise it is
                    // charged per valuationcount.
                    if (billdetailedlists.getPracticetype() == 0) {
                        dishesCount = (billdetailedlists.getCount());
                        dishesPrice = String.format("%.2f", billdetailedlists.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", (billdetailedlists.getPracticeamount() * dishesCount));
                        cheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlists.getPracticeamount() * dishesCount)));
                    } else {
                        dishesCount = billdetailedlists.getValuationcount();
                        dishesPrice = String.format("%.2f", (billdetailedlists.getPracticeamount()));
                        dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(billdetailedlists.getPracticeamount(), dishesCount)));
                        cheapricetotal += Double.parseDouble(String.format("%.2f", (ComputeUtil.mul(billdetailedlists.getPracticeamount(), dishesCount))));

                    }
                }
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                dishesDataStr += dishesNameAndBlank;
                blankStr = ComputeUtil.getBlank(df.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += df.format(dishesCount);
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // The practice amount is added to the category amount before any closing subtotal
                // is written.
                rcAmount += Double.valueOf(dishesTotalPrice);

                if ((Cheapbilldetailedlists.get(Cheapbilldetailedlists.size() - 1).getBilldetailedid().equals(billdetailedlists.getBilldetailedid()))) {
                    if (Billdetailedlists.size() > 0) {

                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                        dishesDataStr += cheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                } else {
                    dishesDataStr += "\r\n";
                }

            }
        }


        return dishesDataStr;
    }

}
