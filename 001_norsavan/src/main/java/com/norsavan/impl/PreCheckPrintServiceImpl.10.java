package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.PreCheckPrintService;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the dish section of the pre-check receipt for a bill. The only public entry shown returns
 * the text directly.
 */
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

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BillDao billDao;

    /**
     * Returns the dish section as one string with "\r\n" line breaks, or "" when the list is null
     * or empty. Top-level dishes are split into a discount group, printed first, and a
     * non-discount group, printed second. Each row carries a number, markers, name/spec, quantity,
     * optional unit price and amount, and may be followed by category and group subtotal lines.
     * billhui must not be null, because its dstype is read even when handleDb is true.
     */
    @Override
    public String getPosDishesDate(int printBlName, boolean handleDb, Billlist billhui,
                                   List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag, int papertype) {
        // Counts print without trailing zeros: 2.0 prints as "2" and 1.25 stays "1.25".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        //打印菜品信息
        if (billdetailedlists == null || billdetailedlists.size() == 0) {
            return "";
        }
        int pdtype = 0;
        // Widths default to 80 mm paper, and only papertype 58 switches to the narrow widths. The
        // unit-price column prints only for exactly 80, so any other value gets the 80 mm widths
        // without that column.
        int size = 41; //58纸宽为32，80纸宽为41
        int categorysize = 36; //58纸宽为28，80纸宽为36
        int categorylastsize = 40; //58纸宽为32，80纸宽为40
        int cheapsize = 16; //58纸宽为8，80纸宽为16
        int notcheapsize = 14; //58纸宽为6，80纸宽为14

        if (papertype == 58) {
            size = 32;
            categorysize = 28;
            categorylastsize = 32;
            cheapsize = 8;
            notcheapsize = 6;
        }

        String dishesDataStr = ""; //格式化之后的加菜数据

        Dictionary dictionaryData = new Dictionary();
        Practice practice = new Practice(); //加菜做法
        Reportcategory reportcategory = new Reportcategory(); // 打印分类

        String dishesName = "";   //菜品名称
        double dishesCount = 0;   //菜品数量
        double cheapricetotal = 0;  //参与折扣小计
        double notcheapricetotal = 0;  //不参与折扣小计

        String cheaptotalstr = "";  //参与折扣
        String notcheaptotalstr = "";  //不参与折扣

        String dishesPrice = "";  //菜品价格
        String dishesTotalPrice = ""; //菜品总价
        String blankStr = "";     //空格字符串
        String rcStr = "";        //打印分类
        int rcid = 0;                 //打印分类id
        int dishesnumber = 0;       //加菜编号
        String rcName = "";      //打印分类名称
        double rcAmount = 0;       //打印分类金额

        // The header uses widths 18, 5, 8 and 9. Every row pads quantity, price and amount with
        // the same 5, 8 and 9, so the columns line up with the header.
        blankStr = ComputeUtil.getBlank("菜品名称", 18);
        dishesDataStr = dishesDataStr + "菜品名称";
        dishesDataStr = dishesDataStr + blankStr;
        blankStr = ComputeUtil.getBlank("数量", 5);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "数量";
        if (papertype == 80) {
            blankStr = ComputeUtil.getBlank("单价", 8);
            dishesDataStr = dishesDataStr + blankStr;
            dishesDataStr = dishesDataStr + "单价";
        }
        blankStr = ComputeUtil.getBlank("金额", 9);
        dishesDataStr = dishesDataStr + blankStr;
        dishesDataStr = dishesDataStr + "金额";
        dishesDataStr = dishesDataStr + "\r\n";

        // The separator is as wide as the paper line: 41 dashes on 80 mm, 32 on 58 mm.
        for (int i = 0; i < size; i++) {
            dishesDataStr = dishesDataStr + "-";
        }
        dishesDataStr = dishesDataStr + "\r\n";

        //获取结算方式类型
        int dstype = 0;
        dstype = billhui.getDstype();
        Bill bill = new Bill();
        Billlist billlist = new Billlist();
        if (!handleDb) {
            if (billType == 0) {
                billlist = billhui;
            } else {
                BeanUtils.copyProperties(billhui, bill);
            }
        } else {
            if (billType == 0) {
                billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
            } else {
                bill = billDao.get(billdetailedlists.get(0).getBillid());
            }
        }

        List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
        List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
        //对菜品数据进行参与折扣菜品和不参与折扣菜品筛选
        for (Billdetailedlist billdetailedlist : billdetailedlists) {
            // Only top-level rows are classified here. A package child (non-empty packageitemid)
            // joins a group only by being appended right after its parent, so it prints directly
            // under the parent and in the parent's group.
            if (billdetailedlist.getPackageitemid() == null || "".equals(billdetailedlist.getPackageitemid())) {
                //参与折扣
                if (dstype == 3 && billdetailedlist.getPrice() != billdetailedlist.getPricea() && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {

                    Cheapbilldetaileds.add(billdetailedlist);

                    //加菜是套餐
                    if (billdetailedlist.getPackageflag() == 1) {
                        Cheapbilldetaileds.addAll(billdetailedlists.stream()
                                .filter(detail -> billdetailedlist.getBilldetailedid().equals(detail.getPackageitemid()))
                                .collect(Collectors.toList()));
                    }
                } else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {

                    billdetaileds.add(billdetailedlist);

                    //加菜是套餐
                    if (billdetailedlist.getPackageflag() == 1) {

                        billdetaileds.addAll(billdetailedlists.stream()
                                .filter(detail -> billdetailedlist.getBilldetailedid().equals(detail.getPackageitemid()))
                                .collect(Collectors.toList()));
                    }
                } else {
                    // dandiscountflag 1 sends a dish to the non-discount group whatever its
                    // discount.
                    if(billdetailedlist.getDandiscountflag() != 1) {
                        Cheapbilldetaileds.add(billdetailedlist);

                        //加菜是套餐
                        if (billdetailedlist.getPackageflag() == 1) {
                            Cheapbilldetaileds.addAll(billdetailedlists.stream()
                                    .filter(detail -> billdetailedlist.getBilldetailedid().equals(detail.getPackageitemid()))
                                    .collect(Collectors.toList()));
                        }
                    }else{
                        billdetaileds.add(billdetailedlist);
                    }
                }
            }
        }

        //参与折扣菜品打印
        for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
            rcStr = "";
            dishesName = "";   //菜品名称
            dishesCount = 0;  //菜品数量
            dishesPrice = "";  //菜品价格
            dishesTotalPrice = ""; //菜品总价
            blankStr = "";     //空格字符串
            double rpjiajiaAmount = 0;

            // Weighed dishes with no weight yet (czcount 0) are never printed. When flag is 0,
            // rows with a zero or negative count are dropped too. Any other flag keeps returns,
            // which get the (退) marker.
            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                continue;
            }

            dishesName = dishesName + billdetailedlist.getDishesname();

            //当前加菜是套餐内菜品
            if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {

                //套餐内菜品名称前加缩进
                dishesName = "  --" + dishesName;
                //获取菜品数量与价格
                dishesCount = billdetailedlist.getCount();
                // Package children are priced by their markup rpjiajiaamount, not by their own
                // price. The package price itself is on the parent row.
                dishesPrice ="" + String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                dishesTotalPrice = "" + String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;
                //当前是否是最后一条菜品数据
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    // The discount group's own subtotal line is printed only when a non-discount
                    // group follows. With a single group, only the category subtotal closes the
                    // list.
                    if (billdetaileds.size() > 0) {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                // rcName itself gets the "****" prefix here. Mid-list subtotals
                                // add the prefix only to rcStr.
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            // cheaptotalstr stays empty unless some top-level dish received a 会, 折
                            // or 满 marker. Without one, the group subtotal line is left out.
                            if (!"".equals(cheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize); //空格
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        }
                    } else {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    }
                } else {

                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                // Only top-level dishes advance the running number.
                dishesnumber = dishesnumber + 1;
                if (billdetailedlist.getPackageflag() == 1) {
                    // For a package parent, the children's markups (the sum of rpjiajiaamount ×
                    // count) are folded into the category amount, because child rows never add to
                    // rcAmount themselves.
                    rpjiajiaAmount = getRpjiajiaAmount(billdetailedlists, billType, handleDb, billdetailedlist);
                }
                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //获取菜品的特殊标记信息
                //①赠菜
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                //②退菜
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                //特价
                if (billdetailedlist.getFreeflag() != 1) {
                    // The special-offer marker applies only to dishes that are not free.
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                }
                //③会员折扣或折扣价
                if (billType == 0) {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                } else {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                        cheaptotalstr = "****参与会员优惠菜品小计";
                        notcheaptotalstr = "****不参与会员优惠菜品小计";
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                        cheaptotalstr = "****参与折扣优惠菜品小计";
                        notcheaptotalstr = "****不参与折扣优惠菜品小计";
                    }
                }
                //④满减
                if ((billdetailedlist.getFullcutflag() == 1)) {
                    dishesName = "(满)" + dishesName;
                    cheaptotalstr = "****参与满减优惠菜品小计";
                    notcheaptotalstr = "****不参与满减优惠菜品小计";
                }

                //获取菜品数量与价格
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                    dishesCount = billdetailedlist.getCount(); //称重
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);

                    cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    // For weighed dishes the quantity printed and charged is the weight czcount.
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount(); //称重
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    // "== 0 ? 0" turns a negative zero into plain 0, so the amount prints "0.00"
                    // rather than "-0.00". For example, a count of 0 times a price of -2 gives
                    // -0.0.
                    dishesTotalPrice =  String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    // The subtotal adds the amount already rounded to two decimals, so it matches
                    // the sum of the printed lines. Two lines of 1 × 0.333 print 0.33 each and
                    // total 0.66, where adding raw values would print 0.67.
                    cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice =  String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                }

                if (categoryFlag == 1) {
                    //不读库时从菜品的打印分类信息中获取
                    if (printBlName == 1 && !handleDb) {
                        if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
                            JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                            rcName = rcInfoObj.getString("dishestypem");
                            rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
                            categorysize = rcInfoObj.getIntValue("dishescountm");
                        }
                    } else {
                        // Otherwise rows are grouped by the parent of their report category. rcid
                        // 0 means no category is open yet. A change of fatherid first emits the
                        // previous category's subtotal, padded to categorysize, above the current
                        // row, and then starts the new amount.
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorysize); //空格
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";

                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            } else {
                                // Consecutive dishes under the same parent category keep adding to
                                // one subtotal, each including any package markup.
                                rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                            }
                        }
                    }
                }
                // The number counts only top-level dishes and runs on from the discount group into
                // the non-discount group. Package children and practice rows get no number.
                dishesName = dishesnumber + "." + dishesName;
                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格

                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;

                //当前是否是最后一条菜品数据
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    //是否有做法信息
                    if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                        //每条数据结束加换行
                        dishesDataStr = dishesDataStr + "\r\n";
                    } else {
                        if (billdetaileds.size() > 0) {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (!"".equals(cheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize); //空格
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    }
                } else {
                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            }

            //当前加菜是否存在做法
            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                String prs = getpraticenamesforname(billdetailedlist.getPracticeid());
                if (practice != null) {
                    dishesName = "做法:" + prs;
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
                        dishesCount = billdetailedlist.getCount(); //称重
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);

                        cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                    } else {
                        //根据做法方式计算菜品价格
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                    }

                    //菜品名称及对齐空格
                    String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                    dishesDataStr = dishesDataStr + dishesNameAndBlank;

                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesPrice;
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;

                    // The practice amount adds to the open category amount, including the 0.00 of
                    // package children.
                    rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);

                    //当前是否是最后一条菜品数据
                    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                        if (billdetaileds.size() > 0) {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (!"".equals(cheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize); //空格
                                dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;

                                dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
                                dishesDataStr = dishesDataStr + "\r\n";
                            }
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    } else {
                        //每条数据结束加换行
                        dishesDataStr = dishesDataStr + "\r\n";
                    }
                }
            }
        }

        //不参与折扣菜品打印
        rcid = 0;
        for (Billdetailedlist billdetailedlist : billdetaileds) {
            rcStr = "";
            dishesName = "";   //菜品名称
            dishesCount = 0;  //菜品数量
            dishesPrice = "";  //菜品价格
            dishesTotalPrice = ""; //菜品总价
            blankStr = "";     //空格字符串
            double rpjiajiaAmount = 0;

            if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (flag == 0 && billdetailedlist.getCount() <= 0)) {
                continue;
            }

            dishesName = dishesName + billdetailedlist.getDishesname();

            //当前加菜是套餐内菜品
            if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {

                //套餐内菜品名称前加缩进
                dishesName = "  --" + dishesName;
                //获取菜品数量与价格
                dishesCount = billdetailedlist.getCount();
                dishesPrice ="" + String.format("%.2f", billdetailedlist.getRpjiajiaamount());
                dishesTotalPrice ="" + String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));
                // In this group a package child's amount also adds to the group subtotal.
                notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount)));

                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;
                //当前是否是最后一条菜品数据
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            // The non-discount subtotal prints only when a discount group came
                            // before it and a label was set by a marked discount-group dish. This
                            // loop never sets the labels itself.
                            if (!"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                // No line break follows this subtotal, so the returned text ends
                                // on it.
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        }
                    } else {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }
                    }
                } else {
                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            } else {
                dishesnumber = dishesnumber + 1;
                if (billdetailedlist.getPackageflag() == 1) {
                    rpjiajiaAmount = getRpjiajiaAmount(billdetailedlists, billType, handleDb, billdetailedlist);
                }
                //拼接菜品规格名称
                dishesName = splicingDnNameToDishesName(dishesName, handleDb, billdetailedlist);

                //获取菜品的特殊标记信息
                //①赠菜
                if (billdetailedlist.getFreeflag() == 1) {
                    dishesName = "(赠)" + dishesName;
                }
                //②满减
                if (billdetailedlist.getFullcutflag() == 1) {
                    dishesName = "(满)" + dishesName;
                }
                //③退菜
                if (billdetailedlist.getCount() < 0) {
                    dishesName = "(退)" + dishesName;
                }
                //④特价
                if (billdetailedlist.getFreeflag() != 1) {
                    if (billdetailedlist.getSpecialOffer() == 1) {
                        dishesName = "(特)" + dishesName;
                    }
                }
                // Marker order here is 赠, 满, 退, 特, then 会/折, so a free full-cut dish prints as
                // "(满)(赠)name/spec".
                if (billType == 0) {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                    }
                } else {
                    if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag() != 1) {
                        dishesName = "(会)" + dishesName;
                    } else if (billdetailedlist.getDiscount() != 100) {
                        dishesName = "(折)" + dishesName;
                    }
                }

                //获取菜品数量与价格
                if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
                    dishesCount = billdetailedlist.getCount(); //称重
                    dishesPrice = String.format("%.2f", 0.00);
                    dishesTotalPrice = String.format("%.2f", 0.00);

                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                } else if (billdetailedlist.getIsnoweighing() == 1) {
                    dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount(); //称重
                    dishesPrice =  String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                } else {
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
                    dishesTotalPrice = String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());

                    notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));
                }

                if (categoryFlag == 1) {
                    //不读库时从菜品的打印分类信息中获取
                    if (printBlName == 1 && !handleDb) {
                        if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
                            JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
                            rcName = rcInfoObj.getString("dishestypem");
                            rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
                            categorysize = rcInfoObj.getIntValue("dishescountm");
                        }
                    } else {
                        reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                        if (rcid == 0) {
                            rcid = reportcategory.getFatherid();
                            rcName = reportcategory.getFathername();
                            rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                        } else {
                            if (rcid != reportcategory.getFatherid()) {
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorysize); //空格
                                rcStr = rcStr + "****" + rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                rcStr = rcStr + "\r\n";

                                rcid = reportcategory.getFatherid();
                                rcName = reportcategory.getFathername();
                                rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                                dishesDataStr = dishesDataStr + rcStr;
                            } else {
                                rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                            }
                        }
                    }
                }
                dishesName = dishesnumber + "." + dishesName;
                //菜品名称及对齐空格
                String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                dishesDataStr = dishesDataStr + dishesNameAndBlank;

                blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格

                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);

                if (papertype == 80) {
                    blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesPrice;
                }

                blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                dishesDataStr = dishesDataStr + blankStr;
                dishesDataStr = dishesDataStr + dishesTotalPrice;

                //当前是否是最后一条菜品数据
                if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                    if (Cheapbilldetaileds.size() > 0) {
                        //是否有做法信息
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                            if (!"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        }
                    } else {
                        //是否存在做法
                        if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                            //每条数据结束加换行
                            dishesDataStr = dishesDataStr + "\r\n";
                        } else {
                            //菜品是最后一行时：判断是否有打印分类
                            if (categoryFlag == 1) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                rcName = "****" + rcName;
                                blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                                rcStr = rcName + "小计";
                                rcStr = rcStr + blankStr;
                                rcStr = rcStr + String.format("%.2f", rcAmount);
                                dishesDataStr = dishesDataStr + rcStr;
                            }
                        }

                    }
                } else {
                    //每条数据结束加换行
                    dishesDataStr = dishesDataStr + "\r\n";
                }
            }

            //当前加菜是否存在做法
            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                String prs = getpraticenamesforname(billdetailedlist.getPracticeid());
                if (!"".equals(prs)) {
                    dishesName = "做法:" + prs;
                    if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
                        dishesCount = billdetailedlist.getCount(); //称重
                        dishesPrice = String.format("%.2f", 0.00);
                        dishesTotalPrice = String.format("%.2f", 0.00);

                        notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
                    } else {
                        //根据做法方式计算菜品价格
                        if (billdetailedlist.getPracticetype() == 0) {
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        } else {
                            dishesCount = billdetailedlist.getValuationcount();
                            dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);

                            notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }
                    }

                    //菜品名称及对齐空格
                    String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, null, blankStr);
                    dishesDataStr = dishesDataStr + dishesNameAndBlank;

                    blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
                    if (papertype == 80) {
                        blankStr = ComputeUtil.getBlank(dishesPrice, 8); //空格
                        dishesDataStr = dishesDataStr + blankStr;
                        dishesDataStr = dishesDataStr + dishesPrice;
                    }
                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9); //空格
                    dishesDataStr = dishesDataStr + blankStr;
                    dishesDataStr = dishesDataStr + dishesTotalPrice;

                    rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);

                    //当前是否是最后一条菜品数据
                    if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
                        if (categoryFlag == 1) {
                            dishesDataStr = dishesDataStr + "\r\n";
                            rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize); //空格
                            rcStr = rcName + "小计";
                            rcStr = rcStr + blankStr;
                            rcStr = rcStr + String.format("%.2f", rcAmount);
                            dishesDataStr = dishesDataStr + rcStr;
                            // After the last non-discount practice row, the category subtotal
                            // comes first, then the group subtotal. The group subtotal still needs
                            // a prior discount group and a label.
                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        } else {
                            if (Cheapbilldetaileds.size() > 0 && !"".equals(notcheaptotalstr)) {
                                dishesDataStr = dishesDataStr + "\r\n";
                                blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize); //空格
                                dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
                                dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
                            }
                        }
                    } else {
                        //每条数据结束加换行
                        dishesDataStr = dishesDataStr + "\r\n";

                    }
                }
            }
        }


        List<DishesData> dishesDatas = new ArrayList<>();
        DishesData dishesData = new DishesData();
        dishesData.setRemark(dishesDataStr);
        dishesDatas.add(dishesData);
        return dishesDataStr;
    }



    /**
     * Returns the total markup of a package's children: rpjiajiaamount × count summed over the
     * rows whose packageitemid is this dish's id. Children at 2.00 × 1 and 3.00 × 2 give 8.00, and
     * no children give 0. AtomicReference holds the sum because a lambda cannot assign a local
     * variable. With handleDb the value is read from the database instead, from the
     * billdetailedlist table for billType 0 and from the billdetailed table otherwise.
     */
    public double getRpjiajiaAmount(List<Billdetailedlist> billdetailedlists, int billType,boolean handleDb,Billdetailedlist billdetailedlist ){
        double rpjiajiaAmount;
        if(!handleDb){
            AtomicReference<Double> rpjj = new AtomicReference<>((double) 0);
            billdetailedlists.stream().filter(
                            bdl -> billdetailedlist.getBilldetailedid().equals(bdl.getPackageitemid()))
                    .forEach(item -> rpjj.set(ComputeUtil.add(rpjj.get(), ComputeUtil.mul(item.getRpjiajiaamount(), item.getCount()))));
            rpjiajiaAmount = rpjj.get();
        }else {
            //从数据库获取套餐内菜品的加价金额
            if (billType == 0) {
                rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
            } else {
                rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
            }
        }
        return rpjiajiaAmount;
    }

    /**
     * Appends "/" and the spec name to dishesName. Without database access the row's own dnname is
     * always appended. With database access the suffix is added only when the dish has more than
     * one price on its menu and the dictionary entry exists; otherwise the name is returned
     * unchanged.
     */
    public String splicingDnNameToDishesName(String dishesName,boolean handleDb,
                                              Billdetailedlist billdetailedlist){

        //在菜品名称后拼接字典名称，读库时仅在菜品有多个价格时拼接
        if(!handleDb){
            dishesName = dishesName + "/" + billdetailedlist.getDnname();
        }else {
            // A dish with zero or one price on the menu keeps its plain name.
            List<Menudishesprice> menudishesprice  = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
            if(menudishesprice.size()>1) {
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                if (dictionary != null) {
                    dishesName = dishesName + "/" + dictionary.getDnname();
                }
            }
        }

        return dishesName;
    }
}
