package com.norsavan.impl;

import com.norsavan.common.ComputeUtil;
import com.norsavan.common.Utils;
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
import com.norsavan.service.BillPriceService;
import com.norsavan.service.PreCheckPrintService;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the plain-text lines of a pre-check (pre-bill) receipt, one dish at a time, and orders
 * dishes so that each package is followed by its own items.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    @Autowired
    private DictionaryDao dictionaryDao;
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Resource(name = "billPriceServiceImpl")
    private BillPriceService billPriceService;

    @Autowired
    private ReportcategoryDao reportcategoryDao;

    @Autowired
    private BilldetailedDao billdetailedDao;

    /**
     * 组装一个菜品的打印信息
     * @param dishesTotalPrice  择菜打印的时候需要的菜品价格 去外面判断
     * @param billdetailedlists  菜品数据
     * @param size  宽度
     * @param billType  0 是从Billdetailedlist取套餐加价  其他是从Billdetailed取值
     * @param categoryFlag 菜品分类小计 1为开启
     * @return 一个菜品的打印信息，不打印时为null
     */
     String getnoCheapbilldetailist(String dishesTotalPrice ,List<Billdetailedlist> billdetailedlists, int size, List<Billdetailedlist> billdetaileds, List<Billdetailedlist> Cheapbilldetaileds, double rcAmount, String rcName, int rcid, Billdetailedlist billdetailedlist, int flag, int billType,int dishesnumber,Table table,int dstype, int categoryFlag,int papertype,int printType) {
        // All totals and labels below start empty on every call. Changes to rcAmount, rcName, rcid
        // and dishesnumber stay inside this call, because Java passes them by value; the caller's
        // copies are not updated.
        String rcStr = "";
        String dishesName = "";
        double dishesCount = 0d;
        String dishesPrice = "";
        String blankStr = "";
        double rpjiajiaAmount = 0d;
        Dictionary dictionary = new Dictionary();
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0d;
        double notcheaptotalprice = 0d;
        Reportcategory reportcategory = new Reportcategory();
        String dishesDataStr = "";// 一个菜品的信息
        Practice practice = new Practice();
        // 数量的格式
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // A weighed item with no actual weight yet (czcount 0) produces no output. Callers must
        // expect null and skip it.
        if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {// 物联网时择的数量为0 不打印数据
            return null;
        }
        // With flag 0, zero-count and returned (negative-count) rows are dropped. Other flags keep
        // returned rows, which get the "(退)" prefix further down.
        if (flag == 0 && billdetailedlist.getCount() <= 0) {
            return null;
        }
        // 菜品名称
        dishesName += billdetailedlist.getDishesname();
        // 套餐明细
        if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
            // Package item rows are indented under their package. They are priced only by their
            // add-on amount times count, never by the dish price.
            dishesName = "  --"+dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            // "== 0 ? 0" turns a product of -0.0 into 0, so the text reads "0.00" and not "-0.00".
            dishesTotalPrice = String.format("%.2f",
                    billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
            // 组装打印信息（不参加特价菜）
            notcheaptotalprice += Double.parseDouble(
                    String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

            // 有多份价格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                // 多份价格时拼上规格名称
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            // Name room shrinks with the width of the count. For a count of 1: 31 - 1 - 2 - 4 =
            // 24, so the name is cut to 12 characters before " x1" is appended.
            int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
            dishesName = dishesName.length() > (len / 2) ? dishesName.substring(0, len / 2) : dishesName;

            dishesName += " x" + decimalFormat.format(dishesCount);
            blankStr = ComputeUtil.getBlank(dishesName, 31);
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);// 预留3+6
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // billdetaileds must be non-empty, and its last row marks the end of the receipt body.
            // Only there are subtotal lines added instead of a plain line break.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                // The trailing break is added only when something follows this row, either a
                // practice line or a not-discounted subtotal.
                if (!Objects.equals(billdetailedlist.getPracticeid(), "0") ||  Cheapbilldetaileds.size()>0) {// 有做法
                    dishesDataStr += "\r\n";
                }
            } else {
                // 打印下一条菜品信息换行
                dishesDataStr += "\r\n";
            }
            // 菜品有没有做法都要看 记录做法价格和份量
            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {// 做法选做法,单独一行
                // practiceid holds comma-separated integer ids, with "0" meaning none. An entry
                // that is not an integer makes Integer.valueOf throw NumberFormatException.
                String[] practiceids = billdetailedlist.getPracticeid()
                        .split(",");
                String praticenames = "";
                for (String prc : practiceids) {
                    // 获取做法名称
                    practice = practiceDao.get(Integer.valueOf(prc));
                    // Ids with no local practice are skipped. If none resolve, no practice line is
                    // printed at all.
                    if (practice != null) {// 可能本地和用友做法id对不上
                        if ("".equals(praticenames)) {
                            praticenames = praticenames + practice.getPracticename();
                        } else {
                            praticenames = praticenames + "," + practice.getPracticename();
                        }
                    }
                }
                if (!"".equals(praticenames)) {// 做法名称不为空才计算打印
                    dishesName = "    做法:" + praticenames;
                    // In this branch packageitemid is always non-empty, so practice lines under
                    // package items always print 0.00.
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {// 物联网时择的数量为0 或套餐明细
                        // TODO 1是打个0份的做法 2是选了一份按份菜 拆单后吧所有打印信息都打印了一行
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        // 组装打印信息（不参加特价菜）
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));

                    } else {
                        // Practice type 0 is charged per portion (count). Any other type is
                        // charged by actual weight (czcount).
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());// 按份的直接getcount
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(String
                                    .format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getCzcount();// 按斤的用czcount--实际重量
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(
                                    String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));

                        }

                    }
                    // The 15-character cut includes the 7-character "    做法:" prefix, which leaves
                    // 8 characters for the names.
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesTotalPrice;
                    // The practice charge counts toward the running category subtotal.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                        if (categoryFlag == 1) {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;

                            if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                                dishesDataStr += "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                        14);
                                // notcheaptotalstr is never set on the package-item path, so this
                                // line carries only the amount and no label.
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheaptotalprice);
                            }// 不参与特价菜要有小计金额
                        } else {
                            if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                                dishesDataStr += "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                        14);
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheaptotalprice);
                            }// 不参与特价菜要有小计金额
                        }

                    } else {
                        // 打印下一条菜品信息换行
                        dishesDataStr += "\r\n";
                    }
                }

            }else {// 组装打印信息（最后一条菜品数据）
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品信息
                    if (categoryFlag == 1) {
                        if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                            // rcName gets its "****" before padding here, so padding to the full
                            // size already covers it. Compare the subtotal at 412.
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                            dishesDataStr += "\r\n";// 换行 不参与特价菜
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                    14);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheaptotalprice);
                        } else {
                            dishesDataStr += "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                            rcStr = rcName + "小计";
                            rcStr += blankStr;
                            rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;

                        }

                    } else {// 没有菜品分类时只打不参与特价菜的菜品小计
                        if (Cheapbilldetaileds.size() > 0) {// 不参与特价菜的菜品小计，有参与的
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),
                                    14);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheaptotalprice);
                        }
                    }

                }
            }

        } else {
            // Only top-level rows take a sequence number; package items are not numbered.
            dishesnumber += 1;
            // 套餐打印情况
            if (billdetailedlist.getPackageflag() == 1) {
                // billType 0 reads this row's package add-on from the bill list table, and any
                // other value reads it from the bill detail table. In both cases sibling rows are
                // read from the list table.
                if (billType == 0) {
                    // 套餐加价金额
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if (billdetailedlist.getCount() > 1) {
                        // 加菜情况 比如我点了2份套餐
                        List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        // For several portions of a package, the add-ons of every other row with
                        // the same dish id on the bill are summed in. The sum goes into the
                        // category subtotal only, not into the printed row total.
                        List<Billdetailedlist> bs = billdetailedlists2.stream()
                                .filter(i -> i.getDishesid() == billdetailedlist.getDishesid())
                                .collect(Collectors.toList());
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
                        // 加菜情况 比如我点了2份套餐
                        List<Billdetailedlist> billdetailedlists2 = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlists2.stream()
                                .filter(i -> i.getDishesid() == billdetailedlist.getDishesid())
                                .collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            // 有多份价格
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                // 多份价格时拼上规格名称
                dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName += "/" + dictionary.getDnname();
            }
            if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                // Prefix order decides the printed order, with the last prefix added showing
                // first. A returned item with single-dish discount reads "(折)(退)Name".
                dishesName = "(赠)" + dishesName;
            }
            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                dishesName = "(特)" + dishesName;
            }

            // Discount is a percentage where 100 means no discount. dstype 3 with a discount or
            // price change, on a row that is neither free, special offer nor single-discounted,
            // selects the member-offer labels. Otherwise a discount marks the row "(折)" when
            // single-discounted, or selects the order-discount labels.
            if (billType == 0) {
                if (dstype == 3
                        && (billdetailedlist.getDiscount() != 100
                        || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                        && billdetailedlist.getFreeflag() == 0
                        && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
                        && billdetailedlist.getDandiscountflag() != 1) {
                    // 菜品原价本地单价权价浮动 且不是免费且不是特价的 算参与特价类
                    cheaptotalstr = "****参与会员优惠菜品小计";
                    notcheaptotalstr = "****不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100
                ) {
                    if (billdetailedlist.getDandiscountflag() == 1) {
                        dishesName = "(折)" + dishesName;
                    }
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        cheaptotalstr = "****参与订单折扣菜品小计";
                        notcheaptotalstr = "****不参与订单折扣菜品小计";
                    }

                }
            } else {
                if (dstype == 3
                        && (billdetailedlist.getDiscount() != 100
                        || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                        && billdetailedlist.getFreeflag() == 0
                        && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
                        && billdetailedlist.getDandiscountflag() != 1) {
                    // 菜品原价本地单价权价浮动 且不是免费且不是特价的 算参与特价类
                    cheaptotalstr = "****参与会员优惠菜品小计";
                    notcheaptotalstr = "****不参与会员优惠菜品小计";
                } else if (billdetailedlist.getDiscount() != 100) {
                    if (billdetailedlist.getDandiscountflag() == 1) {
                        dishesName = "(折)" + dishesName;
                    }
                    if (billdetailedlist.getDandiscountflag() != 1) {

                        cheaptotalstr = "****参与订单折扣菜品小计";
                        notcheaptotalstr = "****不参与订单折扣菜品小计";
                    }
                }
            }
            // Full-reduction labels are set last, so they override any label chosen above.
            if (billdetailedlist.getFullcutflag() == 1) {// 参与满减优惠
                cheaptotalstr = "****参与满减优惠菜品小计";
                notcheaptotalstr = "****不参与满减优惠菜品小计";
            }
             if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {// 物联网时且没有实际重量
                 // 不需要打印金额 但是打印行
                 dishesCount = billdetailedlist.getCount();
                 dishesPrice = String.format("%.2f", 0.00);
                 dishesTotalPrice = String.format("%.2f", 0.00);
                 // 组装打印信息（不参加特价菜）
                 notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
             }
                else {
                    // Weighed items are counted by actual weight, not by portions.
                    if (billdetailedlist.getIsnoweighing() == 1)// 如果是物联网数量使用物联网数量
                        dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount()
                                : billdetailedlist.getCzcount();
                    else
                        dishesCount = billdetailedlist.getCount();
                    // 单价权价浮动，菜品展示权价/折扣价
                    double discountPrice = 0d;
                    // The unit price prints as "original/actual". For example, price 45 against
                    // pricea 50 gives "50.00/45.00", and a free dish gives "50.00/0.00".
                    if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                        discountPrice = billdetailedlist.getPrice();
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + String.format("%.2f",
                                discountPrice);
                    } else if (billdetailedlist.getDandiscountflag() == 1) {
                        // 单品折扣
                        discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(),
                                ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
                                        billdetailedlist.getPricea()));
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + String.format("%.2f",
                                discountPrice);
                    } else if (billdetailedlist.getFreeflag() == 1) {
                        // 赠品
                        discountPrice = 0d;
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + "0.00";
                    } else {
                        discountPrice = billdetailedlist.getPricea();
                        dishesPrice = String.format("%.2f",
                                billdetailedlist.getPricea()) + "/"
                                + String.format("%.2f",
                                discountPrice);
                    }
                    // printType 1 totals the row at the actual price. Any other value totals it at
                    // the original price pricea.
                    if (printType == 1) {
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * discountPrice == 0 ? 0 : dishesCount * discountPrice);
                    } else {
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                    }
                // 组装打印信息（不参加特价菜）

                notcheaptotalprice += Double.parseDouble(
                        String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
            }

            // Subtotals group rows by parent category. rcid 0 marks the first row. When the parent
            // changes, the previous category's subtotal is printed before this dish and the
            // running amount restarts with this dish.
            if (categoryFlag == 1) {
                // The row's rcid must exist; a missing category throws here.
                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if (rcid == 0) {// 第一次循环不产生小计信息
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                } else {
                    if (rcid != reportcategory.getFatherid()) {// 不相等
                        // 产生小计
                        blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)),
                                size - (4));
                        rcStr += "****" + rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        rcStr += "\r\n";
                        rcid = reportcategory.getFatherid();
                        rcName = reportcategory.getFathername();
                        rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        // 先打印上一分类的小计 再打印本菜品
                        dishesDataStr += rcStr;
                    } else {
                        rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    }
                }
            }

            // The number is added before the 20-character cut, so a longer number leaves less room
            // for the name.
            dishesName = dishesnumber + "." + dishesName;
            // 菜品名称一行，数量、单价、金额另起一行
            dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
            // Line one holds the name only. Line two has a 9-blank indent, the count centred in 7
            // columns, the unit price centred in 15, and the total right-aligned in 9.
            blankStr = ComputeUtil.getBlank(dishesName, 40);
            dishesDataStr += dishesName;
            dishesDataStr += blankStr;

            dishesDataStr += "\r\n";
            // 第二行
            blankStr = ComputeUtil.getBlank("", 9);
            dishesDataStr += blankStr;
            // 数量、单价居中
            blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
            int len = blankStr.length();
            // Centring splits the padding in two halves, with the odd blank going after. With 5
            // blanks, 2 go before the value and 3 after.
            dishesDataStr += blankStr.substring(0, len / 2);
            dishesDataStr += decimalFormat.format(dishesCount);
            if (len % 2 == 0) {
                dishesDataStr += blankStr.substring(0, len / 2);
            } else {
                dishesDataStr += blankStr.substring(0, len / 2) + " ";
            }
            blankStr = ComputeUtil.getBlank(dishesPrice, 15);
            len = blankStr.length();
            dishesDataStr += blankStr.substring(0, len / 2);
            dishesDataStr += dishesPrice;
            if (len % 2 == 0) {
                dishesDataStr += blankStr.substring(0, len / 2);
            } else {
                dishesDataStr += blankStr.substring(0, len / 2) + " ";
            }
            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr += blankStr;
            dishesDataStr += dishesTotalPrice;
            // On the last row with no practice, the category subtotal is closed here. When
            // discounted rows exist, only a break is added, and the not-discounted subtotal
            // follows at 576.
            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
                    .equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {// 有做法
                    // 打印下一条菜品信息换行
                    dishesDataStr += "\r\n";
                } else {// 没有做法要自己补
                    if (categoryFlag == 1) {
                        dishesDataStr += "\r\n";
                        rcName = "****" + rcName;
                        blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                        rcStr = rcName + "小计";
                        rcStr += blankStr;
                        rcStr += String.format("%.2f", rcAmount);
                        dishesDataStr += rcStr;
                    }
                    if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                        dishesDataStr += "\r\n";
                    }
                }

            } else {
                // 打印下一条菜品信息换行
                dishesDataStr += "\r\n";
            }
            // 菜品有没有做法都要看 记录做法价格和份量
            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {// 做法选做法,单独一行
                String[] practiceids = billdetailedlist.getPracticeid()
                        .split(",");
                String praticenames = "";
                for (String prc : practiceids) {
                    // 获取做法名称
                    practice = practiceDao.get(Integer.valueOf(prc));
                    if (practice != null) {// 可能本地和用友做法id对不上
                        if ("".equals(praticenames)) {
                            praticenames = praticenames + practice.getPracticename();
                        } else {
                            praticenames = praticenames + "," + practice.getPracticename();
                        }
                    }
                }
                if (!"".equals(praticenames)) {// 做法名称不为空才计算打印
                    // The "做法:" prefix is 3 characters, which leaves 12 of the 15 for names.
                    dishesName = "做法:" + praticenames;
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {// 物联网时择的数量为0 或套餐明细
                        // TODO 1是打个0份的做法 2是选了一份按份菜 拆单后吧所有打印信息都打印了一行
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        // 组装打印信息（不参加特价菜）
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));

                    } else {
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());// 按份的直接getcount
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(String
                                    .format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getCzcount();// 按斤的用czcount--实际重量
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            // 组装打印信息（不参加特价菜）
                            notcheaptotalprice += Double.parseDouble(
                                    String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));

                        }

                    }
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                    dishesDataStr += dishesTotalPrice;
                    // The category was already chosen for this dish above, so the practice charge
                    // goes into the same category's subtotal.
                    rcAmount += Double.valueOf(dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
                            .equals(billdetailedlist.getBilldetailedid())) {// 最后一条菜品数据
                        if (Cheapbilldetaileds.size() > 0) {// 有参与特价菜的
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }

                            dishesDataStr += "\r\n";
                            blankStr = ComputeUtil.getBlank(
                                    String.format("%.2f", notcheaptotalprice), 14);
                            dishesDataStr += notcheaptotalstr + blankStr;
                            dishesDataStr += String.format("%.2f", notcheaptotalprice);
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr += "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), size);
                                rcStr = rcName + "小计";
                                rcStr += blankStr;
                                rcStr += String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;
                            }
                        }

                    } else {
                        // 打印下一条菜品信息换行
                        dishesDataStr += "\r\n";
                    }
                }

            } else if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
                    .equals(billdetailedlist.getBilldetailedid()) && Cheapbilldetaileds.size() > 0) {// 最后一条菜品信息 不参与特价菜的菜品小计
                blankStr = ComputeUtil.getBlank(
                        String.format("%.2f", notcheaptotalprice), 14);
                dishesDataStr += notcheaptotalstr + blankStr;
                dishesDataStr += String.format("%.2f", notcheaptotalprice);
            }

        }
        return dishesDataStr;
    }

    /**
     * 排序菜品,并确保套餐顺序打印
     *
     * @param printflag 为0时再经过退菜处理
     */
    public List<Billdetailedlist> getBilldetailedlist(
            List<Billdetailedlist> billdetailedlistList, int printflag) {
        // Plain dishes come first, keeping their input order. Package rows follow.
        List<Billdetailedlist> billdetailedlists = billdetailedlistList.stream()
                .filter(item -> item.getPackageflag() == 0 && StringUtils.isEmpty(item.getPackageitemid()))
                .collect(Collectors.toList());
        //把所有的套餐菜品,及套餐明细转到套餐后面  1、获取套餐 2、循环明细
        List<Billdetailedlist> billdetailedlists1 = billdetailedlistList.stream()
                .filter(item -> item.getPackageflag() == 1 || !StringUtils.isEmpty(item.getPackageitemid()))
                .collect(Collectors.toList());
        // Package heads have packageflag 1. Their items carry the head's billdetailedid in
        // packageitemid.
        List<Billdetailedlist> billdetailedlists2 = billdetailedlists1.stream()
                .filter(pack -> pack.getPackageflag() == 1).collect(Collectors.toList());
        List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
        // When Utils.isListNull reports no package heads, package item rows are appended in input
        // order. Otherwise only items that match a head are kept, each placed right after its
        // head.
        if (Utils.isListNull(billdetailedlists2)) {
            billdetailedlists.addAll(billdetailedlists1);
        } else {
            for (Billdetailedlist model : billdetailedlists2) {
                // An empty waiter name on a head is filled from useepname, and items with an empty
                // waiter name inherit the head's. This changes the input objects themselves.
                if ("".equals(model.getWaiterepname())) {
                    model.setWaiterepname(model.getUseepname());
                }
                billdetailedlists3.add(model);
                for (Billdetailedlist bill : billdetailedlists1) {
                    if (model.getBilldetailedid().equals(bill.getPackageitemid())) {
                        if ("".equals(bill.getWaiterepname())) {
                            bill.setWaiterepname(model.getWaiterepname());
                        }
                        billdetailedlists3.add(bill);
                    }
                }
            }
            billdetailedlists.addAll(billdetailedlists3);
        }
        // Only printflag 0 passes the ordered list through getDishesAfterBack. Any other value
        // returns it as ordered here.
        if (printflag == 0) {
            billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
        }
        return billdetailedlists;
    }
}
