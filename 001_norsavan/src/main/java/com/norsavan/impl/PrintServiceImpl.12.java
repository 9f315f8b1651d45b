package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.ExceptionalPrinterinfo;
import com.norsavan.model.ExceptionalPrintinfo;
import com.norsavan.model.PrinterDishesdetail;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.PrintService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
	// 打印状态为异常的状态
	private static int Exceptionprint = -2;

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Resource(name="billPriceServiceImpl")
	private BillPriceService billPriceService;
	@Autowired
	private BillbackdetailedDao billbackdetailedDao;

	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;

	public List<Billdetailedlist> getDishesSummary(int billid, String tableno, int isPrint) throws Exception {
		List<Billdetailedlist> billdetailedlists = new ArrayList<>();
		List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();

		//服务中的
		billdetailedlists.addAll(billdetailedlistDao.getDishesByBillidForCheckOut(billid, null, null, 1));
		billdetailedlists1.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, null, null, 1));


		//结算时从账单中获取
		billdetailedlists.addAll(billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid,1));
		billdetailedlists1.addAll(billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid,1) );

		//查询该账单的多人点菜明细
		List<Integer> billidList = new ArrayList<>();
		billidList.add(billid);
		List<BilldetailedMember> billdetailedMemberList = billdetailedMemberDao.getBilldetailedMemberByBill(billidList);

		List<Billdetailedlist> billdetaileds1 = billdetailedlists1.stream().filter(i -> i.getMealmark() != 1).collect(Collectors.toList());

		// Shared-order lines (mealmark 1) are not kept themselves. Each is replaced by one copy
		// per unpaid member row, so with no member rows these lines vanish from the summary.
		List<Billdetailedlist> billdetaileds2 = billdetailedlists1.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList());
		if (billdetailedMemberList != null && billdetailedMemberList.size() > 0 && billdetaileds2 != null) {
			for (Billdetailedlist billdetailed : billdetaileds2) {
				List<BilldetailedMember> billdetailedMemberList1 = billdetailedMemberList.stream().filter(i -> i.getBilldetailedid() == billdetailed.getBilldetailedid() && i.getPayflag() == 0).collect(Collectors.toList());
				if(billdetailedMemberList1 != null){
					for (BilldetailedMember billdetailedMember : billdetailedMemberList1) {
						Billdetailedlist billdetailed1 = new Billdetailedlist();
						//拷贝对象前，为 Date 注册默认值为 null 的 SqlDateConverter
						BeanUtilsBean.getInstance().getConvertUtils().register(new SqlDateConverter(null), Date.class);
						try {
							//必须要拷贝一下不然都是一个对象
							org.springframework.beans.BeanUtils.copyProperties(billdetailed, billdetailed1);
						} catch (Exception e) {
						}
						// Each member copy is shown as "member-dish", e.g. "Tom-Rice", with the
						// member's own count and prices.
						billdetailed1.setDishesname(billdetailedMember.getMembername() + "-" + billdetailed1.getDishesname());
						billdetailed1.setCount(billdetailedMember.getMembernum());
						billdetailed1.setDiscount(billdetailedMember.getDiscount());
						billdetailed1.setPricea(billdetailedMember.getPricea());
						billdetailed1.setPrice(billdetailedMember.getPrice());
						billdetailed1.setMemberprice(billdetailedMember.getMemberprice());
						//多人点菜的退菜理由
						billdetailed1.setRemark(billdetailedMember.getReason());
						try {
							// If ctime does not parse as yyyy-MM-dd HH:mm:ss, sendtime keeps the
							// value copied from the shared line.
							billdetailed1.setSendtime(sdf.parse(billdetailedMember.getCtime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						billdetaileds1.add(billdetailed1);
					}
				}
			}
		}
		List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
		List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
		for (Billdetailedlist billdetailedlist : billdetaileds1) {
			// Lines with mealmark 2 carry no practice or extra-add amounts.
			if (billdetailedlist.getMealmark() == 2) {
				billdetailedlist.setPracticeamount(0.0);
				billdetailedlist.setRpjiajiaamount(0.0);
			}
			billdetailedlist.setSourcetableno(tableno);
			if (billdetailedlist.getPackageflag() == 1) { //这里说明是套餐的主键 ,和后面的添加套餐下属菜品结合起来。
				if(billdetailedlist.getCount()<0 && "".equals(billdetailedlist.getWaiterepname())){
					billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
				}
				// Any package header with an empty waiter name falls back to useepname, whatever
				// its count.
				if("".equals(billdetailedlist.getWaiterepname())){
					billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
				}
				billdetailedlists2.add(billdetailedlist);
			}
		}
		if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
			billdetailedlists.addAll(billdetaileds1);
		} else {
			// Lines are reordered so each package header is followed by its own items. Once any
			// header exists, lines whose packageitemid matches no header are left out.
			for (Billdetailedlist model : billdetailedlists2) {
				billdetailedlists3.add(model);
				for (Billdetailedlist billdetailedlist : billdetaileds1) {
					if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()){
						// Package items with an empty waiter name take the header's waiter.
						if("".equals(billdetailedlist.getWaiterepname())){
							billdetailedlist.setWaiterepname(model.getWaiterepname());
						}
						billdetailedlists3.add(billdetailedlist);
					}
				}
			}
			billdetailedlists.addAll(billdetailedlists3);
		}
		List<Billdetailedlist> resultList = new ArrayList<Billdetailedlist>();
		if (isPrint == 1) {
			if (billdetailedlists != null && billdetailedlists.size() > 0) {
				List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
				billbackdetaileds = billbackdetailedDao.getByBilldetailedinvolveid(billdetailedlists);
				// Lines with a negative count are returned dishes and are dropped here. The return
				// records were fetched from the full list first, and are added back onto the
				// matching original line below.
				billdetailedlists = billdetailedlists.stream().filter(i -> i.getCount() >= 0).collect(Collectors.toList());
				for (Billbackdetailed billbackdetailed : billbackdetaileds) {
					for (Billdetailedlist entity : billdetailedlists) {
						if (entity.getBilldetailedid() == billbackdetailed.getBilldetailedinvolveid()) {
							// The returned quantity is added to the original line's count. Czcount
							// is rebuilt from valuationcount plus the returned czcount, rounded to
							// 3 decimals.
							entity.setCount(ComputeUtil.add(entity.getCount(),billbackdetailed.getCount()));
							entity.setCzcount(ComputeUtil.add(entity.getValuationcount(),billbackdetailed.getCzcount(),3));
						}
					}
				}
			}
			// 部分退的要和正常相同才合并
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				// Zero and negative lines are never merged and never act as merge targets.
				if (billdetailedlist.getCount() <= 0) {    //数量不大于0的直接加入
					resultList.add(billdetailedlist);
				} else {
					// 统一收集到当前合计桌台名
					if (!tableno.equals(billdetailedlist.getSourcetableno()))
						billdetailedlist.setSourcetableno(tableno);

					boolean flag = false;

					// 如果已经有了该菜，则计数叠加（前提是数据完全相同）
					if (resultList.contains(billdetailedlist)) {
						/*
						 *  根据菜品名称和做法匹配菜品对象
						 *  1.计数>0、条件未满足的计重、称重均可合并
						 *  2.称重 可能出现计数和计重 同时为0的情况 过滤
						 *  3.赠菜标志不同不合并
						 *  4.套餐与非套餐比较时，不进行合并 其它情况用菜品id比较
						 */
						for (Billdetailedlist model : resultList) {
							if (model.getDishesname().equals(billdetailedlist.getDishesname())
								&& model.getPracticeid() == billdetailedlist.getPracticeid()
								&& model.getDnid() == billdetailedlist.getDnid()
								&& model.getCount() > 0
								&& !(model.getIsnoweighing() == 1 && !(model.getCzcount() > 0))
								&& model.getFreeflag() == billdetailedlist.getFreeflag()
								&& model.getDiscount() == billdetailedlist.getDiscount()) {

								// Two loose dishes merge directly. A package item never merges
								// with a loose dish. Two package items merge only when their
								// headers share a dishesid.
								if ((model.getPackageitemid() == 0 && billdetailedlist.getPackageitemid() == 0) ) {
									//非套餐按菜品比价算了
								} else if (model.getPackageitemid() == 0 || billdetailedlist.getPackageitemid() == 0) {
									//套餐与非套餐不合并
									continue;
								} else {
									//都是套餐的情况需要判断主键是不是一样再进行比价
									Billdetailedlist d1 = null;
									Billdetailedlist d2 = null;
									for (Billdetailedlist d :   billdetailedlists ){
										if(model.getPackageitemid() == d.getBilldetailedid()){
											d1 = d;
										}
										if(billdetailedlist.getPackageitemid() == d.getBilldetailedid()){
											d2 = d;
										}
									}
									if(d1.getDishesid().equals(d2.getDishesid())){
										//所属套餐相同，继续合并
									}else{
										continue;//所属套餐不同，跳出进行新增
									}
								}

								//非套餐还需单价相同
								if(model.getPackageitemid()==0 && billdetailedlist.getPackageitemid()==0){

									// Loose dishes also need an exactly equal pricea. Otherwise
									// the line stays separate.
									if (model.getPricea() != billdetailedlist.getPricea())
										continue;
								}

								flag = true;
								model.setCount(ComputeUtil.add(model.getCount(),billdetailedlist.getCount()));
								// Counts are summed, and czcount is summed to 3 decimals. The
								// break stops the same line being added to a second target.
								model.setCzcount(ComputeUtil.add(model.getCzcount(),billdetailedlist.getCzcount(),3));
								break;
							}
						}
						// No target passed every check, so the line is kept on its own.
						if (!flag) {
							resultList.add(billdetailedlist);
						}
					} else {
						resultList.add(billdetailedlist);
					}
				}
			}
		} else {
			// With isPrint other than 1, returned lines stay in and nothing is merged.
			resultList.addAll(billdetailedlists);
		}
		return resultList;
	}

	@Override
	public List<Billdetailedlist> getBilldetailedlistForCustomer(int billid, int billType, int printflag, int mergeFlag, String time, String orderBatch) {
		List<Billdetailedlist> billdetailedlists = new ArrayList<Billdetailedlist>();
		List<Billdetailedlist> billdetailedlists1 = new ArrayList<>();

		//结账单
		if (billType != 1) {
			// Any billType other than 1 reads service records filtered by time and orderBatch.
			// Type 1 reads the stored bill, where no filter is passed.
			billdetailedlists = this.billdetailedlistDao.getDishesByBillidForCheckOut(billid, time, orderBatch, 0);
			billdetailedlists1 = this.billdetailedlistDao.getPackDishesByBillidForCheckOut(billid, time, orderBatch, 0);
		} else {
			//账单
			billdetailedlists = this.billdetailedlistDao.getDishesByBillidForCheckOutFromBill(billid, 0);
			billdetailedlists1 = this.billdetailedlistDao.getPackDishesByBillidForCheckOutFromBill(billid, 0);
		}
		List<Billdetailedlist> billdetailedlists2 = new ArrayList<>();
		List<Billdetailedlist> billdetailedlists3 = new ArrayList<>();
		for (Billdetailedlist billdetailedlist : billdetailedlists1) {
			if (billdetailedlist.getPackageflag() == 1) { //这里说明是套餐的主键 ,和后面的添加套餐下属菜品结合起来。
				if(billdetailedlist.getCount()<0 && "".equals(billdetailedlist.getWaiterepname())){
					billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
				}
                if("".equals(billdetailedlist.getWaiterepname())){
                    billdetailedlist.setWaiterepname(billdetailedlist.getUseepname());
                }
				billdetailedlists2.add(billdetailedlist);
			}
		}
		if (billdetailedlists2 == null || billdetailedlists2.size() == 0) {
			billdetailedlists.addAll(billdetailedlists1);

		} else {
			for (Billdetailedlist model : billdetailedlists2) {
				billdetailedlists3.add(model);
				for (Billdetailedlist billdetailedlist : billdetailedlists1) {
					if (billdetailedlist.getPackageitemid() == model.getBilldetailedid()){
						if("".equals(billdetailedlist.getWaiterepname())){
							billdetailedlist.setWaiterepname(model.getWaiterepname());
						}
						billdetailedlists3.add(billdetailedlist);
					}
				}
			}
			billdetailedlists.addAll(billdetailedlists3);
		}
		// Return handling and merging are left to billPriceService. Merging runs after return
		// handling when both flags apply.
		if (printflag == 0) {
			billdetailedlists = billPriceService.getDishesAfterBack(billdetailedlists);
		}
		if (mergeFlag == 1) {
			//mergeflag=1,表示合并菜品
			billdetailedlists = billPriceService.mergeDishesForCustomer(billdetailedlists, 1);
		}

		return billdetailedlists;
	}

	/**
	 * 获取异常小票列表(异常单据)
	 *
	 * @return
	 */
	public Map<String, Object> getExceptionalPrinters() throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String title = "";
		ObjectMapper mapper = new ObjectMapper();
		List<ExceptionalPrinterinfo> exceptionalPrinterinfos = new ArrayList<>();
        // Only records with the exceptional status (Exceptionprint, -2) are read.
        List<ExceptionalPrintinfo> printerinfoList = printerinfoDao.getExceptionalPrinters(Exceptionprint);
		if (printerinfoList != null && printerinfoList.size() > 0) {
			for (ExceptionalPrintinfo printerinfo : printerinfoList) {
                if(!iscanprint(printerinfo)){
                    continue;
                }else{
					ExceptionalPrinterinfo   exceptionalPrinterinfo =  new ExceptionalPrinterinfo();
					exceptionalPrinterinfo.setPrinterinfoid(printerinfo.getPrinterinfoid());
                    exceptionalPrinterinfo.setPrintname(printerinfo.getPrintername());
					if(printerinfo.getHeaddata() != null && !printerinfo.getHeaddata().equals("")){
						Map<String, Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
						if (repMap != null) {
							// Kitchen tickets (出品单) with a zdremark are titled by that remark. All
							// others are titled by postagename.
							if(repMap.get("postagename").equals("出品单")&&repMap.get("zdremark")!=null&&!repMap.get("zdremark").equals("")){
								title= "《"+repMap.get("zdremark").toString()+"》";
								exceptionalPrinterinfo.setPrinttitle(title);
							}else{
								title = "《"+repMap.get("postagename").toString()+"》";
								exceptionalPrinterinfo.setPrinttitle(title);
							}
							// 单据时间
							if(repMap.get("time")!=null&& !repMap.get("time").equals("")){
								// substring(10) drops the date part. For a "yyyy-MM-dd HH:mm:ss"
								// value this keeps " HH:mm:ss", leading space included.
								exceptionalPrinterinfo.setTime(repMap.get("time").toString().substring(10));
							}
                            // The table label is "tableno-tablename" when both are set, e.g.
                            // "A1-Hall", otherwise whichever one is present.
                            if(!repMap.get("tablename").equals("") && repMap.get("tablename")!=null  && repMap.get("tableno")!=null && !repMap.get("tableno").equals("")){
                                exceptionalPrinterinfo.setTablename(repMap.get("tableno")+"-"+repMap.get("tablename").toString());
                            }else if(repMap.get("tableno")!=null && !repMap.get("tableno").equals("")){
                                exceptionalPrinterinfo.setTablename(repMap.get("tableno").toString());
                            }else if(!repMap.get("tablename").equals("")&&repMap.get("tablename")!=null){
                                exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
                            }
							// When tableno and tablename are equal, the name is shown once, e.g.
							// "A1" rather than "A1-A1".
							if(repMap.get("tablename").equals(repMap.get("tableno"))){
								if(!repMap.get("tablename").equals("")&& repMap.get("tablename")!=null && repMap.get("tableno")!=null && !repMap.get("tableno").equals("")){
									exceptionalPrinterinfo.setTablename(repMap.get("tablename").toString());
								}
							}
						}
					}
					List<PrinterDishesdetail> printerDishesdetails = new ArrayList<>();
					if(printerinfo.getDishesdata() != null && !printerinfo.getDishesdata().equals("")){
						List<Map<String,Object>> listdishes = mapper.readValue(printerinfo.getDishesdata(), List.class);
						if(listdishes!=null && listdishes.size()>0 ){
							for (Map<String, Object> o : listdishes) {
								PrinterDishesdetail printerDishesdetail = new PrinterDishesdetail();
								printerDishesdetail.setDishesname(o.get("dishesname").toString());
								// Count is kept as text, as it came from the stored JSON.
								printerDishesdetail.setCount(o.get("count").toString());
								printerDishesdetail.setDnname(o.get("dnname").toString());
								printerDishesdetails.add(printerDishesdetail);
							}
						}
					}
					exceptionalPrinterinfo.setPrinterDishesdetails(printerDishesdetails);
					exceptionalPrinterinfos.add(exceptionalPrinterinfo);
                }
			}
		}
		// Code "0" is returned even when the list is empty.
		resultMap.put("code", "0");
		resultMap.put("msg", "操作成功！");
        resultMap.put("list", exceptionalPrinterinfos);
		return resultMap;
	}

    //判断该单据的打印类型是否在可处理的类型之内
    public boolean iscanprint(ExceptionalPrintinfo printerinfo)throws Exception{
        boolean result = false;
        // Only these pibguid strings are listed. The second set is the first with 40 added.
        // Matching is by exact string, so "07" does not match.
        if (printerinfo.getPibguid().equals("7") || printerinfo.getPibguid().equals("8")|| printerinfo.getPibguid().equals("9")|| printerinfo.getPibguid().equals("10")
                || printerinfo.getPibguid().equals("12")|| printerinfo.getPibguid().equals("13")|| printerinfo.getPibguid().equals("27")|| printerinfo.getPibguid().equals("28")
            ||printerinfo.getPibguid().equals("14")|| printerinfo.getPibguid().equals("15")) {
            result = true;
        }
        if (printerinfo.getPibguid().equals("47") || printerinfo.getPibguid().equals("48")|| printerinfo.getPibguid().equals("49")|| printerinfo.getPibguid().equals("50")
                || printerinfo.getPibguid().equals("52")|| printerinfo.getPibguid().equals("53")|| printerinfo.getPibguid().equals("67")|| printerinfo.getPibguid().equals("68")
             ||printerinfo.getPibguid().equals("54")|| printerinfo.getPibguid().equals("55")) {
            result = true;
        }

        return result;
    }
	/**
	 * 补印小票
	 */
	synchronized public Map<String, Object> reprinting(int printerinfoid) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Printerinfo printerinfo = printerinfoDao.getByPrinterinfoid(printerinfoid);
		if (printerinfo != null) {
			ObjectMapper mapper = new ObjectMapper();
			Map<String,Object> repMap = mapper.readValue(printerinfo.getHeaddata(), Map.class);
			// The "(补)" mark is added only when the name does not already contain 补, so repeated
			// reprints do not stack it.
			if (repMap.get("postagename")!=null && !repMap.get("postagename").equals("") && !repMap.get("postagename").toString().contains("补")){
				repMap.put("postagename",repMap.get("postagename")+"(补)");
			}
			if (repMap.get("zdremark")!=null && !repMap.get("zdremark").equals("") && !repMap.get("zdremark").toString().contains("补")) {
				repMap.put("zdremark",repMap.get("zdremark")+"(补)");
			}
			printerinfo.setHeaddata(mapper.writeValueAsString(repMap));

			//更新原打印信息
			printerinfo.setStatus(-2);
			printerinfo.setCreatedate(new Date());
			printerinfoDao.update(printerinfo);

			//新增打印信息
			printerinfo.setStatus(0);
			printerinfoDao.insert(printerinfo);

			resultMap.put("code", "0");
			resultMap.put("msg", "操作成功！");
		}else {
			// An id with no record is reported as already reprinted, code 1.
			resultMap.put("code","1");
			resultMap.put("msg","单据已补印");
		}
		return resultMap;
	}

}
