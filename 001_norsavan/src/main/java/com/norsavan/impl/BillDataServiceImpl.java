/*
 * Gathers one bill and every record tied to it into a single BillDataBean, reading each kind of
 * record through its own DAO. The int overload picks which detail query to run from handleType,
 * then keeps or drops the bill depending on whether it has payments and details. Bill-level lists
 * are fetched with a one-element list holding the bill id. Detail-level lists are fetched with the
 * detail ids found in the first step, so that step must come first. The String overload loads the
 * bill by id and hands it to the int overload with handleType 1.
 */
package com.norsavan.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.norsavan.bean.BillDataBean;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.dao.BilldetailedkdsDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BillpantryDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.SpellfooddetailedDao;
import com.norsavan.dao.TablePriceChangeDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.model.Bill;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billpantry;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.service.BillDataService;
import com.norsavan.service.CacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps no per-call state in fields; everything it builds lives in locals of queryBillData, so one
 * instance can serve concurrent calls as far as this code goes.
 */
@Service
public class BillDataServiceImpl implements BillDataService {
	/**
	 * Written to only by the String overload, when no bill matches the given id.
	 */
	private final Logger logger= LoggerFactory.getLogger(BillDataServiceImpl.class);
    /*共用数据*/
    @Autowired
    private SpellfooddetailedDao spellfooddetailedDao;
    @Autowired
    private BilldetailedkdsDao billdetailedkdsDao;
    @Autowired
    private TablePriceChangeDao tablePriceChangeDao;
    @Autowired
    private BilleventtlogDao billeventtlogDao;

    /*明细数据*/
    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;
    @Autowired
    private BilldetailedhurrylogDao billdetailedhurrylogDao;
    @Autowired
    private BillpantryDao billpantryDao;

    /*Bill本地*/
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BillpayDao billpayDao;
    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;
    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;
    @Autowired
    private BillrecoveDao billrecoveDao;
    @Autowired
    private BillrecoverlogDao billrecoverlogDao;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BillfreedetailedDao billfreedetailedDao;
    @Autowired
    private BillbackdetailedDao billbackdetailedDao;
    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;
    @Autowired
    private CacheService cacheService;

    @Autowired
    private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;

    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;



