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

@Service
public class PrintServiceImpl implements PrintService {

    @Autowired
    private MenudishespriceDao menudishespriceDao;//菜品规格
    @Autowired
    private DictionaryDao dictionaryDao;//字典
    @Autowired
    private PracticeDao practiceDao;//做法
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;//报表分类
    @Autowired
    private BilldetailedDao billdetailedDao;

    /**
     * Builds the receipt text for one bill line: the dish row, an optional practice row, and, when
     * this is the last entry of billdetaileds, the closing category and not-discounted subtotals.
     * Returns null when nothing should print. Java passes arguments by value, so changes to
     * dishesnumber, rcid, rcName, rcAmount and dishesTotalPrice stay inside this call. The caller
     * only sees the returned string. billdetaileds must not be empty, because get(size() - 1) is
     * read for every printed line.
     */
    String getnoCheapbilldetailist(String dishesTotalPrice, List<Billdetailedlist> billdetailedlists, int size, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds,
                                   double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist,
                                   int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype) {
        String rcStr = "";
        String dishesName = "";
        double dishesCount = 0;
        String dishesPrice = "";
        String blankStr = "";
        double rpjiajiaAmount = 0;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0;
        double notcheaptotalprice = 0;
        Reportcategory reportcategory = new Reportcategory();
        String dishesDataStr = "";
        Practice practice = new Practice();
        double rpjiajiaAmountnew = 0;
        // Prints quantities without trailing zeros. For example, 2.0 prints as "2" and 1.5 prints
        // as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        //称重菜品未称量时不打印
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
            return null;
        // With flag 0, lines with zero or negative count are dropped. Any other flag lets them
        // through, and negative counts get the "(退)" prefix below.
        if (flag == 0 && billdetailedlist.getCount() <= 0) return null;
        //菜品名称
        dishesName += billdetailedlist.getDishesname();
        //不属于价格套餐的菜品
        if (billdetailedlist.getPackageitemid() == 0) {
            //菜品总数
            dishesnumber += 1;
            //是否使用入比加价
            if (billdetailedlist.getPackageflag() == 1) {
                //预结单
                if (billType == 0) {
                    // Pre-settlement bills read the markup through billdetailedlistDao, settled
                    // bills through billdetailedDao. In both cases, markup from other lines of the
                    // same bill with the same dish id is read through billdetailedlistDao.
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter((Billdetailedlist i) -> {
                            return i.getDishesid().equals(billdetailedlist.getDishesid());
                        }).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            // Skips the current line by id, so its own markup is only counted
                            // once.
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
                else {
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter((Billdetailedlist i) -> {
                            return i.getDishesid().equals(billdetailedlist.getDishesid());
                        }).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            //判断是否多规格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // The spec name is appended only when the dish has more than one price spec on this
            // menu.
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            //是否赠送
            if (Objects.equals(billdetailedlist.getFreeflag(), 1))
                dishesName = "(赠)" + dishesName;
            // The prefixes are prepended one after another, so the last one added prints first. A
            // returned free dish prints as "(退)(赠)name".
            if (billdetailedlist.getCount() < 0)
                dishesName = "(退)" + dishesName;
            // A free item never gets "(特)", even when it is marked as a special offer.
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1)
                dishesName = "(特)" + dishesName;
            //预结单
            if (billType == 0) {
                //是否有会员优惠且存在会员优惠金额
                if ((dstype == 3) && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    cheaptotalstr = "****" + "参与会员优惠菜品小计";
                    notcheaptotalstr = "****" + "不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100) {
                    if (billdetailedlist.getDandiscountflag() == 1)
                        dishesName = "(折)" + dishesName;
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        cheaptotalstr = "****" + "参与订单折扣菜品小计";
                        notcheaptotalstr = "****" + "不参与订单折扣菜品小计";
                    }
                }
            }
            //结单
            else {
                //是否有会员优惠且存在会员优惠金额
                if ((dstype == 3) && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    cheaptotalstr = "****" + "参与会员优惠菜品小计";
                    notcheaptotalstr = "****" + "不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100) {
                    if (billdetailedlist.getDandiscountflag() == 1)
                        dishesName = "(折)" + dishesName;
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        cheaptotalstr = "****" + "参与订单折扣菜品小计";
                        notcheaptotalstr = "****" + "不参与订单折扣菜品小计";
                    }
                }
            }
            //是否有满减优惠
            if (billdetailedlist.getFullcutflag() == 1) {
                cheaptotalstr = "****" + "参与满减优惠菜品小计";
                notcheaptotalstr = "****" + "不参与满减优惠菜品小计";
            }
            //结算价
            //称重
            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", 0.00);
                dishesTotalPrice = String.format("%.2f", 0.00);
                notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
            } else if (billdetailedlist.getIsnoweighing() == 1) {
                // Weighed dishes use the weighed amount as quantity. They fall back to count only
                // when czcount is 0.
                dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                    // When the settled price differs from pricea, both are shown, for example
                    // "12.00/10.00". The line total is always pricea times quantity.
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                } else {
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                }
                // The ternary turns a product of -0.0 into 0, so a returned zero-price item prints
                // "0.00" instead of "-0.00".
                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
            }
            //普通
            else {
                dishesCount = billdetailedlist.getCount();
                if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                } else {
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                }
                dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea()) == 0 ? 0 : (dishesCount * billdetailedlist.getPricea()));
                notcheaptotalprice += Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea()) == 0 ? 0 : (dishesCount * billdetailedlist.getPricea())));
            }
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                // rcid 0 means no category has been seen yet, so this dish just opens a running
                // subtotal. The subtotal includes the markup amount.
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice);
                    rcAmount += rpjiajiaAmount;
                }
                //当前菜品的类别id和上一个的不相等
                else if (rcid != reportcategory.getFatherid()) {
                    // Width is size - 4 because the "****" prefix added on the next line takes
                    // four columns.
                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), (size - 4));
                    rcStr = rcStr + "****" + rcName + "小计";
                    rcStr = rcStr + blankStr;
                    rcStr = rcStr + String.format("%.2f", rcAmount);
                    rcStr = rcStr + "\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice);
                    rcAmount += rpjiajiaAmount;
                    // The subtotal of the previous category is placed before this dish's rows, so
                    // it closes the group above.
                    dishesDataStr = dishesDataStr + rcStr;
                } else {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }
            }
            // Only dishes outside price packages get a running number. The number counts toward
            // the 20-character cut, and the row is then padded to 40 columns.
            dishesName = dishesnumber + "." + dishesName;
            dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
            blankStr = ComputeUtil.getBlank(dishesName, 40);
            dishesDataStr = dishesDataStr + dishesName;
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "\r\n";
            //计算间隔
            blankStr = ComputeUtil.getBlank("", (9));
            dishesDataStr = dishesDataStr + blankStr;
            //居中对齐数量
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), (7));
            int len = blankStr.length();
            dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
            // With odd padding, the extra space goes to the right. For example, padding of 3 gives
            // 1 space on the left and 2 on the right.
            if ((len % 2) == 0)
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            else
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2)) + " ";
            //居中对齐价格
            blankStr = ComputeUtil.getBlank(dishesPrice, (15));
            len = blankStr.length();
            dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            dishesDataStr = dishesDataStr + dishesPrice;
            if ((len % 2) == 0)
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2));
            else
                dishesDataStr = dishesDataStr + blankStr.substring(0, (len / 2)) + " ";
            //对齐小计
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + dishesTotalPrice;
            //是否为最后一个
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (billdetailedlist.getPracticeid() != 0) {
                    dishesDataStr = dishesDataStr + "\r\n";
                } else {
                    //没有做法，菜品结束，打印分类小计
                    if (categoryFlag == 1) {
                        dishesDataStr = dishesDataStr + "\r\n";
                        rcName = "****" + rcName;
                        // rcName already carries "****" here, so the padding width is the full
                        // size.
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                        rcStr = rcName + "小计";
                        rcStr = rcStr + blankStr;
                        rcStr = rcStr + String.format("%.2f", rcAmount);
                        dishesDataStr = dishesDataStr + rcStr;
                    }
                    if (Cheapbilldetaileds.size() > 0) {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            } else {
                dishesDataStr = dishesDataStr + "\r\n";
            }
            //有做法
            if (billdetailedlist.getPracticeid() != 0) {
                practice = practiceDao.get(billdetailedlist.getPracticeid());
                if (practice != null) {
                    dishesName = "做法:" + practice.getPracticename();
                    //称重未称量或套餐子菜，价格按0
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getPracticetype() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                    } else {
                        dishesCount = billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                    // 15 characters of name padded to 31, plus 9 for the total, gives the
                    // 40-column row width.
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    //对齐小计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    // The practice charge is added to the current category subtotal, but it never
                    // starts a new category.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (Cheapbilldetaileds.size() > 0) {
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            dishesDataStr = dishesDataStr + "\r\n";
                            // notcheaptotalprice is local, so this figure sums only the amounts of
                            // this call.
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        } else if (categoryFlag == 1) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }
            //无做法
            else {
                //最后一个菜品且有优惠菜品
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid() && Cheapbilldetaileds.size() > 0) {
                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                }
            }

        }
        //价格套餐子菜，按入比加价显示
        else {
            // Package items are indented with "  --", get no running number, and do not touch rcid
            // or the category grouping. Their unit price is their own markup amount.
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : (billdetailedlist.getRpjiajiaamount() * dishesCount));
            notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : (billdetailedlist.getRpjiajiaamount() * dishesCount)));
            //判断是否多规格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            //名称截断宽度
            int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
            dishesName = dishesName.length() > (len / 2) ? dishesName.substring(0, (len / 2)) : dishesName;
            dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
            blankStr = ComputeUtil.getBlank(dishesName, 31);
            dishesDataStr = dishesDataStr + dishesName;
            dishesDataStr = dishesDataStr + blankStr;
            //对齐小计
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + dishesTotalPrice;
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                //有做法或优惠菜品时换行
                if (billdetailedlist.getPracticeid() != 0 || Cheapbilldetaileds.size() > 0) {
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                dishesDataStr = dishesDataStr + "\r\n";
            }
            if (billdetailedlist.getPracticeid() != 0) {
                practice = practiceDao.get(billdetailedlist.getPracticeid());
                if (practice != null) {
                    dishesName = "    做法:" + practice.getPracticename();
                    //称重未称量或套餐子菜，价格按0
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getPracticetype() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                    } else {
                        dishesCount = billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    //对齐小计
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, (9));
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    // For package items, the category subtotal comes before the not-discounted
                    // subtotal. Both are printed only on the last line.
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (categoryFlag == 1) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                            if (Cheapbilldetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                            }
                        } else if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }
            //无做法
            else {
                //最后一个菜品
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                    // On the last package line without a practice, the category subtotal starts
                    // without a leading newline when discounted items exist. Otherwise a newline
                    // is added first.
                    if (categoryFlag == 1) {
                        if (Cheapbilldetaileds.size() > 0) {
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        } else {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                        }
                    } else {
                        if (Cheapbilldetaileds.size() > 0) {
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        }
                    }
                }
            }
        }
        return dishesDataStr;
    }

}
