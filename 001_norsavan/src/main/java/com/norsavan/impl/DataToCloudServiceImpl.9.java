package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.dao.BilldetailedkdsDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdishesdoneinfo;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billselfhelp;
import com.norsavan.model.Table;
import com.norsavan.service.DataToCloudService;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {
	
	@Autowired
	private BillDao billDao;
	@Autowired
	private BilldetailedDao billdetailedDao;
	@Autowired
	private BilldetailedkdsDao billdetailedkdsDao;
	@Autowired
	private BilldetailedhurrylogDao billdetailedhurrylogDao;
	@Autowired
	private TableDao tableDao;
	
	/**
	 * 获取有效自助订台记录
	 */
	private List<Billselfhelp> getBillselfhelps(List<Bill> bills, List<Billdetailed> billdetaileds){
		// Returns an empty list for a null or empty bill list.
		List<Billselfhelp> billselfhelps = new ArrayList<>();
		if(Utils.isListNull(bills)) {
			return billselfhelps;
		}
		
		for(Bill bill: bills) {
			// Bills whose number starts with "2" are never uploaded here. A bill is also skipped
			// once a record for its root id (the father id, or its own id when it has none) is
			// already listed, so each main bill yields at most one record. The bill number must be
			// non-empty, or substring throws.
			if (("2".equals(bill.getBillno().substring(0, 1)))
					|| (billselfhelps.stream()
							.filter(b -> b.getBillid().equals(StringUtils.isEmpty(bill.getFatherbillid()) ? bill.getBillid() : bill.getFatherbillid()))
							.count() > 0)) {
				continue;
			}
			
			Billselfhelp billselfhelp=new Billselfhelp();
			if(bill.getChoosepayment()==1) { //自助账单 
				 //主账单
				if(StringUtils.isEmpty(bill.getFatherbillid())){
					billselfhelp=getBillselfhelp(bill);
					//消费金额为0，不用计算后面
					if(bill.getTotalconsume()==0) {
						billselfhelp.setIszzdd(0);
						billselfhelp.setIszzjz(0);
					}else {
						
						//判断是否不落台
						if(bill.getNotype().intValue()==0 && bill.getIsnoopentable()==0) {
							billselfhelp.setIszzdd(0);
							billselfhelp.setIszzjz(0);
						}else {
							//判定是否真正的点单，需要实际点单和主账单智能点单时点单数量不为0的
							boolean iszzdd=false;
							// Only lines whose device number is at least 11 characters count as
							// scan orders. Their counts must sum above zero: lines of 1 and -1 sum
							// to 0, so the DAO decides instead.
							List<Billdetailed> billdetailedList=billdetaileds.stream().filter(b->b.getBillid().equals(bill.getBillid()) && (b.getDeviceno()!=null&& b.getDeviceno().length()>=11)).collect(Collectors.toList());
							if (billdetailedList.size()>0) {//有扫码点单
								if (billdetailedList.stream().mapToDouble(Billdetailed::getCount).sum()>0) iszzdd=true;//点单数量不为0	
							}
							if(iszzdd) {
								billselfhelp.setIszzdd(1);//是否智能点单
							}else {
								billselfhelp.setIszzdd(billdetailedDao.iszzdd(bill.getBillid()));//是否智能点单
							}	
							//非自助子账单，判断是否有真正的点单，当不为智能机器打印或者中餐手开单时才可以点单
							if(bill.getSource()==1||bill.getSource()==2||bill.getSource()==3) {//非自助账单不用计算
								billselfhelp.setIszzjz(1);
							}else {
								  billselfhelp.setIszzjz(billDao.iszzjz(bill.getBillid()));					
							}
						}
					}
					
				}else {//非主账单
					// A child whose father cannot be loaded produces no record.
					Bill fatherbill=billDao.get(bill.getFatherbillid());//获取父账单信息
					//移除主账单无效单
					if(fatherbill==null) {
						 continue;
					}
				 
					billselfhelp=getBillselfhelp(fatherbill);
					
					//消费金额为0，不用计算后面
					if(fatherbill.getTotalconsume()==0) {
						billselfhelp.setIszzdd(0);
						billselfhelp.setIszzjz(0);
					}else {
						
						//判断是否不落台
						if(fatherbill.getNotype().intValue()==0 && fatherbill.getIsnoopentable()==0) {
							billselfhelp.setIszzdd(0);
							billselfhelp.setIszzjz(0);
						}else {
							
							//判定是否真正的点单，需要实际点单和主账单智能点单时点单数量不为0的
							boolean iszzdd=false;
							// For a child bill, the child's own scan lines are checked first. If
							// they do not settle it, the father's lines are reloaded through the
							// DAO and checked by the same rule.
							List<Billdetailed> billdetailedList=billdetaileds.stream().filter(b->b.getBillid().equals(bill.getBillid()) && (b.getDeviceno()!=null&& b.getDeviceno().length()>=11)).collect(Collectors.toList());
							if (billdetailedList.size()>0) {//有扫码点单
								if (billdetailedList.stream().mapToDouble(Billdetailed::getCount).sum()>0) iszzdd=true;//点单数量不为0	
							}
							if(iszzdd) {
								billselfhelp.setIszzdd(1);//是否智能点单
							}else {
								//判断主账单
								List<Billdetailed> fatherBilldetailedList=billdetailedDao.getByBillid(fatherbill.getBillid());
								fatherBilldetailedList=fatherBilldetailedList.stream().filter(b->(b.getDeviceno()!=null&& b.getDeviceno().length()>=11)).collect(Collectors.toList());
								if(fatherBilldetailedList.size()>0) {
									if (fatherBilldetailedList.stream().mapToDouble(Billdetailed::getCount).sum()>0) iszzdd=true;//点单数量不为0
								}
									
								if(iszzdd) {
									billselfhelp.setIszzdd(1);//是否智能点单
								}else {
									billselfhelp.setIszzdd(billdetailedDao.iszzdd(fatherbill.getBillid()));//是否智能点单
								}
							}			
							
							//主账单不用计算
							if(fatherbill.getSource()==1||fatherbill.getSource()==2||fatherbill.getSource()==3) {
								billselfhelp.setIszzjz(1);
							}else {
								//非自助子账单，判断是否有真正的点单，当不为智能机器打印或者中餐手开单时才可以点单
								if(bill.getSource()==1||bill.getSource()==2||bill.getSource()==3) {//非自助账单不用计算
									billselfhelp.setIszzjz(1);
								}else {
									billselfhelp.setIszzjz(billDao.iszzjz(fatherbill.getBillid()));
								}					
							}
						}
					}
				}	
			}else { //线下账单
				
				// Offline bills make no DAO calls. Both flags come only from the passed lines and
				// the bill's source.
				billselfhelp=getBillselfhelp(bill);
				
				//消费金额为0，不用计算后面
				if(bill.getTotalconsume()==0) {
					billselfhelp.setIszzdd(0);
					billselfhelp.setIszzjz(0);
				}else {
					
					//判断是否不落台
					if(bill.getNotype().intValue()==0 && bill.getIsnoopentable()==0) {
						billselfhelp.setIszzdd(0);
						billselfhelp.setIszzjz(0);
					}else {
						//判定是否真正的点单，需要实际点单时点单数量不为0的
						boolean iszzdd=false;
						List<Billdetailed> billdetailedList=billdetaileds.stream().filter(b->b.getBillid().equals(bill.getBillid()) && (b.getDeviceno()!=null&& b.getDeviceno().length()>=11)).collect(Collectors.toList());
						if (billdetailedList.size()>0) {//有扫码点单
							if (billdetailedList.stream().mapToDouble(Billdetailed::getCount).sum()>0) iszzdd=true;//点单数量不为0	
						}
						if(iszzdd) {
							billselfhelp.setIszzdd(1);//是否智能点单
						}else {
							billselfhelp.setIszzdd(0);//是否智能点单
						}
						
						if(bill.getSource()==1||bill.getSource()==2||bill.getSource()==3) {
							billselfhelp.setIszzjz(1);
						}else {
							billselfhelp.setIszzjz(0);
						}
					}
				}
			}
			billselfhelps.add(billselfhelp);
		}
		
		return billselfhelps;
	}
	
	
	private Billselfhelp getBillselfhelp(Bill bill){
		Billselfhelp billselfhelp=new Billselfhelp();
		billselfhelp.setBillid(bill.getBillid());
		billselfhelp.setBlid(bill.getBlid());
		// The formatter comes from a thread-local because a DateFormat instance must not be shared
		// between threads.
		billselfhelp.setPaydate(((DateFormat) DateFormatThreadLocal.ymd.get()).format(bill.getPaydate()));
		billselfhelp.setOgnid(bill.getOgnid());
		billselfhelp.setOpenptid(bill.getOpenptid());
		billselfhelp.setPayptid(bill.getPayptid());
		billselfhelp.setStid(bill.getStid());
		billselfhelp.setTableid(bill.getTableid());
		billselfhelp.setPayshift(bill.getPayshift());
		// Turnover is consume + service + gratuity + timeout price + tea + non-consumption
		// voucher. For example, 100 + 10 + 0 + 5 + 2 + 3 = 120.
		billselfhelp.setLiushui(ComputeUtil.add(ComputeUtil.add(bill.getConsume(), ComputeUtil.add(bill.getServiceamount(), ComputeUtil.add(bill.getGratuity(), ComputeUtil.add(bill.getTimeoutprice(), bill.getTeaamount())))),bill.getVouchernoconsume()));
		billselfhelp.setRealamount(bill.getRealprice());
		// The first character of the bill number must be a digit, or parseInt throws
		// NumberFormatException.
		billselfhelp.setBusinesstype(Integer.parseInt(bill.getBillno().substring(0, 1)));
		return billselfhelp;
	}
	
	
	/**
	 * Changes the bean's own list: existing records for a bill are turned invalid, or an invalid
	 * record is added when none exists.
	 */
	private void getInvalidBilldishedoneinfos(DataToCloudBean dataToCloudBean, List<Billlist> bills) {
		if(Utils.isListNull(bills)) {
			return;
		}
		for(Billlist bill: bills) {
			//移除残单
			if((bill.getNotype()!=null&&bill.getNotype().intValue()!=0) ||("2".equals(bill.getBillno().substring(0, 1)))) continue;
			// Bills with zero pay lines never touch the existing records.
			if(bill.getPaylines()==0) continue;
			AtomicBoolean flag=new AtomicBoolean(false);
			
			dataToCloudBean.getBilldishesdoneinfo().stream().forEach(b->{
				// Every existing record for the root bill is matched, including all per-station
				// records of that bill, so all of them are marked invalid and no new record is
				// added.
				if(b.getBillid().equals(StringUtils.isEmpty(bill.getFatherbillid())?bill.getBillid():bill.getFatherbillid())) {
					if(b.getValidrecord()==1) {
						b.setValidrecord(0);//已有的有效记录改为无效记录
					}
					flag.set(true);
				}
			});
			if(flag.get()) continue;
			// The new invalid record carries the bill's own id, not the father id used in the
			// match above.
			Billdishesdoneinfo billdishesdoneinfo = new  Billdishesdoneinfo();
			billdishesdoneinfo.setValidrecord(0);//无效记录
			billdishesdoneinfo.setBillid(bill.getBillid());//账单id
			billdishesdoneinfo.setBillno(bill.getBillno());//账单编号
			billdishesdoneinfo.setBlid(bill.getBlid());//账单列表id
			billdishesdoneinfo.setOgnid(bill.getOgnid());//企业id
			billdishesdoneinfo.setPaydate(bill.getPaydate());//账单日期
			billdishesdoneinfo.setOpenptid(bill.getOpenptid());//开台人员id
			billdishesdoneinfo.setPayptid(bill.getPayptid());//结账人员id
			billdishesdoneinfo.setTableid(bill.getTableid());//桌台id
			billdishesdoneinfo.setDatetime(bill.getDatetime()==null? null : ((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(bill.getDatetime()));//开台时间
			billdishesdoneinfo.setPaytime(bill.getPaytime()==null? null : ((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(bill.getPaytime()));//结账时间
			billdishesdoneinfo.setCleantime(bill.getCleantime()==null?null: ((DateFormat) DateFormatThreadLocal.ymdhms.get()).format(bill.getCleantime()));//清台时间
			billdishesdoneinfo.setMember(bill.getMember());//人数
			billdishesdoneinfo.setTables(bill.getTables());//台数
            dataToCloudBean.getBilldishesdoneinfo().add(billdishesdoneinfo);
		}	
	}
	
/**
 * 
 * @param type 1 合并计算，其他 分工位单独计算
 */
	private List<Billdishesdoneinfo> getBilldishedoneinfos(List<Bill> bills, List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds, int type) {
		List<Billdishesdoneinfo> billdishesdoneinfos = new ArrayList<>();
		if(Utils.isListNull(bills)) {
			return billdishesdoneinfos;
		}
		for(Bill bill: bills) {
			//移除残单
			if((bill.getNotype()!=null&&bill.getNotype().intValue()!=0) ||("2".equals(bill.getBillno().substring(0, 1)))) continue;
			//跳过已处理的账单
			if(billdishesdoneinfos.stream().filter(b->
			b.getBillid().equals(StringUtils.isEmpty(bill.getFatherbillid())?bill.getBillid():bill.getFatherbillid())).count()>0) continue;
			
			if(bill.getChoosepayment()==1) { //自助账单
				//主账单
				if(StringUtils.isEmpty(bill.getFatherbillid())){
					// type 1 gives one merged record per bill; any other value gives one record
					// per station.
					if(type==1) { //合并计算
						billdishesdoneinfos.add(getBilldishedoneinfoCom(bill, billdetaileds, billdetailedskds));
					}else { //分工位单独计算
					    getBilldishedoneinfoComByCdid(bill, billdetaileds, billdetailedskds,billdishesdoneinfos);
				 	}
				}else {//非主账单 
					Bill fatherBill = billDao.get(bill.getFatherbillid());//获取父账单信息
					//移除主账单无效单
					if(fatherBill==null) continue;
					if(type==1) { //合并计算
						billdishesdoneinfos.add(getBilldishedoneinfoCom(fatherBill, billdetaileds, billdetailedskds));	
					}else { //分工位单独计算
						getBilldishedoneinfoComByCdid(bill, billdetaileds, billdetailedskds,billdishesdoneinfos);
					}
						
				}	
			} 
			else if(bill.getChoosepayment()==0){ //线下账单 
				// Only top-level tables are uploaded: a table with a non-zero fatherid is skipped.
				// Bills with a choosepayment other than 0 or 1 produce nothing.
				Table table= tableDao.get(bill.getTableid()); //子台不上传
				if(!(table.getFatherid()==0)) continue;
				
				 if(type==1) { //合并计算
					 billdishesdoneinfos.add(getBilldishedoneinfoCom(bill, billdetaileds, billdetailedskds));	
				 }else { //分工位单独计算
					getBilldishedoneinfoComByCdid(bill, billdetaileds, billdetailedskds,billdishesdoneinfos);
				 }
				 
			}
		}
		return billdishesdoneinfos;
	}
	

	/**
	 * Builds one merged record for the bill: item count, dish types, hurry count and the three
	 * time controls.
	 */
	private Billdishesdoneinfo getBilldishedoneinfoCom(Bill bill, List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds) {
		Billdishesdoneinfo billdishesdoneinfo = getBilldishedoneinfo(bill);
		
		// Self-service bills reload their lines and KDS rows from the DAOs. Offline bills filter
		// the passed lists, keeping only KDS rows with iskdsserve == 1.
		List<Billdetailed> billdetailedList = bill.getChoosepayment() == 1 ? billdetailedDao.getBilldetailedByBillids(bill.getBillid())
			: billdetaileds.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
		
		// 自助账单的billdetailedkdsList查询billdetailedkds表
		List<String> billidList = new ArrayList<>();
		billidList.add(bill.getBillid());
		List<Billdetailedkds> billdetailedkdsList = bill.getChoosepayment() == 1 ? billdetailedkdsDao.getUploadData(billidList)
				: billdetailedskds.stream().filter(b -> b.getBillid().equals(bill.getBillid()) && (b.getIskdsserve()==1)).collect(Collectors.toList());
		
		//这里需要查询billdetailedhurrylog表，
		//因此需要获取billdetailedidList
		List<String>billdetailedidList=new ArrayList<>();
		
		//累计下单数量
		//first:点菜数量
		double count=0;
		for(Billdetailed billdetailed:billdetailedList) {
			
			billdetailedidList.add(billdetailed.getBilldetailedid());
			//称重标记
			if(billdetailed.getIsnoweighing() == 1) {
				// Weighed lines (isnoweighing == 1) add their weighed count; all others add their
				// ordered count.
				count= ComputeUtil.add(count, billdetailed.getCzcount(), 3); 
			}else {
				count= ComputeUtil.add(count, billdetailed.getCount(), 3);
			}
			
			//如果无上菜时间，则补录上菜时间
			if(billdetailed.getCallend()==null) {
				// The line object is changed in place. For offline bills it is the caller's
				// object, so the filled callend stays in the passed billdetaileds.
				billdetailed.setCallend(billdetailed.getSendtime());
			}
			
		}	
		billdishesdoneinfo.setCount(count); 
		
		//累计菜品种数
		//second:点菜种数
		int typecount=0;
		// A dish counts once per dishesid, and only when its summed quantity is above zero: lines
		// of 2 and -2 are not counted. The weighing flag is read from the group's first line only.
		Map<Integer, List<Billdetailed>> groupBilldetailedList = billdetailedList.stream().collect(Collectors.groupingBy(Billdetailed::getDishesid));
		for (Map.Entry<Integer, List<Billdetailed>> entryUser : groupBilldetailedList.entrySet()) {
			if(entryUser.getValue().get(0).getIsnoweighing() == 1) {
				if(entryUser.getValue().stream().mapToDouble(Billdetailed::getCzcount).sum() > 0) typecount++;
			}else {
				if(entryUser.getValue().stream().mapToDouble(Billdetailed::getCount).sum()>0) typecount++;
			}
		}
		billdishesdoneinfo.setTypecount(typecount);
		
		//累计上菜催促次数
		//third:上菜催促数量
		billdishesdoneinfo.setHurrycount(billdetailedidList.size()==0? 0:billdetailedhurrylogDao.getDataForCloud(billdetailedidList).size());
		
		// Only served lines (detailstatus 2) with a runner end time feed the runner-time controls.
		List<Billdetailed> runnerBilldetailedList=billdetailedList.stream().filter(b->b.getDetailstatus()==2 && b.getMposrunnerend()!=null).collect(Collectors.toList());
		//fourth:最短上菜时间控制
		MinSendtimeControl(billdishesdoneinfo, billdetailedList);
	//fifth: 最短传菜时间
		MinRunnerTimeControl(billdetailedkdsList, billdishesdoneinfo, runnerBilldetailedList);
		
	//sixth:最长传菜时间
		MaxRunnerTimeControl(billdetailedkdsList, billdishesdoneinfo, runnerBilldetailedList);
		
		return billdishesdoneinfo;
	}
	
	/**
	 * 分工位计算完单数据
	 */
	private List<Billdishesdoneinfo> getBilldishedoneinfoComByCdid(Bill bill, List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds, List<Billdishesdoneinfo> billdishesdoneinfos) {
		
		List<Billdetailed> billdetailedList = bill.getChoosepayment() == 1 ? billdetailedDao.getBilldetailedByBillids(bill.getBillid())
				: billdetaileds.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
			
			// 自助账单的billdetailedkdsList查询billdetailedkds表
			List<String> billidList = new ArrayList<>();
			billidList.add(bill.getBillid());
			List<Billdetailedkds> billdetailedkdsList = bill.getChoosepayment() == 1 ? billdetailedkdsDao.getUploadData(billidList)
					: billdetailedskds.stream().filter(b -> b.getBillid().equals(bill.getBillid()) && (b.getIskdsserve()==1)).collect(Collectors.toList());
						
		// One record is written per station (cdid). The bill's KDS rows are split among stations
		// by matching billdetailedid.
		Map<Integer, List<Billdetailed>> groupBilldetaileds = billdetailedList.stream().collect(Collectors.groupingBy(Billdetailed::getCdid));
		for (Map.Entry<Integer, List<Billdetailed>> entryCdid : groupBilldetaileds.entrySet()) {
			  Billdishesdoneinfo billdishesdoneinfo = getBilldishedoneinfo(bill);
			  Integer cdid=entryCdid.getKey(); //每个工位记录一个完单，根据cdid区分记录
			  billdishesdoneinfo.setCdid(cdid);
			  List<Billdetailed> billdetailedList_ = entryCdid.getValue();
              List<Billdetailedkds> billdetailedkdsList_=new ArrayList<>();
              for(Billdetailedkds billdetailedkds:billdetailedkdsList) {
              	for(Billdetailed billdetailed: billdetailedList_) {
              		if(billdetailedkds.getBilldetailedid().equals(billdetailed.getBilldetailedid())) {
              			billdetailedkdsList_.add(billdetailedkds);
              			}
              	}
              }
			//累计下单数量
			//first:点菜数量

			List<String>billdetailedidList=new ArrayList<>();
			double count=0;
					for(Billdetailed billdetailed:billdetailedList_) {
						
						billdetailedidList.add(billdetailed.getBilldetailedid());
						//称重标记
						if(billdetailed.getIsnoweighing() == 1) {
							count= ComputeUtil.add(count, billdetailed.getCzcount(), 3); 
						}else {
							count= ComputeUtil.add(count, billdetailed.getCount(), 3);
						}
						
						//如果无上菜时间，则补录上菜时间
						if(billdetailed.getCallend()==null) {
							billdetailed.setCallend(billdetailed.getSendtime());
						}
						
					}	
					billdishesdoneinfo.setCount(count);
					
			//累计菜品种数
			//second:点菜种数
					int typecount=0;
					Map<Integer, List<Billdetailed>> groupBilldetailedList = billdetailedList_.stream().collect(Collectors.groupingBy(Billdetailed::getDishesid));
					for (Map.Entry<Integer, List<Billdetailed>> entryUser : groupBilldetailedList.entrySet()) {
						if(entryUser.getValue().get(0).getIsnoweighing() == 1) {
							if(entryUser.getValue().stream().mapToDouble(Billdetailed::getCzcount).sum() > 0) typecount++;
						}else {
							if(entryUser.getValue().stream().mapToDouble(Billdetailed::getCount).sum()>0) typecount++;
						}
					}
					billdishesdoneinfo.setTypecount(typecount);
					
			//累计上菜催促次数
			//third:上菜催促数量
					
					billdishesdoneinfo.setHurrycount(billdetailedidList.size()==0? 0:billdetailedhurrylogDao.getDataForCloud(billdetailedidList).size());
					
			//fourth:最短上菜时间控制
					List<Billdetailed> runnerBilldetailedList=billdetailedList_.stream().filter(b->b.getDetailstatus()==2 && b.getMposrunnerend()!=null).collect(Collectors.toList());
					MinSendtimeControl(billdishesdoneinfo, billdetailedList_);
					
			//fifth: 最短传菜时间
					MinRunnerTimeControl(billdetailedkdsList_, billdishesdoneinfo, runnerBilldetailedList);
			//sixth:最长传菜时间
					MaxRunnerTimeControl(billdetailedkdsList_, billdishesdoneinfo, runnerBilldetailedList);
			// Records are appended to the caller's list; the returned list is that same list.
			billdishesdoneinfos.add(billdishesdoneinfo);
		}
		
		return billdishesdoneinfos;
	}
	
}
