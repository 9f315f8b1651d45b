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
 * Formats bill detail rows into fixed-width text lines for receipt printing.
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
     * Builds the printable text lines of one dish on a bill, including package items,
     * practices, category subtotals and the discounted-dish subtotal.
     */
    String getCheapbilldetailist(String dishesTotalPrice,int size,int categorylastsize, List<Billdetailedlist> Expensivebilldetaileds
            , List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount, String rcName
            , int rcid, Billdetailedlist expensivebilldetailedlist
            , int flag, int billType, int dishesnumber, Table table, int dstype, int categoryFlag, int papertype)
    {
        double dishesCount;
        double rpjiajiaAmount=0;
        String dishesName="";
        String dishesPrice;
        Dictionary dictionary =new Dictionary();
        String cheaptotalstr = "";
        double cheaptotalprice=0;
        Reportcategory reportcategory =new Reportcategory();
        String blankStr ="";
        String rcStr ="";
        // Counts print without trailing zeros, e.g. 2.0 prints as "2" and 0.5 as "0.5", with up to
        // 11 fraction digits. Money values use "%.2f" instead.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
        Practice practice = new Practice();
        //菜品的字符串

        String dishesDataStr="";
        //称重菜品且克数为0的不打印
        if(expensivebilldetailedlist.getIsnoweighing()==1&&expensivebilldetailedlist.getCzcount()==0){
            return null;
        }
        // With flag 0, returned or zero-count lines (count <= 0) are skipped as well.
        if(flag==0){
            //这里跳过负数和0的菜品
                if(expensivebilldetailedlist.getCount()<=0) {
                    return null;
                }
        }
        //加菜名
        dishesName += expensivebilldetailedlist.getDishesname();

       if(expensivebilldetailedlist.getPackageitemid()==0) {
           // Only top-level lines get a number. Package items (packageitemid != 0) print under
           // their package with a "  --" prefix and no number.
           dishesnumber+=1;//非套内菜品才编号
           if (expensivebilldetailedlist.getPackageflag()==1){
               if (billType == 0) {
                   //加加价，用单据信息的id，加下面的同一套餐不同口味的项
                   rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(expensivebilldetailedlist.getBilldetailedid());
                   // When more than one portion is ordered, the surcharges of other lines on the
                   // same bill with the same dishesid are added as well. This line itself is
                   // skipped so it is not counted twice. Both branches read those other lines
                   // through billdetailedlistDao.
                   if(expensivebilldetailedlist.getCount()>1){
                       //筛选同一套餐的明细
                       List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(expensivebilldetailedlist.getBillid());
                       List<Billdetailedlist> bs1=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(expensivebilldetailedlist.getDishesid())).collect(Collectors.toList());
                       for (Billdetailedlist b : bs1) {
                           if(b.getBilldetailedid()!=expensivebilldetailedlist.getBilldetailedid()) {
                               double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                               rpjiajiaAmount+= rpjiajiaAmountnew;
                           }
                       }
                   }
               } else {
                   //加加价，用单据信息的id，加下面的同一套餐不同口味的项
                   rpjiajiaAmount= billdetailedDao.getRpjiajiaamount(expensivebilldetailedlist.getBilldetailedid());
                   if(expensivebilldetailedlist.getCount()>1){
                       //筛选同一套餐的明细
                       List<Billdetailedlist> billdetailedlistList=billdetailedlistDao.getByBillid(expensivebilldetailedlist.getBillid());
                       List<Billdetailedlist> bs1=billdetailedlistList.stream().filter(i -> i.getDishesid().equals(expensivebilldetailedlist.getDishesid())).collect(Collectors.toList());
                       for (Billdetailedlist b : bs1) {
                           if(b.getBilldetailedid()!=expensivebilldetailedlist.getBilldetailedid()) {
                               double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
                               rpjiajiaAmount+= rpjiajiaAmountnew;
                           }
                       }
                   }
               }
           }
           //有规格属性就加上
           List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(expensivebilldetailedlist.getDishesid(), expensivebilldetailedlist.getMenuid());
           // A spec name is appended only when the dish has more than one price row for this menu.
           // A single-price dish prints its bare name.
           if (menudishesprice.size() > 1) {
               dictionary = dictionaryDao.get(expensivebilldetailedlist.getDnid());
               dishesName += "/" + dictionary.getDnname();
           }

           //先判断是否赠菜，是的话加赠
           if (Objects.equals(expensivebilldetailedlist.getFreeflag(), 1)) {
               dishesName = "(赠)" + dishesName;
           }
          if(expensivebilldetailedlist.getCount()<0){
              dishesName = "(退)" + dishesName;
          }
           //判断是否特价菜，是的话加特
           if (expensivebilldetailedlist.getFreeflag() != 1&&expensivebilldetailedlist.getSpecialOffer() == 1) {
               dishesName = "(特)" + dishesName;
           }
           //根据优惠类型确定小计标题
           if (billType == 0) {
               // The member label needs dstype 3, a changed discount or price, no free flag, no
               // special offer and no per-item discount flag. Otherwise a discount other than 100
               // gives the order-discount label, and "(折)" is added only when the per-item
               // discount flag is 1.
               if(dstype==3&&(expensivebilldetailedlist.getDiscount() != 100 || expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea())&&expensivebilldetailedlist.getFreeflag()==0&&Objects.equals(expensivebilldetailedlist.getSpecialOffer(), 0)&&expensivebilldetailedlist.getDandiscountflag()!=1){
                   cheaptotalstr="****参与会员优惠菜品小计";
               }else if (expensivebilldetailedlist.getDiscount() != 100) {
                   if (expensivebilldetailedlist.getDandiscountflag() == 1) {
                       dishesName = "(折)" + dishesName;
                   }
                   cheaptotalstr="****参与订单折扣菜品小计";
               }
           } else {
               if(dstype==3&&(expensivebilldetailedlist.getDiscount() != 100 || expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea())&&expensivebilldetailedlist.getFreeflag()==0&&Objects.equals(expensivebilldetailedlist.getSpecialOffer(), 0)&&expensivebilldetailedlist.getDandiscountflag()!=1){
                   cheaptotalstr="****参与会员优惠菜品小计";
               }else if (expensivebilldetailedlist.getDiscount() != 100) {
                   if (expensivebilldetailedlist.getDandiscountflag() == 1) {
                       dishesName = "(折)" + dishesName;
                   }
                   cheaptotalstr="****参与订单折扣菜品小计";
               }
           }
           // A full-reduction flag replaces whatever label was chosen above.
           if(expensivebilldetailedlist.getFullcutflag()==1){
               cheaptotalstr="****参与满减优惠菜品小计";
           }
           //菜品数量
           if (expensivebilldetailedlist.getIsnoweighing() == 1&& expensivebilldetailedlist.getCzcount() == 0) {
               //克数为0 价格 和总计为0
               dishesCount = expensivebilldetailedlist.getCount();
               dishesPrice = String.format("%.2f", 0.0);
               dishesTotalPrice = String.format("%.2f", 0.0);
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0.0));
           }else if(expensivebilldetailedlist.getIsnoweighing() == 1){
               //和单价相乘
               dishesCount = expensivebilldetailedlist.getCzcount() == 0 ? expensivebilldetailedlist.getCount() : expensivebilldetailedlist.getCzcount();
               if (expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea()) {
                   // When the actual price differs from pricea, both are shown as "pricea/price".
                   // The line amount is always pricea times the count.
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea()) + "/" + String.format("%.2f", expensivebilldetailedlist.getPrice());
               } else {
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea());
               }
               // The ==0?0 test turns a product of -0.0, such as a negative count times a zero
               // price, into 0, because -0.0 == 0 is true in Java. The amount then prints as 0.00
               // instead of -0.00. The same test appears in the line below and in the package-item
               // branch.
               dishesTotalPrice = String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea());
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea()));
           }else {
               //和单价相乘
               dishesCount = expensivebilldetailedlist.getCount();
               if (expensivebilldetailedlist.getPrice() != expensivebilldetailedlist.getPricea()) {
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea()) + "/" + String.format("%.2f", expensivebilldetailedlist.getPrice());
               } else {
                   dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPricea());
               }
               dishesTotalPrice = String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea());
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", dishesCount*expensivebilldetailedlist.getPricea()==0?0:dishesCount*expensivebilldetailedlist.getPricea()));
           }
          //按报表分类累计小计
           if (categoryFlag == 1) {

               reportcategory = reportcategoryDao.get(expensivebilldetailedlist.getRcid());
              // An rcid of 0 means no category has been opened yet. This dish starts the first
              // parent-category subtotal, and no subtotal line is emitted.
              if(rcid==0){
                  //当前报表id=0，说明是第一个
                  rcid = reportcategory.getFatherid();
                  rcName = reportcategory.getFathername();
                  // The package surcharge rpjiajiaAmount is added only to the category subtotal.
                  // It is not part of the printed dish amount or of cheaptotalprice.
                  rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
               }
                 else if (rcid == reportcategory.getFatherid()) {
                  //同一父分类则累加金额
                    rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
               } else {
                  //父分类不同，先打印上一个分类的小计
                   blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size-4);
                   rcStr+= "****" + rcName + "小计";
                   rcStr+= blankStr;
                   rcStr += String.format("%.2f", rcAmount);
                   rcStr += "\r\n";
                   //再更新当前的id和name
                   rcid = reportcategory.getFatherid();
                   rcName = reportcategory.getFathername();
                   rcAmount =  Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
                   dishesDataStr += rcStr;

               }
              }

              //菜品名前加编号，截取前20位
              dishesName=dishesnumber+"."+dishesName;
              // The 20-character limit includes the number prefix, so "12." leaves 17 characters
              // for tags and name.
              dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;

              //加处理后的本地菜，40
              blankStr = ComputeUtil.getBlank(dishesName, 40);
              dishesDataStr += dishesName;
              dishesDataStr += blankStr;
              dishesDataStr += "\r\n";

              //第二行的其他 预留左9
              blankStr = ComputeUtil.getBlank("", 9);
              dishesDataStr += blankStr;
              //数量居中，宽7
              blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
              int len = blankStr.length();
              // The blanks are split around the count to centre it. For a blank run of odd length,
              // say 5, the left side gets 2 spaces and the right side gets 2 spaces plus one
              // extra, so the column width is kept.
              dishesDataStr += blankStr.substring(0, len / 2);
              dishesDataStr += decimalFormat.format(dishesCount);
              if (len % 2 == 0) {
                  dishesDataStr += blankStr.substring(0, len / 2);
              } else {
                  dishesDataStr += blankStr.substring(0, len / 2) + " ";
              }

              //价格居中，宽15
              blankStr = ComputeUtil.getBlank(dishesPrice, 15);
              len = blankStr.length();
              dishesDataStr += blankStr.substring(0, len / 2);
              dishesDataStr += dishesPrice;

              if (len % 2 == 0) {
                  dishesDataStr += blankStr.substring(0, len / 2);
              } else {
                  dishesDataStr += blankStr.substring(0, len / 2) + " ";
              }

              //金额右对齐，宽9
              blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
              dishesDataStr += blankStr;
              dishesDataStr += dishesTotalPrice;
              //判断如果是最后一个，打印总计
              if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
                  if(expensivebilldetailedlist.getPracticeid()!=0)
                  {
                      dishesDataStr += "\r\n";
                  }else{
                      //如果最后一道是普通菜而不是做法，那么打印2个小计，一个分类一个全部
                  if(Expensivebilldetaileds.size()>0) {
                      if (categoryFlag == 1) {
                          dishesDataStr += "\r\n";
                          rcName = "****" + rcName;
                          blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                          rcStr = rcName + "小计";
                          rcStr += blankStr;
                          rcStr += String.format("%.2f", rcAmount);
                          dishesDataStr += rcStr;

                      }
                      dishesDataStr += "\r\n";
                      blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                      dishesDataStr += cheaptotalstr + blankStr;
                      dishesDataStr += String.format("%.2f", cheaptotalprice);
                      dishesDataStr += "\r\n";

                  }else{
                           if(categoryFlag == 1){
                                  dishesDataStr += "\r\n";
                                  rcName = "****" + rcName;
                                  blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                                  rcStr = rcName + "小计";
                                  rcStr += blankStr;
                                  rcStr += String.format("%.2f", rcAmount);
                                  dishesDataStr += rcStr;
                           }
                  }

              }
              }
              else{
                  //不是最后一个再加换行
                  dishesDataStr += "\r\n";
              }

           //如果本菜品有做法
           if(expensivebilldetailedlist.getPracticeid()!=0) {
               //从做法表查出做法名称
               practice = practiceDao.get(expensivebilldetailedlist.getPracticeid());
               if (practice != null) {
                   //数量，单价，金额
                   dishesName = "做法:" + practice.getPracticename();
                     // The practice line is zero when the dish is weighed with zero grams or
                     // belongs to a package. Package-item practices are not charged separately.
                     if (expensivebilldetailedlist.getIsnoweighing() == 1 && expensivebilldetailedlist.getCzcount() == 0 || expensivebilldetailedlist.getPackageitemid() != 0) {
                         //第二者：主套餐明细里的套内菜品的做法不参与计算
                         //第一者：克数为0 价格 和总计为0
                           dishesCount = expensivebilldetailedlist.getCount();
                           dishesPrice = String.format("%.2f", 0.0);
                           dishesTotalPrice = String.format("%.2f", 0.0);
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0.0));
                       }else if (expensivebilldetailedlist.getPracticetype() == 0) {
                           //单份 和单价相乘
                           dishesCount = expensivebilldetailedlist.getCount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           // A per-portion practice (practicetype 0) is charged practiceamount
                           // times the ordered count, e.g. 2.00 x 3 = 6.00.
                           dishesTotalPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount);
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount));
                       } else {
                           //按称重 和单价相乘
                           dishesCount=expensivebilldetailedlist.getCzcount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           // Any other practice type is charged by weight: practiceamount times
                           // czcount, multiplied through ComputeUtil.mul.
                           dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount));
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount)));
                       }
               //判断本地菜名称长度
               dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
               //加处理后的本地菜，31
                     blankStr = ComputeUtil.getBlank(dishesName,31);
                     dishesDataStr += dishesName;
                     dishesDataStr += blankStr;

                     blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                     dishesDataStr += blankStr;
                     dishesDataStr += dishesTotalPrice;


               // The practice amount joins the category subtotal even when categoryFlag is not 1.
               // In that case the subtotal is simply never printed.
               rcAmount += Double.valueOf(dishesTotalPrice);//做法金额计入分类小计
               //判断如果是最后一个，打印总计
               if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
                   //如果最后一道菜是做法，那么打印2个小计，一个分类一个全部
                   if(categoryFlag == 1){
                   dishesDataStr += "\r\n";
                   rcName = "****" + rcName;
                   blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                   rcStr = rcName + "小计";
                   rcStr += blankStr;
                   rcStr += String.format("%.2f", rcAmount);
                   dishesDataStr += rcStr;
                    }
                   //加小计
                   if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0) {
                   dishesDataStr += "\r\n";
                   blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                   dishesDataStr += cheaptotalstr + blankStr;
                   dishesDataStr += String.format("%.2f", cheaptotalprice);
                   dishesDataStr += "\r\n";
                   }

               } else {
                   //不是最后一个再加换行
                   dishesDataStr += "\r\n";
               }
           }
       }
       }else {
           //套内菜品
           dishesName="  --"+dishesName;
               dishesCount = expensivebilldetailedlist.getCount();
               // For a package item, the price column shows the item's own surcharge
               // rpjiajiaamount, and the amount is that surcharge times the count.
               dishesPrice = String.format("%.2f", expensivebilldetailedlist.getRpjiajiaamount());
               dishesTotalPrice = String.format("%.2f", expensivebilldetailedlist.getRpjiajiaamount()*dishesCount==0?0:expensivebilldetailedlist.getRpjiajiaamount() * dishesCount);
               cheaptotalprice+= Double.parseDouble(String.format("%.2f", expensivebilldetailedlist.getRpjiajiaamount()*dishesCount==0?0:expensivebilldetailedlist.getRpjiajiaamount() * dishesCount));
           //有规格属性就加上
           List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(expensivebilldetailedlist.getDishesid(),expensivebilldetailedlist.getMenuid());
           if(menudishesprice.size()>1) {
               dictionary = dictionaryDao.get(expensivebilldetailedlist.getDnid());
               dishesName += "/"+dictionary.getDnname();
           }

           //菜名截取，留出数量位置
           int len=31-decimalFormat.format((dishesCount)).length()-2-4;
           dishesName = dishesName.length() > len/2 ? dishesName.substring(0, len/2) : dishesName;
           dishesName+=" x"+decimalFormat.format(dishesCount);
           //加处理后的本地菜，31
           blankStr = ComputeUtil.getBlank(dishesName, 31);
           dishesDataStr += dishesName;
           dishesDataStr += blankStr;
           blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
           dishesDataStr += blankStr;
           dishesDataStr += dishesTotalPrice;
           //判断如果是最后一个
           if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
               if(expensivebilldetailedlist.getPracticeid()!=0)
               {
                   dishesDataStr += "\r\n";
               }else if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0) {
                   dishesDataStr += "\r\n";
               }
            }else{
            //不是最后一个再加换行
           dishesDataStr += "\r\n";
          }
          //如果本菜品有做法
          if(expensivebilldetailedlist.getPracticeid()!=0) {
           //从做法表查出做法名称
            practice = practiceDao.get(expensivebilldetailedlist.getPracticeid());
           if (practice != null) {
              //数量，单价，金额
               dishesName = "    做法:" + practice.getPracticename();
                   // In this branch packageitemid is always non-zero, so the practice line always
                   // prints 0.00.
                   if (expensivebilldetailedlist.getIsnoweighing() == 1 && expensivebilldetailedlist.getCzcount() == 0 || expensivebilldetailedlist.getPackageitemid() != 0) {
                       //第一者：克数为0 价格 和总计为0
                       //第二者：主套餐明细里的套内菜品的做法不参与计算
                               dishesCount = expensivebilldetailedlist.getCount();
                               dishesPrice = String.format("%.2f", 0.0);
                               dishesTotalPrice = String.format("%.2f", 0.0);
                               cheaptotalprice+= Double.parseDouble(String.format("%.2f", 0.0));
                     }else if (expensivebilldetailedlist.getPracticetype() == 0) {
                           //单份 和单价相乘
                           dishesCount = expensivebilldetailedlist.getCount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           dishesTotalPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount);
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", expensivebilldetailedlist.getPracticeamount()*dishesCount));
                       } else {
                           //按称重 和单价相乘
                           dishesCount=expensivebilldetailedlist.getCzcount();
                           dishesPrice = String.format("%.2f", expensivebilldetailedlist.getPracticeamount());
                           dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount));
                           cheaptotalprice+= Double.parseDouble(String.format("%.2f", ComputeUtil.mul(expensivebilldetailedlist.getPracticeamount(), dishesCount)));
                        }
                //判断本地菜名称长度
                dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;
                    //加处理后的本地菜，31
                    blankStr = ComputeUtil.getBlank(dishesName, 31);
                    dishesDataStr += dishesName;
                    dishesDataStr += blankStr;

                    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
                    dishesDataStr += blankStr;
                     dishesDataStr += dishesTotalPrice;


                rcAmount += Double.valueOf(dishesTotalPrice);//做法金额计入分类小计
                //判断如果是最后一个，打印总计
                if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid()) {
                   if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0) {
                         if (categoryFlag == 1) {
                             dishesDataStr += "\r\n";
                             rcName = "****" + rcName;
                              blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                             rcStr = rcName + "小计";
                             rcStr += blankStr;
                             rcStr += String.format("%.2f", rcAmount);
                             dishesDataStr += rcStr;
                           }
                       //加小计
                       dishesDataStr += "\r\n";
                       blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                       dishesDataStr += cheaptotalstr + blankStr;
                       dishesDataStr += String.format("%.2f", cheaptotalprice);
                       dishesDataStr += "\r\n";
                        }else if (categoryFlag == 1) {
                           dishesDataStr += "\r\n";
                           rcName = "****" + rcName;
                            blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                           rcStr = rcName + "小计";
                           rcStr += blankStr;
                           rcStr += String.format("%.2f", rcAmount);
                            dishesDataStr += rcStr;
                       }

                     } else {
                   //不是最后一个再加换行
                   dishesDataStr += "\r\n";
               }
              }
           }
      //没有做法且是最后一个，打印分类小计和总计
      else if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid() == expensivebilldetailedlist.getBilldetailedid())
          {
       if(Expensivebilldetaileds!=null&&Expensivebilldetaileds.size()>0)
       {
        //加菜品小计
                       if(categoryFlag == 1){
                       rcName = "****" + rcName;
                       blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                       rcStr = rcName + "小计";
                       rcStr += blankStr;
                       rcStr += String.format("%.2f", rcAmount);
                       dishesDataStr += rcStr;
                       dishesDataStr += "\r\n";
                       }
                    //加小计
                    blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
                    dishesDataStr += cheaptotalstr +blankStr;
                    dishesDataStr += String.format("%.2f", cheaptotalprice);
                   dishesDataStr += "\r\n";

                  }else if(categoryFlag == 1){
                  //加菜品小计
                      dishesDataStr += "\r\n";
                      rcName = "****" + rcName;
                      blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size);
                      rcStr = rcName + "小计";
                      rcStr += blankStr;
                      rcStr += String.format("%.2f", rcAmount);
                       dishesDataStr += rcStr;
           }
          }
       }


        // The result is the dish line, its second line with count, price and amount, an optional
        // practice line, and the subtotals, separated by "\r\n".
        return dishesDataStr;
    }

}
