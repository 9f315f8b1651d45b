package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Language;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Practice;
import com.norsavan.model.Reportcategory;
import com.norsavan.model.Table;
import com.norsavan.service.BillPrePrintService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PreCheckPrintService;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the dish-detail section of the pre-check receipt as padded plain text with CRLF line
 * breaks.
 */
@Service
public class PreCheckPrintServiceImpl implements PreCheckPrintService {

	
	Logger logger = LoggerFactory.getLogger(PreCheckPrintServiceImpl.class);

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

	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;

	@Autowired
	private LanguageDao languageDao;
	
	@Autowired
	private LanguageDicService languageDicService;
	
	@Autowired
	private BillPrePrintService billPrePrintService;
	

	/**
	 * 生成菜品明细打印内容，按参与优惠与不参与优惠的菜品分组打印，结果以 JSON 字符串返回
	 */
	private String getDishesDate2for58(int printBlName,int printRemarkType, boolean handleDb, Billlist billhui, List<Billdetailedlist> billdetailedlists,
			Table table, int flag, int billType, int categoryFlag, int papertype, Language language,	int secondLanguage, int pdtype) {

		// DecimalFormat drops trailing zeros from counts: 2.0 prints as "2", and 1.5 prints as
		// "1.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		// An empty or null list returns "" rather than a JSON array.
		if (billdetailedlists == null || billdetailedlists.size() == 0) {
			return "";
		}
		int isglmealmark = 0;
		if(billhui.getMealflag()>0){
			
			isglmealmark = 0;
		}
		
		// 菜名显示位数
		int size = 40;
		// size is the dash-rule width and the remark width: 32 on papertype 58, 40 otherwise.
		if (papertype == 58) {
			size = 32;
		} else if (papertype == 80) {
			size = 40;
		}
		// 分类小计显示位数
		int categorysize = 36;
		int categorylastsize = 40;
		int cheapsize = 16;
		int notcheapsize = 14;
		// Narrower subtotal fields on papertype 58 keep the label and amount on one line.
		if (papertype == 58) {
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
		int dishesnumber = 0;
		int rcid = 0;
		String rcName = "";
		double rcAmount = 0;
		// 菜名动态空格
		blankStr = ComputeUtil.getBlank(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname"),
				18);
		dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Dishname");
		dishesDataStr += blankStr;
		// With pdtype 2, four extra spaces follow the dish-name heading.
		if (pdtype == 2) {
			dishesDataStr += "    ";
		}
		blankStr = ComputeUtil.getBlank(
				languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity"), 5);
		dishesDataStr += blankStr;
		dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Quantity");

		if (papertype == 80) {
			blankStr = ComputeUtil.getBlank(
					languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice"),
					8);
			dishesDataStr += blankStr;
			dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Unitprice");

		}
		blankStr = ComputeUtil
				.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount"), 9);
		dishesDataStr += blankStr;
		dishesDataStr += languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Amount");
		dishesDataStr += "\r\n";
		for (int i = 0; i < size; i++) {

			dishesDataStr += "-";
		}
		dishesDataStr += "\r\n";
		// A single topping row (toppingflag 1) sends the whole list to the topping layout, and
		// none of the grouping below runs. A secondLanguage of 0 passes null, meaning no second
		// language.
		if (billdetailedlists.stream().filter(i -> i.getToppingflag() == 1).count() > 0) {// 批量加料菜
																							// --需要特殊打印格式
			dishesDataStr += billPrePrintService.getToppingDishesPrint(billdetailedlists, flag == 1,language,
					secondLanguage == 0 ? null : languageDao.getLanguageByid(secondLanguage), categoryFlag == 1,papertype,true, false,pdtype,0);
		}
		else {
			// 菜品明细按照会员状态区分优惠
			int dstype = 0;
				// billhui must not be null. Its dstype 3 enables the member-discount group.
				dstype = billhui.getDstype();
			Bill bill = new Bill();
			Billlist billlist = new Billlist();
			if (!handleDb) {
				if (billType == 0) {
					billlist = billhui;
				}else{
					BeanUtils.copyProperties(billhui, bill);
				}
			}else if (billType == 0) {
				billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
			} else {
				bill = billDao.get(billdetailedlists.get(0).getBillid());
			}
			
			List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<>();
			List<Billdetailedlist> billdetaileds = new ArrayList<>();
			List<Billdetailedlist> mealdishes = new ArrayList<>();
			// If any row carries mealmark 1, no split is made. Every row, package children
			// included and in input order, goes to the plain group, and the discounted group stays
			// empty.
			mealdishes = billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
			// 遍历所有菜是否有餐品
			if (mealdishes.size() != 0) {
				// 有打印标识的餐
				billdetaileds.addAll(billdetailedlists);
			} else {
				for (Billdetailedlist billdetailedlist : billdetailedlists) {
					// Classification order matters: the first matching branch decides the group.
					// Package children are skipped here and re-added right after their parent.
					// Member-discount rows go to the discounted group: dstype 3, a changed price
					// or discount, not free, specialOffer 0, not single-discounted. Undiscounted
					// or single-discounted rows that are not full-cut go to the plain group.
					// Everything else, including full-cut rows, lands in the discounted group.
					if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {

						continue;
					} else if (dstype == 3 && (billdetailedlist.getDiscount() != 100
							|| billdetailedlist.getPrice() != billdetailedlist.getPricea())
							&& billdetailedlist.getFreeflag() == 0
							&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
							&& billdetailedlist.getDandiscountflag() != 1) {
						// 会员且商品不打折,参与会员优惠
						Cheapbilldetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							// Children whose packageitemid equals this package's billdetailedid
							// follow it directly, so they print under their parent. Every row is
							// tested with equals on getPackageitemid, so a row must not hold a
							// null packageitemid here.
							Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							// A package ordered more than once can have child rows whose parent is
							// not in this list. Such a row has packagezfflag 1 or 2 and no row in
							// the list matching its packageitemid. Its parent is read from the
							// database, and the row is adopted when that parent is the same dish.
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									// billType 0 reads the billdetailedlist tables, any other
									// value reads the billdetailed tables. The same rule holds for
									// every lookup in this method.
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											Cheapbilldetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											Cheapbilldetaileds.add(b);
										}
									}
								}
							}
						}
					} else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
						billdetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											billdetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											billdetaileds.add(b);
										}
									}
								}
							}
						}
					} else if (billdetailedlist.getDandiscountflag() == 1 && billdetailedlist.getFullcutflag() != 1) {
						billdetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							billdetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											billdetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											billdetaileds.add(b);
										}
									}
								}
							}
						}
					} else {

						Cheapbilldetaileds.add(billdetailedlist);
						if (billdetailedlist.getPackageflag() == 1) {
							Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> i.getPackageitemid().equals(billdetailedlist.getBilldetailedid())).collect(Collectors.toList()));
							if (billdetailedlist.getCount() > 1.0f) {
								for (Billdetailedlist b : billdetailedlists) {
									if (b.getPackagezfflag() != 2 && b.getPackagezfflag() != 1) {
										continue;
									}
									List<Billdetailedlist> a = billdetailedlists.stream()
											.filter(i -> i.getBilldetailedid().equals(b.getPackageitemid()))
											.collect(Collectors.toList());
									if (a.size() != 0) {
										continue;
									}
									if (billType == 0) {
										Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											Cheapbilldetaileds.add(b);
										}
									} else {
										Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid());
										if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
											Cheapbilldetaileds.add(b);
										}
									}
								}
							}
						}
					}
				}
			}
			// 打印参与会员优惠菜品
			for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
				double rpjiajiaAmount = 0;

				String dishesname = billdetailedlist.getDishesname();
				// A meal row expands into one line per member ticket. Paid tickets, returned
				// tickets (isback 1) and tickets with membernum 0 or less are dropped.
				if (billdetailedlist.getMealmark() == 1) {

					// 按会员套票数据逐条打印未支付、未退且数量大于0的餐品
					List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
							.getByBillForprint(billdetailedlist);

					if (billdetailedMember != null && billdetailedMember.size() > 0) {
						int isend = 0;
						// The running category amount is kept in rcamountjl for the line builder.
						// rcAmount then restarts at zero and sums only this meal's ticket lines.
						double rcamountjl = rcAmount;
						rcAmount = 0;
						for (BilldetailedMember b : billdetailedMember) {
							if (b.getPayflag() == 1 || b.getIsback() == 1 || b.getMembernum() <= 0) {
								continue;
							}
							String ptintdishesinfo = "";
							Billdetailedlist billdetailed = new Billdetailedlist();
							billdetailed.setDishesname(b.getMembername() + "-" + dishesname);
							getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed,
									isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
									billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());

							// An empty or null result prints nothing for that ticket and adds
							// nothing to the totals.
							ptintdishesinfo = getMealmarkdishes58(dishesTotalPrice, cheapsize, categorylastsize,
									billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid, billdetailed,
									flag, billType, dishesnumber, table, dstype, categoryFlag, papertype, pdtype,language);
							if (ptintdishesinfo != null && !"".equals(ptintdishesinfo)) {
								reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								// A free ticket has its price set to 0 on the ticket object itself
								// before totalling.
								if (b.getFreeflag()==1) {
									b.setPrice(0.0);
								}
								if (b.getDandiscountflag() == 1) {
									// Example: membernum 2, price 15 and discount 80 give 24.00.
									// The zero guard makes a zero product, including -0.0 from a
									// negative count, format as 0.00 rather than -0.00.
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice() * b.getDiscount() / 100);
								} else {
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice());
								}
								if (dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
									rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
								}
								dishesnumber++;
								dishesDataStr += ptintdishesinfo;

								// The last row of the group gets an extra line break after its
								// ticket lines.
								if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid())) {
									dishesDataStr += "\r\n";

								}
							}
						}
					}
					// Meal rows print only their ticket lines. The normal line, the practice line
					// and the remark are all skipped.
					continue;
				} else if (billdetailedlist.getMealmark() == 2) {

					// A mealmark 2 row prints as a top-level row priced at zero, practice
					// included. An empty packageitemid is read as having no parent.
					billdetailedlist.setPackageitemid("");
					billdetailedlist.setPricea(0.0);
					billdetailedlist.setPrice(0.0);
					billdetailedlist.setPracticeamount(0.0);
				}
				rcStr = "";
				dishesName = "";
				String dishesRemark = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				// A weighed dish (isnoweighing 1) with czcount 0 has not been weighed yet and is
				// left out, with no practice or remark line. With flag 0, rows with count 0 or
				// below are left out too. With any other flag they print with the withdraw label.
				if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
						|| (flag == 0 && billdetailedlist.getCount() <= 0)) {
					continue;
				}
				dishesName += billdetailedlist.getDishesname();
				dishesRemark = billdetailedlist.getRemark();
				// Package child lines start with "-", are not numbered, and use rpjiajiaamount as
				// the price. The name is cut to 10 characters on papertype 58 and to 14 otherwise,
				// before the spec and count are appended. Example: "-Beef Noodle" becomes "-Beef
				// Nood×2".
				if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
					dishesName = "-"+dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					if (billdetailedlist.getFreeflag() == 1) {
						dishesTotalPrice =String.format("%.2f", 0.0);
					} else
					if (billdetailedlist.getDandiscountflag() == 1) {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* (billdetailedlist.getDiscount() / 100));
					} else if (billdetailedlist.getBuyagainflag() == 2) {
						// buyagaindiscount is a percentage. Example: price 10, count 2 and
						// buyagaindiscount 90 give 18.00.
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
					} else {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount);
					}
					// The child amount adds to both the group total and the current category
					// total.
					cheapricetotal += Double.parseDouble(dishesTotalPrice);
					rcAmount += Double.parseDouble(dishesTotalPrice);
					if (papertype == 58) {
						dishesName = dishesName.length() > 10 ? (dishesName.substring(0, 10)) : dishesName;
					} else {
						dishesName = dishesName.length() > 14 ? (dishesName.substring(0, 14)) : dishesName;
					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(), dictionary.getDnname());
					}
					dishesName += "×" + decimalFormat.format(dishesCount);
					dishesDataStr += dishesName;
					// A child's total is printed only when non-zero. It is padded together with
					// the name to 31 columns on papertype 58 and 39 otherwise.
					if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
						if (papertype == 58) {
							// The child name and total share one padded field, unlike the column
							// layout of numbered rows.
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 31);
						} else {
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 39);
						}
						dishesDataStr += blankStr;
						dishesDataStr += dishesTotalPrice;
					}

					// The second-language line prints only when a second language is set
					// (non-zero) and differs from the main one.
					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					// The group's last row closes the group. If the row has practices, only a line
					// break is written here, because the practice block below prints the
					// subtotals. The discounted-group subtotal is added only when the plain group
					// also has rows and some numbered row has set cheaptotalstr.
					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {
						if (billdetaileds.size() > 0) {
							if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(cheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
									if (pdtype == 2) {
										// With pdtype 2, two ideographic spaces (U+3000) plus two
										// spaces keep the label aligned. The plain-group label
										// uses one U+3000 and four spaces.
										dishesDataStr += cheaptotalstr+ "\u3000\u3000  " +blankStr;
									}else{
										dishesDataStr += cheaptotalstr+ blankStr;
									}
									
									dishesDataStr += String.format("%.2f", cheapricetotal);
								}
								dishesDataStr += "\r\n";
							}
						} else {
							if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}
					} else {
						dishesDataStr += "\r\n";
					}

				} else {
					// The number runs across both groups and meal ticket lines. Child lines take
					// no number.
					dishesnumber++;
					// This sums the package price of this row plus that of same-dish rows of the
					// bill not in the printed list. With flag 0 it uses getRpjiajiaamount,
					// otherwise getbackRpjiajiaamount.
					if (billdetailedlist.getPackageflag() == 1) {
						// 查询套餐金额
						if (billType == 0) {
							rpjiajiaAmount = billdetailedlistDao
									.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailedlist> billdetailedlistList = billdetailedlistDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailedlist> bs = billdetailedlistList.stream()
										.filter(i -> i.getDishesid() == billdetailedlist.getDishesid())
										.collect(Collectors.toList());
								for (Billdetailedlist b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailed> billdetailedlistList = billdetailedDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailed> bs = billdetailedlistList.stream()
										.filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid()))
										.collect(Collectors.toList());
								for (Billdetailed b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						}

					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(),
										dictionary.getDnname());
					}
					// Each label is put in front of the name, so the last one applied reads first.
					// A free, withdrawn row reads as the withdraw label, then the gift label, then
					// the name. The Benefit label, added last, is always first when present.
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(gift)")+dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(withdraw)")+dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(special)")+dishesName;
					}
					// 关联信息的组成满减
					if (billType == 0) {
						// Each numbered row can reset the subtotal labels, so the last row to set
						// them decides the wording. A full-cut row overrides the labels below.
						// Rows at discount 100 that are not member-discounted leave the labels as
						// they were.
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| billdetailedlist.getPrice() != billdetailedlist.getPricea())
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) {
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Participatinginmemberdiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(
									language.getLanguage(), language.getCountry(), "****Donotparticipateinmembershipdiscounts");
						} else if (billdetailedlist.getDiscount() != 100) {
							// 除整单打折，菜品单品打折
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofnonparticipatediscountsdishes");
						}
					} else {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| billdetailedlist.getPrice() != billdetailedlist.getPricea())
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) {
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Participatinginmemberdiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(
									language.getLanguage(), language.getCountry(), "****Donotparticipateinmembershipdiscounts");
						} else if (billdetailedlist.getDiscount() != 100) {
							// 除整单打折，菜品单品打折
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
							cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofdishesparticipatingindiscounts");
							notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
									language.getCountry(), "****Subtotalofnonparticipatediscountsdishes");
						}
					}
					if (billdetailedlist.getFullcutflag() == 1) {
						cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "****Subtotalofparticipateinthefullreductionofferdishes");
						notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "****Subtotalofnonparticipateinthefullreductionofferdishes");
					}
					if (billdetailedlist.getBuyagainflag() == 2) {
						dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "Benefit") + ")"+dishesName;
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.0);
						dishesTotalPrice = String.format("%.2f", 0.0);
						cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
					} else {
						// For a weighed dish, the weighed quantity czcount replaces the ordered
						// count.
						if (billdetailedlist.getIsnoweighing() == 1) {
							dishesCount = (billdetailedlist.getCzcount() == 0
									? billdetailedlist.getCount()
									: billdetailedlist.getCzcount());
							// First match wins. An overridden price (price differs from pricea)
							// beats single discount, free, and buy-again, so a free row with a
							// changed price still prints that price.
							if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {

								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/(double) 100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount
												* ComputeUtil.mul(billdetailedlist.getPricea(),
														(double) billdetailedlist.getBuyagaindiscount()/(double) 100) == 0
																? 0
																: dishesCount
																		* ComputeUtil.mul(billdetailedlist.getPricea(),
																						(double) billdetailedlist.getBuyagaindiscount()/(double) 100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								// Here price equals pricea, because any difference took the first
								// branch. Showing pricea while multiplying by price gives the same
								// figures.
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							cheapricetotal += Double.parseDouble(dishesTotalPrice);
						} else {
							dishesCount = billdetailedlist.getCount();
							if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount * ComputeUtil.mul(billdetailedlist.getPricea(),
												(double)billdetailedlist.getBuyagaindiscount() / (double)100) == 0
														? 0
														: dishesCount
																* ComputeUtil.mul(billdetailedlist.getPricea(),
																		(double) billdetailedlist.getBuyagaindiscount() / (double) 100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							cheapricetotal += Double.parseDouble(dishesTotalPrice);
						}
					}
					// With printBlName 1 and handleDb false, the category name, amount and width
					// come from the row's rcInformation JSON, under keys dishestypem,
					// dishesamounts and dishescountm. These overwrite rcAmount and categorysize. A
					// row with empty rcInformation keeps the previous values.
					if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
						if (printBlName == 1 && !handleDb) {
							if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
								JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
								rcName = rcInfoObj.getString("dishestypem");
								rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
								categorysize = rcInfoObj.getIntValue("dishescountm");
							}
						}else {
							// Categories group by parent (fatherid), so rows must arrive ordered
							// by category to get one subtotal each. For rows in A, A, B, the A
							// subtotal prints just before the first B row, and the B subtotal
							// prints after the group's last row.
							reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
							if (rcid == 0) {
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								// Amounts are parsed back from the two-decimal text, so every
								// total sums rounded line amounts. Count 3 at 3.333 adds 10.00,
								// not 9.999.
								rcAmount = Double.valueOf(dishesTotalPrice);
							} else if (rcid != reportcategory.getFatherid()) {
								blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(
										language.getLanguage(), language.getCountry(), "Subtotal")
										+ String.format("%.2f", rcAmount), categorysize);

								rcStr += "****" + rcName + languageDicService.getMessageSourceNameForPrint(
										language.getLanguage(), language.getCountry(), "Subtotal");
								rcStr += blankStr;
								rcStr += String.format("%.2f", rcAmount);
								rcStr += "\r\n";
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								rcAmount = Double.valueOf(dishesTotalPrice);
								dishesDataStr += rcStr;
							} else {
								rcAmount += Double.valueOf(dishesTotalPrice);
							}
						}

					}
					// For example, the third numbered dish reads "3." followed by its labels and
					// name.
					dishesName = dishesnumber + "." + dishesName;
					String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,
							language, blankStr);
					dishesDataStr += dishesNameAndBlank;
					// Each blank goes before its value so the columns line up at their right edge.
					// The widths are 5 for count, 8 for unit price and 9 for amount.
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr += blankStr;
					dishesDataStr += decimalFormat.format(dishesCount);

					// The unit-price column exists only on papertype 80, matching the header.
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr += blankStr;
						dishesDataStr += dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr += blankStr;
					dishesDataStr += dishesTotalPrice;
					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {
						// 打印分类
						if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
							// 有做法不打印小计
							dishesDataStr += "\r\n";
						} else {
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(cheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
									if (pdtype == 2) {
										dishesDataStr += cheaptotalstr+ "\u3000\u3000  " +blankStr;
									}else{
										dishesDataStr += cheaptotalstr+ blankStr;
									}
									dishesDataStr += String.format("%.2f", cheapricetotal);
								}
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}

					} else {
						dishesDataStr += "\r\n";
					}
				}
				// A practiceid of "0" means the row has no practice. Otherwise a practice line
				// follows the dish, and the subtotals for a group's last row are printed from
				// here.
				if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
					// 条加菜做法打印
					String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),language, "Practice:");
					
					if (!"".equals(prs)) {
						dishesName = prs;
						// A non-zero packagezfflag indents the practice line by one space.
						if(billdetailedlist.getPackagezfflag()!=0){
							dishesName = " " + prs;
						}
						
						// Practices on package children are priced at 0.00 and add nothing to the
						// totals.
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
								|| (billdetailedlist.getPackageitemid() != null
										&& !"".equals(billdetailedlist.getPackageitemid()))) {

							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.0);
							dishesTotalPrice = String.format("%.2f", 0.0);
							cheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
						} else {
							// practicetype 0 charges practiceamount per dish count. Any other type
							// charges per valuationcount. Example: amount 2, count 3 and
							// buyagaindiscount 50 give 3.00.
							if (billdetailedlist.getPracticetype() == 0)// 按照加菜加价
							{
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()
											* dishesCount * (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount);
								}
								// A free row's positive practice charge is zeroed only outside
								// packages (packagezfflag 0).
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								cheapricetotal += Double.parseDouble(dishesTotalPrice);
							} else {// 做法单价
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount);
								}
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								cheapricetotal += Double.parseDouble(dishesTotalPrice);
							}
						} 
						String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,language, blankStr);
						dishesDataStr += dishesNameAndBlank;
						if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
							if (papertype == 58) {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 14);
							} else {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 22);
							}
							dishesDataStr += blankStr;
							dishesDataStr += dishesTotalPrice;
						}
						// The practice charge counts toward both the category subtotal and the
						// group subtotal.
						rcAmount += Double.valueOf(dishesTotalPrice);
						// 存在第二语言
						if (secondLanguage != 0
								&& secondLanguage != language.getLanguageid()) {
							Language secondLan = languageDao.getLanguageByid(secondLanguage);
							prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),secondLan, "Practice:");
							dishesDataStr += "\r\n";
							dishesDataStr += prs;
						}
						// 是否为本组最后一道菜
						if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
								.equals(billdetailedlist.getBilldetailedid())) {
							// 打印分类
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
									if (!"".equals(cheaptotalstr)) {
										dishesDataStr += "\r\n";
										blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), cheapsize);
										if (pdtype == 2) {
											dishesDataStr += cheaptotalstr+ "\u3000\u3000  " +blankStr;
										}else{
											dishesDataStr += cheaptotalstr+ blankStr;
										}
										dishesDataStr += String.format("%.2f", cheapricetotal);
									}
								
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
				

						} else {
							dishesDataStr += "\r\n";
						}
					} 
				} 
			
				// The remark follows the row and its practice line, laid out to the paper width in
				// size. Rows skipped by continue get no remark.
				dishesDataStr = printCheckOutDishesRemark(printRemarkType, language,size, dishesDataStr, dishesRemark);
				
			}
			// rcid is reset so the plain group starts a new category. The first row's category
			// then re-seeds rcName and rcAmount.
			rcid = 0;
			// 非条价菜进行打印
			for (Billdetailedlist billdetailedlist : billdetaileds) {
				double rpjiajiaAmount = 0;
				String name = billdetailedlist.getDishesname();
				if (billdetailedlist.getMealmark() == 1) {

					// 按会员套票数据逐条打印未支付的餐品
					List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
							.getByBillForprint(billdetailedlist);

					if (billdetailedMember != null && billdetailedMember.size() > 0) {
						int isend = 0;

						double rcamountjl = rcAmount;
						rcAmount = 0;
						for (BilldetailedMember b : billdetailedMember) {
							// Unlike the discounted group, only paid tickets are dropped here.
							// Returned and zero-count tickets still print.
							if (b.getPayflag() == 1) {
								continue;
							}
							String printdishesinfo = "";

							Billdetailedlist billdetailed = new Billdetailedlist();
							billdetailed.setDishesname(b.getMembername() + "-" + name);
							getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed,
									isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
									billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());

							printdishesinfo = getnochaearpMealmarkdishes58(dishesTotalPrice, notcheapsize,
									categorylastsize, billdetaileds, Cheapbilldetaileds, categorysize, rcamountjl, rcName, rcid,
									billdetailed, flag, billType, dishesnumber, table, dstype, categoryFlag, papertype, pdtype,language);

							if (printdishesinfo != null && !"".equals(printdishesinfo)) {
								reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());

								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								if (b.getFreeflag()==1) {
									b.setPrice(0.0);
								}
								if (b.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice() * b.getDiscount() / 100);
								} else {
									dishesTotalPrice = String.format("%.2f",
											b.getMembernum() * b.getPrice() == 0 ? 0
													: b.getMembernum() * b.getPrice());
								}

								if (dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
									rcAmount = rcAmount + Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
								}
								dishesnumber++;
								dishesDataStr += printdishesinfo;

								if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid())) {
									dishesDataStr += "\r\n";
								}

							}
						}
					}
					continue;
				} else if (billdetailedlist.getMealmark() == 2) {

					// null and "" both mean no parent for the checks below, so this matches the
					// empty string used in the discounted loop.
					billdetailedlist.setPackageitemid(null);
					billdetailedlist.setPricea(0.0);
					billdetailedlist.setPrice(0.0);
					billdetailedlist.setPracticeamount(0.0);
				}
				rcStr = "";
				dishesName = "";
				String dishesRemark = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				// 称重类型在称重后才进行打印
				if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
						|| (flag == 0 && billdetailedlist.getCount() <= 0)) {
					continue;
				}
				dishesName += billdetailedlist.getDishesname();
				dishesRemark = billdetailedlist.getRemark();
				if (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
					dishesName = "-"+dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					if (billdetailedlist.getFreeflag() == 1) {
						dishesTotalPrice =String.format("%.2f", 0.0);
					} else
					if (billdetailedlist.getDandiscountflag() == 1) {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* (billdetailedlist.getDiscount() / 100));
					} else if (billdetailedlist.getBuyagainflag() == 2) {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount
												* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
					} else {
						dishesTotalPrice = String.format("%.2f",
								billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
										: billdetailedlist.getRpjiajiaamount() * dishesCount);
					}
					notcheapricetotal += Double.parseDouble(dishesTotalPrice);
					rcAmount += Double.parseDouble(dishesTotalPrice);
					if (papertype == 58) {
						dishesName = dishesName.length() > 10 ? (dishesName.substring(0, 10)) : dishesName;
					} else {
						dishesName = dishesName.length() > 14 ? (dishesName.substring(0, 14)) : dishesName;
					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(),
										dictionary.getDnname());
						
					}
					dishesName += "×" + decimalFormat.format(dishesCount);
					dishesDataStr += dishesName;
					if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
						if (papertype == 58) {
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 31);
						} else {
							blankStr = ComputeUtil.getBlank(dishesName + dishesTotalPrice, 39);
						}
						dishesDataStr += blankStr;
						dishesDataStr += dishesTotalPrice;
					}

					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += "  " + languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {

						if (Cheapbilldetaileds.size() > 0) {
							if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(notcheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
											notcheapsize);
									if (pdtype == 2) {
										dishesDataStr += notcheaptotalstr+ "\u3000    " +blankStr;
									}else{
										dishesDataStr += notcheaptotalstr+ blankStr;
									}
									dishesDataStr += String.format("%.2f", notcheapricetotal);
								}

							}
						} else {
							if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}

					} else {
						dishesDataStr += "\r\n";
					}
				} else {
					dishesnumber++;
					// 打印套餐
					if (billdetailedlist.getPackageflag() == 1) {
						// 查询套餐金额
						if (billType == 0) {
							rpjiajiaAmount = billdetailedlistDao
									.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailedlist> billdetailedlistList = billdetailedlistDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailedlist> bs = billdetailedlistList.stream()
										.filter(i -> i.getDishesid() == billdetailedlist.getDishesid())
										.collect(Collectors.toList());
								for (Billdetailedlist b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedlistDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							if (billdetailedlist.getCount() > 1.0f) {
								List<Billdetailed> billdetailedlistList = billdetailedDao
										.getByBillid(billdetailedlist.getBillid());
								List<Billdetailed> bs = billdetailedlistList.stream()
										.filter(i -> i.getDishesid().equals(billdetailedlist.getDishesid()))
										.collect(Collectors.toList());
								for (Billdetailed b : bs) {
									if (!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										if (flag == 0) {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										} else {
											List<Billdetailedlist> ishavelist = billdetailedlists.stream()
													.filter(i -> i.getBilldetailedid().equals(b.getBilldetailedid()))
													.collect(Collectors.toList());
											double rpjiajiaAmountnew = billdetailedDao
													.getbackRpjiajiaamount(b.getBilldetailedid());
											if (ishavelist == null || ishavelist.size() == 0) {
												rpjiajiaAmount += rpjiajiaAmountnew;
											}
										}
									}
								}
							}
						}

					}

					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
					// 判断是否是多属性
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/"+languageDicService.baseDataTranslate(language.getLanguageid(), "dictionary", dictionary.getDnid(),
										dictionary.getDnname());
					}
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(gift)")+dishesName;
					}
					// Full-cut rows reach this group only when the bill has meal rows and every
					// row lands here. Only this group gives them the full label.
					if (billdetailedlist.getFullcutflag() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(full)")+dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(withdraw)")+dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),
								"(special)")+dishesName;
					}
					// 关联信息的组成满减
					if (billType == 0) {
						// The discount label goes only to rows that are not member-discounted,
						// have a discount other than 100, and are single-discounted or have
						// buyagainflag 1. This loop never sets notcheaptotalstr, so its group
						// subtotal uses whatever the discounted loop left.
						if ((dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| billdetailedlist.getPrice() != billdetailedlist.getPricea())
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) != true
								&& billdetailedlist.getDiscount() != 100) {
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
						}
					} else {
						if ((dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| billdetailedlist.getPrice() != billdetailedlist.getPricea())
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
								&& billdetailedlist.getDandiscountflag() != 1) != true
								&& billdetailedlist.getDiscount() != 100) {
							if (billdetailedlist.getDandiscountflag() == 1
									|| billdetailedlist.getBuyagainflag() == 1) {
								dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "(discount)")+dishesName;
							}
						}
					}
					if (billdetailedlist.getBuyagainflag() == 2) {
						dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
								language.getCountry(), "Benefit") + ")"+dishesName;
					}
					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.0);
						dishesTotalPrice = String.format("%.2f", 0.0);
						notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
					} else {
						// 称重
						if (billdetailedlist.getIsnoweighing() == 1) {
							dishesCount = (billdetailedlist.getCzcount() == 0
									? billdetailedlist.getCount()
									: billdetailedlist.getCzcount());
							if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {

								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount
												* ComputeUtil.mul(billdetailedlist.getPricea(),
														(double) billdetailedlist.getBuyagaindiscount()/ (double)100) == 0
																? 0
																: dishesCount
																		* ComputeUtil.mul(billdetailedlist.getPricea(),
																		(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							notcheapricetotal += Double.parseDouble(dishesTotalPrice);
						} else {
							dishesCount = billdetailedlist.getCount();
							if (billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
								dishesPrice = String.format("%.2f", billdetailedlist.getPrice());
								dishesTotalPrice = String.format("%.2f",
										dishesCount * billdetailedlist.getPrice() == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							} else if (billdetailedlist.getDandiscountflag() == 1) {
								dishesPrice = String.format("%.2f",
										ComputeUtil.sub(billdetailedlist.getPricea(), ComputeUtil.mul(
												(100 - billdetailedlist.getDiscount()) / 100, billdetailedlist.getPricea())));
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount,
												ComputeUtil.sub(billdetailedlist.getPricea(),
														ComputeUtil.mul((100 - billdetailedlist.getDiscount()) / 100,
																billdetailedlist.getPricea()))));
							} else if (billdetailedlist.getFreeflag() == 1) {
								// 免单
								dishesPrice = "0.00";
								dishesTotalPrice = "0.00";
							} else if (billdetailedlist.getBuyagainflag() == 2) {
								// 优惠再买
								dishesPrice = String.format("%.2f",
										ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
								dishesTotalPrice = String.format("%.2f",
										dishesCount * ComputeUtil.mul(billdetailedlist.getPricea(),
												(double) billdetailedlist.getBuyagaindiscount()/ (double)100) == 0
														? 0
														: dishesCount
																* ComputeUtil.mul(billdetailedlist.getPricea(),
																		(double) billdetailedlist.getBuyagaindiscount()/ (double)100));
							} else {
								dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
								dishesTotalPrice = String.format("%.2f",
										ComputeUtil.mul(dishesCount, billdetailedlist.getPrice()) == 0 ? 0
												: dishesCount * billdetailedlist.getPrice());
							}
							notcheapricetotal += Double.parseDouble(dishesTotalPrice);
						}
					}

					if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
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
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								rcAmount = Double.valueOf(dishesTotalPrice);
							} else if (rcid != reportcategory.getFatherid()) {
								blankStr = ComputeUtil
										.getBlank(
												rcName + languageDicService
														.getMessageSourceNameForPrint(language.getLanguage(),
																language.getCountry(), "Subtotal")
														+ String.format("%.2f", rcAmount),
												categorysize);

								rcStr += "****" + rcName + languageDicService.getMessageSourceNameForPrint(
										language.getLanguage(), language.getCountry(), "Subtotal");
								rcStr += blankStr;
								rcStr += String.format("%.2f", rcAmount);
								rcStr += "\r\n";
								rcid = reportcategory.getFatherid();
								rcName = languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory", reportcategory.getFatherid(),
										reportcategory.getFathername());
								rcAmount = Double.valueOf(dishesTotalPrice);
								dishesDataStr += rcStr;
							} else {
								rcAmount += Double.valueOf(dishesTotalPrice);
							}
						}
					}
					dishesName = dishesnumber + "." + dishesName;
					String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,language, blankStr);
					dishesDataStr += dishesNameAndBlank;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr += blankStr;
					dishesDataStr += decimalFormat.format(dishesCount);

					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr += blankStr;
						dishesDataStr += dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr += blankStr;
					dishesDataStr += dishesTotalPrice;
					if (secondLanguage != 0
							&& secondLanguage != language.getLanguageid()) {
						dishesDataStr += "\r\n";
						dishesDataStr += languageDicService.baseDataTranslate(secondLanguage, "dishes",
								billdetailedlist.getDishesid(), billdetailedlist.getDishesname());
					}
					if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
							.equals(billdetailedlist.getBilldetailedid())) {
						if (Cheapbilldetaileds.size() > 0) {
							if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
								// 底部打印条价菜小计
								if (!"".equals(notcheaptotalstr)) {
									dishesDataStr += "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
											notcheapsize);
									if (pdtype == 2) {
										dishesDataStr += notcheaptotalstr+ "\u3000    " +blankStr;
									}else{
										dishesDataStr += notcheaptotalstr+ blankStr;
									}
									dishesDataStr += String.format("%.2f", notcheapricetotal);
								}
							}
						} else {
							if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
								dishesDataStr += "\r\n";
							} else {
								if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
									dishesDataStr += "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(
											rcName + languageDicService.getMessageSourceNameForPrint(
													language.getLanguage(), language.getCountry(), "Subtotal")
													+ String.format("%.2f", rcAmount),
											categorylastsize);
									rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
											language.getCountry(), "Subtotal");

									rcStr += blankStr;
									rcStr += String.format("%.2f", rcAmount);
									dishesDataStr += rcStr;
								}
							}
						}

					} else {
						dishesDataStr += "\r\n";
					}

				}
				if (Objects.equals(billdetailedlist.getPracticeid(), "0") != true) {
					// 条加菜做法打印
					String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),language, "Practice:");
					// practice is the object created at the top and never reassigned, so this
					// block runs whenever practiceid is not "0", even when the practice text is
					// empty.
					if (practice != null) {

						dishesName = prs;
						if(billdetailedlist.getPackagezfflag()!=0){
							dishesName = " " + prs;
						}
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
								|| (billdetailedlist.getPackageitemid() != null
										&& !"".equals(billdetailedlist.getPackageitemid()))) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.0);
							dishesTotalPrice = String.format("%.2f", 0.0);
							notcheapricetotal += Double.parseDouble(String.format("%.2f", 0.0));
						} else {
							if (billdetailedlist.getPracticetype() == 0)// 按照加菜加价
							{
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount()
											* dishesCount * (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount);
								}
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								notcheapricetotal += Double.parseDouble(dishesTotalPrice);
							} else {// 做法单价
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							
								if (billdetailedlist.getDandiscountflag() == 1) {
									dishesTotalPrice = String.format("%.2f",
											ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount)
									* (billdetailedlist.getDiscount() / 100));
								} else if (billdetailedlist.getBuyagainflag() == 2) {
									dishesTotalPrice = String.format("%.2f",
											billdetailedlist.getPracticeamount() * dishesCount
													* ((double) billdetailedlist.getBuyagaindiscount() / (double) 100));
								} else {
									dishesTotalPrice = String.format("%.2f",
											ComputeUtil.mul(billdetailedlist.getPracticeamount(), dishesCount));
								}
								if (billdetailedlist.getFreeflag() == 1
										&& billdetailedlist.getPracticeamount() > 0
										&& billdetailedlist.getPackagezfflag() == 0) {
									dishesTotalPrice = String.format("%.2f", 0.0);
								}
								notcheapricetotal += Double.parseDouble(dishesTotalPrice);
							}
						} 
						String dishesNameAndBlank = dishesNameForPrintControl(dishesName, papertype, pdtype,language, blankStr);
						dishesDataStr += dishesNameAndBlank;
						if (!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
							if (papertype == 58) {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 14);
							} else {
								blankStr = ComputeUtil.getBlank(dishesTotalPrice, 22);
							}
							dishesDataStr += blankStr;
							dishesDataStr += dishesTotalPrice;
						}
						rcAmount += Double.valueOf(dishesTotalPrice);
						// 存在第二语言
						if (secondLanguage != 0
								&& secondLanguage != language.getLanguageid()) {
							Language secondLan = languageDao.getLanguageByid(secondLanguage);
							prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),secondLan, "Practice:");
							dishesDataStr += "\r\n";
							dishesDataStr += prs;
						}
						// 是否为本组最后一道菜
						if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
								.equals(billdetailedlist.getBilldetailedid())) {
							// 打印分类
							if (categoryFlag == 1) {// 分类统计-如果FatherreportcategoryID不为空则使用父类ID
								dishesDataStr += "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(
										rcName + languageDicService.getMessageSourceNameForPrint(
												language.getLanguage(), language.getCountry(), "Subtotal")
												+ String.format("%.2f", rcAmount),
										categorylastsize);
								rcStr = rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
										language.getCountry(), "Subtotal");

								rcStr += blankStr;
								rcStr += String.format("%.2f", rcAmount);
								dishesDataStr += rcStr;
								// The plain-group subtotal prints only when the discounted group
								// has rows, so a single group shows no split subtotal.
								if (Cheapbilldetaileds.size() > 0) {

									if (!"".equals(notcheaptotalstr)) {
										dishesDataStr += "\r\n";
										blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
												notcheapsize);
										if (pdtype == 2) {
											dishesDataStr += notcheaptotalstr+ "\u3000    " +blankStr;
										}else{
											dishesDataStr += notcheaptotalstr+ blankStr;
										}
										dishesDataStr += String.format("%.2f", notcheapricetotal);
									}
								}
							
							} else {
								if (Cheapbilldetaileds.size() > 0) {
									if (!"".equals(notcheaptotalstr)) {
										dishesDataStr += "\r\n";
										blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal),
												notcheapsize);
										dishesDataStr += notcheaptotalstr+ blankStr;
										dishesDataStr += String.format("%.2f", notcheapricetotal);
									}
								}

							}
						} else {
							dishesDataStr += "\r\n";
						}
					} 
				}
				dishesDataStr = printCheckOutDishesRemark(printRemarkType, language,size, dishesDataStr, dishesRemark);
			}
		} 
		// 输出所有型号菜品明细
		if (!StringUtils.isEmpty(dishesDataStr) && dishesDataStr.endsWith("\r\n")) {
			dishesDataStr.substring(dishesDataStr.length() - 4);

		}
		// The whole text goes into a single DishesData remark inside a one-element JSON array. A
		// serialization failure returns "", the same as empty input.
		List<DishesData> dishesDatas = new ArrayList<>();
		DishesData dishesData = new DishesData();
		dishesData.setRemark(dishesDataStr);
		dishesDatas.add(dishesData);
		ObjectMapper mapper = new ObjectMapper();
		try {
			logger.info("打印菜品明细：{}", mapper.writeValueAsString(dishesDatas));
			return mapper.writeValueAsString(dishesDatas);
		} catch (JsonProcessingException e) {
			return "";
		}
	}
}
