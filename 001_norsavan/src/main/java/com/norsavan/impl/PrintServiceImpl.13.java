package com.norsavan.impl;

import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that turns bill rows into fixed-width receipt text, with CRLF line ends and
 * columns sized for 58 mm or 80 mm paper.
 */
@Service
public class PrintServiceImpl implements PrintService{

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

    /**
     * Builds the printed text lines for one dish on a bill, handling
     * discounts, packages, practices, report categories and paper width.
     */
    String getMealmarkdishes(String dishesTotalPrice, int cheapsize, int categorylastsize, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype) {
        String dishesName="";
        double rpjiajiaAmount=0;
        Dictionary dictionary=new Dictionary();
        List<Menudishesprice> menudishesprice;
        String cheaptotalstr="";
        String notcheaptotalstr="";
        double dishesCount=0;
        double cheapricetotal=0;
        double notcheapricetotal=0;
        String dishesPrice="";
        Reportcategory reportcategory=new Reportcategory();
        String blankStr="";
        String rcStr="";
        String dishesDataStr="";
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice=new Practice();
        // A weighed dish whose weighed count (czcount) is still 0 prints nothing, and the caller
        // gets null instead of text.
        if(billdetailedlist.getIsnoweighing() == 1){
            if(billdetailedlist.getCzcount() == 0){
                return null;
            }
        }
        // With flag 0, only rows with a positive count print, so zero and negative counts return
        // null. Any other flag prints the row whatever its count.
        if (flag==0){
            if (billdetailedlist.getCount()>0) {
                dishesName += billdetailedlist.getDishesname();
            }else {
                return null;
            }
        }else {
            dishesName+=billdetailedlist.getDishesname();
        }
        // Package item id 0 marks a numbered top-level line. Rows with a package item id go to the
        // indented branch below.
        if (billdetailedlist.getPackageitemid()==0) {
            dishesnumber++;
            if (billdetailedlist.getPackageflag()==1) {
                // For a package header, the add-on amount comes from billdetailedlistDao when
                // billType is 0 and from billdetailedDao otherwise. When the count is above 1, the
                // other rows of the same dish on the same bill are added from billdetailedlistDao.
                // This row's own id is skipped, so its amount is not counted twice.
                if (billType==0) {
                    rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if(billdetailedlist.getCount()>1){
                        List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for(Billdetailedlist b:bs){
                            if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount+=rpjiajiaAmountnew;
                            }
                        }
                    }
                }else {
                    rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if(billdetailedlist.getCount()>1){
                        List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for(Billdetailedlist b:bs){
                            if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()){
                                double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount+=rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // The size name is appended only when the menu holds more than one price for this
            // dish, e.g. "Soup/Large".
            if(menudishesprice.size()>1){
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName+="/"+dictionary.getDnname();
            }
            // Each marker is prepended, so the one added last ends up first. A free row with a
            // negative count prints as "(退)(赠)name". The special-offer marker never appears on
            // free rows.
            if(billdetailedlist.getFreeflag()==1){
                dishesName="(赠)"+dishesName;
            }
            if(billdetailedlist.getCount()<0){
                dishesName="(退)"+dishesName;
            }
            if(billdetailedlist.getFreeflag()!=1&&billdetailedlist.getSpecialOffer()==1){
                dishesName="(特)"+dishesName;
            }
            // Both bill types apply the same labelling rules. A discount of 100 counts as no
            // discount.
            if(billType==0) {
                // Member-offer labels apply only when dstype is 3 and the row is reduced in
                // discount or price. The row must also not be free, not a special offer, and not
                // carry its own item discount. Other discounted rows get the discount labels
                // instead, and "(折)" marks the ones with an item discount.
                if (dstype==3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1) {
                    cheaptotalstr="****参与会员优惠菜品小计";
                    notcheaptotalstr="****不参与会员优惠菜品小计";
                }else {
                    if (billdetailedlist.getDiscount()!=100) {
                        if(billdetailedlist.getDandiscountflag()==1){
                            dishesName="(折)"+dishesName;
                        }
                        cheaptotalstr="****参与折扣优惠菜品小计";
                        notcheaptotalstr="****不参与折扣优惠菜品小计";
                    }
                }
            } else {
                if (dstype==3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1) {
                    cheaptotalstr="****参与会员优惠菜品小计";
                    notcheaptotalstr="****不参与会员优惠菜品小计";
                }else {
                    if (billdetailedlist.getDiscount()!=100) {
                        if(billdetailedlist.getDandiscountflag()==1){
                            dishesName="(折)"+dishesName;
                        }
                        cheaptotalstr="****参与折扣优惠菜品小计";
                        notcheaptotalstr="****不参与折扣优惠菜品小计";
                    }
                }
            }
            // This is set last, so the full-reduction labels win over any label chosen above.
            if(billdetailedlist.getFullcutflag()==1){
                cheaptotalstr="****参与满减优惠菜品小计";
                notcheaptotalstr="****不参与满减优惠菜品小计";
            }
            // Line total = count × pricea. Weighed dishes use czcount as the count. The "==0 ?
            // 0.00" guard turns a -0.0 product (e.g. -2 × 0.00) into "0.00" rather than "-0.00".
            if (billdetailedlist.getIsnoweighing() == 1) {
                if (billdetailedlist.getCzcount() == 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                } else {
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())==0?0.00:dishesCount * billdetailedlist.getPricea());
                    // The subtotal adds the value already rounded to two decimals, so it matches
                    // the sum of the printed totals.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())==0?0.00:ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                }
            } else {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea()==0?0.00:dishesCount * billdetailedlist.getPricea());
                cheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea()==0?0.00:dishesCount * billdetailedlist.getPricea()));
            }
            // Subtotals are grouped by the parent report category. rcid 0 means no group is open
            // yet, and this dish starts one with its total plus the package add-on.
            if (categoryFlag==1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = (Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
                } else {
                    // The parent category changed, so the old group's subtotal line goes in before
                    // this dish line. A new group then starts from this dish. Example: groups A
                    // then B give "…A line", "****A小计 x.xx", "…B line".
                    if (rcid != reportcategory.getFatherid()) {
                        // the report category changed: print the subtotal of the previous one
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                        rcStr = "****"+rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        rcStr += "\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
                        dishesDataStr += rcStr;
                    }else {
                        rcAmount += (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
                    }
                }
            }
            // Only top-level lines are numbered, e.g. "3.Soup".
            dishesName = dishesnumber + "." + dishesName;
            // Names longer than 9 characters may wrap over several lines. The name column is 18
            // units wide, counted with getBytes() in the platform's default charset, so padding
            // depends on that charset.
            if (dishesName.length() > 9) {
                if(papertype==58) {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        // On 58 mm paper, the cut index is bytes/18/9*9 in integer steps. For 40
                        // bytes: 40/18 = 2, 2/9 = 0, and 0*9 = 0, so padding is sized from the
                        // whole name.
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18/9*9), 18);
                    }
                    dishesName=newlineDishesname(dishesName,papertype,0);
                }else {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        // On 80 mm paper, the cut index is bytes/18*9. For 40 bytes: 40/18 = 2 and
                        // 2*9 = 18, so padding is sized from the characters after index 18.
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                    }
                    dishesName=newlineDishesname(dishesName,papertype,0);
                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }

            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            // Column order is name, count (width 5), unit price (width 8, 80 mm paper only), then
            // total (width 9).
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            if(papertype==80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // The last row of Cheapbilldetaileds closes the block. It adds the open category
            // subtotal when categoryFlag is 1, then the discount-group subtotal when billdetaileds
            // is not empty. A row with a practice prints only a line break here, and its practice
            // line below adds these closing lines.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                if(billdetailedlist.getPracticeid() != 0){
                    dishesDataStr += "\r\n";
                }else {
                    if (billdetaileds.size()>0) {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            // Here the "****" prefix is added before the width is measured, unlike
                            // the mid-list subtotal above.
                            rcName="****"+rcName;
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
                    }else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName="****"+rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            }else {
                dishesDataStr += "\r\n";
            }

        }else {
            // Package items print indented with no number or markers. Their price is the row's
            // add-on amount. They are not added to the discount subtotal or the category subtotal.
            dishesName="  --"+dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount==0?0.00:billdetailedlist.getRpjiajiaamount() * dishesCount);
            menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if(menudishesprice.size()>1){
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName+="/"+dictionary.getDnname();
            }
            // Package items call newlineDishesname only when the name exceeds 18 bytes. Top-level
            // lines call it for any name longer than 9 characters.
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                        dishesName=newlineDishesname(dishesName,papertype,1);
                    }
                } else {
                    if(dishesName.getBytes().length<=18){
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }else{
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                        dishesName=newlineDishesname(dishesName,papertype,1);
                    }

                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            if(papertype==80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // Closing lines follow the same rule as for top-level rows. If a practice follows,
            // they wait for the practice line.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                if (billdetaileds.size()>0) {
                    if(billdetailedlist.getPracticeid() != 0){
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName="****"+rcName;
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
                }else {
                    if(billdetailedlist.getPracticeid() != 0){
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag==1) {
                            dishesDataStr += "\r\n";
                            rcName="****"+rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }
            }else {
                dishesDataStr += "\r\n";
            }
        }
        // A practice prints as its own line under the dish. It is free for a weighed dish with
        // czcount 0 and for package items. Otherwise it costs practiceamount × count when
        // practicetype is 0, or × valuationcount for any other type.
        if (billdetailedlist.getPracticeid() != 0) {
            practice = practiceDao.get(billdetailedlist.getPracticeid());
            if(practice != null){
                dishesName = "做法:" + practice.getPracticename();
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0|| billdetailedlist.getPackageitemid() != 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                } else {
                    if(billdetailedlist.getPracticetype() == 0){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
                    } else {
                        dishesCount = billdetailedlist.getValuationcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        cheapricetotal += Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                }
                if (dishesName.length() > 9) {
                    if (papertype == 58) {
                        if(dishesName.getBytes().length<=18){
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }else{
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                            dishesName=newlineDishesname(dishesName,papertype,0);
                        }
                    } else {
                        if(dishesName.getBytes().length<=18){
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }else{
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18*9), 18);
                            dishesName=newlineDishesname(dishesName,papertype,0);
                        }
                    }
                } else {
                    dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                }
                dishesDataStr += dishesName;
                dishesDataStr += blankStr;
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                if(papertype==80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // The practice total joins the category subtotal before the closing lines below
                // use it.
                rcAmount += Double.valueOf(dishesTotalPrice);
                // This is where the closing lines put off by the dish line are printed, once the
                // practice amount is counted.
                if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
                    if (billdetaileds.size() > 0) {
                        if (categoryFlag == 1) {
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
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                    }
                }else {
                    dishesDataStr += "\r\n";
                }

            }
        }
        // The text is empty only when a practice id is set but no practice is found for it.
        return dishesDataStr;
    }
}
