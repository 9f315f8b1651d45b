package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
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
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Renders bill lines into fixed-width receipt text: dish rows, package children, practice rows,
 * report-category subtotals and two group subtotals.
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
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    /**
     * 得到菜品的打印字符串
     *
     * @param categoryFlag 是否报表汇总
     * @param papertype 小票宽度
     */
    private String getDishesDate(Billlist billhui,
                                 List<Billdetailedlist> billdetailedlists, Table table,
                                 int flag, int billType, int categoryFlag, int papertype) {
        // Formats counts without grouping or trailing zeros, keeping up to 11 decimals: 2.0 prints
        // "2", 1.5 prints "1.5", 1234 prints "1234".
        DecimalFormat decimalFormat = new DecimalFormat(
                "###################.###########");
        // Null or empty input returns an empty string rather than a JSON array. A serialization
        // failure at the end does the same.
        if (billdetailedlists == null || billdetailedlists.size() == 0)
            return "";
        // isglmealmark is 0 on every path, so getBilldetaillist always receives 0.
        int isglmealmark = 0;
        if (billhui.getMealflag() > 0)
            isglmealmark = 0;//关闭功能
        // The wide widths are the default; only papertype 58 switches to the narrow set, so any
        // other value prints with the wide widths. size is the number of dashes in the separator.
        int size = 41;
        // Both subtotal forms end at one column. The mid-list text is measured against
        // categorysize and then gets four asterisks in front, so 36 + 4 = 40 on wide paper and 28
        // + 4 = 32 on 58. That equals categorylastsize, which is used where the asterisks are
        // already part of the measured name.
        int categorysize = 36;
        int categorylastsize = 40;
        // notcheapsize is 2 less than cheapsize (16 and 14, 8 and 6). The non-participating label
        // is longer by the one character 不.
        int cheapsize = 16;
        int notcheapsize = 14;
        if (papertype == 58) {
            size = 32;
            categorysize = 28;
            categorylastsize = 32;
            cheapsize = 8;
            notcheapsize = 6;
        }
        String dishesDataStr = "";
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();
        String dishesName = ""; // 菜品名称
        double dishesCount = 0; // 菜品数量
        double cheapricetotal = 0;// 优惠菜品总额
        double notcheapricetotal = 0;// 非优惠菜品总额
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        String dishesPrice = ""; // 菜品单价
        String dishesTotalPrice = ""; // 菜品总价
        String blankStr = ""; // 空格字符串
        String rcStr = "";// 报表汇总字符串
        int dishesnumber = 0; //菜品序号
        // rcid 0 means no report-category group is open yet.
        int rcid = 0;
        String rcName = "";
        double rcAmount = 0;
        // Header widths 18, 5, 8 (wide paper only) and 9 must stay equal to the widths of the data
        // rows, so each heading sits over its column.
        blankStr = ComputeUtil.getBlank("菜品名称", 18); // 打印头部

        dishesDataStr += "菜品名称";
        dishesDataStr += blankStr;

        blankStr = ComputeUtil.getBlank("数量", 5);
        dishesDataStr += blankStr;

        dishesDataStr += "数量";
        if (papertype == 80) {
            blankStr = ComputeUtil.getBlank("单价", 8);
            dishesDataStr += (blankStr);
            dishesDataStr += "单价";
        }
        blankStr = ComputeUtil.getBlank("金额", 9);
        dishesDataStr += (blankStr);
        dishesDataStr += ("金额");
        dishesDataStr += "\r\n";
        // 分隔横线
        for (int i = 0; i < size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";
        //得到当前的营收方式
        int dstype = 0;
        // dstype of the summary bill drives the member-price rule in the split and the labels and
        // prefixes below.
        dstype = billhui.getDstype();
        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        // billType 0 reads through billlistDao and billdetailedlistDao; any other value reads
        // through billDao and billdetailedDao. Only the first row's billid is read, so all rows
        // passed in are taken to belong to one bill.
        if (billType == 0) {
            billlist = this.billlistDao.get(billdetailedlists.get(0).getBillid());
        } else {
            bill = this.billDao.get(billdetailedlists.get(0).getBillid());
        }
        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();//参与菜品
        List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();//不参与
        // Splits the top-level lines into a participating list and a non-participating list. The
        // two lists print as two groups in that order, and list order is print order. Rows with a
        // nonzero packageitemid are package children; they are never placed here directly, only
        // right after their parent.
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            if (billdetailedlist.getPackageitemid() != 0)
                continue;
            // With dstype 3, a line whose price differs from pricea participates when it is not
            // free, its special-offer value equals 0 and dandiscountflag is not 1. Objects.equals
            // lets a null special-offer value fail this test instead of throwing.
            if (dstype == 3 && billdetailedlist.getPrice() != billdetailedlist.getPricea()
                    && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
                    && billdetailedlist.getDandiscountflag() != 1) {
                Cheapbilldetaileds.add(billdetailedlist);
                if (billdetailedlist.getPackageflag() == 1) {
                    // Children whose packageitemid equals the parent's billdetailedid are appended
                    // right after the parent, in input order, so each package prints as one block.
                    Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    // For a package ordered more than once, rows with packagezfflag 2 whose parent
                    // is not in the passed list are looked up through the DAO. They are kept when
                    // that parent has the same dishesid. These rows always go to the
                    // non-participating list, whichever group the package itself joined.
                    if (billdetailedlist.getCount() > 1) {
                        for (Billdetailedlist b : billdetailedlists) {
                            if (b.getPackagezfflag() == 2) {
                                List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                if (a.size() == 0) {
                                    if (billType == 0) {
                                        Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    } else {
                                        Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                        if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                            billdetaileds.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Outside the dstype 3 case above, a line at discount 100 that is not marked
                // fullcut goes to the non-participating group. Every other line participates
                // unless its dandiscountflag is 1.
                if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {//不参与
                    billdetaileds.add(billdetailedlist);
                    if (billdetailedlist.getPackageflag() == 1) {
                        billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        if (billdetailedlist.getCount() > 1) {
                            for (Billdetailedlist b : billdetailedlists) {
                                if (b.getPackagezfflag() == 2) {
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                    if (a.size() == 0) {
                                        if (billType == 0) {
                                            Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        } else {
                                            Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                            if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                billdetaileds.add(b);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (billdetailedlist.getDandiscountflag() != 1) {
                        Cheapbilldetaileds.add(billdetailedlist);
                        if (billdetailedlist.getPackageflag() == 1) {
                            Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            if (billdetailedlist.getCount() > 1) {
                                for (Billdetailedlist b : billdetailedlists) {
                                    if (b.getPackagezfflag() == 2) {
                                        List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                        if (a.size() == 0) {
                                            if (billType == 0) {
                                                Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            } else {
                                                Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        billdetaileds.add(billdetailedlist);
                        if (billdetailedlist.getPackageflag() == 1) {
                            billdetaileds.addAll(billdetailedlists.stream().filter(item -> item.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                            if (billdetailedlist.getCount() > 1) {
                                for (Billdetailedlist b : billdetailedlists) {
                                    if (b.getPackagezfflag() == 2) {
                                        List<Billdetailedlist> a = billdetailedlists.stream().filter(item -> item.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
                                        if (a.size() == 0) {
                                            if (billType == 0) {
                                                Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            } else {
                                                Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
                                                if (detailedlist.getDishesid().equals(billdetailedlist.getDishesid())) {
                                                    billdetaileds.add(b);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Participating lines print first. dishesnumber, rcid, rcName and rcAmount carry from line
        // to line, so the order of this list drives numbering and category grouping.
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            // Reset for every line; only package parents fill it.
            double rpjiajiaAmount = 0;//商品的所有加价及备注加价价格
            String dishesname = billdetailedlist.getDishesname();
            //如果是合并支付
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                //根据账单详情获取会员
                if (billdetailedMember != null && billdetailedMember.size() > 0) {
                    int isend = 0;
                    // rcamountjl keeps the running category sum from before the member rows for
                    // the helper, and rcAmount restarts at 0. After each printed member, rcAmount
                    // is set, not added, to that member's membernum × pricea, so only the last
                    // member's amount remains. rpjiajiaAmount is always 0 on this path.
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() == 1)//已结
                            continue;
                        if (b.getMembernum() <= 0)//加菜人数
                            continue;
                        Billdetailedlist billdetailed = new Billdetailedlist();
                        billdetailed.setDishesname(b.getMembername() + '-' + dishesname);
                        getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                        String ptintdishesinfo = getMealmarkdishes(dishesTotalPrice, cheapsize, categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                        // A null or empty result prints nothing and leaves the numbering and
                        // category state untouched.
                        if (ptintdishesinfo != null) {
                            if (ptintdishesinfo.equals(""))
                                continue;
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (dishesTotalPrice != null && !dishesTotalPrice.equals(""))
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            // The helper has already received dishesnumber from before this
                            // increment.
                            ++dishesnumber;
                            dishesDataStr += ptintdishesinfo;
                            // An extra line break is written only when this is the last
                            // participating row.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr += ("\r\n");
                            }
                        }
                    }
                }
            } else {
                // mealmark 2 zeroes price, pricea and practiceamount on the row object itself, so
                // the caller's list holds the zeroed values after this call. Setting packageitemid
                // to 0 also makes a package child print as a numbered top-level line.
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.00);
                    billdetailedlist.setPrice(0.00);
                    billdetailedlist.setPracticeamount(0.00);
                }
                rcStr = "";
                dishesName = ""; // 菜品名称
                dishesCount = 0; // 菜品数量
                dishesPrice = ""; // 菜品单价
                dishesTotalPrice = ""; // 菜品总价
                blankStr = ""; // 空格字符串
                // Weighed items (isnoweighing 1) with czcount 0 are left off the receipt entirely
                // and add nothing to any subtotal.
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {//未快餐称重
                    continue;
                }
                // flag 0 hides lines with a count of zero or below. Any other flag prints them,
                // and negative counts then get the (退) prefix.
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue;
                dishesName += billdetailedlist.getDishesname();
                // Only top-level lines are numbered. Package children print under their parent
                // with a "  --" prefix and no number.
                if (billdetailedlist.getPackageitemid() == 0) {
                    ++dishesnumber;
                    // For a package parent, rpjiajiaAmount collects the surcharges of this line.
                    // When count is above 1, it also collects those of every other line on the
                    // same bill with the same dishesid. It feeds only the report-category sum, not
                    // the printed line amount or the group subtotal.
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount = this.billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        } else {
                            rpjiajiaAmount = this.billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        }
                    }
                    // The dictionary name for dnid is appended only when this dish has more than
                    // one Menudishesprice row on this menu.
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += "/" + dictionary.getDnname();
                    }
                    // Each prefix goes in front of those already added, so the last one applied is
                    // leftmost. A free line with count -1 named 鱼 becomes "(退)(赠)鱼", and after
                    // numbering "3.(退)(赠)鱼".
                    if (billdetailedlist.getFreeflag() == 1) {
                        dishesName = "(赠)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0)
                        dishesName = "(退)" + dishesName;
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    // Both billType branches set the same labels. The labels are shared across the
                    // whole loop, so the last participating line that matches decides the wording
                    // of both group subtotals. If no line matches, both labels stay empty and the
                    // subtotals print without text.
                    if (billType == 0) {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1)
                                dishesName = "(折)" + dishesName;
                            cheaptotalstr = "****参与折扣优惠菜品小计";
                            notcheaptotalstr = "****不参与折扣优惠菜品小计";
                        }
                    } else {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1)
                                dishesName = "(折)" + dishesName;
                            cheaptotalstr = "****参与折扣优惠菜品小计";
                            notcheaptotalstr = "****不参与折扣优惠菜品小计";
                        }
                    }
                    // Checked last, so a fullcut line overrides the member and discount wording
                    // for both labels.
                    if (billdetailedlist.getFullcutflag() == 1) {
                        cheaptotalstr = "****参与满减优惠菜品小计";
                        notcheaptotalstr = "****不参与满减优惠菜品小计";
                    }
                    if (billdetailedlist.getIsnoweighing() == 1
                            && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        cheapricetotal = cheapricetotal
                                + Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        dishesCount = billdetailedlist.getCzcount() == 0
                                ? billdetailedlist.getCount()
                                : billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        dishesTotalPrice = String.format("%.2f",
                                ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                        ? 0
                                        : dishesCount * billdetailedlist.getPricea());
                        cheapricetotal = cheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                                ? 0
                                                : ComputeUtil.mul(dishesCount,
                                                billdetailedlist.getPricea())));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        // The "== 0 ? 0" guard turns a negative zero into 0, for example a zero
                        // price on a line with count -1, so it prints "0.00" rather than "-0.00".
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * billdetailedlist.getPricea() == 0
                                        ? 0
                                        : dishesCount * billdetailedlist.getPricea());
                        // Each line is rounded to two decimals before it is added, so the group
                        // subtotal equals the sum of the printed amounts: 3 × 3.333 = 9.999 prints
                        // and adds 10.00. String.format uses the default locale, so this parse
                        // needs a locale whose decimal separator is a dot.
                        cheapricetotal = cheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        dishesCount * billdetailedlist.getPricea() == 0
                                                ? 0
                                                : dishesCount * billdetailedlist.getPricea()));
                    }
                    // With categoryFlag 1, lines are grouped by the father of their report
                    // category. When the father changes, the finished group's subtotal prints
                    // before the current line and a new sum starts. Lines of one father must be
                    // adjacent, or that father gets more than one subtotal. Example: 12.00 and
                    // 8.00 under one father, then 6.00 under another, prints 20.00 before the
                    // third line and restarts rcAmount at 6.00.
                    if (categoryFlag == 1) {
                        reportcategory = this.reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            // The category sum includes rpjiajiaAmount, so a package's surcharges
                            // appear in its category subtotal but not in its printed line amount.
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                // Printed before the current line, so it closes the previous
                                // father's group. The text is measured without the asterisks added
                                // in front.
                                blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr += rcStr;
                            } else {
                                rcAmount += +Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                        }
                    }
                    // The number prefix counts toward the 9-character and 18-byte limits below.
                    dishesName = dishesnumber + "." + dishesName;
                    // Names over 9 characters are measured in bytes of the platform default
                    // charset against the 18-wide name column. Top-level names go through
                    // newlineDishesname whatever their byte length; child and practice rows call
                    // it only past 18 bytes.
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18 / 9) * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                            }
                            dishesName = newlineDishesname(dishesName, papertype, 0);
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;
                    // Count, price and amount get their padding before the value, so those columns
                    // line up on the right, while the name column pads after. Widths 5, 8 and 9
                    // must match the header.
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    // The unit price column exists only for papertype 80. Any other value leaves
                    // it out, even though values other than 58 use the wide widths.
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    // Only the row whose billdetailedid matches the last list element closes the
                    // group. If it carries a practice, only a line break is written here and the
                    // subtotals follow its practice row. Otherwise the last report-category
                    // subtotal prints when categoryFlag is 1. The participating subtotal prints
                    // only when the non-participating group is non-empty, so a receipt with one
                    // group shows no group subtotal. If the last element was skipped above,
                    // neither subtotal appears.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr += ("\r\n");
                        } else {
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(
                                        String.format("%.2f", cheapricetotal),
                                        cheapsize);
                                dishesDataStr += cheaptotalstr
                                        + blankStr;
                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                } else {
                    // Package child row: the amount is the child's own rpjiajiaamount times count.
                    // In this group it is printed but not added to cheapricetotal or rcAmount.
                    dishesName = "  --" + dishesName;
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += ("/" + dictionary.getDnname());
                    }
                    // Up to 18 bytes, the name is padded to 18. Past that, padding is computed
                    // from the tail starting at character (bytes / 18) × 9, so 24 bytes gives
                    // index 9, and only then is the name rewrapped.
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += (blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    // Children follow their parent, so the last element is often a child. This
                    // repeats the group closing for that case.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetaileds.size() > 0) {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr += cheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                dishesDataStr += ("\r\n");
                            }
                        } else {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                }
                // A practice prints as its own "做法:" row under the dish, with its own count, price
                // and amount.
                if (billdetailedlist.getPracticeid() != 0) {
                    practice = this.practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        // && binds tighter than ||, so the zero price applies to an unweighed item
                        // or to any package child.
                        if (billdetailedlist.getIsnoweighing() == 1
                                && billdetailedlist.getCzcount() == 0
                                || billdetailedlist.getPackageitemid() != 0) {//快餐称重或者套餐
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            cheapricetotal = cheapricetotal
                                    + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {
                            // Per count when practicetype is 0. Otherwise valuationcount is both
                            // the multiplier and the printed count.
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String
                                    .format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                        }
                        if (dishesName.length() > 9) {
                            if (papertype == 58) {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName
                                    .substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr += (dishesName);
                        dishesDataStr += (blankStr);
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (decimalFormat.format(dishesCount));
                        if (papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr += (blankStr);
                            dishesDataStr += (dishesPrice);
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr += (blankStr);
                        // A zero practiceamount prints a literal 0.00, since 0 times a negative
                        // count would format as "-0.00".
                        if (billdetailedlist.getPracticeamount() == 0) {
                            dishesDataStr += (String.format("%.2f", 0.00));
                        } else {
                            dishesDataStr += (dishesTotalPrice);
                        }
                        // The practice amount is added to rcAmount whatever categoryFlag is, so it
                        // lands in the current report-category subtotal.
                        rcAmount += Double.valueOf(dishesTotalPrice);
                        // Same closing as for the dish row, now placed after the practice row. A
                        // group whose last line has a practice therefore ends with its subtotals
                        // under that practice.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
                                dishesDataStr += cheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", cheapricetotal);
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil
                                            .getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
                                                    categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        } else {
                            dishesDataStr += ("\r\n");
                        }
                    }
                }
            }
        }
        // Category grouping restarts for the non-participating group; its first line overwrites
        // rcName and rcAmount when categoryFlag is 1. dishesnumber is not reset, so numbering
        // continues across both groups.
        rcid = 0;
        // Mirrors the loop above for non-participating lines, with three differences. Totals go to
        // notcheapricetotal, the subtotal label comes from the participating loop, and
        // member-price, discount and fullcut lines get a (会), (折) or (满) prefix instead.
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            double rpjiajiaAmount = 0;//商品的所有加价及备注加价价格
            String name = billdetailedlist.getDishesname();
            //如果是合并支付
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                //根据账单详情获取会员
                if (billdetailedMember != null && billdetailedMember.size() > 0) {
                    int isend = 0;
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() == 1)//已结
                            continue;
                        if (b.getMembernum() <= 0)//加菜人数
                            continue;
                        Billdetailedlist billdetailed = new Billdetailedlist();
                        billdetailed.setDishesname(b.getMembername() + '-' + name);
                        getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                        // Same member rules as in the participating loop, padded with
                        // notcheapsize.
                        String printdishesinfo = getnochaearpMealmarkdishes(dishesTotalPrice, notcheapsize, categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                        if (printdishesinfo != null) {
                            if (printdishesinfo.equals(""))
                                continue;
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (dishesTotalPrice != null && !dishesTotalPrice.equals(""))
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            ++dishesnumber;
                            dishesDataStr += printdishesinfo;
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr += ("\r\n");
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.00);
                    billdetailedlist.setPrice(0.00);
                    billdetailedlist.setPracticeamount(0.00);
                }
                rcStr = "";
                dishesName = ""; // 菜品名称
                dishesCount = 0; // 菜品数量
                dishesPrice = ""; // 菜品单价
                dishesTotalPrice = ""; // 菜品总价
                blankStr = ""; // 空格字符串
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {//未快餐称重
                    continue;
                }
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue;
                dishesName += billdetailedlist.getDishesname();
                if (billdetailedlist.getPackageitemid() == 0) {
                    ++dishesnumber;
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount = this.billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        } else {
                            rpjiajiaAmount = this.billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                            if (billdetailedlist.getCount() > 1) {
                                List<Billdetailedlist> billdetailedlistList = this.billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                                List<Billdetailedlist> bs = billdetailedlistList.stream().filter(item -> item.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                                for (Billdetailedlist b : bs) {
                                    if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                        double rpjiajiaAmountnew = this.billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                        rpjiajiaAmount += rpjiajiaAmountnew;
                                    }
                                }
                            }
                        }
                    }
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += ("/" + dictionary.getDnname());
                    }
                    if (billdetailedlist.getFreeflag() == 1) {
                        dishesName = "(赠)" + dishesName;
                    }
                    // Applied before (退) and (特), so a returned fullcut line reads "(退)(满)name".
                    if (billdetailedlist.getFullcutflag() == 1) {
                        dishesName = "(满)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0)
                        dishesName = "(退)" + dishesName;
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    if (billType == 0) {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                        }
                    } else {
                        if (dstype == 3
                                && (billdetailedlist.getDiscount() != 100 || billdetailedlist
                                .getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                        }
                    }
                    if (billdetailedlist.getIsnoweighing() == 1
                            && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheapricetotal = notcheapricetotal
                                + Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        dishesCount = billdetailedlist.getCzcount() == 0
                                ? billdetailedlist.getCount()
                                : billdetailedlist.getCzcount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        dishesTotalPrice = String.format("%.2f",
                                ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                        ? 0
                                        : ComputeUtil.mul(dishesCount,
                                        billdetailedlist.getPricea()));
                        notcheapricetotal = notcheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0
                                                ? 0
                                                : ComputeUtil.mul(dishesCount,
                                                billdetailedlist.getPricea())));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        dishesTotalPrice = String.format("%.2f",
                                dishesCount * billdetailedlist.getPricea() == 0
                                        ? 0
                                        : dishesCount * billdetailedlist.getPricea());
                        notcheapricetotal = notcheapricetotal + Double
                                .parseDouble(String.format("%.2f",
                                        dishesCount * billdetailedlist.getPricea() == 0
                                                ? 0
                                                : dishesCount * billdetailedlist.getPricea()));
                    }
                    if (categoryFlag == 1) {
                        reportcategory = this.reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                blankStr = ComputeUtil
                                        .getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
                                                categorysize);
                                rcStr = rcStr + "****" + rcName + "小计";

                                rcStr = rcStr + blankStr;

                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";
                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                                dishesDataStr += (rcStr);
                            } else {
                                rcAmount += +Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                        }
                    }
                    dishesName = dishesnumber + "." + dishesName;
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 0);
                            }
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 0);
                            }
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += (blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    // The non-participating subtotal prints only when the participating group is
                    // non-empty. No line break follows it, unlike the participating subtotal.
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (Cheapbilldetaileds.size() > 0) {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheapricetotal);
                            }
                        } else {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                } else {
                    // Here the child's surcharge, rpjiajiaamount × count, is added to the group
                    // subtotal.
                    dishesName = "  --" + dishesName;
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                    List<Menudishesprice> menudishesprice = this.menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = this.dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName += ("/" + dictionary.getDnname());
                    }
                    if (dishesName.length() > 9) {
                        if (papertype == 58) {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        } else {
                            if (dishesName.getBytes().length <= 18) {
                                blankStr = ComputeUtil.getBlank(dishesName, 18);
                            } else {
                                blankStr = ComputeUtil
                                        .getBlank(dishesName.substring(
                                                (dishesName.getBytes().length / 18) * 9), 18);
                                dishesName = newlineDishesname(dishesName, papertype, 1);
                            }
                        }
                    } else {
                        dishesName = dishesName.length() > 9 ? dishesName
                                .substring(0, 9) : dishesName;
                        blankStr = ComputeUtil.getBlank(dishesName, 18);
                    }
                    dishesDataStr += dishesName;
                    dishesDataStr += (blankStr);
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (decimalFormat.format(dishesCount));
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (dishesPrice);
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += (blankStr);
                    dishesDataStr += (dishesTotalPrice);
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (Cheapbilldetaileds.size() > 0) {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                                dishesDataStr += ("\r\n");
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                dishesDataStr += notcheaptotalstr + blankStr;
                                dishesDataStr += String.format("%.2f", notcheapricetotal);
                            }
                        } else {
                            if (billdetailedlist.getPracticeid() != 0) {
                                dishesDataStr += ("\r\n");
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr += ("\r\n");
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), categorylastsize);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr += rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr += ("\r\n");
                    }
                }
                if (billdetailedlist.getPracticeid() != 0) {
                    practice = this.practiceDao.get(billdetailedlist.getPracticeid());
                    if (practice != null) {
                        dishesName = "做法:" + practice.getPracticename();
                        if (billdetailedlist.getIsnoweighing() == 1
                                && billdetailedlist.getCzcount() == 0
                                || billdetailedlist.getPackageitemid() != 0) {//快餐称重或者套餐
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", 0.00);
                            dishesTotalPrice = String.format("%.2f", 0.00);
                            notcheapricetotal = notcheapricetotal
                                    + Double.parseDouble(String.format("%.2f", 0.00));
                        } else if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String
                                    .format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                        }
                        if (dishesName.length() > 10) {
                            if (papertype == 58) {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            } else {
                                if (dishesName.getBytes().length <= 18) {
                                    blankStr = ComputeUtil.getBlank(dishesName, 18);
                                } else {
                                    blankStr = ComputeUtil
                                            .getBlank(dishesName.substring(
                                                    (dishesName.getBytes().length / 18) * 9), 18);
                                    dishesName = newlineDishesname(dishesName, papertype, 0);
                                }
                            }
                        } else {
                            dishesName = dishesName.length() > 9 ? dishesName
                                    .substring(0, 9) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 18);
                        }
                        dishesDataStr += (dishesName);
                        dishesDataStr += (blankStr);
                        blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
                        dishesDataStr += (blankStr);
                        dishesDataStr += (decimalFormat.format(dishesCount));
                        if (papertype == 80) {
                            blankStr = ComputeUtil.getBlank(dishesPrice, 8);
                            dishesDataStr += (blankStr);
                            dishesDataStr += (dishesPrice);
                        }
                        blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                        dishesDataStr += (blankStr);
                        if (billdetailedlist.getPracticeamount() == 0) {
                            dishesDataStr += (String.format("%.2f", 0.00));
                        } else {
                            dishesDataStr += (dishesTotalPrice);
                        }
                        // Practice amounts join rcAmount whatever categoryFlag is.
                        rcAmount += Double.valueOf(dishesTotalPrice);
                        // No practiceid check is needed here, since this is already the practice
                        // row. The closing subtotals always follow it.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (categoryFlag == 1) {
                                dishesDataStr += ("\r\n");
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil
                                        .getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
                                                categorylastsize);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr += rcStr;

                                if (Cheapbilldetaileds.size() > 0) {
                                    dishesDataStr += ("\r\n");
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr += notcheaptotalstr + blankStr;
                                    dishesDataStr += String.format("%.2f", notcheapricetotal);
                                }
                            } else {
                                if (Cheapbilldetaileds.size() > 0) {
                                    dishesDataStr += ("\r\n");
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
                                    dishesDataStr += notcheaptotalstr + blankStr;
                                    dishesDataStr += String.format("%.2f", notcheapricetotal);
                                }
                            }
                        } else {
                            dishesDataStr += ("\r\n");
                        }
                    }
                }
            }
        }
        // The whole text is returned as the remark of a single DishesData inside a JSON array.
        List<DishesData> dishesDatas = new ArrayList<DishesData>();
        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);
        ObjectMapper mapper = new ObjectMapper();
        String str = "";
        try {
            str = mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            // A serialization failure yields "", which callers cannot tell apart from empty input.
            str = "";
        }
        return str;
    }

}
