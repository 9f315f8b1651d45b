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
 * Builds cashier-receipt text in which bill rows are split into a group that got a discount and a
 * group that did not, each with its own subtotal.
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




	/**
	 * 会员优惠菜品清单和打折优惠菜品清单
	 * @param table 餐台
	 */
	private String getDishesDate2(Billlist billhui, List<Billdetailedlist> billdetailedlists, Table table,
                                  int flag, int billType,int categoryFlag,int papertype) {

		// Renders counts without trailing zeros or grouping, e.g. 2.0 prints as "2" and 1.5 as
		// "1.5". Requires a non-null billhui and table; returns a JSON array with one DishesData
		// whose remark holds the whole text.
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

		// Null or empty input returns an empty string, not an empty JSON array.
		if ((billdetailedlists == null || billdetailedlists.size() == 0) ){
			return "";
		}

		// Receipt width in characters. Every column offset below is derived from it, so changing
		// it reflows the whole layout.
		int size = 40;
		
		String  dishesDataStr="";

		Dictionary dictionary=new Dictionary();
       Practice practice=new Practice();
       Reportcategory reportcategory=new  Reportcategory();

       String dishesName="";
		double dishesCount=0;
		 String dishesPrice="";
		 String dishesTotalPrice="";

		String cheaptotalstr="";  //参与优惠小计标题
		String notcheaptotalstr="";  //不参与优惠小计标题

		double cheaptotalprice=0;  //参与优惠总金额
		double notcheaptotalprice=0;  //不参与优惠总金额
		String  blankStr="";
		String  rcStr="";

		int rcid=0;
		String rcName="";
		double rcAmount=0;

		



		blankStr = ComputeUtil.getBlank("菜品名称", size - 31);
        dishesDataStr += "菜品名称";
        dishesDataStr += blankStr;

		blankStr = ComputeUtil.getBlank("", size - 39);
        dishesDataStr += blankStr;
        dishesDataStr +=  "数量";

		blankStr = ComputeUtil.getBlank("", size - 38);
        dishesDataStr += blankStr;

		blankStr = ComputeUtil.getBlank("", size - 35);
        dishesDataStr += blankStr;
        dishesDataStr += "单价";


		blankStr = ComputeUtil.getBlank("", size - 34);
        dishesDataStr += blankStr;

		blankStr = ComputeUtil.getBlank("金额", size - 31);
        dishesDataStr += blankStr;
        dishesDataStr += "金额";
        dishesDataStr += "\r\n";

        // Runs from 0 to size inclusive, so the rule is size + 1 dashes (41 at a width of 40).
        for (int i = 0; i <= size; i++) {
            dishesDataStr += "-";
        }
        dishesDataStr += "\r\n";

		int dstype=0;
		dstype= billhui.getDstype();

		Bill bill=new Bill();
		Billlist billlist=new Billlist();

		if(billType==0) {
			billlist = billlistDao.get((billdetailedlists.get(0).getBillid()));
		}else {
			bill=billDao.get((billdetailedlists.get(0).getBillid()));
		}

		List<Billdetailedlist> Cheapbilldetaileds=new ArrayList<Billdetailedlist>(); //参与优惠的菜品
		List<Billdetailedlist> billdetaileds=new ArrayList<Billdetailedlist>();

		// Splits top-level rows into the two groups. Package child rows are skipped here and
		// appended right after their head, so a child always lands in its head's group whatever
		// its own discount.
		for (Billdetailedlist billdetailedlist : billdetailedlists) {
			if(billdetailedlist.getPackageitemid()!=0) {   //已在套餐中循环了，不需要再循环套餐中的单品
				continue;
			}

			// Member-card case: dstype 3 and either a non-100 discount or a charged price (pricea)
			// that differs from price. Free rows and special-offer rows never qualify.
			if(dstype==3 && (billdetailedlist.getDiscount()!=100d || billdetailedlist.getPrice()!=billdetailedlist.getPricea())
					&& billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0) ) {  //会员卡优惠
				Cheapbilldetaileds.add(billdetailedlist);

				if(billdetailedlist.getPackageflag()==1) {   //是套餐头菜品则把套餐子单品添加进去
					// Children are found by packageitemid equal to the head's billdetailedid. They
					// keep their position directly under the head, and the printing loops rely on
					// that.
					Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item-> item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
				}
			}else  if(billdetailedlist.getDiscount()==100d && billdetailedlist.getFullcutflag()!=1) {
				billdetaileds.add(billdetailedlist);  //不打折的菜品

				if(billdetailedlist.getPackageflag()==1) {   //是套餐头菜品则把套餐子单品添加进去
					billdetaileds.addAll(billdetailedlists.stream().filter(item-> item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
				}
			}else {
				Cheapbilldetaileds.add(billdetailedlist);  //打折的菜品

				if(billdetailedlist.getPackageflag()==1) {   //是套餐头菜品则把套餐子单品添加进去
					Cheapbilldetaileds.addAll(billdetailedlists.stream().filter(item-> item.getPackageitemid()==billdetailedlist.getBilldetailedid()).collect(Collectors.toList()));
				}
			}
		}

		// First pass prints the discounted group. cheaptotalprice accumulates it, and
		// rcid/rcName/rcAmount track the running report-category subtotal.
		for (Billdetailedlist billdetailedlist : Cheapbilldetaileds) {
			rcStr="";
			dishesName="";
			dishesCount=0;
			dishesPrice="";
			dishesTotalPrice="";
			blankStr = "";

			double rpjiajiaAmount=0;

			// Rows that are weighed but have a zero weighed count are not printed. When flag is 0,
			// rows with count <= 0 (returns and zeros) are hidden as well.
			if (!((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
					|| (flag == 0 && billdetailedlist.getCount() <= 0))){

				dishesName += billdetailedlist.getDishesname();

				if (billdetailedlist.getPackageitemid() == 0) { // 不是套餐子菜品

						// A package head's category amount includes rpjiajiaAmount, read from the
						// DAO that matches billType (0 selects billdetailedlistDao). The
						// children's own amounts are never added to rcAmount.
						if(billdetailedlist.getPackageflag()==1) {  //是否是套餐头菜品
							if(billType==0) {
								rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							}else {
								rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
							}
						}

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					// The spec name from the dictionary is shown only when the dish has more than
					// one price on this menu.
					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					// Marks dishes ordered from another table. Requires a non-null sourcetableno.
					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) { // 點的不是本桌的加注台號
						dishesName +=	"(" + billdetailedlist.getSourcetableno() + ")";
					}

					if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
						dishesName = "(赠)" + dishesName;
					}

					// Each marker is prepended, so later markers sit further left. A free returned
					// item prints as "(退)(赠)name".
					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}

					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					if(billType==0) {
						// The same member test as the partition. In the plain group this never
						// matches, because such rows were routed to the discounted group.
						if(dstype==3 &&  (billdetailedlist.getDiscount()!=100d || billdetailedlist.getPrice()!=billdetailedlist.getPricea())
								&& billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							// The subtotal titles take the wording of the most recent labelled
							// row. The second pass never sets them, so both titles come from this
							// pass.
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";
						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";
						}
					}else {
						if(dstype==3 &&  (billdetailedlist.getDiscount()!=100d || billdetailedlist.getPrice()!=billdetailedlist.getPricea()) &&
								billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";

						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";
						}
					}

					// Checked last, so "(满)" is outermost and its wording overrides the member or
					// discount titles.
					if(billdetailedlist.getFullcutflag()==1) {
						dishesName = "(满)" + dishesName;
						cheaptotalstr="****参与满减优惠菜品小计";
						notcheaptotalstr="****不参与满减优惠菜品小计";
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) { // 该菜不参与称重且称重数量为0,显示成原數量和 0.00
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0d);
						dishesTotalPrice = String.format("%.2f",  0d);
						cheaptotalprice+=Double.parseDouble(String.format("%.2f",0d));

					} else if (billdetailedlist.getIsnoweighing() == 1) { // 有称重数量时按称重数量计算
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();
						// When the charged price differs from the list price, both are shown as
						// "pricea/price". The total always uses pricea, e.g. 2 × 18 with a list
						// price of 20 prints "18.00/20.00" and 36.00.
						if(billdetailedlist.getPrice()!=billdetailedlist.getPricea()) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice =String.format("%.2f", billdetailedlist.getPricea());
						}
						// The == 0 test turns a negative-zero product into 0 so it prints "0.00"
						// rather than "-0.00".
						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						// The subtotal adds each row's value after rounding to 2 decimals, so it
						// equals the sum of the printed figures. For example, 3 × 3.333 adds
						// 10.00, not 9.999.
						cheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					} else {
						dishesCount = billdetailedlist.getCount();
						if(billdetailedlist.getPrice()!=billdetailedlist.getPricea()) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						}

						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						cheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					}

					// Subtotals are grouped by the father report category. A subtotal line is
					// emitted only when the father id changes, so rows of one father must be
					// adjacent or that father prints more than once. rcid 0 means no category has
					// started yet.
					if(categoryFlag==1) {
						reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());

						//计算父类报表小计
						if(rcid==0) {
							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}else if(rcid!=reportcategory.getFatherid()) {
							// size - 4 leaves room for the "****" prefix added on the next line.
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size-4);

							rcStr=rcStr+"****"+rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);
							rcStr=rcStr+"\r\n";

							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;

							// The previous category's subtotal is written before the current row,
							// so it closes the old category.
							dishesDataStr+=rcStr;

						}else {
							rcAmount+=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}
					}

					// The name is cut to 20 characters and padded to its own 40-column line.
					// Count, price and total go on the next line.
					dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;

					blankStr = ComputeUtil.getBlank(dishesName, 40);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;

					dishesDataStr+="\r\n";

					blankStr = ComputeUtil.getBlank("", size - 31);
					dishesDataStr+=blankStr;

					// Centres the count in a 7-column field. The padding is split in halves, and
					// any odd leftover space goes after the value.
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);

					int len = blankStr.length();

					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=decimalFormat.format(dishesCount);

					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					// Centres the price the same way in a 15-column field, which can hold
					// "pricea/price".
					blankStr = ComputeUtil.getBlank(dishesPrice, 15);
					len = blankStr.length();

					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=dishesPrice;

					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					// Detects the last discounted row by id. If that row has a practice, the
					// closing subtotals are printed after the practice line instead.
					if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else if(billdetaileds.size()>0) {
							if(categoryFlag==1) {
								dishesDataStr+="\r\n";
								// Prefixes rcName itself. The padding is measured on the prefixed
								// text against the full width.
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
							}

							dishesDataStr+="\r\n";
							blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

							dishesDataStr+=cheaptotalstr+blankStr;
							dishesDataStr+=String.format("%.2f", cheaptotalprice);
							dishesDataStr+="\r\n";
						}else if(categoryFlag==1) {
							dishesDataStr+="\r\n";
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

							rcStr=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);

							dishesDataStr+=rcStr;
						}
					}else {
						dishesDataStr+="\r\n";
					}

					//做法
					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName="做法:" +practice.getPracticename();
							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
							}

							// Practice labels are cut to 15 characters so the total still fits in
							// the right-hand column.
							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;
							
							if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个做法
								if(categoryFlag==1) {
									dishesDataStr+="\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

									rcStr=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f", rcAmount);
									dishesDataStr+=rcStr;
								}

								if(billdetaileds!=null && billdetaileds.size()>0) {
									dishesDataStr+="\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

									dishesDataStr+=cheaptotalstr+blankStr;
									dishesDataStr+=String.format("%.2f", cheaptotalprice);
									dishesDataStr+="\r\n";
								}

							}else {
								dishesDataStr+="\r\n";
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);

						}
					}
				} else { // 产生套餐子菜品

					// Child rows are indented with "  --", priced at their own rpjiajiaamount, and
					// printed on one line with the count as " xN".
					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
					cheaptotalprice+=Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					// Name budget is 31 minus the count digits, the " x" and 4 more columns, then
					// halved. For a count of "2" that is (31 - 1 - 2 - 4) / 2 = 12 characters.
					int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
					dishesName = dishesName.length() > len / 2 ? dishesName.substring(0, len / 2) :dishesName;

					dishesName += " x" + decimalFormat.format(dishesCount);

					blankStr = ComputeUtil.getBlank(dishesName, size - 9);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else if(billdetaileds!=null && billdetaileds.size()>0) {
							dishesDataStr+="\r\n";
						}
					}else {
						dishesDataStr+="\r\n";
					}

					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName = "    做法:" + practice.getPracticename();

							// A practice on a package child is always printed at 0.00.
							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f", 0d));
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));
							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								cheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));
							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;

							if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个参与优惠的做法或菜品
								if(billdetaileds!=null && billdetaileds.size()>0) {
									dishesDataStr+="\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

									dishesDataStr+=cheaptotalstr+blankStr;

									dishesDataStr+=String.format("%.2f", cheaptotalprice);
									dishesDataStr+="\r\n";
								}
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);
						}
					}else if(Cheapbilldetaileds.get(Cheapbilldetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个参与优惠的做法或菜品
						if(billdetaileds!=null && billdetaileds.size()>0) {
							if(categoryFlag==1) {
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
								dishesDataStr+="\r\n";
							}

							blankStr=ComputeUtil.getBlank(String.format("%.2f", cheaptotalprice), size-24);

							dishesDataStr+=cheaptotalstr+blankStr;
							dishesDataStr+=String.format("%.2f",cheaptotalprice);
							dishesDataStr+="\r\n";
						}else if(categoryFlag==1) {
							rcName="****"+rcName;
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

							rcStr=rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);
							dishesDataStr+=rcStr;
						}

					}

				}
			}
		}

		// Restarts category grouping for the plain group. rcName and rcAmount are overwritten by
		// the first row that reaches the rcid == 0 branch.
		rcid=0;

		// Second pass prints the plain group into notcheaptotalprice. Its layout mirrors the first
		// pass, and its closing subtotal is shown only when a discounted group exists.
		for (Billdetailedlist billdetailedlist : billdetaileds) {
			rcStr="";
			dishesName="";
			dishesCount=0;
			dishesPrice="";
			dishesTotalPrice="";
			blankStr = "";

			double rpjiajiaAmount=0;

			if (!((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0)
					|| (flag == 0 && billdetailedlist.getCount() <= 0))){

				dishesName += billdetailedlist.getDishesname();

				if (billdetailedlist.getPackageitemid() == 0) { // 不是套餐子菜品

					if(billdetailedlist.getPackageflag()==1) {  //是否是套餐头菜品
						if(billType==0) {
							rpjiajiaAmount=billdetailedlistDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}else {
							rpjiajiaAmount=billdetailedDao.getRpjiajiaamount(billdetailedlist.getBilldetailedid());
						}
					}

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					if (!billdetailedlist.getSourcetableno().equals(table.getTableno())) { // 點的不是本桌的加注台號
						dishesName +=	"(" + billdetailedlist.getSourcetableno() + ")";
					}

					if (Objects.equals(billdetailedlist.getFreeflag(), 1)) {
						dishesName = "(赠)" + dishesName;
					}

					if (billdetailedlist.getCount() < 0) {
						dishesName = "(退)" + dishesName;
					}

					if (billdetailedlist.getFreeflag() != 1 && billdetailedlist.getSpecialOffer() == 1) {
						dishesName = "(特)" + dishesName;
					}

					if(billType==0) {
						if(dstype==3 &&  (billdetailedlist.getDiscount()!=100d || billdetailedlist.getPrice()!=billdetailedlist.getPricea())
								&& billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";

						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";

						}
					}else {
						if(dstype==3 && (billdetailedlist.getDiscount()!=100d || billdetailedlist.getPrice()!=billdetailedlist.getPricea()) &&
								billdetailedlist.getFreeflag()==0 && Objects.equals(billdetailedlist.getSpecialOffer(), 0)){  //会员卡优惠
							dishesName = "(会)" + dishesName;
							cheaptotalstr="****参与会员优惠菜品小计";
							notcheaptotalstr="****不参与会员优惠菜品小计";

						}else if(billdetailedlist.getDiscount()!=100d) {
							dishesName = "(折)" + dishesName;
							cheaptotalstr="****参与订单折扣菜品小计";
							notcheaptotalstr="****不参与订单折扣菜品小计";

						}
					}

					if(billdetailedlist.getFullcutflag()==1) {
						dishesName = "(满)" + dishesName;
						cheaptotalstr="****参与满减优惠菜品小计";
						notcheaptotalstr="****不参与满减优惠菜品小计";
					}

					if (billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) { // 该菜不参与称重且称重数量为0,显示成原數量和 0.00
						dishesCount = billdetailedlist.getCount();
						dishesPrice = String.format("%.2f", 0d);
						dishesTotalPrice = String.format("%.2f",  0d);
						notcheaptotalprice+=Double.parseDouble(String.format("%.2f",0d));

					} else if (billdetailedlist.getIsnoweighing() == 1) { // 有称重数量时按称重数量计算
						dishesCount = billdetailedlist.getCzcount() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount();

						if(billdetailedlist.getPrice()!=billdetailedlist.getPricea()) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice =String.format("%.2f", billdetailedlist.getPricea());
						}

						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						notcheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					} else {
						dishesCount = billdetailedlist.getCount();

						if(billdetailedlist.getPrice()!=billdetailedlist.getPricea()) {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea()) + "/" + String.format("%.2f", billdetailedlist.getPrice());
						}else {
							dishesPrice = String.format("%.2f", billdetailedlist.getPricea());
						}

						dishesTotalPrice = String.format("%.2f", dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea());
						notcheaptotalprice+=Double.parseDouble(String.format("%.2f",dishesCount * billdetailedlist.getPricea() == 0 ? 0 : dishesCount * billdetailedlist.getPricea()));

					}


					if(categoryFlag==1) {
						reportcategory=reportcategoryDao.get(billdetailedlist.getRcid());

						//计算父类报表小计
						if(rcid==0) {
							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}else if(rcid!=reportcategory.getFatherid()) {
							blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size-4);

							rcStr=rcStr+"****"+rcName+"小计";
							rcStr=rcStr+blankStr;
							rcStr=rcStr+String.format("%.2f", rcAmount);
							rcStr=rcStr+"\r\n";

							rcid=reportcategory.getFatherid();
							rcName=reportcategory.getFathername();
							rcAmount=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;

							dishesDataStr+=rcStr;
						}else {
							rcAmount+=Double.valueOf(dishesTotalPrice)+rpjiajiaAmount;
						}
					}

					dishesName = dishesName.length() > 20 ? dishesName.substring(0, 20) : dishesName;

					blankStr = ComputeUtil.getBlank(dishesName, 40);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;
					dishesDataStr+="\r\n";

					blankStr = ComputeUtil.getBlank("", size - 31);
					dishesDataStr+=blankStr;
					blankStr = ComputeUtil.getBlank(decimalFormat.format(dishesCount), 7);

					int len = blankStr.length();
					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=decimalFormat.format(dishesCount);
					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					blankStr = ComputeUtil.getBlank(dishesPrice, 15);
					len = blankStr.length();

					dishesDataStr+=blankStr.substring(0, len / 2);
					dishesDataStr+=dishesPrice;
					// 如果是单数补空格在后半部分
					if (len % 2 == 0) {
						dishesDataStr+=blankStr.substring(0, len / 2);
					} else {
						dishesDataStr+=blankStr.substring(0, len / 2);
						dishesDataStr+=" ";
					}

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					// Last plain row: if it has a practice, the closing lines are printed after
					// that practice instead.
					if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个不参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else {
							if(categoryFlag==1) {
								dishesDataStr+="\r\n";
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
							}
							
							// Adds a line break before the plain subtotal that follows, and only
							// when that subtotal will be printed.
							if(Cheapbilldetaileds.size()>0) {
								dishesDataStr+="\r\n";
							}
						}
					}else {
						dishesDataStr+="\r\n";
					}

					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName="做法:" +practice.getPracticename();

							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0d));
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));

							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));

							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;

							if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个不参与优惠的做法
								if(Cheapbilldetaileds.size()>0) {
									if(categoryFlag==1) {
										dishesDataStr+="\r\n";
										rcName="****"+rcName;
										blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

										rcStr=rcName+"小计";
										rcStr=rcStr+blankStr;
										rcStr=rcStr+String.format("%.2f", rcAmount);
										dishesDataStr+=rcStr;
									}
									
									dishesDataStr+="\r\n";

									// The plain subtotal pads to 14 columns, against size - 24 =
									// 16 for the discounted subtotal, because its title is longer.
									blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

									dishesDataStr+=notcheaptotalstr+blankStr;

									dishesDataStr+=String.format("%.2f", notcheaptotalprice);
								}else if(categoryFlag==1) {
									dishesDataStr+="\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

									rcStr=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f", rcAmount);
									dishesDataStr+=rcStr;
								}

							}else {
								dishesDataStr+="\r\n";
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);
						}
					}else {   //不参与优惠的菜品
						// The plain subtotal is printed only if a discounted group exists.
						// Otherwise the receipt total already covers it.
						if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {
							if(Cheapbilldetaileds.size()>0) {
								blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

								dishesDataStr+=notcheaptotalstr+blankStr;

								dishesDataStr+=String.format("%.2f", notcheaptotalprice);
							}
						}
					}


				} else { // 产生套餐子菜品

					dishesName = "  --" + dishesName;
					dishesCount = billdetailedlist.getCount();
					dishesPrice = String.format("%.2f", billdetailedlist.getRpjiajiaamount());
					dishesTotalPrice = String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount);
					notcheaptotalprice+=Double.parseDouble(String.format("%.2f", (billdetailedlist.getRpjiajiaamount() * dishesCount == 0 ) ? 0 : billdetailedlist.getRpjiajiaamount() * dishesCount));

					List<Menudishesprice> menudishesprice = menudishespriceDao.getByMenuDishes(billdetailedlist.getDishesid(), billdetailedlist.getMenuid());

					if (menudishesprice.size() > 1) { // 如果大于1的话显示规格名称(小碗,大碗)
						dictionary = dictionaryDao.get(billdetailedlist.getDnid());
						dishesName += "/" + dictionary.getDnname();
					}

					// Same name budget as for discounted child rows: a count of "10" leaves (31 -
					// 2 - 2 - 4) / 2 = 11 characters.
					int len = 31 - decimalFormat.format(dishesCount).length() - 2 - 4;
					dishesName =  dishesName.length() > len / 2 ? dishesName.substring(0, len / 2): dishesName;

					dishesName += " x" + decimalFormat.format(dishesCount);

					blankStr = ComputeUtil.getBlank(dishesName, size - 9);
					dishesDataStr+=dishesName;
					dishesDataStr+=blankStr;

					blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
					dishesDataStr+=blankStr;
					dishesDataStr+=dishesTotalPrice;

					if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个不参与优惠的做法或菜品
						if(billdetailedlist.getPracticeid()!=0) {
							dishesDataStr+="\r\n";
						}else if(Cheapbilldetaileds.size()>0) {
							dishesDataStr+="\r\n";
						}
					}else {
						dishesDataStr+="\r\n";
					}

					if (billdetailedlist.getPracticeid() != 0) {  // 產生做法
						practice=practiceDao.get(billdetailedlist.getPracticeid());

						if(practice!=null) {
							dishesName = "    做法:" + practice.getPracticename();

							if ((billdetailedlist.getIsnoweighing() == 1 && billdetailedlist.getCzcount() == 0) || (billdetailedlist.getPackageitemid()!=0) ) { // 该菜不参与称重且称重数量为0或者做法是套餐子菜品的做法
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", 0d);
								dishesTotalPrice = String.format("%.2f", 0d);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", 0d));
							} else if (billdetailedlist.getPracticetype() == 0) { // 固定金額
								dishesCount = billdetailedlist.getCount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f",billdetailedlist.getPracticeamount() * dishesCount));

							} else { // 按量的
								dishesCount = billdetailedlist.getValuationcount();
								dishesPrice = String.format("%.2f", billdetailedlist.getPracticeamount());
								dishesTotalPrice = String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount);
								notcheaptotalprice+=Double.parseDouble(String.format("%.2f", billdetailedlist.getPracticeamount() * dishesCount));

							}

							dishesName = dishesName.length() > 15 ? dishesName.substring(0, 15) : dishesName;

							blankStr = ComputeUtil.getBlank(dishesName, size - 9);
							dishesDataStr+=dishesName;
							dishesDataStr+=blankStr;

							blankStr = ComputeUtil.getBlank(dishesTotalPrice, size - 31);
							dishesDataStr+=blankStr;
							dishesDataStr+=dishesTotalPrice;

							// A last child with a practice closes the group after the practice
							// line: category subtotal first, then the plain subtotal.
							if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个不参与优惠的做法或菜品
								if(categoryFlag==1) {
									dishesDataStr+="\r\n";
									rcName="****"+rcName;
									blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

									rcStr=rcName+"小计";
									rcStr=rcStr+blankStr;
									rcStr=rcStr+String.format("%.2f", rcAmount);
									dishesDataStr+=rcStr;

									if(Cheapbilldetaileds.size()>0) {
										dishesDataStr+="\r\n";
										blankStr=ComputeUtil.getBlank(String.format("%.2f",notcheaptotalprice), 14);

										dishesDataStr+=notcheaptotalstr+blankStr;
										dishesDataStr+=String.format("%.2f", notcheaptotalprice);
									}
								}else if(Cheapbilldetaileds.size()>0){
									dishesDataStr+="\r\n";
									blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

									dishesDataStr+=notcheaptotalstr+blankStr;

									dishesDataStr+=String.format("%.2f", notcheaptotalprice);
								}
							}else {
								dishesDataStr+="\r\n";
							}

							rcAmount+=Double.valueOf(dishesTotalPrice);
						}
					}else if(billdetaileds.get(billdetaileds.size()-1).getBilldetailedid()==billdetailedlist.getBilldetailedid()) {  //最后一个不参与优惠的做法或菜品
						if(categoryFlag==1) {
							if(Cheapbilldetaileds.size()>0) {
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
								dishesDataStr+="\r\n";

								blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

								dishesDataStr+=notcheaptotalstr+blankStr;
								dishesDataStr+=String.format("%.2f", notcheaptotalprice);
							}else {
								dishesDataStr+="\r\n";
								rcName="****"+rcName;
								blankStr=ComputeUtil.getBlank(rcName+"小计" + String.format("%.2f", rcAmount), size);

								rcStr=rcName+"小计";
								rcStr=rcStr+blankStr;
								rcStr=rcStr+String.format("%.2f", rcAmount);
								dishesDataStr+=rcStr;
							}

						}else if(Cheapbilldetaileds.size()>0) {
							// 不参与优惠的菜品
							blankStr=ComputeUtil.getBlank(String.format("%.2f", notcheaptotalprice), 14);

							dishesDataStr+=notcheaptotalstr+blankStr;

							dishesDataStr+=String.format("%.2f", notcheaptotalprice);
						}
					}

				}
			}
		}

		// The text is wrapped as the remark of a single DishesData and serialised as a one-element
		// JSON array.
		List<DishesData> dishesDatas= new ArrayList<>();

		DishesData dishesData=new DishesData();

		dishesData.setRemark(dishesDataStr);

		dishesDatas.add(dishesData);

		ObjectMapper mapper=new ObjectMapper();

		try {
			return mapper.writeValueAsString(dishesDatas);
		} catch (JsonProcessingException e) {
			// A serialisation failure yields an empty string, the same result as empty input.
			return "";
		}
	}




}
