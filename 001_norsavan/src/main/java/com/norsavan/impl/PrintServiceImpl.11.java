package com.norsavan.impl;

import com.norsavan.bean.OrderDishesSummaryBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
	
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private BillDao billDao;
	@Autowired
	private TableDao tableDao;
	
	@Resource(name ="printServiceImpl1")
	private PrintService1 printService1;

	/**
	 * Builds the sold-out slip as plain text for a 32-column printer, with lines joined by "\r\n".
	 * Sections are read from the map keys "time", "day", "longtime" and "num". A section whose
	 * list is missing or empty is left out entirely, so the slip can end right after the header
	 * rule.
	 */
	private String getGuqingDishesStr58(Map<String,List<SaleOffInfoBean>> guqingMap,Userinfo userinfo) {
		SimpleDateFormat sp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<SaleOffInfoBean> timeDishes = guqingMap.get("time");
		List<SaleOffInfoBean> dayDishes = guqingMap.get("day");
		List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");
		List<SaleOffInfoBean> numDishes = guqingMap.get("num");
		String dishesDataStr="";
		String text="";
		String text1="";
		String text2="";
		String blank="";
		text="操作员:"+userinfo.getEpname();
		blank=ComputeUtil.getBlank(text,32);
		dishesDataStr+=text;
		dishesDataStr+=blank;
		dishesDataStr+="\r\n";
		text1= "时间:" + sp.format(new Date());
		blank = ComputeUtil.getBlank(text1, 32);
		dishesDataStr+=text1;
		dishesDataStr+=blank;
		dishesDataStr+="\r\n";
		for (int i = 0; i < 32; i++) {
			dishesDataStr+="-";
		}
		if (timeDishes!=null&&timeDishes.size()>0) {
			text="***当餐沽清菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			// Centres the title by splitting the padding for a 32-wide line in half, one half on
			// each side. With 15 blanks, 7 go on each side, so integer division drops one column.
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			dishesDataStr+="\r\n";
			if(timeDishes!=null&&timeDishes.size()!=0) {
				text="菜品名称";
				text1="菜品编码";
				text2="单位";
				blank = ComputeUtil.getBlank(text, 13);
				dishesDataStr+=text;
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank(text1,13);
				dishesDataStr+=text1;
				dishesDataStr+=blank;
				dishesDataStr+=text2;
				dishesDataStr+="\r\n";
				for (SaleOffInfoBean dishes : timeDishes) {
					// Names are cut to 13 characters before padding, so the code column starts at
					// a fixed place. Longer names are truncated, not wrapped.
					text = dishes.getDishesname().length() > 13 ? dishes.getDishesname().substring(0, 13) : dishes.getDishesname();
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 13);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 13);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					// A row gets a line break unless its dishesid equals that of the list's last
					// row. The section therefore ends without a trailing break, and the next
					// section adds its own leading one.
					if (dishes.getDishesid() != timeDishes.get(timeDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		if(dayDishes!=null&&dayDishes.size()>0) {
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			text="***当天沽清菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			dishesDataStr+="\r\n";
			if(dayDishes!=null&&dayDishes.size()!=0) {
				text="菜品名称";
				text1="菜品编码";
				text2="单位";
				blank = ComputeUtil.getBlank(text, 13);
				dishesDataStr+=text;
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank(text1,13);
				dishesDataStr+=text1;
				dishesDataStr+=blank;
				dishesDataStr+=text2;
				dishesDataStr+="\r\n";
				for (SaleOffInfoBean dishes : dayDishes) {
					text = dishes.getDishesname().length() > 13 ? dishes.getDishesname().substring(0, 13) : dishes.getDishesname();
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 13);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 13);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					if (dishes.getDishesid() != dayDishes.get(dayDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		if(longTimeDishes!=null&&longTimeDishes.size()>0) {
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			text="***长期沽清菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			dishesDataStr+="\r\n";
			if(longTimeDishes!=null&&longTimeDishes.size()!=0) {
				text="菜品名称";
				text1="菜品编码";
				text2="单位";
				blank = ComputeUtil.getBlank(text, 13);
				dishesDataStr+=text;
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank(text1,13);
				dishesDataStr+=text1;
				dishesDataStr+=blank;
				dishesDataStr+=text2;
				dishesDataStr+="\r\n";
				for (SaleOffInfoBean dishes : longTimeDishes) {
					text = dishes.getDishesname().length() > 13 ? dishes.getDishesname().substring(0, 13) : dishes.getDishesname();
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 13);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 13);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					if (dishes.getDishesid() != longTimeDishes.get(longTimeDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		if(numDishes!=null&&numDishes.size()>0) {
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			text="***限量销售菜品***";
			text1="";
			blank = ComputeUtil.getBlank(text, 32);
			for (int i = 0; i < blank.length() / 2; i++) {
				text1 = text1 + " ";
			}
			dishesDataStr+="\r\n";
			dishesDataStr+=text1;
			dishesDataStr+=text;
			dishesDataStr+=text1;
			dishesDataStr+="\r\n";
			for (int i = 0; i < 32; i++) {
				dishesDataStr+="-";
			}
			if (numDishes!=null&&numDishes.size()!=0) {
				dishesDataStr+="\r\n";
				// The limited-sale section has four 8-wide columns instead of three 13-wide ones.
				// This is why names are cut to 6 characters below.
				blank=ComputeUtil.getBlank("菜品名称",8);
				dishesDataStr+="菜品名称";
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank("当餐限量",8);
				dishesDataStr+="当餐限量";
				dishesDataStr+=blank;
				blank=ComputeUtil.getBlank("菜品编码",8);
				dishesDataStr+="菜品编码";
				dishesDataStr+=blank;
				dishesDataStr+="单位";
				dishesDataStr+="\r\n";
				String st="";
				for (SaleOffInfoBean dishes : numDishes) {
					text = dishes.getDishesname().length() > 6 ? dishes.getDishesname().substring(0, 6) : dishes.getDishesname();
					st = String.valueOf(dishes.getSalenum());
					text1 = dishes.getDishesno();
					text2 = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 8);
					dishesDataStr+=text;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(st, 8);
					dishesDataStr+=st;
					dishesDataStr+=blank;
					blank = ComputeUtil.getBlank(text1, 8);
					dishesDataStr+=text1;
					dishesDataStr+=blank;
					dishesDataStr+=text2;
					if (dishes.getDishesid() != numDishes.get(numDishes.size() - 1).getDishesid()) {
						dishesDataStr+="\r\n";
					}
				}
			}
		}
		return dishesDataStr;
	}

	/**
	 * Reads tableno, epno, isPrint and computerIp with toString or an int cast. A missing key
	 * therefore throws, and isPrint must be an Integer. The result always carries "code", where
	 * "0" is success and "1" is failure, plus "msg".
	 */
	public Map<String, Object> printDishesSummary(Map<String, Object> reqMap) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String tableno = reqMap.get("tableno").toString();
		String epno = reqMap.get("epno").toString();
		int isPrint = (int) reqMap.get("isPrint");
		String computerIp = reqMap.get("computerIp").toString();
		int billtype = 0;
		if (reqMap.get("billtype") != null) {
			billtype = (int) reqMap.get("billtype");
		}
		Table table = tableDao.getByTableno(tableno);
		if (table == null) {
			resultMap.put("code", "1");
			resultMap.put("msg", "桌台不存在或桌台状态不正确！");
			return resultMap;
		}
		// With no current bill for the table, the last bill not yet cleared is used instead. It is
		// copied into a Billlist so the rest of the method needs only one type.
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		if (billlist == null) {
			//没有当前账单时，取当前桌台最后一份还未清台的帐单
			Map<String, Object> map = billDao.getUnCleanTable(table.getTableid());
			if (map == null) {
				resultMap.put("code", "1");
				resultMap.put("msg", "桌台账单不存在！");
				return resultMap;
			}
			Bill bill = billDao.get((int) map.get("billid"));
			billlist = new Billlist();
			// Registers a converter with a null default on the shared BeanUtilsBean instance. Date
			// properties that cannot be converted then copy as null instead of throwing. The
			// registration is process-wide, not local to this call.
			BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
			BeanUtils.copyProperties(billlist, bill);
		}
		// The isPrint flag is also passed into the summary query, so the rows can differ between
		// print and list mode.
		List<Billdetailedlist> billdetailedlists = getDishesSummary(billlist.getBillid(), tableno,isPrint);
		if (isPrint == 1) {
			//将菜品个数为0的控掉
			List<Billdetailedlist> bdlList = new ArrayList<Billdetailedlist>();
			for (Billdetailedlist bdl : billdetailedlists) {
				// Zero-count rows are dropped before printing. The list branch below applies the
				// same rule.
				if (bdl.getCount() == 0) {
					continue;
				}
				bdlList.add(bdl);
			}
			printService1.customerPrint(bdlList, billlist, table, epno, computerIp, 1,2);
			resultMap.put("code", "0");
			resultMap.put("msg", "打印成功！");
		} else {
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
			List<OrderDishesSummaryBean> odsbList = new ArrayList<OrderDishesSummaryBean>();
			for (Billdetailedlist bdl : billdetailedlists) {
				if (bdl.getCount() == 0) {
					continue;
				}
				OrderDishesSummaryBean odsb = new OrderDishesSummaryBean();
				odsb.setBackbilldetailedid(bdl.getBackbilldetailedid());
				odsb.setBilldetailedid(bdl.getBilldetailedid());
				odsb.setMenuid(bdl.getMenuid());
				odsb.setDishesid(bdl.getDishesid());
				// Items inside a package are marked with a "|-" prefix. They get "/unit" appended
				// only when ismoredictionary is 1.
				if(bdl.getPackageitemid() != 0) {
					if(bdl.getIsmoredictionary() == 1) {
						odsb.setDishesname(bdl.getDishesname()+"/"+bdl.getDnname());
					}else {
						odsb.setDishesname(bdl.getDishesname());
					}
					odsb.setDishesname("|-"+odsb.getDishesname());
				}else{
					// Package header rows (packageflag not 0) always show the bare dish name.
					if(bdl.getPackageflag()==0 && bdl.getPackageitemid()==0) {
						if(bdl.getIsmoredictionary() == 1) {
							odsb.setDishesname(bdl.getDishesname()+"/"+bdl.getDnname());
						}else {
							odsb.setDishesname(bdl.getDishesname());
						}
					}else {
						odsb.setDishesname(bdl.getDishesname());
					}
				}
				odsb.setDishesno(bdl.getDishesno());
				odsb.setDnid(bdl.getDnid());
				odsb.setDnname(bdl.getDnname());
				odsb.setPracticeid(bdl.getPracticeid());
				odsb.setPracticename(bdl.getPracticename());
				odsb.setPracticetype(bdl.getPracticetype());
				odsb.setPracticeamount(bdl.getPracticeamount());
				odsb.setPrice(bdl.getPrice());
				odsb.setPricea(bdl.getPricea());
				odsb.setPackdetailprice(bdl.getPackdetailprice());
				odsb.setCount(bdl.getCount());
				odsb.setIsnoweighing(bdl.getIsnoweighing());
				odsb.setCzcount(bdl.getCzcount());
				odsb.setValuationcount(bdl.getValuationcount());
				odsb.setSendtime(bdl.getSendtime());
				odsb.setUseepname(bdl.getUseepname());
				// A null remark becomes "", so the returned bean never carries a null remark.
				odsb.setRemark(bdl.getRemark()==null?"":bdl.getRemark());
				odsb.setSpecialOffer(bdl.getSpecialOffer());
				odsb.setFreeflag(bdl.getFreeflag());
				odsb.setDandiscountflag(bdl.getDandiscountflag());
				odsb.setPackageflag(bdl.getPackageflag());
				odsb.setPackageitemid(bdl.getPackageitemid());
				odsb.setPackagezfflag(bdl.getPackagezfflag());
				// The add-on amount is scaled by count, so the bean holds the line total: 2.5 × 3
				// = 7.5.
				odsb.setRpjiajiaamount(ComputeUtil.mul(bdl.getRpjiajiaamount(), bdl.getCount()));
				odsb.setIsCheckout(bdl.getIsCheckout());
				// Pay time is shown as HH:mm only, and as "" when the row has not been paid.
				if(bdl.getPaytime()!=null) {
					odsb.setPaytime(sdf.format(bdl.getPaytime()));
				}else {
					odsb.setPaytime("");
				}
				
				odsbList.add(odsb);
			}
			resultMap.put("list", odsbList);
			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
		}
		return resultMap;

	}

}
