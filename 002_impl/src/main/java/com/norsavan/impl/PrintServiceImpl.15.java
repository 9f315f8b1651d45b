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
 * Spring service that turns bill lines into fixed-width receipt text with "\r\n" line breaks.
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
    // Builds the printed text for one bill line (with category and discount subtotals where due); returns null when the line is not printed.
    String getMealmarkdishes(String dishesTotalPrice,int cheapsize
            ,int categorylastsize,List<Billdetailedlist> billdetaileds,List<Billdetailedlist> Cheapbilldetaileds,int categorysize,double rcAmount, String rcName,int rcid
            ,Billdetailedlist billdetailedlist,int flag,int billType,int dishesnumber,Table table,int dstype, int categoryFlag, int papertype) {
        String dishesName="";//菜品名称
        double rpjiajiaAmount=0;//有关联加价的合计
        Dictionary dictionary=new Dictionary();
        String cheaptotalstr = "";//小计
        String notcheaptotalstr = "";//小计
        double cheapricetotal = 0;//参与小计
        double notcheapricetotal = 0;//不参与小计
        String dishesPrice="";//单价
        double dishesCount=0;//数量

        Reportcategory reportcategory=new Reportcategory();;

        String blank="";//空格
        String rcStr="";// 类型小计
        String dishesDataStr="";//一行内容

        //创建一个格式化类型对象
        DecimalFormat dec = new DecimalFormat("###################.###########");

        Practice practice=new Practice();
        String practiceAll;
        //只称菜品未称重时不打印
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
            return null;
        }
        //如果菜品份数为0 就不打印
        if (flag== 0 && billdetailedlist.getCount() <= 0) {
            return null;
        }
        dishesName=dishesName+billdetailedlist.getDishesname();

        //判断是否是套餐内菜
        if(billdetailedlist.getPackageitemid()==0){
            // Only top-level lines take a running number; package items print unnumbered. Because
            // dishesnumber is an int parameter, the increment shows only in this call's text and
            // never reaches the caller's counter.
            dishesnumber++;
            //判断是否套餐(是否是组套子菜)
            if(billdetailedlist.getPackageflag()==1) {
                if (billType==0) {
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // For a package line with a count above 1, the surcharges of every other line
                    // in the bill with the same dish id are added to this line's. Every line of
                    // the bill needs a non-null dish id, since equals is called on it.
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().
                                filter((Billdetailedlist i) -> (i.getDishesid().equals(billdetailedlist.getDishesid()))).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }

                    }
                } else {
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {

                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().
                                filter((Billdetailedlist i) -> (i.getDishesid().equals(billdetailedlist.getDishesid()))).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            //判断是否有规格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            //判断菜品有规格
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + '/' + dictionary.getDnname();
            }
            //赠
            if (billdetailedlist.getFreeflag() == 1) {
                dishesName = "(赠)" + dishesName;
            }
            //退
            if(billdetailedlist.getCount()<0){
                dishesName="(退)"+dishesName;
            }
            //特惠菜
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }
            //判断是否参与会员优惠
            if (billType==0){
                // Member labels need dstype 3, a changed discount or price, and a line that is not
                // free, not a special offer and not single-item discounted. Otherwise, a discount
                // other than 100 selects the discount labels, and only single-item discounts get
                // the "(折)" mark. Both billType branches apply the same rules.
                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 &&
                        Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag()!=1) {
                    cheaptotalstr = "****参与会员优惠菜品小计";
                    notcheaptotalstr = "****不参与会员优惠菜品小计";

                } else {
                    if (billdetailedlist.getDiscount() != 100) {
                        if(billdetailedlist.getDandiscountflag()==1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
            }else {
                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 &&
                        Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag()!=1) {
                    cheaptotalstr = "****参与会员优惠菜品小计";
                    notcheaptotalstr = "****不参与会员优惠菜品小计";

                } else {
                    if (billdetailedlist.getDiscount() != 100) {
                        if(billdetailedlist.getDandiscountflag()==1){
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
            }
            // This runs after the member and discount checks, so full-cut labels win over both. If
            // none of these checks apply, the labels stay empty and the subtotal prints without a
            // caption.
            if(billdetailedlist.getFullcutflag()==1){
                cheaptotalstr="****参与满减优惠菜品小计";
                notcheaptotalstr="****不参与满减优惠菜品小计";
            }
            //判断当前菜品是不是只称菜
            if (billdetailedlist.getIsnoweighing() == 1  && billdetailedlist.getCzcount()==0.0) {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", 0.00);
                dishesTotalPrice = String.format("%.2f", 0.00);
                cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
            } else if (billdetailedlist.getIsnoweighing() == 1) {
                dishesCount = billdetailedlist.getCzcount()==0.0?billdetailedlist.getCount():billdetailedlist.getCzcount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                // Comparing with 0.0 also matches -0.0, so a zero count times a negative price
                // prints "0.00" rather than "-0.00".
                dishesTotalPrice = String.format("%.2f", (ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())== 0.0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                // Each amount is rounded to two decimals before it is added, so the subtotal
                // equals the sum of the printed amounts. For example, 0.333 and 0.333 print as
                // 0.33 each and add up to 0.66, not the 0.67 of the unrounded sum.
                cheapricetotal += Double.parseDouble(String.format("%.2f",  (ComputeUtil.mul(dishesCount,billdetailedlist.getPricea())== 0.0 ? 0 : ComputeUtil.mul(dishesCount,billdetailedlist.getPricea()))));
            } else {//普通菜
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea()== 0.0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                cheapricetotal += Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea()== 0.0 ? 0 : dishesCount * billdetailedlist.getPricea())));
            }
            //根据类别区分，小计
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                // rcid, rcName and rcAmount arrive as parameters, and a zero rcid starts the first
                // group. Reassigning them here changes only this call's text, so carrying a group
                // across lines depends on what the caller passes in next time.
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }else{
                    // Grouping is by parent category. When this line's parent differs from the
                    // running one, the previous group's subtotal is written before this dish, and
                    // a new group starts with this line's total plus its package surcharge. Lines
                    // of one parent must arrive together, or that parent prints more than one
                    // subtotal.
                    if(rcid != reportcategory.getFatherid()){
                        String rcblank="";
                        rcblank=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),categorysize);
                        rcStr+="****"+rcName+"小计";
                        rcStr+=rcblank;
                        rcStr+=String.format("%.2f", rcAmount);
                        rcStr+="\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        dishesDataStr+=rcStr;
                    }else{
                        rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    }
                }
            }


            //菜品序号
            dishesName = dishesnumber +"."+ dishesName;
            //如果名称过长
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if (dishesName.getBytes().length <= 18) {
                        blank = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 / 9 * 9), 18);
                    }
                    dishesName = newlineDishesname(dishesName, papertype,0,null);
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blank = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        // Padding is sized from the tail of the name. A 40-byte name gives 40 / 18
                        // * 9 = 18, so the text from character 18 on sets the gap.
                        blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                    }
                    dishesName = newlineDishesname(dishesName, papertype,0,null);
                }
            }else {
                dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                blank = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr+= dishesName;
            dishesDataStr+= blank;
            // Columns are right-aligned: count in 5, unit price in 8 (80 mm paper only; 58 mm
            // omits it), and total in 9.
            blank = ComputeUtil.getBlank(dec.format(dishesCount), 5);
            dishesDataStr+= blank;
            dishesDataStr+= dec.format(dishesCount);
            if(papertype==80){
                blank = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr+= blank;
                dishesDataStr+=dishesPrice;
            }
            blank = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr+= blank;
            dishesDataStr+=dishesTotalPrice;

            //是否小计
            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                // With a practice, the subtotal waits for the practice row at the end so that the
                // practice charge is counted in it.
                if(billdetailedlist.getPracticeid()!=0){
                    dishesDataStr += "\r\n";
                }else {
                    // The discount subtotal line is written only when billdetaileds is non-empty;
                    // the category subtotal is written whenever categoryFlag is 1.
                    if (billdetaileds.size() > 0) {
                        if (categoryFlag == 1) {
                            dishesDataStr+="\r\n";
                            rcName = "****" + rcName;
                            blank = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr+= blank;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr+= rcStr;
                        }
                        dishesDataStr+="\r\n";

                        blank = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal),cheapsize);
                        dishesDataStr+= cheaptotalstr+blank;
                        dishesDataStr+= String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag == 1) {
                            dishesDataStr+="\r\n";
                            rcName = "****" + rcName;
                            blank = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr+= blank;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                    }
                }
            } else {
                dishesDataStr+="\r\n";
            }
        }else{

            //套餐内菜
            dishesName="  --"+dishesName;
            dishesCount=billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount()*dishesCount== 0.0 ? 0 : billdetailedlist.getRpjiajiaamount()*dishesCount));
            //判断是否有规格
            List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
            if(menudishesprice.size()>1){
                dictionary= dictionaryDao.get(billdetailedlist.getDnid());
                dishesName=dishesName+'/'+dictionary.getDnname();
            }
            if (dishesName.length() > 9) {
                if (papertype==58){
                    if(dishesName.getBytes().length<=18){
                        blank = ComputeUtil.getBlank( dishesName, 18);
                    }else{
                        blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9), 18);
                        // Here the name is wrapped only when it exceeds 18 bytes, whereas
                        // top-level names longer than 9 characters are always passed on for
                        // wrapping.
                        dishesName = newlineDishesname(dishesName,papertype,1,null);
                    }
                }else{
                    if(dishesName.getBytes().length<=18){
                        blank = ComputeUtil.getBlank( dishesName, 18);
                    }else{
                        blank = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9), 18);
                        dishesName = newlineDishesname(dishesName,papertype,1,null);
                    }
                }
            }else{
                dishesName=dishesName.length()>9?dishesName.substring(0,9):dishesName;
                blank = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr+= dishesName;
            dishesDataStr+= blank;
            blank = ComputeUtil.getBlank(dec.format(dishesCount), 5);
            dishesDataStr+= blank;
            dishesDataStr+= dec.format(dishesCount);
            if(papertype==80){
                blank = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr+= blank;
                dishesDataStr+=dishesPrice;
            }
            blank = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr+= blank;
            dishesDataStr+=dishesTotalPrice;

            //是否小计
            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if(billdetaileds.size()>0){
                    if(billdetailedlist.getPracticeid()!=0){
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag == 1) {
                            dishesDataStr+="\r\n";
                            rcName = "****" + rcName;
                            blank = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr+= blank;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                        dishesDataStr+="\r\n";
                        blank = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal),cheapsize);
                        dishesDataStr+= cheaptotalstr+blank;
                        dishesDataStr+= String.format("%.2f", cheapricetotal);
                        dishesDataStr+="\r\n";
                    }
                }else {
                    if(billdetailedlist.getPracticeid()!=0){
                        dishesDataStr += "\r\n";
                    }else {
                        if (categoryFlag == 1) {
                            dishesDataStr+="\r\n";
                            rcName = "****" + rcName;
                            blank = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr+= blank;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                    }
                }
            } else {
                dishesDataStr+="\r\n";
            }
        }
        //做法行
        if(billdetailedlist.getPracticeid()!=0){
            practice=practiceDao.get(billdetailedlist.getPracticeid());
            //判断是否有做法
            if(practice!=null) {
                practiceAll = "做法:" + practice.getPracticename();
                // Package items show their practice at zero price.
                if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount()==0.0)||billdetailedlist.getPackageitemid()!=0) {
                    dishesCount=billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                }else if (billdetailedlist.getPracticetype() == 0) {
                    dishesCount=billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
                } else {
                    dishesCount=billdetailedlist.getValuationcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                }
                //如果做法名称长度大于9
                if (practiceAll.length() > 9) {
                    if (papertype==58){
                        if(practiceAll.getBytes().length<=18){
                            blank = ComputeUtil.getBlank(practiceAll, 18);
                        }else{
                            blank = ComputeUtil.getBlank(practiceAll.substring(practiceAll.getBytes().length/18*9), 18);
                            practiceAll = newlineDishesname(practiceAll,papertype,0,null);
                        }
                    }else{
                        if(practiceAll.getBytes().length<=18){
                            blank = ComputeUtil.getBlank( practiceAll, 18);
                        }else{
                            blank = ComputeUtil.getBlank(practiceAll.substring(practiceAll.getBytes().length/18*9), 18);
                            practiceAll = newlineDishesname(practiceAll,papertype,0,null);
                        }

                    }
                }else{
                    practiceAll=practiceAll.length()>9?practiceAll.substring(0,9):practiceAll;
                    blank = ComputeUtil.getBlank(practiceAll, 18);
                }
                dishesDataStr+= practiceAll;
                dishesDataStr+= blank;
                blank = ComputeUtil.getBlank(dec.format(dishesCount), 5);
                dishesDataStr+= blank;
                dishesDataStr+= dec.format(dishesCount);
                if(papertype==80) {
                    blank = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr+= blank;
                    dishesDataStr+=dishesPrice;
                }
                blank = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr+=blank;
                dishesDataStr+=dishesTotalPrice;
                // The practice charge is added to the category amount after the category block, so
                // the category subtotal printed below includes it.
                rcAmount+=Double.valueOf(dishesTotalPrice);
                //是否小计
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                    if(billdetaileds.size()>0){
                        if(categoryFlag == 1){
                            dishesDataStr+="\r\n";
                            rcName="****"+rcName;
                            blank=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),categorylastsize);
                            rcStr=rcName + "小计";
                            rcStr+=blank;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                        dishesDataStr+="\r\n";
                        blank = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal),cheapsize);
                        dishesDataStr+= cheaptotalstr+blank;
                        dishesDataStr+= String.format("%.2f", cheapricetotal);
                        dishesDataStr += "\r\n";
                    }else {
                        if(categoryFlag == 1){
                            dishesDataStr+="\r\n";
                            rcName="****"+rcName;
                            blank=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),categorylastsize);
                            rcStr=rcName + "小计";
                            rcStr+=blank;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                    }
                }else{
                    dishesDataStr+="\r\n";
                }
            }
        }
        return dishesDataStr;
    }

}
