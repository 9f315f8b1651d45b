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
 * Renders bill detail rows as fixed-width receipt text for 58 or 80 paper.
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
     * 将一条账单明细（菜品、做法及大类小计）拼接成定宽打印文本
     *
     * @param notcheapsize       非特价合计长度
     * @param categorylastsize   大类最后一行标题及合计总长度
     * @param rcAmount           大类合计金额
     * @param rcName             大类名称
     * @param rcid               上一个大类id
     * @param billdetailedlist   当前菜品
     * @param flag               为 0 时数量不大于 0 的菜品不打印
     * @param dishesnumber       菜品序号
     * @param dstype             账单优惠类型
     * @param categoryFlag       1 按大类打印，0 按商品打印
     * @param papertype          打印纸大小
     * @return 拼接好的打印文本，不打印时返回 null
     **/
    String getnochaearpMealmarkdishes(String dishesTotalPrice, int notcheapsize,
                                      int categorylastsize, List<Billdetailedlist> billdetaileds,
                                      List<Billdetailedlist> Cheapbilldetaileds,
                                      int categorysize, double rcAmount, String rcName, int rcid,
                                      Billdetailedlist billdetailedlist, int flag, int billType,
                                      int dishesnumber, Table table, int dstype, int categoryFlag, int papertype) {
        // Assignments to rcid, rcName, rcAmount, dishesnumber and dishesTotalPrice stay inside
        // this call, because Java passes them by value, so only the returned text leaves.
        // billdetaileds must not be empty, since the last-row checks read its final element.
        double rpjiajiaAmount = 0;
        String dishesName = "";
        Dictionary dictionary = new Dictionary();
        String notcheaptotalstr = "";
        double dishesCount = 0;
        double notcheapricetotal = 0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();
        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // Counts print without trailing zeros: 2.0 prints "2" and 1.5 prints "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice = new Practice();
        // A weighed dish (isnoweighing 1) whose weighed count is still 0 is not printed at all.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
            return null;
        }
        // With flag 0, rows with a zero or negative count are skipped. With any other flag,
        // negative counts print with "(退)".
        if (flag == 0 && billdetailedlist.getCount() <= 0) {
            return null;
        }
        dishesName += billdetailedlist.getDishesname();
        // Only rows with packageitemid 0 get their own number. Other rows are package items,
        // printed indented and priced by their add-on amount.
        if (billdetailedlist.getPackageitemid() == 0) {
            dishesnumber++;
            if (billdetailedlist.getPackageflag() == 1) {
                if (billType == 0) {
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // 此套餐含有多个
                    if (billdetailedlist.getCount() > 1) {
                        // With a count above 1, the add-on amounts of every other row on the bill
                        // with the same dish id are summed in. The current row is skipped by its
                        // detail id.
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                } else {
                    // The first add-on amount is read through the DAO chosen by billType. Amounts
                    // of the other rows with the same dish on the bill always come from
                    // billdetailedlistDao.
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // 此套餐含有多个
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

            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // 大于1则有多单位
            if (menudishesprice.size() > 1) {
                // The unit name is appended only when the dish has more than one price entry on
                // its menu, e.g. "Name/unit".
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            // The tags build outward: "(赠)" first, then "(退)", "(特)" and "(折)", with the number
            // added last, e.g. "3.(折)(特)(退)Name". "(特)" never joins "(赠)".
            if (billdetailedlist.getFreeflag() == 1) {
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }
            if (billType == 0) {
                if (dstype == 3) {
                    // Both paths mark "(折)" only when discount is not 100 and dandiscountflag is
                    // 1. The first condition requires dandiscountflag other than 1, so it adds no
                    // tag.
                    if (!(billdetailedlist.getDiscount() == 100 && billdetailedlist.getPrice() == billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
                            && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    } else if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                        dishesName = "(折)" + dishesName;
                    }
                } else if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                    dishesName = "(折)" + dishesName;
                }
            } else {
                if (dstype == 3) {
                    if (!(billdetailedlist.getDiscount() == 100 && billdetailedlist.getPrice() == billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
                            && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                    } else if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                        dishesName = "(折)" + dishesName;
                    }
                } else if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                    dishesName = "(折)" + dishesName;
                }
            }

            if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", (double) 0);
                dishesTotalPrice = String.format("%.2f", (double) 0);
                notcheapricetotal += Double.parseDouble(String.format("%.2f", (double) 0));
            } else if (billdetailedlist.getIsnoweighing() == 1) {
                // The weighed count is used when it is non-zero, otherwise the ordered count.
                dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
            } else {
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                // Comparing with 0 turns a negative zero into plain 0.0, so "%.2f" prints "0.00"
                // rather than "-0.00". For example, a count of 0 times a negative price gives
                // -0.0.
                dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                // The already rounded two-decimal value is added, so the sum matches the printed
                // figures. It starts at 0 in every call, so it holds only this dish and its
                // practice line.
                notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
            }

            if (categoryFlag == 1) {
                // Grouping is by the parent (fatherid) of the dish's report category. An rcid of 0
                // means no category has been opened yet.
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                // 判断是首次打印大类
                if (rcid == 0) {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    // The package add-on amount goes only into the category subtotal and never
                    // into the printed line total. A line of 30.00 with an add-on of 5.00 adds
                    // 35.00 to rcAmount.
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                } else if (rcid != reportcategory.getFatherid()) {
                    // A change of parent category first emits the previous category's subtotal
                    // line, then restarts the running amount with this dish. Here the padding is
                    // measured without the "****" prefix, unlike the last-row subtotal, which uses
                    // categorylastsize.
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
            // 判断name长度
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    // getBytes() uses the platform default charset, so the 18 limit counts bytes
                    // in that encoding, not characters.
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        // Padding is measured on the tail after (bytes / 18) * 9 characters. With
                        // two bytes per Chinese character, 12 such characters give 24 bytes, 24 /
                        // 18 = 1, so the padding is measured on the characters from index 9 on.
                        blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 0, null);
                    }
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 0, null);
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
            // Column widths given to getBlank are name 18, count 5, unit price 8 and total 9. The
            // unit price column is printed only when papertype is 80.
            if (papertype == 80) {
                blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                dishesDataStr += blankStr;
                dishesDataStr += dishesPrice;
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // Only the bill's last row, matched by detail id, closes the block with subtotals.
            // Every other row ends with "\r\n", and the last row's text has no trailing line
            // break.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                if (Cheapbilldetaileds.size() > 0) {
                    // 最后一行有做法时，小计留到做法行之后
                    if (billdetailedlist.getPracticeid() != 0) {
                        dishesDataStr += "\r\n";
                    } else {
                        // When the last row has no practice, the category subtotal is written here
                        // if printing by category. The non-special total follows when
                        // Cheapbilldetaileds has entries.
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
                        // The non-special total is right-aligned to notcheapsize.
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }
                } else {
                    if (billdetailedlist.getPracticeid() != 0) {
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
                }
            } else {
                dishesDataStr += "\r\n";
            }
        } else {
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            // The package item's line total is its add-on amount times its count. For example,
            // 3.00 × 2 prints 6.00.
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
            notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // 大于1则有多单位
            if (menudishesprice.size() > 1) {
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            if (dishesName.length() > 9) {
                if (papertype == 58) {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 1, null);
                    }
                } else {
                    if (dishesName.getBytes().length <= 18) {
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    } else {
                        blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                        dishesName = newlineDishesname(dishesName, papertype, 1, null);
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
                    // 最后一行有做法时，小计留到做法行之后
                    if (billdetailedlist.getPracticeid() != 0) {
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
                        dishesDataStr += "\r\n";
                        blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                        dishesDataStr += notcheaptotalstr + blankStr;
                        dishesDataStr += String.format("%.2f", notcheapricetotal);
                    }
                } else {
                    if (billdetailedlist.getPracticeid() != 0) {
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
                }
            } else {
                dishesDataStr += "\r\n";
            }
        }
        if (billdetailedlist.getPracticeid() != 0) {
            practice = practiceDao.get(billdetailedlist.getPracticeid());
            // If the practice id is set but no practice is found, no practice line is printed. A
            // last row that deferred its subtotals then ends after its line break.
            if (practice != null) {
                dishesName = "做法:" + practice.getPracticename();
                // A practice on a package item, or on a weighed dish without a weighed count,
                // prints at 0.00.
                if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", (double) 0);
                    dishesTotalPrice = String.format("%.2f", (double) 0);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", (double) 0));
                } else {
                    // practicetype 0 charges per dish count, and any other type charges per
                    // valuationcount. An amount of 2.00 with a count of 3 gives 6.00.
                    if (billdetailedlist.getPracticetype() == 0) {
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

                }
                if (dishesName.length() > 10) {
                    if (papertype == 58) {
                        if (dishesName.getBytes().length <= 18) {
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                            dishesName = newlineDishesname(dishesName, papertype, 0, null);
                        }
                    } else {
                        if (dishesName.getBytes().length <= 18) {
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        } else {
                            blankStr = ComputeUtil.getBlank(dishesName.substring((dishesName.getBytes().length / 18) * 9), 18);
                            dishesName = newlineDishesname(dishesName, papertype, 0, null);
                        }
                    }
                } else {
                    dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                }
                // 做法行
                dishesDataStr += dishesName;
                dishesDataStr += blankStr;
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;

                // The practice total is added to the category amount even when categoryFlag is 0,
                // but the subtotal is printed only when categoryFlag is 1.
                rcAmount += Double.valueOf(dishesTotalPrice);
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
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
                    } else {
                        if (Cheapbilldetaileds.size() > 0) {
                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheapricetotal);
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
