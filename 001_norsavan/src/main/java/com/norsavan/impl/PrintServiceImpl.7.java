package com.norsavan.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.PrintService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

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


    @Override
    public String getPosDishesDate(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table,int flag,int billType, int categoryFlag, int papertype) {
        // Counts print without trailing zeros or grouping, up to 11 decimals: 2.0 → "2", 1.5 →
        // "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // A null or empty list skips all formatting and returns "".
        if(billdetailedlists == null || billdetailedlists.size() == 0){
            //无打印数据
        }else{
            //80
            int size = 41;
            int categorysize = 36;      //分类小计
            int categorylastsize = 40;      //最后分类小计
            int cheapsize = 16;
            int notcheapsize = 14;
            // Papertype 58 narrows every width and drops the unit price column. Any other value
            // keeps the 80 widths, but the unit price column appears only when papertype is
            // exactly 80.
            if(papertype == 58){//58
                size = 32;
                categorysize = 28;      //分类小计
                categorylastsize = 32;      //最后分类小计
                cheapsize = 8;
                notcheapsize = 6;
            }
            String dishesDataStr = "";

            Dictionary dictionary = new Dictionary();
            Practice practice = new Practice();
            Reportcategory reportcategory = new Reportcategory();
            String dishesName = "";     //菜品名称
            double dishesCount = 0;     //菜品数量
            double cheapricetotal = 0;  //参与打折优惠总价
            double notcheapricetotal = 0;  //不参与打折优惠总价
            String cheaptotalstr = "";  //参与打折优惠总价
            String notcheaptotalstr = "";  //不参与打折优惠总价
            String dishesPrice = "";    //菜品单价
            String dishesTotalPrice = "";   //菜品金额
            String blankStr = "";       //拼接空格的字符串
            String rcStr = "";          //分类+分类小计字符串
            int rcid = 0;               //分类id
            int dishesnumber = 0;       //排序
            String rcName = "";           //分类name
            double rcAmount = 0;       //分类总价

            // Header widths are name 18, count 5, unit price 8 (papertype 80 only) and amount 9.
            // Item rows use the same widths so the columns line up. The pad goes after the name
            // but before each number.
            blankStr = ComputeUtil.getBlank("菜品名称",18);
            dishesDataStr = dishesDataStr + "菜品名称";
            dishesDataStr = dishesDataStr + blankStr;
            blankStr = ComputeUtil.getBlank("数量",5);
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "数量";
            if(papertype == 80) {
                blankStr = ComputeUtil.getBlank("单价", 8);
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + "单价";
            }
            blankStr = ComputeUtil.getBlank("金额",9);
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "金额";
            dishesDataStr = dishesDataStr + "\r\n";
            // The rule is 41 dashes wide on papertype 80 and 32 on 58.
            for(int i = 0 ; i < size ; i++){ //横线
                dishesDataStr = dishesDataStr + "-";
            }
            dishesDataStr = dishesDataStr + "\r\n";
            //获取营业类型
            int dstype = 0;
            //堂食类型
            dstype = billhui.getDstype();
            Bill bill = new Bill();
            Billlist billlist = new Billlist();
            if(billType == 0) {
                 billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
            }else{
                 bill = billDao.get(billdetailedlists.get(0).getBillid());
            }

            List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();//参与优惠菜品
            List<Billdetailedlist> billdetaileds = new ArrayList<>();//无优惠菜品
            // Split the lines into two print groups. Package children (packageitemid != 0) are
            // skipped here and appended right after their parent, in the parent's group, so a
            // parent and its children stay adjacent. Member-price lines go to the discounted group
            // first: dstype 3, price differs from pricea, not free, not special offer, and
            // dandiscountflag not 1. After that, discount 100 without full-cut goes to the plain
            // group. The rest go to the discounted group unless dandiscountflag is 1.
            for(Billdetailedlist billdetailedlist : billdetailedlists){
                if (billdetailedlist.getPackageitemid() != 0) { //子套餐菜品随所属套餐加入
                    continue;
                }
                if (dstype == 3 && billdetailedlist.getPrice() != billdetailedlist.getPricea() && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1 ) { //会员价
                    Cheapbilldetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(billdetailed -> billdetailed.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    }
                } else if (billdetailedlist.getDiscount() == 100 &&  billdetailedlist.getFullcutflag() != 1) { //无折扣
                    billdetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetaileds.addAll(billdetailedlists.stream().filter(billdetailed -> billdetailed.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    }
                } else if(billdetailedlist.getDandiscountflag() != 1){          //折扣或满减
                    Cheapbilldetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(billdetailed -> billdetailed.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    }
                }else{
                    billdetaileds.add(billdetailedlist);
                }
            }

            for(Billdetailedlist billdetailedlist : Cheapbilldetaileds){
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                double rpjiajiaAmount = 0;
                //未称重的称重菜品或数量不大于0的菜品不打印
                if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                    continue;
                } else{
                    dishesName = dishesName + billdetailedlist.getDishesname();
                    if (billdetailedlist.getPackageitemid() == 0) {
                        // dishesnumber is shared by both loops, so numbering continues into the
                        // plain group. Only top-level lines get a number.
                        dishesnumber++;
                        if (billdetailedlist.getPackageflag() == 1) {
                            if(billType == 0){
                                 // billType 0 reads the package extra from billdetailedlistDao,
                                 // otherwise from billdetailedDao. The value goes into the
                                 // category run, not into the group total.
                                 rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            }else{
                                rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());

                            }
                        }
                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        // A dish with more than one menu price shows the chosen unit name after a
                        // slash, looked up by dnid.
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (billdetailedlist.getFreeflag() == 1) {
                            dishesName = "(赠)" + dishesName;
                        }
                        if(billdetailedlist.getCount() < 0){
                            dishesName = "(退)" + dishesName;
                        }
                        if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {//特价
                            dishesName = "(特)" + dishesName;
                        }
                        if(billType == 0){
                            //菜品
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) {
                                dishesName = "(会)" + dishesName;
                                // The subtotal label follows the latest tagged line, and a
                                // full-cut line overrides the member or discount wording. Both
                                // labels keep their last value across items. The plain group's
                                // label is the one this loop set last, and it stays empty if no
                                // line set it.
                                cheaptotalstr = "****参与会员优惠菜品小计";
                                notcheaptotalstr = "****不参与会员优惠菜品小计";
                            } else if(billdetailedlist.getDiscount() != 100){
                                    dishesName = "(折)" + dishesName;
                                    cheaptotalstr = "****参与折扣优惠菜品小计";
                                    notcheaptotalstr = "****不参与折扣优惠菜品小计";
                            }
                        }else{
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) {
                                dishesName = "(会)" + dishesName;
                                cheaptotalstr = "****参与会员优惠菜品小计";
                                notcheaptotalstr = "****不参与会员优惠菜品小计";
                            } else if (billdetailedlist.getDiscount() != 100) {
                                dishesName = "(折)" + dishesName;
                                cheaptotalstr = "****参与折扣优惠菜品小计";
                                notcheaptotalstr = "****不参与折扣优惠菜品小计";
                            }
                        }
                        if(billdetailedlist.getFullcutflag() == 1){//满减
                            dishesName = "(满)" + dishesName;
                            cheaptotalstr = "****参与满减优惠菜品小计";
                            notcheaptotalstr = "****不参与满减优惠菜品小计";
                        }

                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getIsnoweighing() == 1) {//称重
                            dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            // The "== 0 ? 0 :" guard turns a negative-zero product into positive
                            // 0.0. A zero-priced refund (-1 × 0.0 = -0.0) therefore prints "0.00"
                            // and not "-0.00".
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            // The total adds the rounded printed amount, not the raw product. For
                            // example 3 × 0.333 = 0.999 prints "1.00" and adds 1.00, so the total
                            // matches the sum of the printed rows.
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        } else {                                                                //菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        }
                        // Category subtotals group by the father category of each line's report
                        // category, and rcid 0 means no run has started. A subtotal row is written
                        // only when the father id changes, before the current row. Lines must
                        // therefore arrive grouped by father category to get one subtotal per
                        // category. Example: A, A, B prints "****A小计" with the first two amounts
                        // just before the third row, then B starts with the third amount. Package
                        // heads add their rpjiajia amount to the run; child rows never change
                        // rcAmount.
                        if (categoryFlag == 1) {
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            if (rcid == 0) {
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                            } else if (rcid == reportcategory.getFatherid()) {
                                rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            } else if (rcid != reportcategory.getFatherid()) {
                                //重置rcid
                                //拼接分类小计数据，更改分类数据
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                        // The number goes in front of every tag, and tags applied later sit
                        // further left. A free, refunded item numbered 3 becomes "3.(退)(赠)name".
                        dishesName = dishesnumber + "." + dishesName;
                        // getBytes() uses the platform default charset, so the 18-byte limit
                        // depends on it: a Chinese character counts 2 bytes under GBK and 3 under
                        // UTF-8. Names of up to 18 bytes are padded to 18 on one line. Longer
                        // names go through newlineDishesname, and the pad is measured on the tail
                        // starting at character (bytes / 18) * 9. Example: 40 bytes gives 40 / 18
                        // = 2, so the tail starts at index 18.
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    int num = dishesName.length() - (dishesName.getBytes().length / 18) * 9;
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;
                        // "Last" means this line has the same billdetailedid as the final list
                        // element, which can be a package child pulled in after its parent. If
                        // this line has a practice, only a line break is written here; the
                        // practice row comes next and the practice block writes the closing
                        // subtotals.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品
                            //判断是否有做法
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }else if(billdetaileds.size() > 0){
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    // rcName is rewritten with the "****" prefix here. The next
                                    // group doesn't read it before its rcid 0 branch replaces it.
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else {    //不存在做法
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    } else {
                        // Package child row: indented with "  --", priced at its own
                        // rpjiajiaamount × count, with no number and no tags.
                        dishesName = "  --" + dishesName;
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);

                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;

                        // A package child that ends the group closes it the same way as a
                        // top-level line. A practice defers the closing rows to the practice
                        // block.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品

                            //判断打折
                            if (billdetaileds.size() > 0) {
                                //判断是否有做法
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }else{
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                        rcStr = rcName + "小计";        //rcName = 菜品分类名
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                    dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }
                            } else {
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
               }

                // The practice row follows its dish. Package children and unweighed weighing lines
                // get 0.00. Practicetype 0 charges practiceamount × count, e.g. 2.00 × 3 = "6.00".
                // Any other type charges practiceamount × valuationcount, e.g. 2.00 × 1 = "2.00".
                // The amount joins the current category run and the group total.
                if (billdetailedlist.getPracticeid() != 0) {
                    //如果存在做法
                    practice = practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid()!=0) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {//单价计价
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {                                                                //份计价
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring(((dishesName.getBytes().length) / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;
                        //分类总价累计
                        rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
                        // The last practice row closes the discounted group. It writes the final
                        // category subtotal when categories are on, and the discounted total only
                        // when the plain group has lines.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";        //rcName = 菜品分类名
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
                }
            }
            // Restart category tracking so the plain group's first line opens a new run. Otherwise
            // it would extend the discounted group's last subtotal.
            rcid = 0;
            //无优惠打印
            for(Billdetailedlist billdetailedlist : billdetaileds){
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                double rpjiajiaAmount = 0;
                //未称重的称重菜品或数量不大于0的菜品不打印
                if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                    continue;
                } else {
                    dishesName = dishesName + billdetailedlist.getDishesname();
                    if (billdetailedlist.getPackageitemid() == 0) {
                        dishesnumber++;
                        if (billdetailedlist.getPackageflag() == 1) {
                            if(billType == 0){
                                rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            }else{
                                rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());

                            }
                        }
                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (billdetailedlist.getFreeflag() == 1) {
                            dishesName = "(赠)" + dishesName;
                        }
                        if (billdetailedlist.getFullcutflag() == 1) {
                            dishesName = "(满)" + dishesName;
                        }
                        if (billdetailedlist.getCount() < 0) {
                            dishesName = "(退)" + dishesName;
                        }
                        if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {//特价
                            dishesName = "(特)" + dishesName;
                        }
                        if (billType == 0) {
                            //判断优惠类型
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) { //会员价
                                dishesName = "(会)" + dishesName;
                            } else if (billdetailedlist.getDiscount() != 100) {                                                                 //折扣
                                dishesName = "(折)" + dishesName;
                            }
                        } else {
                            //菜品
                            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && billdetailedlist.getSpecialOffer() == 0 && billdetailedlist.getDandiscountflag() != 1) {
                                dishesName = "(会)" + dishesName;
                            } else if (billdetailedlist.getDiscount() != 100) {
                                dishesName = "(折)" + dishesName;
                            }
                        }

                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getIsnoweighing() == 1) {//称重
                            dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        } else {                                                                //菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                        }
                        if (categoryFlag == 1) {
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            if (rcid == 0) {
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

                            } else if (rcid == reportcategory.getFatherid()) {
                                rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            } else if (rcid != reportcategory.getFatherid()) {
                                //重置rcid
                                //拼接分类小计数据，更改分类数据
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                        dishesName = dishesnumber + "." + dishesName;
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;

                        // The plain group closes the output. Its total line is written only when
                        // the discounted group also has lines, and no line break follows it.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品

                            // The total line appears only when both groups exist. A practice on
                            // this line moves the closing rows into the practice block.
                            if (Cheapbilldetaileds.size() > 0) {
                                //判断是否有做法
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                        rcStr = rcName + "小计";        //rcName = 菜品分类名
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                }

                            } else {
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    } else {
                        // Unlike the child rows of the discounted group, this child amount is
                        // added to the plain-group total.
                        dishesName = "  --" + dishesName;
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                        notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                        //是否包含/X
                        List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                        if (menudishesprice.size() > 1) {
                            dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                            dishesName = dishesName + "/" + dictionary.getDnname();
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {       //菜品名称长度大于9
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 1);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;

                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品

                            if (Cheapbilldetaileds.size() > 0) {
                                //判断是否有做法
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                        rcStr = rcName + "小计";        //rcName = 菜品分类名
                                        rcStr = rcStr + blankStr;
                                        rcStr = rcStr + String.format("%.2f", rcAmount);
                                        dishesDataStr = dishesDataStr + rcStr;
                                    }
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                }
                            } else {
                                if (billdetailedlist.getPracticeid() != 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
                }

                if (billdetailedlist.getPracticeid() != 0) {
                    //如果存在做法
                    practice = practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != 0 )) {//称菜品
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {//单价计价
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {                                                                //份计价
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                        if (dishesName.length() > 10) {
                            if (papertype == 58) {  //58菜品名称长度判断
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {

                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr = dishesDataStr + dishesName;
                        dishesDataStr = dishesDataStr + blankStr;
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                        if(papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr = dishesDataStr + blankStr;
                            dishesDataStr = dishesDataStr + dishesPrice;
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesTotalPrice;
                        //分类总价累计
                        rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
                        // The last practice row in the plain group closes the final category run.
                        // When both groups exist, it also writes the plain-group total.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {//如果是最后一个菜品
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";        //rcName = 菜品分类名
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                    if (Cheapbilldetaileds.size() > 0) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                        dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                        dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                    }
                                } else {
                                    if(Cheapbilldetaileds.size() > 0){
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                        dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                        dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                                    }
                                }
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                        }
                    }
                }
            }


            List<DishesData> dishesDatas = new ArrayList<>();
            DishesData dishesData = new DishesData();
            dishesData.setRemark(dishesDataStr);
            dishesDatas.add(dishesData);
            ObjectMapper objectMapper = new ObjectMapper();
            return dishesDataStr;
        }
        return "";
    }


}
