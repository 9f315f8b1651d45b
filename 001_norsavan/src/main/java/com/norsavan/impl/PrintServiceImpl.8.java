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
 * Spring service that turns the detail lines of one bill into the dish section of a printed
 * receipt. The section is fixed-width text with 40 columns per line and CRLF line breaks.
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
     * Builds the dish section for one bill. The discount group comes first, then the non-discount
     * group, each with optional category subtotals (categoryFlag 1) and group subtotals. The
     * result is returned as JSON. flag 0 hides lines with a count of 0 or less. billType 0 reads
     * the billlist tables, any other value the bill tables. billhui must not be null.
     */
    private String getDishesDate2(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype) {
        // 拼接菜品标题
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        // Returns "" rather than an empty JSON array. This must come before get(0) below.
        if (null == billdetailedlists || billdetailedlists.size() == 0) {
            return "";
        }
        // Line width in columns. The separator loop runs 0..size inclusive and so prints 41
        // dashes.
        int size = 40;
        int isglmealmark = 0;
        // Any positive mealflag becomes 1 for getBilldetaillist.
        if (billhui.getMealflag() > 0) {
            isglmealmark = 1;
        }

        String dishesDataStr = "";
        Dictionary dictionary = new Dictionary();
        Practice practice = new Practice();
        Reportcategory reportcategory = new Reportcategory();

        String dishesName = "", dishesPrice = "", dishesTotalPrice = "", blankStr = "";
        double dishesCount = 0;
        String cheaptotalstr = "";
        String notcheaptotalstr = "";
        double cheaptotalprice = 0;
        double notcheaptotalprice = 0;
        int dishesnumber = 0;//记录点了第几份菜
        String rcStr = "";
        int rcid = 0;
        String rcName = "";
        double rcAmount = 0;
        //价格、金额靠右、小计要在一列
        blankStr = ComputeUtil.getBlank("菜品名称", 9);
        dishesDataStr = dishesDataStr + "菜品名称";
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("", 1);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "数量";
        blankStr = ComputeUtil.getBlank("", 2);
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("", 5);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "单价";
        blankStr = ComputeUtil.getBlank("", 6);
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("金额", 9);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "金额";
        dishesDataStr = dishesDataStr + "\r\n";
        for (int i = 0; i <= size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr = dishesDataStr + "\r\n";
        int dstype = 0;
        dstype = billhui.getDstype();
        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        // The bill row is read through the first line's billid, and every line is taken to belong
        // to that bill.
        if (billType == 0) {
            billlist = billlistDao.get(billdetailedlists.get(0).getBillid());

        } else {
            bill = billDao.get(billdetailedlists.get(0).getBillid());
        }
        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();
        List<Billdetailedlist> billdetaileds = new ArrayList<>();
        Cheapbilldetaileds:
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Package child lines are never placed on their own. They are appended right behind
            // their parent, so a child always lands in its parent's group whatever its own
            // discount flags say.
            if (billdetailedlist.getPackageitemid() != 0) {
                continue Cheapbilldetaileds;
            }
            // Partition rule, first match wins: (1) dstype 3 with a changed discount or price, not
            // free, not special offer and dandiscountflag not 1 goes to Cheapbilldetaileds; (2)
            // otherwise discount 100 and no full-cut goes to billdetaileds; (3) otherwise
            // dandiscountflag not 1 goes to Cheapbilldetaileds; (4) everything left goes to
            // billdetaileds. Reordering the branches moves lines between the two printed groups.
            if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {//参与会员打折
                Cheapbilldetaileds.add(billdetailedlist);
                if (billdetailedlist.getPackageflag() == 1) {
                    // Children are appended in input order, directly behind the parent.
                    Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    // When a package parent has count above 1, each packagezfflag 2 line whose
                    // packageitemid matches no billdetailedid in the input is looked up through
                    // the DAO chosen by billType. If that row has the parent's dish, the line is
                    // appended to billdetaileds, the non-discount group, even though the parent
                    // sits in Cheapbilldetaileds. The scan runs again for every such parent, so
                    // two parents of the same dish each append the matching line.
                    if (billdetailedlist.getCount() > 1) {//单品数量大于1
                        for (Billdetailedlist b : billdetailedlists) {
                            if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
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
            } else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
                billdetaileds.add(billdetailedlist);
                if (billdetailedlist.getPackageflag() == 1) {
                    billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                    // Same replacement-line lookup as in the first branch; matches again go to
                    // billdetaileds.
                    if (billdetailedlist.getCount() > 1) {//单品数量大于1
                        for (Billdetailedlist b : billdetailedlists) {
                            if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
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
                        Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        // Same replacement-line lookup as in the first branch; matches go to
                        // billdetaileds, not to Cheapbilldetaileds.
                        if (billdetailedlist.getCount() > 1) {//单品数量大于1
                            for (Billdetailedlist b : billdetailedlists) {
                                if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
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
                        billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
                        // Same replacement-line lookup as in the first branch.
                        if (billdetailedlist.getCount() > 1) {//单品数量大于1
                            for (Billdetailedlist b : billdetailedlists) {
                                if (b.getPackagezfflag() == 2) {//替换菜品增加一条主数据
                                    List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> i.getBilldetailedid() == b.getPackageitemid()).collect(Collectors.toList());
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

        Cheapbilldetaileds:
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            double rpjiajiaAmount = 0;
            String name = billdetailedlist.getDishesname();
            if (billdetailedlist.getMealmark() == 1) {
                // Grouped-meal lines print one entry per member from getByBillForGroup. Members
                // with payflag 1 or membernum of 0 or less are skipped, as are members whose
                // helper text comes back empty.
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                if (null != billdetailedMember && billdetailedMember.size() > 0) {
                    // The helper receives the running category amount from before this dish, and
                    // the run then restarts at 0 for the members.
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() != 1 && b.getMembernum() > 0) {
                            Billdetailedlist billdetailed = new Billdetailedlist();
                            billdetailed.setDishesname(b.getMembername() + "-" + name);
                            getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                            String ptintdishesinfo = getCheapbilldetailist(dishesTotalPrice, size, 0, billdetaileds, Cheapbilldetaileds, 0, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                            if (null == ptintdishesinfo || ptintdishesinfo.equals("")) {
                                continue;
                            }
                            // rcid and rcName follow the member dish's category even when
                            // categoryFlag is 0.
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            // The member amount is membernum times the member's pricea, with
                            // negative zero mapped to 0.
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (null != dishesTotalPrice && !dishesTotalPrice.equals("")) {
                                rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                            dishesnumber += 1;
                            dishesDataStr += ptintdishesinfo;
                            // Member text gets a trailing CRLF only when the meal line is the
                            // group's last element.
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getMealmark() == 2) {
                    // mealmark 2 lines print as a numbered top-level entry at 0.00. These setters
                    // change the caller's objects, because both groups hold the same references as
                    // billdetailedlists, so the caller sees the zeroed prices after return.
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.0);
                    billdetailedlist.setPrice(0.0);
                    billdetailedlist.setPracticeamount(0.0);
                }
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                // Skipped lines print nothing. If the skipped line is the last element of the
                // group, the end-of-group check below never matches, and the closing category and
                // group subtotals are not printed.
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
                    continue Cheapbilldetaileds;
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue Cheapbilldetaileds;
                dishesName += billdetailedlist.getDishesname();
                // Only top-level lines take a number; package children and practice lines do not.
                // dishesnumber is not reset between the two loops, so numbering continues from the
                // discount group into the other group.
                if (billdetailedlist.getPackageitemid() == 0) {
                    dishesnumber += 1;
                    if (billdetailedlist.getPackageflag() == 1) {
                        // For a package parent, rpjiajiaAmount is the DAO sum for this line. When
                        // count is above 1, it also adds every other line of the same bill with
                        // the same dish. This sum goes only into the category subtotal. The group
                        // subtotal gets the same amounts from the "--" child lines instead.
                        if (billType == 0) {
                            rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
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
                        } else {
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
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    // The "/spec" suffix is added only when the menu lists more than one price for
                    // the dish. A single price prints the bare name.
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    // Each later tag goes in front, so a free, returned dish prints as
                    // "(退)(赠)name".
                    if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                        dishesName = "(赠)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0) {
                        dishesName = "(退)" + dishesName;
                    }
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    if (billType == 0) {
                        // The subtotal label comes from whichever top-level line set it last. A
                        // full-cut line overrides both earlier labels. If no line sets it, the
                        // group subtotal prints with an empty label.
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1) { //如果是金额折
                                dishesName = "(折)" + dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计";
                            notcheaptotalstr = "****不参与订单折扣菜品小计";
                        }
                    } else {
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            if (billdetailedlist.getDandiscountflag() == 1) { //如果是金额折
                                dishesName = "(折)" + dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计";
                            notcheaptotalstr = "****不参与订单折扣菜品小计";
                        }
                    }
                    if (billdetailedlist.getFullcutflag() == 1) { //是否参与满减优惠
                        cheaptotalstr = "****参与满减优惠菜品小计";
                        notcheaptotalstr = "****不参与满减优惠菜品小计";
                    }
                    if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        // Group subtotals add each line's already-rounded two-decimal text, not
                        // the raw product, so the subtotal equals the sum of the printed amounts.
                        // Parsing the formatted text back needs the default locale to format with
                        // a dot.
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        // A weighing line with a non-zero czcount prints czcount as its quantity.
                        // A zero czcount never reaches here, because such lines are skipped above.
                        dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        // The "== 0 ? 0 :" maps a negative zero to 0.0, because the int 0 is
                        // promoted to double. For example, count -1 times pricea 0.0 gives -0.0,
                        // which "%.2f" would print as "-0.00".
                        dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        // When the two prices differ, the price column shows "pricea/price", but
                        // the amount always uses pricea. For example, pricea 8, price 10 and count
                        // 2 print "8.00/10.00" and 16.00.
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                    }

                    if (categoryFlag == 1) {
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        // Category subtotals cover consecutive runs of the same report-category
                        // fatherid. Input has to be ordered by category to get one subtotal per
                        // category. rcid 0 means no run has started, so lines whose fatherid is 0
                        // restart rcAmount each time instead of adding to it.
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else if (rcid != reportcategory.getFatherid()) {
                            // The padding is sized against size - 4 because the "****" prefix is
                            // added outside the measured text. At the end-of-group subtotal,
                            // rcName already carries the prefix, so it is measured against the
                            // full size instead.
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 4);
                            rcStr = rcStr + "****" + rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            rcStr = rcStr + "\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            dishesDataStr = dishesDataStr + rcStr;
                        } else {
                            rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        }
                    }
                    // Truncation to 20 characters includes the number and the tags. For example,
                    // "12.(退)(赠)" already uses 9 characters, leaving 11 for the dish name.
                    dishesName = dishesnumber + "." + dishesName;
                    dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 40);//4*8+2*4
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + "\r\n";
                    // The second row of each dish is columns of 9 + 7 + 15 + 9 = 40, which matches
                    // size. The header and the separator are laid out for the same width.
                    blankStr = ComputeUtil.getBlank("", 9);//4*2+1
                    dishesDataStr = dishesDataStr + blankStr;

                    // This centers the count in its 7-wide column. Odd padding puts the extra
                    // space after the value: a padding of 5 gives 2 spaces before and 3 after.
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
                    int len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }

                    blankStr = ComputeUtil.getBlank(dishesPrice, 15);//5*3
                    len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + dishesPrice;
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }

                    // Padding goes before the amount, so amounts right-align at column 40. This is
                    // the same for every row and subtotal.
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    // End of group is found by comparing billdetailedid with the list's last
                    // element. Only that element closes the group with subtotals; every other line
                    // just ends with CRLF.
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    // The "****" prefix is written into rcName itself. It is
                                    // replaced when the next category run starts, which the rcid
                                    // reset before the second loop forces.
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                dishesDataStr = dishesDataStr + "\r\n";
                                // The discount-group subtotal prints only when the other group
                                // also has lines. With a single group, its total is left to
                                // whatever prints after this section.
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);//4*4
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                    // A practice is printed as its own unnumbered line under the dish. When the
                    // practice row is missing, nothing is printed and the line break already
                    // written stays.
                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "做法:" + practice.getPracticename();
                            // The practice is charged at zero on unweighed lines or package
                            // children.
                            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", 0.00);
                                dishesTotalPrice = String.format("%.2f", 0.00);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getPracticetype() == 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                            } else {
                                // practicetype 0 charges per ordered count; any other type charges
                                // per valuationcount.
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }
                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            // A zero practiceamount prints a literal 0.00, because the computed
                            // total for a negative count is -0.0 and would format as "-0.00".
                            // rcAmount below still adds the computed value.
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            // The practice amount is added to the current category run, which the
                            // dish above has already set. So it counts toward the dish's category.
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                if (null != billdetaileds && billdetaileds.size() > 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                                    dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }
                            } else {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    }

                } else {
                    //价格+num
                    dishesName = "  --" + dishesName;
                    // Package child line: amount is rpjiajiaamount times count. It goes into the
                    // group total but not into rcAmount, because the parent already added the DAO
                    // sum there.
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    // Name budget for a child line is half of 31 minus the count digits, " x" and
                    // 4. For example, count 1 gives 31 - 1 - 2 - 4 = 24, so the name is cut to 12
                    // characters before " x1" is added.
                    int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;//金额九位,最前为固定的
                    dishesName = dishesName.length() > len / 2 ? dishesName.substring(0, len / 2) : dishesName;
                    dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
                    // Child and practice lines are a 31-wide name plus a 9-wide amount, 40 in
                    // total.
                    blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (null != billdetaileds && billdetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "    做法:" + practice.getPracticename();
                            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || billdetailedlist.getPackageitemid() != 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", 0.00);
                                dishesTotalPrice = String.format("%.2f", 0.00);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                            } else if (billdetailedlist.getPracticetype() == 0) {
                                dishesCount = billdetailedlist.getCount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                            } else {
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }
                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (null != billdetaileds && billdetaileds.size() > 0) {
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
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);//4*4
                                    dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                    dishesDataStr = dishesDataStr + "\r\n";
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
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
                    } else {
                        // Last child line of the group without a practice: this closes the
                        // category and the group here, since no practice line follows.
                        if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                            if (null != billdetaileds && billdetaileds.size() > 0) {
                                if (categoryFlag == 1) {
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                    dishesDataStr = dishesDataStr + "\r\n";
                                }
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);//4*4
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
                                dishesDataStr = dishesDataStr + "\r\n";
                            } else {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resetting rcid makes the first line of the non-discount group open a new category run.
        // Without it, the last category of the discount group would be continued or closed with a
        // stray subtotal.
        rcid = 0;
        // Mirrors the discount loop, with these differences: it adds "(会)", "(折)" and "(满)" tags,
        // sums into notcheaptotalprice, and prints its group subtotal only when Cheapbilldetaileds
        // is non-empty, without a trailing CRLF.
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            double rpjiajiaAmount = 0;
            String name = billdetailedlist.getDishesname();
            if (billdetailedlist.getMealmark() == 1) {
                List<BilldetailedMember> billdetailedMember = billdetailedMemberDao.getByBillForGroup(billdetailedlist);
                if (null != billdetailedMember && billdetailedMember.size() > 0) {
                    int isend = 0;
                    // In the non-discount group, member amounts accumulate into rcAmount across
                    // all members of the meal.
                    double rcamountjl = rcAmount;
                    rcAmount = 0;
                    for (BilldetailedMember b : billdetailedMember) {
                        if (b.getPayflag() != 1 && b.getMembernum() > 0) {
                            Billdetailedlist billdetailed = new Billdetailedlist();
                            billdetailed.setDishesname(b.getMembername() + "-" + name);
                            getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(), billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
                            String printdishesinfo = getnoCheapbilldetailist(dishesTotalPrice, billdetailedlists, size, billdetaileds, Cheapbilldetaileds, rcamountjl, rcName, rcid, billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype);
                            if (null == printdishesinfo || printdishesinfo.equals("")) {
                                continue;
                            }
                            reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            dishesTotalPrice = String.format("%.2f", b.getMembernum() * b.getPricea() == 0 ? 0 : b.getMembernum() * b.getPricea());
                            if (null != dishesTotalPrice && !dishesTotalPrice.equals("")) {
                                rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            }
                            dishesnumber += 1;
                            dishesDataStr = dishesDataStr + printdishesinfo;
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    }
                }
            } else {
                if (billdetailedlist.getMealmark() == 2) {
                    billdetailedlist.setPackageitemid(0);
                    billdetailedlist.setPricea(0.0);
                    billdetailedlist.setPrice(0.0);
                    billdetailedlist.setPracticeamount(0.0);
                }
                rcStr = "";
                dishesName = "";
                dishesCount = 0;
                dishesPrice = "";
                dishesTotalPrice = "";
                blankStr = "";
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
                    continue;
                if (flag == 0 && billdetailedlist.getCount() <= 0)
                    continue;
                dishesName += billdetailedlist.getDishesname();
                if (billdetailedlist.getPackageitemid() == 0) {

                    dishesnumber += 1;
                    if (billdetailedlist.getPackageflag() == 1) {
                        if (billType == 0) {
                            rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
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
                        } else {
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
                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                        dishesName = "(赠)" + dishesName;
                    }
                    if (billdetailedlist.getCount() < 0) {
                        dishesName = "(退)" + dishesName;
                    }
                    if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                    if (billType == 0) {
                        // Here every member-priced line gets "(会)" and every discount other than
                        // 100 gets "(折)". The order-discount label is set only when
                        // dandiscountflag is not 1.
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                            if (billdetailedlist.getDandiscountflag() != 1) {
                                cheaptotalstr = "****参与订单折扣菜品小计";
                                notcheaptotalstr = "****不参与订单折扣菜品小计";
                            }
                        }
                    } else {
                        if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) && billdetailedlist.getDandiscountflag() != 1) {
                            dishesName = "(会)" + dishesName;
                            cheaptotalstr = "****参与会员优惠菜品小计";
                            notcheaptotalstr = "****不参与会员优惠菜品小计";
                        } else if (billdetailedlist.getDiscount() != 100) {
                            dishesName = "(折)" + dishesName;
                            if (billdetailedlist.getDandiscountflag() != 1) {
                                cheaptotalstr = "****参与订单折扣菜品小计";
                                notcheaptotalstr = "****不参与订单折扣菜品小计";
                            }
                        }
                    }
                    // Full-cut lines get the outermost "(满)" tag and override the subtotal label.
                    if (billdetailedlist.getFullcutflag() == 1) { //是否参与满减优惠
                        cheaptotalstr = "****参与满减优惠菜品小计";
                        notcheaptotalstr = "****不参与满减优惠菜品小计";
                        dishesName = "(满)" + dishesName;
                    }
                    if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0.00));
                    } else if (billdetailedlist.getIsnoweighing() == 1) {
                        dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()));
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPricea()) == 0 ? 0 : ComputeUtil.mul(dishesCount, billdetailedlist.getPricea())));
                    } else {
                        dishesCount = billdetailedlist.getCount();
                        if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
                        } else {
                            dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                        }
                        dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
                        notcheaptotalprice += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                    }
                    if (categoryFlag == 1) {
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        } else if (rcid != reportcategory.getFatherid()) {
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 4);
                            rcStr = rcStr + "****" + rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            rcStr = rcStr + "\r\n";
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                            dishesDataStr = dishesDataStr + rcStr;
                        } else {
                            rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                        }
                    }
                    dishesName = dishesnumber + "." + dishesName;
                    dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
                    blankStr = ComputeUtil.getBlank(dishesName, 40);//4*8+2*4
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + "\r\n";
                    blankStr = ComputeUtil.getBlank("", 9);//4*2+1
                    dishesDataStr = dishesDataStr + blankStr;
                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
                    int len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }
                    blankStr = ComputeUtil.getBlank(dishesPrice, 15);//5*3
                    len = blankStr.length();
                    dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    dishesDataStr = dishesDataStr + dishesPrice;
                    if (len % 2 == 0) {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2);
                    } else {
                        dishesDataStr = dishesDataStr + blankStr.substring(0, len / 2) + " ";
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;
                    // Last line of the non-discount group ends without CRLF unless the discount
                    // group exists. In that case a subtotal follows, so the section ends with no
                    // trailing line break.
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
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
                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "做法:" + practice.getPracticename();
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
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }

                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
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
                                    // The padding is 14 rather than 16 because the label has the
                                    // extra character 不, which keeps the amount in the same column
                                    // as the discount subtotal.
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                } else {
                                    if (categoryFlag == 1) {
                                        dishesDataStr = dishesDataStr + "\r\n";
                                        rcName = "****" + rcName;
                                        blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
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
                    } else {
                        // The non-discount subtotal prints only on the group's last element, and
                        // only when a discount group was printed above it.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid() && Cheapbilldetaileds.size() > 0) {
                            blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                            dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                            dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                        }
                    }
                } else {
                    //价格+num
                    dishesName = "  --" + dishesName;
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                    dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
                    notcheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

                    List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
                    if (menudishesprice.size() > 1) {
                        dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                        dishesName = dishesName + "/" + dictionary.getDnname();
                    }
                    int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;//金额九位,最前为固定的
                    dishesName = dishesName.length() > len / 2 ? dishesName.substring(0, len / 2) : dishesName;
                    dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
                    blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                    dishesDataStr = dishesDataStr + dishesName;
                    dishesDataStr = dishesDataStr + blankStr;
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;

                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                        if (billdetailedlist.getPracticeid() != 0) {
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            if (Cheapbilldetaileds.size() > 0) {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        dishesDataStr = dishesDataStr + "\r\n";
                    }

                    if (billdetailedlist.getPracticeid() != 0) {
                        practice = practiceDao.get(billdetailedlist.getPracticeid());
                        if (null != practice) {
                            dishesName = "    做法:" + practice.getPracticename();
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
                                dishesCount = billdetailedlist.getValuationcount();
                                dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                                dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
                                notcheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
                            }
                            dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                            blankStr = ComputeUtil.getBlank(dishesName, 31);//4*7+3
                            dishesDataStr = dishesDataStr + dishesName;
                            dishesDataStr = dishesDataStr + blankStr;
                            blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                            dishesDataStr = dishesDataStr + blankStr;
                            if (billdetailedlist.getPracticeamount() == 0) {
                                dishesDataStr = dishesDataStr + String.format("%.2f", 0.00);
                            } else {
                                dishesDataStr = dishesDataStr + dishesTotalPrice;
                            }
                            rcAmount += Double.valueOf(dishesTotalPrice);
                            if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
                                if (categoryFlag == 1) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    rcName = "****" + rcName;
                                    blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                    rcStr = rcName + "小计";
                                    rcStr = rcStr + blankStr;
                                    rcStr = rcStr + String.format("%.2f", rcAmount);
                                    dishesDataStr = dishesDataStr + rcStr;
                                }
                                if (Cheapbilldetaileds.size() > 0) {
                                    dishesDataStr = dishesDataStr + "\r\n";
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                }
                            } else {
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        // Closing lines for a trailing child line: category subtotal first, then
                        // the group subtotal if there are two groups.
                        if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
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
                                    blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);//4*3+2
                                    dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                    dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The whole text goes into the remark of a single DishesData, serialized as a one-element
        // JSON array.
        List<DishesData> dishesDatas = new ArrayList<>();

        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);

        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(dishesDatas);
        } catch (JsonProcessingException e) {
            // A serialization failure returns "", the same as empty input.
            return "";
        }
    }
}