    /**
     * Returns a bean whose bill is null when the input is null or the bill is filtered out, and a
     * fully filled bean otherwise. The caller's Bill object is changed in place: its remark for
     * types 3 and 4, and its buffet fields when buffet ids are present.
     */
    @NotTransactional
    @Override
    public BillDataBean queryBillData(int handleType, Bill bill) {
        BillDataBean billDataBean = new BillDataBean();
        if (bill == null) {
            billDataBean.setBill(null);
            return billDataBean;
        }
        //并台/撤台操作
        if(handleType == 3){
        	bill.setRemark("并台");
        }else if(handleType == 4){
        	bill.setRemark("撤台");
        }

        String  billId = bill.getBillid();
        // The DAO methods take a list of ids, so the single bill id is wrapped in a list that is
        // reused for every bill-level query below.
        List<String> billStrs = new ArrayList<>();
        billStrs.add(billId);

        // Holds only the input bill and works as a keep/drop flag: if the filters below remove it,
        // the method returns early.
        List<Bill> bills = new ArrayList<>(); //查询相应的bill，即肯定有值的bill
        bills.add(bill);
        List<Billdetailed> billdetaileds = new ArrayList<>();//明细
        List<Billpay> billpays = new ArrayList<>(); //支付记录
        // In the merge/clear path only invalid details are read, billpays stays empty, and the
        // payment filter is skipped.
        if (handleType == 3 || handleType == 4) {
            billdetaileds = billdetailedDao.getInvalidBilldetailedlistDataForCloud(billStrs);
        } else { //普通流程
        	billdetaileds = billdetailedDao.getDataForCloud(billStrs);
        	billpays = billpayDao.getDataForCloud(billStrs);
        	//没有支付记录的bill去掉
            List<String> billpayIds =  billpays.stream().map(Billpay::getBillid).collect(Collectors.toList());
            // Drops the bill when no payment row carries its billid; for example, a normal-path
            // bill with no payments ends with a null bill in the bean.
            bills.removeAll(bills.stream().filter(billTemp ->   !billpayIds.contains(billTemp.getBillid())).collect(Collectors.toList()));
        }

        //有消费但没有明细的bill去掉
        List<String> billItemIds = billdetaileds.stream().map(Billdetailed::getBillid).collect(Collectors.toList());
        // A bill with non-zero consume but no detail rows is dropped. A bill whose consume is 0
        // survives even with no details, and then all detail-level lists come back empty.
        bills.removeAll(bills.stream().filter(billTemp ->   billTemp.getConsume() != 0 && !billItemIds.contains(billTemp.getBillid())).collect(Collectors.toList()));
        // On this early return only bill is set (to null); handleType and the other lists are
        // never filled.
        if (CollUtil.isEmpty(bills)) {
            billDataBean.setBill(null);
            return billDataBean;
        }

        // Only the first comma-separated id is used. "A,B" links buffet bill A and copies its
        // billno if that bill exists. ",B" yields an empty first element, so nothing is linked.
        String buffetbillids = bill.getBuffetbillids();
        if(StrUtil.isNotEmpty(buffetbillids)) {
            String buffetbillid = buffetbillids.split(",")[0];
            if(StrUtil.isNotEmpty(buffetbillid)) {
                bill.setBuffetbillid(buffetbillid);
                Bill buffetBill  = billDao.get(buffetbillid);
                if( buffetBill != null) {
                    bill.setBufferbillno(buffetBill.getBillno());
                }
            }
        }

        // These queries run in both paths and each uses only the single bill id.
        List<ShSpellfooddetailed> spellfooddetaileds =spellfooddetailedDao.getUploadToCloudData(billStrs);//拼锅
        List<Billdetailedtps> billdetailedtps = billdetailedToppingDao.getTpsForUpload(billStrs);//tp
        List<BilldetailedtpInfo> billdetailedtpInfo = billdetailedToppingDao.getTpInfoForUpload(billStrs);
        List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao.getDataForCloud(billStrs);//会员打折记录
        List<Billdetailedkds> billdetailedskds = billdetailedkdsDao.getUploadData(billStrs);//过程相关
        List<Billrecove> billrecoves = billrecoveDao.getDataForCloud(billStrs);//过程相关
        List<Billrecoverlog> billrecoverlogs = billrecoverlogDao.getDataForCloud(billStrs);//过程相关
        List<TablePriceChange> tablePriceChanges = tablePriceChangeDao.getDataForCloud(billStrs);//过程相关
        List<Billeventtlog> billeventtlogs = billeventtlogDao.getDataForCloud(billStrs);//过程相关

        //需要查询发票信息
        List<InvoiceInfo> billinvoiceinfoList = billDao.toCloudData(billStrs,null);

        //billdiscount信息
        List<BillDiscount> bill_discounts = billDao.getBillDiscountByBillid(billStrs);

        //外带支付方式
        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = takeOutFoodBillPayInfoDao.getByBillid(bill.getBillid());

        //食堂定金相关信息
        CafeteriaDeposit cafeteriaDeposit = cafeteriaDepositDao.getByBillid(billId);
        List<CafeteriaDeposit> cafeteriaDepositList = new ArrayList<>();
        if(cafeteriaDeposit != null) {
            cafeteriaDepositList.add(cafeteriaDeposit);
        }

        // The bean carries the same Bill instance the caller passed in, including the remark and
        // buffet fields set above.
        billDataBean.setBill(bill);
        billDataBean.setBilldetaileds(billdetaileds);
        billDataBean.setBillpays(billpays);
        billDataBean.setSpellfooddetaileds(spellfooddetaileds);
        billDataBean.setBilldetailedtps(billdetailedtps);
        billDataBean.setBilldetailedtpInfo(billdetailedtpInfo);
        billDataBean.setBilldetailedMembers(billdetailedMembers);
        billDataBean.setBilldetailedskds(billdetailedskds);
        billDataBean.setBillrecoves(billrecoves);
        billDataBean.setBillrecoverlogs(billrecoverlogs);
        billDataBean.setTablePriceChanges(tablePriceChanges);
        billDataBean.setBilleventtlogs(billeventtlogs);
        billDataBean.setBillinvoiceinfoList(billinvoiceinfoList);
        billDataBean.setBill_discounts(bill_discounts);
        billDataBean.setTakeOutFoodBillPayInfos(takeOutFoodBillPayInfos);



        //明细相关
        List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();
        List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();//催菜
        List<Billpantry> billpantries = new ArrayList<>();//划菜
        List<Billfreedetailed> billfreedetaileds = new ArrayList<>();//免菜
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();//退菜
        List<BilldetailedPractice> billdetailedPractices = new ArrayList<>();//做法记录

        // Detail ids are numeric, so they are turned into strings to match what the detail-level
        // DAO methods take.
        List<String> billdetailedlist = billdetaileds.stream().map(b -> String.valueOf(b.getBilldetailedid())).collect(Collectors.toList());
        // With no details, the DAOs are not called at all and the six lists stay empty rather than
        // null.
        if(billdetailedlist.size() != 0) {
             billdetailedtmps = billdetailedtmpDao.getDataForCloud(billdetailedlist);
             billdetailedhurrylogs = billdetailedhurrylogDao.getDataForCloud(billdetailedlist);//催菜
             billpantries = billpantryDao.getDataForCloud(billdetailedlist);//划菜
             billfreedetaileds = billfreedetailedDao.getDataForCloud(billdetailedlist);//免菜
             billbackdetaileds = billbackdetailedDao.getDataForCloud(billdetailedlist);//退菜
             billdetailedPractices = billdetailedPracticeDao.getDataForCloud(billdetailedlist);//做法记录

        }

        billDataBean.setBilldetailedtmps(billdetailedtmps);
        billDataBean.setBilldetailedhurrylogs(billdetailedhurrylogs);
        billDataBean.setBillpantries(billpantries);
        billDataBean.setBillfreedetaileds(billfreedetaileds);
        billDataBean.setBillbackdetaileds(billbackdetaileds);
        billDataBean.setBilldetailedPractices(billdetailedPractices);
        // handleType is stored only on this full path, not on the early returns.
        billDataBean.setHandleType(handleType);
        return billDataBean;
    }

	/**
	 * Returns null, not a bean with a null bill, when the id matches nothing. A found bill always
	 * goes through the normal path (handleType 1), so it needs payment rows to survive the filter.
	 */
	@NotTransactional
	@Override
	public BillDataBean queryBillData(String billId) {
		Bill bill = billDao.get(billId);
		if(bill != null){
			return queryBillData(1, bill);
		}else{
			logger.info("检索订单数据失败，订单信息未找到："+billId);
		}
		return null;
	}

}
