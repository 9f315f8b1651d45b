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

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that renders the dish section of a checkout receipt as fixed-width plain text.
 * Column widths are counted in characters, and text length is judged by its GBK byte count. The
 * finished text is returned inside a one-element JSON array of DishesData.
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

	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;

	@Autowired
	private LanguageDao languageDao;

	@Autowired
	private LanguageDicService languageDicService;

	@Autowired
	private BillPrePrintService billPrePrintService;

    // flag=0为结账打印
	// flag=1为反结账打印
	// papertype纸张类型
	// printType 1 代表打印实价，否则打印原价
	// categoryflag类别打印标识
	// secondLanguage副语言
	private String getDishesDate2(int printBlName, int printRemarkType, boolean handleDb, Billlist billhui,
			List<Billdetailedlist> billdetailedlists, Table table, int flag, int billType, int categoryFlag,
			int papertype, Language language, int secondLanguage, int printType) {
		// Builds the dish block: a header row, a dash rule, then either the topping layout or two
		// groups. Cheapbilldetaileds holds lines that take part in a discount and billdetaileds
		// holds the rest; each group can end with category and group subtotal lines. The optional
		// trailing digits in this pattern drop zeros from quantities, so 2.0 prints as "2" and 1.5
		// as "1.5".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		// A null or empty list returns "" before any lookup, so billhui and language may be null
		// only in that case. Every other path dereferences them.
		if (billdetailedlists != null && billdetailedlists.size() != 0) {
			int pdtype = 0;
			// size is the line width in characters: 32 for papertype 58, and 40 for papertype 80
			// or any other value. It drives the dash rule and the right-aligned subtotal lines.
			int size = 40;
			if (papertype == 58) {
				size = 32;
			} else if (papertype == 80) {
				size = 40;
			}
			// Any positive meal flag on the bill becomes 1. The value is only passed on to
			// getBilldetaillist for per-member rows.
			int isglmealmark = 0;
			if (billhui.getMealflag() > 0) {
				isglmealmark = 1;
			}
			String dishesDataStr = "";
			Dictionary dictionary = new Dictionary();
			Practice p = new Practice();
			Reportcategory reportcategory = new Reportcategory();
			String dishesName = "";
			double dishesCount = 0.00;
			String dishesPrice = "";
			String dishesTotalPrice = "";
			String cheaptotalstr = "";
			String notcheaptotalstr = "";
			double cheaptotalprice = 0.00;
			double notcheaptotalprice = 0.00;
			int dishesnumber = 0;
			String blankStr = "";
			String rcStr = "";
			int rcid = 0;
			String rcName = "";//报表类别名称
			double rcAmount = 0.00;// 报表类别总合

			// 表头：菜名 数量 原价/会员价 金额
		      blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(),
		    		  language.getCountry(),"Dishname"), 9);
					dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Dishname");
					dishesDataStr = dishesDataStr + blankStr;
				    blankStr = ComputeUtil.getBlank("", 1);
				    dishesDataStr = dishesDataStr + blankStr;
				  
				    dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Quantity");
				    blankStr = ComputeUtil.getBlank("", 2);
					dishesDataStr = dishesDataStr + blankStr;
					
				    blankStr = ComputeUtil.getBlank("", 2);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Originalprice/memberprice");
				    blankStr = ComputeUtil.getBlank("", 3);
					dishesDataStr = dishesDataStr + blankStr;
					
				    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Amount"), 8);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Amount");
					dishesDataStr = dishesDataStr + "\r\n";
				
			// The loop runs while i <= size, so the rule is size + 1 dashes: 41 at width 40 and 33
			// at width 32.
			for (int i = 0; i <= size; i++) {
				dishesDataStr = dishesDataStr + "-";
			}

			dishesDataStr = dishesDataStr + "\r\n";
			
			// A single topping line (toppingflag 1) sends the whole list to getToppingDishesPrint,
			// and none of the grouping below runs. The second language is looked up only when
			// secondLanguage is non-zero; otherwise null is passed.
			if(billdetailedlists.stream().filter(i -> (i.getToppingflag() == 1)).count() > 0) {
				// 有加料菜品的单独处理
				dishesDataStr = dishesDataStr + billPrePrintService.getToppingDishesPrint(billdetailedlists, flag == 1, language, secondLanguage != 0 ? languageDao.getLanguageByid(secondLanguage) : null, categoryFlag == 1, papertype, true, false, 0, printType);
			}else {
				int dstype = 0;
				// dstype 3 is one of the conditions that places a line in the member-discount
				// group and picks the member-discount subtotal labels.
				dstype = billhui.getDstype();
				Bill bill = new Bill();
				Billlist billlist = new Billlist();
				if (handleDb == false) {
					if (billType == 0) {
						billlist = billhui;
					} else {
						BeanUtils.copyProperties(billhui, bill);
					}
				} else {
					if (billType == 0) {
						// When reading from the database, the bill id is taken from the first
						// line. All lines are expected to belong to that bill.
						billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
					} else {
						bill = billDao.get(billdetailedlists.get(0).getBillid());
					}
				}
				List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
				List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
				List<Billdetailedlist> mealdishes = new ArrayList<Billdetailedlist>();
				
				// If any line has mealmark 1, no split is made. Every line, children included,
				// goes to billdetaileds and Cheapbilldetaileds stays empty, so only the second
				// loop prints.
				mealdishes = billdetailedlists.stream().filter(i -> (i.getMealmark() == 1))
						.collect(Collectors.toList());
				// 多人套餐
				if (mealdishes.size() == 0) {
					for (Billdetailedlist billdetailedlist : billdetailedlists) {
						// Only top-level lines (empty packageitemid) are classified. Package
						// children are appended right after their parent so they print beneath it
						// and fall into the parent's group.
						if (billdetailedlist.getPackageitemid() == null || "".equals(billdetailedlist.getPackageitemid())) {
							// Classification is tried in order. Member discount (dstype 3,
							// discount not 100 or price differs from pricea, not free, not special
							// offer, not single-discounted) goes to the discount group. A discount
							// of exactly 100 without full-cut goes to the plain group, and so does
							// a single discount without full-cut. Everything else, including every
							// full-cut line, goes to the discount group. Example: discount 90,
							// dstype 2, dandiscountflag 0 lands in the discount group.
							if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
									|| billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
									&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
									&& billdetailedlist.getDandiscountflag() != 1) {
								Cheapbilldetaileds.add(billdetailedlist);
								if(billdetailedlist.getPackageflag() == 1) {
									Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															Cheapbilldetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															Cheapbilldetaileds.add(b) ;
														}
													}
												}
											}
										}
									}
									
								}
							}else if(billdetailedlist.getDiscount() == 100.0 && billdetailedlist.getFullcutflag() != 1) {
								billdetaileds.add(billdetailedlist) ;
								if(billdetailedlist.getPackageflag() == 1) {
									billdetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															billdetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															billdetaileds.add(b) ;
														}
													}
												}
											}
										}
									}
								}
							}else if(billdetailedlist.getDandiscountflag() == 1 && billdetailedlist.getFullcutflag() != 1) {
								billdetaileds.add(billdetailedlist) ;
								if(billdetailedlist.getPackageflag() == 1) {
									billdetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															billdetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															billdetaileds.add(b) ;
														}
													}
												}
											}
										}
									}
								}
							}else {
								Cheapbilldetaileds.add(billdetailedlist);
								if(billdetailedlist.getPackageflag() == 1) {
									Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(i -> (i.getPackageitemid().equals(billdetailedlist.getBilldetailedid()))).collect(Collectors.toList()));
									//结账时如果是多份（成人1，小孩1）单独处理
									if(billdetailedlist.getCount() >1) {
										for (Billdetailedlist b : billdetailedlists) {
											if (b.getPackagezfflag() == 2 || b.getPackagezfflag() == 1) {
												List<Billdetailedlist> a = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getPackageitemid()))).collect(Collectors.toList());
												if(a.size() == 0){
													if (billType == 0) {
														Billdetailedlist detailedlist = billdetailedlistDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															Cheapbilldetaileds.add(b) ;
														}
													}else {
														Billdetailed detailedlist = billdetailedDao.get(b.getPackageitemid()) ;
														if (detailedlist.getDishesid() == billdetailedlist.getDishesid()) {
															Cheapbilldetaileds.add(b) ;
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
				} else {
					billdetaileds.addAll(billdetailedlists);
				}

				// 参与优惠的菜品集合
				for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
					double rpjiajiaAmount = 0.00;
					String name = billdetailedlist.getDishesname();
					if (billdetailedlist.getMealmark() == 1) {
						List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
								.getByBillForprint(billdetailedlist);
						if (billdetailedMember != null && billdetailedMember.size() > 0) {
							double rcamountjl = rcAmount;
							rcAmount = 0;
							for (BilldetailedMember b : billdetailedMember) {
								if (b.getPayflag() == 1) {
									continue;
								} else {
									Billdetailedlist billdetailed  = new Billdetailedlist();
									billdetailed.setDishesname((b.getMembername()+"-"+name));
									getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
											billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
									String ptintdishesinfo = getCheapbilldetailist(dishesTotalPrice, size, 0, billdetaileds,Cheapbilldetaileds,0,
											rcamountjl, rcName, rcid, billdetailed, flag, billType ,dishesnumber, table, dstype, categoryFlag,papertype,printType);
									if (ptintdishesinfo != null && !"".equals(ptintdishesinfo)) {
										reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
										rcid = reportcategory.getFatherid();
										rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
										if (printType == 1) {
											if(b.getFreeflag() == 1) {
												dishesTotalPrice = "0.00";
											}else if(b.getDandiscountflag() == 1) {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()*(b.getDiscount()/100d)));
											}else {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()));
											}
										} else {
											dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPricea().doubleValue()==0d?0d:b.getMembernum()*b.getPricea().doubleValue()));
										}
										if(dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
											rcAmount += (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
										}
										dishesnumber++;

										dishesDataStr = dishesDataStr + ptintdishesinfo;
										if (Cheapbilldetaileds
												.get(Cheapbilldetaileds.size() - 1)
												.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
								}
							}
						}

					} else{
						// Lines with mealmark 2 are changed in place on the caller's objects. They
						// lose their package link and print as top-level lines with price,
						// original price and practice amount set to 0. The caller sees these
						// values after the method returns.
						if (billdetailedlist.getMealmark() == 2) {
							billdetailedlist.setPackageitemid(null);
							billdetailedlist.setPricea(0.00d);
							billdetailedlist.setPrice(0.00d);
							billdetailedlist.setPracticeamount(0.00d);
						} 
						
						// Per-line fields are reset here. The running state carries over from line
						// to line and must not be reset: dishesnumber, rcid, rcName, rcAmount,
						// cheaptotalprice and the two subtotal labels.
						rcStr = "";
						dishesName = "";
						String dishesRemark = "";
						dishesCount = 0.00;
						dishesPrice = "";
						dishesTotalPrice = "";
						blankStr = "";
						// Nothing prints for weigh-by-weight lines whose weighed count is 0. On a
						// first checkout (flag 0) lines with count 0 or less are also skipped. On
						// flag 1 negative counts print and get the withdraw marker.
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00)
								|| (flag == 0 && billdetailedlist.getCount() <= 0.00)) {
							// 不打印称重方式为重量打印，称重后的数量为0的菜品 //第一次结账，不打印数量为0的菜品
						} else {
							dishesName = dishesName + billdetailedlist.getDishesname();
							dishesRemark = billdetailedlist.getRemark();
					
							
							// Package children print on one compact line, "-name[/spec]×qty" with
							// the amount at the right. Their unit price is rpjiajiaamount: 0 when
							// free, reduced by the single discount otherwise. Example: 5.00 at
							// discount 80 gives 5.00 - 0.20 × 5.00 = 4.00.
							if(billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid())) {
								dishesName = "-"+dishesName;
								dishesCount = billdetailedlist.getCount();	
								if (billdetailedlist.getFreeflag() == 1) {
									dishesPrice = String.format("%.2f", 0d);
								}else if(billdetailedlist.getDandiscountflag() == 1) {
									dishesPrice = String.format("%.2f", ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getRpjiajiaamount())));
								}else {
									dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
								}
								// The ternary turns a product of -0.0 into 0, so "%.2f" prints
								// "0.00" and not "-0.00". Every count-times-price total below uses
								// the same guard.
								dishesTotalPrice = String.format("%.2f",(Double.parseDouble(dishesPrice)*dishesCount==0D?0D:Double.parseDouble(dishesPrice)*dishesCount));
								
								// Child amounts count toward both the group subtotal and the
								// current report-category subtotal.
								cheaptotalprice += Double.parseDouble(dishesTotalPrice);
								rcAmount += Double.parseDouble(dishesTotalPrice);
								
								// The name is cut to 14 characters before the spec and quantity
								// are appended, so the printed text can be longer than 14.
								dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								
								List<Menudishesprice> menudishesprice = menudishespriceDao
										.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
								// The spec name is added only when the dish has more than one
								// price on this menu.
								if (menudishesprice.size() > 1) {
									dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									dishesName = dishesName + "/"+languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dictionary.getDnid(),dictionary.getDnname());
								}
								dishesName = dishesName + "×" + decimalFormat.format(dishesCount);
								
								dishesDataStr = dishesDataStr + dishesName;
								// A zero amount is left off, so free children show only name×qty.
								// When an amount is shown, the name and amount are padded together
								// to 39 columns.
								if(!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
									blankStr = ComputeUtil.getBlank(dishesName+dishesTotalPrice, 39);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
								}
								// The second-language name goes on its own line, indented two
								// spaces. It prints only when a second language is set and differs
								// from the bill language.
								if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
									
									dishesDataStr = dishesDataStr +"\r\n";
									dishesDataStr = dishesDataStr + "  "+languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
								}
								
								// The last line of the discount group ends with a line break only
								// if practices follow or the plain group has lines. Otherwise the
								// block stays open for what comes next.
								if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid()))  {
									// Any practiceid other than "0", null included, takes the
									// practice branch.
									if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
										dishesDataStr = dishesDataStr + "\r\n";
									} else {
										if(billdetaileds != null && billdetaileds.size() > 0) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
								} else {
									dishesDataStr = dishesDataStr + "\r\n";
								}
								if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
									
									// An empty practice string prints nothing. The helper receives
									// the "Practice:" key, which it is given for the label.
									String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),language,"Practice:");
									if (!"".equals(prs)) {
										
										dishesName = " "+prs;
										// packageitemid is non-empty in this branch, so practices
										// on package children print without an amount and leave
										// the subtotals unchanged.
										if(StringUtils.isEmpty(billdetailedlist.getPackageitemid()) && billdetailedlist.getPracticeamount() != 0d) {
											//是否称重打印为重量方式且称重后为0数量不打印 或者套餐分组菜品打印为数量为0
											if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
												dishesCount = billdetailedlist.getCount();
												dishesPrice = String.format("%.2f", 0D);
												dishesTotalPrice = String.format("%.2f", 0D);
												
												cheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
											}else {
												if(billdetailedlist.getPracticetype() == 0) {
													dishesCount = billdetailedlist.getCount();
												}else {
													dishesCount = billdetailedlist.getValuationcount();
												}
												dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
												if (printType == 1) {
													if(billdetailedlist.getFreeflag() == 1) {
														dishesTotalPrice = String.format("%.2f",0d);
													}else if(billdetailedlist.getDandiscountflag() == 1) {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
													}else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
												} else {
													dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
												}
												cheaptotalprice += Double.parseDouble(dishesTotalPrice);
											}
										}else {
											dishesTotalPrice = "";
										}
										
										// The GBK byte length stands in for printed width: CJK
										// characters count 2 and ASCII 1. Up to 28 bytes fits on
										// one line padded to 31. Longer text is wrapped by
										// newlineDishesnameforpackage with 28/14, and the padding
										// is sized from the last wrapped piece. If GBK is
										// unavailable, gbkLen stays 0 and the text is padded as if
										// short.
										if (dishesName.length() > 14) {
											int gbkLen = 0;
											try {
												gbkLen = dishesName.getBytes("GBK").length;
											} catch (UnsupportedEncodingException e) {
											}
											if(gbkLen <= 28 ) {
												blankStr = ComputeUtil.getBlank(dishesName, 31);
											}else {
												if ("en".equals(language.getLanguage())) {
													blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
												}else {
													// The tail's start index is (gbkLen / 28) × 14
													// characters. Example: 20 CJK characters are 40
													// bytes; 40 / 28 = 1, so the padding is sized from
													// characters 14 onward, with four leading spaces.
													blankStr = ComputeUtil.getBlank("    "+dishesName.substring(gbkLen/28*14), 31);
												}
												dishesName = newlineDishesnameforpackage(dishesName,papertype,0,language,28,14);
											}
								    	   
								        } else {
								    	dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								    	blankStr = ComputeUtil.getBlank(dishesName, 31);
								        }
										
										
										
										dishesDataStr = dishesDataStr + dishesName;
										dishesDataStr = dishesDataStr + blankStr;
										
										if(!"".equals(dishesTotalPrice) && !"0d".equals(dishesTotalPrice)) {
											blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
											dishesDataStr = dishesDataStr + blankStr;
											dishesDataStr = dishesDataStr + dishesTotalPrice;
										}
									    // Practice amounts join the running category subtotal, so
									    // a category total includes its dishes' practices.
									    if (!StringUtils.isEmpty(dishesTotalPrice)) {
									    	rcAmount += Double.valueOf(dishesTotalPrice);
									    }
									    // After the last discount-group line, the category
									    // subtotal prints when categoryFlag is 1. The group
									    // subtotal prints only when the plain group is non-empty
									    // and a subtotal label was set.
									    if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
												.equals(billdetailedlist.getBilldetailedid()))  {
											if(billdetaileds != null && billdetaileds.size() > 0) {									
												 if(categoryFlag == 1) {
													 dishesDataStr = dishesDataStr + "\r\n";
													  // The "****" prefix is added to rcName itself. The
													  // plain group overwrites rcName when its first line
													  // restarts the category chain; a repeat here before
													  // that would stack the prefix.
													  rcName = "****" + rcName;
													  // The whole subtotal text, label plus amount, is
													  // padded to the full width, so the amount ends at
													  // column size.
													  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
														rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
														rcStr = rcStr + blankStr;
														rcStr = rcStr + String.format("%.2f", rcAmount);
														dishesDataStr = dishesDataStr + rcStr;
												  }	
													 if (!"".equals(cheaptotalstr)) {
															dishesDataStr = dishesDataStr + "\r\n";
															// The discount-group total is padded against 16
															// columns after its label, while the plain-group
															// total uses 14.
															blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
															dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f",cheaptotalprice);
														}			
												
												dishesDataStr = dishesDataStr + "\r\n";											
											}else {
												 if(categoryFlag == 1) {
													 dishesDataStr = dishesDataStr + "\r\n";
													  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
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
									
									if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										if(billdetaileds != null && billdetaileds.size() > 0) {
											if(categoryFlag == 1) {
												 rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
													dishesDataStr = dishesDataStr + "\r\n";
											  }
										    
										    if (!"".equals(cheaptotalstr)) {
												blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);
												dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
												dishesDataStr = dishesDataStr + String.format("%.2f",cheaptotalprice);
											    dishesDataStr = dishesDataStr + "\r\n";
											}				
											
										}else {
											 if(categoryFlag == 1) {
												 dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
											  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												dishesDataStr = dishesDataStr + rcStr;
											}											
									  }
									    
									}
									
								}
								
								
							}else {
									// Only top-level lines and member rows are numbered; package
									// children print without a number.
									dishesnumber++;
									// For a package parent, rpjiajiaAmount adds up the surcharge
									// of this line and of other lines of the same dish on the bill
									// that are not in the printed list. flag 0 reads current
									// values and flag 1 reads through getbackRpjiajiaamount. A
									// free line then drops the sum to 0; a single discount reduces
									// it, for example 20.00 at discount 85 gives 17.00.
									if(billdetailedlist.getPackageflag() == 1) {
									    if(billType == 0) {
									    	rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
									    	//计算多人餐餐价需乘份数
									    	if(billdetailedlist.getCount() > 1 ) {
									    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
										    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (i.getDishesid() == billdetailedlist.getDishesid())).collect(Collectors.toList());
										    	for (Billdetailedlist b : bs) {
										    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										    			if (flag == 0) {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			} else {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew =billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			}
										    		}
										    	}
									    	}
											if (billdetailedlist.getFreeflag() == 1) {
												rpjiajiaAmount = 0.00;
											}else if(billdetailedlist.getDandiscountflag() == 1) {
												rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
											}
									    }else {
									    	rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
									    	if(billdetailedlist.getCount() > 1 ) {
									    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
										    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (i.getDishesid() == billdetailedlist.getDishesid())).collect(Collectors.toList());
										    	for (Billdetailedlist b : bs) {
										    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
										    			if (flag == 0) {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			} else {
										    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
										    				double rpjiajiaAmountnew = billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
										    				if(ishavelist == null || ishavelist.size() == 0) {
										    					rpjiajiaAmount += rpjiajiaAmountnew;
										    				}
										    			}	
										    		}
										    		
										    	}
									    	}
											if (billdetailedlist.getFreeflag() == 1) {
												rpjiajiaAmount = 0.00;
											}else if(billdetailedlist.getDandiscountflag() == 1) {
												rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
											}
										}
									}
	
									// In this group the spec name is appended without translation.
									List<Menudishesprice> menudishesprice = menudishespriceDao
											.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
									if (menudishesprice.size() > 1) {
										dictionary = dictionaryDao.get(billdetailedlist.getDnid());
										dishesName = dishesName + "/" + dictionary.getDnname();
									}
									// Each marker is prepended, so later ones end up in front. A
									// free line with a negative count reads
									// "(withdraw)(gift)name". Discount, full-cut and benefit
									// markers go in front of that, and the sequence number goes
									// first of all.
									if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
										dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(gift)") + dishesName;
									}
									 if(billdetailedlist.getCount()<0) {
										 dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(withdraw)") + dishesName;
										}
									
									if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer()==1) {
										dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(special)") + dishesName;
									}
									// Both billType branches choose labels the same way. The
									// labels are sticky: a line that matches no condition keeps
									// the label set by an earlier line. A full-cut line overrides
									// both labels.
									if(billType == 0) {
										if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
												|| billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
												&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
												&& billdetailedlist.getDandiscountflag() != 1) {
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
											notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Donotparticipateinmembershipdiscounts");
										}else {
											if(billdetailedlist.getDiscount() != 100.0) {
												if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
													dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
												}
												cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
												notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
											}
										}
									}else {
										if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
												|| billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
												&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
												&& billdetailedlist.getDandiscountflag() != 1) {
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
											notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Donotparticipateinmembershipdiscounts");
										}else {
											if(billdetailedlist.getDiscount() != 100.0) {
												if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
													dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
												}
												cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
												notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofnonparticipatediscountsdishes");
											}
										}
									}
									//满减
									if(billdetailedlist.getFullcutflag() == 1)
									{
										cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
										notcheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofnonparticipateinthefullreductionofferdishes");
									}
									if(billdetailedlist.getBuyagainflag() ==2) {
										dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Benefit")+ ")"+dishesName;
									}
									if(billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount()==0){
										//不打印称重方式为重量打印，称重后的数量为0的菜品				
										dishesCount = billdetailedlist.getCount();
										dishesPrice = String.format("%.2f", "0.00"+"/"+"0.00");
										dishesTotalPrice = String.format("%.2f", 0D);
										
										cheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
									}else {
										// Weigh-by-weight lines use the weighed count when it is
										// non-zero.
										if(billdetailedlist.getIsnoweighing() == 1) {
											dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount() ;									
										}else {
											dishesCount = billdetailedlist.getCount();
										}
										double discountPrice = 0.00;
										// The price column shows "original/actual", with the first
										// matching rule winning. A price different from pricea
										// shows that price. A single discount shows pricea reduced
										// by the discount: 30.00 at discount 80 gives
										// "30.00/24.00". A free line shows "/0.00". Buy-again type
										// 2 shows pricea × buyagaindiscount/100: 30.00 at 50 gives
										// 15.00.
										if(billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
											discountPrice = billdetailedlist.getPrice();
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}else if(billdetailedlist.getDandiscountflag() == 1) {
											discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getPricea()));
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}else if(billdetailedlist.getFreeflag() == 1) {
											discountPrice = 0d;
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) +"/0.00";
										}else if(billdetailedlist.getBuyagainflag() ==2) {
											discountPrice = ComputeUtil.mul(billdetailedlist.getPricea(),(billdetailedlist.getBuyagaindiscount()/100d));
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}else {
											discountPrice = billdetailedlist.getPrice();
											dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										}
										// printType 1 multiplies by the actual price; any other
										// value multiplies by the original price. A negative
										// withdrawal count yields a negative amount that lowers
										// the group total: -1 × 24.00 prints "-24.00".
										if (printType == 1) {
											dishesTotalPrice = String.format("%.2f",(dishesCount*discountPrice==0D?0D:dishesCount*discountPrice));
										} else {
											dishesTotalPrice = String.format("%.2f",(dishesCount*billdetailedlist.getPricea()==0D?0D:dishesCount*billdetailedlist.getPricea()));
										}									
										cheaptotalprice += Double.parseDouble(dishesTotalPrice);
									}
									
									
								
									
									//获取报表类别名称
									if(categoryFlag == 1) {
										if(printBlName == 1 && handleDb == false) {
											if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
												JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
												rcName = rcInfoObj.getString("dishestypem");
												rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
											}
										}else {
											reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
											// rcid 0 marks the start of a chain; the first line
											// sets the parent, its translated name and the opening
											// amount.
											if (rcid == 0) {
												rcid = reportcategory.getFatherid();
												rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
												rcAmount = Double.valueOf(dishesTotalPrice);
											} else if (rcid != reportcategory.getFatherid()) {
												// The padding targets size - 4 because the "****"
												// prefix is added outside the measured text. The
												// end-of-group subtotals instead measure the prefix
												// as part of rcName.
												blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal")+String.format("%.2f", rcAmount), size - 4);				     
												rcStr = rcStr + "****" + rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												rcStr = rcStr + "\r\n";
												rcid = reportcategory.getFatherid();
												rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
												rcAmount = Double.valueOf(dishesTotalPrice);
												dishesDataStr = dishesDataStr + rcStr;
											} else {
												rcAmount += Double.valueOf(dishesTotalPrice);
											}
										}
									
									}

									// The number is prefixed as "3.name". The name is cut to 40
									// characters for English and to 20 for other languages,
									// matching the 2:1 byte ratio used for GBK widths in this
									// method. The name takes a line of its own.
									dishesName = dishesnumber+"."+dishesName;
									if ("en".equals(language.getLanguage())) {
										dishesName = dishesName.length() > 40 ? dishesName.substring(0, 40) : dishesName;
									}else {
										dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
									}
									blankStr = ComputeUtil.getBlank(dishesName, 40);
									dishesDataStr = dishesDataStr + dishesName;
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + "\r\n";
									if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
										
										dishesDataStr = dishesDataStr + languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
										dishesDataStr = dishesDataStr +"\r\n";
									}								
									
									// The second row is a 9-space indent, the quantity centred in
									// 7 columns, the price centred in 15, and the amount
									// right-aligned in 9.
									blankStr = ComputeUtil.getBlank("", 9);
									dishesDataStr = dishesDataStr + blankStr;
									
									blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
									int len = blankStr.length();
									// The padding is split in half with the odd space on the
									// right. With 5 padding spaces, 2 go before the value and 3
									// after.
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr +decimalFormat.format(dishesCount);
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
					    			
									blankStr = ComputeUtil.getBlank(dishesPrice, 15);
									len = blankStr.length();
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr + dishesPrice;
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
									
					    		    blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
							
									// Closing the last discount-group line follows the same
									// pattern as the children above. The plain group gets the
									// category and group subtotals here only when the line has no
									// practices; otherwise the practice block below prints them.
									if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
											dishesDataStr = dishesDataStr + "\r\n";
										} else if(billdetaileds.size() > 0) {
											if(categoryFlag == 1) {
												dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
											}		
										    if (!"".equals(cheaptotalstr)) {
										    	dishesDataStr = dishesDataStr + "\r\n";
										    	blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), 16);
						
												dishesDataStr = dishesDataStr + cheaptotalstr+blankStr;
								
												dishesDataStr = dishesDataStr + String.format("%.2f",cheaptotalprice);												
											}					
											dishesDataStr = dishesDataStr + "\r\n";
										} else if(categoryFlag == 1) {
											dishesDataStr = dishesDataStr + "\r\n";
											  rcName = "****" + rcName;
											  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												dishesDataStr = dishesDataStr + rcStr;
										}
									} else {
										dishesDataStr = dishesDataStr + "\r\n";
									}
									
									
									// A top-level practice line has a 9-character threshold and an
									// 18-byte GBK limit before wrapping. newlineDishesname is
									// always given pdtype 0 here.
									if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
										String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),language,"Practice:");
										if (!"".equals(prs)) {
											dishesName = prs;
											if(StringUtils.isEmpty(billdetailedlist.getPackageitemid()) && billdetailedlist.getPracticeamount() != 0d) {
												//是否称重打印为重量方式且称重后为0数量不打印 或者套餐分组菜品打印为数量为0
												if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
													dishesCount = billdetailedlist.getCount();
													dishesPrice = String.format("%.2f", 0D);
													dishesTotalPrice = String.format("%.2f", 0D);
													
													cheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
												}else {
													if(billdetailedlist.getPracticetype() == 0) {
														dishesCount = billdetailedlist.getCount();
													}else {
														dishesCount = billdetailedlist.getValuationcount();
													}
													dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
													if (printType == 1) {
														if(billdetailedlist.getFreeflag() == 1) {
															dishesTotalPrice = String.format("%.2f",0D);
														}else if(billdetailedlist.getDandiscountflag() == 1) {
															dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
														}else {
															dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
														}
													} else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
													cheaptotalprice += Double.parseDouble(dishesTotalPrice);
												}
											}else {
												dishesTotalPrice = "";
											}
											if (dishesName.length() > 9) {
												int gbkLen = 0;
												try {
													gbkLen = dishesName.getBytes("GBK").length;
												} catch (UnsupportedEncodingException e) {
												}
												if(gbkLen <= 18 ) {
													blankStr = ComputeUtil.getBlank(dishesName, 31);
												}else {
													if ("en".equals(language.getLanguage())) {
														blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
													}else {
														// The tail starts at (gbkLen / 18) × 9 characters.
														// Example: 30 bytes gives 30 / 18 = 1, so the
														// padding is sized from character 9 onward.
														blankStr = ComputeUtil.getBlank(dishesName.substring(gbkLen/18*9), 31);
													}
													dishesName = newlineDishesname(dishesName, papertype, 0,language,pdtype);
												}
										    } else {
										    	dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9)  : dishesName;
										    	
										    	blankStr = ComputeUtil.getBlank(dishesName, 31);
										    }
											dishesDataStr = dishesDataStr + dishesName;
											dishesDataStr = dishesDataStr + blankStr;
											if(!StringUtils.isEmpty(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
												blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
												dishesDataStr = dishesDataStr + blankStr;
												dishesDataStr = dishesDataStr + dishesTotalPrice;
											}
											if(!StringUtils.isEmpty(dishesTotalPrice)) {
										    	rcAmount += Double.valueOf(dishesTotalPrice);
											}
											
										    // Second-language practice names are rebuilt with the
										    // second Language and printed on a following line.
										    // That Language is loaded once per printed line.
										    if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
										    	Language secondLan = languageDao.getLanguageByid(secondLanguage);							
												prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),secondLan,"Practice:");
												dishesDataStr = dishesDataStr + "\r\n";
												dishesDataStr = dishesDataStr + prs ;
											}									
											// After the last discount-group line with practices,
											// the category subtotal always prints when
											// categoryFlag is 1. The group total prints only if
											// the plain group has lines.
											if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1).getBilldetailedid()
													.equals(billdetailedlist.getBilldetailedid()))  {
												
												  if(categoryFlag == 1) {
													  dishesDataStr = dishesDataStr + "\r\n";
													  rcName = "****" + rcName;
													  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
														rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
														rcStr = rcStr + blankStr;
														rcStr = rcStr + String.format("%.2f", rcAmount);
														dishesDataStr = dishesDataStr + rcStr;
												  }						    
												  if(billdetaileds != null && billdetaileds.size() > 0) {
													    if (!"".equals(cheaptotalstr)) {
													    	dishesDataStr = dishesDataStr + "\r\n";
													    	blankStr = ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice),16);							
															dishesDataStr = dishesDataStr + cheaptotalstr +blankStr;							
															dishesDataStr = dishesDataStr + String.format("%.2f", cheaptotalprice);
														}
													  dishesDataStr = dishesDataStr + "\r\n";		
												}
												
											} else {
												dishesDataStr = dishesDataStr + "\r\n";
											}
											
										}
										
									}
								}
							} 
									// The remark follows each printed line, after any subtotal
									// lines when the line closes the group. Skipped lines print no
									// remark.
									dishesDataStr = printCheckOutDishesRemark(printRemarkType, language, size, dishesDataStr, dishesRemark);
						}
				}
				
					// rcid is reset so the plain group restarts the category chain. Its first
					// categorised line overwrites rcAmount and rcName.
					rcid =0;
				// This loop mirrors the one above with notcheaptotalprice and the plain-group
				// labels. Here member rows (mealmark 1) can occur, because meal bills place every
				// line in this group.
				for (Billdetailedlist billdetailedlist : billdetaileds) {
					double rpjiajiaAmount = 0.00;
					String name = billdetailedlist.getDishesname();
					// Each member who has not paid (payflag other than 1) prints as "member-dish"
					// through getnoCheapbilldetailist. rcAmount restarts at 0 for these rows and
					// the earlier value is handed over as rcamountjl. The helper receives
					// dishesnumber before it is incremented.
					if (billdetailedlist.getMealmark() == 1) {
						List<BilldetailedMember> billdetailedMember = billdetailedMemberDao
								.getByBillForprint(billdetailedlist);
						if (billdetailedMember != null && billdetailedMember.size() > 0) {
							int isend = 0;
							double rcamountjl = rcAmount;
							rcAmount = 0;
							for (BilldetailedMember b : billdetailedMember) {
								if (b.getPayflag() == 1) {
									continue;
								} else {
									Billdetailedlist billdetailed  = new Billdetailedlist();
									billdetailed.setDishesname((b.getMembername()+"-"+name));
									getBilldetaillist(billdetailedlist.getRcid(), b, billdetailed, isglmealmark == 1 ? 1 : 0, billdetailedlist.getMenuid(),
											billdetailedlist.getDnid(), billdetailedlist.getSourcetableno());
									String printdishesinfo = getnoCheapbilldetailist(dishesTotalPrice,billdetailedlists, size, billdetaileds,Cheapbilldetaileds,
											rcamountjl, rcName, rcid, billdetailed, flag, billType ,dishesnumber, table, dstype, categoryFlag,papertype,printType);
									if (printdishesinfo != null && !"".equals(printdishesinfo)) {
										reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
										rcid = reportcategory.getFatherid();
										rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
										// A member row's amount with printType 1 is 0 when free.
										// With a single discount it is membernum × price ×
										// discount/100, for example 2 × 25.00 × 0.90 = 45.00.
										// Otherwise it is membernum × price. Any other printType
										// uses pricea.
										if (printType == 1) {
											if(b.getFreeflag() == 1) {
												dishesTotalPrice = "0.00";
											}else if(b.getDandiscountflag() == 1) {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()*(b.getDiscount()/100d)));
											}else {
												dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPrice().doubleValue()==0d?0d:b.getMembernum()*b.getPrice().doubleValue()));
											}
										} else {
											dishesTotalPrice = String.format("%.2f",(b.getMembernum()*b.getPricea().doubleValue()==0d?0d:b.getMembernum()*b.getPricea().doubleValue()));
										}
										if(dishesTotalPrice != null && !"".equals(dishesTotalPrice)) {
											rcAmount += (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
										}
										dishesnumber++;

										dishesDataStr = dishesDataStr + printdishesinfo;
										// Only the member rows of the group's last line get a
										// closing line break.
										if (billdetaileds
												.get(billdetaileds.size() - 1)
												.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
									
								}
							}
						}
						
					} else{
						if (billdetailedlist.getMealmark() == 2) {
							billdetailedlist.setPackageitemid(null);
							billdetailedlist.setPricea(0.00d);
							billdetailedlist.setPrice(0.00d);
							billdetailedlist.setPracticeamount(0.00d);
						} 
						rcStr = "";
						dishesName = "";
						String dishesRemark = "";
						dishesCount = 0.00;
						dishesPrice = "";
						dishesTotalPrice = "";
						blankStr = "";
						if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00)
								|| (flag == 0 && billdetailedlist.getCount() <= 0.00)) {
							// 不打印称重方式为重量打印，称重后的数量为0的菜品 //第一次结账，不打印数量为0的菜品
						} else {
							dishesName = dishesName + billdetailedlist.getDishesname();
							dishesRemark = billdetailedlist.getRemark();
							
							if( billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()) ) {
								dishesName = "-"+dishesName;
								dishesCount = billdetailedlist.getCount();	
								if (billdetailedlist.getFreeflag() == 1) {
									dishesPrice = String.format("%.2f", 0d);
								}else if(billdetailedlist.getDandiscountflag() == 1) {
									dishesPrice = String.format("%.2f", ComputeUtil.sub(billdetailedlist.getRpjiajiaamount(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getRpjiajiaamount())));
								}else {
									dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
								}
								dishesTotalPrice = String.format("%.2f",(Double.parseDouble(dishesPrice)*dishesCount==0D?0D:Double.parseDouble(dishesPrice)*dishesCount));
								
								notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
								rcAmount += Double.parseDouble(dishesTotalPrice);
											
								dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								
								List<Menudishesprice> menudishesprice = menudishespriceDao
										.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
								if (menudishesprice.size() > 1) {
									dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									dishesName = dishesName + "/" + dictionary.getDnname();
								}
								dishesName = dishesName + "×" + decimalFormat.format(dishesCount);
								
								dishesDataStr = dishesDataStr + dishesName;
								if(!"".equals(dishesTotalPrice) && !"0.00".equals(dishesTotalPrice)) {
									blankStr = ComputeUtil.getBlank(dishesName+dishesTotalPrice, 39);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
								}
						
								if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
									
									dishesDataStr = dishesDataStr +"\r\n";
									dishesDataStr = dishesDataStr + "  "+languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
								}
							
								
								// The last plain-group child ends its line when practices follow
								// or the discount group printed above.
								if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid()))  {
									if (!Objects.equals(billdetailedlist.getPracticeid(), "0")||Cheapbilldetaileds.size()>0) {
										dishesDataStr = dishesDataStr + "\r\n";
									} 
								} else {
									dishesDataStr = dishesDataStr + "\r\n";
								}
								if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
									String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),language,"Practice:");
									
									if (!"".equals(prs)) {
										dishesName = " "+prs;
										if(StringUtils.isEmpty(billdetailedlist.getPackageitemid()) && billdetailedlist.getPracticeamount() != 0d) {
											//是否称重打印为重量方式且称重后为0数量不打印
											if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
												dishesCount = billdetailedlist.getCount();
												dishesPrice = String.format("%.2f", 0D);
												dishesTotalPrice = String.format("%.2f", 0D);
												
												notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
											}else {
												if(billdetailedlist.getPracticetype() == 0) {
													dishesCount = billdetailedlist.getCount();
												}else {
													dishesCount = billdetailedlist.getValuationcount();
												}
												dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
												if (printType == 1) {
													if(billdetailedlist.getFreeflag() == 1) {
														dishesTotalPrice = String.format("%.2f",0D);
													}else if(billdetailedlist.getDandiscountflag() == 1) {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
													}else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
												} else {
													dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
												}
												notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
											}
										}else {
											dishesTotalPrice = "";
										}
										if (dishesName.length() > 14) {
											int gbkLen = 0;
											try {
												gbkLen = dishesName.getBytes("GBK").length;
											} catch (UnsupportedEncodingException e) {
											}
											// On papertype 58 a practice text stays on one line up
											// to 28 GBK bytes; on other paper the limit is 18
											// bytes. Both cases wrap and size the tail with the
											// 28/14 split.
											if(papertype == 58) {
												if(gbkLen <= 28 ) {
													blankStr = ComputeUtil.getBlank(dishesName, 31);
												}else {
													if ("en".equals(language.getLanguage())) {
														blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
													}else {
														blankStr = ComputeUtil.getBlank("    "+dishesName.substring(gbkLen/28*14), 31);
													}
													dishesName = newlineDishesnameforpackage(dishesName,papertype,0,language,28,14);
												}
											}else {
												if(gbkLen <= 18 ) {
													blankStr = ComputeUtil.getBlank(dishesName, 31);
												}else {
													if ("en".equals(language.getLanguage())) {
														blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
													}else {
														blankStr = ComputeUtil.getBlank("    "+dishesName.substring(gbkLen/28*14), 31);
													}
													dishesName = newlineDishesnameforpackage(dishesName,papertype,0,language,28,14);
												}
											}
								    	   
								        } else {
								      	dishesName = dishesName.length() > 14 ? dishesName.substring(0, 14)  : dishesName;
								      	blankStr = ComputeUtil.getBlank(dishesName, 31);
								        }
										
										dishesDataStr = dishesDataStr + dishesName;
										dishesDataStr = dishesDataStr + blankStr;
										if(!"".equals(dishesTotalPrice) && !"0d".equals(dishesTotalPrice)) {
											blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
											dishesDataStr = dishesDataStr + blankStr;
											dishesDataStr = dishesDataStr + dishesTotalPrice;
										}
									    if (!StringUtils.isEmpty(dishesTotalPrice)) {
									    	rcAmount += Double.valueOf(dishesTotalPrice);
									    }
									    
										if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
												.equals(billdetailedlist.getBilldetailedid()))  {
											
											if(categoryFlag == 1) {
												  dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
												  // The plain-group total prints only when the
												  // discount group is non-empty, padded against 14
												  // columns.
												  if (Cheapbilldetaileds.size() > 0) {
														if (!"".equals(notcheaptotalstr)) {
															dishesDataStr = dishesDataStr + "\r\n";
															blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
															dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
														}
													}
													
											}else {
											     if (Cheapbilldetaileds.size() > 0) {
											    	// 计算非参与折扣的合计
														if (!"".equals(notcheaptotalstr)) {														
															dishesDataStr = dishesDataStr + "\r\n";
															blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
															dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
														}
													}
							              }					
											
										} else {
											dishesDataStr = dishesDataStr + "\r\n";
										}
										
									    
									}
									
								} else {
									
									if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										 if(categoryFlag == 1) {
											 if(Cheapbilldetaileds.size() > 0) {
												 rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
													// 计算非参与折扣的合计
													if (!"".equals(notcheaptotalstr)) {	
														dishesDataStr = dishesDataStr + "\r\n";
														blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
														dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
														dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
													}
											 }else {
												 dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + "小计" +String.format("%.2f", rcAmount), size);				     
													rcStr = rcName+"小计";
													rcStr = rcStr + blankStr;
													rcStr = rcStr + String.format("%.2f", rcAmount);
													dishesDataStr = dishesDataStr + rcStr;
											 }
									    }else {
									    	if(Cheapbilldetaileds.size() > 0) {
												// 计算非参与折扣的合计
												if (!"".equals(notcheaptotalstr)) {
													blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
													dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
													dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
												}
											}
									    }
									}
								}								
								
							}else {
								dishesnumber++;
								if(billdetailedlist.getPackageflag() == 1) {
								    if(billType == 0) {
								    	rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
								    	if(billdetailedlist.getCount() > 1 ) {
								    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
									    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (i.getDishesid() == billdetailedlist.getDishesid())).collect(Collectors.toList());
									    	for (Billdetailedlist b : bs) {
									    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
									    			if (flag == 0) {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			} else {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			}	
									    		}
									    		
									    	}
								    	}
										if (billdetailedlist.getFreeflag() == 1) {
											rpjiajiaAmount = 0.00;
										}else if(billdetailedlist.getDandiscountflag() == 1) {
											rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
										}
								    }else {
								    	rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
								    	if(billdetailedlist.getCount() > 1 ) {
								    		List<Billdetailedlist> billdetailedlistList = billdetailedlistDao.getByBillid(billdetailedlist.getBillid());
									    	List<Billdetailedlist> bs = billdetailedlistList.stream().filter(i -> (i.getDishesid() == billdetailedlist.getDishesid())).collect(Collectors.toList());
									    	for (Billdetailedlist b : bs) {
									    		if(!b.getBilldetailedid().equals(billdetailedlist.getBilldetailedid())) {
									    			if (flag == 0) {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			} else {
									    				List<Billdetailedlist> ishavelist = billdetailedlists.stream().filter(i -> (i.getBilldetailedid().equals(b.getBilldetailedid()))).collect(Collectors.toList());
									    				double rpjiajiaAmountnew =billdetailedlistDao.getbackRpjiajiaamount(b.getBilldetailedid());
									    				if(ishavelist == null || ishavelist.size() == 0) {
									    					rpjiajiaAmount += rpjiajiaAmountnew;
									    				}
									    			}	
									    		}
									    		
									    	}
								    	}
										if (billdetailedlist.getFreeflag() == 1) {
											rpjiajiaAmount = 0.00;
										}else if(billdetailedlist.getDandiscountflag() == 1) {
											rpjiajiaAmount = ComputeUtil.sub(rpjiajiaAmount, ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),rpjiajiaAmount));
										}
									}
								}

								List<Menudishesprice> menudishesprice = menudishespriceDao
										.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());
								if (menudishesprice.size() > 1) {
									dictionary = dictionaryDao.get(billdetailedlist.getDnid());
									dishesName = dishesName + "/"+languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",dictionary.getDnid(),dictionary.getDnname());
								}
								if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
									dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(gift)") + dishesName;
								}
								
								 if(billdetailedlist.getCount()<0) {
									 dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(withdraw)") + dishesName;
									}
								
								if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer()==1) {
									dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(special)") + dishesName;
								}
								if(billType == 0) {
									if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
											|| billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
											&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
											&& billdetailedlist.getDandiscountflag() != 1) {
										cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
									}else {
										if(billdetailedlist.getDiscount() != 100.0) {
											if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
												dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
											}
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
										}
									}
								}else {
									if (dstype == 3 && (billdetailedlist.getDiscount() != 100.0
											|| billdetailedlist.getPrice() != billdetailedlist.getPricea()) && billdetailedlist.getFreeflag() == 0
											&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)
											&& billdetailedlist.getDandiscountflag() != 1) {
										cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Participatinginmemberdiscounts");
									}else {
										if(billdetailedlist.getDiscount() != 100.0) {
											if (billdetailedlist.getDandiscountflag() == 1 || billdetailedlist.getBuyagainflag() ==1) {
												dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(discount)") + dishesName;
											}
											cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofdishesparticipatingindiscounts");
										}
									}
								}
								//满减
								if(billdetailedlist.getFullcutflag() == 1)
								{
									// In this group a full-cut line is also marked "(full)" and
									// sets only the participating label.
									dishesName = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"(full)") + dishesName;
									cheaptotalstr = languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"****Subtotalofparticipateinthefullreductionofferdishes");
								}
								if(billdetailedlist.getBuyagainflag() ==2) {
									dishesName = "(" + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Benefit")+ ")"+dishesName;
								}
								if(billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount()==0){
									//不打印称重方式为重量打印，称重后的数量为0的菜品		
									dishesCount = billdetailedlist.getCount();
									dishesPrice = String.format("%.2f", 0D);
									dishesTotalPrice = String.format("%.2f", 0D);
									
									notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
								}else {
									double discountPrice = 0.00;
									if(billdetailedlist.getIsnoweighing() == 1) {
										dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount() ;									
									}else {
										dishesCount = billdetailedlist.getCount();
									}
									if(billdetailedlist.getPrice() != billdetailedlist.getPricea()) {
										discountPrice = billdetailedlist.getPrice();
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
										
									}else if(billdetailedlist.getDandiscountflag() == 1) {
										discountPrice = ComputeUtil.sub(billdetailedlist.getPricea(),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),billdetailedlist.getPricea()));
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
									}else if(billdetailedlist.getFreeflag() == 1) {
										discountPrice = 0d;
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) +"/0.00";
									}else if(billdetailedlist.getBuyagainflag() ==2) {
										discountPrice = ComputeUtil.mul(billdetailedlist.getPricea(),(billdetailedlist.getBuyagaindiscount()/100d));
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
									}else {
										// The fallback uses pricea for the actual price, so
										// printType changes nothing for these lines.
										discountPrice = billdetailedlist.getPricea();
										dishesPrice = String.format("%.2f", billdetailedlist.getPricea())+"/"+String.format("%.2f", discountPrice);
									}
									if (printType == 1) {
										dishesTotalPrice = String.format("%.2f",(dishesCount*discountPrice==0D?0D:dishesCount*discountPrice));
									} else {
										dishesTotalPrice = String.format("%.2f",(dishesCount*billdetailedlist.getPricea()==0D?0D:dishesCount*billdetailedlist.getPricea()));
									}
									notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
								}
								
								//获取报表类别名称
								if(categoryFlag == 1) {
									if(printBlName == 1 && handleDb == false) {
										if (!StringUtils.isEmpty(billdetailedlist.getRcInformation())) {
											JSONObject rcInfoObj = JSON.parseObject(billdetailedlist.getRcInformation());
											rcName = rcInfoObj.getString("dishestypem");
											rcAmount = rcInfoObj.getDoubleValue("dishesamounts");
										}
									}else {
										reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
										if (rcid == 0) {
											rcid = reportcategory.getFatherid();
											rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
											rcAmount = Double.valueOf(dishesTotalPrice);
										} else if (rcid != reportcategory.getFatherid()) {
											blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal")+String.format("%.2f", rcAmount), size - 4);				     
											rcStr = rcStr + "****" + rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
											rcStr = rcStr + blankStr;
											rcStr = rcStr + String.format("%.2f", rcAmount);
											rcStr = rcStr + "\r\n";
											rcid = reportcategory.getFatherid();
											rcName = languageDicService.baseDataTranslate(language.getLanguageid(),"reportcategory",reportcategory.getFatherid(),reportcategory.getFathername());
											rcAmount = Double.valueOf(dishesTotalPrice);
											dishesDataStr = dishesDataStr + rcStr;
										} else {
											rcAmount += Double.valueOf(dishesTotalPrice);
										}
									}
								
								}
								

								dishesName = dishesnumber+"."+dishesName;
								if ("en".equals(language.getLanguage())) {
									dishesName = dishesName.length() > 40 ? dishesName.substring(0, 40) : dishesName;
								}else {
									dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;
								}
								blankStr = ComputeUtil.getBlank(dishesName, 40);
								dishesDataStr = dishesDataStr + dishesName;
								dishesDataStr = dishesDataStr + blankStr;
								dishesDataStr = dishesDataStr + "\r\n";
								
								if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
									
									dishesDataStr = dishesDataStr + languageDicService.baseDataTranslate(secondLanguage,"dishes",billdetailedlist.getDishesid(),billdetailedlist.getDishesname());
									dishesDataStr = dishesDataStr +"\r\n";
								}
								
									blankStr = ComputeUtil.getBlank("", 9);
									dishesDataStr = dishesDataStr + blankStr;
									
									blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);
									int len = blankStr.length();
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
					    			
									blankStr = ComputeUtil.getBlank(dishesPrice, 15);
									len = blankStr.length();
									dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									dishesDataStr = dishesDataStr + dishesPrice;
									if(len%2 == 0) {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2);
									} else {
										dishesDataStr = dishesDataStr + blankStr.substring(0, len/2) + " ";
									}
				    		    
									blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
									dishesDataStr = dishesDataStr + blankStr;
									dishesDataStr = dishesDataStr + dishesTotalPrice;
								
									
								if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
										.equals(billdetailedlist.getBilldetailedid()))  {
									if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
										dishesDataStr = dishesDataStr + "\r\n";
									} else {
										if(categoryFlag == 1) {
											dishesDataStr = dishesDataStr + "\r\n";
											  rcName = "****" + rcName;
											  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												rcStr = rcStr + blankStr;
												rcStr = rcStr + String.format("%.2f", rcAmount);
												dishesDataStr = dishesDataStr + rcStr;
										}						
										if(Cheapbilldetaileds.size() > 0) {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}
								} else {
									dishesDataStr = dishesDataStr + "\r\n";
								}
								
								
								if (!Objects.equals(billdetailedlist.getPracticeid(), "0")) {
									String prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),language,"Practice:");
									if (!"".equals(prs)) {
										dishesName = prs;
										// Unlike the discount group, this check does not test
										// packageitemid; it is always empty for top-level lines
										// here.
										if (billdetailedlist.getPracticeamount() != 0d) {
											//是否称重打印为重量方式且称重后为0数量不打印
											if((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0.00) || (billdetailedlist.getPackageitemid() != null && !"".equals(billdetailedlist.getPackageitemid()))) {
												dishesCount = billdetailedlist.getCount();
												dishesPrice = String.format("%.2f", 0D);
												dishesTotalPrice = String.format("%.2f", 0D);
												
												notcheaptotalprice += Double.parseDouble(String.format("%.2f", 0D));
											}else {
												if(billdetailedlist.getPracticetype() == 0) {
													dishesCount = billdetailedlist.getCount();
												}else {
													dishesCount = billdetailedlist.getValuationcount();
												}
												dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
												if (printType == 1) {
													if(billdetailedlist.getFreeflag() == 1) {
														dishesTotalPrice = String.format("%.2f",0D);
													}else if(billdetailedlist.getDandiscountflag() == 1) {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.sub(ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount),ComputeUtil.mul(((100-billdetailedlist.getDiscount())/100d),ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount))));
													}else {
														dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
													}
												} else {
													dishesTotalPrice = String.format("%.2f",ComputeUtil.mul(billdetailedlist.getPracticeamount(),dishesCount));
												}
												notcheaptotalprice += Double.parseDouble(dishesTotalPrice);
											}
										}else {
											dishesTotalPrice = "";
										}
										if (dishesName.length() > 9) {
											int gbkLen = 0;
											try {
												gbkLen = dishesName.getBytes("GBK").length;
											} catch (UnsupportedEncodingException e) {
											}
											if(gbkLen <= 18 ) {
												blankStr = ComputeUtil.getBlank(dishesName, 31);
											}else {
												if ("en".equals(language.getLanguage())) {
													blankStr = ComputeUtil.getBlank(makelinefeedend(dishesName), 31);
												}else {
													blankStr = ComputeUtil.getBlank(dishesName.substring(gbkLen/18*9), 31);
												}
												dishesName = newlineDishesname(dishesName, papertype, 0,language,pdtype);
											}
								    	   
								        } else {
								      	dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9)  : dishesName;
								      	blankStr = ComputeUtil.getBlank(dishesName, 31);

								        }
										dishesDataStr = dishesDataStr + dishesName;
										dishesDataStr = dishesDataStr + blankStr;
										if(!StringUtils.isEmpty(dishesTotalPrice)  && !"0.00".equals(dishesTotalPrice)) {
											blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
											dishesDataStr = dishesDataStr + blankStr;
											dishesDataStr = dishesDataStr + dishesTotalPrice;
										}
									    if (!StringUtils.isEmpty(dishesTotalPrice)) {
									    	rcAmount += Double.valueOf(dishesTotalPrice);
									    }
										if (secondLanguage != 0 && secondLanguage != language.getLanguageid()) {
											prs = getPraticenamesForPreOrCheckout(billdetailedlist.getPracticeid(),languageDao.getLanguageByid(secondLanguage),"Practice:");
											dishesDataStr = dishesDataStr + "\r\n";							
											
											dishesDataStr = dishesDataStr + prs ;							
											
										}
										if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
												.equals(billdetailedlist.getBilldetailedid()))  {
											
											  if(categoryFlag == 1) {
												  dishesDataStr = dishesDataStr + "\r\n";
												  rcName = "****" + rcName;
												  blankStr = ComputeUtil.getBlank(rcName + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal") +String.format("%.2f", rcAmount), size);				     
												  rcStr = rcName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Subtotal");
												  rcStr = rcStr + blankStr;
												  rcStr = rcStr + String.format("%.2f", rcAmount);
												  dishesDataStr = dishesDataStr + rcStr;
											  }						    
											  
												  if(Cheapbilldetaileds.size() > 0) {
														if (!"".equals(notcheaptotalstr)) {
															dishesDataStr = dishesDataStr + "\r\n";
															blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
															dishesDataStr = dishesDataStr + notcheaptotalstr +blankStr;
															dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
														}
												   }
											
										} else {
											dishesDataStr = dishesDataStr + "\r\n";
										}
									}									
									
								} else {
									// With no practices on the last plain line, only the
									// plain-group total follows. It is written on the current
									// line, without a break in front.
									if (billdetaileds.get(billdetaileds.size() - 1).getBilldetailedid()
											.equals(billdetailedlist.getBilldetailedid()))  {
										  if(Cheapbilldetaileds.size() > 0) {
												if (!"".equals(notcheaptotalstr)) {
													blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice),14);
													dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
													dishesDataStr = dishesDataStr + String.format("%.2f", notcheaptotalprice);
												}
										  }
									}
								}
							}
							dishesDataStr = printCheckOutDishesRemark(printRemarkType, language, size, dishesDataStr,dishesRemark);
						}
					}

				}

			}
			if(!StringUtils.isEmpty(dishesDataStr) && dishesDataStr.endsWith("\r\n")) {
				dishesDataStr.substring(dishesDataStr.length()-4);
			}
			// The whole block becomes the remark of a single DishesData. A Jackson serialisation
			// failure returns "", the same value as empty input.
			List<DishesData> dishesDatas = new ArrayList<DishesData>();
		    DishesData dishesData = new DishesData();

			dishesData.setRemark(dishesDataStr);
			dishesDatas.add(dishesData);
			ObjectMapper mapper = new ObjectMapper();
		    try {
				return mapper.writeValueAsString(dishesDatas);
			} catch (JsonProcessingException e) {
				return "";
			}
		}else{
			return "";
		}
		
	}
	

	// 结账打印菜品备注信息
	private String printCheckOutDishesRemark(int printRemarkType, Language language, int size, String dishesDataStr,
			String dishesRemark) {
		// Remarks print only when printRemarkType is 1 and the remark is non-empty. They always
		// start on a fresh line, carry the translated "[Notes]" label in front, and end with a
		// line break.
		if (printRemarkType == 1) {
			if (!StringUtils.isEmpty(dishesRemark)) {
				if (!dishesDataStr.endsWith("\r\n")) {
					dishesDataStr = dishesDataStr + "\r\n";
				}
				
				dishesRemark =languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"[Notes]") +dishesRemark;
				dishesDataStr = dishesDataStr + dishesRemark;
				dishesDataStr = dishesDataStr + "\r\n";
			}

		}
		return dishesDataStr;
	}


}
