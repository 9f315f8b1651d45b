package com.norsavan.impl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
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
 * Builds the plain-text dish section of a printed bill. Columns are padded with
 * ComputeUtil.getBlank and lines end with "\r\n".
 */
@Service
public class PrintServiceImpl  implements PrintService {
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
	//获取点菜数据
	@Override
	public String getPosDishesDate(Billlist billhui,List<Billdetailedlist> billdetailedlists, Table ta, int shuliang, int bllcount
			, int rcflag, int papertype) {
		// Quantities print without trailing zeros, e.g. 2.0 as "2" and 1.5 as "1.5".
		DecimalFormat df =new DecimalFormat("###################.###########");
		// Returns "" for a null or empty list before any lookup, since later code reads element 0
		// to find the bill.
		if (billdetailedlists == null || billdetailedlists.size() == 0) {
			return "";
		}
		// These line widths apply unless papertype is 58, which narrows every line. The unit price
		// column is printed only when papertype is exactly 80.
		int newline = 41;
		int rcnewline = 36;
		int rcnewline1 = 40;
		int baocun = 16;
		int baocun1 = 14;
		if (papertype == 58) {
			newline = 32;
			rcnewline = 28;
			rcnewline1 = 32;
			baocun = 8;
			baocun1 = 6;
		}
		String dishesDataStr = "";
		Dictionary dictionary = new Dictionary();
		Practice practice =  new Practice();
		Reportcategory reportcategory = new Reportcategory();
		// 菜品名称
		String dishesName = "";
		// 菜品数量
		double dishesCount = 0.00;
		// 参与/不参与优惠菜品合计
		double cheapricetotal = 0.00;
		double notcheapricetotal = 0.00;
		// 优惠菜品小计标题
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
		
		// 菜品名称空白处理
		blankStr = ComputeUtil.getBlank(
				"菜品名称",
				18);
		dishesDataStr += "菜品名称";
		dishesDataStr += blankStr;
		// 菜品数量空白处理
		blankStr = ComputeUtil.getBlank(
				"数量",
				5);
		dishesDataStr += blankStr;
		dishesDataStr +="数量";
		// 菜品单价空白处理
		if (papertype == 80) {
		blankStr = ComputeUtil.getBlank(
				"单价",
				8);
		dishesDataStr += blankStr;
		dishesDataStr +="单价";
		}
		// 菜品总价空白处理
		blankStr = ComputeUtil.getBlank(
				"金额",
				9);
		dishesDataStr += blankStr;
		dishesDataStr +="金额";
		dishesDataStr += "\r\n";
		// The dashed rule spans the full line width, 41 or 32 characters.
		for (int i = 0; i < newline; i++) {
			dishesDataStr += "-";
		}
		dishesDataStr +=  "\r\n";
		int dstype = 0;
		dstype = billhui.getDstype();
		
		Bill bill = new Bill();
		Billlist billlist = new Billlist();
		// When bllcount is 0 the list tables are read (billlistDao, billdetailedlistDao); any
		// other value reads the bill tables.
		if (bllcount == 0) {
			billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
		}else {
			bill = billDao.get(billdetailedlists.get(0).getBillid());
		}
		
		List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
		List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
		// Rows with a package item id are never placed on their own. Where a parent has
		// packageflag 1, its children are appended directly after it, so they print under the
		// parent in whichever list the parent joined.
		for (Billdetailedlist billdetailedlist : billdetailedlists) {
				if (billdetailedlist.getPackageitemid() != 0) {
					continue;
				}
				// With dstype 3, a row goes to the participating list when its price differs from
				// pricea, it is not free, it is not a special offer and dandiscountflag is not 1.
				if (dstype == 3 
					&& billdetailedlist.getPrice() != billdetailedlist.getPricea() 
					&& billdetailedlist.getFreeflag() == 0 
					&& Objects.equals(billdetailedlist.getSpecialOffer(), 0) 
					&& billdetailedlist.getDandiscountflag()!=1) {
					Cheapbilldetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						List<Billdetailedlist> billdetailedlist2 = billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList());
						Cheapbilldetaileds.addAll(billdetailedlist2);
					}
				}else if ( billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag()!=1) {
					billdetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						List<Billdetailedlist> billdetailedlist2 = billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList());
						billdetaileds.addAll(billdetailedlist2);
					}
				}else {
					if (billdetailedlist.getDandiscountflag()!=1) {
						Cheapbilldetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							List<Billdetailedlist> billdetailedlist2 = billdetailedlists.stream().filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid()).collect(Collectors.toList());
							Cheapbilldetaileds.addAll(billdetailedlist2);
						}
					}else {
						billdetaileds.add(billdetailedlist);
					}
				} 
		}
		for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
			rcStr = "";
			// 菜品名称
			dishesName = "";
			// 菜品数量
			dishesCount = 0.00;
			// 菜品单价
			dishesPrice = "";
			// 菜品总价
			dishesTotalPrice = "";
			blankStr = "";
			double rpjiajiaAmount = 0;
			// Weighed items with a czcount of 0 are not printed. When shuliang is 0, rows with a
			// count of zero or less are hidden as well.
			if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
					|| (shuliang == 0 && billdetailedlist.getCount() <= 0)) {
				continue;
			}
			dishesName += billdetailedlist.getDishesname();
			// Only top-level rows are numbered. dishesnumber is shared by both loops, so the
			// non-participating list continues the numbering, e.g. 1 to 3 and then 4.
			if (billdetailedlist.getPackageitemid() == 0) {
				dishesnumber ++;
			
				// For a package parent, the extra amount of its items is read from the list table
				// when bllcount is 0 and from the bill table otherwise. It feeds only the
				// report-category amount, not the printed line or the subtotal.
				if (billdetailedlist.getPackageflag() == 1) {
					if (bllcount == 0) {
						rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					}else {
						rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					}
				}
				// 根据菜品ID和菜单ID获取菜品单位
				List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
				
				// More than one price row for the same dish and menu means the dish comes in
				// several units, so the unit name is appended to tell them apart.
				if (menudishesprice.size() > 1) {
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName += "/" + dictionary.getDnname();
				}
				// Each tag is prepended, so the last one applied prints first. A free, returned
				// dish becomes "(退)(赠)name", and a full-cut tag lands before any (会) or (折).
				if (billdetailedlist.getFreeflag() == 1) {
					dishesName = "(赠)" +dishesName; 
				}
				if (billdetailedlist.getCount() < 0) {
					dishesName = "(退)" +dishesName; 
				}
				if (billdetailedlist.getFreeflag() != 1 &&billdetailedlist.getSpecialOffer() == 1) {
					dishesName = "(特)" +dishesName; 
				}
				// The member or discount tag also sets both subtotal titles. The last tagged row
				// in this loop decides their wording, and if no row sets them, the participating
				// and non-participating subtotal lines are left out.
				if (bllcount == 0) {
					if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) 
							&& billdetailedlist.getFreeflag() == 0 
							&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
							&& billdetailedlist.getDandiscountflag()!=1) {
						dishesName = "(会)" +dishesName; 
						cheaptotalstr = "****参与会员优惠菜品小计";
						notcheaptotalstr = "****不参与会员优惠菜品小计";
					}else if (billdetailedlist.getDiscount() != 100) {
						dishesName = "(折)" +dishesName; 
						cheaptotalstr = "****参与折扣优惠菜品小计";
						notcheaptotalstr = "****不参与折扣优惠菜品小计";
					}
				}else {
					if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) 
							&& billdetailedlist.getFreeflag() == 0 
							&& Objects.equals(billdetailedlist.getSpecialOffer(), 0) 
							&& billdetailedlist.getDandiscountflag()!=1) {
						dishesName = "(会)" +dishesName; 
						cheaptotalstr = "****参与会员优惠菜品小计";
						notcheaptotalstr = "****不参与会员优惠菜品小计";
					}else if (billdetailedlist.getDiscount() != 100) {
						dishesName = "(折)" +dishesName; 
						cheaptotalstr = "****参与折扣优惠菜品小计";
						notcheaptotalstr = "****不参与折扣优惠菜品小计";
					}
				}
				if (billdetailedlist.getFullcutflag() == 1) {
					dishesName = "(满)" +dishesName; 
					cheaptotalstr = "****参与满减优惠菜品小计";
					notcheaptotalstr = "****不参与满减优惠菜品小计";
				}
				if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", 0.00);
					dishesTotalPrice = String.format("%.2f", 0.00);
					cheapricetotal +=  Double.parseDouble(String.format("%.2f", 0.00));
				} else if (billdetailedlist.getIsnoweighing() == 1) {
					// For weighed items, the weighed amount czcount is the quantity whenever it is
					// non-zero.
					dishesCount = (billdetailedlist.getCzcount() == 0) ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
					dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
					// The "== 0 ? 0.00" guard turns a negative zero into plain zero. A returned
					// line with count -1 and price 0 gives -0.0, which would otherwise print as
					// "-0.00".
					dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea()));
					// Each line is rounded to two decimals before it is added, so the subtotal
					// equals the sum of the printed amounts. For example, 3 × 3.333 = 9.999 is
					// both printed and summed as 10.00.
					cheapricetotal +=  Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea())));
				} else {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
					dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea()));
					cheapricetotal +=  Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea())));
				}
				// Report-category subtotals group rows by the category's father. A group's line is
				// written only when the father id changes, so rows of one father must be adjacent
				// or that father prints twice. rcid 0 means no group has started yet.
				if (rcflag == 1) {
					reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
					if (rcid == 0) {
						rcid = reportcategory.getFatherid();
						rcName = reportcategory.getFathername();
						rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
					}else {
						if (rcid != reportcategory.getFatherid()) {
							// The four stars are added outside the measured text, so the width
							// here is rcnewline (36 or 28). At the closing subtotal the stars are
							// already part of rcName and rcnewline1 (40 or 32) is used, so both
							// lines end up the same width.
							blankStr = ComputeUtil.getBlank(
									rcName + "小计" + String.format("%.2f", rcAmount),
									rcnewline);
							rcStr += "****" +rcName + "小计" ;
							rcStr += blankStr; 
							rcStr += String.format("%.2f", rcAmount);
							rcStr += "\r\n";
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice)+ rpjiajiaAmount;
							dishesDataStr += rcStr;
						}else {
							rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
						}
					}
				}
				// 菜品名称空白处理
				dishesName  = dishesnumber + "." + dishesName; 
				if (dishesName.length() > 9) {
					if (papertype == 58) {
						// A name longer than nine characters still fits on one line when its byte
						// length is at most 18, the width of the name column. Bytes come from the
						// platform default charset, so a multi-byte character counts more than
						// once toward the 18.
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							// When a name wraps, the blank is measured on the text after character
							// index bytes/18*9. For a 30-byte name that is 30/18*9 = 9, the part
							// past the first nine characters.
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 0,null);
						}
					}else {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							int num = dishesName.length()-dishesName.getBytes().length/18*9;
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 0,null);
						}
					}
				} else {
					dishesName = (dishesName.length() > 9) ? dishesName.substring(0,9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName,18);
				}
				dishesDataStr += dishesName;
				dishesDataStr += blankStr;
				// 菜品数量空白处理
				blankStr = ComputeUtil.getBlank(
						df.format(dishesCount),
						5);
				dishesDataStr += blankStr;
				dishesDataStr +=df.format(dishesCount);
				// 菜品单价空白处理
				if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(
						dishesPrice,
						8);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesPrice;
				}
				// 菜品总价空白处理
				blankStr = ComputeUtil.getBlank(
						dishesTotalPrice,
						9);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesTotalPrice;
				// Only the last row of the list closes the section with subtotals. When that row
				// has a practice, the closing is left to the practice line printed after it.
				if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
					if (billdetailedlist.getPracticeid() != 0) {
						dishesDataStr += "\r\n";
					}else {
						// The participating subtotal is printed only when non-participating rows
						// follow. With a single list, only the category subtotal closes it.
						if (billdetaileds.size() > 0) {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
							if (!cheaptotalstr.equals("")) {
								dishesDataStr += "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f",cheapricetotal),baocun);
								dishesDataStr += cheaptotalstr +blankStr;
								dishesDataStr += String.format("%.2f", cheapricetotal);
								dishesDataStr += "\r\n";
							}
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
						}
					}
				}else {
					dishesDataStr += "\r\n";
				}
			}else {
				// Package item rows are indented with "  --", are not numbered, carry no tags, and
				// are priced at their rpjiajiaamount per unit.
				dishesName = "  --"+dishesName;
				dishesCount = billdetailedlist.getCount();
				dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
				dishesTotalPrice = String.format("%.2f", ((billdetailedlist.getRpjiajiaamount() * dishesCount == 0) ? 0.00 : billdetailedlist.getRpjiajiaamount() * dishesCount));
				// 根据菜品ID和菜单ID获取菜品单位
				List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
				
				if (menudishesprice.size() > 1) {
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName += "/" + dictionary.getDnname();
				}
				if (dishesName.length() > 9) {
					if (papertype == 58) {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 1,null);
						}
					}else {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 1,null);
						}
					}
				} else {
					dishesName = (dishesName.length() > 9) ? dishesName.substring(0,9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName,18);
				}
				dishesDataStr += dishesName;
				dishesDataStr += blankStr;
				// 菜品数量空白处理
				blankStr = ComputeUtil.getBlank(
						df.format(dishesCount),
						5);
				dishesDataStr += blankStr;
				dishesDataStr +=df.format(dishesCount);
				// 菜品单价空白处理
				if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(
						dishesPrice,
						8);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesPrice;
				}
				// 菜品总价空白处理
				blankStr = ComputeUtil.getBlank(
						dishesTotalPrice,
						9);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesTotalPrice;
				if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
					if (billdetaileds.size() > 0) {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr += "\r\n";
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
							if (!cheaptotalstr.equals("")) {
								dishesDataStr += "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f",cheapricetotal),baocun);
								dishesDataStr += cheaptotalstr +blankStr;
								dishesDataStr += String.format("%.2f", cheapricetotal);
								dishesDataStr += "\r\n";
							}
						}
					}else {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr += "\r\n";
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
						}
					}
				}else {
					dishesDataStr += "\r\n";
				}
			}
			// A practice prints as its own line after the dish. It is priced by count when
			// practicetype is 0 and by valuationcount otherwise, and package items show it at
			// 0.00. Its amount joins both the running subtotal and the category amount.
			if (billdetailedlist.getPracticeid() != 0) {
				practice = practiceDao.get(billdetailedlist.getPracticeid());
				if (practice != null) {
					dishesName = "做法:" + practice.getPracticename();
					if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) ||
							billdetailedlist.getPackageitemid() != 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						cheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
					} else if (billdetailedlist.getPracticetype() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount());
						cheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount()));
					} else {
						dishesCount = billdetailedlist.getValuationcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount());
						cheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount()));
					}
					if (dishesName.length() > 9) {
						if (papertype == 58) {
							if (dishesName.getBytes().length <=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName, papertype, 0,null);
							}
						}else {
							if (dishesName.getBytes().length <=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName, papertype, 0,null);
							}
						}
					} else {
						dishesName = (dishesName.length() > 9) ? dishesName.substring(0,9) : dishesName;
						blankStr = ComputeUtil.getBlank(dishesName,18);
					}
					dishesDataStr += dishesName;
					dishesDataStr += blankStr;
					// 菜品数量空白处理
					blankStr = ComputeUtil.getBlank(
							df.format(dishesCount),
							5);
					dishesDataStr += blankStr;
					dishesDataStr +=df.format(dishesCount);
					// 菜品单价空白处理
					if (papertype == 80) {
					blankStr = ComputeUtil.getBlank(
							dishesPrice,
							8);
					dishesDataStr += blankStr;
					dishesDataStr +=dishesPrice;
					}
					// 菜品总价空白处理
					blankStr = ComputeUtil.getBlank(
							dishesTotalPrice,
							9);
					
					dishesDataStr += blankStr;
					dishesDataStr +=dishesTotalPrice;
					// The practice amount joins the current category even when rcflag is 0; it
					// only shows up when rcflag is 1.
					rcAmount += Double.valueOf(dishesTotalPrice);
					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
						if (billdetaileds.size() > 0) {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
							if (!cheaptotalstr.equals("")) {
								dishesDataStr += "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f",cheapricetotal),baocun);
								dishesDataStr += cheaptotalstr +blankStr;
								dishesDataStr += String.format("%.2f", cheapricetotal);
								dishesDataStr += "\r\n";
							}
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
						}
					}else {
						dishesDataStr += "\r\n";
					}
				}
			}
		}
		// Resetting rcid starts fresh category groups for the non-participating list. A father
		// shared with the last participating row gets its own line again.
		rcid = 0;
		for (Billdetailedlist billdetailedlist : billdetaileds) {
			rcStr = "";
			// 菜品名称
			dishesName = "";
			// 菜品数量
			dishesCount = 0.00;
			// 菜品单价
			dishesPrice = "";
			// 菜品总价
			dishesTotalPrice = "";
			blankStr = "";
			double rpjiajiaAmount = 0;
			if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (shuliang == 0 && billdetailedlist.getCount() <= 0)) {
				continue;
			}else {
				dishesName += billdetailedlist.getDishesname();
			}
			if (billdetailedlist.getPackageitemid() == 0) {
				dishesnumber ++;
				if (billdetailedlist.getPackageflag() == 1) {
					if (bllcount == 0) {
						rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					}else {
						rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
					}
				}
				// 根据菜品ID和菜单ID获取菜品单位
				List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
				if (menudishesprice.size() > 1) {
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName += "/" + dictionary.getDnname();
				}
				
				if (billdetailedlist.getFreeflag() == 1) {
					dishesName = "(赠)" +dishesName; 
				}
				if (billdetailedlist.getFullcutflag() == 1) {
					dishesName = "(满)" +dishesName; 
				}
				if (billdetailedlist.getCount() < 0) {
					dishesName = "(退)" +dishesName; 
				}
				if (billdetailedlist.getFreeflag() != 1 &&billdetailedlist.getSpecialOffer() == 1) {
					dishesName = "(特)" +dishesName; 
				}
				if (bllcount == 0) {
					if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) 
							&& billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
							&& billdetailedlist.getDandiscountflag()!=1) {
						dishesName = "(会)" +dishesName; 
					}else{
						if (billdetailedlist.getDiscount() != 100) {
							dishesName = "(折)" +dishesName; 
						}
					}
				}else {
					if (dstype == 3 && (billdetailedlist.getDiscount() != 100 || billdetailedlist.getPrice() != billdetailedlist.getPricea()) 
							&& billdetailedlist.getFreeflag() == 0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)
							&& billdetailedlist.getDandiscountflag()!=1) {
						dishesName = "(会)" +dishesName; 
					}else{
						if (billdetailedlist.getDiscount() != 100) {
							dishesName = "(折)" +dishesName; 
						}
					}
				}
				if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", 0.00);
					dishesTotalPrice = String.format("%.2f", 0.00);
					notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
				} else if (billdetailedlist.getIsnoweighing() == 1) {
					dishesCount = (billdetailedlist.getCzcount() == 0) ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
					dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
					dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea()));
					notcheapricetotal +=  Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea())));
				} else {
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
					dishesTotalPrice = String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea()));
					notcheapricetotal +=  Double.parseDouble(String.format("%.2f", (dishesCount * billdetailedlist.getPricea() == 0) ? 0.00 :(dishesCount * billdetailedlist.getPricea())));
				}
				if (rcflag == 1) {
					reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
					if (rcid == 0) {
						rcid = reportcategory.getFatherid();
						rcName = reportcategory.getFathername();
						rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
					}else {
						if (rcid != reportcategory.getFatherid()) {
							blankStr = ComputeUtil.getBlank(
									rcName + "小计" + String.format("%.2f", rcAmount),
									rcnewline);
							rcStr += "****" +rcName + "小计" ;
							rcStr += blankStr; 
							rcStr += String.format("%.2f", rcAmount);
							rcStr += "\r\n";
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice)+ rpjiajiaAmount;
							dishesDataStr += rcStr;
						}else {
							rcAmount += Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
						}
					}
				}
				// 菜品名称空白处理
				dishesName  = dishesnumber + "." + dishesName; 
				if (dishesName.length() > 9) {
					if (papertype == 58) {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 0,null);
						}
					}else {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 0,null);
						}
					}
				} else {
					dishesName = (dishesName.length() > 9) ? dishesName.substring(0,9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName,18);
				}
				dishesDataStr += dishesName;
				dishesDataStr += blankStr;
				// 菜品数量空白处理
				blankStr = ComputeUtil.getBlank(
						df.format(dishesCount),
						5);
				dishesDataStr += blankStr;
				dishesDataStr +=df.format(dishesCount);
				// 菜品单价空白处理
				if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(
						dishesPrice,
						8);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesPrice;
				}
				// 菜品总价空白处理
				blankStr = ComputeUtil.getBlank(
						dishesTotalPrice,
						9);
				
				dishesDataStr += blankStr;
				dishesDataStr +=dishesTotalPrice;
				// This closes the non-participating list the same way as the participating one,
				// using the non-participating subtotal.
				if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
					if (Cheapbilldetaileds.size() > 0) {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr += "\r\n";
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
							// notcheaptotalstr is set only while participating rows are printed.
							// This line therefore needs at least one tagged participating row, and
							// it is skipped when there are no participating rows at all.
							if (!notcheaptotalstr.equals("")) {
								dishesDataStr += "\r\n";
								// baocun1 is two less than baocun because the non-participating
								// title is one character longer.
								blankStr = ComputeUtil.getBlank(String.format("%.2f",notcheapricetotal),baocun1);
								dishesDataStr += notcheaptotalstr +blankStr;
								dishesDataStr += String.format("%.2f", notcheapricetotal);
							}
						}
					}else {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr += "\r\n";
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
						}
					}
				}else {
					dishesDataStr += "\r\n";
				}
			}else {
				dishesName = "  --"+dishesName;
				dishesCount = billdetailedlist.getCount();
				dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
				dishesTotalPrice = String.format("%.2f", ((billdetailedlist.getRpjiajiaamount() * dishesCount == 0) ? 0.00 : billdetailedlist.getRpjiajiaamount() * dishesCount));
				notcheapricetotal +=  Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0) ? 0.00 :(billdetailedlist.getRpjiajiaamount() * dishesCount)));
				// 根据菜品ID和菜单ID获取菜品单位
				List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
				if (menudishesprice.size() > 1) {
					dictionary = dictionaryDao.get(billdetailedlist.getDnid());
					dishesName += "/" + dictionary.getDnname();
				}
				if (dishesName.length() > 9) {
					if (papertype == 58) {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 1,null);
						}
					}else {
						if (dishesName.getBytes().length <=18) {
							blankStr = ComputeUtil.getBlank(dishesName,18);
						}else {
							blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
							dishesName = newlineDishesname(dishesName, papertype, 1,null);
						}
					}
				} else {
					dishesName = (dishesName.length() > 9) ? dishesName.substring(0,9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName,18);
				}
				dishesDataStr += dishesName;
				dishesDataStr += blankStr;
				// 菜品数量空白处理
				blankStr = ComputeUtil.getBlank(
						df.format(dishesCount),
						5);
				dishesDataStr += blankStr;
				dishesDataStr +=df.format(dishesCount);
				// 菜品单价空白处理
				if (papertype == 80) {
				blankStr = ComputeUtil.getBlank(
						dishesPrice,
						8);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesPrice;
				}
				// 菜品总价空白处理
				blankStr = ComputeUtil.getBlank(
						dishesTotalPrice,
						9);
				dishesDataStr += blankStr;
				dishesDataStr +=dishesTotalPrice;
				if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
					if (Cheapbilldetaileds.size() > 0) {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr += "\r\n";
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
							if (!notcheaptotalstr.equals("")) {
								dishesDataStr += "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f",notcheapricetotal),baocun1);
								dishesDataStr += notcheaptotalstr +blankStr;
								dishesDataStr += String.format("%.2f", notcheapricetotal);
							}
						}
					}else {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr += "\r\n";
						}else {
							if (rcflag == 1) { 
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + "小计" + String.format("%.2f", rcAmount),
										rcnewline1);
								rcStr = rcName + "小计";
								rcStr += blankStr; 
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
							}
						}
					}
				}else {
					dishesDataStr += "\r\n";
				}
			}
			if (billdetailedlist.getPracticeid() != 0) {
				practice = practiceDao.get(billdetailedlist.getPracticeid());
				if (practice != null) {
					dishesName = "做法:" + practice.getPracticename();
					if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) ||
							billdetailedlist.getPackageitemid() != 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.00));
					} else if (billdetailedlist.getPracticetype() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount());
						notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount()));
					} else {
						dishesCount = billdetailedlist.getValuationcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount());
						notcheapricetotal += Double.parseDouble(String.format("%.2f", dishesCount * billdetailedlist.getPracticeamount()));
					}
					if (dishesName.length() > 10) {
						if (papertype == 58) {
							if (dishesName.getBytes().length <=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName, papertype, 0,null);
							}
						}else {
							if (dishesName.getBytes().length <=18) {
								blankStr = ComputeUtil.getBlank(dishesName,18);
							}else {
								blankStr = ComputeUtil.getBlank(dishesName.substring(dishesName.getBytes().length/18*9),18);
								dishesName = newlineDishesname(dishesName, papertype, 0,null);
							}
						}
					} else {
						dishesName = (dishesName.length() > 9) ? dishesName.substring(0,9) : dishesName;
						blankStr = ComputeUtil.getBlank(dishesName,18);
					}
					dishesDataStr += dishesName;
					dishesDataStr += blankStr;
					// 菜品数量空白处理
					blankStr = ComputeUtil.getBlank(
							df.format(dishesCount),
							5);
					dishesDataStr += blankStr;
					dishesDataStr +=df.format(dishesCount);
					// 菜品单价空白处理
					if (papertype == 80) {
					blankStr = ComputeUtil.getBlank(
							dishesPrice,
							8);
					dishesDataStr += blankStr;
					dishesDataStr +=dishesPrice;
					}
					// 菜品总价空白处理
					blankStr = ComputeUtil.getBlank(
							dishesTotalPrice,
							9);
					dishesDataStr += blankStr;
					dishesDataStr +=dishesTotalPrice;
					rcAmount += Double.valueOf(dishesTotalPrice);
					if (billdetaileds.get(billdetaileds.size()-1).getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
						if (rcflag == 1) { 
							dishesDataStr += "\r\n";
							rcName = "****" + rcName;
							blankStr = ComputeUtil.getBlank(
									rcName + "小计" + String.format("%.2f", rcAmount),
									rcnewline1);
							rcStr = rcName + "小计";
							rcStr += blankStr; 
							rcStr += String.format("%.2f", rcAmount);
							dishesDataStr += rcStr;
							if (Cheapbilldetaileds.size() > 0) {
								if (!notcheaptotalstr.equals("")) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f",notcheapricetotal),baocun1);
									dishesDataStr += notcheaptotalstr +blankStr;
									dishesDataStr += String.format("%.2f", notcheapricetotal);
								}
							}
						}else {
							if (Cheapbilldetaileds.size() > 0) {
								if (!notcheaptotalstr.equals("")) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f",notcheapricetotal),baocun1);
									dishesDataStr += notcheaptotalstr +blankStr;
									dishesDataStr += String.format("%.2f", notcheapricetotal);
								}
							}
						}
					}else {
						dishesDataStr += "\r\n";
					}
				}
			}
		}
		List<DishesData> dishesDatas = new ArrayList<DishesData>();
		DishesData dishesData = new DishesData();
		dishesData.setRemark(dishesDataStr);
		dishesDatas.add(dishesData);
		ObjectMapper jsonObjects = new ObjectMapper();
		return dishesDataStr;
	}

}
