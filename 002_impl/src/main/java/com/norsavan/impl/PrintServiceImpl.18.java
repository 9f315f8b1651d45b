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
 * Spring service that lays out bill rows as fixed-width receipt text.
 */
@Service
public class PrintServiceImpl implements PrintService
{
    /**
     * 主菜单价
     */
    @Autowired
    private MenudishespriceDao menudishespriceDao;
    /**
     * 尺码
     */
    @Autowired
    private DictionaryDao dictionaryDao;
    /**
     * 做法
     */
    @Autowired
    private PracticeDao practiceDao;
    @Autowired
    private BilldetailedlistDao billdetailedlistDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
     /**
      * Builds the text for one bill row, its optional practice line and, on the last row of
      * Cheapbilldetaileds, the closing subtotal lines. Returns null when the row is skipped, so
      * callers must handle null.
      */
     String getCheapbilldetailist(String dishesTotalPrice,int size,int categorylastsize,List<Billdetailedlist> billdetaileds,List<Billdetailedlist>  Cheapbilldetaileds,int categorysize,double
            rcAmount,String rcName,int rcid,Billdetailedlist billdetailedlist,int flag,int billType,int dishesnumber,Table table,int dstype,int categoryFlag,int papertype){
         double rpjiajiaAmount=0;
         String dishesName="";
         Dictionary dictionary=new Dictionary();
         String cheaptotalstr="";
         double dishesCount=0;
         double cheaptotalprice=0;
         String dishesPrice="";
         Reportcategory reportcategory=new Reportcategory();
         String blankStr="";
         String rcStr="";
         // With only '#' digits, whole numbers print with no decimals and no trailing zeros: 2.0
         // gives "2", 1.250 gives "1.25".
         DecimalFormat decimalFormat=new DecimalFormat("###################.###########");
         Practice practice=new Practice();
         String dishesDataStr="";
        // A weighed dish whose czcount is still 0 produces no text at all.
        if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)//称重菜品有打印过一次称重单，不会在打印
        {
            return null;
        }
        else if(flag==0&&billdetailedlist.getCount()<=0)
        {//退菜只打印新加的菜品
            return null;
        }
        dishesName+=billdetailedlist.getDishesname();
        // Only rows that are not package children get a row number. Children are printed indented
        // under their parent without a number.
        if(billdetailedlist.getPackageitemid()==0)//非套餐子项
        {
            dishesnumber+=1;
            if(billdetailedlist.getPackageflag()==1)
            {//套餐
                if (billType == 0) {
                    // For a package on an order bill, the surcharge of this row is read through
                    // billdetailedlistDao, and on other bill types through billdetailedDao. The
                    // result is added to the category subtotal.
                    rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
                    // With a count above 1, the surcharges of every other row in the same bill
                    // with the same dishesid are added as well. The current row is excluded by its
                    // billdetailedid.
                    if (billdetailedlist.getCount() > 1) {
                        List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter((i) -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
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
                        List<Billdetailedlist> bs = billdetailedlistList.stream().filter((i) -> i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
                        for (Billdetailedlist b : bs) {
                            if (b.getBilldetailedid() != billdetailedlist.getBilldetailedid()) {
                                double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                                rpjiajiaAmount += rpjiajiaAmountnew;
                            }
                        }
                    }

                }
            }
            /*
             * 菜品有主菜价附加信息
             */
            List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
            // The size name is appended only when the dish has more than one price entry on this
            // menu, e.g. "name/size".
            if(menudishesprice.size()>1)
            {
                dictionary=dictionaryDao.get(billdetailedlist.getDnid());
                dishesName+="/"+dictionary.getDnname();
            }
            /*
             * 名称前缀
             */
            if(Objects.equals(billdetailedlist.getFreeflag(), 1))
            {
                // Each prefix is put in front of the name, so later prefixes end up outermost. A
                // free, returned dish reads "(退)(赠)name".
                dishesName="(赠)"+dishesName;
            }
            if(billdetailedlist.getCount()<0)
            {
                dishesName="(退)"+dishesName;
            }
            // The special-offer prefix is never added to a free dish.
            if(billdetailedlist.getFreeflag()!=1&&billdetailedlist.getSpecialOffer()==1)
            {
                dishesName="(特)"+dishesName;
            }
            if(billType==0)
            {//点餐
                // dstype 3 selects the member-discount label. It needs a discount or a changed
                // price, and the row must not be free, not a special offer and not flagged with
                // dandiscountflag. Any other discount other than 100 falls back to the
                // order-discount label.
                if(dstype==3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0
                        && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1)
                {//扫一扫 非赠送 非特价
                    cheaptotalstr="****参与会员优惠菜品小计";
                }
                else if(billdetailedlist.getDiscount()!=100)
                {
                    if(billdetailedlist.getDandiscountflag()==1)
                    {
                        dishesName="(折)"+dishesName;
                    }
                    cheaptotalstr="****参与订单折扣菜品小计";
                }
            }
            else
            {//开台
                if(dstype==3&&(billdetailedlist.getDiscount()!=100||billdetailedlist.getPrice()!=billdetailedlist.getPricea())&&billdetailedlist.getFreeflag()==0
                        && Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1)
                {//扫一扫 非赠送 非特价
                    cheaptotalstr="****参与会员优惠菜品小计";
                }
                else if(billdetailedlist.getDiscount()!=100)
                {
                    if(billdetailedlist.getDandiscountflag()==1)
                    {
                        dishesName="(折)"+dishesName;
                    }
                    cheaptotalstr="****参与订单折扣菜品小计";
                }
            }
            // Assigned last, so the full-cut label replaces either discount label.
            if(billdetailedlist.getFullcutflag()==1)
            {
                cheaptotalstr="****参与满减优惠菜品小计";
            }
           /*
            * 数量单价总价
            */
            if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)
            {//未称重 已加菜 未出数据
                dishesCount=billdetailedlist.getCount();
                dishesPrice=String.format("%.2f",0d);
                dishesTotalPrice=String.format("%.2f",0d);
                cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0d));//小计
            }
            else
            {//非称重/已加菜 已出数据
                if(billdetailedlist.getIsnoweighing()==1)
                {//称重
                    dishesCount=billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
                }
                else
                {//非称重
                    dishesCount=billdetailedlist.getCount();
                }
                // When price differs from pricea, the unit column shows "pricea/price" and the
                // total is charged at price.
                if(billdetailedlist.getPrice()!=billdetailedlist.getPricea())
                {// 时价
                    //会员价优惠菜品原价显示为销售价
                    dishesPrice=String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", billdetailedlist.getPrice());
                    // The ==0 test swaps -0.0 (e.g. a negative count times a zero price) for 0d,
                    // so the text reads "0.00" rather than "-0.00".
                    dishesTotalPrice=String.format("%.2f",dishesCount*billdetailedlist.getPrice()==0?0d:dishesCount*billdetailedlist.getPrice());//总价
                }
                else
                {
                    if(billdetailedlist.getDandiscountflag()==1)
                    {//团购打印
                        // Unit price is pricea minus (100 − discount)/100 of pricea. It is shown
                        // after the original price as "pricea/reduced".
                        dishesPrice=String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f",ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100- billdetailedlist.getDiscount())/100),billdetailedlist.getPricea())));
                        dishesTotalPrice=String.format("%.2f",ComputeUtil.mul(dishesCount,ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100- billdetailedlist.getDiscount())/100),billdetailedlist.getPricea()))));
                    }
                    else
                    {//非时价/非会员价/非团购
                        if(billdetailedlist.getFreeflag()==1)
                        {
                            // Free rows show the original price, then 0.00, and total 0.00.
                            dishesPrice=String.format("%.2f", billdetailedlist.getPricea())+"/0.00";
                            dishesTotalPrice="0.00";//总价
                        }
                        else
                        {
                            dishesPrice=String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", billdetailedlist.getPricea());
                            dishesTotalPrice=String.format("%.2f",dishesCount*billdetailedlist.getPricea()==0?0d:dishesCount*billdetailedlist.getPricea());//总价
                        }
                    }
                }
                // The discount subtotal adds the original pricea times the quantity, not the
                // charged total, rounded to two decimals: 3 × 12.5 gives 37.50. cheaptotalprice
                // starts at 0 on every call, so it covers only this row and its practice.
                cheaptotalprice+= Double.parseDouble(String.format("%.2f", dishesCount*billdetailedlist.getPricea()==0?0d:dishesCount*billdetailedlist.getPricea()));//小计
                //非时价优惠菜品统计原价
            }
            /*
             * 报表分类
             */
            if(categoryFlag==1)
            {
                // Subtotals are grouped by the report category's father, not by the category
                // itself.
                reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());
                // An rcid of 0 means no category has been seen yet, so this row opens the first
                // group.
                if(rcid==0)
                {//第一次对rcid rcName rcAmount赋值
                    rcid=reportcategory.getFatherid();
                    rcName=reportcategory.getFathername();
                        // dishesTotalPrice is parsed back from its two-decimal text, so category
                        // sums add rounded values.
                        rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                }
                else
                {
                    if(rcid==reportcategory.getFatherid())
                    {//该次分类和上一次分类相同
                            rcAmount+=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;//求小计
                    }
                    else
                    {//该次分类和上一次分类不同
                        //打印小计
                        blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size-4);
                        rcStr+="****"+rcName+"小计";
                        rcStr+=blankStr;
                        rcStr+=String.format("%.2f", rcAmount);
                        rcStr+="\r\n";
                        //存储下一个报表分类
                        rcid=reportcategory.getFatherid();
                        rcName=reportcategory.getFathername();
                            rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                        dishesDataStr+=rcStr;
                    }
                }
            }
            //****具体菜品信息打印
            dishesName=dishesnumber+"."+dishesName;
            // The numbered name is cut to 20 characters and padded to the 40-column name line.
            dishesName=dishesName.length()>20?dishesName.substring(0,20):dishesName;
            blankStr=ComputeUtil.getBlank(dishesName,40);
            dishesDataStr+=dishesName;
            dishesDataStr+=blankStr;
            dishesDataStr+="\r\n";
            // Second line columns are 9 indent, 7 quantity, 15 unit price and 9 total, 40 in all,
            // matching the name line.
            blankStr=ComputeUtil.getBlank("",9);
            dishesDataStr+=blankStr;
            blankStr=ComputeUtil.getBlank(decimalFormat.format(dishesCount),7);
            int len=blankStr.length();
            // The quantity is centred: half the padding goes before it and the same half after.
            // When the padding is odd, one extra space goes after, so 5 spaces split as 2 before
            // and 3 after.
            dishesDataStr+=blankStr.substring(0,len/2);
            dishesDataStr+=decimalFormat.format(dishesCount);
            if(len%2==0)
            {
                dishesDataStr+=blankStr.substring(0,len/2);
            }
            else
            {
                dishesDataStr+=blankStr.substring(0,len/2)+" ";
            }
            // Same centring for the unit price within 15 columns.
            blankStr=ComputeUtil.getBlank(dishesPrice,15);
            len=blankStr.length();
            dishesDataStr+=blankStr.substring(0,len/2);
            dishesDataStr+=dishesPrice;
            if(len%2==0)
            {
                dishesDataStr+=blankStr.substring(0,len/2);
            }
            else
            {
                dishesDataStr+=blankStr.substring(0,len/2)+" ";
            }
            // The total is right-aligned in the last 9 columns.
            blankStr=ComputeUtil.getBlank(dishesTotalPrice,9);
            dishesDataStr+=blankStr;
            dishesDataStr+=dishesTotalPrice;
            //最后一项
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
            {//是打印的最后一个非做法项
                // If a practice follows, the closing subtotals are written after the practice line
                // instead.
                if(billdetailedlist.getPracticeid()!=0)
                {//有做法
                    dishesDataStr+="\r\n";
                }
                else
                {//无做法
                    // billdetaileds must not be null on this path, as size() is called on it
                    // directly.
                    if(billdetaileds.size()>0)
                    {//有做法项
                        if(categoryFlag==1)
                        {//启用报表分类
                            //打印分类和小计分类小计
                            dishesDataStr+="\r\n";
                            // "****" is already part of rcName here, so the padding is taken
                            // against the full size.
                            rcName="****"+rcName;
                            blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                            rcStr=rcName+"小计";
                            rcStr+=blankStr;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                        dishesDataStr+="\r\n";
                        //次菜品小计（折扣或会员优惠）
                            blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
                            dishesDataStr+=cheaptotalstr+blankStr;
                            dishesDataStr+=String.format("%.2f", cheaptotalprice);
                            dishesDataStr+="\r\n";
                    }
                    else
                    {//无做法项
                        if(categoryFlag==1)
                        {//启用报表分类
                            //打印分类和小计分类小计
                            dishesDataStr+="\r\n";
                            rcName="****"+rcName;
                            blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                            rcStr=rcName+"小计";
                            rcStr+=blankStr;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                    }
                }
            }
            else
            {
                dishesDataStr+="\r\n";
            }
            //**************做法打印
            if(billdetailedlist.getPracticeid()!=0)
            {
                // If the practice id no longer resolves, no practice line is printed.
                practice=practiceDao.get(billdetailedlist.getPracticeid());
                if(practice!=null)
                {
                    dishesName="做法:"+practice.getPracticename();
                    if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0)
                    {//未称重 已加菜 未出数据
                        dishesCount=billdetailedlist.getCount();
                        dishesPrice=String.format("%.2f",0d);
                        dishesTotalPrice=String.format("%.2f",0d);
                        cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0d));//小计
                    }
                    else
                    {//加做法 已出数据
                        // practicetype 0 charges the practice per count. Any other type charges it
                        // per weighed quantity czcount. Either way the total is amount × quantity,
                        // e.g. 2.00 × 3 = 6.00.
                        if(billdetailedlist.getPracticetype()==0)
                        {//加做法 非称重加的
                            dishesCount=billdetailedlist.getCount();
                            dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice=String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount);//总价
                            cheaptotalprice+= Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));//小计
                        }
                        else
                        {//加做法 称重加的
                            dishesCount=billdetailedlist.getCzcount();
                            dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice=String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));//总价
                            cheaptotalprice+= Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));//小计
                        }
                    }
                    // Practice line is the name cut to 15 characters padded to 31 columns, then
                    // the total in 9, giving the same 40 columns as dish lines.
                    dishesName=dishesName.length()>15?dishesName.substring(0,15):dishesName;
                    blankStr=ComputeUtil.getBlank(dishesName,31);
                    dishesDataStr+=dishesName;
                    dishesDataStr+=blankStr;
                    blankStr=ComputeUtil.getBlank(dishesTotalPrice,9);
                    dishesDataStr+=blankStr;
                    dishesDataStr+=dishesTotalPrice;
                    // The practice total joins the current category subtotal. It goes in after any
                    // category-change line written above, so it counts toward the new category.
                    rcAmount+=Double.valueOf(dishesTotalPrice);
                    //倒数第二行
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                    {//是打印的最后一个非做法项
                        if(categoryFlag==1)
                        {//启用报表分类
                            //打印分类和小计分类小计
                            dishesDataStr+="\r\n";
                            rcName="****"+rcName;
                            blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                            rcStr=rcName+"小计";
                            rcStr+=blankStr;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                        if(billdetaileds!=null&&billdetaileds.size()>0)
                        {//有做法
                            //次菜品小计（折扣或会员优惠）
                            dishesDataStr+="\r\n";
                            blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
                            dishesDataStr+=cheaptotalstr+blankStr;
                            dishesDataStr+=String.format("%.2f", cheaptotalprice);
                            dishesDataStr+="\r\n";
                        }
                    }
                    else
                    {
                        dishesDataStr+="\r\n";
                    }
                }
            }
        }
        else
        {//如果是套餐子项
            // Package children are indented with "  --". Their price column is the child's
            // rpjiajiaamount surcharge.
            dishesName="  --"+dishesName;
            dishesCount=billdetailedlist.getCount();
            dishesPrice=String.format("%.2f", billdetailedlist.getRpjiajiaamount());
            dishesTotalPrice=String.format("%.2f", (billdetailedlist.getRpjiajiaamount()*dishesCount)==0?0d:(billdetailedlist.getRpjiajiaamount()*dishesCount));//总价
            // The child's surcharge goes into the discount subtotal. Child rows change rcAmount
            // only through a practice line.
            cheaptotalprice+= Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount()*dishesCount)==0?0d:(billdetailedlist.getRpjiajiaamount()*dishesCount)));//小计
            /*
             * 菜品有主菜价附加信息
             */
            List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
            if(menudishesprice.size()>1)
            {
                dictionary=dictionaryDao.get(billdetailedlist.getDnid());
                dishesName+="/"+dictionary.getDnname();
            }
            // Room for the name is 31 minus the quantity text, minus 2 for " x", minus 4. The name
            // is cut to half of that. For quantity "2": 31-1-2-4 = 24, so up to 12 characters,
            // then " x2".
            int len=31-decimalFormat.format(dishesCount).length()-2-4;
            dishesName=dishesName.length()>len/2?dishesName.substring(0,len/2):dishesName;
            dishesName=dishesName+" x"+decimalFormat.format(dishesCount);
            blankStr=ComputeUtil.getBlank(dishesName,31);
            dishesDataStr+=dishesName;
            dishesDataStr+=blankStr;
            blankStr=ComputeUtil.getBlank(dishesTotalPrice,9);
            dishesDataStr+=blankStr;
            dishesDataStr+=dishesTotalPrice;
            //倒数第二行
            if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
            {//是打印的最后一个非做法项
                if(billdetailedlist.getPracticeid()!=0)
                {//有做法
                    dishesDataStr+="\r\n";
                }
                else
                {//没有做法
                    if(billdetaileds!=null&&billdetaileds.size()>0)
                    {//有做法项 优惠的小计
                        dishesDataStr+="\r\n";
                    }
                }
            }
            else
            {
                dishesDataStr+="\r\n";
            }
            if(billdetailedlist.getPracticeid()!=0)
            {//如果有做法，套做法价格
                practice=practiceDao.get(billdetailedlist.getPracticeid());
                if(practice!=null)
                {
                    // Child practices are indented four spaces to sit under the child row.
                    dishesName="    做法:"+practice.getPracticename();
                    // Because this is a package child, the first condition always holds here, so
                    // child practices always print quantity count with a 0.00 total.
                    if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0)
                    {//未称重 已加菜 未出数据
                        dishesCount=billdetailedlist.getCount();
                        dishesPrice=String.format("%.2f",0d);
                        dishesTotalPrice=String.format("%.2f",0d);
                        cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0d));//小计
                    }
                    else
                    {//加做法 已出数据
                        if(billdetailedlist.getPracticetype()==0)
                        {//加做法 非称重加的
                            dishesCount=billdetailedlist.getCount();
                            dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice=String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount);//总价
                            cheaptotalprice+= Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));//小计
                        }
                        else
                        {//加做法 称重加的
                            dishesCount=billdetailedlist.getCzcount();
                            dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
                            dishesTotalPrice=String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));//总价
                            cheaptotalprice+= Double.parseDouble(String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));//小计
                        }
                    }
                    dishesName=dishesName.length()>15?dishesName.substring(0,15):dishesName;
                    blankStr=ComputeUtil.getBlank(dishesName,31);
                    dishesDataStr+=dishesName;
                    dishesDataStr+=blankStr;
                    blankStr=ComputeUtil.getBlank(dishesTotalPrice,9);
                    dishesDataStr+=blankStr;
                    dishesDataStr+=dishesTotalPrice;
                    // The 0.00 practice total leaves rcAmount unchanged.
                    rcAmount+=Double.valueOf(dishesTotalPrice);
                    //倒数第二行
                    if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                    {//是打印的最后一个非做法项
                        if(billdetaileds!=null&&billdetaileds.size()>0)
                        {//有做法项 优惠的小计
                            //打印分类和小计分类小计
                            if(categoryFlag==1)
                            {//启用报表分类
                                dishesDataStr+="\r\n";
                                rcName="****"+rcName;
                                blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                                rcStr=rcName+"小计";
                                rcStr+=blankStr;
                                rcStr+=String.format("%.2f", rcAmount);
                                dishesDataStr+=rcStr;
                            }
                            dishesDataStr+="\r\n";
                            //次菜品小计（折扣或会员优惠）
                            blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
                            dishesDataStr+=cheaptotalstr+blankStr;
                            dishesDataStr+=String.format("%.2f", cheaptotalprice);
                            dishesDataStr+="\r\n";
                        }
                        else
                        {//无做法项
                            if(categoryFlag==1)
                            {//启用报表分类
                                //打印分类和小计分类小计
                                dishesDataStr+="\r\n";
                                rcName="****"+rcName;
                                blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                                rcStr=rcName+"小计";
                                rcStr+=blankStr;
                                rcStr+=String.format("%.2f", rcAmount);
                                dishesDataStr+=rcStr;
                            }
                        }
                    }
                    else
                    {
                        dishesDataStr+="\r\n";
                    }
                }
            }
            else
            {//如果无做法
                //倒数第二行
                if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid())
                {//是打印的最后一个非做法项
                    if(billdetaileds!=null&&billdetaileds.size()>0)
                    {//有做法项 优惠的小计
                        //打印分类和小计分类小计
                        if(categoryFlag==1)
                        {//启用报表分类
                            rcName="****"+rcName;
                            blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                            rcStr=rcName+"小计";
                            rcStr+=blankStr;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                            dishesDataStr+="\r\n";
                        }
                        //次菜品小计（折扣或会员优惠）
                        blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
                        dishesDataStr+=cheaptotalstr+blankStr;
                        dishesDataStr+=String.format("%.2f", cheaptotalprice);
                        dishesDataStr+="\r\n";
                    }
                    else
                    {//无做法项
                        if(categoryFlag==1)
                        {//启用报表分类
                            //打印分类和小计分类小计
                            dishesDataStr+="\r\n";
                            rcName="****"+rcName;
                            blankStr= ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount),size);
                            rcStr=rcName+"小计";
                            rcStr+=blankStr;
                            rcStr+=String.format("%.2f", rcAmount);
                            dishesDataStr+=rcStr;
                        }
                    }
                }
            }
        }
             // Contains the dish, any category-change line, the practice line and any closing
             // subtotals, in that order.
             return dishesDataStr;

    }
}
