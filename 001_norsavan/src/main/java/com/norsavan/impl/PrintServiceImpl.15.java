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
 * Builds receipt text for printed bills; every DAO it reads from is injected by Spring.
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

    /**
     * 生成单个菜品（含套餐内菜品、做法、品类小计）的小票打印行
     */
    String getnochaearpMealmarkdishes(String dishesTotalPrice, int notcheapsize, int categorylastsize,List<Billdetailedlist> billdetaileds,List<Billdetailedlist> Cheapbilldetaileds,
                                  int categorysize,double rcAmount,String rcName,int rcid,Billdetailedlist billdetailedlist,int flag,int billType,
                                  int dishesnumber,Table table,int dstype,int categoryFlag,int papertype){
        // Returns the receipt text for one bill line. When it is the last line of billdetaileds,
        // the text also carries the closing category subtotal and the non-special total. Lines
        // that must not print return null. rcid, rcName, rcAmount and dishesnumber arrive by
        // value, so the updates made here never reach the caller; only the returned string carries
        // them.
        double rpjiajiaAmount=0;
        String dishesName="";
        Dictionary dictionary=new Dictionary();
        String notcheaptotalstr="";
        double dishesCount=0;
        double notcheapricetotal=0;
        String dishesPrice="";
        Reportcategory reportcategory=new Reportcategory();
        String blankStr="";
        String rcStr="";
        String dishesDataStr="";
        DecimalFormat decimalFormat=new DecimalFormat("###################.###########");
        Practice practice=new Practice();
        // A weighed item whose weighed count is still 0 prints nothing, and the caller gets null.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
            return null;
        }
        //减出现0的数量
        if(flag==0 && billdetailedlist.getCount()<=0){
            // With flag 0, zero and negative counts are dropped. With any other flag, a negative
            // count prints with the (退) tag.
            return null;
        }
        // 计算菜品金额
        dishesName += billdetailedlist.getDishesname();
        if (billdetailedlist.getPackageitemid() == 0) {
            dishesnumber++;
            if (billdetailedlist.getPackageflag() == 1) {
                if (billType == 0) {
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // For a package ordered more than once, the add-on amounts of every other line
                    // in the bill with the same dishesid are summed in. The current line is
                    // skipped in the loop because its amount is already in rpjiajiaAmount. The sum
                    // only feeds the category subtotal, never the printed dish line.
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }else {
                    // A non-zero billType reads this line's add-on amount from billdetailedDao,
                    // but the sibling lines below still come from billdetailedlistDao.
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            // The spec name is appended only when the menu holds more than one price entry for
            // this dish.
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            // Each tag is prepended, so the last one applied reads first. A free, returned,
            // discounted line becomes "(折)(退)(赠)name", and the item number later goes in front of
            // all tags.
            if (billdetailedlist.getFreeflag() == 1) {
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlist.getFullcutflag() == 1) {
                dishesName = "(满)" + dishesName;
            }

            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            //特价
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }
            // Both billType branches tag the same way. (会) needs member pricing (dstype 3), a
            // discount or a changed price, and none of the free, special-offer or single-dish
            // discount flags. Otherwise any discount other than 100 shows (折).
            if (billType == 0) {
                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                        && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    dishesName = "(会)" + dishesName;
                } else if (billdetailedlist.getDiscount() != 100) {
                    dishesName = "(折)" + dishesName;
                }
            }else{
                if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                        && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    dishesName = "(会)" + dishesName;
                } else if (billdetailedlist.getDiscount() != 100) {
                    dishesName = "(折)" + dishesName;
                }
            }
            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", 0.00);
                dishesTotalPrice = String.format("%.2f", 0.00);
                notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
            } else if (billdetailedlist.getIsnoweighing() == 1) {
                // A weighed line prints its weighed quantity czcount, falling back to count when
                // that is 0.
                dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                // The "== 0 ? 0 :" turns a -0.0 product into plain 0, so a zero line prints "0.00"
                // rather than "-0.00".
                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                // Each amount is rounded to two decimals before it is added, so notcheapricetotal
                // matches the printed figures.
                notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));

            } else {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
            }
            // Category subtotals group lines by the parent of their report category. rcid 0 opens
            // the first group. A different parent first emits the previous group's "****name小计"
            // line, padded to categorysize, ahead of this dish. The same parent just accumulates.
            // Each dish adds its printed total plus rpjiajiaAmount, so "12.50" with 3.0 of add-ons
            // adds 15.50.
            if (categoryFlag == 1) {
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                } else if (rcid != reportcategory.getFatherid()) {
                    //小计
                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                    rcStr += "****" + rcName + "小计";
                    rcStr += blankStr;
                    rcStr += String.format("%.2f", rcAmount);
                    rcStr += "\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    //上一品类与新品类合并
                    dishesDataStr += rcStr;

                } else {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }
            }
            // Only top-level lines are numbered, and the counter is bumped before use. The caller
            // therefore passes the number of dishes already printed.
            dishesName = dishesnumber + "." + dishesName;
            //名称过长时换行
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 0);
                    }
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 0);
                    }
                }
            } else {
                dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                blankStr = ComputeUtil.getBlank(dishesName, 18);
            }
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            // The quantity is right-aligned in 5 columns, the optional unit price in 8 and the
            // total in 9. decimalFormat drops trailing zeros, so 2.0 prints "2" and 1.25 prints
            // "1.25".
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
            dishesDataStr += blankStr;
            dishesDataStr += decimalFormat.format(dishesCount);
            //58mm纸的打印，不输出单价
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // The last line of the bill is found by comparing ids with the final element of
            // billdetaileds, so that list must not be empty. When this line also has a practice,
            // only a line break is added here, and the closing subtotal is written after the
            // practice line instead.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (Cheapbilldetaileds.size() > 0) {
                    /**
                     * 如果菜品没有做法,有品类
                     */
                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            // 设置品类名称，品类总价
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        // When special-price lines exist, a total line follows. notcheaptotalstr
                        // is empty, so the line holds only padding to notcheapsize and
                        // notcheapricetotal. That total counts only the amounts added within this
                        // call.
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }

                } else {

                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        // 设置品类名称，品类总价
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

        } else {
            //套餐内
            dishesName = "  --" + dishesName;
            // Items inside a package print the per-unit add-on rpjiajiaamount as their price and
            // add-on × count as their total. They get no number and no tags, and they neither open
            // nor change category groups.
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount()));
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
            notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 1);
                    }
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 1);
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
            //58mm纸的打印，不输出单价
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;

            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (Cheapbilldetaileds.size() > 0) {
                    /**
                     * 如果菜品没有做法,有品类
                     */
                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else {
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            // 设置品类名称，品类总价
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                        }
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }

                } else {

                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        // 设置品类名称，品类总价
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
        // A practice prints as its own line under its dish. It is zero-priced for package items
        // and for weighed lines with no weighed count. Practicetype 0 charges per ordered count;
        // other types charge per valuationcount.
        if (billdetailedlist.getPracticeid() != 0) {
            practice = practiceDao.get(billdetailedlist.getPracticeid());
            if (practice != null) {
                dishesName = "做法:" + practice.getPracticename();
                if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
                } else if (billdetailedlist.getPracticetype() == 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                } else {
                    dishesCount = billdetailedlist.getValuationcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                }

                if (dishesName.length() > 10) {
                    if (papertype == 58) {
                        if (dishesName.getBytes().length <= 18) {
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        }
                    } else {
                        if (dishesName.getBytes().length <= 18) {
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length / 18 * 9), 18);
                            dishesName = newlineDishesname(dishesName, papertype, 0);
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
                //58mm纸的打印，不输出单价
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // The practice total joins rcAmount whether or not categoryFlag is set. On the
                // last line, the closing subtotal and total come after this practice line.
                rcAmount += Double.valueOf(dishesTotalPrice);
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        // 设置品类名称，品类总价
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;

                        if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheapricetotal);
                        }

                    } else if (Cheapbilldetaileds.size() > 0) {
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }
                } else {
                    dishesDataStr += "\r\n";
                }

            }
        }
        return dishesDataStr;
    }

}
