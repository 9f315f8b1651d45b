/*
 * Settles an open table bill at the point of sale and splits its money across the dish lines.
 * checkOut loads the operator, the open shift and the open bill. doCheckBill recomputes the
 * receivable and checks it against the submitted amount. doCheckBillPay then turns the request's
 * payments into Billpay rows, and doBillPrice spreads real and non-real takings over each line.
 * The bill is then copied into the settled tables, the open rows are deleted, and printing, table
 * status and checkout events follow. doBillPrice must run after doCheckBillPay, because it reads
 * the payments and the overpayment that step records. Online order sync, cloud upload and the CRM
 * review QR request run on the shared thread pool, while the rest runs inside checkOut's Spring
 * transaction. validateBillDetaileds and doBillPriceForUpload reuse the same lookups and price
 * split outside checkout.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.CheckOutReq;
import com.norsavan.bean.PaymentListReq;
import com.norsavan.bean.eco.PosCheckOutReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CloudWrongBillDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.dao.EinvoiceDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.PaymentDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WxOrderNoticeDao;
import com.norsavan.event.CheckoutEvent;
import com.norsavan.event.PosCheckOutEvent;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billshift;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Configure;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Payment;
import com.norsavan.model.Table;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Userinfo;
import com.norsavan.model.WxOrderNotice;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.BillToPropertyService;
import com.norsavan.service.BilllistService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.CrmRequestService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.InvoiceService;
import com.norsavan.service.KdsService;
import com.norsavan.service.PrintService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.WeixOrderService;
import com.norsavan.service.YiDingService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Apart from the injected collaborators and the logger it declares no fields, so per-checkout data
 * travels only through method parameters and the Billlist object passed between the helpers.
 */
@Service
public class CheckOutServiceImpl implements CheckOutService {
	private Logger log = LoggerFactory.getLogger(CheckOutServiceImpl.class);

	@Autowired
	private UserinfoDao userinfoDao;
	@Autowired
	private BillshiftDao billshiftDao;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private BillPriceService billPriceService;
	@Autowired
	private TakeoutfoodbillDao takeoutfoodbillDao;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Autowired
	private PaymentDao paymentDao;
	@Autowired
	private BillDao billDao;
	@Autowired
	private BilldetailedDao billdetailedDao;
	@Autowired
	private BillpayDao billpayDao;
	@Autowired
	private BillrecoveDao billrecoveDao;
	@Autowired
	private SaulPayService saulPayService;
	@Autowired
	private WeixOrderService weixOrderService;
	@Autowired
	private EinvoiceDao einvoiceDao;
	@Autowired
	private PrintService printService;

	@Autowired
	private BillToPropertyService billToPropertyService;
	@Autowired
	private DataToCloudService dataToCloudService;
	@Autowired
	private ParametersettingDao parametersettingDao;
	@Autowired
	private KdsService kdsService;
	@Autowired
	private CloudWrongBillDao cloudWrongBillDao;
	@Autowired
	private ConfigureDao configureDao;
	@Autowired
	private YiDingService yiDingService;
	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private InvoiceService invoiceService;
	@Autowired
	private WxOrderNoticeDao wxOrderNoticeDao;
	/**
	 * Shared pool for work that should not hold up the checkout response: online order sync, cloud
	 * upload and the CRM review QR call. checkOut waits on the last of these through a Future
	 * before inserting the bill.
	 */
	@Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;
	@Autowired
	private BilldetailedMemberDao billdetailedMemberDao;
	@Autowired
	private CrmRequestService crmRequestService;
	@Autowired
	private CarryOverDateService carryOverDateService;
	@Autowired
	private BilllistService billlistService;
	/**
	 * Publishes CheckoutEvent and PosCheckOutEvent at the end of a successful checkOut. Listeners
	 * receive the same Billlist and detail list objects that were just written.
	 */
	@Autowired
	private ApplicationEventPublisher eventPublisher;

	/**
	 * Returns a map with code "0" on success, together with posdishesdata and the e-invoice
	 * fields. The code is "1201" when there are no payments or the operator has no open shift,
	 * "1901" when no open bill is found, and "4013" when the recomputed receivable differs from
	 * the submitted amount. Any other non-zero code is passed through from doCheckBillPay. The
	 * 1201, 1901 and 4013 exits happen before this method writes anything.
	 */
	@Override
	@Transactional
	public Map<String, Object> checkOut(CheckOutReq checkOutReq) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// web服务地址
		String webUrl = PathUtil.getWebUrl();
		String gatewayUrl = PathUtil.getGatewayUrl();
		// Stays empty for table "000", which skips doCheckPrint; otherwise it holds whatever
		// billCheckOutPrint returns.
		String posdishesdata = "";
		// 0.判断是否有支付信息
		if (checkOutReq.getPaymentlist() == null || checkOutReq.getPaymentlist().size() == 0) {
			// 这里是没支付的意思
			resultMap.put("code", "1201");
			// Messages are sent as a map whose single key is the message text and whose value is
			// null, built with an anonymous HashedMap subclass.
			resultMap.put("msg", new HashedMap() {
				{
					put("Theoperatordoesnotexistshiftinformation", null);
				}
			});
			return resultMap;
		}
		// 1.判断操作员是否拥有正确班次信息
		Userinfo payUser = userinfoDao.getByEpno(checkOutReq.getEpno());
		// isNotCloseShift yields the operator's open shift or null. The null case is rejected
		// below with the same 1201 code used for an empty payment list.
		Billshift billShift = billshiftDao.isNotCloseShift(payUser.getEpid());
		Organizations organizations = cacheService.getOrganizations();
		// Current meal period id; ydControl shows ids 1 to 5 mapped to meal labels. doCheckBill
		// stores it as the bill's payptid.
		int ptid_now = billPriceService.getPtidNow(true);
		// Business date that doCheckBill writes as the bill's paydate and that doCheckBillPay
		// writes on every Billpay.
		String businessDate = carryOverDateService.getDate(2);
		// Cached store settings, read here for queue mode and table cleaning, and by the helpers
		// for invoice printing and the review QR.
		Parametersetting parametersetting = cacheService.getParameterSetting();

		if (billShift == null) {
			resultMap.put("code", "1201");
			resultMap.put("msg", new HashedMap() {
				{
					put("Theoperatordoesnotexistshiftinformation", null);
				}
			});
			return resultMap;
		}
		// Lookup by the request's table number. The table's own number then drives the bill
		// lookup, and its special values "000" and "0000" later switch off printing and status
		// updates.
		Table table = tableDao.getByTableno(checkOutReq.getTableno());
		// 2.获取账单表信息
		Map<String, Object> getbillMap = new HashMap<>();

		// The open bill is found by table number, operator number and dining type together.
		getbillMap.put("tableno", table.getTableno());
		getbillMap.put("epno", payUser.getEpno());
		getbillMap.put("dningtype", checkOutReq.getDningtype());
		Billlist billlist = billlistService.getByTableId(getbillMap);
		// Filled by doCheckBillPay and then read by doBillPrice, the reprint snapshot,
		// getBillToPmtype, printing and the insert, so it must be populated before any of those
		// run.
		List<Billpay> billpays = new ArrayList<>();
		// 3.判断账单在不在

