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
 * Print service. Holds the injected DAO fields and builds the printed text lines
 * for dish entries on a bill, including prices, discounts, practices and category subtotals.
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
	 * Builds the print text of one bill detail entry, or returns null when it is not printed.
	 */
	String getnoCheapbilldetailist(String dishesTotalPrice,List<Billdetailedlist> billdetailedlists,int size,List<Billdetailedlist> billdetaileds,List<Billdetailedlist> Cheapbilldetaileds,
								double rcAmount,String rcName,int rcid,Billdetailedlist billdetailedlist,int flag,
								int billType,int dishesnumber,Table table,int dstype,int categoryFlag,int papertype) {
		// rcid, rcName, rcAmount and dishesnumber are parameters, so every change made to them
		// here is local to this call and is not seen by the caller; the same holds for the totals
		// declared below, which start from zero on each call.
		String rcStr="";
		String dishesName="";
	    double dishesCount=0;//菜品数量
	    String dishesPrice="";//菜品价格
	    String blankStr="";
	    double rpjiajiaAmount=0;
	    Dictionary dictionary = new Dictionary();
	    String cheaptotalstr="";
	    String notcheaptotalstr="";
	    double cheaptotalprice=0;
	    double notcheaptotalprice=0;
	    Reportcategory reportcategory = new Reportcategory(); 
	    String dishesDataStr="";
	    Practice practice = new Practice();
	    // Prints counts without trailing zeros: 2.0 becomes "2", 1.5 becomes "1.5".
	    DecimalFormat    decimalFormat   =new   DecimalFormat("###################.###########");   
			// flag为0时数量不大于0的不打印
			if(flag == 0) {
				if (billdetailedlist.getCount()<=0){
					return null;
				}
			}
			// 称重菜且称重数量为0时不打印
			if(billdetailedlist.getIsnoweighing()==1) {
				if(billdetailedlist.getCzcount()==0) {
					return null;
				}
			}
			
			// 菜品名称
			dishesName=dishesName+billdetailedlist.getDishesname();
			//当前Billdetailedid对应的详情没有所属主套餐
			if(billdetailedlist.getPackageitemid()==0) {
				// 菜品序号
				dishesnumber=dishesnumber+1;
				if(billdetailedlist.getPackageflag()==1) {//为套餐,取出对应的荣品加价
					if(billType==0) {
						rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						// When count is above 1, the extra amounts of the other rows on the same
						// bill with the same dish are added. The current row is skipped because
						// its amount was already read above. getDishesid() must be non-null on
						// every row of the bill.
						if(billdetailedlist.getCount()>1) {
							List<Billdetailedlist> billdetailedlistList =billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
							List<Billdetailedlist> Bs = billdetailedlistList.stream().filter(i->i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
							for(Billdetailedlist b :Bs) {
								if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()) {
									double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
									rpjiajiaAmount +=rpjiajiaAmountnew;
								}
							}
						}
					}else {
						// For billType other than 0 this row's amount comes from billdetailedDao,
						// but the other rows below are still read through billdetailedlistDao.
						rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						if(billdetailedlist.getCount()>1) {
							List<Billdetailedlist> billdetailedlistList =billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
							List<Billdetailedlist> Bs = billdetailedlistList.stream().filter(i->i.getDishesid().equals(billdetailedlist.getDishesid())).collect(Collectors.toList());
							for(Billdetailedlist b :Bs) {
								if(b.getBilldetailedid()!=billdetailedlist.getBilldetailedid()) {
									double rpjiajiaAmountnew = billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
									rpjiajiaAmount +=rpjiajiaAmountnew;
								}
								
							}
						}
					}
				}
				List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
				// 有多个规格价格时显示规格名称
				if(menudishesprice.size()>1) {
					// 取 Dnid 对应字典 存入菜品
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					// The spec name is appended only when the dish has more than one price for
					// this menu.
					dishesName=dishesName+"/"+dictionary.getDnname();
				}
				if(Objects.equals(billdetailedlist.getFreeflag(), 1)) {
					// Each tag is prepended, so the last one applied prints first. A free,
					// returned, discounted dish reads "3.(折)(退)(赠)name" once the number is added.
					dishesName="(赠)"+dishesName;
				}
				// count<0 则增加 (退)
				if(billdetailedlist.getCount()<0) {
					dishesName="(退)"+dishesName;
				}
				// 非赠送且为特价
				if(billdetailedlist.getFreeflag()!=1&&billdetailedlist.getSpecialOffer()==1){
					dishesName="(特)"+dishesName;
				}
				if(billType==0) {
					// The member-discount label applies only to dstype 3 rows that are not free,
					// not special offer and not singly discounted, and whose discount is not 100
					// or whose price differs from pricea.
					if (dstype==3&& (billdetailedlist.getDiscount()!=100||(billdetailedlist.getPrice()!=billdetailedlist.getPricea()))&&billdetailedlist.getFreeflag()==0&&Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1){
						cheaptotalstr="****参与会员优惠菜品小计";
						notcheaptotalstr = "****不参与会员优惠菜品小计";
					} else if (billdetailedlist.getDiscount()!=100){
						//打印时菜品前显示折
						if(billdetailedlist.getDandiscountflag()==1) {
							// A single-dish discount gets the (折) tag but no order-discount
							// subtotal labels.
							dishesName="(折)"+dishesName;
						}
						if(billdetailedlist.getDandiscountflag()!=1){
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr = "****不参与订单折扣菜品小计";
						}

					}
				}else{
					if (dstype==3&& (billdetailedlist.getDiscount()!=100||(billdetailedlist.getPrice()!=billdetailedlist.getPricea()))&&billdetailedlist.getFreeflag()==0&&Objects.equals(billdetailedlist.getSpecialOffer(), 0)&&billdetailedlist.getDandiscountflag()!=1){
						cheaptotalstr="****参与会员优惠菜品小计";
						notcheaptotalstr = "****不参与会员优惠菜品小计";
					} else if (billdetailedlist.getDiscount()!=100){
						//打印时菜品前显示折
						if(billdetailedlist.getDandiscountflag()==1) {
							dishesName="(折)"+dishesName;
						}
						if(billdetailedlist.getDandiscountflag()!=1){
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr = "****不参与订单折扣菜品小计";
						}

					}
				}
				// This runs after the member and order-discount labels, so the full-reduction
				// label replaces them whenever fullcutflag is 1.
				if(billdetailedlist.getFullcutflag()==1){
					cheaptotalstr="****参与满减优惠菜品小计";
					notcheaptotalstr = "****不参与满减优惠菜品小计";
				}
				// 称重菜且称重数量为0时金额按0计
				if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0){
					dishesCount=billdetailedlist.getCount();
					dishesPrice=String.format("%.2f",0.0);
					// 菜品小计计算
					dishesTotalPrice=  String.format("%.2f",0.0);
					notcheaptotalprice+=Double.parseDouble(String.format("%.2f",0.0));
				}else{
					if(billdetailedlist.getIsnoweighing()==1) {
						dishesCount=billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
					}else {
						dishesCount=billdetailedlist.getCount();
					}

					// 打印的时候有折扣的情况下的两个价格
					if(billdetailedlist.getPrice()!=billdetailedlist.getPricea()){
						dishesPrice=String.format("%.2f",billdetailedlist.getPricea())+"/"+String.format("%.2f",billdetailedlist.getPrice());
						// 菜品小计计算
						dishesTotalPrice=String.format("%.2f",dishesCount*billdetailedlist.getPrice()==0?0:dishesCount*billdetailedlist.getPrice());
					}else if(billdetailedlist.getDandiscountflag()==1){
						// The second figure is pricea reduced by (100 - discount)/100 of pricea.
						// The line total uses the same unit figure times the count.
						dishesPrice = String.format("%.2f",billdetailedlist.getPricea())+"/"+String.format("%.2f",ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul((100-billdetailedlist.getDiscount())/100,billdetailedlist.getPricea())));
						dishesTotalPrice=String.format("%.2f",ComputeUtil.mul(dishesCount, ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul((100-billdetailedlist.getDiscount())/100,billdetailedlist.getPricea()))));

					}else if(billdetailedlist.getFreeflag()==1){
						// Free dishes show the list price against 0.00 and add nothing to the line
						// total.
						dishesPrice=String.format("%.2f",billdetailedlist.getPricea())+"/0.00";
						dishesTotalPrice="0.00";
					}else{
						dishesPrice=String.format("%.2f",billdetailedlist.getPricea())+"/"+String.format("%.2f",billdetailedlist.getPricea());
						dishesTotalPrice=String.format("%.2f",dishesCount*billdetailedlist.getPricea()==0?0:dishesCount*billdetailedlist.getPricea());
					}
					// The amount added here is count times the list price pricea, rounded to 2
					// decimals, whatever price was printed above.
					notcheaptotalprice+=Double.parseDouble(String.format("%.2f",
							dishesCount*billdetailedlist.getPricea()==0?0:dishesCount*billdetailedlist.getPricea()));
					
				}
				// 按报表类别统计小计
				if(categoryFlag==1) {
					// 根据id获取关联报表名称
					reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());
					// 当前的Rcid和上一个Rcid不一致时就打印上一个Rcid对应的小计
					if(rcid==0){
						rcid=reportcategory.getFatherid();
						rcName=reportcategory.getFathername();
						rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
					}else if(rcid==reportcategory.getFatherid()){
						// 属于上一个Rcid
						rcAmount+=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
					}else{
						// size-4 leaves room for the "****" prefix, which is not part of the
						// measured text. Where rcName already carries "****", the full size is
						// used.
						blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),  size-4);
						rcStr=rcStr+"****"+rcName+"小计";
						rcStr=rcStr+blankStr;
						rcStr=rcStr+String.format("%.2f",rcAmount);
						rcStr=rcStr+"\r\n";
						// 打印上一个报表名称,并重置为本次的Rcid和rcName
						rcid=reportcategory.getFatherid();
						rcName=reportcategory.getFathername();
						//本次的是新Rcid
						rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						// 把上一个Rcid的小计放入本次内容的前面
						dishesDataStr=dishesDataStr+rcStr;
					}}
				
				
				// The sequence number is prepended last, so it appears before every tag. The whole
				// name is then cut to 20 characters.
				dishesName=dishesnumber+"."+dishesName;
				// 菜品名称过长去除多余部分
				dishesName=dishesName.length()>20?dishesName.substring(0, 20):dishesName;
				// 补充空格
				blankStr=ComputeUtil.getBlank(dishesName, 40);
				dishesDataStr=dishesDataStr+dishesName;
				dishesDataStr=dishesDataStr+blankStr;
				dishesDataStr=dishesDataStr+"\r\n";
				// Nine spaces indent the count, price and total row under the dish name line.
				blankStr=ComputeUtil.getBlank("", 9);
				dishesDataStr=dishesDataStr+blankStr;
				String dishesCountStr = decimalFormat.format(dishesCount);
				blankStr=ComputeUtil.getBlank(dishesCountStr+"", 7);
				int len=blankStr.length();
				// The padding is split around the value, and the odd space goes to the right.
				// Example: a padding of 5 gives 2 spaces before and 3 after, so the column stays 7
				// wide.
				dishesDataStr=dishesDataStr+blankStr.substring(0, len/2);//两侧加空格使数量显示居中
				dishesDataStr=dishesDataStr+decimalFormat.format(dishesCount);
				if(len%2==0){
					dishesDataStr=dishesDataStr+blankStr.substring(0, len/2);
				}else{
					dishesDataStr=dishesDataStr+blankStr.substring(0, len/2)+" ";
				}

				blankStr=ComputeUtil.getBlank(dishesPrice+"", 15);
				len=blankStr.length();
				// The same centering is used for the 15-wide unit price column.
				dishesDataStr=dishesDataStr+blankStr.substring(0, len/2);//两侧加空格使单价显示居中
				dishesDataStr=dishesDataStr+dishesPrice;
				if(len%2==0){
					dishesDataStr=dishesDataStr+blankStr.substring(0, len/2);
				}else{
					dishesDataStr=dishesDataStr+blankStr.substring(0, len/2)+" ";
				}
				blankStr=ComputeUtil.getBlank(dishesTotalPrice+"", 9);
				dishesDataStr=dishesDataStr+blankStr;
				dishesDataStr=dishesDataStr+dishesTotalPrice;
				// The trailing subtotal lines are written only after the entry whose id matches
				// the last element of billdetaileds. Other entries just end their line.
				if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
					if(billdetailedlist.getPracticeid()!=0){
						dishesDataStr=dishesDataStr+"\r\n";
					}else{
						if(categoryFlag==1)	 {
							dishesDataStr=dishesDataStr+"\r\n";
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount), size);
							rcStr	=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f",rcAmount);
							dishesDataStr=dishesDataStr+rcStr;
						}
						if(Cheapbilldetaileds.size()>0){
							dishesDataStr=dishesDataStr+"\r\n";
						}
					}
				}else{
					dishesDataStr=dishesDataStr+"\r\n";
				}
				//打印做法
				if(billdetailedlist.getPracticeid()!=0){
					practice=practiceDao.get(billdetailedlist.getPracticeid());
					if(practice!=null){
						dishesName="做法:"+practice.getPracticename();
						// && binds tighter than ||. Here packageitemid is 0, so only the
						// weighed-with-zero-count part can make the practice free.
						if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0||billdetailedlist.getPackageitemid()!=0){
							dishesCount = billdetailedlist.getCount(); 
							dishesPrice=String.format("%.2f",0.0);
							// 菜品小计计算
							dishesTotalPrice=  String.format("%.2f",0.0);
							notcheaptotalprice+=Double.parseDouble(String.format("%.2f",0.0));
						}else{
							//0根据份数收费 1根据斤数收费
							if(billdetailedlist.getPracticetype()==0){
								dishesCount = billdetailedlist.getCount();
								dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
								dishesTotalPrice=String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount));
								
							}else{
								dishesCount = billdetailedlist.getCzcount();
								dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
								// 菜品小计计算
								dishesTotalPrice=  String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
								
							}
						}

						// 做法名称过长去除多余部分
						dishesName=dishesName.length()>15?dishesName.substring(0, 15):dishesName;

						// 补充空格
						blankStr=ComputeUtil.getBlank(dishesName, 31);
						dishesDataStr=dishesDataStr+dishesName;
						dishesDataStr=dishesDataStr+blankStr;
						blankStr=ComputeUtil.getBlank(dishesTotalPrice+"", 9);
						dishesDataStr=dishesDataStr+blankStr;
						dishesDataStr=dishesDataStr+dishesTotalPrice;
						// The practice amount is added to the open category subtotal after the
						// dish line, so it is counted in that category.
						rcAmount+=Double.valueOf(dishesTotalPrice);
						if(billdetailedlists.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
							// 有参与优惠的菜品时输出不参与优惠的小计
							if(Cheapbilldetaileds.size()>0){
								if(categoryFlag==1)	 {
									dishesDataStr=dishesDataStr+"\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount), size);
									rcStr	=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f",rcAmount);
									dishesDataStr=dishesDataStr+rcStr;
								}
								dishesDataStr=dishesDataStr+"\r\n";
								// The subtotal of dishes outside the promotion is written only
								// when Cheapbilldetaileds is non-empty.
								blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);
								dishesDataStr=dishesDataStr+notcheaptotalstr+blankStr;
								dishesDataStr=dishesDataStr+String.format("%.2f",notcheaptotalprice);
							}else if(categoryFlag==1){
								dishesDataStr=dishesDataStr+"\r\n";
								//是最后一次循环
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount), size);
								rcStr	=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f",rcAmount);
								dishesDataStr=dishesDataStr+rcStr;
							}
						}else{
							dishesDataStr=dishesDataStr+"\r\n";
						}
					}
				}else if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
					if(Cheapbilldetaileds.size()>0){
						blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);
						dishesDataStr=dishesDataStr+notcheaptotalstr+blankStr;
						dishesDataStr=dishesDataStr+String.format("%.2f",notcheaptotalprice);
					}
				}
				
			}else{
				//packageitemid!=0即配菜
				dishesName="  --"+dishesName;
				dishesCount = billdetailedlist.getCount();
				// A side dish's unit price is its own extra amount, and its total is that amount
				// times its count.
				dishesPrice=String.format("%.2f",billdetailedlist.getRpjiajiaamount());
				// 菜品小计计算
				dishesTotalPrice=  String.format("%.2f",billdetailedlist.getRpjiajiaamount()*dishesCount
						==0.0?0:billdetailedlist.getRpjiajiaamount()*dishesCount);
				//非会员优惠菜品小计价格
				notcheaptotalprice+=Double.parseDouble(String.format("%.2f",
						billdetailedlist.getRpjiajiaamount()*dishesCount==0.0?0:billdetailedlist.getRpjiajiaamount()*dishesCount));
				List<Menudishesprice> menudishesprice=menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
				// 有多个规格价格时显示规格名称
				if(menudishesprice.size()>1) {
					// 取 Dnid 对应字典 存入菜品
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName=dishesName+"/"+dictionary.getDnname();
				}
				
				// 菜品名称过长去除多余部分
				int len = 31-decimalFormat.format(dishesCount).length()-2-4;
				dishesName=dishesName.length()>len/2?dishesName.substring(0, len/2):dishesName;
				dishesName=dishesName+" x"+decimalFormat.format(dishesCount);
				// 补充空格
				blankStr=ComputeUtil.getBlank(dishesName, 31);
				dishesDataStr=dishesDataStr+dishesName;
				dishesDataStr=dishesDataStr+blankStr;
				blankStr=ComputeUtil.getBlank(dishesTotalPrice+"", 9);
				dishesDataStr=dishesDataStr+blankStr;
				dishesDataStr=dishesDataStr+dishesTotalPrice;
				if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
					if(billdetailedlist.getPracticeid()!=0||Cheapbilldetaileds.size()>0){
						dishesDataStr=dishesDataStr+"\r\n";
					}
				}else{
					dishesDataStr=dishesDataStr+"\r\n";
				}
				if(billdetailedlist.getPracticeid()!=0){
					practice=practiceDao.get(billdetailedlist.getPracticeid());
					if(practice!=null){
						dishesName="    做法:"+practice.getPracticename();
						// Inside the side-dish branch packageitemid is never 0, so this condition
						// always holds and a side dish's practice always prints at 0.00. && binds
						// tighter than ||, so it reads (weighed and czcount 0) or side dish.
						if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0||billdetailedlist.getPackageitemid()!=0){
							dishesCount = billdetailedlist.getCount(); 
							dishesPrice=String.format("%.2f",0.0);
							// 菜品小计计算
							dishesTotalPrice=  String.format("%.2f",0.0);
							notcheaptotalprice+=Double.parseDouble(String.format("%.2f",0.0));
						}else{
							//0根据份数收费 1根据斤数收费
							if(billdetailedlist.getPracticetype()==0){
								dishesCount = billdetailedlist.getCount();
								dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
								dishesTotalPrice=String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount));
							}else{
								dishesCount = billdetailedlist.getCzcount();
								dishesPrice=String.format("%.2f",billdetailedlist.getPracticeamount());
								// 菜品小计计算
								dishesTotalPrice=  String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)));
							}
						}
						// 做法名称过长去除多余部分
						dishesName=dishesName.length()>15?dishesName.substring(0, 15):dishesName;

						// 补充空格
						blankStr=ComputeUtil.getBlank(dishesName, 31);
						dishesDataStr=dishesDataStr+dishesName;
						dishesDataStr=dishesDataStr+blankStr;
						blankStr=ComputeUtil.getBlank(dishesTotalPrice, 9);
						dishesDataStr=dishesDataStr+blankStr;
						dishesDataStr=dishesDataStr+dishesTotalPrice;
						rcAmount+=Double.valueOf(dishesTotalPrice);
						if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
							if(categoryFlag==1)	 {
								dishesDataStr=dishesDataStr+"\r\n";
								//是最后一次循环
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),  size);
								rcStr	=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f",rcAmount);
								dishesDataStr=dishesDataStr+rcStr;
								if(Cheapbilldetaileds.size()>0){
									dishesDataStr=dishesDataStr+"\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);
									dishesDataStr=dishesDataStr+notcheaptotalstr+blankStr;
									dishesDataStr=dishesDataStr+String.format("%.2f",notcheaptotalprice);
								}
							}else if(Cheapbilldetaileds.size()>0){
								dishesDataStr=dishesDataStr+"\r\n";
								blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);
								dishesDataStr=dishesDataStr+notcheaptotalstr+blankStr;
								dishesDataStr=dishesDataStr+String.format("%.2f",notcheaptotalprice);
							}
						}else{
							dishesDataStr=dishesDataStr+"\r\n";
						}
					}
				}
				//无做法且为最后一项时
				else if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()){
					if(categoryFlag==1)	 {
						if(Cheapbilldetaileds.size()>0){
							//是最后一次循环
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),  size);
							rcStr	=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f",rcAmount);
							dishesDataStr=dishesDataStr+rcStr;
							dishesDataStr=dishesDataStr+"\r\n";
							blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);
							dishesDataStr=dishesDataStr+notcheaptotalstr+blankStr;
							dishesDataStr=dishesDataStr+String.format("%.2f",notcheaptotalprice);
						}else{
							dishesDataStr=dishesDataStr+"\r\n";
							//是最后一次循环
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f",rcAmount),  size);
							rcStr	=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f",rcAmount);
							dishesDataStr=dishesDataStr+rcStr;
						}
					}else  if(Cheapbilldetaileds.size()>0){
						blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);
						dishesDataStr=dishesDataStr+notcheaptotalstr+blankStr;
						dishesDataStr=dishesDataStr+String.format("%.2f",notcheaptotalprice);
					}
				}
			}
		
		// Returns the accumulated text. It may be an empty string, and it is null only through the
		// early returns above.
		return dishesDataStr;
	}
}
