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
     * Builds the printable text of one bill row: the dish line, any category subtotal lines, then
     * the practice line. Returns null when the row is skipped. Java passes parameters by value, so
     * changes here to rcid, rcName, rcAmount, dishesnumber and dishesTotalPrice stay local. Only
     * the returned string reaches the caller.
     */
    String getnochaearpMealmarkdishes(String dishesTotalPrice, int notcheapsize, int categorylastsize, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds,
                                      int categorysize, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype, Language language) {
        double rpjiajiaAmount = 0.0;
        String dishesName = "";
        Dictionary dictionary = new Dictionary();
        String notcheaptotalstr = "";
        double dishesCount = 0.0;
        double notcheapricetotal = 0.0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();
        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // Prints quantities without trailing zeros: 2.0 prints "2" and 1.25 prints "1.25".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        int pdtype = 0;

        //菜品部分
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {//称重数量为0的菜品不打印
            // Weighed dishes whose weighed count is still 0 are left off entirely, and callers
            // must handle the null.
            return null;
        } else if (flag == 0 && billdetailedlist.getCount() <= 0) {//数量小于等于0时不打印
            // With flag 0, rows with a zero or negative count are left off. With any other flag,
            // negative top-level dishes print with "(退)".
            return null;
        } else {

            dishesName += billdetailedlist.getDishesname();

            if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
                // Package sub-items are indented with "  --" and get no number. The counter
                // advances only for top-level dishes.
                dishesName = "  --"+dishesName;
                //打印子项菜品
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                // The "== 0.0 ? 0.0" test turns a negative zero into positive zero, so a zero
                // amount prints as "0.00" and not "-0.00". Sub-items are priced from the add-on
                // amount: 1.5 × 2 prints "3.00".
                dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0.0 ? 0.0 : (billdetailedlist.getRpjiajiaamount() * dishesCount)));

                notcheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0.0 ? 0.0 : (billdetailedlist.getRpjiajiaamount() * dishesCount))));

                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                // More than one price for this dish on this menu means the spec name from the
                // dictionary is appended after "/".
                if (menudishesprice.size() > 1) {
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName += "/" + dictionary.getDnname();
                }
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);//菜名
                dishesDataStr += dishesNameAndBlank;
                // Fixed column widths: quantity 5, unit price 8, subtotal 9. The unit price column
                // exists only on paper type 80.
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;//数量
                dishesDataStr += decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;//价格
                    dishesDataStr += dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;//小计
                dishesDataStr += dishesTotalPrice;

                // Only the row matching the last element of billdetaileds gets the closing lines.
                // That list must be non-empty and its ids non-null, or this throws. Every other
                // row ends with CRLF.
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        // When a practice is present, the row ends with a line break. The category
                        // and non-cheap totals are then written after the practice line further
                        // down.
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                // The "****" marker and the "小计" label are added here for the
                                // final subtotal, and categorylastsize is its line width.
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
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
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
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
                dishesnumber += 1;
                // For a package dish the add-on amount is summed. When the count is above 1, rows
                // of the same bill with the same dish id add their amounts too. With billType 0
                // the row's own amount comes from billdetailedlistDao, otherwise from
                // billdetailedDao. The other rows always come from billdetailedlistDao.
                if (billdetailedlist.getPackageflag() == 1) {
                    if (billType == 0) {//用次表统计
                        rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        if (billdetailedlist.getCount() > 1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid() == billdetailedlist.getDishesid()).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                    double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                    rpjiajiaAmount += rpjiajiaAmountnew;
                                }
                            }
                        }

                    } else {
                        rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        if (billdetailedlist.getCount() > 1) {
                            List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                            List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid() == billdetailedlist.getDishesid()).collect(Collectors.toList());
                            for (Billdetailedlist b : bs) {
                                if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                    double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                    rpjiajiaAmount += rpjiajiaAmountnew;
                                }
                            }
                        }
                    }
                }

                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

                if (menudishesprice.size() > 1) {
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName += "/" + dictionary.getDnname();
                }
                // Each prefix goes in front of the name built so far, so the last one added prints
                // first. A free returned dish prints "(退)(赠)name", and after numbering
                // "3.(退)(赠)name". "(特)" is added only when the dish is not free.
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                if (billdetailedlist.getFreeflag() != 1) {
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                }
                // "(折)" appears only when the discount is not 100 and dandiscountflag is 1. The
                // empty branch covers discounted or repriced dishes under dstype 3, which get no
                // mark.
                if (billType == 0) {
                    if ((dstype == 3)
                            && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && (billdetailedlist.getDandiscountflag() != 1)
                    ) {

                    } else {
                        if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                    }
                } else {
                    if ((dstype == 3)
                            && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && (billdetailedlist.getDandiscountflag() != 1)
                    ) {

                    } else {
                        if (billdetailedlist.getDiscount() != 100 && billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                    }
                }

                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                    // 称重数量为零时，数量显示下单数量
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);

                    notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    // 如果选择了称重
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0.0 ? 0.0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0.0 ? 0.0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ((dishesCount * billdetailedlist.getPricea()) == 0.0 ? 0.0 : (dishesCount * billdetailedlist.getPricea())));
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", ((dishesCount * billdetailedlist.getPricea()) == 0.0 ? 0.0 : (dishesCount * billdetailedlist.getPricea()))));
                }

                // Category subtotals are grouped by father category. rcid 0 starts the first
                // group. A different father id first writes the finished group's subtotal line,
                // padded to categorysize, and then starts a new group from this row.
                if (categoryFlag == 1) {
                    // 按分类小计
                    // 查询分类
                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());

                    if (rcid == 0) {
                        // 如果分类为空
                        // 根据主分类获取名称
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        // Double.valueOf reads back the "%.2f" text, so it expects a dot as the
                        // decimal separator in the default locale. A comma locale makes it throw
                        // NumberFormatException. The package add-on amount goes into the category
                        // total but not into the printed dish subtotal.
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    } else {
                        if (rcid != reportcategory.getFatherid()) {
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorysize);
                            rcStr += "****" + rcName + "小计";//分类小计，用空格补齐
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
                }
                //////////////////菜品部分开始

                dishesName = dishesnumber + "." + dishesName;
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);//菜名
                dishesDataStr += dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;//数量
                dishesDataStr += decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;//价格
                    dishesDataStr += dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;//小计
                dishesDataStr += dishesTotalPrice;

                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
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
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            dishesDataStr += "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";

                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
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
                //////////////////菜品部分结束
            }
        }
        // A null practice id also counts as present, since only the string "0" means none.
        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
            String prats = getpraticenamesforname(billdetailedlist.getPracticeid());
            //判断是否有做法
            if (!"".equals(prats)) {
                //////////////////做法部分开始
                dishesName = "做法:" + prats;
                // && binds tighter than ||, so this reads as (weighed with zero weighed count) or
                // sub-item. Both print the ordered count with zero amounts.
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0 || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
                    // 称重数量为零或为子项菜品时，数量显示下单数量，金额为0
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);
                    notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                } else {
                    // Practice type 0 charges per ordered unit: 2.00 × 3 prints "6.00". Any other
                    // type charges per valuationcount, the weighed ratio.
                    if (billdetailedlist.getPracticetype() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", (billdetailedlist.getPracticeamount() * dishesCount));
                        notcheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlist.getPracticeamount() * dishesCount)));
                    } else {//按称重比例加价
                        dishesCount = billdetailedlist.getValuationcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        notcheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                }
                ///////////////做法菜品部分
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);//菜名
                dishesDataStr += dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;//数量
                dishesDataStr += decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;//价格
                    dishesDataStr += dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;//小计
                dishesDataStr += dishesTotalPrice;

                // The practice charge is added to the category total before the last-row subtotal
                // below is written.
                rcAmount += Double.valueOf(dishesTotalPrice);

                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";

                        rcName = "****" + rcName;
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + (String.format("%.2f", rcAmount)), categorylastsize);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;
                        // The non-cheap total line is written only when Cheapbilldetaileds is not
                        // empty.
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
        //////////////////做法部分结束
        return dishesDataStr;
    }

}