		if (billlist == null) {
			resultMap.put("code", "1901");
			resultMap.put("msg", new HashedMap() {
				{
					put("Billdoesnotexist", null);
				}
			});
			return resultMap;
		}
		// 4.获取明细表的信息
		List<Billdetailedlist> billdetailedlists = new ArrayList<>();
		// This first load feeds the amount check in doCheckBill. That method reloads the detail
		// rows after the check and returns the reloaded list, which replaces this one.
		billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());

		// 记录账单原来源，供后续同步线上订单状态
		int sourceType = 0;
		// Only sources 1 and 3 trigger the later online order sync. The value is captured here
		// because doCheckBill overwrites billlist.source with the request's source.
		if (billlist.getSource() == 1) {
			sourceType = 1;
		} else if (billlist.getSource() == 3) {
			sourceType = 3;
		}

		// True when the bill was never pre-printed (printflag 0), or when the request names a
		// different non-zero dsid or member price type than the bill holds. Example: bill dsid 5
		// with request dsid 7 gives true, while request dsid 0 leaves the outcome to printflag
		// alone.
		boolean printInsertFlag = false;
		// Null discount fields in the request become 0, so "not given" and 0 compare alike here
		// and in doCheckBill.
		checkOutReq.setDsid(checkOutReq.getDsid() == null ? 0 : checkOutReq.getDsid());
		checkOutReq.setDstype(checkOutReq.getDstype() == null ? 0 : checkOutReq.getDstype());
		checkOutReq.setMemberpricetype(
				checkOutReq.getMemberpricetype() == null ? 0 : checkOutReq.getMemberpricetype());

		// Evaluated before doCheckBill because that method overwrites the bill's dsid and
		// memberpricetype with the request's values, which would hide the switch.
		if (billlist.getPrintflag() == 0 ||
				(checkOutReq.getDsid() != 0 && !Objects.equals(checkOutReq.getDsid(), billlist.getDsid())) ||
				(checkOutReq.getMemberpricetype() != 0
						&& !Objects.equals(checkOutReq.getMemberpricetype(), billlist.getMemberpricetype()))) {
			printInsertFlag = true;
		}
		// 4.5 处理账单金额、折扣与结账信息
		billdetailedlists = doCheckBill(checkOutReq, billlist, table, billdetailedlists, payUser, businessDate,
				billShift, ptid_now);
		// A null list means doCheckBill found that the POS amount plus change does not equal the
		// recomputed receivable; code 4013 asks the client to check out again.
		if (billdetailedlists == null) {
			resultMap.put("code", "4013");
			resultMap.put("msg", new HashedMap() {
				{
					put("Thebillamounthaschanged,pleasere-checkout", null);
				}
			});
			return resultMap;
		}

		// Replaces resultMap. On success it also sets grantinvoice, paytime, the favourable
		// amounts and vouchernoconsume on the bill.
		resultMap = doCheckBillPay(checkOutReq, billlist, billpays, organizations, payUser, businessDate,
				billShift);

		// doCheckBillPay only produces "0" or "0011". Any non-zero code stops checkout before
		// anything is inserted.
		if (resultMap != null && !resultMap.get("code").equals("0")) {
			return resultMap;
		}
		// 线上来源账单，异步同步订单状态
		if (sourceType != 0) {
			// Effectively final copies so the lambda can capture them. The task shares the same
			// Billlist object that the remaining steps keep modifying.
			int bill_source = sourceType;
			Billlist finalBilllist = billlist;
			// The Thread is used only as a Runnable: the executor calls its run method on a pool
			// thread and never starts the Thread itself.
			threadPoolTaskExecutor.execute(new Thread(() -> {
				doCloudData(finalBilllist, bill_source, checkOutReq);
			}));
		}

		// 计算菜品实收、不实收
		doBillPrice(billlist, billdetailedlists, billpays);

		// 需要时先记录一份打印前的账单数据，再记录结账后的账单数据，供再打印使用
		if (printInsertFlag) {
			// The type 0 snapshot marks the bill printed and increments printedlines. It runs
			// before the type 1 call so that the type 1 snapshot records the new count.
			setBillPrintFromCheck(billlist, billdetailedlists, null, payUser, 0);
		}
		// The type 1 snapshot is always written; it adds the payments as JSON and sets payflag 1
		// on the bill.
		setBillPrintFromCheck(billlist, billdetailedlists, billpays, payUser, 1);

		Future future = null;

		// Gives a Future for the CRM review URL when the review QR applies, otherwise the null
		// passed in. It is awaited further down, so the CRM call overlaps with the invoice step.
		future = evaluateControl(checkOutReq, parametersetting, table, billlist, future);

		// 结账发票状态控制
		List<String> qrCodes = new ArrayList<>();

		// qrCodes stays empty unless every invoice printing condition holds; doCheckPrint receives
		// it either way.
		qrCodes = invoiceCodeControl(checkOutReq, parametersetting, table, billlist, qrCodes);

		// 判断是否为桌台点，支付结帐时间作为清台时间
		if (billlist.getChoosepayment() == 0 && parametersetting.getQueueflag() == 0) {
			// A table-service bill (choosepayment 0) outside queue mode takes its payment time as
			// clean time. doTableStatus repeats this later, but only this earlier copy reaches
			// insertByBilllist.
			billlist.setCleantime(billlist.getPaytime());
			billlist.setIscleantable(1);
		}

		// When a takeout record exists for the bill, its outer order id is copied onto the bill
		// before the insert. doCloudData may read that id concurrently.
		Takeoutfoodbill takeoutfoodbill = takeoutfoodbillDao.selectByBillid(billlist.getBillid());
		if (takeoutfoodbill != null) {
			billlist.setOutorderid(takeoutfoodbill.getOutorderid());
		}

		// get() blocks until the CRM call ends. A null result makes toString throw
		// NullPointerException, which is caught with the other failures, so the bill is saved with
		// an empty evaluate URL.
		if (future != null) {
			String evaluateUrl = "";
			try {
				Object evaluateObj = future.get();
				evaluateUrl = evaluateObj.toString();

			} catch (NullPointerException | InterruptedException | ExecutionException e) {
				log.info("评价二维码获取失败，执行线程返回内容异常");
			}
			log.info("评价二维码URL({})", evaluateUrl);
			billlist.setEvaluateurl(evaluateUrl);
		}

		// 按计入人数的菜品数量设置就餐人数
		if(billlist.getNotype()!=0) {
			// For bills with a non-zero notype, the guest count becomes the summed count of lines
			// flagged isstatisticspepoledishes. For example, counts 2 and 1.5 give 3.5, which
			// intValue truncates to 3. With no flagged lines the member count is left unchanged.
			List<Billdetailedlist> memberBilldetailedlists = billdetailedlists.stream().filter(i->i.getIsstatisticspepoledishes()==1).collect(Collectors.toList());
			if(memberBilldetailedlists!=null && memberBilldetailedlists.size()>0) {
				billlist.setMember(new Double(memberBilldetailedlists.stream().mapToDouble(i->i.getCount()).sum()).intValue());
			}
		}
		
		// Needs the filled billpays list, and must run before insertByBilllist so the chosen
		// pmtype is stored.
		getBillToPmtype(billlist, billpays);
				
		
		// Shift id and stid come from the open shift found above, not from the request.
		billlist.setBillshiftid(billShift.getBillshiftid());
		billlist.setStid(billShift.getStid());
		// The settled bill row is written first and the settled detail rows next. Only then are
		// the open-bill rows deleted, all within this transaction.
		billDao.insertByBilllist(billlist);
		if (billdetailedlists != null && billdetailedlists.size() != 0) {
			billdetailedDao.insertByBilldetailedlist(billdetailedlists);
		}

		// Table "000" is not printed here. Table "0000" is the value checked for skipping table
		// status.
		if (!table.getTableno().equals("000")) {
			// Printing happens after the inserts but before the open rows are deleted; its return
			// value becomes posdishesdata in the response.
			posdishesdata = doCheckPrint(checkOutReq, billlist, billdetailedlists, billpays, table, payUser,
					organizations, qrCodes);
		}

		if (billdetailedlists != null && billdetailedlists.size() != 0) {
			// The open detail rows are removed only after their settled copies exist; an empty
			// detail list skips the delete.
			billdetailedlistDao.deleteByBillid(billlist.getBillid());
		}
		if (billpays != null && billpays.size() != 0) {
			billpayDao.insertBillPayList(billpays);
		}
		// Deleting the open bill row is what takes the bill off the table, so a later lookup for
		// this table no longer finds it.
		billlistDao.deleteByBillId(billlist.getBillid());

		if (table.getIserror() == 1) {
			// Tables flagged iserror 1 also have the cloud wrong-bill record for this bill id
			// updated.
			cloudWrongBillDao.updateWrongBillStatus(billlist.getBillid());
		}

		// 桌台状态
		if (!table.getTableno().equals("0000")) {
			// Runs after insertByBilllist: a pay-per-table clean writes its clean-time fields to
			// the settled row itself.
			doTableStatus(billlist, parametersetting, table);
		}
		// 异步上传结账数据到云端
		if (!"000".equals(checkOutReq.getTableno())) {
			// Runs for every request whose table number is not "000". The check uses the request's
			// number, not the looked-up table's.
			threadPoolTaskExecutor.execute(new Thread(() -> {
				dataToCloudService.uploadDataForCheckOut(false);
			}));
		}

		// From here the map is rebuilt for success; the keys put by doCheckBillPay are overwritten
		// or kept as they are.
		resultMap.put("posdishesdata", posdishesdata);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});

		// 返回发票信息
		resultMap.put("einvoiceFlag", billlist.getInvoiceflag());
		// A null or empty qrcode is sent back as an empty string. einvoicePrice is the
		// grantinvoice amount set in doCheckBillPay.
		resultMap.put("einvoiceUrl", StringUtils.isEmpty(billlist.getQrcode()) ? "" : billlist.getQrcode());
		resultMap.put("einvoicePrice", billlist.getGrantinvoice());

		// 发布结账事件：易订等由监听处理
		CheckoutEvent.CheckoutParams checkoutParams = new CheckoutEvent.CheckoutParams();
		// The event carries the same mutable objects that were just persisted, so listeners see
		// the final bill values, including pmtype and evaluate URL.
		checkoutParams.setTable(table);
		checkoutParams.setBilllist(billlist);
		checkoutParams.setBilldetailedlists(billdetailedlists);
		checkoutParams.setBillpays(billpays);
		checkoutParams.setCheckOutReq(checkOutReq);
		eventPublisher.publishEvent(new CheckoutEvent(this, checkoutParams));
		// A second event with the operator added and without the payments; it is published after
		// the first one on the same thread.
		PosCheckOutReq posCheckOutReq = new PosCheckOutReq();
		posCheckOutReq.setTable(table);
		posCheckOutReq.setBilllist(billlist);
		posCheckOutReq.setCheckOutReq(checkOutReq);
		posCheckOutReq.setUserinfo(payUser);
		posCheckOutReq.setBilldetailedlists(billdetailedlists);
		eventPublisher.publishEvent(new PosCheckOutEvent(this, posCheckOutReq));
		return resultMap;
	}
	
	/**
	 * Picks one pmtype for the whole bill, where 0 means mixed; the first matching rule returns.
	 * With totalconsume 0 every payment counts, otherwise the first four rules ignore zero-amount
	 * payments. The rules in order are: two or more distinct pmids outside types 2, 6 and 11; a
	 * type 2 payment (not pmid 801) alongside another type; exactly one type 6 payment plus any
	 * other; one remaining distinct pmid, whose type is used; then any type 11, all payments type
	 * 2 or pmid 801, a single type 6, and finally the first payment. checkOut always passes a
	 * non-empty list.
	 */
	@Override
	public void getBillToPmtype(Billlist billlist,List<Billpay> billpays) {
		List<Billpay> billpays1 = new ArrayList<Billpay>();
		List<Billpay> billpays2 = new ArrayList<Billpay>();
		if(billlist.getTotalconsume() == 0) {
			
			billpays1 = billpays.stream().filter(i->(i.getPmtype() != 2 && i.getPmtype() != 6 && i.getPmtype() != 11)).collect(Collectors.toList());
			// A TreeSet keyed on pmid collapses repeats, so several payments with the same method
			// count once. For example, pmids 5, 5 and 7 leave two entries and make the bill mixed,
			// while 5 and 5 alone leave one.
			billpays1 = billpays1.stream().collect(Collectors.collectingAndThen(
					Collectors.toCollection(() -> new TreeSet<Billpay>(Comparator.comparing(o -> o.getPmid()))),ArrayList::new
	        ));
			if(billpays1.size()>1) {
				billlist.setPmtype(0);
				return;
			}
			
			billpays1 = billpays.stream().filter(i->(i.getPmtype() == 2 && i.getPmid() != 801)).collect(Collectors.toList());
			billpays2 = billpays.stream().filter(i->(i.getPmtype() != 2)).collect(Collectors.toList());
			// This branch requires at least one type 2 payment (pmid 801 excluded), like the
			// non-zero-amount branch below.
			if(billpays1.size()>0 && billpays2.size()>0 ) {
				billlist.setPmtype(0);
				return;
			}
			
			// Exactly one type 6 payment next to any other payment is mixed. Two or more type 6
			// payments fall through to the later rules.
			billpays1 = billpays.stream().filter(i->i.getPmtype() == 6).collect(Collectors.toList());
			billpays2 = billpays.stream().filter(i->(i.getPmtype() != 6 )).collect(Collectors.toList());
			if(billpays1.size()==1 && billpays2.size()>0 ) {
				billlist.setPmtype(0);
				return;
			}
			
			
			billpays1 = billpays.stream().filter(i->(i.getPmtype() != 6 && i.getPmtype() !=11 && (i.getPmtype() != 2 || i.getPmtype() == 801) )).collect(Collectors.toList());
			billpays1 = billpays1.stream().collect(Collectors.collectingAndThen(
					Collectors.toCollection(() -> new TreeSet<Billpay>(Comparator.comparing(o -> o.getPmid()))),ArrayList::new
	        ));
			// After types 6, 11 and 2 are excluded, a single distinct pmid decides the bill's
			// type.
			if(billpays1.size()==1 ) {
				billlist.setPmtype(billpays1.get(0).getPmtype());
				return;
			}
			
		}else {

			// Same rules as above, but each filter first drops zero-amount payments so that a 0.00
			// entry cannot make the bill look mixed.
			billpays1 = billpays.stream().filter(i->(i.getAmount() != 0 && i.getPmtype() != 2 && i.getPmtype() != 6 && i.getPmtype() != 11)).collect(Collectors.toList());
			billpays1 = billpays1.stream().collect(Collectors.collectingAndThen(
					Collectors.toCollection(() -> new TreeSet<Billpay>(Comparator.comparing(o -> o.getPmid()))),ArrayList::new
	        ));
			if(billpays1.size()>1) {
				billlist.setPmtype(0);
				return;
			}
			
			
			billpays1 = billpays.stream().filter(i->(i.getAmount() != 0 && i.getPmtype() == 2 && i.getPmid() != 801)).collect(Collectors.toList());
			billpays2 = billpays.stream().filter(i->(i.getAmount() != 0 && i.getPmtype() != 2)).collect(Collectors.toList());
			if(billpays1.size()>0 && billpays2.size()>0 ) {
				billlist.setPmtype(0);
				return;
			}
			
			
			billpays1 = billpays.stream().filter(i->(i.getAmount() != 0 && i.getPmtype() == 6)).collect(Collectors.toList());
			billpays2 = billpays.stream().filter(i->(i.getAmount() != 0 && i.getPmtype() != 6)).collect(Collectors.toList());
			if(billpays1.size()==1 && billpays2.size()>0 ) {
				billlist.setPmtype(0);
				return;
			}
			
			
			
			billpays1 = billpays.stream().filter(i->(i.getAmount() != 0 && i.getPmtype() != 6 && i.getPmtype() != 11 && (i.getPmtype() != 2 || i.getPmtype() == 801) )).collect(Collectors.toList());
			billpays1 = billpays1.stream().collect(Collectors.collectingAndThen(
					Collectors.toCollection(() -> new TreeSet<Billpay>(Comparator.comparing(o -> o.getPmid()))),ArrayList::new
	        ));
			if(billpays1.size()==1 ) {
				billlist.setPmtype(billpays1.get(0).getPmtype());
				return;
			}
			
			
		}
		
		// Reached only when none of the branch rules matched; any type 11 payment then wins.
		billpays1 = billpays.stream().filter(i->(i.getPmtype() == 11)).collect(Collectors.toList());
		if(billpays1.size()>=1) {
			billlist.setPmtype(billpays1.get(0).getPmtype());
			return;
		}
		
		if(billpays.size()>=1) {
			// If every payment is type 2 or has pmid 801, the first payment's type is used.
			billpays1 = billpays.stream().filter(i->(i.getPmtype() != 2 && i.getPmid() != 801)).collect(Collectors.toList());
			if(billpays1.size()==0 ) {
				billlist.setPmtype(billpays.get(0).getPmtype());
				return;
			}

		}
		
		// A lone type 6 payment decides next; otherwise the first payment's type is the default
		// below.
		billpays1 = billpays.stream().filter(i->(i.getPmtype() == 6)).collect(Collectors.toList());
		if(billpays1.size()==1) {
			billlist.setPmtype(billpays1.get(0).getPmtype());
			return;
		}
		
		
		//剩下默认第一个
		billlist.setPmtype(billpays.get(0).getPmtype());
		
		
	}

	/* 结账发票打印控制 */
	private List<String> invoiceCodeControl(CheckOutReq checkOutReq, Parametersetting parametersetting, Table table,
			Billlist billlist, List<String> qrCodes) {

		// Invoice QR codes are fetched only when six conditions all hold: the table is not "000",
		// checkout invoice printing is on, the request is in-store (source null or 0), and the
		// invoice is not declined (flag null or 1). There must also be no pmid 1003 payment with
		// invoiceprice -1, and grantinvoice must be non-zero. Otherwise the else-if chain only
		// logs the first failing reason. Table "000" with the other conditions met matches no
		// branch and logs nothing.
		if (!table.getTableno().equals("000") && parametersetting.getCheckoutinvoice() == 1
				&& (checkOutReq.getSource() == null || checkOutReq.getSource() == 0)
				&& (checkOutReq.getInvoiceflag() == null || checkOutReq.getInvoiceflag() == 1)
				&& checkOutReq.getPaymentlist().stream().filter(i -> i.getPmid() == 1003 && i.getInvoiceprice() != null
						&& i.getInvoiceprice() == -1).count() == 0
				&& billlist.getGrantinvoice() != 0) {
			// Runs after doCheckBillPay has set grantinvoice; the returned list replaces the empty
			// one passed in.
			qrCodes = invoiceService.invoiceGet(billlist, null, 1, null);
		} else if (checkOutReq.getSource() != null && checkOutReq.getSource() != 0) {
			log.info("微信点餐结账桌台{}不打印发票，开票请到手机端进行操作，乐享微信点餐与小程序点餐可在账单查询中补印发票二维码", table.getTableno());
		} else if (checkOutReq.getInvoiceflag() != null && checkOutReq.getInvoiceflag() == 0) {
			log.info("结账桌台{}不打印发票，结账时未勾选开发票选项", table.getTableno());
		} else if (parametersetting.getCheckoutinvoice() == 0) {
			log.info("发票二维码后台设置不打印，so..桌台{}不打印发票", table.getTableno());
		} else if (checkOutReq.getPaymentlist().stream().filter(
				i -> i.getPmid() == 1003 && i.getInvoiceprice() != null && i.getInvoiceprice() == -1).count() > 0) {
			log.info("pos调用会员可开发票额失败，so..桌台{}不打印发票", table.getTableno());
		} else if (billlist.getGrantinvoice() == 0) {
			log.info("可开发票金额为0，so..桌台{}不打印发票", table.getTableno());
		}
		return qrCodes;
	}

	/* 评价二维码控制 */
	private Future evaluateControl(CheckOutReq checkOutReq, Parametersetting parametersetting, Table table,
			Billlist billlist, Future future) {

		// CRM评价二维码 版本控制
		if (cacheService.getYzorWeish() == 1
				&& parametersetting.getCheckoutvaluate() == 1 && !table.getTableno().equals("000")
				&& StringUtils.isEmpty(checkOutReq.getMemberno())) { // 会员信息为空
			// CRM评价二维码
			future = threadPoolTaskExecutor.submit(new Callable<String>() {
				// call runs on a pool thread, reads billlist at that moment and loads its user by
				// useepid. Its string result is what checkOut stores as evaluateurl.
				@Override
				public String call() throws Exception {
					return crmRequestService.pushServiceInfo(table, billlist, userinfoDao.get(billlist.getUseepid()));
				}
			});

		} else if (cacheService.getYzorWeish() != 1) {
			log.info("账单({})不支持评价二维码,当前CRM系统不支持评价(仅标准版支持)", billlist.getBillno());
		} else if (parametersetting.getCheckoutvaluate() == 0) {
			log.info("账单({})不支持评价二维码,商家未开启，若打印需在后台开启", billlist.getBillno());
		} else if (!StringUtils.isEmpty(checkOutReq.getMemberno())) {
			log.info("账单({})不支持评价二维码,客人属于会员结账，评价可在微信推送中完成", billlist.getBillno());
		}
		return future;
	}

	/**
	 * Builds the request for yiDingService.operationType. The request holds bill id, table, pay
	 * time, guest count and meal period, plus a one-element bills array with area, meal label,
	 * bill number, amount, business date and one entry per dish.
	 */
	private void ydControl(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists) {
		int ptid_now = billPriceService.getPtidNow(false);
		String paydate = carryOverDateService.getDate(1);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("operationtype", 5);
		map.put("billid", billlist.getBillid());
		map.put("table_code", table.getTableno());
		map.put("paytime", billlist.getPaytime());
		map.put("member", billlist.getMember());
		map.put("meal_type_code", ptid_now);
		map.put("meal_type_id", ptid_now);
		JSONArray billArray = new JSONArray();
		JSONObject billObject = new JSONObject();
		// The area code is the block number of the table's business location.
		Businessloc area = businesslocDao.get(table.getBlid());
		billObject.put("area_code", area.getBlno());
		billObject.put("table_code", table.getTableno());

		// Meal period ids 1 to 5 get the labels below; any other id leaves bbbc unset.
		if (ptid_now == 1) {
			billObject.put("bbbc", "早市");
		} else if (ptid_now == 2) {
			billObject.put("bbbc", "午市");
		} else if (ptid_now == 3) {
			billObject.put("bbbc", "下午茶");
		} else if (ptid_now == 4) {
			billObject.put("bbbc", "晚市");
		} else if (ptid_now == 5) {
			billObject.put("bbbc", "夜宵");
		}

		billObject.put("zdbh", billlist.getBillno());
		// The bill amount sent is consume plus tea and service amounts.
		billObject.put("sjje",
				ComputeUtil.add(billlist.getConsume(),
						ComputeUtil.add(billlist.getTeaamount(), billlist.getServiceamount())));
		billObject.put("bbrq", paydate);

		JSONArray dishesArray = new JSONArray();
		for (Billdetailedlist dishes : billdetailedlists) {
			JSONObject dishesObject = new JSONObject();
			dishesObject.put("zdbh", billObject.get("zdbh"));

			dishesObject.put("cmbh", dishes.getDishesno());
			// Weighed dishes (isnoweighing not 0) report czcount as quantity, the others report
			// count. The line amount is pricea times that quantity; for example, pricea 12.5 and
			// czcount 0.8 give 10.
			if (dishes.getIsnoweighing() == 0) {
				dishesObject.put("cmsl", dishes.getCount());
			} else {
				dishesObject.put("cmsl", dishes.getCzcount());
			}
			dishesObject.put("cmmc", dishes.getDishesname());
			dishesObject.put("sjje",
					ComputeUtil.mul(dishes.getPricea(), Double.parseDouble(dishesObject.get("cmsl").toString())));
			dishesObject.put("dwmc", dishes.getDnname());
			dishesObject.put("wdbz", "");
			dishesArray.add(dishesObject);
		}
		billObject.put("mx", dishesArray);
		billArray.add(billObject);
		map.put("bills", billArray);

		yiDingService.operationType(map);
	}

	/**
	 * Splits the settled money over the detail lines in place. Each line gets a receivable price,
	 * a price after discounts, a full-reduction share when dstype is 2, a non-real share, and a
	 * real price equal to the after-discount price minus the other two. Every split rounds per
	 * line and puts the rounding residue on the first eligible line so that the totals match.
	 * checkOut inserts the lines afterwards.
	 */
	public void doBillPrice(Billlist billlist, List<Billdetailedlist> billdetailedlists, List<Billpay> billpays) {
		List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
		// For buffet bills (mealmarkflag 1), the member rows of the first line with mealmark 1 are
		// loaded; otherwise the list stays empty.
		if (billlist.getMealmarkflag() == 1) {
			billdetailedMembers = billdetailedMemberDao
					.getByBill(billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList())
							.get(0));
		}

		// 1.分解分摊有效支付
		// 有实收标志的支付，排除代金券、pmid 为 1003、1、6 的支付
		double realPrice = billpays.stream()
				.filter(i -> i.getPaymode() == 1 && i.getPmtype() != 4 && i.getPmid() != 1003 && i.getPmid() != 1
						&& i.getPmid() != 6)
				.mapToDouble(o -> ComputeUtil.div(Double.valueOf(o.getStoredpay()), 100)).sum();

		// 加上实收金额中包含的代金券
		realPrice = ComputeUtil.add(realPrice, billpays.stream().filter(i -> i.getPmtype() == 4)
				.mapToDouble(o -> Double.valueOf(o.getStoredpay()) / 100).sum());

		// 加上 pmid 为 1 的支付实收
		realPrice = ComputeUtil.add(realPrice,
				billpays.stream().filter(i -> i.getPmid() == 1).mapToDouble(o -> Double.valueOf(o.getStoredpay()) / 100)
						.sum());

		// 加上会员卡(1003)支付中的储值实收
		realPrice = ComputeUtil.add(realPrice, billpays.stream().filter(i -> i.getPmid() == 1003)
				.mapToDouble(o -> Double.valueOf(o.getStoredsalepay()) / 100).sum());

		// Storedpay is in cents, hence the division by 100. For example, a counted payment with
		// storedpay 5000 plus a type 4 payment with storedpay 2000 give a realprice of 70.
		billlist.setRealprice(realPrice);

		// Total discount the lines must show between receivable and after-discount price: item
		// discounts, price difference, special offer and the bill discount. The bill discount is
		// left out when dstype is 2, because the full-reduction split below handles it.
		double BillFreePrice = ComputeUtil.add(billlist.getDstype() == 2 ? 0 : billlist.getDiscountamount(),
				billlist.getDandiscountamount());
		BillFreePrice = ComputeUtil.add(BillFreePrice, billlist.getPricediff());
		BillFreePrice = ComputeUtil.add(BillFreePrice, billlist.getSpecialoffer());

		// 菜品原单应收，免前应收，免后应收价格设置
		billdetailedlists.stream().forEach(i -> {
			// 处理自助餐菜品信息
			if (i.getMealmark() == 1) {
				// A buffet line is priced only when pricea is non-zero. Its after-discount price
				// is simply its current price, with no discount formula applied.
				if (i.getPricea() != 0) {
					i.setReceivableprice(i.getPricea());
					i.setFreeafterprice(i.getPrice());
				}
			} else {
				// 应收价格＝套餐子菜加价＋原单价×数量/重量＋称重基本价＋做法金额
				double receivablePrice = ComputeUtil.add(
						i.getPackageflag() == 1 ? billdetailedlists.stream()
								.filter(packitem -> Objects.equals(packitem.getPackageitemid(), i.getBilldetailedid()))
								.mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0,
						ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0 : i.getWeightpricea(),
								ComputeUtil.mul(i.getPricea(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())),
								(i.getPracticeid() == 0 || i.getPackageitemid() != 0) ? 0
										: ComputeUtil.mul(i.getPracticeamount(),
												i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount())));

				// 免前应收价格＝套餐子菜加价＋当前单价×数量/重量＋称重基本价＋做法金额
				double freeBeforePrice = ComputeUtil.add(
						i.getPackageflag() == 1 ? billdetailedlists.stream()
								.filter(packitem -> Objects.equals(packitem.getPackageitemid(), i.getBilldetailedid()))
								.mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0,
						ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0 : i.getWeightprice(),
								ComputeUtil.mul(i.getPrice(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())),
								(i.getPracticeid() == 0 || i.getPackageitemid() != 0) ? 0
										: ComputeUtil.mul(i.getPracticeamount(),
												i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount())));
				// 免后应收价格＝免前应收－折扣部分＋称重折后基本价，赠送菜为0
				double freeAfterPrice = (i.getFreeflag() == 1) ? 0
						: ComputeUtil.add(i.getPackageitemid() == 0 ? 0 : i.getWeightpricediscount(),
								ComputeUtil.sub(freeBeforePrice,
										ComputeUtil.mul(i.getBuyagainflag() == 2 ? ComputeUtil.sub(100, i.getDiscount()) / 100
												: (ComputeUtil.sub(100, i.getBuyagaindiscount()) / 100), freeBeforePrice)));
				// 存入对象
				i.setReceivableprice(receivablePrice);
				// Example for a plain line with price 20, count 3, discount 90, buyagainflag 2 and
				// no practice: the before-discount amount is 60 and the after-discount amount is
				// 60 − 10% × 60 = 54. With any other buyagainflag, buyagaindiscount replaces
				// discount in that percentage.
				i.setFreeafterprice(freeAfterPrice);
			}
		});
		// freetotal与明细免前免后相差需一致
		double item_free = billdetailedlists.stream()
				.filter(i -> i.getPackageitemid() == 0 && i.getFreeflag() == 0)
				.mapToDouble(o -> ComputeUtil.sub(o.getReceivableprice(), o.getFreeafterprice())).sum();
		// Top-level lines must together carry exactly BillFreePrice of discount. Any gap is
		// subtracted from the after-discount price of the first top-level line. For example, a
		// target of 10 against 9.99 lowers that line by 0.01.
		if (BillFreePrice != item_free) {
			Iterator<Billdetailedlist> iterator = billdetailedlists.stream()
					.filter(item -> item.getPackageitemid() == 0).collect(Collectors.toList()).iterator();
			if (iterator.hasNext()) {
				Billdetailedlist item_ = iterator.next();
				item_.setFreeafterprice(ComputeUtil.sub(item_.getFreeafterprice(), ComputeUtil.sub(BillFreePrice, item_free)));
			}
		}

		// 套餐主菜免前免后金额 = 套餐下子菜免前免后累加
		billdetailedlists.stream().filter(i -> i.getPackageflag() == 1).forEach(o -> {
			// 套餐主菜应收
			double packReceivablePrice = o.getReceivableprice();
			// 套餐主菜免后应收
			double packFreeAfterPrice = o.getFreeafterprice();
			// 套餐子菜应收之和
			double itemReceivablePrice = billdetailedlists.stream()
					.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
					.mapToDouble(item_price -> item_price.getReceivableprice()).sum();
			// 套餐子菜免后应收之和
			double itemFreeAfterPrice = billdetailedlists.stream()
					.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
					.mapToDouble(item_price -> item_price.getFreeafterprice()).sum();
			// The package main line is the reference. When its children's receivables do not sum
			// to it, the code adds the full difference to each child's receivable.
			if (packReceivablePrice != itemReceivablePrice) {
				for (Billdetailedlist item_ : billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())) {
					item_.setReceivableprice(
							ComputeUtil.add(item_.getReceivableprice(), ComputeUtil.sub(packReceivablePrice, itemReceivablePrice)));
				}
			}

			// The after-discount difference goes only to the first child, so the children then sum
			// exactly to the main line.
			if (packFreeAfterPrice != itemFreeAfterPrice) {
				Iterator<Billdetailedlist> iterator = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())
						.iterator();
				if (iterator.hasNext()) {
					Billdetailedlist item_ = iterator.next();
					item_.setFreeafterprice(
							ComputeUtil.add(item_.getFreeafterprice(), ComputeUtil.sub(packFreeAfterPrice, itemFreeAfterPrice)));
				}
			}
		});

		// 处理满减菜
		if (billlist.getDstype() == 2) {
			// 满减总额
			double fullCutPrice = billlist.getDiscountamount();
			// 所有的满减菜应收之和,会员单存在未付款成员应收
			double fullCutDishTotal = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
					.mapToDouble(Billdetailedlist::getReceivableprice).sum();
			// When any unpaid member row (payflag 0) has a full-reduction flag, every member row
			// with fullcutflag 1 adds pricea × membernum to the shared base.
			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				fullCutDishTotal = ComputeUtil.add(fullCutDishTotal,
						billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
								.mapToDouble(o -> ComputeUtil.mul(o.getPricea(), o.getMembernum())).sum());
			}
			double fullCutDishTotal_ = fullCutDishTotal;
			// 计算所有的满减菜优惠(必须先全部更新下满减优惠的菜品)
			billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1).forEach(o -> {
				// Each flagged line's share is its receivable × full-reduction total / base,
				// rounded to 2 places. For example, 20 off across lines of 30 and 70 gives 6 and
				// 14. Every share must be computed before the residue step below.
				o.setFullcutprice(ComputeUtil
						.round(ComputeUtil.div(ComputeUtil.mul(o.getReceivableprice(), fullCutPrice), fullCutDishTotal_),
								2));
			});
			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1).forEach(o -> {
					o.setFullcutprice(
							ComputeUtil
									.round(
											ComputeUtil.div(
													ComputeUtil.mul(ComputeUtil.mul(o.getPricea(), o.getMembernum()),
															fullCutPrice),
													fullCutDishTotal_),
											2));
				});
			}

			// 满减总额优惠金额
			double fullCutDishFreeTotal = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
					.mapToDouble(O -> O.getFullcutprice()).sum();

			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				fullCutDishFreeTotal = ComputeUtil.add(fullCutDishFreeTotal,
						billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
								.mapToDouble(O -> O.getFullcutprice()).sum());
			}
			// The rounding residue goes to the first flagged member row when members take part,
			// otherwise to the first flagged line. For example, three equal lines sharing 10 get
			// 3.33 each, and the first becomes 3.34.
			if (fullCutDishFreeTotal != fullCutPrice) {
				if (!Utils.isListNull(billdetailedMembers)
						&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
								.count() > 0) {
					Iterator<BilldetailedMember> iterator = billdetailedMembers.stream()
							.filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList()).iterator();
					if (iterator.hasNext()) {
						BilldetailedMember billdetailedMember = iterator.next();
						billdetailedMember.setFullcutprice(ComputeUtil.round(
								ComputeUtil.add(billdetailedMember.getFullcutprice(),
										ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
								2));
					}
				} else {
					Iterator<Billdetailedlist> iterator = billdetailedlists.stream()
							.filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList()).iterator();
					if (iterator.hasNext()) {
						Billdetailedlist billdetailedlist = iterator.next();
						billdetailedlist.setFullcutprice(ComputeUtil.round(
								ComputeUtil.add(billdetailedlist.getFullcutprice(),
										ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
								2));
					}
				}
			}

			// 处理满减菜中的套餐主菜，套餐子菜偏差
			billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1 && i.getPackageflag() == 1).forEach(o -> {
				// 套餐主菜满减总额
				double totalFullCutPrice = o.getFullcutprice();
				// 套餐子菜总额
				double totalItemPrice = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.mapToDouble(Billdetailedlist::getReceivableprice).sum();
				// 设置套餐子菜优惠总额分摊
				billdetailedlists.stream().filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.forEach(item -> {
							// A full-reduction package's children split the main line's share in
							// proportion to their receivables, and the residue is added to the
							// first child.
							item.setFullcutprice(
									ComputeUtil.round(ComputeUtil
											.div(ComputeUtil.mul(totalFullCutPrice, item.getReceivableprice()),
													totalItemPrice),
											2));
						});
				// 处理偏差
				double itemFullCutTotal = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.mapToDouble(item_total -> item_total.getFullcutprice()).sum();
				if (itemFullCutTotal != totalFullCutPrice) {
					Iterator<Billdetailedlist> iterator = billdetailedlists.stream()
							.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())
							.iterator();
					if (iterator.hasNext()) {
						Billdetailedlist billdetailedlist = iterator.next();
						billdetailedlist.setFullcutprice(ComputeUtil.round(ComputeUtil
								.add(billdetailedlist.getFullcutprice(), ComputeUtil.sub(totalFullCutPrice, itemFullCutTotal)), 2));
					}
				}
			});
			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				// The buffet line's price is lowered by the full-reduction shares of unpaid
				// flagged members, and its after-discount price is set to the new price. If that
				// line is a package, billPriceService spreads the price over its children again.
				Billdetailedlist buffetBilldetailed_fullCut = billdetailedlists.stream()
						.filter(i -> i.getMealmark() == 1).collect(Collectors.toList()).get(0);
				buffetBilldetailed_fullCut.setPrice(
						ComputeUtil.sub(buffetBilldetailed_fullCut.getPrice(),
								billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
										.mapToDouble(o -> o.getFullcutprice()).sum()));
				buffetBilldetailed_fullCut.setFreeafterprice(buffetBilldetailed_fullCut.getPrice());
				if (buffetBilldetailed_fullCut.getPackageflag() == 1) {
					billPriceService.conculatePackItemPrice(buffetBilldetailed_fullCut,
							billdetailedlists.stream()
									.filter(i -> Objects.equals(i.getPackageitemid(), buffetBilldetailed_fullCut.getBilldetailedid()))
									.collect(Collectors.toList()),
							0);
				}
			}

		}

		// 计算不实收
		double noRealPrice_ = ComputeUtil.add(ComputeUtil.add(billlist.getChangeamount(), billlist.getPercentchangeamount()),
				ComputeUtil.sub(billpays.stream().filter(i->i.getPmid()!=6).mapToDouble(o -> o.getAmount()).sum(), realPrice));

		// 不实收按各菜品(免后价格 - 满减)及服务费、茶位费的占比分摊，
		// 四舍五入产生的误差加到第一个菜品的不实收上
		if (billlist.getVouchernoconsume() != 0 && billlist.getVouchernoconsume() > noRealPrice_) {
			// The overpayment recorded by doCheckBillPay is taken out of the non-real amount,
			// which becomes 0 instead of going negative. For example, payments of 100 excluding
			// pmid 6 with realprice 80, no change amounts and an overpayment of 5 give 20 − 5 =
			// 15.
			noRealPrice_ = 0;
		} else {
			noRealPrice_ = ComputeUtil.sub(noRealPrice_, billlist.getVouchernoconsume());
		}
		// Copied to an effectively final local so the lambdas below can use it.
		double noRealPrice = noRealPrice_;

		// 计算菜品总额（包括服务费和茶位费）
		double otherPrice = ComputeUtil.add(billlist.getTeaamount(), billlist.getServiceamount());

		// The split base is tea plus service plus (after-discount price − full-reduction share) of
		// every non-free top-level line.
		double listPrice = ComputeUtil.add(otherPrice, billdetailedlists.stream()
				.filter(i -> i.getFreeflag() == 0 && i.getPackageitemid() == 0)
				.mapToDouble(o -> ComputeUtil.sub(o.getFreeafterprice(), o.getFullcutprice())).sum());

		// Each line's share is noRealPrice × its base / listPrice, rounded to 2 places. The
		// service and tea shares are computed only to check the total and are not stored. For
		// example, non-real 15 over lines of 60 and 30 with service 10 gives 9, 4.5 and 1.5. With
		// a zero amount this block is skipped and the lines keep their loaded norealprice.
		if (noRealPrice != 0) {
			billdetailedlists.stream().filter(i -> i.getFreeflag() == 0 && i.getPackageitemid() == 0)
					.forEach(o -> o.setNorealprice(ComputeUtil.round(
							ComputeUtil.div(
									ComputeUtil.mul(noRealPrice, ComputeUtil.sub(o.getFreeafterprice(), o.getFullcutprice())),
									listPrice),
							2)));

			// 各个item不实收累加再加上服务费和茶位费的不实收应等于总的不实收，误差给第一个菜品
			double servicePrice = 0;
			double teaPrice = 0;

			if (billlist.getServiceamount() != 0) {
				servicePrice = ComputeUtil.div(ComputeUtil.mul(noRealPrice, billlist.getServiceamount()), listPrice, 2);
			}

			if (billlist.getTeaamount() != 0) {
				teaPrice = ComputeUtil.div(ComputeUtil.mul(noRealPrice, billlist.getTeaamount()), listPrice, 2);
			}

			double itemNoRealPriceTotal = billdetailedlists.stream()
					.filter(item -> item.getFreeflag() == 0 && item.getPackageitemid() == 0)
					.mapToDouble(item_total -> item_total.getNorealprice()).sum();

			itemNoRealPriceTotal = ComputeUtil.add(itemNoRealPriceTotal, servicePrice);
			itemNoRealPriceTotal = ComputeUtil.add(itemNoRealPriceTotal, teaPrice);

			if (itemNoRealPriceTotal != noRealPrice) {
				Iterator<Billdetailedlist> iterator = billdetailedlists.stream()
						.filter(item -> item.getFreeflag() == 0 && item.getPackageitemid() == 0)
						.collect(Collectors.toList()).iterator();
				if (iterator.hasNext()) {
					Billdetailedlist billdetailedlist = iterator.next();
					billdetailedlist
							.setNorealprice(ComputeUtil.round(ComputeUtil.add(billdetailedlist.getNorealprice(),
									ComputeUtil.sub(noRealPrice, itemNoRealPriceTotal)), 2));
				}
			}

			// 处理套餐菜 主菜不实收 = 各个item累加不实收
			billdetailedlists.stream().filter(i -> i.getFreeflag() == 0 && i.getPackageflag() == 1).forEach(o -> {
				// 套餐主菜不实收
				double noRealPricePackTotal = o.getNorealprice();
				// 所有子菜(免后价格 - 满减)之和
				double totalItemNoRealPrice = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).mapToDouble(
								freePrice -> ComputeUtil.sub(freePrice.getFreeafterprice(), freePrice.getFullcutprice()))
						.sum();
				// 子菜不实收按(免后价格 - 满减)的占比分摊
				billdetailedlists.stream().filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.forEach(item -> {
							item.setNorealprice(ComputeUtil.round(
									ComputeUtil.div(
											ComputeUtil.mul(noRealPricePackTotal,
													ComputeUtil.sub(item.getFreeafterprice(), item.getFullcutprice())),
											totalItemNoRealPrice),
									2));
						});
				// 处理偏差
				double packItemNoRealPriceTotal = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.mapToDouble(item_total -> item_total.getNorealprice()).sum();
				if (packItemNoRealPriceTotal != noRealPricePackTotal) {
					Iterator<Billdetailedlist> iterator = billdetailedlists.stream()
							.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())
							.iterator();
					if (iterator.hasNext()) {
						Billdetailedlist billdetailedlist = iterator.next();
						billdetailedlist.setNorealprice(
								ComputeUtil.round(ComputeUtil.add(billdetailedlist.getNorealprice(),
										ComputeUtil.sub(noRealPricePackTotal, packItemNoRealPriceTotal)), 2));
					}
				}
			});
		}

		// Any pmid 6 payment sets every line's realprice to 0, children included. Otherwise
		// realprice is the after-discount price minus the full-reduction share minus the non-real
		// share; for example, 54 − 0 − 9 = 45.
		List<Billpay> isMiand_list = billpays.stream().filter(i -> i.getPmid() == 6).collect(Collectors.toList());
		if (isMiand_list != null && isMiand_list.size() != 0) {
			// 免单实收价格为0
			billdetailedlists.stream().forEach(detail -> {
				detail.setRealprice(0D);
			});

		} else {
			billdetailedlists.stream().forEach(detail -> {
				detail.setRealprice(ComputeUtil.sub(
						ComputeUtil.sub(detail.getFreeafterprice(), detail.getFullcutprice()), detail.getNorealprice()));
			});
		}

		// For buffet bills, the buffet line's non-real and real amounts are spread over its member
		// rows. Those rows are saved one by one here, while the detail lines are left for the
		// caller.
		if (billlist.getMealmarkflag() == 1 && !Utils.isListNull(billdetailedMembers)) {
			Billdetailedlist buffetBilldetailed = billdetailedlists.stream().filter(i -> i.getMealmark() == 1)
					.collect(Collectors.toList()).get(0);
			buffetMemberRealpriceSplit(buffetBilldetailed.getNorealprice(), buffetBilldetailed.getRealprice(),
					billdetailedMembers);
			billdetailedMembers.forEach(o -> billdetailedMemberDao.update(o));

		}

	}

	// 自助餐成员实收，不实收分摊
	void buffetMemberRealpriceSplit(double norealPrice, double realPrice, List<BilldetailedMember> billdetailedMembers) {

		// The non-real plus real amount is the pool being split. If both parts are 0 the method
		// returns, and the member rows keep their previous values.
		double priceTotal = ComputeUtil.add(norealPrice, realPrice);

		if (norealPrice == 0 && realPrice == 0) {
			return;
		}

		double buffetTotal = 0;
		for (BilldetailedMember billdetailedMember : billdetailedMembers) {
			// A member's base is price × membernum, less its full-reduction share, less the (100 −
			// discount)% part. For example, price 50, 2 members, no full-reduction and discount 90
			// give 100 − 10 = 90.
			double freeAfterPrice = ComputeUtil.sub(
					ComputeUtil.sub(ComputeUtil.mul(billdetailedMember.getPrice(), billdetailedMember.getMembernum()),
							billdetailedMember.getFullcutprice()),
					ComputeUtil.mul(ComputeUtil.mul(billdetailedMember.getPrice(), billdetailedMember.getMembernum()),
							ComputeUtil.sub(100, billdetailedMember.getDiscount()) / 100));

			// 母菜不实收分摊
			double noRealPrice = ComputeUtil.div(ComputeUtil.mul(freeAfterPrice, norealPrice), priceTotal);
			billdetailedMember.setNorealprice(noRealPrice);
			buffetTotal = ComputeUtil.add(buffetTotal, noRealPrice);

		}

		// Unrounded shares can still drift in the last digit; the gap is added to the first member
		// row.
		if (buffetTotal != norealPrice) {
			Iterator<BilldetailedMember> iterator = billdetailedMembers.iterator();
			if (iterator.hasNext()) {
				BilldetailedMember billdetailedMember = iterator.next();
				billdetailedMember.setNorealprice(
						ComputeUtil.add(billdetailedMember.getNorealprice(), ComputeUtil.sub(norealPrice, buffetTotal)));
			}
		}

		// 实收=免后金额-不实收

		for (BilldetailedMember billdetailedMember : billdetailedMembers.stream()
				.filter(i -> i.getFreeflag() == 0).collect(Collectors.toList())) {
			// Members with freeflag 1 are left out and keep their previous realprice. The others
			// get their base minus their non-real share; for example, 90 − 9 = 81.
			double freeAfterPrice = (billdetailedMember.getFreeflag() == 1) ? 0
					: ComputeUtil.sub(ComputeUtil.sub(ComputeUtil.mul(billdetailedMember.getPrice(), billdetailedMember.getMembernum()),
							billdetailedMember.getFullcutprice()),
							ComputeUtil.mul(ComputeUtil.mul(billdetailedMember.getPrice(), billdetailedMember.getMembernum()),
									ComputeUtil.sub(100, billdetailedMember.getDiscount()) / 100));

			billdetailedMember.setRealprice(ComputeUtil.sub(freeAfterPrice, billdetailedMember.getNorealprice()));

		}

	}

	// 已结账单的实收，不实收分摊
	@Override
	public void doBillPriceForUpload(Bill billlist, List<Billdetailed> billdetailedlists, List<Billpay> billpays) {
		List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
		if (billlist.getMealmarkflag() == 1) {
			billdetailedMembers = billdetailedMemberDao
					.getByBillZS(billdetailedlists.stream().filter(i -> i.getMealmark() == 1).collect(Collectors.toList())
							.get(0));
		}

		// 1.分解分摊有效支付
		// 有实收标志的支付，排除代金券、pmid 为 1003、1、6 的支付
		double realPrice = billpays.stream()
				.filter(i -> i.getPaymode() == 1 && i.getPmtype() != 4 && i.getPmid() != 1003 && i.getPmid() != 1
						&& i.getPmid() != 6)
				.mapToDouble(o -> ComputeUtil.div(Double.valueOf(o.getStoredpay()), 100)).sum();

		// 加上实收金额中包含的代金券
		realPrice = ComputeUtil.add(realPrice, billpays.stream().filter(i -> i.getPmtype() == 4)
				.mapToDouble(o -> Double.valueOf(o.getStoredpay()) / 100).sum());

		// 加上 pmid 为 1 的支付实收
		realPrice = ComputeUtil.add(realPrice,
				billpays.stream().filter(i -> i.getPmid() == 1).mapToDouble(o -> Double.valueOf(o.getStoredpay()) / 100)
						.sum());

		// 加上会员卡(1003)支付中的储值实收
		realPrice = ComputeUtil.add(realPrice, billpays.stream().filter(i -> i.getPmid() == 1003)
				.mapToDouble(o -> Double.valueOf(o.getStoredsalepay()) / 100).sum());

		billlist.setRealprice(realPrice);
		// String concatenation means the braces around the value are printed literally rather than
		// used as a placeholder.
		log.info("账单ID(" + billlist.getBillid() + "、" + billlist.getBillno() + ")重新分账后实收价=={" + realPrice + "}");

		double BillFreePrice = ComputeUtil.add(billlist.getDstype() == 2 ? 0 : billlist.getDiscountamount(),
				billlist.getDandiscountamount());
		BillFreePrice = ComputeUtil.add(BillFreePrice, billlist.getPricediff());
		BillFreePrice = ComputeUtil.add(BillFreePrice, billlist.getSpecialoffer());

		// 菜品原单应收，免前应收，免后应收价格设置
		billdetailedlists.stream().forEach(i -> {
			// 处理自助餐菜品信息
			if (i.getMealmark() == 1) {
				if (i.getPricea() != 0) {
					i.setReceivableprice(i.getPricea());
					i.setFreeafterprice(i.getPrice());
				}
			} else {
				// 应收价格＝套餐子菜加价＋原单价×数量/重量＋称重基本价＋做法金额
				double receivablePrice = ComputeUtil.add(
						i.getPackageflag() == 1 ? billdetailedlists.stream()
								.filter(packitem -> Objects.equals(packitem.getPackageitemid(), i.getBilldetailedid()))
								.mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0,
						ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0 : i.getWeightpricea(),
								ComputeUtil.mul(i.getPricea(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())),
								(i.getPracticeid() == 0 || i.getPackageitemid() != 0) ? 0
										: ComputeUtil.mul(i.getPracticeamount(),
												i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount())));

				// 免前应收价格＝套餐子菜加价＋当前单价×数量/重量＋称重基本价＋做法金额
				double freeBeforePrice = ComputeUtil.add(
						i.getPackageflag() == 1 ? billdetailedlists.stream()
								.filter(packitem -> Objects.equals(packitem.getPackageitemid(), i.getBilldetailedid()))
								.mapToDouble(o -> ComputeUtil.mul(o.getRpjiajiaamount(), o.getCount())).sum() : 0,
						ComputeUtil.add(ComputeUtil.add(i.getPackageitemid() == 0 ? 0 : i.getWeightprice(),
								ComputeUtil.mul(i.getPrice(), i.getIsnoweighing() == 1 ? i.getCzcount() : i.getCount())),
								(i.getPracticeid() == 0 || i.getPackageitemid() != 0) ? 0
										: ComputeUtil.mul(i.getPracticeamount(),
												i.getPracticetype() == 0 ? i.getCount() : i.getValuationcount())));
				// 免后应收价格＝免前应收－折扣部分＋称重折后基本价，赠送菜为0
				double freeAfterPrice = (i.getFreeflag() == 1) ? 0
						: ComputeUtil.add(i.getPackageitemid() == 0 ? 0 : i.getWeightpricediscount(),
								ComputeUtil.sub(freeBeforePrice,
										ComputeUtil.mul(i.getBuyagainflag() == 2 ? ComputeUtil.sub(100, i.getDiscount()) / 100
												: (ComputeUtil.sub(100, i.getBuyagaindiscount()) / 100), freeBeforePrice)));
				// 存入对象
				i.setReceivableprice(receivablePrice);
				i.setFreeafterprice(freeAfterPrice);
			}
		});
		// freetotal与明细免前免后相差需一致
		double item_free = billdetailedlists.stream()
				.filter(i -> i.getPackageitemid() == 0 && i.getFreeflag() == 0)
				.mapToDouble(o -> ComputeUtil.sub(o.getReceivableprice(), o.getFreeafterprice())).sum();
		// Same correction as at checkout: the first top-level line in list order absorbs the gap
		// between BillFreePrice and the lines' summed discount.
		if (BillFreePrice != item_free) {
			Iterator<Billdetailed> iterator = billdetailedlists.stream().filter(item -> item.getPackageitemid() == 0)
					.collect(Collectors.toList()).iterator();
			if (iterator.hasNext()) {
				Billdetailed item_ = iterator.next();
				item_.setFreeafterprice(ComputeUtil.sub(item_.getFreeafterprice(), ComputeUtil.sub(BillFreePrice, item_free)));
			}
		}

		// 套餐主菜免前免后金额 = 套餐下子菜免前免后累加
		billdetailedlists.stream().filter(i -> i.getPackageflag() == 1).forEach(o -> {
			// 套餐主菜应收
			double packReceivablePrice = o.getReceivableprice();
			// 套餐主菜免后应收
			double packFreeAfterPrice = o.getFreeafterprice();
			// 套餐子菜应收之和
			double itemReceivablePrice = billdetailedlists.stream()
					.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
					.mapToDouble(item_price -> item_price.getReceivableprice()).sum();
			// 套餐子菜免后应收之和
			double itemFreeAfterPrice = billdetailedlists.stream()
					.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
					.mapToDouble(item_price -> item_price.getFreeafterprice()).sum();
			if (packReceivablePrice != itemReceivablePrice) {
				for (Billdetailed item_ : billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())) {
					item_.setReceivableprice(
							ComputeUtil.add(item_.getReceivableprice(), ComputeUtil.sub(packReceivablePrice, itemReceivablePrice)));
				}
			}

			if (packFreeAfterPrice != itemFreeAfterPrice) {
				Iterator<Billdetailed> iterator = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())
						.iterator();
				if (iterator.hasNext()) {
					Billdetailed item_ = iterator.next();
					item_.setFreeafterprice(
							ComputeUtil.add(item_.getFreeafterprice(), ComputeUtil.sub(packFreeAfterPrice, itemFreeAfterPrice)));
				}
			}
		});

		// 处理满减菜
		if (billlist.getDstype() == 2) {
			// 满减总额
			double fullCutPrice = billlist.getDiscountamount();
			// 所有的满减菜应收之和,会员单存在未付款成员应收
			double fullCutDishTotal = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
					.mapToDouble(Billdetailed::getReceivableprice).sum();
			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				fullCutDishTotal = ComputeUtil.add(fullCutDishTotal,
						billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
								.mapToDouble(o -> ComputeUtil.mul(o.getPricea(), o.getMembernum())).sum());
			}
			double fullCutDishTotal_ = fullCutDishTotal;
			// 计算所有的满减菜优惠(必须先全部更新下满减优惠的菜品)
			billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1).forEach(o -> {
				o.setFullcutprice(ComputeUtil
						.round(ComputeUtil.div(ComputeUtil.mul(o.getReceivableprice(), fullCutPrice), fullCutDishTotal_),
								2));
			});
			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1).forEach(o -> {
					o.setFullcutprice(
							ComputeUtil
									.round(
											ComputeUtil.div(
													ComputeUtil.mul(ComputeUtil.mul(o.getPricea(), o.getMembernum()),
															fullCutPrice),
													fullCutDishTotal_),
											2));
				});
			}

			// 满减总额优惠金额
			double fullCutDishFreeTotal = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
					.mapToDouble(O -> O.getFullcutprice()).sum();

			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				fullCutDishFreeTotal = ComputeUtil.add(fullCutDishFreeTotal,
						billdetailedMembers.stream().filter(i -> i.getFullcutflag() == 1)
								.mapToDouble(O -> O.getFullcutprice()).sum());
			}
			if (fullCutDishFreeTotal != fullCutPrice) {
				if (!Utils.isListNull(billdetailedMembers)
						&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
								.count() > 0) {
					Iterator<BilldetailedMember> iterator = billdetailedMembers.stream()
							.filter(i -> i.getFullcutflag() == 1).collect(Collectors.toList()).iterator();
					if (iterator.hasNext()) {
						BilldetailedMember billdetailedMember = iterator.next();
						billdetailedMember.setFullcutprice(ComputeUtil.round(
								ComputeUtil.add(billdetailedMember.getFullcutprice(),
										ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
								2));
					}
				} else {
					Iterator<Billdetailed> iterator = billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1)
							.collect(Collectors.toList()).iterator();
					if (iterator.hasNext()) {
						Billdetailed billdetailedlist = iterator.next();
						billdetailedlist.setFullcutprice(ComputeUtil.round(
								ComputeUtil.add(billdetailedlist.getFullcutprice(),
										ComputeUtil.sub(fullCutPrice, fullCutDishFreeTotal)),
								2));
					}
				}
			}

			// 处理满减菜中的套餐主菜，套餐子菜偏差
			billdetailedlists.stream().filter(i -> i.getFullcutflag() == 1 && i.getPackageflag() == 1).forEach(o -> {
				// 套餐主菜满减总额
				double totalFullCutPrice = o.getFullcutprice();
				// 套餐子菜总额
				double totalItemPrice = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.mapToDouble(Billdetailed::getReceivableprice).sum();
				// 设置套餐子菜优惠总额分摊
				billdetailedlists.stream().filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.forEach(item -> {
							item.setFullcutprice(
									ComputeUtil.round(ComputeUtil
											.div(ComputeUtil.mul(totalFullCutPrice, item.getReceivableprice()),
													totalItemPrice),
											2));
						});
				// 处理偏差
				double itemFullCutTotal = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.mapToDouble(item_total -> item_total.getFullcutprice()).sum();
				if (itemFullCutTotal != totalFullCutPrice) {
					Iterator<Billdetailed> iterator = billdetailedlists.stream()
							.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())
							.iterator();
					if (iterator.hasNext()) {
						Billdetailed billdetailedlist = iterator.next();
						billdetailedlist.setFullcutprice(ComputeUtil.round(ComputeUtil
								.add(billdetailedlist.getFullcutprice(), ComputeUtil.sub(totalFullCutPrice, itemFullCutTotal)), 2));
					}
				}
			});
			if (!Utils.isListNull(billdetailedMembers)
					&& billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
							.count() > 0) {
				Billdetailed buffetBilldetailed_fullCut = billdetailedlists.stream()
						.filter(i -> i.getMealmark() == 1).collect(Collectors.toList()).get(0);
				buffetBilldetailed_fullCut.setPrice(
						ComputeUtil.sub(buffetBilldetailed_fullCut.getPrice(),
								billdetailedMembers.stream().filter(i -> i.getPayflag() == 0 && i.getFullcutflag() != 0)
										.mapToDouble(o -> o.getFullcutprice()).sum()));
				buffetBilldetailed_fullCut.setFreeafterprice(buffetBilldetailed_fullCut.getPrice());
				if (buffetBilldetailed_fullCut.getPackageflag() == 1) {
					billPriceService.conculatePackItemPrice(buffetBilldetailed_fullCut,
							billdetailedlists.stream()
									.filter(i -> Objects.equals(i.getPackageitemid(), buffetBilldetailed_fullCut.getBilldetailedid()))
									.collect(Collectors.toList()),
							0);
				}
			}

		}

		// 计算不实收
		double noRealPrice_ = ComputeUtil.add(ComputeUtil.add(billlist.getChangeamount(), billlist.getPercentchangeamount()),
				ComputeUtil.sub(billpays.stream().filter(i->i.getPmid()!=6).mapToDouble(o -> o.getAmount()).sum(), realPrice));

		// 不实收按各菜品(免后价格 - 满减)及服务费、茶位费的占比分摊，
		// 四舍五入产生的误差加到第一个菜品的不实收上
		if (billlist.getVouchernoconsume() != 0 && billlist.getVouchernoconsume() > noRealPrice_) {
			// Same overpayment rule as at checkout; the overpayment is read from the stored Bill
			// instead of being computed from the request.
			noRealPrice_ = 0;
		} else {
			noRealPrice_ = ComputeUtil.sub(noRealPrice_, billlist.getVouchernoconsume());
		}
		double noRealPrice = noRealPrice_;

		// 计算菜品总额（包括服务费和茶位费）
		double otherPrice = ComputeUtil.add(billlist.getTeaamount(), billlist.getServiceamount());

		double listPrice = ComputeUtil.add(otherPrice, billdetailedlists.stream()
				.filter(i -> i.getFreeflag() == 0 && i.getPackageitemid() == 0)
				.mapToDouble(o -> ComputeUtil.sub(o.getFreeafterprice(), o.getFullcutprice())).sum());

		if (noRealPrice != 0) {
			billdetailedlists.stream().filter(i -> i.getFreeflag() == 0 && i.getPackageitemid() == 0)
					.forEach(o -> o.setNorealprice(ComputeUtil.round(
							ComputeUtil.div(
									ComputeUtil.mul(noRealPrice, ComputeUtil.sub(o.getFreeafterprice(), o.getFullcutprice())),
									listPrice),
							2)));

			// 各个item不实收累加再加上服务费和茶位费的不实收应等于总的不实收，误差给第一个菜品
			double servicePrice = 0;
			double teaPrice = 0;

			if (billlist.getServiceamount() != 0) {
				servicePrice = ComputeUtil.div(ComputeUtil.mul(noRealPrice, billlist.getServiceamount()), listPrice, 2);
			}

			if (billlist.getTeaamount() != 0) {
				teaPrice = ComputeUtil.div(ComputeUtil.mul(noRealPrice, billlist.getTeaamount()), listPrice, 2);
			}

			double itemNoRealPriceTotal = billdetailedlists.stream()
					.filter(item -> item.getFreeflag() == 0 && item.getPackageitemid() == 0)
					.mapToDouble(item_total -> item_total.getNorealprice()).sum();

			itemNoRealPriceTotal = ComputeUtil.add(itemNoRealPriceTotal, servicePrice);
			itemNoRealPriceTotal = ComputeUtil.add(itemNoRealPriceTotal, teaPrice);

			if (itemNoRealPriceTotal != noRealPrice) {
				Iterator<Billdetailed> iterator = billdetailedlists.stream()
						.filter(item -> item.getFreeflag() == 0 && item.getPackageitemid() == 0)
						.collect(Collectors.toList()).iterator();
				if (iterator.hasNext()) {
					Billdetailed billdetailedlist = iterator.next();
					billdetailedlist
							.setNorealprice(ComputeUtil.round(ComputeUtil.add(billdetailedlist.getNorealprice(),
									ComputeUtil.sub(noRealPrice, itemNoRealPriceTotal)), 2));
				}
			}

			// 处理套餐菜 主菜不实收 = 各个item累加不实收
			billdetailedlists.stream().filter(i -> i.getFreeflag() == 0 && i.getPackageflag() == 1).forEach(o -> {
				// 套餐主菜不实收
				double noRealPricePackTotal = o.getNorealprice();
				// 所有子菜(免后价格 - 满减)之和
				double totalItemNoRealPrice = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).mapToDouble(
								freePrice -> ComputeUtil.sub(freePrice.getFreeafterprice(), freePrice.getFullcutprice()))
						.sum();
				// 子菜不实收按(免后价格 - 满减)的占比分摊
				billdetailedlists.stream().filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.forEach(item -> {
							item.setNorealprice(ComputeUtil.round(
									ComputeUtil.div(
											ComputeUtil.mul(noRealPricePackTotal,
													ComputeUtil.sub(item.getFreeafterprice(), item.getFullcutprice())),
											totalItemNoRealPrice),
									2));
						});
				// 处理偏差
				double packItemNoRealPriceTotal = billdetailedlists.stream()
						.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid()))
						.mapToDouble(item_total -> item_total.getNorealprice()).sum();
				if (packItemNoRealPriceTotal != noRealPricePackTotal) {
					Iterator<Billdetailed> iterator = billdetailedlists.stream()
							.filter(item -> Objects.equals(item.getPackageitemid(), o.getBilldetailedid())).collect(Collectors.toList())
							.iterator();
					if (iterator.hasNext()) {
						Billdetailed billdetailedlist = iterator.next();
						billdetailedlist.setNorealprice(
								ComputeUtil.round(ComputeUtil.add(billdetailedlist.getNorealprice(),
										ComputeUtil.sub(noRealPricePackTotal, packItemNoRealPriceTotal)), 2));
					}
				}
			});
		} else {
			// Clearing stale values here means realprice below is the after-discount price minus
			// the full-reduction share for every line when nothing is non-real.
			billdetailedlists.stream().forEach(o -> {
				o.setNorealprice(0D);
			});
		}

		List<Billpay> isMiand_list = billpays.stream().filter(i -> i.getPmid() == 6).collect(Collectors.toList());
		if (isMiand_list != null && isMiand_list.size() != 0) {
			// 免单实收价格为0
			billdetailedlists.stream().forEach(detail -> {
				detail.setRealprice(0D);
			});

		} else {
			billdetailedlists.stream().forEach(detail -> {
				detail.setRealprice(ComputeUtil.sub(
						ComputeUtil.sub(detail.getFreeafterprice(), detail.getFullcutprice()), detail.getNorealprice()));
			});
		}

		if (billlist.getMealmarkflag() == 1 && !Utils.isListNull(billdetailedMembers)) {
			Billdetailed buffetBilldetailed = billdetailedlists.stream().filter(i -> i.getMealmark() == 1)
					.collect(Collectors.toList()).get(0);
			buffetMemberRealpriceSplit(buffetBilldetailed.getNorealprice(), buffetBilldetailed.getRealprice(),
					billdetailedMembers);
			billdetailedMembers.forEach(o -> billdetailedMemberDao.update(o));

		}

	}

	/**
	 * 桌台状态
	 */
	void doTableStatus(Billlist billlist, Parametersetting parametersetting, Table table) {
		// The map always targets this table's number and starts at status 0. A branch may change
		// the status before tableStatusToDB writes it.
		Map<String, Object> tableStatusMap = new HashedMap(); // 桌台状态
		tableStatusMap.put("tablestatus", 0); // 清台状态
		tableStatusMap.put("tableno", table.getTableno());

		/* 外卖 */
		if (table.getTableno().equals("000")) {
			// For table "000", status 0 is written and nothing else is done.
			tableStatusToDB(table, tableStatusMap);
			return;
		}

		/* 开启选菜标志时 */
		if (cacheService.getOrganizations().getChoosedishesflag() != 0) {
			tableStatusMap.put("tablestatus", 4);
			tableStatusToDB(table, tableStatusMap);
			return;
		}

		if (billlist.getChoosepayment() == 0) {
			if (parametersetting != null && parametersetting.getQueueflag() == 1) {
				// Queue mode counts in-use tables under the father id, or under the table's own id
				// for a main table. When exactly one is in use, a main table is set to 4 in the
				// map. For a child table, the father is updated to 4 directly while the child
				// itself still gets 0.
				int count = tableDao.getUsingCountByfatherid(table.getFatherid() == 0 ? table.getTableid()
						: table.getFatherid());
				if (count == 1) { // 状态修改
					if (table.getFatherid() == 0) { // 主桌台
						tableStatusMap.put("tablestatus", 4); // 服务中
					} else {
						tableDao.updateStatusApi(table.getFatherid(), 4); // 服务中
					}
				}
			} else {
				// 结账清台
				billlist.setCleantime(billlist.getPaytime());
				// This sets fields on the in-memory bill only. checkOut has already inserted the
				// settled row, so there the stored clean time comes from the identical step made
				// before the insert.
				billlist.setIscleantable(1);
			}

			tableStatusToDB(table, tableStatusMap);
			return;
		}

		// Pay-per-table mode: a direct clean happens only when dirty-table handling is off and the
		// table group has no unsettled bill left.
		if (billlist.getChoosepayment() == 1) {
			if (parametersetting.getDirtytable() == 0
					&& billDao.getNoBillCount(table.getFatherid() != 0 ? table.getFatherid() : table.getTableid()) == 0) {
				// 结账直接清台，并清理关联的桌台
				billlist.setCleantime(billlist.getPaytime());
				billlist.setIscleantable(1);
				// A separate Bill carries the clean fields because the settled row already exists
				// by the time this runs.
				Bill cleanBill = new Bill();
				cleanBill.setBillid(billlist.getBillid());
				cleanBill.setCleantime(billlist.getCleantime());
				cleanBill.setIscleantable(1);
				billDao.updateSelective(cleanBill);

				// Share tables are listed under the group's father id. Those already at 0 are
				// skipped, and each remaining one is reset by number through one reused map.
				List<String> sonList = tableDao.getShareTables(table.getFatherid() != 0 ? table.getFatherid()
						: table.getTableid()).stream().filter(i -> i.getTablestatus() != 0).map(o -> o.getTableno())
						.collect(Collectors.toList());

				if (!Utils.isListNull(sonList)) {
					Map<String, Object> sonTableStatus = new HashedMap();
					sonList.forEach(o -> {
						sonTableStatus.put("tablestatus", 0);
						sonTableStatus.put("tableno", o);
						tableDao.updateTableStatus(sonTableStatus);
					});
				}
			} else {
				// Child table: the first payment (paylines 1 after doCheckBill's increment) keeps
				// it at 4. On later payments the status follows the father bill: still open gives
				// 4, settled and cleaned gives 0, settled but not cleaned gives 4. If the father
				// bill is in neither table, the status is 4 only when invoice bills reference it,
				// and 0 otherwise.
				if (table.getFatherid() != 0) { // 子桌台

					if (billlist.getPaylines() == 1) {
						tableStatusMap.put("tablestatus", 4);
					} else if (billlist.getPaylines() > 1) {
						Billlist fatherbilllist = billlistDao.get(billlist.getFatherbillid());
						if (fatherbilllist != null) { // 主账单未结账
							tableStatusMap.put("tablestatus", 4);
						} else {
							Bill fatherbill = billDao.get(billlist.getFatherbillid());
							if (fatherbill != null) { // 主账单已结账
								if (fatherbill.getIscleantable() == 1) {
									tableStatusMap.put("tablestatus", 0);
								} else {
									tableStatusMap.put("tablestatus", 4);
								}
							} else {

								// 查询该主账单关联的发票账单
								List<Billlist> invoiceBillList = billlistDao.getInvoiceBill(billlist.getFatherbillid());

								if (invoiceBillList != null && invoiceBillList.size() > 0) {
									tableStatusMap.put("tablestatus", 4);
								}

							}
						}
					}

				} else { // 母桌台

					// Main table: it stays 1 while this bill is not cleaned. A cleaned bill leaves
					// it at 0 unless the group still has unsettled bills.
					if (billlist.getIscleantable() != null && billlist.getIscleantable() != 0) {
						// 母桌台仍有未结账账单时置为使用中
						if (billDao.getNoBillCount(table.getFatherid() != 0 ? table.getFatherid() : table.getTableid()) > 0) {
							tableStatusMap.put("tablestatus", 1);
						}
					} else {

						tableStatusMap.put("tablestatus", 1);
					}
				}
			}

			tableStatusToDB(table, tableStatusMap);

			// After a child table's status is written, the father table may also be freed.
			if (table.getFatherid() != 0) {
				XianfuCleanTableForReverse(table, billlist);
			}

			return;
		}

	}

	/*
	 * 子桌台多次结账后，若主账单已清台且母桌台无未结账账单，则将母桌台更新为空闲
	 */
	private void XianfuCleanTableForReverse(Table table, Billlist billlist) {
		// Frees the father table only when all of these hold: it is not already 0, this is not the
		// child's first payment, the father bill is settled and cleaned, the father table has no
		// open bill, and no unpaid bills remain under the father bill id.
		Table fatherTable = tableDao.get(table.getFatherid());
		Bill bill = billDao.get(billlist.getFatherbillid());
		if (fatherTable.getTablestatus() != 0 && billlist.getPaylines() > 1) {
			// 主账单的清台标志为1
			if (bill != null && bill.getIscleantable() == 1 && billlistDao.getByTableId(fatherTable.getTableid()) == null && billlistDao.getUnPayBillCount(billlist.getFatherbillid()) == 0) {
				
				Map<String, Object> tableStatusMap1 = new HashMap<>();
				tableStatusMap1.put("tablestatus", 0);
				tableStatusMap1.put("tableno", fatherTable.getTableno());
				tableStatusToDB(fatherTable, tableStatusMap1);
				
			}
		}

	}

	private void tableStatusToDB(Table table, Map<String, Object> tableStatusMap) {
		// Tables with status 1 or 2 are updated through updateTableStatus; all others go through
		// updateTableStatusByUnDeleted.
		if (table.getStatus() == 2 || table.getStatus() == 1) {
			tableDao.updateTableStatus(tableStatusMap);
		} else {
			tableDao.updateTableStatusByUnDeleted(tableStatusMap);
		}
	}

	/**
	 * source is the bill's original source, captured before doCheckBill overwrote it. A source 1
	 * bill settled by a request whose source is not 1 has its order deleted through
	 * saulPayService, and nothing else happens.
	 */
	void doCloudData(Billlist billlist, int source, CheckOutReq checkOutReq) {
		String result = "";
		if (source == 1 && (checkOutReq.getSource() == null || checkOutReq.getSource() != 1)) {
			saulPayService.deleteOrder(billlist.getBillid(), "0");
			return;
		}
		// 点单模式为5的线上订单由pos结账
		if (OrderPlatformWebSocketServiceImpl.orderMode == 5 && source == 3 && (checkOutReq.getSource() == null || checkOutReq.getSource() != 3)) {
			// A source 3 bill in order mode 5, settled by a request whose source is not 3, is
			// reported with checkSayCloud(5, 0, ...) using the request's table number. An empty
			// reply is queued with source 5.
			result = weixOrderService.checkSayCloud(5, 0, billlist.getOutorderid(), billlist.getGrantinvoice(),
					checkOutReq.getTableno());
			// 失败存入推送表
			if (StringUtils.isEmpty(result)) {
				whileSendWxOrder(billlist, 0, 5, checkOutReq.getTableno());
			}
			return;
		}

		// 点单模式为4或5时，线上发起的结账不再通知
		if ((OrderPlatformWebSocketServiceImpl.orderMode != 4 && OrderPlatformWebSocketServiceImpl.orderMode != 5)
				|| checkOutReq.getSource() == null || checkOutReq.getSource() == 0) {
			// Skipped only when order mode is 4 or 5 and the request source is non-zero.
			// Otherwise, a bill that has an outer order id and either came from source 3 or is
			// being settled by a source 3 request is reported with the bill number. The status is
			// 1 when the request itself is source 3 and 0 otherwise, and an empty reply is queued
			// with source 3.
			if ((source == 3 || (checkOutReq.getSource() != null && checkOutReq.getSource() == 3))
					&& (billlist.getOutorderid() != null && !billlist.getOutorderid().equals(""))) {
				int status = (checkOutReq.getSource() != null && checkOutReq.getSource() == 3) ? 1 : 0;
				result = weixOrderService.checkSayCloud(0, status, billlist.getOutorderid(), billlist.getGrantinvoice(),
						billlist.getBillno());
				log.info("微信订单，pos清台。通知平台结果({})", result);
				// 失败存入推送表
				if (StringUtils.isEmpty(result)) {
					whileSendWxOrder(billlist, status, 3, billlist.getBillno());
				}
			}
			return;
		}
	}

	private void whileSendWxOrder(Billlist billlist, int status, int source, String tableno) {
		// Records the failed notification in the push table. qch holds a table number or a bill
		// number, depending on the caller.
		WxOrderNotice wxOrderNotice = new WxOrderNotice();
		wxOrderNotice.setSource(source);
		wxOrderNotice.setOutorderid(billlist.getOutorderid());
		wxOrderNotice.setGrantinvoice(billlist.getGrantinvoice());
		wxOrderNotice.setQch(tableno);
		wxOrderNotice.setStatus(status);
		wxOrderNoticeDao.insert(wxOrderNotice);
	}

	/**
	 * 有支付 openid 时，异步通知微信结账
	 */
	void sayToWeix(CheckOutReq checkOutReq, Organizations organizations) {
		Map<String, String> params = new HashMap<>();
		// Only a non-empty payopenid starts the notice. It runs on a new dedicated thread, not on
		// the pool, and receives the organisation number and the request's bill id.
		if (checkOutReq.getPayopenid() != null && !checkOutReq.getPayopenid().equals("")) {
			WxBillCheckOutThread wxBillCheckOutThread = new WxBillCheckOutThread(organizations.getOgnno(),
					String.valueOf(checkOutReq.getBillid()));
			Thread thread = new Thread(wxBillCheckOutThread);
			thread.start();
		}
	}

	/**
	 * 结账时设置账单信息并校验金额，金额不一致时返回 null
	 */
	List<Billdetailedlist> doCheckBill(CheckOutReq checkOutReq, Billlist billlist, Table table,
			List<Billdetailedlist> billdetailedlists, Userinfo payUser, String businessDate, Billshift billshift,
			int ptid_now) {
		// Request fields are copied onto the open bill in memory first. A 4013 return leaves these
		// changes on the object, but this method has written nothing by then.
		billlist.setRemark(checkOutReq.getFreeremark());

		// 会员卡号、手机号、姓名、发票，为空时设置默认值
		billlist.setMembername(checkOutReq.getMembername() != null ? checkOutReq.getMembername() : "");
		billlist.setMemberno(checkOutReq.getMemberno() != null ? checkOutReq.getMemberno() : "");
		billlist.setMembertype(checkOutReq.getMembergrade() != null ? checkOutReq.getMembergrade() : "");
		billlist.setMemberphone(checkOutReq.getMemberphone() != null ? checkOutReq.getMemberphone() : "");
		billlist.setMembertypeid(checkOutReq.getMembertypeid() != null ? checkOutReq.getMembertypeid() : 0);

		billlist.setInvoiceheader(checkOutReq.getInvoiceheader() != null ? checkOutReq.getInvoiceheader() : "");
		billlist.setNsrsbh(checkOutReq.getNsrsbh() != null ? checkOutReq.getNsrsbh() : "");
		billlist.setSource(checkOutReq.getSource() == null ? 0 : checkOutReq.getSource());

		// Non-zero sources set ispzwexin to 1 when the platform's wxdctype is 0, and to 0
		// otherwise.
		if (billlist.getSource() != 0) {
			// 扫码订单对账标志
			billlist.setIspzwexin(OrderPlatformWebSocketServiceImpl.wxdctype == 0 ? 1 : 0);
		}

		// Recomputes the receivable from the first detail load, using the request's discount
		// choices.
		BillPriceBean billPriceBean = getCheckBillPay(checkOutReq, table, billlist, billdetailedlists);
		
		// 店内账单校验应收与pos提交的支付金额(含找零)是否一致
		if (billlist.getSource() == 0 && !table.getTableno().equals("000")) {
			// In-store bills outside table "000" must match exactly: POS amount plus change must
			// equal the recomputed total. For example, amount 98 with change 2 passes against 100
			// and fails against 100.5. Online and "000" bills instead adopt the recomputed total
			// as the request amount.
			double payPriceTotal = ComputeUtil.add(checkOutReq.getAmount(),
					checkOutReq.getChangeprice() == null ? 0.0 : checkOutReq.getChangeprice());
			if (billPriceBean.getTotalConsume() != payPriceTotal) {
				log.info("桌台(" + table.getTableno() + ")应收----" + billPriceBean.getTotalConsume()
						+ ";pos提交支付金额------" + payPriceTotal);
				return null;
			}
		} else {
			checkOutReq.setAmount(billPriceBean.getTotalConsume());
		}

		// 3.重新获取账单明细
		billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
		
		// Applies the computed discount results to the bill; the change calculation below reads
		// the bill's totalconsume after this call.
		billPriceService.setBillByConculate(billlist, billPriceBean); // 设置账单打折优惠参数

		billlist.setInvoice(checkOutReq.getInvoice());
		billlist.setInvoiceuserid(payUser.getEpid());
		billlist.setPayflag(1);
		// paylines counts settlements of this bill. doTableStatus and the father-table cleanup
		// treat 1 as the first payment.
		billlist.setPaylines(billlist.getPaylines() + 1);
		billlist.setPaydate(businessDate);
		billlist.setPaytime(new Date());
		billlist.setPayuserid(payUser.getEpid());
		billlist.setPayshift(billshift.getShift());
		billlist.setPayptid(ptid_now);

		// 备注
		billlist.setBillremark(checkOutReq.getRemarks());
		billlist.setPayopenid(checkOutReq.getPayopenid());

		// dsid -1 resets non-buffet, non-special-offer lines to pricea and resets undiscounted
		// lines to discount 100, clearing every bill discount field. dstype 3 keeps the line
		// prices and only records the new scheme. Any other dsid resets prices to pricea and
		// clears the member price flag and the price difference.
		if (!(checkOutReq.getDsid() == null || checkOutReq.getDsid() == 0)) {
			// 0.由会员类型折扣切换为其他折扣时,需要将菜品的当前单价改为原始单价
			// 1.由其他折扣切换为会员类型折扣时，菜品单价改为具体的折扣菜品的价格
			if (checkOutReq.getDsid() == -1) { // 全都为原始价格 pricea
				updatePrice2Pricea(billdetailedlists);

				initDiscount(billdetailedlists);
				billlist.setDsid(0);
				billlist.setMemberpricetype(0);
				billlist.setDstype(0);
				billlist.setMemberpriceflag(0);
				billlist.setPricediff(0D);
			} else if (Objects.equals(checkOutReq.getDstype(), 3)) {

				billlist.setDsid(checkOutReq.getDsid());
				billlist.setMemberpricetype(
						checkOutReq.getMemberpricetype() == null ? 0 : checkOutReq.getMemberpricetype());
				billlist.setDstype(
						(checkOutReq.getDstype() == null || checkOutReq.getDstype() == 0) ? billlist.getDstype()
								: checkOutReq.getDstype());

			} else {
				updatePrice2Pricea(billdetailedlists);

				billlist.setDsid(checkOutReq.getDsid());
				billlist.setMemberpricetype(
						checkOutReq.getMemberpricetype() == null ? 0 : checkOutReq.getMemberpricetype());
				billlist.setDstype(
						(checkOutReq.getDstype() == null || checkOutReq.getDstype() == 0) ? billlist.getDstype()
								: checkOutReq.getDstype());
				billlist.setMemberpriceflag(0);
				billlist.setPricediff(0D);
			}
		}

		// If the amount is below the total, the shortfall replaces changeamount and the total
		// drops to the amount; for example, 100.30 against 100 gives change 0.30 and total 100.00.
		// Otherwise the zero or negative difference is added to any existing changeamount, and the
		// total becomes the amount, formatted to 2 decimals.
		if (checkOutReq.getAmount() < billlist.getTotalconsume()) {
			billlist.setChangeamount(ComputeUtil.sub(billlist.getTotalconsume(), checkOutReq.getAmount()));
			billlist.setTotalconsume(Double
					.valueOf(String.format("%.2f", ComputeUtil.sub(billlist.getTotalconsume(), billlist.getChangeamount()))));
		} else {
			billlist.setChangeamount(ComputeUtil.add(billlist.getChangeamount(),
					ComputeUtil.sub(billlist.getTotalconsume(), checkOutReq.getAmount())));
			billlist.setTotalconsume(Double
					.valueOf(String.format("%.2f", billlist.getTotalconsume()
							- ComputeUtil.sub(billlist.getTotalconsume(), checkOutReq.getAmount()))));
		}

		// 外卖订单——按外卖订单来源设置外卖类型
		if (table.getTableno().equals("000")) {
			log.info("外卖订单-订单编号-------" + billlist.getBillno());

			// Takeout source codes map to the tatype values listed. A null, 0 or unlisted source
			// leaves tatype unchanged.
			Integer source = takeoutfoodbillDao.getSourceByBillno(billlist.getBillno());
			log.info("外卖订单-source-------" + source);
			if (!(source == null || source == 0)) {
				switch (source) {
					case 2:
						billlist.setTatype(6);
						break;
					case 3:
						billlist.setTatype(4);
						break;
					case 5:
						billlist.setTatype(2);
						break;
					case 9:
						billlist.setTatype(1);
						break;
					case 10:
						billlist.setTatype(3);
						break;
					case 11:
						billlist.setTatype(5);
						break;
				}
			}
		}

		// A request expandid of "history" keeps the bill's existing expand ids. Any other value,
		// null included, overwrites them, with null stored as an empty string.
		if (!org.apache.commons.lang.StringUtils.equals(checkOutReq.getExpandid(), "history")) {
			billlist.setExpandid(checkOutReq.getExpandid() == null ? "" : checkOutReq.getExpandid());
			billlist.setExpandtempletid(
					checkOutReq.getExpandtempletid() == null ? "" : checkOutReq.getExpandtempletid());
		}

		// The reloaded list, changed by the dsid handling above, becomes checkOut's working detail
		// list.
		return billdetailedlists;
	}

	/**
	 * Restores the current price to pricea on lines that are neither buffet lines nor special
	 * offers; those two kinds keep their price.
	 */
	static void updatePrice2Pricea(List<Billdetailedlist> billdetailedlists) {
		billdetailedlists.stream().filter(i -> i.getMealmark() == 0 && i.getSpecialOffer() == 0)
				.forEach(o -> o.setPrice(o.getPricea()));
	}

	/**
	 * Lines without an item-level discount (dandiscountflag 0) get discount 100, which means 0%
	 * off where doBillPrice takes (100 − discount)% as the reduction.
	 */
	static void initDiscount(List<Billdetailedlist> billdetailedlists) {
		billdetailedlists.stream().filter(i -> i.getDandiscountflag() == 0).forEach(o -> o.setDiscount((double) 100));
	}

	/**
	 * 2. 计算结账金额
	 */
	BillPriceBean getCheckBillPay(CheckOutReq checkOutReq, Table table, Billlist billlist,
			List<Billdetailedlist> billdetailedlists) {
		BillPriceBean billPriceBean = new BillPriceBean();
		// The three getBillPay calls differ only in how the scheme and type are chosen. With
		// coupons, a null or zero request dsid or dstype falls back to the bill's value. With only
		// a dsid, the request dstype is passed as is unless it is null. With neither, the bill's
		// dsid is used except for source 3 requests, which pass 0.
		if ((checkOutReq.getDsid() != null && checkOutReq.getDsid() != 0)
				|| (checkOutReq.getCpqList() != null && checkOutReq.getCpqList().size() != 0)) {
			if (checkOutReq.getCpqList() != null && checkOutReq.getCpqList().size() != 0) {
				billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null,
						(checkOutReq.getDsid() == null || checkOutReq.getDsid() == 0) ? billlist.getDsid()
								: checkOutReq.getDsid(),
						1, (checkOutReq.getDstype() == null || checkOutReq.getDstype() == 0) ? billlist.getDstype()
								: checkOutReq.getDstype(),
						checkOutReq.getCpqList(),
						checkOutReq.getMemberpricetype() == null ? billlist.getMemberpricetype()
								: checkOutReq.getMemberpricetype(),
						0, String.valueOf(checkOutReq.getMembertypeid()),
						checkOutReq.getReservebalance() == null ? 0 : checkOutReq.getReservebalance(), 0,checkOutReq.getExpandid(),checkOutReq.getExpanddishs(),
						checkOutReq.getExpanddiscount() == null ? 0 : checkOutReq.getExpanddiscount(),null);

			} else {
				billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null,
						(checkOutReq.getDsid() == null) ? billlist.getDsid() : checkOutReq.getDsid(), 1,
						(checkOutReq.getDstype() == null) ? billlist.getDstype() : checkOutReq.getDstype(),
						null,
						checkOutReq.getMemberpricetype() == null ? billlist.getMemberpricetype()
								: checkOutReq.getMemberpricetype(),
						0, String.valueOf(checkOutReq.getMembertypeid()),
						checkOutReq.getReservebalance() == null ? 0 : checkOutReq.getReservebalance(), 0,checkOutReq.getExpandid(),checkOutReq.getExpanddishs(),
								checkOutReq.getExpanddiscount() == null ? 0 : checkOutReq.getExpanddiscount(),null);
			}

		} else {
			billPriceBean = billPriceService.getBillPay(table, billlist, billdetailedlists, null,
					((checkOutReq.getDsid() != null && checkOutReq.getDsid() != 0)
							|| (checkOutReq.getSource() != null && checkOutReq.getSource() == 3))
									? (checkOutReq.getDsid() == null ? 0 : checkOutReq.getDsid())
									: billlist.getDsid(),
					1,
					(checkOutReq.getDstype() == null || checkOutReq.getDstype() == 0) ? billlist.getDstype()
							: checkOutReq.getDstype(),
					null,
					checkOutReq.getMemberpricetype() == null ? billlist.getMemberpricetype()
							: checkOutReq.getMemberpricetype(),
					0, String.valueOf(checkOutReq.getMembertypeid()),
					checkOutReq.getReservebalance() == null ? 0 : checkOutReq.getReservebalance(), 0,checkOutReq.getExpandid(),checkOutReq.getExpanddishs(),
					checkOutReq.getExpanddiscount() == null ? 0 : checkOutReq.getExpanddiscount(),null);
		}
		return billPriceBean;
	}


	/**
	 * Converts each request payment into a Billpay appended to billpays, then sets the bill's
	 * favourable split, paytime, grantinvoice and vouchernoconsume. Code 0011 is returned as soon
	 * as a method has no Payment row; payments already added stay in the list, but checkOut stops.
	 */
	Map<String, Object> doCheckBillPay(CheckOutReq checkOutReq, Billlist billlist, List<Billpay> billpays,
			Organizations organizations, Userinfo payUser, String businessDate, Billshift billshift) {
		Map<String, Object> resultMap = new HashedMap();
		Date paytime = new Date();
		// 多个支付方式发票可开金额计算
		double invoiceMoney = 0;
		double paymentAmount = 0;
		for (PaymentListReq pay : checkOutReq.getPaymentlist()) {
			Billpay billpay = new Billpay();
			// Each payment takes its own id from getMaxBillpayid at the moment it is built.
			billpay.setBillpayid(String.valueOf(billPriceService.getMaxBillpayid()));
			billpay.setBillid(billlist.getBillid());
			billpay.setOgnid(organizations.getOgnid());
			// 真实支付即总支付-找零
			billpay.setAmount(ComputeUtil.sub(pay.getPrice(), pay.getChangeamount()));
			billpay.setSourceamount(ComputeUtil.sub(pay.getPrice(), pay.getChangeamount()));
			billpay.setRatio(1D);
			billpay.setPmid(pay.getPmid());

			// pmid 1 and 2 become 9 and 10 when the matching configured channel equals "1". The
			// remapped id is the one looked up in Payment and stored.
			if (billpay.getPmid() == 1 || billpay.getPmid() == 2) {
				Configure configure = cacheService.getConfigure();

				if (configure != null) {
					if (billpay.getPmid() == 1 && configure.getAlipaymentchannel() != null
							&& configure.getAlipaymentchannel().equals("1")) {
						billpay.setPmid(9);
					}

					if (billpay.getPmid() == 2 && configure.getPaymentchannel() != null
							&& configure.getPaymentchannel().equals("1")) {
						// 切换支付方式
						billpay.setPmid(10);
					}

				}
			}

			// 获取支付类型
			Payment payment = paymentDao.get(billpay.getPmid());
			// A payment method without a Payment row ends the whole checkout; the remaining
			// payments are not processed.
			if (payment == null) {
				resultMap.put("code", "0011");
				resultMap.put("msg", new HashedMap() {
					{
						put("Thestorehasnotyetopenedthepaymentmethod,pleaseuseotherpaymentmethodstosettletheaccount!",
								null);
					}
				});
				return resultMap;
			}
			billpay.setMemberno(pay.getMemberno() != null ? pay.getMemberno() : "");
			billpay.setMembername(pay.getMembername() != null ? pay.getMembername() : "");
			billpay.setMembertype(pay.getMembergrade() != null ? pay.getMembergrade() : "");
			billpay.setSerialno(pay.getSerialno() != null ? pay.getSerialno() : "");
			billpay.setTcid(pay.getTcid() != null ? pay.getTcid() : "");
			billpay.setRemark("");

			billpay.setPayuserid(payUser.getEpid());
			billpay.setPaydate(businessDate);
			billpay.setPaytime(paytime);
			billpay.setPayshift(billshift.getShift());
			billpay.setChangeamount(pay.getChangeamount());
			// isnoshishouflag becomes paymode, and doBillPrice counts paymode 1 payments as real
			// takings; pmtype feeds getBillToPmtype.
			billpay.setPaymode(payment.getIsnoshishouflag());
			billpay.setPmtype(payment.getPmtype());
			billpay.setIsnointegralflag(payment.getIsnointegralflag());
			billpay.setIsnochangeflag(payment.getIsnochangeflag());
			billpay.setIsnoCashboxflag(payment.getIsnocashboxflag());
			billpay.setIsnoinvoiceflag(payment.getIsnoinvoiceflag());
			billpay.setShishoupercent(payment.getShishoupercent());
			billpay.setStoredsalepay(pay.getStoredsalepay() == null ? 0 : pay.getStoredsalepay());

			billpay.setSerialid(pay.getSerialid());

			// 是否有实收
			if (billpay.getPaymode() == 1 && billpay.getPmtype() != 4 && billpay.getPmid() != 1003
					&& billpay.getPmid() != 1) {
				// Counted methods copy storedpay as given. When the method allows invoices,
				// storedpay / 100 joins the invoice amount; for example, 8000 adds 80.
				billpay.setStoredpay(pay.getStoredpay());

				if (payment.getIsnoinvoiceflag() == 1) {
					// 实收真实支付(排除找零)
					invoiceMoney = ComputeUtil.add(invoiceMoney,
							ComputeUtil.div(billpay.getStoredpay(), 100));
				}

			} else {
				// Uncounted methods get storedpay, defaulting to 0. Only invoice-eligible methods
				// add to invoiceMoney below.
				billpay.setStoredpay(pay.getStoredpay() == null ? 0 : pay.getStoredpay());

				// 判断是否属于可开发票金额

				if (payment.getIsnoinvoiceflag() == 1) {
					// 优惠券(代金券)
					if (billpay.getPmtype() == 4) {
						// 补录的代金券按支付金额计，否则按券面额计
						invoiceMoney = ComputeUtil.add(invoiceMoney,
								pay.getBuluflag() != 0 ? billpay.getAmount() : pay.getCouponAmount());
					}

					// Type 4 coupons add the paid amount when back-recorded (buluflag not 0) and
					// the coupon face value otherwise. pmid 1 adds amount when storedpay is 0, and
					// storedpay / 100 otherwise.
					switch (billpay.getPmid()) {
					case 1:
						invoiceMoney = ComputeUtil.add(invoiceMoney,
								pay.getStoredpay() == 0 ? billpay.getAmount() : ComputeUtil.div(pay.getStoredpay(), 100));
						break;
					case 1003: // 会员卡
						// Member card payments add invoiceprice / 100 when invoiceprice is given
						// (0 adds 0). Otherwise they add storedsalepay / 100, falling back to
						// amount when storedsalepay is 0. A price of 0 or an invoiceprice of -1
						// adds nothing.
						if ((pay.getPrice() != 0)
								&& (pay.getInvoiceprice() == null || pay.getInvoiceprice() != -1)) { // -1表示获取会员可开发票额失败
							double preStore = pay.getStoredsalepay() == 0 ? billpay.getAmount()
									: ComputeUtil.div(pay.getStoredsalepay(), 100);
							if (pay.getInvoiceprice() != null) {
								preStore = pay.getInvoiceprice() == 0 ? 0
										: ComputeUtil.div(pay.getInvoiceprice(), 100);
							}
							invoiceMoney = ComputeUtil.add(invoiceMoney, preStore);
						}
						break;
					}

					if (billpay.getPmtype() == 4 || billpay.getPmid() == 1 || billpay.getPmid() == 1003) {

					}
				}
			}
			billpay.setFreepay(pay.getFreepay() == null ? 0 : pay.getFreepay());
			billpay.setPmname(payment.getPmname());
			billpay.setChecktime(pay.getChecktime());
			billpay.setCouponId(pay.getCouponId());
			billpay.setCouponName(pay.getCouponName());
			billpay.setCouponAmount(pay.getCouponAmount());
			billpay.setMemberphone(pay.getMemberphone());
			billpay.setGzcompany(pay.getGzcompany());
			billpay.setGzcustom(pay.getGzcustom());
			billpay.setGzphone(pay.getGzphone());
			billpay.setBuluflag(pay.getBuluflag() == null ? 0 : pay.getBuluflag());

			billpays.add(billpay);
			// The sum of amounts after change; it later gives vouchernoconsume.
			paymentAmount = ComputeUtil.add(paymentAmount, billpay.getAmount());

		}

		// 特惠金额计算
		billlist.setFavorableamount(-1D);
		billlist.setUnfavorableamount(-1D);

		boolean isLimit = false; // 判断是否有特价支付

		// Special prices are checked in order: otherdiscountprice, the pmid 1 price, the type 4
		// price, the pmid 1002 price and the type 8 price. Each after the first counts only if a
		// non-zero payment of that kind exists. unfavorable = total − special price, floored at 0,
		// and favorable = total − unfavorable; for example, total 100 with special price 80 gives
		// 20 and 80.
		if (billlist.getOtherdiscountprice() != -1) {
			isLimit = true;
			billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getOtherdiscountprice()));
		} else {

			List<Integer> pmids = billpays.stream().filter(o2 -> o2.getAmount() != 0).map(i -> i.getPmid()).collect(Collectors.toList());
			List<Integer> pmtypes = billpays.stream().filter(o2 -> o2.getAmount() != 0).map(i -> i.getPmtype()).collect(Collectors.toList());

			if (billlist.getAlipayprice() != -1 && (pmids.contains(1))) {
				isLimit = true;
				billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getAlipayprice())); // 特价金额
			} else if (billlist.getCouponsprice() != -1 && pmtypes.contains(4)) {
				// 优惠券支付金额
				isLimit = true;
				billlist.setUnfavorableamount(ComputeUtil.sub(billlist.getTotalconsume(), billlist.getCouponsprice())); // 特价金额
			} else if (billlist.getMembercouponsprice() != -1 && pmids.contains(1002)) {
				// 会员优惠劵金额
				isLimit = true;
				billlist.setUnfavorableamount(
						ComputeUtil.sub(billlist.getTotalconsume(), billlist.getMembercouponsprice())); // 特价金额
			} else if (billlist.getPapercouponsprice() != -1 && pmtypes.contains(8)) {

				isLimit = true;
				billlist.setUnfavorableamount(
						ComputeUtil.sub(billlist.getTotalconsume(), billlist.getPapercouponsprice())); // 特价金额
			}
		}

		if (billlist.getUnfavorableamount() < 0 && isLimit) {
			billlist.setUnfavorableamount(0D);
		}

		if (billlist.getUnfavorableamount() != -1) {
			billlist.setFavorableamount(
					ComputeUtil.sub(billlist.getTotalconsume(),
							billlist.getUnfavorableamount()));
		}

		// One paytime is shared by every Billpay and the bill, replacing the time doCheckBill set.
		// Below, vouchernoconsume = paymentAmount − request amount; for example, 105 paid against
		// 100 gives 5, which doBillPrice deducts from the non-real amount.
		billlist.setPaytime(paytime);

		// 可开发票金额
		billlist.setGrantinvoice(invoiceMoney);

		// 支付总额超出应收的部分
		billlist.setVouchernoconsume(ComputeUtil.sub(paymentAmount, checkOutReq.getAmount()));

		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});

		return resultMap;
	}

	/**
	 * 结账后结账参数进可再打印模块
	 *
	 * @param type 0打印前缓存，1-结账后缓存
	 */
	void setBillPrintFromCheck(Billlist billlist, List<Billdetailedlist> billdetailedlists, List<Billpay> billpays,
			Userinfo payUser,int type) {
		// Every matching bean property of the Billlist is copied, then the details (and for type 1
		// the payments) are stored as JSON strings.
		Billrecove billrecove = new Billrecove();
		BeanUtils.copyProperties(billlist, billrecove);
		billrecove.setType(type);
		billrecove.setDetailedinfo(JSON.toJSONString(billdetailedlists));
		if (type == 1) {
			billrecove.setPayinfo(JSON.toJSONString(billpays));
			billlist.setPayflag(1);
		} else {
			// Only the type 0 snapshot marks the bill printed, increments printedlines and stamps
			// pretime.
			billlist.setPrintflag(1);
			billlist.setPrintedlines(billlist.getPrintedlines() + 1);
			billlist.setPretime(new Date());
		}
		billrecove.setPrintedlines(billlist.getPrintedlines());
		billrecove.setRecovetime(new Date());
		billrecove.setRecoveuserid(payUser.getEpid());
		// Each snapshot takes a fresh id from getMaxBillrecoveId, so both snapshots of one
		// checkout are kept.
		billrecove.setRecoveid(billPriceService.getMaxBillrecoveId());
		billrecoveDao.insert(billrecove);
	}

	/**
	 * 5. 打印
	 */
	String doCheckPrint(CheckOutReq checkOutReq, Billlist billlist, List<Billdetailedlist> billdetailedlists,
			List<Billpay> billpays, Table table, Userinfo payUser, Organizations organizations, List<String> qrCodes) {
		String posdishesdata = "";

		// The source checked here is the request's source, which doCheckBill copied onto the bill;
		// source 1 bills get a pre-print before the checkout print.
		if (billlist.getSource() == 1) {
			printService.billPrePrint(billlist, billdetailedlists, table, payUser, checkOutReq.getComputerip(), 0,0);
		}
		// The return value is the posdishesdata string that checkOut sends back to the caller.
		posdishesdata = printService.billCheckOutPrint(billlist, billdetailedlists, table, payUser,
				checkOutReq.getComputerip(), checkOutReq, billpays, 0, qrCodes,0);

		return posdishesdata;
	}

	/**
	 * 小程序结账前校验下单与结账一致：订单中未取消的菜品按uuid合计数量，须与门店账单中未退的菜品按omporderitemuuid合计的数量相同
	 * (套餐子项随主菜，不单独比较)，不一致或账单不存在时返回false，不结账
	 */
	@Override
	public boolean validateBillDetaileds(CheckOutReq checkOutReq, String dishs) {
		// Uses the same three lookup keys as checkOut, so it validates the bill that checkOut
		// would settle.
		Userinfo payUser = userinfoDao.getByEpno(checkOutReq.getEpno());
		Map<String, Object> getbillMap = new HashMap<>();
		getbillMap.put("tableno", checkOutReq.getTableno());
		getbillMap.put("epno", payUser.getEpno());
		getbillMap.put("dningtype", checkOutReq.getDningtype());
		Billlist billlist = billlistService.getByTableId(getbillMap);
		if (billlist == null) {
			log.info("小程序结账校验：桌台({})没有未结账单", checkOutReq.getTableno());
			return false;
		}
		Map<String, Double> orderCounts = new HashMap<>();
		// dishs must be a JSON array of objects with uuid and count. Counts for the same uuid are
		// summed; for example, two entries for one uuid with counts 1 and 2 give 3.
		JSONArray items = JSON.parseArray(dishs);
		for (int i = 0; i < items.size(); i++) {
			com.alibaba.fastjson.JSONObject item = items.getJSONObject(i);
			orderCounts.merge(item.getString("uuid"), item.getDoubleValue("count"), (a, b) -> ComputeUtil.add(a, b));
		}
		Map<String, Double> billCounts = new HashMap<>();
		for (Billdetailedlist billdetailedlist : billdetailedlistDao.getByBillid(billlist.getBillid())) {
			// Skipped lines are returned lines (backflag not 0), lines with a non-zero involveid,
			// and package children.
			if (billdetailedlist.getBackflag() != 0 || (billdetailedlist.getInvolveid() != null && billdetailedlist.getInvolveid() != 0)
					|| (billdetailedlist.getPackageitemid() != null && billdetailedlist.getPackageitemid() != 0)) {
				continue;
			}
			billCounts.merge(billdetailedlist.getOmporderitemuuid(), billdetailedlist.getCount(), (a, b) -> ComputeUtil.add(a, b));
		}
		// Map equality needs identical key sets and equal Double counts, so a uuid present on only
		// one side fails the check.
		if (!orderCounts.equals(billCounts)) {
			log.info("小程序结账校验：下单菜品{}与账单({})菜品{}不一致", orderCounts, billlist.getBillno(), billCounts);
			return false;
		}
		return true;
	}

}
