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
     * Builds the pre-check print text for one bill detail line, with its price, count,
     * practice line and category subtotals.
     */
    String getMealmarkdishes(String dishesTotalPrice, int cheapsize, int categorylastsize, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype, int pdtype, Language language) {
        String dishesName = "";
        double rpjiajiaAmount = 0;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double dishesCount = 0.0;
        double cheapricetotal = 0.0;
        double notcheapricetotal = 0.0;
        String dishesPrice = "";
        Reportcategory reportcategory = new Reportcategory();
        String blankStr = "";
        String rcStr = "";
        String dishesDataStr = "";
        // The count prints without trailing zeros, e.g. 2.0 as "2" and 1.5 as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice = new Practice();
        // Weighed items with no recorded weight, and (when flag is 0) lines with zero or negative
        // count, print nothing and the caller gets null.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.0) {
            return null;
        } else if (flag == 0 && billdetailedlist.getCount() <= 0.0) {
            // 排除已退菜
            return null;
        } else {
            //拼接数据
            dishesName += billdetailedlist.getDishesname();
            if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
                //是套餐子菜品
                dishesName = "  --" + dishesName;
                dishesCount = billdetailedlist.getCount();
                dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                // The ternary turns a product of -0.0 into 0, which is promoted to double, so a
                // zero-priced child line prints "0.00" and never "-0.00".
                dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0.0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                //查询该菜品单位数量
                List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                // The unit name is appended only when the dish has more than one price entry on
                // this menu, e.g. "鱼/大份".
                if (menudishesprice.size() > 1) {
                    dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                    dishesName += "/" + dictionary.getDnname();
                }
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                dishesDataStr += dishesNameAndBlank;
                //获取空串
                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                dishesDataStr += blankStr;
                dishesDataStr += decimalFormat.format(dishesCount);
                // Only papertype 80 has a unit-price column. Otherwise the line holds the name,
                // the count in a 5-wide field and the total in a 9-wide field.
                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesPrice;
                }
                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                dishesDataStr += blankStr;
                dishesDataStr += dishesTotalPrice;
                // Cheapbilldetaileds must not be empty, or get(size() - 1) throws. Its last entry
                // marks the bill line after which the closing subtotals are written.
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (billdetaileds.size() > 0) {
                        // A practice id other than "0" means a surcharge practice line follows, so
                        // the subtotals are written after that line, in the practice block below,
                        // and not here.
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //非0，表示与之关联的有加价做法菜品
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
                                // The "****" prefix goes onto rcName before the padding is
                                // measured, so here the stars count toward the width
                                // categorylastsize. At the category change above, the padding is
                                // measured without them.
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
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //非0，表示与之关联的有加价做法菜品
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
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
                    // Lines that are not the last discounted line end with CRLF only.
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                //正常菜品
                //1.判断标记
                dishesnumber++;
                if (billdetailedlist.getPackageflag() == 1) {
                    //套餐子菜品总加价要累加在套餐主菜品上
                    if (billType == 0) {
                        rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                        // When the package dish has a count above one, the surcharges of the other
                        // lines of the same dish in this bill are added too. Those sibling amounts
                        // are always read through billdetailedlistDao, whatever the billType.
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
                        // For billType other than 0, the line's own surcharge is read through
                        // billdetailedDao.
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
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                // A negative count is marked as returned. With flag 0 such lines were already
                // dropped above, so this mark only appears for other flag values.
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                // A free dish never also gets the special-offer mark. Each later prefix goes in
                // front, and the number goes in front last, e.g. "1.(折)(特)鱼/大份".
                if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                    dishesName = "(特)" + dishesName;
                }
                if (billType == 0) {
                    //代表从bill表中获取信息
                    if (dstype == 3 && !(billdetailedlist.getDiscount() == 100 && billdetailedlist.getPrice() == billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                        //不使用手动折，不赠送，不使用特价
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        //查询该菜品是否手动折
                        //isDandiscountflag 1 表是手动折
                        if (billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                } else {
                    //从billdeail中获取信息
                    //先判断是否折扣
                    if (dstype == 3 && !(billdetailedlist.getDiscount() == 100 && billdetailedlist.getPrice() == billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                        //不使用手动折，不赠送，不使用特价
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        //查询该菜品是否手动折
                        //isDandiscountflag 1 表是手动折
                        if (billdetailedlist.getDandiscountflag() == 1) {
                            dishesName = "(折)" + dishesName;
                        }
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
                // The full-reduction label replaces any member or discount label chosen above.
                if (billdetailedlist.getFullcutflag() == 1) {
                    cheaptotalstr = "****参与满减优惠菜品小计";
                    notcheaptotalstr = "****不参与满减优惠菜品小计";
                }
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.0) {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", 0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);
                    cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    //上传的称重不为空
                    dishesCount = billdetailedlist.getCzcount() == 0.0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                    // Weighed items are priced at pricea times the recorded weight.
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0.0 ? 0 : dishesCount * billdetailedlist.getPricea());
                    // The amount is rounded to two decimals by formatting and parsing it back, so
                    // the running total adds the same figures that are printed, e.g. 3 × 0.333 =
                    // 0.999 adds 1.00. Parsing expects '.' as the decimal separator in the default
                    // locale.
                    cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0.0 ? 0 : dishesCount * billdetailedlist.getPricea());
                    cheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                }

                //判断是否正常打印或分制作
                //拼接数据

                if (categoryFlag == 1) {
                    //分制作拼接
                    reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                    // An rcid of 0 means no category has been seen yet, so this dish opens the
                    // first one.
                    if (rcid == 0) {
                        //第一次取值
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        // Category totals include the package surcharge gathered above, e.g. a
                        // 38.00 dish with 6.00 of child surcharge starts the category at 44.00.
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    } else if (rcid != reportcategory.getFatherid()) {
                        //不相等 表示分了不同类
                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                        rcStr = rcStr + "****" + rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        rcStr = rcStr + "\r\n";
                        //换过后再将相关内容重新换为新的值
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        // rcStr is appended before the dish name below, so the subtotal line sits
                        // above the first dish of the new category.
                        dishesDataStr += rcStr;
                    } else {
                        rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    }
                }
                dishesName = dishesnumber + "." + dishesName;
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                dishesDataStr += dishesNameAndBlank;
                //获取空串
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
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    //如果遍历到最后
                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                        //部分满减金额，有可能该菜品与加价做法关联，会在查询加价做法的时候将优惠金额和小计金额一块打印
                        dishesDataStr = dishesDataStr + "\r\n";
                    } else {
                        if (billdetaileds.size() > 0) {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                            dishesDataStr += cheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", cheapricetotal);
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                dishesDataStr = dishesDataStr + "\r\n";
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
                    //不是最后一个将结果扩展上即可
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            }
            //加价做法拼接
            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                //取出做法名称
                String prs = getpraticenamesforname(billdetailedlist.getPracticeid());
                // An empty practice-name string means no surcharge practice is shown, so nothing
                // is appended.
                if (!"".equals(prs)) {
                    //再判断是否真的有加价做法
                    dishesName = "做法:" + prs;
                    // Practice lines under a package child are printed at 0.00 and add nothing to
                    // the subtotal.
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.0);
                        dishesTotalPrice = String.format("%.2f", 0.0);
                        cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
                    } else if (billdetailedlist.getPracticetype() == 0) {
                        //为往正常菜品上添加加价做法 按菜品数量算
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                        cheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                    } else {
                        //计时菜品添加加价做法 则按计费数量算
                        dishesCount = billdetailedlist.getValuationcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                        cheapricetotal += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                    }
                    String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
                    dishesDataStr += dishesNameAndBlank;
                    //获取空串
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
                    // The practice total joins the category amount before the closing category
                    // subtotal is written below.
                    rcAmount += Double.valueOf(dishesTotalPrice);


                    // This is where the subtotals deferred from the last dish line are written:
                    // the category subtotal first, then the discount subtotal, each on its own
                    // CRLF-separated line.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                        if (billdetaileds.size() > 0) {
                            if (categoryFlag == 1) {
                                //分制作菜品
                                //如果是最后  先拼出分制作 在换行
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                            //then 在拼接优惠小计金额
                            dishesDataStr = dishesDataStr + "\r\n";
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                            dishesDataStr += cheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", cheapricetotal);
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else if (categoryFlag == 1) {
                            //分制作菜品
                            //如果是最后  先拼出分制作 在换行
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;

                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }

        }
        // Primitive and String parameters are passed by value, so changes here to rcid, rcName,
        // rcAmount and dishesnumber are not seen by the caller. Only the returned text carries the
        // result.
        return dishesDataStr;

    }

}
