package com.norsavan.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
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
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the plain-text dish section of a receipt, with CRLF line ends and fixed-width columns for
 * the paper size.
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
	@Override
	public String getpreprintDishesDate(Billlist billlist, List<Billdetailedlist> billdetailedlists,Table table,int flag,int billType,int categoryFlag,int papertype) {
		// The pattern has no grouping and prints up to 11 fraction digits without trailing zeros.
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		// A null or empty list returns "" with no header.
		if(billdetailedlists==null||billdetailedlists.size()==0)
			return "";
		int size = 41;
		int categorysize = 36;
		int categorylastsize = 40;
		int cheapsize = 16;
		int notcheapsize = 14;
		// Any paper type other than 58 keeps the wider defaults. The unit-price column, however,
		// is printed only when papertype is exactly 80, so other widths get the wide separator
		// without that column.
		if(papertype==58) {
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
		String dishesName = "";
		double dishesCount = 0;
		double cheapricetotal = 0;
		double notcheapricetotal = 0;
		String cheaptotalstr = "";
		String notcheaptotalstr = "";
		String dishesPrice = "";
		String dishesTotalPrice = "";
		String blankStr = "";
		String rcStr = "";
		int rcid = 0;
		int dishesnumber = 0;
		String rcName = "";
		double rcAmount = 0;
		// Header columns use widths of 18 for the name (left-aligned), 5 for the count and 9 for
		// the amount (both right-aligned). An 8-wide unit price is added only on 80 paper.
		blankStr = ComputeUtil.getBlank("菜品名称",18);
		dishesDataStr += "菜品名称";
		dishesDataStr += blankStr;
		blankStr = ComputeUtil.getBlank("数量",5);
		dishesDataStr += blankStr;
		dishesDataStr += "数量";
		if(papertype==80) {
			blankStr = ComputeUtil.getBlank("单价",8);
			dishesDataStr += blankStr;
			dishesDataStr += "单价";
		}
		blankStr = ComputeUtil.getBlank("金额",9);
		dishesDataStr += blankStr;
		dishesDataStr += "金额";
		dishesDataStr += "\r\n";
		// The separator is `size` dashes: 41, or 32 on 58 paper.
		for(int i=0;i<size;i++)
			dishesDataStr += "-";
		dishesDataStr += "\r\n";
		
		int dstype = 0;
		dstype = billlist.getDstype();
		rcid = 0;
		// Top-level items, each followed by the items of its package
		List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
		// Output order is each top-level item (packageitemid 0) in input order, followed by its
		// package children in input order. Rows with a non-zero packageitemid are reached only
		// through their parent.
		for (Billdetailedlist billdetailedlist : billdetailedlists) {
			if(billdetailedlist.getPackageitemid()!=0)
				continue;
			else
				billdetaileds.add(billdetailedlist);
			if(billdetailedlist.getPackageflag()==1) {
				billdetaileds.addAll(billdetailedlists.stream().filter(item->item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
				// For a package ordered more than once, rows with packagezfflag 2 are also
				// appended. This applies only when their packageitemid matches no billdetailedid
				// in the list and their orderbatch equals the package's dishesno.
				if(billdetailedlist.getCount()>1) {
					for (Billdetailedlist b : billdetailedlists) {
						if(b.getPackagezfflag()==2) {
							List<Billdetailedlist> a =  billdetailedlists.stream().filter(item->item.getBilldetailedid()==b.getPackageitemid()).collect(Collectors.toList());
							if(a.size()==0){
								if(billType==0){
									if(b.getOrderbatch().equals(billdetailedlist.getDishesno())){
										billdetaileds.add(b);
									}
								}else{
									if(b.getOrderbatch().equals(billdetailedlist.getDishesno())){
										billdetaileds.add(b);
									}
								}
							}
						}
					}
				}
			}
		}
		double rpjiajiaAmount = 0;
		for (Billdetailedlist billdetailedlist : billdetaileds) {
			rcStr = "";
			dishesName = "";
			dishesCount = 0;
			dishesPrice = "";
			dishesTotalPrice = "";
			blankStr = "";
			rpjiajiaAmount = 0;
			// This mutates the caller's objects. A weighed item with czcount 0 has price and
			// pricea set to 0, and the caller sees the change after this returns.
			if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0) {
				billdetailedlist.setPricea(0);
				billdetailedlist.setPrice(0);
			}
			// With flag 0, rows whose count is zero or negative are left out.
			if(flag==0&&billdetailedlist.getCount()<=0)
				continue;
			dishesName += billdetailedlist.getDishesname();
			
			if(billdetailedlist.getPackageitemid()==0) {
				dishesnumber++;
				if(billdetailedlist.getPackageflag()==1) {
					if(billType==0){
						rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					}else{
						rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					}
				}
				List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
				// A size suffix from the dictionary is added only when the dish has more than one
				// price entry on this menu.
				if(menudishesprice.size()>1) {
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName += "/"+dictionary.getDnname();
				}

				// Free items are also zeroed on the caller's objects, not only in the printed
				// text.
				if(billdetailedlist.getFreeflag()==1){
					dishesName = "(赠)"+dishesName;
					billdetailedlist.setPrice(0);
					billdetailedlist.setPricea(0);
				}
				if(billdetailedlist.getFreeflag()!=1&&billdetailedlist.getSpecialOffer()==1){
					dishesName = "(特)"+dishesName;
				}
				if(billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0) {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", 0.00);
					dishesTotalPrice = String.format("%.2f", 0.00);
					// Each line total is rounded to two decimals before it is summed. For example,
					// 3 × 1.5 adds 4.50.
					notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
				}else if(billdetailedlist.getIsnoweighing()==1) {
					dishesCount = billdetailedlist.getCzcount()==0?billdetailedlist.getCount():billdetailedlist.getCzcount();
					dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
					// The ==0 test maps a negative-zero product to 0. Without it, a row like -1 ×
					// 0.0 would print "-0.00".
					dishesTotalPrice = String.format("%.2f", (dishesCount*billdetailedlist.getPrice())==0?0:(dishesCount*billdetailedlist.getPrice()));
					notcheapricetotal += Double.parseDouble(String.format("%.2f", (dishesCount*billdetailedlist.getPrice())==0?0:(dishesCount*billdetailedlist.getPrice())));
				}else {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
					dishesTotalPrice = String.format("%.2f", (dishesCount*billdetailedlist.getPrice())==0?0:(dishesCount*billdetailedlist.getPrice()));
					notcheapricetotal += Double.parseDouble(String.format("%.2f", (dishesCount*billdetailedlist.getPrice())==0?0:(dishesCount*billdetailedlist.getPrice())));
				}
				
				// rcid 0 means no category has started yet. A subtotal line for the previous
				// parent category is written only when the father id changes, just before the
				// current item's line.
				if(categoryFlag==1){
					reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
					if(rcid==0){
						rcid = reportcategory.getFatherid();
						rcName = reportcategory.getFathername();
						// The category amount includes the package's rpjiajia amount, which is
						// looked up from billdetailedlistDao when billType is 0 and from
						// billdetailedDao otherwise.
						rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
					}else{
						if(rcid != reportcategory.getFatherid()){
							// Subtotal line for the previous report category
							blankStr = ComputeUtil.getBlank(rcName+"小计"+String.format("%.2f", rcAmount), categorysize);
							rcStr += "****"+rcName+"小计";
							rcStr += blankStr;
							rcStr += String.format("%.2f", rcAmount);
							rcStr += "\r\n";
	
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
							dishesDataStr += rcStr;
						}else{
							rcAmount += Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}
					}
				}
					// Names over 9 characters are padded to 18 columns when their default-charset
					// byte length is at most 18. Longer names are wrapped by newlineDishesname,
					// and the padding is computed from the tail starting at bytes/18*9. For
					// example, 30 bytes gives substring(9).
					if(dishesName.length()>9){
						if(papertype==58) {
							if(dishesName.getBytes().length<=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName,papertype,0,null);
							}
						}else {
							if(dishesName.getBytes().length<=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName,papertype,0,null);
							}
						}
					}else{
						dishesName = dishesName.length()>9?dishesName.substring(0,9):dishesName;
						blankStr = ComputeUtil.getBlank(dishesName,18);
					}
				
				dishesDataStr += dishesName;
				dishesDataStr += blankStr;
				// The count drops trailing zeros, so 2.0 prints "2" and 0.5 prints "0.5".
				blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
				dishesDataStr += blankStr;
				dishesDataStr += decimalFormat.format(dishesCount);
				if(papertype==80) {
					blankStr = ComputeUtil.getBlank(dishesPrice,8);
					dishesDataStr += blankStr;
					dishesDataStr += dishesPrice;
				}
				blankStr = ComputeUtil.getBlank(dishesTotalPrice,9);
				dishesDataStr += blankStr;
				dishesDataStr += dishesTotalPrice;
				// When a practice follows, the item line ends here. Otherwise it ends at the final
				// else, so each item line gets exactly one CRLF.
				if(billdetailedlist.getPracticeid()!=0) 
					dishesDataStr += "\r\n";
			}else{
				// Package children are indented and priced by their own rpjiajiaamount, not by
				// price.
				dishesName = "  --"+dishesName;
				dishesCount = billdetailedlist.getCount();
				dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
				dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount()*dishesCount)==0?0.00:(billdetailedlist.getRpjiajiaamount()*dishesCount));
				notcheapricetotal += Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount()*dishesCount)==0?0.00:(billdetailedlist.getRpjiajiaamount()*dishesCount)));
				
				List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(),billdetailedlist.getMenuid());
				if(menudishesprice.size()>1) {
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName += "/"+dictionary.getDnname();
				}
				
				if(dishesName.length()>9){
					if(papertype==58) {
						if(dishesName.getBytes().length<=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName,papertype,1,null);
						}
					}else {
						if(dishesName.getBytes().length<=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName,papertype,1,null);
						}
					}
				}else{
					dishesName = dishesName.length()>9?dishesName.substring(0,9):dishesName;
					blankStr = ComputeUtil.getBlank(dishesName,18);
				}
						
				dishesDataStr += dishesName;
				dishesDataStr += blankStr;
				blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount),5);
				dishesDataStr += blankStr;
				dishesDataStr += decimalFormat.format(dishesCount);
				if(papertype==80) {
					blankStr = ComputeUtil.getBlank(dishesPrice,8);
					dishesDataStr += blankStr;
					dishesDataStr += dishesPrice;
				}
				blankStr = ComputeUtil.getBlank(dishesTotalPrice,9);
				dishesDataStr += blankStr;
				dishesDataStr += dishesTotalPrice;
				if(billdetailedlist.getPracticeid()!=0) 
					dishesDataStr += "\r\n";
			}
			
			if(billdetailedlist.getPracticeid()!=0) {
				practice = practiceDao.get(billdetailedlist.getPracticeid());
				if(practice!=null) {
					dishesName ="做法:"+ practice.getPracticename();
					// A practice on an unpriced weighed item or on a package child is entered into
					// the running total as zero.
					if((billdetailedlist.getIsnoweighing()==1&&billdetailedlist.getCzcount()==0)||billdetailedlist.getPackageitemid()!=0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
					}else if(billdetailedlist.getPracticetype()==0){
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount);
						notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
					}else {
						dishesCount = billdetailedlist.getValuationcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount);
						notcheapricetotal += Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount()*dishesCount));
					}
					if(dishesName.length()>10){
						if(papertype==58) {
							if(dishesName.getBytes().length<=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName,papertype,0,null);
							}
						}else {
							if(dishesName.getBytes().length<=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName,papertype,0,null);
							}
						}
					}else{
						dishesName = dishesName.length()>9?dishesName.substring(0,9):dishesName;
						blankStr = ComputeUtil.getBlank(dishesName,18);
					}
							
					dishesDataStr += dishesName;
					dishesDataStr += blankStr;
					
					// For display, practice type 1 uses czcount and every other type uses count.
					blankStr = ComputeUtil.getBlank(decimalFormat.format(billdetailedlist.getPracticetype()==1?billdetailedlist.getCzcount():billdetailedlist.getCount()),5);
					dishesDataStr += blankStr;
					dishesDataStr += decimalFormat.format(billdetailedlist.getPracticetype()==1?billdetailedlist.getCzcount():billdetailedlist.getCount());
					// The printed practice total is recomputed from practiceamount here, replacing
					// the value set above.
					dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()*(billdetailedlist.getPracticetype()==1?billdetailedlist.getCzcount():billdetailedlist.getCount()));
					if(papertype==80) {
						blankStr = ComputeUtil.getBlank(dishesPrice,8);
						dishesDataStr += blankStr;
						dishesDataStr += dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice,9);
					dishesDataStr += blankStr;
					dishesDataStr += dishesTotalPrice;
					// Practice amounts are added to the current category subtotal.
					rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
					dishesDataStr += "\r\n";
				}
			}else 
				dishesDataStr += "\r\n";
		}

		List<DishesData> dishesDatas = new ArrayList<DishesData>();
		DishesData dishesData = new DishesData();
		dishesData.setRemark(dishesDataStr);
		dishesDatas.add(dishesData);
		ObjectMapper objectMapper = new ObjectMapper();
		return dishesDataStr;
		
	}

}
