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
import com.norsavan.service.PreCheckPrintService;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that turns bill entries into fixed-width text lines for the pre-check printout.
 * Every amount is formatted with two decimals, and lines end with CRLF.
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

    @Autowired
    private ReportcategoryDao reportcategoryDao;

    @Autowired
    private BilldetailedDao billdetailedDao;

    // Builds the printed lines of one discounted bill entry, with its practice lines,
    // category subtotals and the discounted-dishes subtotal.
    String getCheapbilldetailist(String dishesTotalPrice,int size,int categorylastsize,
                                 List<Billdetailedlist> billdetaileds,List<Billdetailedlist> Cheapbilldetaileds,int categorysize,double rcAmount
            ,String rcName,int rcid,Billdetailedlist billdetailedlist,int flag,int billType,int dishesnumber,Table table,int dstype,int categoryFlag,int papertype,int printType){
        // Changes to rcAmount, rcName, rcid, dishesnumber and dishesTotalPrice are Java
        // pass-by-value, so they stay inside this call. The caller only sees the returned text.
        // Cheapbilldetaileds must be non-empty, because its last element marks the final entry of
        // the block.
        String dishesName = "";
        double dishesCount = 0d;
        String dishesPrice = "";
        String cheaptotalstr = "";
        double cheaptotalprice = 0d;
        String rcStr = "";
        String str = "";
        double rpjiajiaAmount = 0d;
        Reportcategory reportcategory = new Reportcategory();
        // Prints counts without trailing zeros, for example 2.0 as "2" and 1.5 as "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

        String dishesDataStr = "";
        // Returns null, so nothing is printed, for a weighed dish with no weighed count. When flag
        // is 0 it also returns null for an entry whose count is zero or negative. With any other
        // flag, return (negative count) lines still print.
        if (billdetailedlist.getIsnoweighing() == 1 ) {
            if(billdetailedlist .getCzcount()==0){
                return null;
            }
        }
        if(flag == 0){
            if (billdetailedlist.getCount() <= 0) {
                return null;
            }
        }
        dishesName = dishesName + billdetailedlist.getDishesname();

        // Entries with a package item id are package components. They print on one indented line,
        // priced from the rpjiajia amount rather than the dish price.
        if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
            dishesName = "  --" + dishesName;
            dishesCount = billdetailedlist.getCount();
            dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            // Comparing the product with zero turns -0.0 into 0.0, so the line never shows
            // "-0.00".
            dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount);
            cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0.0:billdetailedlist.getRpjiajiaamount()*dishesCount));
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            // More than one price entry for this dish on this menu means the dish has several
            // specs. The dictionary name is appended to tell them apart.
            if (menudishesprice.size() > 1) {
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            // Room left for the name on a 31-column line. With count 2, "2" has length 1, so len =
            // 31 - 1 - 2 - 4 = 24 and the name is cut to 12 characters before " x2" is added.
            int len = 31 - (decimalFormat.format(dishesCount).length()) - 2 - 4;

            dishesName = (dishesName.length() > (len / 2) ? dishesName.substring(0, (len / 2)) : dishesName);
            dishesName = dishesName + " x" + decimalFormat.format(dishesCount);
            str = ComputeUtil.getBlank(dishesName, 31);
            dishesDataStr = dishesDataStr+dishesName;
            dishesDataStr = dishesDataStr+str;
            str = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr = dishesDataStr+str;
            dishesDataStr = dishesDataStr+dishesTotalPrice;
            // Only the last discounted entry may close the block. It ends with a line break only
            // if a practice line or the discounted subtotal still follows.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                if(!Objects.equals(billdetailedlist.getPracticeid(), "0")){
                    dishesDataStr = dishesDataStr +"\r\n";
                }else if(billdetaileds != null && billdetaileds.size() > 0){
                    dishesDataStr = dishesDataStr +"\r\n";
                }
            }else{
                dishesDataStr = dishesDataStr+"\r\n";
            }

            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                // A practice id of "0" means no practice. Otherwise it is a comma-separated list
                // of numeric ids. A non-numeric id throws NumberFormatException, and ids with no
                // stored practice are skipped.
                String practiceids[] = billdetailedlist.getPracticeid().split(",");
                String praticenames = "";
                Practice practice = new Practice();
                for(String prc : practiceids){
                    practice = practiceDao.get(Integer.valueOf(prc));
                    if(practice != null){
                        if("".equals(praticenames)){
                            praticenames = praticenames + practice.getPracticename();
                        }else{
                            praticenames = praticenames + "," + practice.getPracticename();
                        }
                    }
                }
                if (!"".equals(praticenames)) {
                    dishesName = "    做法" + ":" + praticenames;
                    // Practices on package components, or on weighed dishes with no weighed count,
                    // print at 0.00.
                    if( (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist .getCzcount()==0) ||
                            (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) ){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f",0.0);
                        dishesTotalPrice = String.format("%.2f", 0.0);
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.0));
                    }else{
                        // Practice type 0 is charged per ordered count. Any other type is charged
                        // per weighed count.
                        if(billdetailedlist.getPracticetype() == 0){
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }else{
                            dishesCount = billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                        }

                    }
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    str = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr+dishesName;
                    dishesDataStr = dishesDataStr+str;
                    str = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr+str;
                    dishesDataStr = dishesDataStr+dishesTotalPrice;
                    // The practice amount joins the running category amount before any subtotal
                    // below prints it.
                    rcAmount+=Double.valueOf(dishesTotalPrice);
                    // On the last entry, the category subtotal and the discounted-dishes subtotal
                    // come after the practice line. This way they include the practice amount.
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                        if(billdetaileds != null && billdetaileds.size() > 0){
                            if(categoryFlag == 1){
                                dishesDataStr = dishesDataStr +"\r\n";
                                rcName = "****" + rcName;
                                // The subtotal line is label, padding from ComputeUtil.getBlank
                                // sized to width "size", then the amount.
                                str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                dishesDataStr = dishesDataStr +rcStr;
                            }
                            dishesDataStr = dishesDataStr +"\r\n";
                            // cheaptotalstr stays empty in this branch, so the discounted subtotal
                            // line carries only padding and the amount.
                            str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                            dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                            dishesDataStr = dishesDataStr +"\r\n";
                        }else
                        {
                            if(categoryFlag == 1){
                                dishesDataStr = dishesDataStr +"\r\n";
                                rcName = "****" + rcName;
                                str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                rcStr = rcName + "小计";
                                rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                dishesDataStr = dishesDataStr +rcStr;
                            }
                        }
                    }else{
                        dishesDataStr = dishesDataStr+"\r\n";
                    }
                }
            }else{
                // Without practices, the closing subtotals follow the package line directly.
                if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                    if(billdetaileds != null && billdetaileds.size() > 0){
                        if(categoryFlag == 1){
                            rcName = "****" + rcName;
                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                            dishesDataStr = dishesDataStr +rcStr;
                            dishesDataStr = dishesDataStr +"\r\n";
                        }
                        str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                        dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                        dishesDataStr = dishesDataStr +"\r\n";
                    }else
                    {
                        if(categoryFlag == 1){
                            dishesDataStr = dishesDataStr +"\r\n";
                            rcName = "****" + rcName;
                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                            dishesDataStr = dishesDataStr +rcStr;
                        }
                    }
                }
            }
        } else {
            //单个菜品不拆分
            dishesnumber += 1;
            if (billdetailedlist.getPackageflag() == 1) {
                if(billType == 0){
                    // For a package dish (packageflag 1), rpjiajiaAmount is read per entry.
                    // billType 0 reads it from the list DAO, and other bill types from the detail
                    // DAO.
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // With a count above 1, the amounts of the other entries of the same dish on
                    // this bill are added. Those are always read from the list DAO, whatever the
                    // bill type.
                    if(billdetailedlist.getCount() > 1){
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid() == billdetailedlist.getDishesid()).collect(Collectors.toList());
                        for(Billdetailedlist b :bs){
                            if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }else{
                    rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    if(billdetailedlist.getCount() > 1){
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> i.getDishesid() == billdetailedlist.getDishesid()).collect(Collectors.toList());
                        for(Billdetailedlist b :bs){
                            if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }
                }
            }
            List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
            if (menudishesprice.size() > 1) {
                Dictionary dictionary = dictionaryDao.get(billdetailedlist.getDnid());
                dishesName = dishesName + "/" + dictionary.getDnname();
            }
            // Markers are prepended, so the last one added ends up first. A free returned special
            // gives "(退)(赠)name", and "(折)" further down lands outermost.
            if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
                dishesName = "(赠)" + dishesName;

            }
            if (billdetailedlist.getCount() < 0) {
                dishesName = "(退)" + dishesName;
            }
            // The special-offer marker is never shown on a free dish.
            if (billdetailedlist.getFreeflag() != 1) {
                if (billdetailedlist.getSpecialOffer() == 1) {
                    dishesName = "(特)" + dishesName;
                }
            }
            if (billType == 0) {
                // Both bill types use the same label rules. With dstype 3, a changed discount or
                // price on a dish that is not free, not special and not single-discounted counts
                // as a member discount. Otherwise a discount other than 100 counts as an order
                // discount. If none of these apply, the label stays empty.
                if(dstype == 3){
                    //会员优惠
                    if((billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && !(billdetailedlist.getDandiscountflag() ==1) ){
                        cheaptotalstr = "****参与会员优惠菜品小计" ;
                    }else{
                        //是否有打折
                        if(billdetailedlist.getDiscount() != 100){
                            if(billdetailedlist.getDandiscountflag() == 1){
                                dishesName = "(折)"+ dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计" ;
                        }
                    }
                }else{
                    //是否有打折
                    if(billdetailedlist.getDiscount() != 100){
                        if(billdetailedlist.getDandiscountflag() == 1){
                            dishesName = "(折)"+ dishesName;
                        }
                        cheaptotalstr = "****参与订单折扣菜品小计" ;
                    }
                }

            }else{
                if(dstype == 3){
                    //会员优惠
                    if((billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea())
                            && (billdetailedlist.getFreeflag() == 0)
                            && (Objects.equals(billdetailedlist.getSpecialOffer(), 0))
                            && !(billdetailedlist.getDandiscountflag() ==1) ){
                        cheaptotalstr = "****参与会员优惠菜品小计" ;
                    }else{
                        //是否有打折
                        if(billdetailedlist.getDiscount() != 100){
                            if(billdetailedlist.getDandiscountflag() == 1){
                                dishesName = "(折)"+ dishesName;
                            }
                            cheaptotalstr = "****参与订单折扣菜品小计" ;
                        }
                    }
                }else{
                    //是否有打折
                    if(billdetailedlist.getDiscount() != 100){
                        if(billdetailedlist.getDandiscountflag() == 1){
                            dishesName = "(折)"+ dishesName;
                        }
                        cheaptotalstr = "****参与订单折扣菜品小计" ;
                    }
                }
            }
            // The full-reduction label overrides any label chosen above.
            if(billdetailedlist.getFullcutflag() == 1){
                cheaptotalstr = "****参与满减优惠菜品小计" ;
            }

            // Weighed dishes show the weighed count. With no weighed count yet, everything prints
            // as 0.00.
            if(billdetailedlist.getIsnoweighing() == 1){
                if(billdetailedlist .getCzcount()==0){
                    dishesCount = billdetailedlist.getCount();
                    dishesPrice = String.format("%.2f",0.0);
                    dishesTotalPrice = String.format("%.2f", 0.0);
                    cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.0));
                }else{
                    dishesCount = billdetailedlist.getCzcount();
                    double discountPrice = 0d;
                    // A stored price that differs from pricea is taken as the discounted price.
                    // Otherwise the single-dish discount percentage is applied to pricea, free
                    // dishes show 0.00, and the rest keep pricea. The price column reads
                    // "original/discounted".
                    if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                        discountPrice = billdetailedlist.getPrice();
                        dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                    } else {

                        if (billdetailedlist.getDandiscountflag() == 1) {
                            discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea()));
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                        } else {
                            if(billdetailedlist.getFreeflag() == 1){
                                discountPrice = 0d;
                                dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/0.00";
                            }else{
                                discountPrice = billdetailedlist.getPricea();
                                dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                            }
                        }
                    }
                    // printType 1 prints the line total at the discounted price. Any other value
                    // prints it at pricea.
                    if(printType == 1){
                        dishesTotalPrice = String.format("%.2f", ((dishesCount) * discountPrice == 0?0.0:(dishesCount) * discountPrice));
                    }else{
                        dishesTotalPrice = String.format("%.2f", ((dishesCount) * billdetailedlist.getPricea() == 0?0.0:(dishesCount) * billdetailedlist.getPricea()));
                    }
                    // The discounted-dishes subtotal always adds count × pricea, whatever
                    // printType shows on the line.
                    cheaptotalprice += Double.parseDouble(String.format("%.2f", (dishesCount) * billdetailedlist.getPricea()==0?0.0:(dishesCount) * billdetailedlist.getPricea()));

                }
            }else{
                // For unweighed dishes the ordered count is used. A returned dish has a negative
                // count, which makes its totals negative.
                dishesCount = billdetailedlist.getCount();
                double discountPrice = 0d;
                if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
                    discountPrice = billdetailedlist.getPrice();
                    dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);

                } else {

                    if (billdetailedlist.getDandiscountflag() == 1) {
                        discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea()));
                        dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                    } else {
                        if(billdetailedlist.getFreeflag() == 1){
                            discountPrice = 0d;
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/0.00";
                        }else{
                            discountPrice = billdetailedlist.getPricea();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+ "/" +String.format("%.2f",discountPrice);
                        }
                    }
                }
                if(printType == 1){
                    dishesTotalPrice = String.format("%.2f", ((dishesCount) * discountPrice == 0?0.0:(dishesCount) * discountPrice));
                }else{
                    dishesTotalPrice = String.format("%.2f", ((dishesCount) * billdetailedlist.getPricea() == 0?0.0:(dishesCount) * billdetailedlist.getPricea()));
                }
                cheaptotalprice += Double.parseDouble(String.format("%.2f", ((dishesCount) * billdetailedlist.getPricea()) == 0?0.0:((dishesCount) * billdetailedlist.getPricea())));
            }
            // Category subtotals group dishes by the parent of their report category. rcid 0 means
            // no group has started yet. Each dish adds its line total plus rpjiajiaAmount.
            if(categoryFlag == 1){

                reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
                if(rcid == 0)
                {
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }else if(rcid != reportcategory.getFatherid())
                {
                    str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size-4);
                    rcStr = rcStr + "****"+rcName + "小计";
                    rcStr = rcStr + str + String.format("%.2f",rcAmount);
                    rcStr = rcStr +"\r\n";
                    rcid = reportcategory.getFatherid();
                    rcName = reportcategory.getFathername();
                    rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                    dishesDataStr = dishesDataStr +rcStr;
                }else
                {
                    rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
                }
            }
            // The sequence number goes on after the markers. The name line is cut to 20 characters
            // and padded to 40.
            dishesName = dishesnumber + "." +dishesName;
            dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
            str = ComputeUtil.getBlank(dishesName, 40);
            dishesDataStr = dishesDataStr+dishesName;
            dishesDataStr = dishesDataStr+str;
            dishesDataStr = dishesDataStr +"\r\n";
            // Second line: a 9-column indent, then the count centred in 7 columns, the price
            // centred in 15, and the total right-aligned in 9.
            str = ComputeUtil.getBlank("", 9);
            dishesDataStr = dishesDataStr+str;
            str = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
            int len = str.length();
            // Centring splits the padding in half and gives any odd space to the right side. A
            // 5-space fill puts 2 spaces before the value and 3 after.
            dishesDataStr = dishesDataStr + str.substring(0, (len / 2));
            dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
            if(len % 2 == 0)
            {
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2));
            } else{
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2))+" ";
            }

            str = ComputeUtil.getBlank(dishesPrice, 15);
            len = str.length();
            dishesDataStr = dishesDataStr+str.substring(0,(len / 2));
            dishesDataStr = dishesDataStr+dishesPrice;
            if(len % 2 == 0)
            {
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2));
            } else{
                dishesDataStr = dishesDataStr + str.substring(0,(len / 2)) + " ";
            }
            str = ComputeUtil.getBlank(dishesTotalPrice, 9);
            dishesDataStr = dishesDataStr+str;
            dishesDataStr = dishesDataStr+dishesTotalPrice;

            // On the last entry without practices, the closing subtotals follow here. With
            // practices, only a line break is added, and the subtotals move to after the practice
            // line.
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                if(Objects.equals(billdetailedlist.getPracticeid(), "0")){
                                    // billdetaileds must be non-null on this path, since size() is
                                    // called without a check. An empty list prints only the
                                    // category subtotal and leaves out the discounted subtotal.
                                    if(billdetaileds.size() <=0){
                                        if(categoryFlag == 1){
                                            dishesDataStr = dishesDataStr +"\r\n";
                                            rcName = "****" + rcName;
                                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                            rcStr = rcName + "小计";
                                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                            dishesDataStr = dishesDataStr +rcStr;
                                        }
                                    }else
                                    {
                                        if(categoryFlag == 1){
                                            dishesDataStr = dishesDataStr +"\r\n";
                                            rcName = "****" + rcName;
                                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                                            rcStr = rcName + "小计";
                                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                                            dishesDataStr = dishesDataStr +rcStr;
                                        }
                                        dishesDataStr = dishesDataStr +"\r\n";
                                        str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                                        dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                                        dishesDataStr = dishesDataStr +"\r\n";
                                    }
                }else{
                    dishesDataStr = dishesDataStr +"\r\n";
                }
            }else{
                dishesDataStr = dishesDataStr+"\r\n";
            }

            // Practice names for an unsplit dish come from getpraticenamesforname. An empty result
            // prints no practice line.
            if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
                String praticename = getpraticenamesforname(billdetailedlist.getPracticeid());
                if (!"".equals(praticename)) {
                    dishesName = "做法" + ":" + praticename;
                    if( (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist .getCzcount()==0) ||
                            (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) ){
                        dishesCount = billdetailedlist.getCount();
                        dishesPrice = String.format("%.2f",0.0);
                        dishesTotalPrice = String.format("%.2f", 0.0);
                        cheaptotalprice += Double.parseDouble(String.format("%.2f", 0.0));
                    }else{
                        if(billdetailedlist.getPracticetype() == 0){
                            dishesCount = billdetailedlist.getCount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
                        }else{
                            dishesCount = billdetailedlist.getCzcount();
                            dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
                            cheaptotalprice += Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
                        }

                    }
                    // Practice lines are cut to 15 characters and padded to 31 before the
                    // right-aligned total.
                    dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    str = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr = dishesDataStr+dishesName;
                    dishesDataStr = dishesDataStr+str;
                    str = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr = dishesDataStr+str;
                    dishesDataStr = dishesDataStr+dishesTotalPrice;
                    rcAmount+=Double.valueOf(dishesTotalPrice);
                    // The category subtotal here prints whenever categoryFlag is 1. The discounted
                    // subtotal prints only when billdetaileds is non-empty.
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
                        if(categoryFlag == 1){
                            dishesDataStr = dishesDataStr +"\r\n";
                            rcName = "****" + rcName;
                            str = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),size);
                            rcStr = rcName + "小计";
                            rcStr = rcStr + str + String.format("%.2f",rcAmount);
                            dishesDataStr = dishesDataStr +rcStr;
                        }
                        if(billdetaileds != null && billdetaileds.size() > 0){
                            dishesDataStr = dishesDataStr +"\r\n";
                            str = ComputeUtil.getBlank(String.format("%.2f",cheaptotalprice),16);
                            dishesDataStr = dishesDataStr +cheaptotalstr+ str + String.format("%.2f",cheaptotalprice);
                            dishesDataStr = dishesDataStr +"\r\n";
                        }
                    }else{
                        dishesDataStr = dishesDataStr+"\r\n";
                    }
                }
            }

        }

        return dishesDataStr;
    }
}
