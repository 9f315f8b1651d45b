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
	 * Builds the printed lines for one bill item: the dish line, its practice line
	 * and, for the last item, the category subtotal and the not-cheap total.
	 */
	String getnochaearpMealmarkdishes58(String dishesTotalPrice,  int notcheapsize, 
			int categorylastsize, List<Billdetailedlist> billdetaileds,
			List<Billdetailedlist> Cheapbilldetaileds, int categorysize, double rcAmount,String rcName,int rcid, 
			Billdetailedlist billdetailedlist,  int flag,int billType, int dishesnumber,	Table table ,int dstype,int categoryFlag,int papertype,int pdtype,Language language) {
		double rpjiajiaAmount=0;
		String dishesName = "";
		Dictionary dictionary = new Dictionary();
		String notcheaptotalstr ="";
		double dishesCount = 0;
		double notcheapricetotal = 0;
		String dishesPrice = "";
		Reportcategory reportcategory = new Reportcategory();
		String blankStr = "";	String rcStr = "";
		String dishesDataStr = "";
		// Counts print without trailing zeros: 2.0 prints as "2" and 1.5 as "1.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		Practice practice=new Practice();
		// A weighed item with no weighed count yet is left off the slip entirely, and callers must
		// handle the null return.
		if (billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0) {
			return null;
		}
		// With flag 0, returned or zero-count rows are skipped. Negative counts are printed only
		// when flag is non-zero.
		if (flag==0&&billdetailedlist.getCount()<=0) {
			return null;
		}
		dishesName = dishesName + billdetailedlist.getDishesname();
		//套餐点菜
		if (billdetailedlist.getPackageitemid()!=null&&!"".equals(billdetailedlist.getPackageitemid())) {
			dishesName =   "  --" + dishesName;
			dishesCount=billdetailedlist.getCount();
			dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
			// The zero test turns a negative-zero product into 0, so the slip never shows "-0.00".
			dishesTotalPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0:billdetailedlist.getRpjiajiaamount()*dishesCount);
			// The running total adds the value already rounded to two decimals, so it matches the
			// printed figures.
			notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getRpjiajiaamount()*dishesCount==0?0:billdetailedlist.getRpjiajiaamount()*dishesCount));
			List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),
					billdetailedlist.getMenuid());
			// Only dishes with more than one price on the menu get the spec name appended after
			// "/".
			if (menudishesprice.size() > 1) {
				dictionary =dictionaryDao.get(billdetailedlist.getDnid());
				dishesName = dishesName + "/" + dictionary.getDnname();
			}
			String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
			
			dishesDataStr = dishesDataStr+dishesNameAndBlank;


			// Column widths passed to getBlank are 5 for count, 8 for unit price, and 9 for line
			// total. The unit price column appears only on 80 mm paper.
			blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+decimalFormat.format(dishesCount);
			if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(dishesPrice, 8);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+dishesPrice;
			}
			blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+dishesTotalPrice;
			//处理最后小结

			if(billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
				if (Cheapbilldetaileds.size() > 0) {
					// When the item has a practice, the footers are not written here. They are
					// written after the practice line further down, so they stay below it.
					if(!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
						dishesDataStr = dishesDataStr+ "\r\n";}
					else{
						if(categoryFlag==1) {
							dishesDataStr = dishesDataStr+ "\r\n";
							rcName = "****" + rcName;
							blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
							rcStr = rcName + "小计";
							rcStr += blankStr;
							rcStr += String.format("%.2f", rcAmount);
							dishesDataStr = dishesDataStr+ rcStr;
						}
						// The not-cheap total line follows only when there are cheap items on the
						// bill.
						dishesDataStr = dishesDataStr+ "\r\n";

					blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
					// pdtype 2 puts an extra full-width space and four spaces before the padding.
					if (pdtype == 2) {
						dishesDataStr = dishesDataStr + notcheaptotalstr + "　    " + blankStr;
						}
					else {
						dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
					}
					dishesDataStr =dishesDataStr+  String.format("%.2f", notcheapricetotal);
						}
				}
				else {
					if(!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
					dishesDataStr = dishesDataStr+  "\r\n";
					}
					else{
					    if(categoryFlag==1) {
						dishesDataStr = dishesDataStr+ "\r\n";
						rcName = "****" + rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
					}
					}
				}
			} else {
				dishesDataStr = dishesDataStr+ "\r\n";
			}
		} else {
			// dishesnumber is an int parameter, so this increment is not seen by the caller.
			// Package component rows take no number.
			dishesnumber=dishesnumber+1;
			// For a package header row, the component add-on amounts of every row in this bill
			// with the same dish are summed. The sum counts toward the category subtotal, not the
			// printed line total.
			if(billdetailedlist.getPackageflag()==1) {
				if (billType==0) {
					rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					if (billdetailedlist.getCount()>1){
						List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
												List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i ->i.getDishesid()==billdetailedlist.getDishesid()).collect(Collectors.toList());
						for (Billdetailedlist b:bs){
							if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
								double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
								rpjiajiaAmount=rpjiajiaAmount+rpjiajiaAmountnew;
							}
						}
						
					}
				}else {
					rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					if (billdetailedlist.getCount()>1){
						List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
						List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i ->i.getDishesid()==billdetailedlist.getDishesid()).collect(Collectors.toList());
						for (Billdetailedlist b:bs){
							if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())){
								double rpjiajiaAmountnew=billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
								rpjiajiaAmount=rpjiajiaAmount+rpjiajiaAmountnew;
							}
						}
						
					}
				}	
			}
			List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),
					billdetailedlist.getMenuid());
			if (menudishesprice.size() > 1) {
				dictionary =dictionaryDao.get(billdetailedlist.getDnid());
				dishesName = dishesName + "/" + dictionary.getDnname();
			}
			// Each tag is prepended in turn, so later tags end up in front. For example, a free
			// returned dish numbered 3 prints as "3.(退)(赠)name".
			if (billdetailedlist.getFreeflag() == 1) {
				dishesName ="(赠)"+dishesName;			
			}
			if (billdetailedlist.getCount() < 0) {
				dishesName ="(退)"+ dishesName;
			}

			if (billdetailedlist.getFreeflag() != 1
					&& billdetailedlist.getSpecialOffer() == 1) {
				
				dishesName ="(特)"+ dishesName;

			}


			// Both branches test the same thing. Because dandiscountflag == 1 is required and also
			// satisfies the OR group, "(折)" is added exactly when that flag is 1 and discount is
			// not 100.
			if (billType==0) {
				if ((dstype != 3
						|| billdetailedlist.getDiscount() == 100 && billdetailedlist
						.getPrice() == billdetailedlist.getPricea()
						|| billdetailedlist.getFreeflag() != 0
						|| !Objects.equals(billdetailedlist.getSpecialOffer(), 0) || billdetailedlist
						.getDandiscountflag() == 1)
						&& billdetailedlist.getDiscount() != 100
						&& billdetailedlist.getDandiscountflag() == 1) {
					dishesName="(折)"+dishesName;
				}
			}else {
				if ((dstype != 3
						|| billdetailedlist.getDiscount() == 100 && billdetailedlist
						.getPrice() == billdetailedlist.getPricea()
						|| billdetailedlist.getFreeflag() != 0
						|| !Objects.equals(billdetailedlist.getSpecialOffer(), 0) || billdetailedlist
						.getDandiscountflag() == 1)
						&& billdetailedlist.getDiscount() != 100
						&& billdetailedlist.getDandiscountflag() == 1) {
					
					dishesName ="(折)"+ dishesName;

				}
			}

			// Free items show their count with zero price and total.
			if (billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0||billdetailedlist.getFreeflag()==1) {
				dishesCount = billdetailedlist.getCount();
				dishesPrice = String.format("%.2f", 0.0);
				dishesTotalPrice = String.format("%.2f", 0.0);
				notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));


			}
			else if (billdetailedlist.getIsnoweighing()==1) {
				// A weighed item is billed on its weighed quantity and falls back to the ordered
				// count only when that quantity is 0.
				dishesCount = billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();

				// discount is a percentage. Price 20.00 at discount 85 prints as 17.00.
				if (billdetailedlist.getDandiscountflag()==1) {
					dishesPrice = String.format("%.2f",
							billdetailedlist.getPrice()* billdetailedlist.getDiscount() / 100);
					dishesTotalPrice = String.format(
							"%.2f",
							ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())==0 ? 0
									: ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())
									* billdetailedlist.getDiscount() / 100);
				} else {
					dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
					dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())==0 ? 0 :ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()));
				}
				notcheapricetotal += Double.parseDouble(String.format("%.2f",
						ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())==0 ? 0
								: ComputeUtil.mul(dishesCount, billdetailedlist.getPrice())
								* billdetailedlist.getDiscount() / 100));
			}

			else {
				dishesCount = billdetailedlist.getCount();

				if (billdetailedlist.getDandiscountflag()==1) {
					dishesPrice = String.format("%.2f",
							billdetailedlist.getPrice()* billdetailedlist.getDiscount() / 100);
					dishesTotalPrice = String.format("%.2f",
							dishesCount *billdetailedlist.getPrice()==0? 0 :dishesCount *billdetailedlist.getPrice()
							* billdetailedlist.getDiscount() / 100);
				} else {
					dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
					dishesTotalPrice = String.format("%.2f", dishesCount *billdetailedlist.getPrice()==0? 0 :dishesCount *billdetailedlist.getPrice()); // 总金额
				}
				notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount *billdetailedlist.getPrice()==0? 0 :dishesCount *billdetailedlist.getPrice()
						* billdetailedlist.getDiscount() / 100));
			}	
			//求每类菜小计不便宜
			if (categoryFlag==1) {
				reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());
				if (rcid==0) {
					rcid=reportcategory.getFatherid();
					rcName=reportcategory.getFathername();
					rcAmount=(Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
				}
				else {						
					if (rcid==reportcategory.getFatherid()) {
						rcAmount=rcAmount+(Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
					}
					else {
						//类别小计
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorysize);
						rcStr+="****"+rcName+"小计";
						rcStr+=blankStr;
						rcStr+=String.format("%.2f", rcAmount);
						rcStr+="\r\n";
						//下一类别循环；
						rcid=reportcategory.getFatherid();
						rcName=reportcategory.getFathername();
						rcAmount=(Double.valueOf(dishesTotalPrice)+rpjiajiaAmount);
						dishesDataStr = dishesDataStr+  rcStr;

					}

				}
			}
			// The sequence number goes in front of all tags.
			dishesName = dishesnumber + "." + dishesName;
			String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
			dishesDataStr = dishesDataStr+dishesNameAndBlank;

			blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+decimalFormat.format(dishesCount);
			if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(dishesPrice, 8);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+dishesPrice;
			}
			blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
			dishesDataStr = dishesDataStr+blankStr;
			dishesDataStr = dishesDataStr+dishesTotalPrice;
			//处理最后小结
			if(billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
				if (Cheapbilldetaileds.size() > 0) {
					if(!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
					dishesDataStr = dishesDataStr+  "\r\n";}
					else{
					if(categoryFlag==1) {
						dishesDataStr = dishesDataStr+ "\r\n";
						rcName = "****" + rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
					}
					dishesDataStr = dishesDataStr+  "\r\n";

					blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
					if (pdtype == 2) {
						dishesDataStr = dishesDataStr + notcheaptotalstr + "　    " + blankStr;
					}
					else {
						dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
					}
					dishesDataStr =dishesDataStr+   String.format("%.2f", notcheapricetotal);
				}
				}else {
					if(!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
					dishesDataStr = dishesDataStr+  "\r\n";
					}
					else{
					if(categoryFlag==1) {
						dishesDataStr = dishesDataStr+ "\r\n";
						rcName = "****" + rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
					}
					}
				}
			} else {
				dishesDataStr = dishesDataStr+  "\r\n";
			}
		
		}
		// The practice is printed as its own line beneath the dish. Package components and weighed
		// items with no weighed count show zeros on this line.
		if(!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
			String prats=getpraticenamesforname(billdetailedlist.getPracticeid());
			if (!"".equals(prats)) {
				dishesName ="做法:"+ prats;
				//如果是不称重、套餐，单价、数量、总金额取0
				if (billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0||(billdetailedlist.getPackageitemid()!=null&&!"".equals(billdetailedlist.getPackageitemid()))) {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", 0.0);
					dishesTotalPrice = String.format("%.2f", 0.0);
					notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));

				} else {
					// Practice type 0 charges per dish count, and other types charge per valuation
					// count. For example, 2.00 × 3 = 6.00.
					if (billdetailedlist.getPracticetype()==0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount()*dishesCount );
						notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
					}else {
						dishesCount = billdetailedlist.getValuationcount();
						dishesPrice = String.format("%.2f",billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
						notcheapricetotal += Double.parseDouble(String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount)));
					}
				}
				String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype, language, blankStr);
				
				dishesDataStr = dishesDataStr+dishesNameAndBlank;
				blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+decimalFormat.format(dishesCount);
				if (papertype == 80) {
					blankStr = ComputeUtil.getBlank(dishesPrice, 8);
					dishesDataStr = dishesDataStr+blankStr;
					dishesDataStr = dishesDataStr+dishesPrice;
				}
				blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
				dishesDataStr = dishesDataStr+blankStr;
				dishesDataStr = dishesDataStr+dishesTotalPrice;
				//求每类菜小计不便宜
				rcAmount=rcAmount+Double.valueOf(dishesTotalPrice);
				//处理类别小计 以及 不便宜
				if(billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
					if (categoryFlag==1) {
						dishesDataStr = dishesDataStr+  "\r\n";
						rcName="****"+rcName;
						blankStr = ComputeUtil.getBlank((rcName + "小计" + String.format("%.2f", rcAmount)), categorylastsize);
						rcStr = rcName + "小计";
						rcStr += blankStr;
						rcStr += String.format("%.2f", rcAmount);
						dishesDataStr = dishesDataStr+ rcStr;
						if (Cheapbilldetaileds.size() > 0) {
							dishesDataStr = dishesDataStr+  "\r\n";
							blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
							dishesDataStr = dishesDataStr +notcheaptotalstr + blankStr;
							dishesDataStr = dishesDataStr+  String.format("%.2f", notcheapricetotal);
						}	

					}else {
						if (Cheapbilldetaileds.size() > 0) {
							dishesDataStr = dishesDataStr+  "\r\n";
							blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), notcheapsize);
							dishesDataStr = dishesDataStr +notcheaptotalstr + blankStr;
							dishesDataStr = dishesDataStr+  String.format("%.2f", notcheapricetotal);
						}	
					}
				} else {
					dishesDataStr = dishesDataStr+ "\r\n";
				}
			}
		}
		return dishesDataStr;
	}

}
