package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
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
import com.norsavan.service.PrintCashierTaskService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that renders the dish lines of a cashier receipt as fixed-width text. All DAOs
 * are field-injected, so the class only works when the Spring container creates it.
 */
@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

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

	// 获取菜品打印数据

	private String getDishesDate(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table, int flag,
			int billType, int categoryFlag, int papertype) {
		// Builds the dish table in this order: header, discounted group, full-price group, with
		// optional category subtotals. The result is a one-element DishesData JSON array with the
		// text in remark. This pattern drops trailing zeros from counts, so 2.0 prints as "2" and
		// 1.5 as "1.5", which keeps the narrow quantity column short.
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

		// A null or empty list yields "", the same value returned when JSON serialization fails.
		if (billdetailedlists != null && billdetailedlists.size() != 0) {

			// Divider length is 41 dashes, or 32 for papertype 58. Only papertype 80 gets the unit
			// price column; every other value prints quantity and amount only.
			int size = 41;
			if (papertype == 58) {
				size = 32;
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
			String rcName = "";
			double rcAmount = 0;

			// The header and every row use the same column widths: 18 for the name, 5 for count, 8
			// for price and 9 for amount. Change them together or the columns drift apart. The
			// blank goes after the name but before the count, price and amount.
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

			for (int i = 0; i < size; i++) {
				dishesDataStr = dishesDataStr + "-";
			}

			dishesDataStr = dishesDataStr + "\r\n";

			int dstype = 0;
			// 查询会员优惠的情况
			dstype = billhui.getDstype();

			Bill bill = new Bill();
			Billlist billlist = new Billlist();
			if (billType == 0) {
				billlist = billlistDao.get(billdetailedlists.get(0).getBillid());
			} else {
				bill = billDao.get(billdetailedlists.get(0).getBillid());
			}

			List<Billdetailedlist> Cheapbilldetaileds = new ArrayList<Billdetailedlist>();
			List<Billdetailedlist> billdetaileds = new ArrayList<Billdetailedlist>();
			// Splits rows into two print groups. Package children are skipped here and appended
			// straight after their parent instead, so they always land in the parent's group and
			// print beneath it. A row counts as discounted when it has a member price (dstype 3,
			// price differs from pricea, not free, special offer equal to 0), a discount other
			// than 100, or the full-cut flag. Everything else is full price.
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				if (billdetailedlist.getPackageitemid() != 0)
					continue;
				// Objects.equals keeps a null special-offer value from matching 0, so such a row
				// is not treated as member-priced.
				if (dstype == 3 && billdetailedlist.getPrice() != billdetailedlist.getPricea()
						&& billdetailedlist.getFreeflag() == 0
						&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
					Cheapbilldetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						Cheapbilldetaileds
								.addAll(billdetailedlists.stream()
										.filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid())
										.collect(Collectors.toList()));
					}
				} else if (billdetailedlist.getDiscount() == 100 && billdetailedlist.getFullcutflag() != 1) {
					billdetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						billdetaileds
								.addAll(billdetailedlists.stream()
										.filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid())
										.collect(Collectors.toList()));
					}
				} else {
					Cheapbilldetaileds.add(billdetailedlist);
					if (billdetailedlist.getPackageflag() == 1) {
						Cheapbilldetaileds
								.addAll(billdetailedlists.stream()
										.filter(i -> i.getPackageitemid() == billdetailedlist.getBilldetailedid())
										.collect(Collectors.toList()));
					}
				}
			}

			// 先打印参与优惠的菜品
			for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
				// Only per-row values are reset here. cheapricetotal, rcid, rcName, rcAmount and
				// the subtotal labels carry across rows on purpose.
				rcStr = "";
				dishesName = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				double rpjiajiaAmount = 0;

				// Skips weighed dishes still waiting for a weight (czcount 0). When flag is 0 it
				// also skips rows with a count of zero or less, so returns print only when flag is
				// non-zero. A skipped row prints nothing, not even its practice line.
				if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
						|| flag == 0 && billdetailedlist.getCount() <= 0) {
					continue;
				}

				dishesName = dishesName + billdetailedlist.getDishesname();
				if (billdetailedlist.getPackageitemid() == 0) {
					if (billdetailedlist.getPackageflag() == 1) {
						if (billType == 0) {
							// For a package parent, the children's add-on amount comes from the
							// DAO and is added only to the category subtotal. The child rows
							// themselves never add to rcAmount.
							rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}
					}
					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					// More than one price entry for this dish on this menu means several specs
					// exist. The spec name from the dictionary is appended to tell them apart.
					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}
					// A row whose source table number differs from the printed table shows that
					// number in brackets.
					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) {
						dishesName = dishesName + "(" + billdetailedlist.getSourcetableno() + ")";
					}
					// Markers are prepended, so the one applied last prints first: a free,
					// returned, full-cut row reads "(满)(退)(赠)name". All markers count toward the
					// nine-character name limit applied below.
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = "(赠)" + dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					if (billType == 0) {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (billdetailedlist.getPrice() != billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
							// The subtotal labels are shared by the whole receipt, and the last
							// tagged row wins; a full-cut row overrides a member or discount
							// label. If no row sets them, the subtotal lines print with an empty
							// label. The full-price group also uses notcheaptotalstr set here, so
							// this loop must run first.
							cheaptotalstr = "****参与会员优惠菜品小计";
							notcheaptotalstr = "****不参与会员优惠菜品小计";
						} else {
							if (billdetailedlist.getDiscount() != 100) {
								dishesName = "(折)" + dishesName;
								cheaptotalstr = "****参与折扣优惠菜品小计";
								notcheaptotalstr = "****不参与折扣优惠菜品小计";
							}
						}
					} else {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (billdetailedlist.getPrice() != billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
							cheaptotalstr = "****参与会员优惠菜品小计";
							notcheaptotalstr = "****不参与会员优惠菜品小计";
						} else if (billdetailedlist.getDiscount() != 100) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr = "****参与折扣优惠菜品小计";
							notcheaptotalstr = "****不参与折扣优惠菜品小计";
						}
					}

					if (billdetailedlist.getFullcutflag() == 1) {
						dishesName = "(满)" + dishesName;
						cheaptotalstr = "****参与满减优惠菜品小计";
						notcheaptotalstr = "****不参与满减优惠菜品小计";
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
					} else if (billdetailedlist.getIsnoweighing() == 1) {
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount()
								: billdetailedlist.getCzcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						// The "== 0 ? 0 :" guard turns a negative zero into 0. For example, a
						// return of -1 at price 0 gives -0.0, which would otherwise print as
						// "-0.00".
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						// Totals add up the two-decimal strings actually printed, not the raw
						// products. For example, 3 × 1.666 = 4.998 prints as "5.00" and adds 5.00,
						// so the group subtotal matches the printed rows. String.format uses the
						// default locale, and parsing the result back relies on a dot as the
						// decimal separator.
						cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					} else {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					}
					// Category subtotals group rows by parent report category (fatherid). A
					// subtotal line is written only when fatherid changes, ahead of the current
					// row. Rows must therefore arrive ordered by parent category to get one line
					// per category. rcid 0 means no category has been seen yet.
					if (categoryFlag == 1) {
						reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
						if (rcid == 0) {
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
						} else if (rcid != reportcategory.getFatherid()) {
							// The four-star prefix is added outside the measured text, so the
							// width here is size - 5. The closing subtotal measures the prefix too
							// and uses size - 1. On 80 mm paper that gives 36 and 40, both aimed
							// at the same 41-column line.
							blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 5);
							rcStr = rcStr + "****" + rcName + "小计";
							rcStr = rcStr + blankStr;
							rcStr = rcStr + String.format("%.2f", rcAmount);
							rcStr = rcStr + "\r\n";
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

							dishesDataStr = dishesDataStr + rcStr;
						} else {
							rcAmount = rcAmount + (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
						}
					}

					// Names are cut to nine Java chars after all markers and suffixes are added.
					// For example, "(赠)(退)" uses six of them and leaves three for the dish name.
					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					// The group's last row is found by comparing its id with the id of the list's
					// final element. Because children follow their parent, a package's last child
					// closes the group, not the parent. When the row has a practice, only a
					// newline is written here and the subtotals move to the practice line printed
					// below.
					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1)
							.getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
						if (billdetailedlist.getPracticeid() != 0) {
							dishesDataStr = dishesDataStr + "\r\n";
						} else {
							// The discounted-group subtotal prints only when the full-price group
							// is non-empty. A receipt with a single group shows no group subtotal,
							// only category lines.
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								// The label is kept outside getBlank, so its length is built into
								// this fixed width. The full-price label has one more character
								// (不), which is why its counterpart uses 14.
								blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), 16);
								dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}

				} else {
					// 套餐内的菜品
					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					// Package children show their add-on amount (rpjiajiaamount) as the unit price
					// instead of the menu price, and are indented with "  --".
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount);

					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}

					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1)
							.getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
						if (billdetaileds.size() > 0) {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), 16);
								dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
								dishesDataStr = dishesDataStr + "\r\n";
							}
						} else {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}
				}

				// The practice line prints after its dish and carries any group or category
				// subtotal deferred from the dish row. If practiceDao returns null, neither the
				// practice line nor those deferred subtotals are printed.
				if (billdetailedlist.getPracticeid() != 0) {
					// 做法名称
					practice = practiceDao.get(billdetailedlist.getPracticeid());
					if (practice != null) {
						dishesName = "做法:" + practice.getPracticename();
						// Practices on package children and on unweighed dishes cost nothing.
						// Practicetype 0 charges per ordered count; any other type charges per
						// valuationcount. For example, an amount of 2.00 × valuationcount 1.5 =
						// 3.00.
						if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
								|| billdetailedlist.getPackageitemid() != 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.00);
							dishesTotalPrice = String.format("%.2f", 0.00);
							cheapricetotal = cheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
						} else if (billdetailedlist.getPracticetype() == 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							cheapricetotal = cheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						} else {
							dishesCount = billdetailedlist.getValuationcount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							cheapricetotal = cheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						}
						dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
						blankStr = ComputeUtil.getBlank(dishesName, 18);
						dishesDataStr = dishesDataStr + dishesName;
						dishesDataStr = dishesDataStr + blankStr;
						blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
						if (papertype == 80) {
							blankStr = ComputeUtil.getBlank(dishesPrice, 8);
							dishesDataStr = dishesDataStr + blankStr;
							dishesDataStr = dishesDataStr + dishesPrice;
						}
						blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesTotalPrice;
						if (Cheapbilldetaileds.get(Cheapbilldetaileds.size() - 1)
								.getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
							if (billdetaileds.size() > 0) {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", cheapricetotal), 16);
								dishesDataStr = dishesDataStr + cheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", cheapricetotal);
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						} else {
							dishesDataStr = dishesDataStr + "\r\n";
						}
						// The practice amount joins the current category only after its line and
						// any subtotal have been written.
						rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
					}
				}

			}
			// Resetting rcid makes the full-price group start a new category run. Its first row
			// reinitializes rcName and rcAmount, so a category never merges across the two groups.
			rcid = 0;
			for (Billdetailedlist billdetailedlist : billdetaileds) {
				rcStr = "";
				dishesName = "";
				dishesCount = 0;
				dishesPrice = "";
				dishesTotalPrice = "";
				blankStr = "";
				double rpjiajiaAmount = 0;

				if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
						|| flag == 0 && billdetailedlist.getCount() <= 0) {
					continue;
				}

				dishesName = dishesName + billdetailedlist.getDishesname();
				if (billdetailedlist.getPackageitemid() == 0) {
					if (billdetailedlist.getPackageflag() == 1) {
						if (billType == 0) {
							rpjiajiaAmount = billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						} else {
							rpjiajiaAmount = billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}
					}

					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}
					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) {
						dishesName = dishesName + "(" + billdetailedlist.getSourcetableno() + ")";
					}
					if (billdetailedlist.getFreeflag() == 1) {
						dishesName = "(赠)" + dishesName;
					}
					if (billdetailedlist.getFullcutflag() == 1) {
						dishesName = "(满)" + dishesName;
					}
					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}
					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					if (billType == 0) {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (billdetailedlist.getPrice() != billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
						} else {
							if (billdetailedlist.getDiscount() != 100) {
								dishesName = "(折)" + dishesName;
							}
						}
					} else {
						if (dstype == 3 && (billdetailedlist.getDiscount() != 100
								|| (billdetailedlist.getPrice() != billdetailedlist.getPricea()))
								&& billdetailedlist.getFreeflag() == 0
								&& Objects.equals(billdetailedlist.getSpecialOffer(), 0)) {
							dishesName = "(会)" + dishesName;
						} else if (billdetailedlist.getDiscount() != 100) {
							dishesName = "(折)" + dishesName;
						}
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0.00);
						dishesTotalPrice = String.format("%.2f", 0.00);
						notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
					} else if (billdetailedlist.getIsnoweighing() == 1) {
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount()
								: billdetailedlist.getCzcount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					} else {
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						dishesTotalPrice = String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea());
						notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f",
								dishesCount * billdetailedlist.getPricea() == 0 ? 0
										: dishesCount * billdetailedlist.getPricea()));
					}
					if (categoryFlag == 1) {
						reportcategory = reportcategoryDao.get(billdetailedlist.getRcid());
						if (rcid == 0) {
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;
						} else if (rcid != reportcategory.getFatherid()) {
							blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount), size - 5);
							rcStr = rcStr + "****" + rcName + "小计";
							rcStr = rcStr + blankStr;
							rcStr = rcStr + String.format("%.2f", rcAmount);
							rcStr = rcStr + "\r\n";
							rcid = reportcategory.getFatherid();
							rcName = reportcategory.getFathername();
							rcAmount = Double.valueOf(dishesTotalPrice) + rpjiajiaAmount;

							dishesDataStr = dishesDataStr + rcStr;
						} else {
							rcAmount = rcAmount + (Double.valueOf(dishesTotalPrice) + rpjiajiaAmount);
						}
					}

					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					if (billdetaileds.get(billdetaileds.size() - 1)
							.getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
						if (Cheapbilldetaileds.size() > 0) {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 14);
								dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
							}
						} else {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}

				} else {
					// 套餐内的菜品
					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount);
					// Unlike in the discounted group, package children here add their amounts to
					// the group total.
					notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f",
							billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ? 0
									: billdetailedlist.getRpjiajiaamount() * dishesCount));

					List<Menudishesprice> menudishesprice = menudishespriceDao
							.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) {
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName = dishesName + "/" + dictionary.getDnname();
					}

					dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
					blankStr = ComputeUtil.getBlank(dishesName, 18);
					dishesDataStr = dishesDataStr + dishesName;
					dishesDataStr = dishesDataStr + blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
					if (papertype == 80) {
						blankStr = ComputeUtil.getBlank(dishesPrice, 8);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesPrice;
					}
					blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
					dishesDataStr = dishesDataStr + blankStr;
					dishesDataStr = dishesDataStr + dishesTotalPrice;

					if (billdetaileds.get(billdetaileds.size() - 1)
							.getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
						if (Cheapbilldetaileds.size() > 0) {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
								dishesDataStr = dishesDataStr + "\r\n";
								blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 14);
								dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
								dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
							}
						} else {
							if (billdetailedlist.getPracticeid() != 0) {
								dishesDataStr = dishesDataStr + "\r\n";
							} else {
								if (categoryFlag == 1) {
									dishesDataStr = dishesDataStr + "\r\n";
									rcName = "****" + rcName;
									blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
											size - 1);
									rcStr = rcName + "小计";
									rcStr = rcStr + blankStr;
									rcStr = rcStr + String.format("%.2f", rcAmount);
									dishesDataStr = dishesDataStr + rcStr;
								}
							}
						}
					} else {
						dishesDataStr = dishesDataStr + "\r\n";
					}
				}

				if (billdetailedlist.getPracticeid() != 0) {
					// 做法名称
					practice = practiceDao.get(billdetailedlist.getPracticeid());
					if (practice != null) {
						dishesName = "做法:" + practice.getPracticename();
						if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0
								|| billdetailedlist.getPackageitemid() != 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", 0.00);
							dishesTotalPrice = String.format("%.2f", 0.00);
							notcheapricetotal = notcheapricetotal + Double.parseDouble(String.format("%.2f", 0.00));
						} else if (billdetailedlist.getPracticetype() == 0) {
							dishesCount = billdetailedlist.getCount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							notcheapricetotal = notcheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						} else {
							dishesCount = billdetailedlist.getValuationcount();
							dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
							dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							notcheapricetotal = notcheapricetotal + Double
									.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
						}

						dishesName = dishesName.length() > 9 ? dishesName.substring(0, 9) : dishesName;
						blankStr = ComputeUtil.getBlank(dishesName, 18);
						dishesDataStr = dishesDataStr + dishesName;
						dishesDataStr = dishesDataStr + blankStr;
						blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 5);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + decimalFormat.format(dishesCount);
						if (papertype == 80) {
							blankStr = ComputeUtil.getBlank(dishesPrice, 8);
							dishesDataStr = dishesDataStr + blankStr;
							dishesDataStr = dishesDataStr + dishesPrice;
						}
						blankStr = ComputeUtil.getBlank(dishesTotalPrice, 9);
						dishesDataStr = dishesDataStr + blankStr;
						dishesDataStr = dishesDataStr + dishesTotalPrice;
						if (billdetaileds.get(billdetaileds.size() - 1)
								.getBilldetailedid() == billdetailedlist.getBilldetailedid()) {
							if (categoryFlag == 1) {
								dishesDataStr = dishesDataStr + "\r\n";
								rcName = "****" + rcName;
								blankStr = ComputeUtil.getBlank(rcName + "小计" + String.format("%.2f", rcAmount),
										size - 1);
								rcStr = rcName + "小计";
								rcStr = rcStr + blankStr;
								rcStr = rcStr + String.format("%.2f", rcAmount);
								dishesDataStr = dishesDataStr + rcStr;

								if (Cheapbilldetaileds.size() > 0) {
									dishesDataStr = dishesDataStr + "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 10);
									dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
									dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
								}
							} else {
								if (Cheapbilldetaileds.size() > 0) {
									dishesDataStr = dishesDataStr + "\r\n";
									blankStr = ComputeUtil.getBlank(String.format("%.2f", notcheapricetotal), 10);
									dishesDataStr = dishesDataStr + notcheaptotalstr + blankStr;
									dishesDataStr = dishesDataStr + String.format("%.2f", notcheapricetotal);
								}
							}
						} else {
							dishesDataStr = dishesDataStr + "\r\n";
						}
						rcAmount = rcAmount + Double.valueOf(dishesTotalPrice);
					}
				}

			}
			// The whole table travels as one DishesData whose remark holds the text. A
			// JsonProcessingException yields "", which callers cannot tell apart from empty input.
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
		}
		return "";
	}

}
