package com.norsavan.impl;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavan.bean.DataToCloudBean;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.bean.toppoing.Billdetailedtps;
import com.norsavan.common.BZ2Utils;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.Utils;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.dao.BacktakeoutfoodbillDao;
import com.norsavan.dao.BacktakeoutfoodbilldetailedDao;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillValidateDao;
import com.norsavan.dao.BillbackdetailedDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BilldetailedMemberDao;
import com.norsavan.dao.BilldetailedPracticeDao;
import com.norsavan.dao.BilldetailedToppingDao;
import com.norsavan.dao.BilldetailedhurrylogDao;
import com.norsavan.dao.BilldetailedkdsDao;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilldetailedtmpDao;
import com.norsavan.dao.BilleventtlogDao;
import com.norsavan.dao.BillfreedetailedDao;
import com.norsavan.dao.BillgrantlogDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BillpantryDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.dao.BillrecoveDao;
import com.norsavan.dao.BillrecoverlogDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BillshiftamountDao;
import com.norsavan.dao.CafeteriaDepositDao;
import com.norsavan.dao.CashboxDao;
import com.norsavan.dao.ChangePriceRecordsDao;
import com.norsavan.dao.CityPaymentDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.CounterCheckoutDao;
import com.norsavan.dao.DaycarryoverDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.IdDao;
import com.norsavan.dao.MemberShipLevelChgDao;
import com.norsavan.dao.MerchantsorgstatusDao;
import com.norsavan.dao.PaymentRecordsDao;
import com.norsavan.dao.RefundRecordsDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.ScrapDishesDao;
import com.norsavan.dao.SpellfooddetailedDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.TablePriceChangeDao;
import com.norsavan.dao.TakeOutFoodBillPayInfoDao;
import com.norsavan.dao.TakeoutfoodbillDao;
import com.norsavan.dao.TakeoutfoodbilldetailedDao;
import com.norsavan.dao.TofbdtDao;
import com.norsavan.dao.UploadDataValidateDao;
import com.norsavan.dao.UploadTaskDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.dao.WithdrawmoneyDao;
import com.norsavan.dao.YiDingDao;
import com.norsavan.dao.YiDingDepositDao;
import com.norsavan.impl.oss.OssService;
import com.norsavan.model.Billbackdetailed;
import com.norsavan.model.BilldetailedPractice;
import com.norsavan.model.Billdetailedhurrylog;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billdetailedtmp;
import com.norsavan.model.Billfreedetailed;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.ShSpellfooddetailed;
import com.norsavan.model.UploadTask;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ParameterConfigService;
import com.norsavan.service.UploadTaskService;
import com.norsavan.service.UserinfoService;
import com.norsavan.service.VipConsumeService;
import com.norsavan.service.WeixOrderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Configure;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.DataBillToOSS;
import com.norsavan.model.Shbilldetailedlist;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import com.norsavan.model.BillUpload;
import com.norsavan.model.Merchantsorgstatus;
import java.util.Collection;
import com.google.common.base.Joiner;
import com.norsavan.bean.CafeteriaDeposit;
import com.norsavan.bean.DeleteDishes;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.bean.Tofbdt;
import com.norsavan.bean.toppoing.BilldetailedtpInfo;
import com.norsavan.model.Backtakeoutfoodbill;
import com.norsavan.model.Backtakeoutfoodbilldetailed;
import com.norsavan.model.BillDiscount;
import com.norsavan.model.BilldetailedMember;
import com.norsavan.model.Billdetailedkds;
import com.norsavan.model.Billeventtlog;
import com.norsavan.model.Billgrantlog;
import com.norsavan.model.Billorder;
import com.norsavan.model.Billordertellog;
import com.norsavan.model.Billpantry;
import com.norsavan.model.Billpay;
import com.norsavan.model.Billrecove;
import com.norsavan.model.Billrecoverlog;
import com.norsavan.model.Billshift;
import com.norsavan.model.Billshiftamount;
import com.norsavan.model.Cashbox;
import com.norsavan.model.ChangePriceRecords;
import com.norsavan.model.CityPayment;
import com.norsavan.model.Dayoverdate;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Id;
import com.norsavan.model.InvoiceInfo;
import com.norsavan.model.ParameterConfig;
import com.norsavan.model.PaymentRecords;
import com.norsavan.model.RefundRecords;
import com.norsavan.model.Rsvncustomer;
import com.norsavan.model.ScrapDish;
import com.norsavan.model.TableContain;
import com.norsavan.model.TablePriceChange;
import com.norsavan.model.Tabledirtyturnclean;
import com.norsavan.model.TakeOutFoodBillPayInfo;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.model.UserSetting;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.model.YiDing;
import com.norsavan.model.YiDingDeposit;
import com.norsavan.model.YiDingDishes;
import org.apache.commons.collections.CollectionUtils;
import com.norsavan.common.OSSUtil;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.model.Userinfo;
import com.norsavan.common.utils.JsonParse;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import com.norsavan.model.Billselfhelp;
import com.norsavan.model.Shbillpay;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;
import com.norsavan.model.Billdishesdoneinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Shbill;
import java.util.Objects;
import com.norsavan.model.Shbilldetailed;
import com.norsavan.model.Shbilllist;
import com.norsavan.model.Shbillbackdetailed;
import com.norsavan.model.ShbilldetailedMember;
import com.norsavan.model.ShbilldetailedtpInfo;
import com.norsavan.model.Shbilldetailedtps;
import com.norsavan.model.Shbillfreedetailed;
import java.util.Comparator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.model.BillValidate;
import com.norsavan.model.CounterCheckout;
import com.norsavan.model.Parametersetting;
import cn.hutool.core.collection.CollUtil;
import com.norsavan.bean.BillDataBean;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.model.Dishes;
import com.norsavan.model.OmpOrder;
import com.google.common.base.Strings;
import java.util.concurrent.atomic.AtomicReference;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import com.norsavan.bean.UncheckBillSummary;
import com.norsavan.event.UploadOrderEvent;
import com.norsavan.event.UploadSuccessEvent;
import com.norsavan.model.UploadDataValidate;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import java.util.UUID;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

    /**
     * 非订单上传时间记录
     */
    private static volatile long NOT_BILL_LAST_UPLOAD = -1L;

    private static volatile int printCount = 0;

    @Autowired
    private CounterCheckoutDao counterCheckoutDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private BilllistDao billlistDao;

    @Autowired
    private BilldetailedlistDao billdetailedlistDao;

    @Autowired
    private BilldetailedDao billdetailedDao;

    @Autowired
    private BilldetailedkdsDao billdetailedkdsDao;

    @Autowired
    private BillpayDao billpayDao;

    @Autowired
    private BillrecoverlogDao billrecoverlogDao;

    @Autowired
    private BillrecoveDao billrecoveDao;

    @Autowired
    private BillshiftDao billshiftDao;

    @Autowired
    private BillshiftamountDao billshiftamountDao;

    @Autowired
    private WithdrawmoneyDao withdrawmoneyDao;

    @Autowired
    private BillgrantlogDao billgrantlogDao;

    @Autowired
    private BilleventtlogDao billeventtlogDao;

    @Autowired
    private BilldetailedhurrylogDao billdetailedhurrylogDao;

    @Autowired
    private BillpantryDao billpantryDao;

    @Autowired
    private GuqinglogDao guqinglogDao;

    @Autowired
    private CashboxDao cashboxDao;

    @Autowired
    private BillfreedetailedDao billfreedetailedDao;

    @Autowired
    private BillbackdetailedDao billbackdetailedDao;

    @Autowired
    private MerchantsorgstatusDao merchantsorgstatusDao;

    @Autowired
    private CityPaymentDao cityPaymentDao;

    @Autowired
    private MemberShipLevelChgDao memberShipLevelChgDao;


    @Autowired
    private IdDao idDao;

    @Autowired
    private CacheService cacheService;

    @Autowired
    private ReportcategoryDao reportcategoryDao;

    @Autowired
    private CheckOutService checkOutService;

    @Autowired
    private DishesDao dishesDao;

    @Autowired
    private BilldetailedtmpDao billdetailedtmpDao;

    @Autowired
    private ChangePriceRecordsDao changePriceRecordsDao;

    @Autowired
    private UserinfoDao userinfoDao;

    @Autowired
    private UserinfoService userinfoService;

    @Autowired
    private TablePriceChangeDao tablePriceChangeDao;

    @Autowired
    private BilldetailedMemberDao billdetailedMemberDao;

    @Autowired
    private TakeoutfoodbillDao takeoutfoodbillDao;

    @Autowired
    private TakeoutfoodbilldetailedDao takeoutfoodbilldetailedDao;

    @Autowired
    private BacktakeoutfoodbillDao backtakeoutfoodbillDao;

    @Autowired
    private BacktakeoutfoodbilldetailedDao backtakeoutfoodbilldetailedDao;

    @Autowired
    private CarryOverDateService carryOverDateService;

    @Autowired
    private DaycarryoverDao daycarryoverDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private BilldetailedPracticeDao billdetailedPracticeDao;

    @Autowired
    private BillPriceService billPriceService;

    @Autowired
    private ScrapDishesDao scrapDishesDao;

    @Autowired
    private RefundRecordsDao refundRecordsDao;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private BilldetailedToppingDao billdetailedToppingDao;

    @Autowired
    private ParameterConfigService parameterConfigService;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private PaymentRecordsDao paymentRecordsDao;

    @Autowired
    private UploadDataValidateDao uploadDataValidateDao;

    @Autowired
    private BillValidateDao billValidateDao;

    @Autowired
    private SpellfooddetailedDao spellfooddetailedDao;

    @Autowired
    private UploadTaskDao uploadTaskDao;

    @Autowired
    private UploadTaskService uploadTaskService;

    @Autowired
    private SyncDataToStoreDao syncDataToStoreDao;

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private OssService ossService;

    @Autowired
    private VipConsumeService vipConsumeService;

    @Autowired
    private CostdepartmentDao costdepartmentDao;

    @Autowired
    private TakeOutFoodBillPayInfoDao takeOutFoodBillPayInfoDao;

    @Autowired
    private YiDingDepositDao yiDingDepositDao;

    @Autowired
    private YiDingDao yiDingDao;

    @Autowired
    private WeixOrderService weixOrderService;

    @Autowired
    private CafeteriaDepositDao cafeteriaDepositDao;

    @Autowired
    private TofbdtDao tofbdtDao;

    //同一时间只允许一个上传执行
    private static final Object upObj = new Object();

	private static Object uploadStatusObj = new Object();


    @NotTransactional
    public Map<String, Object> dataToCloud(String webAdd) {
        Map<String, Object> resultMap = new HashMap<>(2);
        // Only the exact text "false" turns the upload off. Any other value, null included, goes
        // on to the checks below.
        if ("false".equals(ConfUtil.BILL_UPLOAD)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        } else {
            //获取机构信息（门店）
            Organizations organizations = cacheService.getOrganizations();
            // A null organization is treated the same as a stopped store. Only state 0 may upload.
            if (organizations == null || organizations.getState() != 0) {
                logger.info("------------------->门店已停用未结账单将不再上传");
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("Thestorehasbeendeactivatedandwillnotuploadunpaidbillagain!", null);
                }});
                return resultMap;
            }
            // If the check returns false, no task is queued for this call.
            if (!validateMerchantVer()) {
                logger.info("未能获取云端版本或云端版本低于门店，未结订单数据暂不上传");
                resultMap.put("code", "1");
                resultMap.put("msg", new HashedMap() {{
                    put("未能获取云端版本或云端版本低于门店，未结订单数据暂不上传", null);
                }});
                return resultMap;
            }

            DataToCloudBean dataToCloudBean = new DataToCloudBean();
            //shorgans 机构信息（商戶号，门店号）
            dataToCloudBean.setOgnid(organizations.getOgnid());
            dataToCloudBean.setOgnno(organizations.getOgnno());
            dataToCloudBean.setOmsid(organizations.getOmsid());
            // This bean always carries open, unpaid bills, so the checkout flag is fixed at 0.
            dataToCloudBean.setIsCheckout(0);

            //订单相关信息
            List<ShSpellfooddetailed> spellfooddetaileds = null;
            List<Billbackdetailed> billbackdetailed = null;
            List<Billdetailedtmp> billdetailedtmp = null;
            List<Billfreedetailed> billfreedetailed = null;
            List<Billdetailedhurrylog> billdetailedhurrylog = null;
            List<BilldetailedPractice> billdetailedPracticelists = null;
            List<Billdetailedtps> billdetailedtpsList = null;
            //获取所有 主订单（结账表） 没用或不存在就不需要往下执行了
            List<Billlist> billlists = billlistDao.getBilllist();
            // With no open bills, the bean still carries only the store fields and is serialized
            // and queued like any other payload. Only the hash check stops it from repeating.
            if (billlists != null && billlists.size() != 0) {
                //获取订单编号
                List<String> billStrs = new ArrayList<>();
                for (Billlist billlist : billlists) {
                    billStrs.add(billlist.getBillid());
                    // The pay date is taken from the bill's own datetime, not from the moment of
                    // upload.
                    billlist.setPaydate(DateFormatThreadLocal.ymd.get().format(billlist.getDatetime()));
                }
                spellfooddetaileds = spellfooddetailedDao.getUploadToCloudData(billStrs);

                //获取主订单下的所有 子订单（点过哪些菜等）
                List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getBilldetailedlistForUpload(billStrs);
                billdetailedtpsList = billdetailedToppingDao.getTpsForUpload(billStrs);
                if(!Utils.isListNull(billdetailedtpsList)){
                    //子菜付款时间修改为下单时间
                    billdetailedtpsList.forEach((o)->{
                        // Each topping row must belong to a bill in billlists, or get() throws
                        // NoSuchElementException and the whole upload fails. The scan is linear
                        // per row, so the cost grows with rows times bills.
                        Billlist bill = billlists.stream().filter(b -> b.getBillid().equals(o.getBillid())).findAny().get();
                        o.setCalendate(DateFormatThreadLocal.ymd.get().format(bill.getDatetime()));
                        o.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getDatetime()));
                        // Outside schema 1, benefit flags 4 and 6 are re-picked from the bill:
                        // dstype 1 gives 4, anything else gives 6. For example, a row flagged 6 on
                        // a dstype 1 bill is sent as 4. Other flags are left as they are.
                        if (cacheService.getOmpSchema() != 1 &&
                                (o.getBenefitflag() == 4 || o.getBenefitflag() == 6)) {//外卖种类享受优惠时
                            o.setBenefitflag(bill.getDstype() == 1 ? 4 : 6);//外卖优惠
                        }
                        // operatetime 为空时用下单时间
                        if (StringUtils.isEmpty(o.getOperatetime())) {
                            o.setOperatetime(o.getSendtime());
                        }
                    });
                }
                // The child tables are read only when detail rows exist. Otherwise they stay null,
                // and Gson by default leaves null fields out of the JSON.
                if (billdetailedlists != null && billdetailedlists.size() != 0) {
                    billbackdetailed = billbackdetailedDao.getBillbackdetailed(billdetailedlists);
                    billdetailedtmp = billdetailedtmpDao.getBilldetailedtmp(billdetailedlists);
                    billfreedetailed = billfreedetailedDao.getBillfreedetailed(billdetailedlists);
                    billdetailedhurrylog = billdetailedhurrylogDao.getBilldetailedhurrylog(billdetailedlists);
                    billdetailedPracticelists = billdetailedPracticeDao.getByBilldetailedlistid(billdetailedlists);
                }
                //组装bill对象
                dataToCloudBean.setBilllists(getShbilllists(billlists,billdetailedtpsList,billdetailedlists));
                dataToCloudBean.setSpellfooddetaileds(spellfooddetaileds);
                dataToCloudBean.setBilldetailedlists(getShbilldetailedlists(billdetailedtpsList, billdetailedlists, billlists));
                dataToCloudBean.setBillbackdetailed(billbackdetailed);
                dataToCloudBean.setBilldetailedtmp(billdetailedtmp);
                dataToCloudBean.setBillfreedetailed(billfreedetailed);
                dataToCloudBean.setBilldetailedtpsList(billdetailedtpsList);
                // Practice rows get the store's ognid stamped here before they go into the
                // payload.
                if (billdetailedPracticelists != null) {
                    for (BilldetailedPractice billdetailedPractice : billdetailedPracticelists) {
                        billdetailedPractice.setOgnid(organizations.getOgnid());
                    }
                }
                dataToCloudBean.setBilldetailedPracticelists(billdetailedPracticelists);
                dataToCloudBean.setBilldetailedMemberslist(billdetailedMemberDao.getDataForCloud(billStrs));
            }
            // Date fields are written with this pattern. Any change to it also changes the MD5
            // used for dedupe.
            Gson json = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String postStr = json.toJson(dataToCloudBean);
            //防止重复上传
            if (uploadDataValidateDao.getCount(1, Utils.toMd5(postStr)) > 0) {
                logger.info("未结订单数据上传 saveTask >>{} 与OSS上数据文件的ETAG值一致，不生成上传任务");
                resultMap.put("code", "0");
                resultMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
                return resultMap;
            }
            // getBytes() uses the platform default charset, so the logged size depends on it.
            logger.info("未结订单数据大小：" + postStr.getBytes().length + " B");
            UploadTask task = new UploadTask();
            // Status 0 with a random bizId makes every saved task distinct, even for equal
            // payloads. Only the hash check above prevents duplicates.
            task.setType(6);
            task.setPayload(postStr);
            task.setStatus(0);
            task.setCreateTime(new Date());
            task.setBizId(IdUtil.randomUUID());
            task.setBizTime(new Date());
            uploadTaskService.saveTask(task);
            logger.info("未结订单上传任务保存成功");
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }
    }

    /**
     * Compresses content to a bz2 temp file, uploads it under a fresh key, and always deletes the
     * temp file. Returns a failure text when compression gives no path or reading the file throws
     * IOException. A RuntimeException from client creation or putObject is not caught, but the
     * temp file is still removed.
     */
    public String uploadJson(int uploadtype, OssClientConfig config, Organizations organizations, String content, String bizType, String merchant, String dateList, String orderId) {
        logger.info("uploadJson >> begin id:{}", orderId);
        String path = BZ2Utils.compress2Bzip2(content); //压缩字符串
        logger.info("uploadJson >> compress id:{}", orderId);
        if (StrUtil.isEmpty(path)) {
            return "上传失败:压缩文件出错，path为空或null";
        }
        File file = new File(path);
        logger.info("uploadJson >> fileSize:{} id:{}", file.length(), orderId);
        // Resources in try-with-resources are closed before the catch and finally blocks run. The
        // stream is therefore released before the temp file is deleted.
        try (FileInputStream fis = new FileInputStream(file)) {
            OSSClient client = createOssClient(config);
            if (client == null) {
                throw new RuntimeException("创建OSS客户端失败");
            }
            // A random UUID name keeps uploads of the same type and merchant on the same day from
            // overwriting each other.
            String fileName = IdUtil.randomUUID();
            String key = this.createOssKey(fileName, bizType, merchant, "bz2");

            ObjectMetadata metadata = new ObjectMetadata();
            // These headers ask clients fetching the object not to serve a cached copy.
            metadata.setCacheControl("no-cache");
            metadata.setHeader("Pragma", "no-cache");
            metadata.setContentEncoding("utf-8");
            logger.info("上传OSS_KEY：" + key);
            PutObjectResult putObjectResult = client.putObject(config.getBucket(), key, fis, metadata);
            logger.info("uploadJson >> upload id:{}", orderId);
            if (putObjectResult != null) {
                logger.info("putObjectResult:" + JSONObject.toJSONString(putObjectResult));
                // The comparison against OSS runs only when the schema is not 1. It gets the
                // generated file name, not the full key alone.
                if(cacheService.getOmpSchema() !=1){
                    compareDbFromOSS(fileName,uploadtype,organizations,key,dateList);
                }
                logger.info("uploadJson >> notifyWeb id:{}", orderId);
            } else {
                logger.info("putObjectResult is null");
            }
        } catch (IOException e) {
            logger.info("上传失败:读取压缩文件出错", e);
            return "上传失败";
        } finally {
            if (StrUtil.isNotEmpty(path)) {
                FileUtil.del(path);
            }
        }
        logger.info("uploadJson >> end id:{}", orderId);
        return "上传成功";
    }

    public String createOssKey(String fileName, String bizType, String merchant, String ext) {
        // Empty or null parts get fixed defaults, so the key never has an empty path segment.
        if (bizType == null || bizType.length() == 0) {
            bizType = "undefine";
        }
        if (merchant == null || merchant.length() == 0) {
            merchant = "default";
        }
        if (ext == null) {
            ext = "";
        }
        // A null or empty ext still gets a dot. For example, createOssKey("abc", "", null, null)
        // returns "undefine/default/<today>/abc." with a trailing dot, while ext "bz2" or ".bz2"
        // both end in "abc.bz2".
        if (!ext.startsWith(".")) {
            ext = ".".concat(ext);
        }
        String today = DateFormatThreadLocal.ymd2.get().format(new Date());
        // The key layout is bizType/merchant/day/fileName plus ext, so one day's files for a
        // merchant share a prefix.
        return String.format("%s/%s/%s/%s", bizType, merchant, today, fileName + ext);
    }

    public Map<String, Object> compareDbFromOSS(String fileName, int uploadType, Organizations organizations, String key,
                                 String dateList) {
        DataBillToOSS dataBillToOSS = new DataBillToOSS();
        dataBillToOSS.setOgnId(organizations.getOgnid());
        dataBillToOSS.setOmsId(organizations.getOmsid());
        List<String> ossKeys = new ArrayList<>();
        ossKeys.add(key);
        dataBillToOSS.setOssKey(ossKeys);
        dataBillToOSS.setPrefix("");
        dataBillToOSS.setUploadType(String.valueOf(uploadType));
        dataBillToOSS.setDateList(dateList);
        String url = PathUtil.getWebUrl() + "data/compareDbFromOSS.do";
        String result = HttpClientUtils.toHttpPost(url, JSON.toJSONString(dataBillToOSS));
        Map<String, Object> resultMap = new HashMap<>();
        if (StringUtils.isEmpty(result)) {
            logger.info("订单数据上传到OSS成功，通知云端拉取数据失败，门店访问云端地址失败："+url);
            // With no reply, the request body is saved to a temp file so the no-argument
            // compareDbFromOSS can resend it later.
            createTempFile(fileName, uploadType, dataBillToOSS);
            resultMap.put("code", "1");
            resultMap.put("msg", "Operationfailed");

        } else {
            logger.info("订单数据上传到OSS成功，通知云端拉取数据结果："+result);
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                if ("0".equals(jsonObject.getString("code"))) {
                    resultMap.put("code", "0");
                    resultMap.put("msg", "Successfuloperation!");
                    logger.info("订单数据上传到OSS成功，通知云端拉取数据成功");
                } else {
                    resultMap.put("code", "1");
                    resultMap.put("msg", "Operationfailed");
                    logger.info("订单数据上传到OSS成功，通知云端拉取数据成功，云端返回失败，需要重新通知后台");
                    createTempFile(fileName, uploadType, dataBillToOSS);
                }
            } catch (Exception e) {
                //解析云端返回数据失败时视为成功，不再重传该批次
                resultMap.put("code", "0");
                resultMap.put("msg", "Successfuloperation!");
                logger.info("订单数据上传到OSS成功，通知云端拉取数据成功，解析云端返回数据失败，门店不再重传该批次订单，如需上传请手动补传："+e.getMessage(), e);
            }
        }
        return resultMap;
    }

    /**
     * Any failure while writing is only logged, so the batch is then not retried. The file is
     * named uploadType_time_fileName.txt under the temp directory's uploaddatafile folder.
     */
    public void createTempFile(String fileName,int uploadType,DataBillToOSS dataBillToOSS){
        String temp = FileUtil.getTmpDirPath();
        // This adds the separator only when the temp path lacks one, giving the same folder on
        // either form.
        if (!temp.endsWith(File.separator)) {
            temp += File.separator + "uploaddatafile" + File.separator;
        } else {
            temp += "uploaddatafile" + File.separator;
        }
        File file = new File(temp);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            // The current time goes through the ymdhms format, is parsed back, and is then
            // formatted as ymdhms2 for the file name.
            String filename = uploadType + "_" + DateFormatThreadLocal.ymdhms2.get().format(DateFormatThreadLocal.ymdhms.get().parse(DateFormatThreadLocal.ymdhms.get().format(new Date()))) + "_" + fileName + ".txt";
            String pathname = file.getPath() + "/" + filename;

            file = new File(pathname);

            logger.info("订单数据上传到OSS成功，通知云端拉取数据成功，云端返回失败，需要重新通知后台，生成临时文件："+pathname);
            FileUtil.writeUtf8String(JSON.toJSONString(dataBillToOSS), file);
        } catch (Exception e) {
            logger.info("订单数据上传到OSS成功，通知云端拉取数据出现问题："+e.getMessage(), e);
        }
    }

    public void compareDbFromOSS() {
        // When the schema value is 1, no pending notifications are resent.
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        //读取上次通知失败时生成的临时文件
        String temp = FileUtil.getTmpDirPath();
        if (!temp.endsWith(File.separator)) {
            temp += File.separator + "uploaddatafile" + File.separator;
        } else {
            temp += "uploaddatafile" + File.separator;
        }
        File[] files = new File(temp).listFiles();
        // listFiles returns null when the folder was never created, meaning no failed
        // notifications exist.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String data = FileUtil.readUtf8String(file);
            // Empty files carry nothing to resend and are removed so they are not read again.
            if (StringUtils.isEmpty(data)) {
                if (file.exists()) {
                    file.delete();
                }
            } else {
                String url = PathUtil.getWebUrl() + "data/compareDbFromOSS.do";
                String result = HttpClientUtils.toHttpPost(url, data);
                // A file is deleted only on code "0". An empty reply, a failure code or an
                // unparsable reply leaves it for the next pass.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if ("0".equals(jsonObject.getString("code"))) {
                            logger.info("（补）订单数据上传到OSS成功，通知云端拉取数据成功，并删除临时文件："+file.getName());
                            file.delete();
                        } else {
                            logger.info("（补）订单数据上传到OSS成功，通知云端拉取数据成功，云端返回失败，需要重新通知后台");
                        }
                    } catch (Exception e) {
                        logger.info("（补）订单数据上传到OSS成功，通知云端拉取数据成功，解析云端返回数据失败，需要重新通知后台："+e.getMessage(), e);
                    }
                }
            }
        }

    }

    private OSSClient createOssClient(OssClientConfig config) {
        // Without a config no client is built, and callers get null.
        if (config == null) {
            return null;
        }
        return new OSSClient(config.getEndpointOut(),
                new DefaultCredentialProvider(config.getAccessKeyId(), config.getAccessKeySecret()), null);
    }

    /**
     * Builds one Shbilldetailedlist per detail line. An empty detail list gives an empty result.
     * Each line carries a benefit type and an amount.
     */
    private List<Shbilldetailedlist> getShbilldetailedlists(List<Billdetailedtps> billdetailedtpsList, List<Billdetailedlist> billdetailedlists, List<Billlist> billlists) {
        List<Shbilldetailedlist> shbilldetailedlists = new ArrayList<>();
        if (!Utils.isListNull(billdetailedlists)) {
            for (Billdetailedlist billdetailedlist : billdetailedlists) {
                Shbilldetailedlist shbilldetailedlist = new Shbilldetailedlist();
                BeanUtils.copyProperties(billdetailedlist, shbilldetailedlist);
                shbilldetailedlist.setPackageitemid(idText(billdetailedlist.getPackageitemid()));
                //合并整单备注和菜品备注
                shbilldetailedlist.setRemark(ComputeUtil.wholeNote(shbilldetailedlist.getWholenote(), shbilldetailedlist.getRemark()));
                // With no rule matching, the flag stays 0 and the amount is receivableprice minus
                // freeafterprice.
                int benefitflag = 0;
                double benefitamount = ComputeUtil.sub(shbilldetailedlist.getReceivableprice(), shbilldetailedlist.getFreeafterprice());
                // Weighed lines (isnoweighing not 0) use czcount as the quantity.
                double count = shbilldetailedlist.getIsnoweighing() == 0 ? shbilldetailedlist.getCount() : shbilldetailedlist.getCzcount();
                if (!Utils.isListNull(billlists)) {
                    // Only lines that are not returned and have a non-negative count are matched
                    // to their bill. Only the first bill with the same billid is used, and its
                    // billno is copied.
                    if (shbilldetailedlist.getBackflag() == 0 && shbilldetailedlist.getCount() >= 0) {
                        for (Billlist billlist : billlists) {
                            if (billlist.getBillid().equals(shbilldetailedlist.getBillid())) {
                                if (billlist.getDstype() == 1) {//单品打折
                                    benefitflag = 4;
                                    benefitamount = ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), (100 - billdetailedlist.getDiscount()) / 100), count);
                                }
                                if(billlist.getDstype() == 6) { //单品满减
                                    benefitflag = 4;
                                    benefitamount = billdetailedlist.getDiscountamount();
                                }
                                if (billlist.getDstype() == 3) {//单品优惠
                                    benefitflag = 6;
                                    benefitamount = ComputeUtil.mul(ComputeUtil.add(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), ComputeUtil.mul(billdetailedlist.getPrice(), (100 - billdetailedlist.getDiscount()) / 100)), count);
                                }
                                if (billlist.getDstype() == 2) {//商品满减
                                    benefitflag = 5;
                                    benefitamount = shbilldetailedlist.getFullcutprice();
                                }
                                if (billlist.getDstype() == 4) {//APP优惠
                                    benefitflag = 8;
                                    benefitamount = shbilldetailedlist.getAppoffersprice();
                                }
                                shbilldetailedlist.setBillno(billlist.getBillno());
                                break;
                            }
                        }
                    }
                }
                // The checks below run in order and each overwrites the flag and amount, so the
                // last match wins. APP offers take precedence over everything, and they also
                // override the bill-level dstype choice above.
                if (shbilldetailedlist.getFreeflag() == 1) {//免费
                    benefitflag = 1;
                    benefitamount = ComputeUtil.mul(billdetailedlist.getPricea(), count);
                }
                if (shbilldetailedlist.getDandiscountflag() == 1) {//单品折扣
                    benefitflag = 2;
                    benefitamount = ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), (100 - billdetailedlist.getDiscount()) / 100), count);
                }
                if (shbilldetailedlist.getBuyagainflag() == 2) {//再来一份折扣
                    benefitflag = 3;
                    benefitamount = ComputeUtil.mul(ComputeUtil.mul(billdetailedlist.getPricea(), (100 - billdetailedlist.getBuyagaindiscount()) / 100), count);
                }
                if (shbilldetailedlist.getFullcutflag() == 1 ) {//商品满减
                    benefitflag = 5;
                    benefitamount = shbilldetailedlist.getFullcutprice();
                }
                if (shbilldetailedlist.getSpecialOffer() != 1) {
                    //不等于第三方菜品  ratedprice -price
                    if(billdetailedlist.getDiscount() == 100)
                    {
                        // This only applies at discount 100, when the rated price differs from the
                        // sold price. For example, pricea 30, price 25 and count 2 give a benefit
                        // of 10.
                        if(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()) != 0)
                        {
                            benefitflag = 6;
                            benefitamount = ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), count);
                        }

                    }
                }
                if(shbilldetailedlist.getSpecialOffer()==1){
                    //第三方菜品 ratedprice -price
                    benefitflag = 7;
                    benefitamount  = ComputeUtil.mul(ComputeUtil.sub(billdetailedlist.getPricea(), billdetailedlist.getPrice()), count);
                }




                if (shbilldetailedlist.getAppoffersprice() != 0) {//APP优惠
                    benefitflag = 8;
                    benefitamount = shbilldetailedlist.getAppoffersprice();
                }
                // A standalone dish adds practice amounts, using count or czcount by practicetype.
                // A package child (packageitemid set) adds weightpricea instead.
                if (shbilldetailedlist.getPackageflag() == 0) {
                    if(StringUtils.isEmpty(shbilldetailedlist.getPackageitemid())) {
                        shbilldetailedlist.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailedlist.getPricea(), count), ComputeUtil.mul(billdetailedlist.getPracticeamount(), billdetailedlist.getPracticetype() == 0 ? billdetailedlist.getCount() : billdetailedlist.getCzcount())));
                    }else{
                        // 子单品：收款价 * 数量 + weightpricea
                        shbilldetailedlist.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailedlist.getPricea(), count), billdetailedlist.getWeightpricea()));
                    }
                } else {
                    // Package lines recompute sales, rated cost and jiajia amounts from their
                    // children, matched by packageitemid equal to this line's billdetailedid.
                    // Weighed children use czcount for cost only.
                    double dishesamount = 0;
                    double ratedcost = 0;
                    double rpjiajiaamount = 0;
                    for (Billdetailedlist item : billdetailedlists) {
                        if (item.getPackageitemid() != null && item.getPackageitemid().equals(shbilldetailedlist.getBilldetailedid())) {
                            dishesamount = ComputeUtil.add(dishesamount, ComputeUtil.add(ComputeUtil.mul(item.getPricea(), item.getCount()), item.getWeightpricea()));
                            ratedcost = ComputeUtil.add(ratedcost, ComputeUtil.mul(item.getRatedcost(), item.getIsnoweighing() == 1 ? item.getCzcount() : item.getCount()));
                            //商品加加金额
                            rpjiajiaamount = ComputeUtil.add(rpjiajiaamount,ComputeUtil.mul(item.getRpjiajiaamount(),item.getCount()));
                        }
                    }
                    shbilldetailedlist.setRpjiajiaamount(rpjiajiaamount);
                    shbilldetailedlist.setRatedcost(ratedcost);
                    shbilldetailedlist.setDishesamount(dishesamount);
                }
                // Toppings are summed as tppricea times count for this billdetailedid. Without the
                // flag or a topping list, tpamount keeps the copied value.
                if (shbilldetailedlist.getToppingflag() == 1 && !Utils.isListNull(billdetailedtpsList)) {
                    double tpAmount = 0;
                    //加料商品销售额
                    List<Billdetailedtps> billdetailedtpsList1 = billdetailedtpsList.stream().filter(bt -> bt.getBilldetailedid().
                            equals(String.valueOf(shbilldetailedlist.getBilldetailedid()))).collect(Collectors.toList());
                    for (Billdetailedtps billdetailedtps1 : billdetailedtpsList1) {
                        tpAmount = ComputeUtil.add(tpAmount, ComputeUtil.mul(billdetailedtps1.getTppricea().doubleValue(), billdetailedtps1.getCount().doubleValue()));
                    }
                    shbilldetailedlist.setTpamount(tpAmount);
                }
                shbilldetailedlist.setBenefitflag(benefitflag);
                shbilldetailedlist.setBenefitamount(benefitamount);
                shbilldetailedlist.setFreebillamount(0.0);
                shbilldetailedlists.add(shbilldetailedlist);
            }
        }
        return shbilldetailedlists;
    }

    public JSONObject createOrder(Bill bill, Configure configure, int isend, List<Costdepartment> costdepartments) {
        JSONObject order = new JSONObject();
        JSONObject o_order = new JSONObject();
        o_order.put("oid", bill.getBillid());
        o_order.put("orderstatus", 3);
        o_order.put("people", bill.getMember());// 人数
        o_order.put("payedamount", bill.getTotalconsume());
        o_order.put(
                "realrecieve",
                bill.getTotalconsume()
        );// 实付金额
        // The gross total is the dish consumption plus every surcharge, before any discount.
        o_order.put(
                "total",
                bill.getConsume()
                        + bill.getServiceamount()
                        + bill.getTeaamount()
                        + bill.getNoconsume()
                        + bill.getVouchernoconsume()
                        + bill.getGratuity()
                        + bill.getTimeoutprice()
        );
        o_order.put("cost", bill.getRealprice());
        o_order.put("totaldish", bill.getConsume());
        // Dish cost is consumption minus each kind of dish-level reduction.
        o_order.put(
                "costdish",
                bill.getConsume()
                        - bill.getPricediff()
                        - bill.getFreeAmount()
                        - bill.getDandiscountamount()
                        - bill.getDiscountamount()
                        - bill.getSpecialoffer()
        );
        // Service is stored after the bill discount, so multiplying by 100 and dividing by the
        // discount percent restores the full amount. For example, serviceamount 16 with discount
        // 80 gives 20. When serviceflag is 1, the next line overwrites this with consume times the
        // service rate.
        o_order.put("totalservice", bill.getServiceamount() * 100 / bill.getDiscount());
        if (bill.getServiceflag() == 1) {
            o_order.put("totalservice", bill.getConsume() * bill.getService() * 100 / bill.getDiscount());
        }
        o_order.put("costservice", bill.getServiceamount());
        o_order.put("newtime", DateFormatThreadLocal.ymdhms.get().format(bill.getDatetime()));
        o_order.put("checkouttime", DateFormatThreadLocal.ymdhms.get().format(bill.getPaytime()));
        o_order.put("memo", "");
        o_order.put("brid", "");
        o_order.put("tablenum", bill.getTables());
        // Only the first character of billno decides the type, so billno must be non-empty. Codes
        // 2 and 3 swap to 3 and 2, and any other prefix falls back to 1.
        String ordertype = bill.getBillno().substring(0, 1);
        if (ordertype.equals("1")) {//堂食
            o_order.put("ordertype", "1");
        } else if (ordertype.equals("2")) {//外卖
            o_order.put("ordertype", "3");
        } else if (ordertype.equals("3")) {//外带
            o_order.put("ordertype", "2");
        } else {
            o_order.put("ordertype", "1");
        }

        o_order.put("sid", bill.getOgnid());
        o_order.put("paymoney", bill.getTotalconsume());
        o_order.put("extradiscount", 0);
        // Discount is a percentage, so 80 becomes a rate of 0.8.
        o_order.put("rate", bill.getDiscount() / 100.0);
        o_order.put("tables", "");
        o_order.put("canceloriginoid", 0);
        o_order.put("cancelantioid", 0);
        o_order.put("cancelnewoid", 0);
        o_order.put("maling", bill.getChangeamount());
        o_order.put("rounding", bill.getPercentchangeamount());
        // Any isend other than 0 marks the bill as finished.
        if (isend == 0) {
            o_order.put("flag", 0);// 未完结的账单标识
        } else {
            o_order.put("flag", 1);// 已完结的账单标识
        }
        order.put("o_order", o_order);
        JSONObject o_order_item = new JSONObject();
        // Item keys are sequential string indices that continue from the count returned here, so
        // the extra entries come first and keys never collide.
        int count = fujiaxiangSpellfood(o_order_item, bill, costdepartments);
        List<Billdetailed> details = billdetailedDao.getByBillAndOgnid(bill.getBillid(), bill.getOgnid());
        for (int i = 0; i < details.size(); i++) {
            Billdetailed billdetailed = details.get(i);
            // Lines with a non-zero packageflag get no item of their own here. Toppings are
            // numbered straight after the dish they belong to.
            if (billdetailed.getPackageflag() == 0) {
                JSONObject orderItem = createOrderitem(billdetailed, bill.getOgnid(), bill.getTableid(), configure);
                o_order_item.put(String.valueOf(count++), orderItem);
                JSONArray array = createTopping(billdetailed, bill.getOgnid(), bill.getTableid());
                if (array.size() > 0) {
                    for (int j = 0; j < array.size(); j++) {
                        o_order_item.put(String.valueOf(count++), array.getJSONObject(j));
                    }
                }
            }
        }
        order.put("o_order_item", o_order_item);
        // A zero-total bill with no items yields null instead of an order, so callers must handle
        // a null return.
        if (bill.getTotalconsume() == 0 && o_order_item.size() == 0) {
            order = null;
        }
        return order;
    }

    public JSONObject createOrderitem(Billdetailed d, int ognid, int tableid, Configure configure) {
        JSONObject rules = new JSONObject();
        rules.put("oiid", d.getBilldetailedid());//商品项目主键id
        rules.put("itemstatus", 2);//2出餐
        rules.put("oitype", 1);//1:菜品3.套餐主项组4.套餐子项
        // A package main item takes precedence over a non-empty packageitemid.
        if (d.getPackageflag() == 1) {
            rules.put("oitype", 3);    //3.套餐主项组
        } else if ((d.getPackageitemid() != null && d.getPackageitemid() != 0)) {
            rules.put("oitype", 4); //4.套餐子项
        }
        rules.put("bgift", d.getFreeflag()); //是否赠送(1:赠送0:不赠送)
        rules.put("oimemo", "");//商品项目备注
        rules.put("price", d.getPricea());//商品项目单价
        // When isnoweighing is 1, czcount is used in place of count. oitotal below follows the
        // same rule.
        rules.put("amount", d.getIsnoweighing() == 1?d.getCzcount():d.getCount()); //商品项目数量
        //如果d.getPackageitemid() 为空则为非套餐子项,需要将做法金额计算在oitotal
        if((d.getPackageitemid() == null || d.getPackageitemid() == 0)){
            // Only items that are not package sub-items add the practice surcharge. It is
            // multiplied by count when practicetype is 0, otherwise by czcount. For example, price
            // 10, count 2, practiceamount 1, type 0 gives 10*2+1*2 = 22.
            rules.put("oitotal", (d.getPricea() * (d.getIsnoweighing() == 1?d.getCzcount():d.getCount())
                    + (Objects.equals(0, d.getPracticeid()) ? 0 : d.getPracticeamount() * (d.getPracticetype() == 0 ? d.getCount() : d.getCzcount()))));//商品项目总价
        }else {
            rules.put("oitotal", d.getPricea() * (d.getIsnoweighing() == 1?d.getCzcount():d.getCount()));//商品项目总价
        }
        if (d.getFreeflag() == 1) {
            rules.put("oicost", 0);//商品项目成本
        } else {
            rules.put("oicost", d.getRealprice());//商品项目成本
        }
        // These fields carry the text "null", not JSON null.
        rules.put("delivertime", "null"); //派送时间
        rules.put("did", d.getDishesid());
        rules.put("duid", d.getDnid());
        if (d.getCdid() != -1) {
            rules.put("dmid", d.getCdid());
        } else {
            // When the row has no cdid (-1), it is looked up. A null or 0 result is sent as
            // "null".
            Integer dmid = reportcategoryDao.getCdidForLogiscticsOrder(ognid, tableid, d.getRcid());           //查询分餐点,门面无分餐点，dmid传null
            if (dmid == null || dmid == 0) {
                rules.put("dmid", "null");//dmid 分餐点ID（--无分餐点--,传null）
            } else {
                rules.put("dmid", dmid);
            }
        }
        //做法 dpid 取逗号分隔的做法id中最小的那个
        if (configure.getLogisticspractice() != null && "1".equals(configure.getLogisticspractice())) {
            if (Objects.equals(0, d.getPracticeid())) {
                rules.put("dpid", -1);  //做法
            } else {
                String minid = getminid(String.valueOf(d.getPracticeid()));
                rules.put("dpid", Integer.parseInt(minid));  //做法
            }
        }

        rules.put("oid", d.getBillid());//商品项目订单id
        rules.put("sid", ognid);
        rules.put("costmoney", "null");//具体成本物料金额数组
        rules.put("assistduid", "null");//辅助餐行标识(套餐主项分配辅助辅助给子项)
        rules.put("assistamount", "null");//辅助扣减数量
        return rules;
    }

    /**
     * Returns an empty array when the item has no toppings.
     */
    private JSONArray createTopping(Billdetailed d, int ognid, int tableid) {
        //查询是否有加小料信息
        JSONArray array = new JSONArray();
        JSONObject topping = null;
        List<Billdetailedtps> list = billdetailedToppingDao.getTpsByItem(d.getBilldetailedid());
        for (Billdetailedtps billdetailedtp : list) {
            // Toppings whose ismaterial is 0 are left out of the upload.
            if (billdetailedtp.getIsmaterial() == 0) continue;
            topping = new JSONObject();
            topping.put("oiid", billdetailedtp.getBilldetailedtpid());//商品项目主键id
            topping.put("itemstatus", 2);//2出餐
            topping.put("oitype", 1);//1:菜品
            topping.put("bgift", billdetailedtp.getBenefitflag() == 1 ? 1 : 0); //是否赠送(1:赠送0:不赠送)
            topping.put("oimemo", "");//商品项目备注
            topping.put("price", billdetailedtp.getTppricea());//商品项目单价
            topping.put("amount", billdetailedtp.getCount()); //商品项目数量
            topping.put("oitotal", billdetailedtp.getTpreceivableamount());//商品项目总价
            if (billdetailedtp.getBenefitflag() == 1) {
                topping.put("oicost", 0);//商品项目成本
            } else {
                topping.put("oicost", billdetailedtp.getRealprice());//商品项目成本
            }
            topping.put("delivertime", "null");
            topping.put("did", "tp_" + billdetailedtp.getTpid());
            topping.put("duid", -3);
            // A topping takes the dmid of its parent item, repeating the lookup once per topping.
            if (d.getCdid() != -1) {
                topping.put("dmid", d.getCdid());
            } else {
                Integer dmid = reportcategoryDao.getCdidForLogiscticsOrder(ognid, tableid, d.getRcid());           //查询分餐点,门面无分餐点，dmid传null
                if (dmid == null || dmid == 0) {
                    topping.put("dmid", "null");//dmid 分餐点ID
                } else {
                    topping.put("dmid", dmid);
                }
            }
            topping.put("dpid", -1);
            topping.put("oid", d.getBillid());//商品项目订单id
            topping.put("sid", ognid);
            topping.put("costmoney", "null");
            topping.put("assistduid", "null");//辅助餐行标识(套餐主项分配辅助辅助给子项)
            topping.put("assistamount", "null");//辅助扣减数量
            array.add(topping);
        }
        return array;

    }

    /**
     * Returns the numerically smallest id, so "12,3,7" gives "3", not the string-smallest "12".
     * Every entry must parse as an integer, or Integer.valueOf throws NumberFormatException.
     */
    String getminid(String pid) {
        String ret = "";
        String[] prs = pid.split(",");
        for (String p : prs) {
            if ("".equals(ret)) {
                ret = p;
            } else {
                if (Integer.valueOf(p) < Integer.valueOf(ret)) {
                    ret = p;
                }
            }
        }
        return ret;
    }

    @NotTransactional
    public Map<String, Object> dataToCloud(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, String webAdd, String gatewayUrl,Collection<BillUpload> uploadBills){
        Map<String, Object>  result;
        // The lock is static, so only one upload runs at a time across every caller in this JVM. A
        // second upload waits until the first returns.
        synchronized(upObj)
        {
            // Fetch this bean from the Spring context rather than calling this.dataToCloudF, so
            // the call goes through the Spring proxy and its annotations apply. A self-call would
            // skip the proxy.
            result = applicationContext.getBean("dataToCloudServiceImpl", DataToCloudService.class).dataToCloudF(uuid, commitType,  merchantsorgstatus, webAdd, gatewayUrl,uploadBills);
        }
        return result;
    }

    /*
     * This service gathers the non-order records not yet sent from the store database. It serializes
     * them into one JSON payload and sends it to the cloud, then marks the records as uploaded.
     */
	
	/**
	 * 非订单数据上传服务
	 * @param uuid                 日志uuid
	 * @param commitType           上传类型
	 * @param merchantsorgstatus   组织信息
	 * @param webAdd               请求的地址
	 * @param gatewayUrl           网关地址
	 * @param uploadBills          需上传的账单
	 */
	@NotTransactional
	@Override
	public Map<String, Object> dataToCloudF(String uuid, int commitType, Merchantsorgstatus merchantsorgstatus, String webAdd, String gatewayUrl,
			Collection<BillUpload> uploadBills) {
    	
    	// Every return starts from code "0". msg is a map whose only key is the message text, with
    	// a null value.
    	Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		// When ConfUtil.BILL_UPLOAD is the string "false", the method reports success without
		// reading or sending anything. Any other value, including null, continues.
		if("false".equals(ConfUtil.BILL_UPLOAD)){
			return resultMap;
		}
		
		//获取店铺
		Organizations organizations = cacheService.getOrganizations();
		// A missing store in the cache ends the run with code "1501".
		if(organizations == null){
			//组织不存在
			resultMap.put("code", "1501");
			resultMap.put("msg", new HashedMap(){{put("Thestoredoesnotexist!",null);}});
			return resultMap;
		}
		
		// A failed version check returns code "1" before any data is read. As the log text says,
		// the cloud version could not be obtained or is lower than the store's.
		if(!validateMerchantVer()){
			logger.info(uuid+"未能获取云端版本或云端版本低于门店，非订单数据暂不上传");
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("未能获取云端版本或云端版本低于门店，非订单数据暂不上传",null);}});
			return resultMap;
		}
		
		//定义上传地址
		String url=webAdd+"data/compareDbFromStore.do";
		
		// These lists are declared outside the try because the upload and status-update steps
		// after it reuse them.
		List<String> invoiceBillids =new ArrayList<>();
		List<MemberShipLevelChgBean> memberShipLevelChgBeans =new ArrayList<>();
		List<Guqinglog>  guqinglogs=new ArrayList<>();
        List<UserSetting>  userSettings=new ArrayList<>();
		List<Bill> bills = new ArrayList<Bill>();
		List<ShSpellfooddetailed> spellfooddetaileds = new ArrayList<>();
		List<Takeoutfoodbill> takeoutfoodbills =new ArrayList<Takeoutfoodbill>();
		List<Backtakeoutfoodbill> backtakeoutfoodbills =new ArrayList<Backtakeoutfoodbill>();
		List<Billshift> billshifts= new ArrayList<>();
		List<Dayoverdate> dayoverdates= new ArrayList<>();
		DataToCloudBean dataToCloudBean= new DataToCloudBean();

		List<DeleteDishes>deleteDishess=new ArrayList<>();
		List<ScrapDish> scrapDishes = new ArrayList<>(); //报废菜品
		List<RefundRecords> refundRecords = new ArrayList<>();//退款记录

		List<CityPayment> cityPayments = new ArrayList<>();
		List<Withdrawmoney> withdrawmoneys = new ArrayList<>();//取款

		List<Cashbox> cashboxs = new ArrayList<>();//钱柜
		List<Billgrantlog> billgrantlogss = new ArrayList<Billgrantlog>();
		List<Billdetailedtps> billdetailedtps = new ArrayList<>();
		List<BilldetailedtpInfo> billdetailedtpInfo = new ArrayList<>();
		List<PaymentRecords> paymentRecords = new ArrayList<>();
		List<TableContain> tableContains = new ArrayList<>();
		List<BillDiscount> bill_discounts = new ArrayList<>();
		List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = new ArrayList<>();
		List<CafeteriaDeposit> cafeteriaDeposits = new ArrayList<>();
		// dateList is never assigned here and is passed on as null.
		String dateList = null;
		List<YiDingDeposit> yiDingDeposits = new ArrayList<>();
		List<YiDing> yidingrecords = new ArrayList<>();
		List<YiDingDishes> yidingdishes = new ArrayList<>();
		try{

			//组装账单数据
			List<BilldetailedMember> billdetailedMembers = new ArrayList<>(); //账单菜品对应会员信息

			List<Bill> counterBills = new ArrayList<>(); //纯买单账单数据

			List<Billdetailed> billdetaileds = new ArrayList<>(); //账单菜品
			List<BilldetailedPractice> billdetailedPractices = new ArrayList<>(); //账单菜品做法
			List<Billdetailedkds> billdetailedskds =  new ArrayList<>();//账单菜品打印
			List<Billpay> billpays = new ArrayList<>();//账单支付信息
			List<TablePriceChange> tablePriceChanges = new ArrayList<>();//台位价格变更信息
			List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();//账单菜品信息
			List<Billrecoverlog> billrecoverlogs = new ArrayList<>();
			List<Billrecove> billrecoves = new ArrayList<>();
			List<Billshiftamount> billshiftamounts = new ArrayList<>();//交接班信息
			List<Billeventtlog> billeventtlogs = new ArrayList<>();//账单日志信息
			List<Tabledirtyturnclean> tabledirtyturncleans = new ArrayList<>();//清台转台信息
			List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();//催菜信息
			List<Billpantry> billpantries = new ArrayList<>();
			List<Billfreedetailed> billfreedetaileds = new ArrayList<>();//菜品免单信息
			List<Billbackdetailed> billbackdetaileds = new ArrayList<>();//退菜信息
			List<Rsvncustomer> rsvncustomers = new ArrayList<>();//预定信息
			List<Billorder> billorders = new ArrayList<>();
			List<Billordertellog> billordertellogs = new ArrayList<>();
			List<Id> idList = new ArrayList<>();//guid
			List<ChangePriceRecords> changePriceRecordss = new ArrayList<>();//菜品改价记录
			List<InvoiceInfo> invoiceInfos = new ArrayList<>();//发票信息
			List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds =new ArrayList<Takeoutfoodbilldetailed>();
			List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds =new ArrayList<Backtakeoutfoodbilldetailed>();
			List<Tofbdt> tofbdts = new ArrayList<>();

			dayoverdates = daycarryoverDao.getDataForCloud();
			deleteDishess = dishesDao.getNoUploadDataForCloud();


			takeoutfoodbills = takeoutfoodbillDao.getNoUploadDataForCloud();
			// Details are looked up once per takeout bill by getOrderid(), and tofbdt rows by
			// getOutorderid(). Null or empty results are skipped, so the aggregate lists never
			// receive null.
			if(takeoutfoodbills!=null && takeoutfoodbills.size()>0){
				for(Takeoutfoodbill takeoutfoodbill:takeoutfoodbills) {
					List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds1 = takeoutfoodbilldetailedDao.getTakeoutfoodbilldetailed(takeoutfoodbill.getOrderid());
					if(takeoutfoodbilldetaileds1 != null && takeoutfoodbilldetaileds1.size() > 0){
						takeoutfoodbilldetaileds.addAll(takeoutfoodbilldetaileds1);
					}
					List<Tofbdt> tofbdts1 = tofbdtDao.getByOutOrderId(takeoutfoodbill.getOutorderid());
					if(tofbdts1 != null && tofbdts1.size() > 0){
						tofbdts.addAll(tofbdts1);
					}
				}
			}

			backtakeoutfoodbills = backtakeoutfoodbillDao.getNoUploadDataForCloud();
			if(backtakeoutfoodbills!=null && backtakeoutfoodbills.size()>0){
				for(Backtakeoutfoodbill backtakeoutfoodbill:backtakeoutfoodbills) {
					// The second argument is passed as null, so only the order id narrows this
					// lookup.
					List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds1 = backtakeoutfoodbilldetailedDao.getBacktakeoutfoodbilldetailed(backtakeoutfoodbill.getOrderid(),null);
					if(backtakeoutfoodbilldetaileds1 != null && backtakeoutfoodbilldetaileds1.size() > 0){
						backtakeoutfoodbilldetaileds.addAll(backtakeoutfoodbilldetaileds1);
					}
				}
			}

			billshifts = billshiftDao.getDataForCloud();
			// Shift amounts are queried only for the shifts fetched above. With no shifts the list
			// stays empty.
			if(!Utils.isListNull(billshifts)){
				billshiftamounts = billshiftamountDao.getDataForCloud(billshifts);
			}

			cashboxs = cashboxDao.getDataForCloud();
			withdrawmoneys = withdrawmoneyDao.getDataForCloud();
			cityPayments = cityPaymentDao.getDataForCloud();
			scrapDishes = scrapDishesDao.getDataToCloud();

			guqinglogs = guqinglogDao.getGuqingForCloud();

			billgrantlogss = billgrantlogDao.getGrantLogForCloud();
			memberShipLevelChgBeans = memberShipLevelChgDao.getNoUploadDataForCloud();

			userSettings= userinfoDao.getUserSettingForCloud();

			paymentRecords = paymentRecordsDao.getForUpload();
			tableContains = tableDao.getUnUploadTableContains();
			yiDingDeposits = yiDingDepositDao.getDataForCloud();
			yidingrecords = yiDingDao.getYiDingDataForCloud();
			// Reservation dishes are fetched in one query for all reservation numbers collected
			// here. This happens only when at least one reservation exists.
			if(yidingrecords!=null && yidingrecords.size()>0){
			    List<String> resv_orderLsit = new ArrayList<>();
			    yidingrecords.stream().forEach(yiDingRecord->
					resv_orderLsit.add(yiDingRecord.getResv_order())
					);
			    if(CollectionUtils.isNotEmpty(resv_orderLsit))
				yidingdishes = yiDingDao.getYiDingDishesDataForCloud(resv_orderLsit);
			}
			cafeteriaDeposits = cafeteriaDepositDao.getDataForCloud();

			if(cityPayments!=null&&cityPayments.size()>0) {
				for (CityPayment cityPayment : cityPayments) {
					// Invoice info is fetched only for city payments with invoiceflag 1. There is
					// one query per payment, with type 4.
					if (cityPayment.getInvoiceflag() == 1) {
						List<String> paymentidList = new ArrayList<>();
						paymentidList.add(String.valueOf(cityPayment.getPaymentid()));
						List<InvoiceInfo> citypaymentList = billDao.toCloudData(paymentidList, 4);
						if (citypaymentList != null && citypaymentList.size() > 0) {
							invoiceInfos.addAll(citypaymentList);
						}
					}
				}
			}


			idList = idDao.listId();



            List<Billdetailedlist> invoiceBilldetaileds =new ArrayList<>();

			// 获取未上传云端的无效账单数据
			List<Billlist> invoiceBills = billlistDao.getInvoiceNoUploadDataForCloud();


			List<String> invoiceBillStrs = new ArrayList<>();

			// With no invalid bills, invoiceBillids stays empty and no bill details or event logs
			// are fetched. Event logs are collected only for these invalid bills.
			if(invoiceBills==null||invoiceBills.size()==0){
				
			}else{
				// Each bill id goes both to invoiceBillids, which the status update later uses,
				// and to the string list used by the detail and event-log queries.
				List<String> billidList = invoiceBills.stream().map(bill -> bill.getBillid()).collect(Collectors.toList());
				for(String billId: billidList){
					invoiceBillids.add(billId);
					invoiceBillStrs.add(String.valueOf(billId));
				}
				logger.info(uuid + "非订单数据上传任务：上传无效账单号-->[{}]", Joiner.on(",").join(invoiceBills.stream().map(bill -> bill.getBillno()).collect(Collectors.toList())));

				invoiceBilldetaileds = billdetailedlistDao.getInvoiceDataForCloud(invoiceBillStrs);
			}
			// getOmpSchema() == 1 picks the OMP variant of several steps. These are the refund
			// query, the JSON builder and the upload target, so all three switch together.
			if(cacheService.getOmpSchema() == 1){
				refundRecords = refundRecordsDao.getOmpDataToCloud();
			}else{
				refundRecords = refundRecordsDao.getDataToCloud();
			}


			if(invoiceBillStrs!=null&&invoiceBillStrs.size()!=0){
				billeventtlogs = billeventtlogDao.getDataForCloud(invoiceBillStrs);
			}

			//查看是否有数据需要上传
			boolean flag=false;

				// flag goes in as false, and the returned value decides whether there is anything
				// to send. The takeout details and tofbdts are not among its arguments, so they
				// alone never make flag true.
				flag=validateUploadData(cafeteriaDeposits,refundRecords,billdetailedPractices,deleteDishess,memberShipLevelChgBeans,
						guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,counterBills,billdetaileds,
						billdetailedskds,billpays,tablePriceChanges,billdetailedtmps,billrecoverlogs,billrecoves,billshiftamounts,
						withdrawmoneys,billgrantlogss,billeventtlogs,tabledirtyturncleans,billdetailedhurrylogs,billpantries,
						cashboxs,billfreedetaileds,billbackdetaileds,rsvncustomers,billorders,billordertellogs,cityPayments,
						invoiceInfos,invoiceBills,invoiceBilldetaileds,dayoverdates,scrapDishes,paymentRecords,spellfooddetaileds,yiDingDeposits,yidingrecords,yidingdishes,flag);
			
			// An empty run is reported as success, code "0", with its own message. It is not
			// reported as an error.
			if(!flag){
				resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap(){{put("Nobusinessdatatobeuploaded",null);}});
				return resultMap;
			}
			
			//获取对应的实体bean
			dataToCloudBean = getDataToCloudBean(tofbdts,cafeteriaDeposits,takeOutFoodBillPayInfos,bill_discounts,tableContains,refundRecords,billdetailedPractices,organizations,deleteDishess,memberShipLevelChgBeans,
					guqinglogs,userSettings,bills,takeoutfoodbills,backtakeoutfoodbills,billshifts,billdetailedMembers,counterBills,billdetaileds,
					billdetailedskds,billpays,tablePriceChanges,billdetailedtmps,billrecoverlogs,billrecoves,
					billshiftamounts,withdrawmoneys,billgrantlogss,billeventtlogs,tabledirtyturncleans,
					billdetailedhurrylogs,billpantries,cashboxs,billfreedetaileds,billbackdetaileds,rsvncustomers,
					billorders,billordertellogs,cityPayments,idList,changePriceRecordss,invoiceInfos,takeoutfoodbilldetaileds,backtakeoutfoodbilldetaileds,invoiceBills,invoiceBilldetaileds,
					dayoverdates,scrapDishes,billdetailedtps,billdetailedtpInfo,paymentRecords,spellfooddetaileds,yiDingDeposits,yidingrecords,yidingdishes);
			
			
		}catch (Exception e) {
			logger.info(uuid+"非订单数据上传，组装数据失败：",e);
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("非订单数据上传，组装数据失败",null);}});
			return resultMap;
		}
		
	//生成上传数据
		Gson json=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		String uploadJson = null;
		// In OMP mode the JSON comes from getNoneOrderJson. Otherwise the bean is serialized as
		// is.
		if(cacheService.getOmpSchema() == 1){
			uploadJson = getNoneOrderJson(organizations,dataToCloudBean,json,uploadJson);
		}else{
			uploadJson = json.toJson(dataToCloudBean);
		}
		// The MD5 of the serialized JSON is the payload fingerprint. Type 2 is the code used for
		// this upload in both getCount and insertUploadDataValidate, so the two must stay equal or
		// duplicate detection stops matching.
		String jsonMd5 = Utils.toMd5(uploadJson);


		// When this fingerprint is already recorded, nothing is sent. The collected rows are
		// marked with the upload status directly, so an identical payload is sent at most once.
		if(uploadDataValidateDao.getCount(2,jsonMd5)>0){
			//相同数据已上传过，直接处理为已上传状态
			logger.info(uuid+"非订单数据上传 saveTask >>{} 与OSS上数据文件的ETAG值一致，不生成上传任务，自动处理为已上传状态");

			updateNoneOrderUploadStatus(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
			return resultMap;
		}

		boolean updateUploadStatus = false;
		// The size is logged in bytes of the platform default charset. A null JSON is logged as 0.
		logger.info(uuid+"非订单数据大小："+((uploadJson==null?0:uploadJson.getBytes().length))+" B");
		if(cacheService.getOmpSchema() == 1){
			updateUploadStatus=doUploadNoneOrderJsonToOMPOSS(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes,uploadJson);
		}else{
			// A true result returns at once, with resultMap as the callee filled it. That skips
			// recording the fingerprint, the status update below and toSupplyChain.
			if(doUploadNoneOrderJsonToOSSOrWeb(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,resultMap,organizations,url,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,dateList,yiDingDeposits,yidingrecords,yidingdishes,uploadJson)){ return resultMap;}

			ParameterConfig parameter = parameterConfigService.getOneByKey("isuploadoss");

			// The hash is checked again just before the extra OSS upload. The JSON sent there is
			// built by getNoneOrderJson, while jsonMd5 was computed from the plain Gson output.
			if (parameter!=null && "1".equals(parameter.getValue()) && uploadDataValidateDao.getCount(2,jsonMd5)==0){
				updateUploadStatus=doUploadNoneOrderJsonToOMPOSS(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
						userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
						cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes,getNoneOrderJson(organizations,dataToCloudBean,json,uploadJson));
			}
			// doUploadNoneOrderJsonToOSSOrWeb has already marked the rows, so only the fingerprint
			// is recorded here.
			if(!updateUploadStatus){
				insertUploadDataValidate(jsonMd5,2);
				updateUploadStatus = true;
			}
		}
		// Only a false result records the fingerprint and marks the rows. Outside schema 1 the
		// flag is always true by now. A true result from
		// doUploadNoneOrderJsonToOMPOSS leaves both steps undone here.
		if(!updateUploadStatus){
			insertUploadDataValidate(jsonMd5,2);
			updateNoneOrderUploadStatus(uuid,commitType,merchantsorgstatus,cafeteriaDeposits,uploadBills,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
					userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,
					cashboxs,billgrantlogss,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
		}

		// This runs after every path that reaches the end. It does not run after the early returns
		// for duplicates, a true OSS-or-web result or a failed assembly.
		toSupplyChain();

		return resultMap;
	}

	/**
	 * 上传非订单数据 按上传模式上传OSS或http
	 *
	 * @param uuid     开始非订单数据上传的uuid
	 * @param postStr 上传的数据
	 * @return 如果阻止了后续操作那么返回true 否则返回false
	 */
	@Override
	public boolean doUploadNoneOrderJsonToOSSOrWeb(String uuid,int commitType,Merchantsorgstatus merchantsorgstatus,List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload>
			uploadBills, Map<String, Object> resultMap,Organizations organizations,
												   String url, List<String> invoiceBillids,
												   List<MemberShipLevelChgBean> memberShipLevelChgBeans,
												   List<Guqinglog> guqinglogs, List<UserSetting> userSettings,
												   List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill>
														   backtakeoutfoodbills,
												   List<Billshift> billshifts, List<Dayoverdate> dayoverdates,
												   DataToCloudBean dataToCloudBean, List<DeleteDishes> deleteDishess, List<ScrapDish> scrapDishes,
												   List<RefundRecords> refundRecords, List<CityPayment> cityPayments,
												   List<Withdrawmoney> withdrawmoneys,
												   List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs,
												   List<PaymentRecords> paymentRecords,
												   List<TableContain> tableContains,String dateList, List<YiDingDeposit> yiDingDeposits,
												   List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes,String postStr){
		// Mode "1" selects OSS upload. Any other value uses the HTTP post to url.
		String uploadMode = parameterConfigService.queryBillUploadMode();
		OssClientConfig ossClientConfig = null;
		if("1".equals(uploadMode)){
			ossClientConfig = parameterConfigService.queryOssConfig();
			//给定的oss无效 改为原方式
			if(ossClientConfig==null || !ossClientConfig.validate()){
				logger.info("{}非订单数据上传，订单上传模式设为OSS,但是没有配置OSS参数或OSS参数错误 oss:{}",uuid,ossClientConfig);
			}
		}
		// Use HTTP unless the mode is "1" and the OSS config is present and passes validate().
		// This repeats the earlier check, so an OSS mode with a bad config falls back to HTTP
		// instead of failing.
		if(!("1".equals(uploadMode) && ossClientConfig!=null && ossClientConfig.validate())){//非OSS上传
			String uploadResult = HttpClientUtils.toHttpPost(url, postStr);
			logger.info("{}非订单数据上传，云端返回值：[{}]",uuid, uploadResult);
			// An empty or null cloud reply counts as no response. It sets code "0202" and returns
			// true so the caller stops further uploading.
			if(StringUtils.isEmpty(uploadResult)){
				resultMap.put("code", "0202");
				// The message is a map whose only key is the message text, with a null value. The
				// later failure and success branches use the same shape.
				resultMap.put("msg", new HashedMap(){{ put("Uploaddatafailed-cloudserviceisnotresponding", null); }});
				return true;
			}
			try{
				JSONObject jsonObject =JSON.parseObject(uploadResult);
				// Only a reply code of exactly "0" counts as success, and only then is upload
				// status updated.
				if("0".equals(jsonObject.getString("code"))){
					logger.info("{}非订单数据 上传成功",uuid);
					updateNoneOrderUploadStatus(uuid,  commitType,merchantsorgstatus, cafeteriaDeposits,
							uploadBills,invoiceBillids, memberShipLevelChgBeans,guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,
							dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,cashboxs,billgrantlogs,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
				}else{
					// Any other code is copied into resultMap as returned. Any exception in this
					// block, including a missing "code" or "msg" field, goes to the catch and is
					// reported as "0202".
					logger.info("{}非订单数据 上传失败,[{}]",uuid, jsonObject.get("msg").toString());
					resultMap.put("code", jsonObject.get("code").toString());
					resultMap.put("msg", jsonObject.get("msg").toString());
					return true;
				}
			}catch (Exception e){
				logger.info("{}上传返回数据非JSON格式，解析失败：[{}]",uuid,uploadResult,e);
				resultMap.put("code", "0202");
				resultMap.put("msg", new HashedMap(){{put("Uploaddatafailed-cloudserviceisnotresponding", null); }});
				return true;
			}
		}else{
			// In OSS mode any exception from the upload or the status update is only logged. The
			// method still reaches the success result below and returns false, so callers do not
			// stop even when nothing was uploaded or marked.
			try{
				logger.info("{}非订单数据上传结果：{}",uuid,uploadJson(1,ossClientConfig,organizations,postStr,"bill",String.valueOf
						(organizations.getOmsid()),dateList,null));
				updateNoneOrderUploadStatus(uuid,  commitType,merchantsorgstatus, cafeteriaDeposits,
						uploadBills,invoiceBillids, memberShipLevelChgBeans,guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,
						dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,cashboxs,billgrantlogs,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);

			}catch (Exception e){
				logger.info("{}非订单数据上传失败，异常被捕获：",uuid,e);
			}
		}
		// This is reached after an HTTP success or after any outcome of the OSS branch.
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{ put("Successfuloperation!", null); }});
		return false;
	}

	/**
	 * 非订单数据上传到OMP 并更新数据上传状态
	 *
	 * @param uuid     开始非订单数据上传的uuid
	 * @param postStr 上传的数据
	 * @return 上传成功返回true 否则返回false
	 */
	@Override
	public boolean doUploadNoneOrderJsonToOMPOSS(String uuid,int commitType,Merchantsorgstatus merchantsorgstatus,List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload>
			uploadBills,List<String> invoiceBillids,List<MemberShipLevelChgBean> memberShipLevelChgBeans,List<Guqinglog> guqinglogs,List<UserSetting> userSettings,List<Takeoutfoodbill> takeoutfoodbills,List<Backtakeoutfoodbill> backtakeoutfoodbills,List<Billshift> billshifts,
								List<Dayoverdate> dayoverdates,DataToCloudBean dataToCloudBean,List<DeleteDishes> deleteDishess, List<ScrapDish> scrapDishes,List<RefundRecords> refundRecords,List<CityPayment> cityPayments,List<Withdrawmoney> withdrawmoneys,
								List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs, List<PaymentRecords> paymentRecords, List<TableContain> tableContains, List<YiDingDeposit> yiDingDeposits,
								List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes,String postStr){



		String merchantId="";
		String brandId="";
		String ognId="";
		Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
		// All three OMP ids must be present. Otherwise the method returns false before anything is
		// uploaded or marked.
		if(null!=configfMap && null!=configfMap.get("fdc_merchantid") && null!=configfMap.get("fdc_thirdbrandid") && null!=configfMap.get("fdc_thridognid")){
			merchantId = configfMap.get("fdc_merchantid").toString();
			brandId = configfMap.get("fdc_thirdbrandid").toString();
			ognId = configfMap.get("fdc_thridognid").toString();

		}else{
			logger.info("{}非订单数据上传 未同步OMP基础数据 商户/品牌/门店的uuid 禁止上传",uuid);
			return false;
		}

		// The date part is today's date from a per-thread formatter, because DateFormat instances
		// are not safe to share between threads.
		Map<String, String> resMap = OSSUtil.uploadNoneOrderJson(merchantId,brandId,ognId, ((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()), postStr);
		// A null result means the OSS upload failed. Nothing is recorded or marked and false is
		// returned.
		if(resMap == null){
			return false;
		}
		// Record the returned encryptedValue with type 2 before marking the data as uploaded. Then
		// mark it, and only after that notify the order center.
		insertUploadDataValidate(resMap.get("encryptedValue"),2);
		updateNoneOrderUploadStatus(uuid,  commitType, merchantsorgstatus,cafeteriaDeposits,
				uploadBills,invoiceBillids, memberShipLevelChgBeans,guqinglogs,userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts,
				dayoverdates,dataToCloudBean,deleteDishess,scrapDishes,refundRecords,cityPayments,withdrawmoneys,cashboxs,billgrantlogs,paymentRecords,tableContains,yiDingDeposits,yidingrecords,yidingdishes);
		toOrderCenter(merchantId,brandId,ognId,resMap);
		return true;
	}



	/**
	 * 上传成功后更新数据上传状态
	 * @param uuid
	 */
	public void updateNoneOrderUploadStatus(String uuid,int commitType,Merchantsorgstatus merchantsorgstatus
			,List<CafeteriaDeposit> cafeteriaDeposits, Collection<BillUpload> uploadBills,List<String> invoiceBillids
			,List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs, List<UserSetting> userSettings
			, List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts
			, List<Dayoverdate> dayoverdates, DataToCloudBean dataToCloudBean, List<DeleteDishes> deleteDishess,
											 List<ScrapDish> scrapDishes,List<RefundRecords> refundRecords,List<CityPayment> cityPayments,
											 List<Withdrawmoney> withdrawmoneys,
											 List<Cashbox> cashboxs, List<Billgrantlog> billgrantlogs, List<PaymentRecords> paymentRecords,
											 List<TableContain> tableContains, List<YiDingDeposit> yiDingDeposits, List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes){

            // A failure while updating upload status is only logged, never rethrown. Callers still
            // treat the upload as successful, but the rows keep their previous status.
            try{
                updateUploadDataStatus(cafeteriaDeposits, tableContains,  billgrantlogs
                		,refundRecords,withdrawmoneys,cashboxs,cityPayments,deleteDishess,commitType, merchantsorgstatus
				,invoiceBillids,memberShipLevelChgBeans,guqinglogs,
						userSettings,takeoutfoodbills,backtakeoutfoodbills,billshifts
						,dataToCloudBean,dayoverdates,scrapDishes,paymentRecords,uploadBills,yiDingDeposits,yidingrecords,yidingdishes);

            }catch (Exception e){
                logger.info("{}非订单数据上传成功，更新数据上传状态失败：",uuid,e);
            }


	}

    /**
     * Builds the upload payload for non-order data: each list in the bean becomes a JSON array
     * under its own key, tagged with the third-party and local org ids. If no ThirdMorgInfo is
     * cached, nothing is built and postStr is returned exactly as passed in. Every list getter
     * used below must return a non-null list, since each is streamed directly.
     */
    public String getNoneOrderJson(Organizations organizations, DataToCloudBean dataToCloudBean, Gson json, String postStr) {
        // The user table is loaded once here and handed to every getUseridForOMP call, so no
        // per-record lookup is issued.
        List<Userinfo> userinfos = userinfoDao.getAll();
        ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
        if(thirdMorgInfo != null){
            String thirdMerchantid = thirdMorgInfo.getMerchantid();
            String thirdBrandid = thirdMorgInfo.getThirdbrandid();
            String thirdOgnid = thirdMorgInfo.getThridognid();
            // The local merchant id is always 1 in this payload. Only brand and org come from the
            // Organizations argument.
            int pzMerchantid = 1;
            int pzBrandid = organizations.getBrandid();
            int pzOgnid = organizations.getOgnid();
            JSONObject uploadObj = new JSONObject();
            JSONArray dayoverdatesArr = new JSONArray();
            // Each record is serialized and reparsed, so the put calls below edit a separate
            // JSONObject, not the bean. Null entries are skipped, so an array can be shorter than
            // its source list, or empty.
            dataToCloudBean.getDayoverdates().stream().forEach(spellDetailed -> {
                if( spellDetailed != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(spellDetailed));
                    // The local id must be copied into pz_useepid before the next line overwrites
                    // useepid. Swapping the two lines would store the mapped id in both keys.
                    // getIntValue yields 0 when the key is absent or null, so a record with no
                    // user still gets pz_useepid 0 and a lookup for 0.
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    dayoverdatesArr.add(jsonObject);
                }
            });
            uploadObj.put("dayoverdates",dayoverdatesArr);

            JSONArray deleteDishesArr = new JSONArray(); //菜品删除流水表
            dataToCloudBean.getDeleteDishes().stream().forEach(deleteDishe -> {
                if( deleteDishe != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(deleteDishe));
                    jsonObject.put("pz_epID",jsonObject.getIntValue("epID"));
                    jsonObject.put("epID",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("epID")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    deleteDishesArr.add(jsonObject);
                }
            });
            uploadObj.put("deleteDishes",deleteDishesArr);

            JSONArray takeoutfoodbillsArr = new JSONArray(); //外卖订餐表
            dataToCloudBean.getTakeoutfoodbills().stream().forEach(takeoutfoodbill -> {
                if( takeoutfoodbill != null){
                    // Clearing an empty billid on the bean itself changes the caller's object, not
                    // just the payload. With fastjson's default settings a null field is left out
                    // of toJSONString, so the record is sent with no billid key at all, rather
                    // than "".
                    if("".equals(takeoutfoodbill.getBillid())){
                        takeoutfoodbill.setBillid(null);
                    }
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(takeoutfoodbill));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    takeoutfoodbillsArr.add(jsonObject);
                }
            });
            uploadObj.put("takeoutfoodbills",takeoutfoodbillsArr);

            // Refund bills, their detail lines, shift amounts, payment records, table links and
            // invoices carry no user ids, so they get only the org tagging.
            JSONArray backtakeoutfoodbillsArr = new JSONArray(); //外卖退单表
            dataToCloudBean.getBacktakeoutfoodbills().stream().forEach(backtakeoutfoodbill -> {
                if( backtakeoutfoodbill != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(backtakeoutfoodbill));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    backtakeoutfoodbillsArr.add(jsonObject);
                }
            });
            uploadObj.put("backtakeoutfoodbills",backtakeoutfoodbillsArr);

            JSONArray backtakeoutfoodbilldetailedsArr = new JSONArray(); //外卖退单详情表
            dataToCloudBean.getBacktakeoutfoodbilldetaileds().stream().forEach(backtakeoutfoodbilldetailed -> {
                if( backtakeoutfoodbilldetailed != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(backtakeoutfoodbilldetailed));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    backtakeoutfoodbilldetailedsArr.add(jsonObject);
                }
            });
            uploadObj.put("backtakeoutfoodbilldetaileds",backtakeoutfoodbilldetailedsArr);

            JSONArray billshiftsArr = new JSONArray(); //交接班表
            dataToCloudBean.getBillshifts().stream().forEach(billshift -> {
                if( billshift != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billshift));
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    billshiftsArr.add(jsonObject);
                }
            });
            uploadObj.put("billshifts",billshiftsArr);

            JSONArray billshiftamountsArr = new JSONArray(); //交接班币种金额表
            dataToCloudBean.getBillshiftamounts().stream().forEach(billshiftamount -> {
                if( billshiftamount != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billshiftamount));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    billshiftamountsArr.add(jsonObject);
                }
            });
            uploadObj.put("billshiftamounts",billshiftamountsArr);

            JSONArray cashboxsArr = new JSONArray(); //钱箱现金流水记录表
            dataToCloudBean.getCashboxs().stream().forEach(cashbox -> {
                if( cashbox != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(cashbox));
                    jsonObject.put("pz_waiterepid",jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    cashboxsArr.add(jsonObject);
                }
            });
            uploadObj.put("cashboxs",cashboxsArr);

            JSONArray withdrawmoneysArr = new JSONArray(); //提款记录表
            dataToCloudBean.getWithdrawmoneys().stream().forEach(withdrawmoney -> {
                if( withdrawmoney != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(withdrawmoney));
                    jsonObject.put("pz_waiterepid",jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("pz_grantepid",jsonObject.getIntValue("grantepid"));
                    jsonObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("grantepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("grantepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    // Dates are turned into strings before the object reaches Gson, so the
                    // uploaded text uses the ymdhms pattern rather than however Gson would render
                    // a Date. The ThreadLocal format is used because a single shared
                    // SimpleDateFormat cannot be used safely from several threads. A missing date
                    // stays null.
                    jsonObject.put("date",jsonObject.getDate("date") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("date")));
                    jsonObject.put("time",jsonObject.getDate("time") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("time")));
                    withdrawmoneysArr.add(jsonObject);
                }
            });
            uploadObj.put("withdrawmoneys",withdrawmoneysArr);

            JSONArray citypaymentsArr = new JSONArray();
            dataToCloudBean.getCitypayments().stream().forEach(cityPayment -> {
                if( cityPayment != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(cityPayment));
                    // Unlike the getIntValue calls elsewhere, these ids go through
                    // Integer.parseInt. A null, empty or non-numeric payuserid or salespersonid
                    // throws NumberFormatException. That ends the whole method and no payload is
                    // returned. The parse is repeated when the mapped id is written.
                    jsonObject.put("pz_payuserid",Integer.parseInt(jsonObject.getString("payuserid")));
                    jsonObject.put("pz_salespersonid",Integer.parseInt(jsonObject.getString("salespersonid")));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,Integer.parseInt(jsonObject.getString("payuserid"))));
                    jsonObject.put("salespersonid",  userinfoService.getUseridForOMP(userinfos,Integer.parseInt(jsonObject.getString("salespersonid"))));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    // paydate uses the date-only ymd pattern, while paytime keeps the full date
                    // and time.
                    jsonObject.put("paydate",jsonObject.getDate("paydate") == null ? null : DateFormatThreadLocal.ymd.get().format(jsonObject.getDate("paydate")));
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    citypaymentsArr.add(jsonObject);
                }
            });
            uploadObj.put("citypayments",citypaymentsArr);

            JSONArray yiDingDepositsArr = new JSONArray(); //餐订定金表
            // The three booking tables get only ognid and pz_ognid. They carry no merchant or
            // brand ids and no user-id mapping.
            dataToCloudBean.getShYidingdeposit().stream().forEach(yiDingDeposit -> {
                if( yiDingDeposit != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(yiDingDeposit));
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    yiDingDepositsArr.add(jsonObject);
                }
            });
            uploadObj.put("shYidingdeposit",yiDingDepositsArr);

            JSONArray yidingrecordsArr = new JSONArray(); //预订宴会信息表
            dataToCloudBean.getYidingrecords().stream().forEach(yidingrecords -> {
                if( yidingrecords != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(yidingrecords));
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    yidingrecordsArr.add(jsonObject);
                }
            });
            uploadObj.put("yidingrecords",yidingrecordsArr);

            JSONArray yidingdishesArr = new JSONArray(); //预订宴会信息详情表
            dataToCloudBean.getYidingdishes().stream().forEach(yidingdishes -> {
                if( yidingdishes != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(yidingdishes));
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    yidingdishesArr.add(jsonObject);
                }
            });
            uploadObj.put("yidingdishes",yidingdishesArr);

            JSONArray scrappedDishesArr = new JSONArray(); //报废菜品表
            dataToCloudBean.getScrappedDishes().stream().forEach(scrapDish -> {
                if( scrapDish != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(scrapDish));
                    // Same parse rule as citypayments: payuserid must hold a numeric string, or
                    // the method throws.
                    jsonObject.put("pz_payuserid",Integer.parseInt(jsonObject.getString("payuserid")));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,Integer.parseInt(jsonObject.getString("payuserid"))));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("paydate",jsonObject.getDate("paydate") == null ? null : DateFormatThreadLocal.ymd.get().format(jsonObject.getDate("paydate")));
                    scrappedDishesArr.add(jsonObject);
                }
            });
            uploadObj.put("scrappedDishes",scrappedDishesArr);

            JSONArray guqinglogsArr = new JSONArray(); //菜品沽清记录表
            dataToCloudBean.getGuqinglogs().stream().forEach(guqinglog -> {
                if( guqinglog != null){
                    // An empty guqingid is cleared on the bean before serialization, so the key is
                    // left out of the payload instead of being sent as "".
                    guqinglog.setGuqingid("".equals(guqinglog.getGuqingid()) ? null : guqinglog.getGuqingid()); //菜品沽清记录
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(guqinglog));
                    jsonObject.put("pz_waiterepid",jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("time",jsonObject.getDate("time") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("time")));
                    guqinglogsArr.add(jsonObject);
                }
            });
            uploadObj.put("guqinglogs",guqinglogsArr);

            JSONArray billgrantlogsArr = new JSONArray(); //餐订授权记录表
            dataToCloudBean.getBillgrantlogs().stream().forEach(billgrantlog -> {
                if( billgrantlog != null){
                    // Both ids are cleared on the bean when empty, so each is sent only when it
                    // holds a value.
                    billgrantlog.setBillid("".equals(billgrantlog.getBillid()) ? null : billgrantlog.getBillid()); //餐订id
                    billgrantlog.setBilldetailedid("".equals(billgrantlog.getBilldetailedid()) ? null : billgrantlog.getBilldetailedid()); //菜品单点主键id
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billgrantlog));
                    jsonObject.put("pz_managerepid",jsonObject.getIntValue("managerepid"));
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("managerepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("managerepid")));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("bgltime",jsonObject.getDate("bgltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bgltime")));
                    billgrantlogsArr.add(jsonObject);
                }
            });
            uploadObj.put("billgrantlogs",billgrantlogsArr);

            JSONArray memberShipLevelChgBeansArr = new JSONArray();
            dataToCloudBean.getMemberShipLevelChgBeans().stream().forEach(memberShipLevelChgBean -> {
                if( memberShipLevelChgBean != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(memberShipLevelChgBean));
                    // All four local user ids are saved under pz_ keys before any of them is
                    // replaced by its mapped id.
                    jsonObject.put("pz_chguserid",jsonObject.getIntValue("chguserid"));
                    jsonObject.put("pz_cashierid",jsonObject.getIntValue("cashierid"));
                    jsonObject.put("pz_salespersonid",jsonObject.getIntValue("salespersonid"));
                    jsonObject.put("pz_managerepid",jsonObject.getIntValue("managerepid"));
                    jsonObject.put("chguserid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("chguserid")));
                    jsonObject.put("cashierid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("cashierid")));
                    jsonObject.put("salespersonid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("salespersonid")));
                    jsonObject.put("managerepid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("managerepid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    memberShipLevelChgBeansArr.add(jsonObject);
                }
            });
            uploadObj.put("memberShipLevelChgBeans",memberShipLevelChgBeansArr);

            JSONArray userSettingsArr = new JSONArray(); //营业员操作默认数量表
            // User settings get only the epid mapping. No org ids are added.
            dataToCloudBean.getUserSettings().stream().forEach(userSetting -> {
                if( userSetting != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(userSetting));
                    jsonObject.put("pz_epid",jsonObject.getIntValue("epid"));
                    jsonObject.put("epid",userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("epid")));
                    userSettingsArr.add(jsonObject);
                }
            });
            uploadObj.put("userSettings",userSettingsArr);

            JSONArray paymentRecordsArr = new JSONArray(); //付款方式流水表
            dataToCloudBean.getPaymentRecords().stream().forEach(paymentRecord -> {
                if( paymentRecord != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(paymentRecord));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    jsonObject.put("createdate",jsonObject.getDate("createdate") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("createdate")));
                    paymentRecordsArr.add(jsonObject);
                }
            });
            uploadObj.put("paymentRecords",paymentRecordsArr);

            JSONArray tableContainsArr = new JSONArray(); //桌台包含关系表
            dataToCloudBean.getTableContains().stream().forEach(tableContain -> {
                if( tableContain != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tableContain));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    tableContainsArr.add(jsonObject);
                }
            });
            uploadObj.put("tableContains",tableContainsArr);

            JSONArray invoiceInfosArr = new JSONArray(); //发票信息表
            dataToCloudBean.getInvoiceInfos().stream().forEach(invoiceInfo -> {
                if( invoiceInfo != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(invoiceInfo));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    invoiceInfosArr.add(jsonObject);
                }
            });
            uploadObj.put("invoiceInfos",invoiceInfosArr);

            JSONArray idListArr = new JSONArray(); //元数据表
            // Each entry here is serialized with the same pattern as the others, so it must be an
            // object whose fields become JSON keys, not a bare id value.
            dataToCloudBean.getIdList().stream().forEach(id -> {
                if( id != null){
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(id));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("date",jsonObject.getDate("date") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("date")));
                    idListArr.add(jsonObject);
                }
            });
            uploadObj.put("idList",idListArr);

            JSONArray invalidBilllistArr = new JSONArray(); //废弃餐单表
            dataToCloudBean.getInvalidBilllist().stream().forEach(invalidBilllist -> {
                if( invalidBilllist != null){
                    // An empty fatherbillid is cleared on the bean, so it is left out of the
                    // payload.
                    if("".equals(invalidBilllist.getFatherbillid())){
                        invalidBilllist.setFatherbillid(null);
                    }
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(invalidBilllist));
                    // Six user-id fields are saved under pz_ keys first and then mapped, so every
                    // pz_ value is the local id read before any overwrite.
                    jsonObject.put("pz_wuseepid",jsonObject.getIntValue("wuseepid"));
                    jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                    jsonObject.put("pz_salesepid",jsonObject.getIntValue("salesepid"));
                    jsonObject.put("pz_fanjieepid",jsonObject.getIntValue("fanjieepid"));
                    jsonObject.put("pz_payuserid",jsonObject.getIntValue("payuserid"));
                    jsonObject.put("pz_invoiceuserid",jsonObject.getIntValue("invoiceuserid"));
                    jsonObject.put("wuseepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("wuseepid")));
                    jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                    jsonObject.put("salesepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("salesepid")));
                    jsonObject.put("fanjieepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("fanjieepid")));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("payuserid")));
                    jsonObject.put("invoiceuserid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("invoiceuserid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("datetime",jsonObject.getDate("datetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("datetime")));
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    jsonObject.put("cleantime",jsonObject.getDate("cleantime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("cleantime")));
                    jsonObject.put("checkertime",jsonObject.getDate("checkertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("checkertime")));
                    jsonObject.put("recovetime",jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));
                    jsonObject.put("pretime",jsonObject.getDate("pretime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("pretime")));
                    invalidBilllistArr.add(jsonObject);
                }
            });
            uploadObj.put("invalidBilllist",invalidBilllistArr);

            // Invalid bill detail lines and their event logs are built in one pass. Event logs are
            // taken only from those linked to a detail line in this list, not from the whole
            // billeventtlogs list.
            JSONArray invalidBilldetailedlistArr = new JSONArray(); //废弃餐单详情表
            JSONArray billeventtlogsArr = new JSONArray(); //退菜log
            DataToCloudBean finalDataToCloudBean = dataToCloudBean;
            dataToCloudBean.getInvalidBilldetailedlist().stream().forEach(invalidBilldetailedlist -> {
                if( invalidBilldetailedlist != null){
                    // The id is read before the empty-string clean-up below, and it is used as the
                    // match key for event logs. It must not be null, because equals is called on
                    // it.
                    String oldBilldetailedid = String.valueOf(invalidBilldetailedlist.getBilldetailedid());
                    if("".equals(invalidBilldetailedlist.getBackbilldetailedid())){
                        invalidBilldetailedlist.setBackbilldetailedid(null);
                    }
                    if("".equals(invalidBilldetailedlist.getPackageitemid())){
                        invalidBilldetailedlist.setPackageitemid(null);
                    }
                    if("".equals(invalidBilldetailedlist.getInvolveid())){
                        invalidBilldetailedlist.setInvolveid(null);
                    }
                    //billeventtlogs
                    finalDataToCloudBean.getBilleventtlogs().stream().
                            filter(bel -> bel.getBcltypeid() == 4 && oldBilldetailedid.equals(bel.getBilldetailedid())).forEach(billEventLog ->{
                        if(billEventLog != null){
                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                            jsonObject.put("pz_useepid",jsonObject.getIntValue("useepid"));
                            jsonObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("useepid")));
                            jsonObject.put("merchantid",thirdMerchantid);
                            jsonObject.put("brandid",thirdBrandid);
                            jsonObject.put("ognid",thirdOgnid);
                            jsonObject.put("pz_merchantid",pzMerchantid);
                            jsonObject.put("pz_brandid",pzBrandid);
                            jsonObject.put("pz_ognid",pzOgnid);
                            jsonObject.put("bcltime",jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                            billeventtlogsArr.add(jsonObject);
                        }
                    });

                    // The detail line is serialized only after its three empty ids were cleared
                    // above, so those keys are left out instead of being sent as "".
                    JSONObject billdetailedObject = JSONObject.parseObject(JSON.toJSONString(invalidBilldetailedlist));
                    billdetailedObject.put("pz_useepid",billdetailedObject.getIntValue("useepid"));
                    billdetailedObject.put("pz_waiterepid",billdetailedObject.getIntValue("waiterepid"));
                    billdetailedObject.put("pz_chefepid",billdetailedObject.getIntValue("chefepid"));
                    billdetailedObject.put("pz_acceptuser",billdetailedObject.getIntValue("acceptuser"));
                    billdetailedObject.put("useepid",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("useepid")));
                    billdetailedObject.put("waiterepid",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("waiterepid")));
                    billdetailedObject.put("chefepid",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("chefepid")));
                    billdetailedObject.put("acceptuser",  userinfoService.getUseridForOMP(userinfos,billdetailedObject.getIntValue("acceptuser")));
                    billdetailedObject.put("merchantid",thirdMerchantid);
                    billdetailedObject.put("brandid",thirdBrandid);
                    billdetailedObject.put("ognid",thirdOgnid);
                    billdetailedObject.put("pz_merchantid",pzMerchantid);
                    billdetailedObject.put("pz_brandid",pzBrandid);
                    billdetailedObject.put("pz_ognid",pzOgnid);
                    billdetailedObject.put("detailstatustime",billdetailedObject.getDate("detailstatustime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailstatustime")));
                    billdetailedObject.put("detailopentime",billdetailedObject.getDate("detailopentime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailopentime")));
                    billdetailedObject.put("sendtime",billdetailedObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("sendtime")));
                    billdetailedObject.put("mposrunnerend",billdetailedObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("mposrunnerend")));
                    billdetailedObject.put("callend",billdetailedObject.getDate("callend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("callend")));
                    billdetailedObject.put("paytime",billdetailedObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("paytime")));
                    invalidBilldetailedlistArr.add(billdetailedObject);
                }
            });
            // Both arrays are complete only here, after the loop over detail lines has finished.
            uploadObj.put("billeventtlogs",billeventtlogsArr);
            uploadObj.put("invalidBilldetailedlist",invalidBilldetailedlistArr);


            JSONArray refundRecordsArr = new JSONArray(); //微信、支付宝退款记录
            dataToCloudBean.getRefundRecords().stream().forEach(refundRecord -> {
                if( refundRecord != null){
                    // isEmpty treats both null and "" as empty. Only those two cases clear billid.
                    // A blank value such as " " is still sent.
                    if(StringUtils.isEmpty(refundRecord.getBillid())){
                        refundRecord.setBillid(null);
                    }
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(refundRecord));
                    jsonObject.put("pz_payuserid",jsonObject.getIntValue("payuserid"));
                    jsonObject.put("payuserid",  userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("payuserid")));
                    jsonObject.put("merchantid",thirdMerchantid);
                    jsonObject.put("brandid",thirdBrandid);
                    jsonObject.put("ognid",thirdOgnid);
                    jsonObject.put("pz_merchantid",pzMerchantid);
                    jsonObject.put("pz_brandid",pzBrandid);
                    jsonObject.put("pz_ognid",pzOgnid);
                    jsonObject.put("paytime",jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    refundRecordsArr.add(jsonObject);
                }
            });
            uploadObj.put("refundRecords",refundRecordsArr);

            //食堂押金台账
            JSONArray cafeteriaDepositArr = new JSONArray();
            // finalDataToCloudBean refers to the same bean as dataToCloudBean, so this reads the
            // same list.
            finalDataToCloudBean.getCafeteriaDeposits().stream().forEach(cafeteriaDeposit -> {
                if (cafeteriaDeposit != null) {
                    // billid is always left out of the payload, whatever its value, so deposits
                    // are never sent with a bill link. The caller's bean keeps its value.
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(cafeteriaDeposit));
                    jsonObject.remove("billid"); //餐单id
                    // Deposits overwrite collect_epid and operator_epid in place without saving a
                    // pz_ copy, so the local ids are not in the payload. Only ognid is added, with
                    // no merchant, brand or pz_ org ids.
                    jsonObject.put("collect_epid", userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("collect_epid")));
                    jsonObject.put("operator_epid", userinfoService.getUseridForOMP(userinfos,jsonObject.getIntValue("operator_epid")));
                    jsonObject.put("ognid",thirdOgnid);
                    cafeteriaDepositArr.add(jsonObject);
                }
            });
            uploadObj.put("cafeteriaDeposits",cafeteriaDepositArr);

            // The top-level object repeats the same third-party and local org ids that were put on
            // each record.
            uploadObj.put("ognno",organizations.getOgnno());
            uploadObj.put("merchantid",thirdMerchantid);
            uploadObj.put("brandid",thirdBrandid);
            uploadObj.put("ognid",thirdOgnid);
            uploadObj.put("pz_merchantid",pzMerchantid);
            uploadObj.put("pz_brandid",pzBrandid);
            uploadObj.put("pz_ognid",pzOgnid);
            uploadObj.put("omsid",organizations.getOmsid());
            uploadObj.put("isCheckout",0); //0非结账流程 1结账流程
            // Gson serializes the fastjson objects as maps. All dates were already turned into
            // strings above, so their text does not depend on Gson's date handling.
            postStr = json.toJson(uploadObj);
            // The full payload is logged at info level, so log size grows with the number of
            // records.
            logger.info("非订单数据上传："+postStr);
        }
        return postStr;
    }

	/**
	 * 验证商户端版本号，处理新旧版本兼容
	 */
	private boolean validateMerchantVer() {
		// Schema 1 skips the version check and always allows upload.
		if (cacheService.getOmpSchema() == 1) {
			return true;
		}
		String left = null;
		String right = null;
		try {
			// The brackets are percent-encoded here because the parameter value below is appended
			// to the URL as is. If encoding failed, left and right would stay null and be appended
			// as the text null.
			left = URLEncoder.encode("[", "utf8");
			right = URLEncoder.encode("]","utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Organizations organizations = cacheService.getOrganizations();
		// Without store information there is nothing to identify the merchant by, so upload is
		// refused.
		if(organizations == null) {
			logger.info(">>>>>>>>>>>>>>>上传，门店信息不存在不执行上传");
			return false;
		}
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(PathUtil.getWebUrl());
		urlBuffer.append("chineseFoodData/getData.do?");
		// Schema 0 asks for the 'configure' entry by store ids, and schema 2 asks by the
		// third-party id. Any other schema sends the URL with no query parameters.
		if (cacheService.getOmpSchema() == 0) {
			urlBuffer.append("ognId=");
			urlBuffer.append(organizations.getOgnid());
			urlBuffer.append("&omsid=");
			urlBuffer.append(organizations.getOmsid());
			urlBuffer.append("&parameter=");
			urlBuffer.append(left);
			urlBuffer.append("'configure'");
			urlBuffer.append(right);
			urlBuffer.append("&timestamp=0");
		} else if (cacheService.getOmpSchema() == 2) {
			ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
			urlBuffer.append("uuid=");
			urlBuffer.append(thirdMorgInfo.getThridognid());
		}
		// The timeout is 3 * 60 * 1000 = 180000 ms, which is three minutes.
		String result = HttpClientUtils.toGet(urlBuffer.toString(), 3 * 60 * 1000);
		// An empty reply leaves the merchant version unknown, so upload is refused.
		if(StringUtils.isEmpty(result)) {
			logger.info(">>>>>>>>>>>>>>>上传，获取商户版本出错");
			return false;
		}
		JSONObject jsonObject;
		try {
			jsonObject = (JSONObject) JsonParse.parseObject(result, JSONObject.class);
		} catch (Exception e) {
			// The raw reply is logged before the parse error is rethrown, so a malformed body can
			// be seen.
			logger.info("---validateMerchantVer---云端返回数据：{}",result);
			throw e;
		}
		JSONArray configureVal = jsonObject.getJSONArray("configure");
		// A missing or empty configure entry gives nothing to compare against, so upload is
		// allowed.
		if (configureVal == null || configureVal.size() == 0) {
			return true;
		}
		// The first configure entry must carry a version field, or this line throws.
		String merchantVer = configureVal.getJSONObject(0).get("version").toString();
		String apiVersion = "";
		String[] verarray = PathUtil.getApiVersion().split("\\.");
		for (int i = 0; i < 3; i++) {
			apiVersion += verarray[i];
		}
		if (StringUtils.isEmpty(apiVersion) || StringUtils.isEmpty(merchantVer)) {
			return true;
		}
		if (!apiVersion.equals(merchantVer)) {
			// Versions that are not numeric cannot be compared, so upload is let through.
			if (!org.apache.commons.lang.StringUtils.isNumeric(apiVersion)
					|| !org.apache.commons.lang.StringUtils.isNumeric(merchantVer)) {
				return true;
			}
			// Upload is refused only when this client's version is higher than the merchant's, for
			// example 231 against 230. An equal or lower version passes.
			if(Integer.valueOf(apiVersion) > Integer.valueOf(merchantVer)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the date fields on topping rows from their parent bills before upload. Every row's
	 * billid must match a bill in bills, or findAny().get() throws.
	 */
	private void toppingUploadDo(List<Bill> bills,List<Billdetailedtps> billdetailedtps,
			List<BilldetailedtpInfo> billdetailedtpInfo) {
		if (!Utils.isListNull(billdetailedtps)) {
			billdetailedtps.forEach(tps -> {
				Bill bill = bills.stream().filter(z -> z.getBillid().equals(tps.getBillid())).findAny().get();
				tps.setPaydate(DateFormatThreadLocal.ymdhms.get().format(bill.getPaydate()));
				// The calendar date is the date part of the bill's pay time, while paydate keeps
				// the full timestamp of the bill's pay date.
				tps.setCalendate(DateFormatThreadLocal.ymd.get().format(bill.getPaytime()));
				// Rows with no operate time fall back to the send time.
				if(StringUtils.isEmpty(tps.getOperatetime())) {
					tps.setOperatetime(tps.getSendtime());
				}
				if (cacheService.getOmpSchema() != 1) {
					// Outside schema 1, a flag of 4 or 6 is reset from the bill: dstype 1 gives 4,
					// and anything else gives 6.
					if (tps.getBenefitflag() == 4 || tps.getBenefitflag() == 6) {
						tps.setBenefitflag(bill.getDstype() == 1 ? 4 : 6);
					}
				}
			});
		}
		if (!Utils.isListNull(billdetailedtpInfo)) {
			billdetailedtpInfo.forEach(infos -> {
				Bill bill = bills.stream().filter(z -> z.getBillid().equals(infos.getBillid())).findAny().get();
				infos.setPaydate(DateFormatThreadLocal.ymdhms.get().format(bill.getPaydate()));
				infos.setCalendate(DateFormatThreadLocal.ymd.get().format(bill.getPaytime()));
			});
		}
	}

	/**
	 * Marks each uploaded record as sent. A null or empty list is skipped, except
	 * cafeteriaDeposits and dataToCloudBean, which must not be null.
	 */
	@NotTransactional
	public void updateUploadDataStatus(List<CafeteriaDeposit> cafeteriaDeposits,List<TableContain> tableContains,List<Billgrantlog> billgrantlogs, 
			List<RefundRecords> refundRecords,List<Withdrawmoney> withdrawmonies,
			List<Cashbox> cashboxs, List<CityPayment> cityPayments, List<DeleteDishes> deleteDishess, int commitType,
			Merchantsorgstatus merchantsorgstatus, List<String> invoiceBillids,
			List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs,
			List<UserSetting> userSettings, List<Takeoutfoodbill> takeoutfoodbills,
			List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts,
			DataToCloudBean dataToCloudBean, List<Dayoverdate> dayoverdates, List<ScrapDish> scrapDishes,
			List<PaymentRecords> paymentRecords,Collection<BillUpload> uploadBills,List<YiDingDeposit> yiDingDeposits,List<YiDing> yidingrecords
			,List<YiDingDishes> yidingdishes) {
		if(!Utils.isListNull(billgrantlogs)){
			billgrantlogDao.changeUploadStatus(billgrantlogs);
		}
		if (!Utils.isListNull(refundRecords)) {
			refundRecordsDao.changeUploadStatus(refundRecords);
		}
		if (!Utils.isListNull(withdrawmonies)) {
			withdrawmoneyDao.changeUploadStatus(withdrawmonies);
		}
		if (!Utils.isListNull(cashboxs)) {
			cashboxDao.changeUploadStatus(cashboxs);
		}
		if (!Utils.isListNull(cityPayments)) {
			cityPaymentDao.changeUploadStatus(cityPayments);
		}
		if (deleteDishess != null && deleteDishess.size() > 0) {
			dishesDao.changeUploadStatus(deleteDishess);
		}
		if (dataToCloudBean.getBills() != null && dataToCloudBean.getBills().size() != 0) {
			Set<String> billids = new HashSet<>();
			for (Bill bill : dataToCloudBean.getBills()) {
				billids.add(bill.getBillid());
				updateUploadStatus(bill);
			}
		}
		if (billshifts != null && billshifts.size() != 0) {
			billshifts.forEach(o -> {
				billshiftDao.changeShiftStatus(o);
			});
		}
		if (invoiceBillids != null && invoiceBillids.size() != 0) {
			// Invoice bill ids are flagged in both the bill list and the recovered bills.
			billlistDao.changeBillStatus(invoiceBillids);
			billrecoveDao.changeBillRecoveStatus(invoiceBillids);
		}
		if (takeoutfoodbills != null && takeoutfoodbills.size() > 0) {
			takeoutfoodbillDao.changeUploadStatus(takeoutfoodbills);
		}
		if (backtakeoutfoodbills != null && backtakeoutfoodbills.size() > 0) {
			backtakeoutfoodbillDao.changeUploadStatus(backtakeoutfoodbills);
		}
		// 会员等级变化
		if (memberShipLevelChgBeans != null && memberShipLevelChgBeans.size() != 0) {
			for (MemberShipLevelChgBean member : memberShipLevelChgBeans) {
				memberShipLevelChgDao.changeUploadStatus(member);
			}
		}
		if (guqinglogs != null && guqinglogs.size() != 0) {
			guqinglogDao.changeUploadStatus(guqinglogs);
		}
		if (userSettings != null && userSettings.size() != 0) {
			userinfoDao.changeUploadStatus(userSettings);
		}
		if (dayoverdates != null && dayoverdates.size() != 0) {
			// Carry-over days are flagged by id only, and scrapped dishes by uuid only.
			daycarryoverDao.changeShiftStatus(dayoverdates.stream().map(i -> i.getId()).collect(Collectors.toList()));
		}
		if(scrapDishes != null && scrapDishes.size() != 0) {
			scrapDishesDao.changeUploadStatus(scrapDishes.stream().map(i -> i.getUuid()).collect(Collectors.toList()));
		}
		if (paymentRecords != null && paymentRecords.size() != 0) {
			paymentRecordsDao.changeUploadStatus(paymentRecords);
		}
		// A commitType of 0 inserts a new status row. Any other value updates the existing row.
		if (commitType == 0) {
			merchantsorgstatusDao.insert(merchantsorgstatus);
		} else {
			merchantsorgstatusDao.update(merchantsorgstatus);
		}
		
		if(tableContains != null && tableContains.size() > 0) {
			tableDao.updateTableContainUploadStatus(tableContains);
		}
		
		if(!Utils.isListNull(yiDingDeposits)){
			yiDingDepositDao.changeUploadStatus(yiDingDeposits);
		}
		
		if(!Utils.isListNull(yidingrecords)){
			yiDingDao.changeUploadStatus(yidingrecords);
		}
		
		if(!Utils.isListNull(yidingdishes)){
			yiDingDao.changeDishesUploadStatus(yidingdishes);
		}
		
		// This list has no null check, so a null list throws after all the updates above have
		// already run.
		cafeteriaDeposits.stream().forEach(cafeteriaDeposit->{
			cafeteriaDepositDao.updateUploadStatus(cafeteriaDeposit.getStatus(),cafeteriaDeposit.getBillid());
		});

	}

    /*
     * Builds the single DataToCloudBean upload payload from the store's local records, deriving the
     * Sh-prefixed views from bills, pays and details.
     */

    /**
     * Most lists pass straight through; organizations must be non-null because its ids are read
     * unconditionally. Several derived lists are built from the same bills and billdetaileds, so
     * those lists must be the matching set.
     */
    private DataToCloudBean getDataToCloudBean(List<Tofbdt> tofbdts,List<CafeteriaDeposit> cafeteriaDeposits, List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos, List<BillDiscount> bill_discounts, List<TableContain> tableContains, List<RefundRecords> refundRecords, List<BilldetailedPractice> billdetailedPractices,
                                                Organizations organizations, List<DeleteDishes> deleteDishess,
                                                List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs,
                                                List<UserSetting> userSettings, List<Bill> bills,
                                                List<Takeoutfoodbill> takeoutfoodbills,
                                                List<Backtakeoutfoodbill> backtakeoutfoodbills,
                                                List<Billshift> billshifts,
                                                List<BilldetailedMember> billdetailedMembers,
                                                List<Bill> counterBills,
                                                List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds,
                                                List<Billpay> billpays, List<TablePriceChange> tablePriceChanges,
                                                List<Billdetailedtmp> billdetailedtmps,
                                                List<Billrecoverlog> billrecoverlogs,
                                                List<Billrecove> billrecoves,
                                                List<Billshiftamount> billshiftamounts,
                                                List<Withdrawmoney> withdrawmoneys,
                                                List<Billgrantlog> billgrantlogs,
                                                List<Billeventtlog> billeventtlogs,
                                                List<Tabledirtyturnclean> tabledirtyturncleans,
                                                List<Billdetailedhurrylog> billdetailedhurrylogs,
                                                List<Billpantry> billpantries,
                                                List<Cashbox> cashboxs,
                                                List<Billfreedetailed> billfreedetaileds,
                                                List<Billbackdetailed> billbackdetaileds,
                                                List<Rsvncustomer> rsvncustomers,
                                                List<Billorder> billorders,
                                                List<Billordertellog> billordertellogs,
                                                List<CityPayment> cityPayments,
                                                List<Id> idList,
                                                List<ChangePriceRecords> changePriceRecordss,
                                                List<InvoiceInfo> invoiceInfos,
                                                List<Takeoutfoodbilldetailed> takeoutfoodbilldetaileds,
                                                List<Backtakeoutfoodbilldetailed> backtakeoutfoodbilldetaileds,
                                                List<Billlist> invoiceBills,List<Billdetailedlist> invoiceBilldetaileds,
                                                List<Dayoverdate> dayoverdates,List<ScrapDish> scrapDishes,
                                                List<Billdetailedtps> billdetailedtps,List<BilldetailedtpInfo> billdetailedtpInfo,
                                                List<PaymentRecords> paymentRecords,
                                                List<ShSpellfooddetailed> spellfooddetaileds,
                                                List<YiDingDeposit> yiDingDeposits,
                                                List<YiDing> yidingrecords,
                                                List<YiDingDishes> yidingdishes) {

        DataToCloudBean dataToCloudBean = new DataToCloudBean();
        dataToCloudBean.setRefundRecords(refundRecords);
        dataToCloudBean.setDeleteDishes(deleteDishess);
        dataToCloudBean.setTakeoutfoodbills(takeoutfoodbills);
        dataToCloudBean.setTakeoutfoodbilldetaileds(takeoutfoodbilldetaileds);
        dataToCloudBean.setTakeoutfoodbilldetailedtops(tofbdts);
        dataToCloudBean.setBacktakeoutfoodbills(backtakeoutfoodbills);
        dataToCloudBean.setBacktakeoutfoodbilldetaileds(backtakeoutfoodbilldetaileds);
        dataToCloudBean.setChangePriceRecordsList(changePriceRecordss);
        dataToCloudBean.setOgnid(organizations.getOgnid());
        dataToCloudBean.setOgnno(organizations.getOgnno());

        dataToCloudBean.setCounterBills(counterBills);

        // Each derived list is computed from the raw inputs, not from one another, so the order of
        // these setters does not matter.
        dataToCloudBean.setBilldetaileds(getShbilldetaileds(billdetaileds,billdetailedtps,bills,billpays));
        dataToCloudBean.setBills(getShbills(bills,billpays,billdetailedtps,billdetaileds,billdetailedMembers));
        dataToCloudBean.setTakeOutFoodBillPayInfos(takeOutFoodBillPayInfos);
        dataToCloudBean.setSpellfooddetaileds(spellfooddetaileds);
        dataToCloudBean.setBillselfhelp(getBillselfhelps(bills, billdetaileds));
        // The same inputs are built twice, with argument 1 and argument 2, into two separate
        // fields.
        dataToCloudBean.setBilldishesdoneinfo(getBilldishedoneinfos(bills,billdetaileds,billdetailedskds,1));
        dataToCloudBean.setBilldishesdoneinfocds(getBilldishedoneinfos(bills,billdetaileds,billdetailedskds,2));
        dataToCloudBean.setBill_discounts(bill_discounts);
        dataToCloudBean.setOmsid(organizations.getOmsid());
        // Stamps the org id onto the caller's practice objects in place. A null list is tolerated
        // and stays null in the bean.
        if(billdetailedPractices != null) {
            for (BilldetailedPractice billdetailedPractice : billdetailedPractices) {
                billdetailedPractice.setOgnid(organizations.getOgnid());
            }
        }
        dataToCloudBean.setBilldetailedPractices(billdetailedPractices);
        dataToCloudBean.setBilldetailedskds(billdetailedskds);
        dataToCloudBean.setBillpays(getShbillpays(bills,billpays));

        dataToCloudBean.setBilldetailedtmps(billdetailedtmps);
        dataToCloudBean.setBillrecoverlogs(billrecoverlogs);
        dataToCloudBean.setBillrecoves(billrecoves);
        dataToCloudBean.setBillshifts(getBillShifts(billshifts));

        dataToCloudBean.setBillshiftamounts(billshiftamounts);
        dataToCloudBean.setWithdrawmoneys(withdrawmoneys);
        dataToCloudBean.setBillgrantlogs(billgrantlogs);
        dataToCloudBean.setBilleventtlogs(billeventtlogs);
        dataToCloudBean.setTabledirtyturncleans(tabledirtyturncleans);
        dataToCloudBean.setBilldetailedhurrylogs(billdetailedhurrylogs);
        dataToCloudBean.setBillpantries(billpantries);
        dataToCloudBean.setGuqinglogs(guqinglogs);
        dataToCloudBean.setCashboxs(cashboxs);
        dataToCloudBean.setBillfreedetaileds(getShBillfreedetaileds(billfreedetaileds,bills,billdetaileds));
        dataToCloudBean.setBillbackdetaileds(getShBillbackdetaileds(billbackdetaileds,bills,billrecoves,billdetaileds,billdetailedtps,billdetailedskds));
        dataToCloudBean.setRsvncustomers(rsvncustomers);
        dataToCloudBean.setBillorders(billorders);
        dataToCloudBean.setBillordertellogs(billordertellogs);
        dataToCloudBean.setCitypayments(cityPayments);
        // The invalid-bill steps below edit the billselfhelp and dish-done lists set above, so
        // they must stay after those setters.
        dataToCloudBean.setInvalidBilllist(getShinvoicebilllists(invoiceBills,invoiceBilldetaileds));
        getInvalidBillselfhelps(dataToCloudBean, invoiceBills);
        getInvalidBilldishedoneinfos(dataToCloudBean, invoiceBills);
        dataToCloudBean.setInvalidBilldetailedlist(invoiceBilldetaileds);
        dataToCloudBean.setMemberShipLevelChgBeans(memberShipLevelChgBeans);
        dataToCloudBean.setIdList(idList);
        dataToCloudBean.setUserSettings(userSettings);
        dataToCloudBean.setTablePriceChanges(tablePriceChanges);

        dataToCloudBean.setBilldetailedMembers(getShbilldetailedMember(billdetailedMembers,bills,billdetaileds,billpays));
        dataToCloudBean.setInvoiceInfos(invoiceInfos);
        dataToCloudBean.setDayoverdates(dayoverdates);
        dataToCloudBean.setScrappedDishes(scrapDishes);
        dataToCloudBean.setBilldetailedtps(getShbilldetailedtpss(billdetailedtps,billpays));
        dataToCloudBean.setBilldetailedtpInfo(getShbilldetailedtpInfos(billdetailedtpInfo,billpays));
        dataToCloudBean.setPaymentRecords(paymentRecords);
        // 餐桌组合表
        dataToCloudBean.setTableContains(tableContains);
        //预定押金
        dataToCloudBean.setShYidingdeposit(yiDingDeposits);
        dataToCloudBean.setYidingrecords(yidingrecords);
        dataToCloudBean.setYidingdishes(yidingdishes);
        dataToCloudBean.setCafeteriaDeposits(cafeteriaDeposits);
        return dataToCloudBean;
    }

    /**
     * Normalises intime and outtime in place by parsing and re-formatting them with the same
     * pattern, then returns the same list; a null or empty list comes back unchanged.
     */
    List<Billshift>  getBillShifts(List<Billshift> billshifts){
        if(!Utils.isListNull(billshifts)){
            billshifts.stream().forEach(billshift -> {
                try {
                    // If intime fails to parse, the catch is reached before outtime, so that shift
                    // keeps its outtime as it was and the loop moves on.
                    billshift.setIntime(billshift.getIntime() == null ? null : DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(billshift.getIntime())));
                    billshift.setOuttime(billshift.getOuttime() == null ? null : DateFormatThreadLocal.ymdhms.get().format(DateFormatThreadLocal.ymdhms.get().parse(billshift.getOuttime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
        }
        return billshifts;
    }

    /**
     * Emits one Shbillpay per Billpay, enriched with its bill's number. A null or empty billpays
     * gives an empty list, not null.
     */
    List<Shbillpay>  getShbillpays(List<Bill> bills,List<Billpay> billpays){
        List<Shbillpay> shbillpays = new ArrayList<>();
        if(!Utils.isListNull(billpays)){
            // groupingBy collects into a HashMap, so output order across bills is not input order;
            // within one bill, pay rows keep their input order. A null billid makes groupingBy
            // throw NullPointerException.
            Map<String, List<Billpay>> billpaysMap = billpays.stream().collect(Collectors.groupingBy(Billpay::getBillid));
            billpaysMap.keySet().stream().forEach(m -> {
                List<Billpay> billpayList = billpaysMap.get(m);
                // Every billid in billpays must match a bill in bills; otherwise get(0) throws
                // IndexOutOfBoundsException.
                Bill bill = bills.stream().filter(b->b.getBillid().equals(m)).collect(Collectors.toList()).get(0);
                billpayList.stream().forEach(b-> {
                    Shbillpay shbillpay = new Shbillpay();
                    // Copies same-named properties first, so the explicit setters that follow take
                    // precedence.
                    BeanUtils.copyProperties(b,shbillpay);
                    shbillpay.setBillno(bill.getBillno());
                    shbillpay.setBill_num(bill.getBillNum());
                    // 支付方式22/23且带子渠道时，按子渠道区分支付平台
                    if((shbillpay.getPmid()==22 || shbillpay.getPmid()==23)&&!StringUtils.isEmpty(shbillpay.getPaysubchannel())){
                        JSONObject jsonObject = new JSONObject();
                        // Unparseable sub-channel text leaves jsonObject as the empty object, so
                        // the switch below takes the default and gives platform 0.
                        try {
                            jsonObject = JSONObject.parseObject(shbillpay.getPaysubchannel());
                        }catch (Exception e){
                            logger.info("澳觅支付方式返回支付方式数据问题(应为json格式，上传忽略此问题，仅输出日志做记录)，返回内容："+shbillpay.getPaysubchannel());
                        }
                        // A missing paySubChannel key becomes "" and maps to 0, as do unlisted
                        // names.
                        switch (jsonObject.get("paySubChannel")==null?"":jsonObject.getString("paySubChannel")) {
                            case "ALI": shbillpay.setPayplatform(1);break;
                            case "WECHAT": shbillpay.setPayplatform(2);break;
                            case "BOC_UNION": shbillpay.setPayplatform(3);break;
                            case "BOCAPP": shbillpay.setPayplatform(4);break;
                            case "ALIMACAU": shbillpay.setPayplatform(5);break;
                            case "MPAY": shbillpay.setPayplatform(6);break;
                            case "CGB": shbillpay.setPayplatform(7);break;
                            case "TAIFUNG": shbillpay.setPayplatform(8);break;
                            case "EPAY": shbillpay.setPayplatform(9);break;
                            default: shbillpay.setPayplatform(0);
                        }
                    }else{
                        shbillpay.setPayplatform(0);
                        // Only reached for payments outside the 22/23 sub-channel branch.
                        if(shbillpay.getPmid()==1003){
                            shbillpay.setStoredpay(shbillpay.getStoredsalepay());
                        }
                    }
                    shbillpays.add(shbillpay);
                });

            });
        }
        return shbillpays;
    }

    /**
     * Adds a billselfhelp row for each invalid bill that has none yet. It relies on
     * getBillselfhelp() already being set to a non-null list.
     */
    private void getInvalidBillselfhelps(DataToCloudBean dataToCloudBean, List<Billlist> bills) {
        if (Utils.isListNull(bills))
            return;
        for (Billlist bill : bills){
            // 跳过单号以2开头或无支付行的单据
            if("2".equals(bill.getBillno().substring(0,1)) || bill.getPaylines() == 0)
                continue;
            AtomicBoolean flag = new AtomicBoolean(false);
            dataToCloudBean.getBillselfhelp().stream().forEach(b-> {
                // Matches on the father bill id when one is set, else on the bill's own id. A
                // matched row has both flags cleared and no new row is added.
                if(b.getBillid().equals((bill.getFatherbillid() == null || bill.getFatherbillid() == 0)?bill.getBillid():String.valueOf(bill.getFatherbillid()))) {
                    if (b.getIszzdd() != 0) {
                        b.setIszzdd(0);
                    }
                    if (b.getIszzjz() != 0) {
                        b.setIszzjz(0);
                    }
                    flag.set(true);
                }
            });
            if(flag.get())
                continue;
            Billselfhelp billselfhelp = new Billselfhelp();
            billselfhelp.setBillid(bill.getBillid());
            billselfhelp.setBlid(bill.getBlid());
            billselfhelp.setPaydate(bill.getPaydate());
            billselfhelp.setOgnid(bill.getOgnid());
            billselfhelp.setOpenptid(bill.getOpenptid());
            billselfhelp.setPayptid(bill.getPayptid());
            // A null stid is stored as 0.
            billselfhelp.setStid(bill.getStid() == null?0:bill.getStid().intValue());
            billselfhelp.setTableid(bill.getTableid());
            billselfhelp.setPayshift(bill.getPayshift());
            // liushui is consume + service + gratuity + timeout price + tea + voucher no-consume.
            // For example, 100 + 10 + 5 + 0 + 2 + 3 = 120.
            billselfhelp.setLiushui(ComputeUtil.add(ComputeUtil.add(bill.getConsume(),ComputeUtil.add(bill.getServiceamount(),ComputeUtil.add(bill.getGratuity(),ComputeUtil.add(bill.getTimeoutprice(),bill.getTeaamount())))),bill.getVouchernoconsume()));
            billselfhelp.setRealamount(bill.getRealprice());
            // The first character of billno must be a digit, or parseInt throws
            // NumberFormatException.
            billselfhelp.setBusinesstype(Integer.parseInt(bill.getBillno().substring(0,1)));
            billselfhelp.setIszzdd(0);
            billselfhelp.setIszzjz(0);
            // The new row carries this bill's own id even when a father id was used for matching,
            // and it is appended to the list held by the bean.
            dataToCloudBean.getBillselfhelp().add(billselfhelp);
        }
    }
	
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
							.filter(b -> b.getBillid().equals((bill.getFatherbillid() == null || bill.getFatherbillid() == 0) ? bill.getBillid() : String.valueOf(bill.getFatherbillid())))
							.count() > 0)) {
				continue;
			}
			
			Billselfhelp billselfhelp=new Billselfhelp();
			if(bill.getChoosepayment()==1) { //自助账单 
				 //主账单
				if((bill.getFatherbillid() == null || bill.getFatherbillid() == 0)){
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
				if(b.getBillid().equals((bill.getFatherbillid() == null || bill.getFatherbillid() == 0)?bill.getBillid():String.valueOf(bill.getFatherbillid()))) {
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
			b.getBillid().equals((bill.getFatherbillid() == null || bill.getFatherbillid() == 0)?bill.getBillid():String.valueOf(bill.getFatherbillid()))).count()>0) continue;
			
			if(bill.getChoosepayment()==1) { //自助账单
				//主账单
				if((bill.getFatherbillid() == null || bill.getFatherbillid() == 0)){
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
						getBilldishedoneinfoComByCdid(fatherBill, billdetaileds, billdetailedskds,billdishesdoneinfos);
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
			
			billdetailedidList.add(String.valueOf(billdetailed.getBilldetailedid()));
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
						
						billdetailedidList.add(String.valueOf(billdetailed.getBilldetailedid()));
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
	
	private void MinRunnerTimeControl(List<Billdetailedkds> billdetailedkdsList_, Billdishesdoneinfo billdishesdoneinfo, List<Billdetailed> runnerBilldetailedList) {
		// With neither list present, maxrunnersendtime copies sendtime from billdishesdoneinfo, so
		// MinSendtimeControl must run before this.
		if(Utils.isListNull(runnerBilldetailedList) && Utils.isListNull(billdetailedkdsList_)) {
			billdishesdoneinfo.setMinrunnerstart(null);
			billdishesdoneinfo.setMaxrunnerstart(null);
			billdishesdoneinfo.setMaxrunnersendtime(billdishesdoneinfo.getSendtime());
		}else if(runnerBilldetailedList.size() > 0 && Utils.isListNull(billdetailedkdsList_)) {
			billdishesdoneinfo.setMinrunnerstart(DateFormatThreadLocal.ymdhms.get().format(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).min(Date::compareTo).get()));
		}else if(Utils.isListNull(runnerBilldetailedList) && billdetailedkdsList_.size() > 0) {
			List<Date> runnerstartList = new ArrayList<Date>();
			for(Billdetailedkds billdetailedkds : billdetailedkdsList_) {
				try {
					// A parse failure is printed and skipped. If every entry fails, get() on the
					// empty list below throws.
					runnerstartList.add(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			billdishesdoneinfo.setMinrunnerstart(DateFormatThreadLocal.ymdhms.get().format(runnerstartList.stream().min(Date::compareTo).get()));
		}else if(runnerBilldetailedList.size() > 0 && billdetailedkdsList_.size() > 0) {
			List<Date> dateList = new ArrayList<Date>();
			dateList.add(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).min(Date::compareTo).get());
			dateList.add(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).max(Date::compareTo).get());
			List<Date> runnerstartList = new ArrayList<Date>();
			for(Billdetailedkds billdetailedkds : billdetailedkdsList_) {
				try {
					runnerstartList.add(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			dateList.add(runnerstartList.stream().min(Date::compareTo).get());
			dateList.add(runnerstartList.stream().max(Date::compareTo).get());
			
			// The result is the earliest of all POS runner-end and KDS runner-start times.
			billdishesdoneinfo.setMinrunnerstart(DateFormatThreadLocal.ymdhms.get().format(dateList.stream().min(Date::compareTo).get()));
		}
	}
	
	/**
	 * Only lines with a callend count. sendtime is the earliest callend, or null when no line has
	 * one.
	 */
	private void MinSendtimeControl(Billdishesdoneinfo billdishesdoneinfo, List<Billdetailed> billdetailedList_) {
		List<Billdetailed> sendBilldetailedList = billdetailedList_.stream().filter(b -> b.getCallend() != null).collect(Collectors.toList());
		if(!Utils.isListNull(sendBilldetailedList)) {
			billdishesdoneinfo.setSendtime(DateFormatThreadLocal.ymdhms.get().format(sendBilldetailedList.stream().map(Billdetailed::getCallend).min(Date::compareTo).get()));
		}else {
			billdishesdoneinfo.setSendtime(null);
		}
	}
	
	/**
	 * Finds the call-end group whose latest runner time trails its call end the most, across POS
	 * lines first and then KDS lines.
	 */
	private void MaxRunnerTimeControl(List<Billdetailedkds> billdetailedkdsList,Billdishesdoneinfo billdishesdoneinfo, List<Billdetailed> runnerBilldetailedList) {
		long waitTime = 0l;
		Date maxrunnerSendTime = null;
		Date maxrunnerstart = null;
		if(!Utils.isListNull(runnerBilldetailedList)) {
			
			List<Billdetailed> callendBilldetailedList = runnerBilldetailedList.stream().filter(b -> b.getCallend() != null).collect(Collectors.toList());
			if(Utils.isListNull(callendBilldetailedList)) {
				billdishesdoneinfo.setMaxrunnersendtime(null);
				billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(runnerBilldetailedList.stream().map(Billdetailed::getMposrunnerend).max(Date::compareTo).get()));
			}else {
				Map<Date, List<Billdetailed>> callendMap = callendBilldetailedList.stream().collect(Collectors.groupingBy(Billdetailed::getCallend));
				for(Map.Entry<Date, List<Billdetailed>> callendEntry : callendMap.entrySet()) {
					maxrunnerSendTime = callendEntry.getKey();
					List<Billdetailed> billdetaileds_ = callendEntry.getValue();
					
					maxrunnerstart = billdetaileds_.stream().map(Billdetailed::getMposrunnerend).max(Date::compareTo).get();
					
					// Each group's gap is its latest runner end minus its call-end time. For
					// example, a call end of 12:00 with runner ends of 12:05 and 12:08 gives 8
					// minutes. waitTime starts at 0, so a group with a gap of zero or less never
					// sets the fields.
					long diff = maxrunnerstart.getTime() - maxrunnerSendTime.getTime();
					if(diff > waitTime) {
						billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(maxrunnerstart));
						billdishesdoneinfo.setMaxrunnersendtime(DateFormatThreadLocal.ymdhms.get().format(maxrunnerSendTime));
						waitTime = diff;
					}
				}
			}
		}
		
		if(!Utils.isListNull(billdetailedkdsList)) {
			
			List<Billdetailedkds> callendBilldetailedKdsList = billdetailedkdsList.stream().filter(b -> b.getOpendishestime() != null).collect(Collectors.toList());
			
			// This fallback applies only when there are no runner lines and no KDS line has
			// opendishestime. It takes the latest kdsrunnerstart and leaves the send time null.
			if(Utils.isListNull(runnerBilldetailedList) && Utils.isListNull(callendBilldetailedKdsList)) {
				billdishesdoneinfo.setMaxrunnersendtime(null);
				billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(billdetailedkdsList.stream().map(b -> {
					try {
						return DateFormatThreadLocal.ymdhms.get().parse(b.getKdsrunnerstart());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return null;
				}).filter(Objects::nonNull).max(Date::compareTo).get()));
			}
			
			// waitTime carries over from the POS loop, so a KDS group replaces the result only if
			// its gap exceeds every POS gap.
			if(!Utils.isListNull(callendBilldetailedKdsList)) {
				Map<Date, List<Billdetailedkds>> callendMap = callendBilldetailedKdsList.stream().collect(Collectors.groupingBy(Billdetailedkds::getOpendishestime));
				for(Map.Entry<Date, List<Billdetailedkds>> callendEntry : callendMap.entrySet()) {
					maxrunnerSendTime = callendEntry.getKey();
					List<Billdetailedkds> billdetaileds_ = callendEntry.getValue();
					
					maxrunnerstart = billdetaileds_.stream().map(b -> {
						try {
							return DateFormatThreadLocal.ymdhms.get().parse(b.getKdsrunnerstart());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						return null;
					}).filter(Objects::nonNull).max(Date::compareTo).get();
					
					long diff = maxrunnerstart.getTime() - maxrunnerSendTime.getTime();
					if(diff > waitTime) {
						billdishesdoneinfo.setMaxrunnerstart(DateFormatThreadLocal.ymdhms.get().format(maxrunnerstart));
						billdishesdoneinfo.setMaxrunnersendtime(DateFormatThreadLocal.ymdhms.get().format(maxrunnerSendTime));
						waitTime = diff;
					}
				}
			}
		}
	}

	private Billdishesdoneinfo getBilldishedoneinfo(Bill bill) {
		Billdishesdoneinfo billdishesdoneinfo = new Billdishesdoneinfo();
		// Only a total of exactly zero marks the record invalid; any other value, including a
		// negative one, gives 1.
		if(bill.getTotalconsume() == 0){
			billdishesdoneinfo.setValidrecord(0);
		}else{
			billdishesdoneinfo.setValidrecord(1);
		}
		billdishesdoneinfo.setBillid(bill.getBillid());
		billdishesdoneinfo.setBillno(bill.getBillno());
		billdishesdoneinfo.setBlid(bill.getBlid());
		billdishesdoneinfo.setOgnid(bill.getOgnid());
		billdishesdoneinfo.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
		billdishesdoneinfo.setOpenptid(bill.getOpenptid());
		billdishesdoneinfo.setPayptid(bill.getPayptid());
		billdishesdoneinfo.setTableid(bill.getTableid());
		billdishesdoneinfo.setDatetime(DateFormatThreadLocal.ymdhms.get().format(bill.getDatetime()));
		billdishesdoneinfo.setPaytime(DateFormatThreadLocal.ymdhms.get().format(bill.getPaytime()));
		// Only cleantime may be null here; paydate, datetime and paytime are formatted without a
		// check.
		billdishesdoneinfo.setCleantime(bill.getCleantime() == null ? null : DateFormatThreadLocal.ymdhms.get().format(bill.getCleantime()));
		billdishesdoneinfo.setMember(bill.getMember());
		billdishesdoneinfo.setTables(bill.getTables());
		return billdishesdoneinfo;
	}

	private List<Shbill> getShbills(List<Bill> bills,List<Billpay> billpays, 
			List<Billdetailedtps>billdetailedtps,List<Billdetailed>billdetaileds,
			List<BilldetailedMember> billdetailedMembers) {
		List<Shbill> shbills = new ArrayList<Shbill>();
		if(!Utils.isListNull(bills)) {
			// The table list is read once per call and reused for every bill.
			List<Map<String, Integer>> tableMaps = tableDao.getAllTableIdentification();
			for(Bill bill : bills) {
				Shbill shbill = new Shbill();
				BeanUtils.copyProperties(bill, shbill);
				int buyagainflag = 0;
				int reverseflag = 0;
				int freesheet = 0;
				int freeflag = 0;
				int special = 0;
				int backflag = 0;
				int discount = 0;
				int memberflag = 0;
				int fullcut = 0;
				int dandiscountcount = 0;
				int buyagainflagcount = 0;
				int freeflagcount = 0;
				int specialcount = 0;
				int haschangenameflag = 0;
				// businesstype defaults to 1, so a bill number starting with any other digit keeps
				// 1 and leaves isnoopentable unset. getBillno() must be non-empty for substring(0,
				// 1).
				int businesstype = 1;
				int ismemberbill = 0;
				double return_amount = 0;
				int iswxorder = 0;
				// the first digit of the bill number gives the business type
				if("1".equals(bill.getBillno().substring(0, 1))){
					businesstype = 1;
					setIsNoOpenTable(tableMaps, bill, shbill);
				}else if("2".equals(bill.getBillno().substring(0, 1))){
					businesstype = 2;
					shbill.setIsnoopentable(0);
				}else if("3".equals(bill.getBillno().substring(0, 1))){
					businesstype = 3;
					setIsNoOpenTable(tableMaps, bill, shbill);
				}
				
				StringBuffer billtypes = new StringBuffer();
				if(!Utils.isListNull(billdetaileds)) {
					// Each bill scans the whole detail list and matches by billid equality.
					List<Billdetailed> billdetailedList = billdetaileds.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
					if(!Utils.isListNull(billdetailedList)){
						double ratecost =0;
						for(Billdetailed billdetailed : billdetailedList){
							// Non-weighed lines (isnoweighing 0) use count and weighed lines use
							// czcount. For example, rated cost 2.5 × count 4 adds 10.
							ratecost = ComputeUtil.add(ratecost,ComputeUtil.mul(billdetailed.getRatedcost(),billdetailed.getIsnoweighing()==0?billdetailed.getCount():billdetailed.getCzcount()));
							if(billdetailed.getBuyagainflag() == 2) {
								buyagainflag=1;
								// Package headers (packageflag 1) and standalone lines are
								// counted. Items inside a package (packageflag 0 with a
								// packageitemid) set the flag but add nothing to the count.
								if(billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && (billdetailed.getPackageitemid() == null || billdetailed.getPackageitemid() == 0))){
									buyagainflagcount++;
								}
							}
							if(billdetailed.getFreeflag() == 1) {
								freeflag=1;
								if(billdetailed.getMealmark() == 0 && (billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && (billdetailed.getPackageitemid() == null || billdetailed.getPackageitemid() == 0)))){
									freeflagcount++;
								}
							}
							if(billdetailed.getSpecialOffer() == 1) {
								special=1;
								if(billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && (billdetailed.getPackageitemid() == null || billdetailed.getPackageitemid() == 0))){
									specialcount++;
								}
							}
							// A negative count marks the bill as returned, but only lines with
							// backflag 1 and packageflag 0 add to return_amount.
							if(billdetailed.getBackflag() == 1 || billdetailed.getCount() <0) {
								backflag=1;
								if(billdetailed.getBackflag() == 1 && billdetailed.getPackageflag() == 0) {
									if((billdetailed.getPackageitemid() == null || billdetailed.getPackageitemid() == 0)){
										// For a standalone line, the amount is price × quantity
										// plus practice amount × quantity. For example, pricea 20
										// × count 2 plus practiceamount 3 × count 2 gives 46.
										return_amount = ComputeUtil.add(return_amount, ComputeUtil.add(
												ComputeUtil.mul(billdetailed.getPricea(),
														billdetailed.getIsnoweighing() == 1 ? billdetailed.getCzcount()
																: billdetailed.getCount()),
												ComputeUtil.mul(billdetailed.getPracticeamount(),
														billdetailed.getPracticetype() == 0 ? billdetailed.getCount()
																: billdetailed.getCzcount())));
									}else{
										// A package item adds pricea × count plus its
										// weightpricea.
										return_amount = ComputeUtil.add(
												return_amount,
												ComputeUtil.add(
														ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()),
														billdetailed.getWeightpricea()));
									}
								}
							}
							if(billdetailed.getDandiscountflag() == 1) {
								discount=1;
								if(billdetailed.getPackageflag() == 1 || (billdetailed.getPackageflag() == 0 && (billdetailed.getPackageitemid() == null || billdetailed.getPackageitemid() == 0))){
									dandiscountcount++;
								}
							}
							// A member price is assumed when the line is not a special offer, is
							// undiscounted (100), and pricea differs from price.
							if(billdetailed.getSpecialOffer()!= 1 && (billdetailed.getDiscount() == 100) && ComputeUtil.sub(billdetailed.getPricea(),billdetailed.getPrice())!=0){
								memberflag = 1;
							}
							if(billdetailed.getFullcutflag() == 1){
								fullcut = 1;
							}
							if(billdetailed.getChangnameflag() == 1){
								haschangenameflag = 1;
							}
							if(billdetailed.getDevicetype() == 5){
								iswxorder = 1;
							}
						}
						shbill.setRatedcostamount(ratecost);
					}
				}
				if(!Utils.isListNull(billdetailedtps)) {
					List<Billdetailedtps> billdetailedToppingList = billdetailedtps.stream().filter(t -> t.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
					if(!Utils.isListNull(billdetailedToppingList)) {
						for(Billdetailedtps billdetailedtpsF : billdetailedToppingList){
							if(billdetailedtpsF.getBenefitflag()==1){
								freeflag=1;
								freeflagcount++;
							}
							// Benefit flags 2, 4 and 6 all mark a discount, but only 2 increases
							// dandiscountcount.
							if(billdetailedtpsF.getBenefitflag()==2 ||billdetailedtpsF.getBenefitflag()==4 ||billdetailedtpsF.getBenefitflag()==6){
								discount =1;
							}
							if(billdetailedtpsF.getBenefitflag()==2){
								dandiscountcount++;
							}
							if(billdetailedtpsF.getBenefitflag()==3){
								buyagainflagcount++;
							}
							if(billdetailedtpsF.getIsback()==1){
								return_amount = ComputeUtil.add(return_amount, ComputeUtil.mul(billdetailedtpsF.getTppricea(), billdetailedtpsF.getCount()));
							}	
						}
					}
				}
				if(!Utils.isListNull(billdetailedMembers)) {
					List<BilldetailedMember> billdetailedMemberList = billdetailedMembers.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
					if(!Utils.isListNull(billdetailedMemberList)) {
						for(BilldetailedMember billdetailedMember : billdetailedMemberList){
							if(billdetailedMember.getFreeflag() == 1) {
								freeflag=1;
								freeflagcount++;
							}
							if(billdetailedMember.getSpecialoffer() == 1 || billdetailedMember.getMemberspecialoffer() == 1) {
								special=1;
								specialcount++;
							}
							if(billdetailedMember.getDandiscountflag() == 1) {
								discount=1;
								dandiscountcount++;
							}
							if(billdetailedMember.getIsback()==1){
								backflag=1;
							}
							if(billdetailedMember.getSpecialoffer() != 1 && (billdetailedMember.getDiscount().doubleValue() == 100) && ComputeUtil.sub(
									billdetailedMember.getPricea().doubleValue(), billdetailedMember.getPrice().doubleValue()) !=0) {
								memberflag = 1;
							}
							if(billdetailedMember.getFullcutflag() == 1){
								fullcut = 1;
							}
						}
					}
				}
				// A bill with more than one pay line is flagged as reversed.
				if(bill.getPaylines()>1){
					reverseflag=1;
				}
				if(bill.getDstype() == 1) {
					discount=1;
				}
				if(bill.getDstype() == 3) {
					memberflag=1;
				}
				if(bill.getDstype() == 2) {
					fullcut = 1;
				}
				if(!Utils.isListNull(billpays)) {
					for(Billpay billpay : billpays){
						if(billpay.getPmid() == 6){
							freesheet = 1;
						}
						if(billpay.getPmtype() == 2){
							ismemberbill = 1;
						}
					}
				}
				// the flags form a binary string that is stored as its decimal value
				billtypes.append(buyagainflag);
				billtypes.append(reverseflag);
				billtypes.append(freesheet);
				billtypes.append(freeflag);
				billtypes.append(special);
				billtypes.append(backflag);
				billtypes.append(discount);
				billtypes.append(memberflag);
				billtypes.append(fullcut);
				// The nine flags are appended most significant first, so changing the append order
				// moves every bit. The digit string is parsed as a decimal int, so leading zeros
				// drop: "000000101" becomes 101 before binaryToDecimal. All nine set gives
				// 111111111, which fits in an int; a tenth flag would still fit, but an eleventh
				// would overflow.
				shbill.setBilltypes(String.valueOf(Utils.binaryToDecimal(Integer.parseInt(billtypes.toString()))));
				shbill.setSpecialoffercount(specialcount);
				shbill.setDandiscount(dandiscountcount);
				shbill.setFreecount(freeflagcount);
				shbill.setBuyagaincount(buyagainflagcount);
				shbill.setIsmemberbill(ismemberbill);
				// calendate is the date the conversion runs, not the pay date.
				shbill.setCalendate(DateFormatThreadLocal.ymd.get().format(new Date()));
				shbill.setBillbackflag(backflag);
				shbill.setHaschangenameflag(haschangenameflag);
				shbill.setBillfreeflag(freesheet);
				shbill.setBusinesstype(businesstype);
				// The return amount is stored negated, so 46 becomes -46.
				shbill.setReturn_amount(-return_amount);
				// The bill amount is consume + serviceamount + gratuity + timeoutprice + teaamount
				// + boxtotalamount + noconsume + vouchernoconsume.
				shbill.setBill_amount(
						ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(ComputeUtil.add(bill.getConsume(),
								ComputeUtil.add(bill.getServiceamount(),
										ComputeUtil.add(bill.getGratuity(),
												ComputeUtil.add(bill.getTimeoutprice(), bill.getTeaamount())))),
								bill.getBoxtotalamount()), bill.getNoconsume()), bill.getVouchernoconsume()));
				shbill.setIswxorder(iswxorder);
				
				shbills.add(shbill);
			}
		}
		
		return shbills;
	}

	private void setIsNoOpenTable(List<Map<String, Integer>> tableMaps, Bill bill, Shbill shbill) {
		// Any non-zero notype marks the bill as no-open-table without a table lookup.
		if(bill.getNotype() != null && bill.getNotype() != 0){
			shbill.setIsnoopentable(1);
		}else{
			// The first table whose tableid matches supplies isnoopentable. With no match, the
			// value is 0.
			List<Map<String, Integer>> list = tableMaps.stream().filter(t -> (Objects.equals(Integer.valueOf(t.get("tableid").toString()), bill.getTableid()))).collect(Collectors.toList());
			
			if(!Utils.isListNull(list)) {
				shbill.setIsnoopentable(list.get(0).get("isnoopentable"));
			}else {
				shbill.setIsnoopentable(0);
			}
		}
	}

    /*
     * Builds the upload records for bills and their dish lines from the local models. Each builder
     * returns an empty list, not null, when Utils.isListNull reports its main input list.
     */

    /**
     * 构造需要上传的结算单信息
     */
    private List<Shbilllist> getShbilllists(List<Billlist> bills, List<Billdetailedtps> billdetailedtps, List<Billdetailedlist> billdetaileds) {
        // Builds one Shbilllist per input bill, in input order. Details and toppings are matched
        // to a bill by billid, so each bill scans both full lists, and a detail or topping with a
        // null billid throws. Fields not set here keep what BeanUtils.copyProperties copied from
        // the bill.
        List<Shbilllist> shbills = new ArrayList<>();
        if(!Utils.isListNull(bills)) {
            for (Billlist bill : bills) {
                Shbilllist shbill = new Shbilllist();
                BeanUtils.copyProperties(bill, shbill);
                int buyagainflag = 0;//用来判断是否是再来一份的结算单
                int reverseflag = 0;//用来判断是否是分开结算
                int freesheet = 0;//用来判断是否是整单免单
                int freeflag = 0;//用来判断是否是免单菜品
                int special = 0;//用来判断是否是特价菜品
                int backflag = 0;//是否是退菜
                int discount = 0;//用来判断是否是打折优惠
                int memberflag = 0;//用来判断是否是会员打折
                int fullcut = 0;//用来判断是否是满减

                //根据单号首位确定业务类型
                int businesstype = 1;
                // The first character of billno picks businesstype: "2" or "3" select those types,
                // and anything else stays 1. An empty billno throws from substring.
                if ("1".equals(bill.getBillno().substring(0, 1))) {
                    businesstype = 1;
                } else if ("2".equals(bill.getBillno().substring(0, 1))) {
                    businesstype = 2;
                    // Only business type 2 overwrites isnoopentable; other types keep the value
                    // copied from the bill.
                    shbill.setIsnoopentable(0);
                } else if ("3".equals(bill.getBillno().substring(0, 1))) {
                    businesstype = 3;
                }
                // Nine flag digits, each 0 or 1, are appended in a fixed order from buyagainflag
                // down to fullcut. Read as binary, their weights are buyagainflag 256, reverseflag
                // 128, freesheet 64, freeflag 32, special 16, backflag 8, discount 4, memberflag 2
                // and fullcut 1. For example, a split payment plus a full-cut gives "010000001",
                // which is parsed as 10000001 and converted to 129. Reordering the appends changes
                // every stored code. freesheet is never set, so its digit is always 0. The largest
                // string, "111111111", still fits in an int for Integer.parseInt.
                StringBuffer billtypes = new StringBuffer();
                /*********************************菜品折扣优惠****************************/
                if (!Utils.isListNull(billdetaileds)) {
                    List<Billdetailedlist> billdetailedList = billdetaileds.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
                    if(!Utils.isListNull(billdetailedList)){
                        double ratecost = 0d;
                        for (Billdetailedlist billdetailed : billdetailedList) {
                            // Cost uses czcount for weighed dishes (isnoweighing not 0) and count
                            // otherwise. ratedcostamount is replaced only when the bill has at
                            // least one detail line.
                            ratecost = ComputeUtil.add(ratecost,ComputeUtil.mul(billdetailed.getRatedcost(),billdetailed.getIsnoweighing()==0?billdetailed.getCount():billdetailed.getCzcount()));
                            if (billdetailed.getBuyagainflag() == 2) {
                                buyagainflag = 1;
                            }
                            if (billdetailed.getFreeflag() == 1) {
                                freeflag = 1;
                            }
                            if (billdetailed.getSpecialOffer() == 1) {
                                special = 1;
                            }
                            // A negative count is treated as a returned dish even when backflag is
                            // not set.
                            if (billdetailed.getBackflag() == 1 || billdetailed.getCount()<0) {
                                backflag = 1;
                            }
                            if (billdetailed.getDandiscountflag() == 1) {
                                discount = 1;
                            }
                            // Member pricing is inferred when the line is not a special offer and
                            // has no dish discount (discount 100), yet price differs from pricea.
                            if (billdetailed.getSpecialOffer() != 1 && billdetailed.getDiscount() == 100 && ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()) != 0) {
                                memberflag = 1;
                            }
                            if (billdetailed.getFullcutflag() == 1) {
                                fullcut = 1;
                            }
                        }
                        shbill.setRatedcostamount(ratecost);
                    }
                }
                /*********************************加价商品优惠****************************/
                if (!Utils.isListNull(billdetailedtps)) {
                    List<Billdetailedtps> billdetailedToppingList = billdetailedtps.stream().filter(t -> t.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
                    if(!Utils.isListNull(billdetailedToppingList)){
                        for (Billdetailedtps billdetailedtpsF : billdetailedToppingList) {
                            // Topping benefitflag 1 marks a free item, and 2, 4 or 6 mark a
                            // discount. Like every flag here, these only ever go from 0 to 1.
                            if (billdetailedtpsF.getBenefitflag() == 1) {//免单
                                freeflag = 1;
                            }
                            if (billdetailedtpsF.getBenefitflag() == 2 || billdetailedtpsF.getBenefitflag() == 4 || billdetailedtpsF.getBenefitflag() == 6) {//折扣类优惠
                                discount = 1;
                            }
                        }
                    }
                }
                /*********************************普通优惠****************************/
                if (bill.getPaylines() > 1) {//如果是一个订单被支付了多次就表示是被分开支付，表示分开结算
                    reverseflag = 1;
                }
                // The bill-level dstype can only add to the line flags: 1 sets discount, 2 sets
                // full-cut and 3 sets member.
                if (bill.getDstype() == 1) {//折扣优惠
                    discount = 1;
                }
                if (bill.getDstype() == 3) {//会员优惠
                    memberflag = 1;
                }
                if (bill.getDstype() == 2) {//满减优惠
                    fullcut = 1;
                }
                //组装优惠标识的二进制字符串
                billtypes.append(buyagainflag);//是否是再来一份
                billtypes.append(reverseflag);//是否分开结算
                billtypes.append(freesheet);//是否整单免
                billtypes.append(freeflag);//是否免单菜品
                billtypes.append(special);//是否特价菜品
                billtypes.append(backflag);//是否退菜
                billtypes.append(discount);//是否打折优惠
                billtypes.append(memberflag);//是否会员打折
                billtypes.append(fullcut);//是否满减

                //将二进制字符串转换成十进制
                shbill.setBilltypes(String.valueOf(Utils.binaryToDecimal(Integer.parseInt(billtypes.toString()))));
                // calendate and paydate are both stamped with today's date when the record is
                // built, not taken from the bill.
                shbill.setCalendate(((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()));
                shbill.setPaydate(((DateFormat) DateFormatThreadLocal.ymd.get()).format(new Date()));
                shbill.setBusinesstype(businesstype);
                // Bill amount is consume + serviceamount + gratuity + timeoutprice + teaamount,
                // e.g. 100 + 10 + 5 + 0 + 2 = 117.
                shbill.setBill_amount(ComputeUtil.add(bill.getConsume(),ComputeUtil.add(bill.getServiceamount(),ComputeUtil.add(bill.getGratuity(),ComputeUtil.add(bill.getTimeoutprice(),bill.getTeaamount())))));
                shbills.add(shbill);
            }
        }
        return shbills;
    }

    /**
     * Invoice variant of getShbilllists. It uses the same flags and rated cost but no topping
     * flags, and businesstype, calendate, paydate and bill_amount keep whatever was copied from
     * the bill.
     */
    private List<Shbilllist> getShinvoicebilllists(List<Billlist> invoicebilllists, List<Billdetailedlist> invoicebilldetailedlists) {
        List<Shbilllist> shbilllists = new ArrayList<>();
        if(!Utils.isListNull(invoicebilllists)){
            for (Billlist bill : invoicebilllists) {
                Shbilllist shbilllist = new Shbilllist();
                BeanUtils.copyProperties(bill,shbilllist);
                int buyagainflag = 0;//用来判断是否是再来一份的结算单
                int reverseflag = 0;//用来判断是否是分开结算
                int freesheet = 0;//用来判断是否是整单免单
                int freeflag = 0;//用来判断是否是免单菜品
                int special = 0;//用来判断是否是特价菜品
                int backflag = 0;//是否是退菜
                int discount = 0;//用来判断是否是打折优惠
                int memberflag = 0;//用来判断是否是会员打折
                int fullcut = 0;//用来判断是否是满减

                // Uses the same nine-digit layout as getShbilllists; both must stay in step.
                StringBuffer billtypes = new StringBuffer();
                /*********************************菜品折扣优惠****************************/
                if(!Utils.isListNull(invoicebilldetailedlists)){
                    List<Billdetailedlist> invoicebilldetailedlistList = invoicebilldetailedlists.stream().filter(b -> b.getBillid().equals(bill.getBillid())).collect(Collectors.toList());
                    if(!Utils.isListNull(invoicebilldetailedlistList)){
                        double ratecost = 0d;
                        for (Billdetailedlist invoicebilldetailedlist : invoicebilldetailedlistList) {
                            // Writes the merged remark back into the caller's detail object, so
                            // the passed list is changed.
                            invoicebilldetailedlist.setRemark(ComputeUtil.wholeNote(invoicebilldetailedlist.getWholenote(),invoicebilldetailedlist.getRemark()));
                            ratecost = ComputeUtil.add(ratecost,ComputeUtil.mul(invoicebilldetailedlist.getRatedcost(),invoicebilldetailedlist.getIsnoweighing()==0?invoicebilldetailedlist.getCount():invoicebilldetailedlist.getCzcount()));
                            if (invoicebilldetailedlist.getBuyagainflag() == 2) {
                                buyagainflag = 1;
                            }
                            if (invoicebilldetailedlist.getFreeflag() == 1) {
                                freeflag = 1;
                            }
                            if (invoicebilldetailedlist.getSpecialOffer() == 1) {
                                special = 1;
                            }
                            if (invoicebilldetailedlist.getBackflag() == 1 || invoicebilldetailedlist.getCount()<0) {
                                backflag = 1;
                            }
                            if (invoicebilldetailedlist.getDandiscountflag() == 1) {
                                discount = 1;
                            }
                            if (invoicebilldetailedlist.getSpecialOffer() != 1 && invoicebilldetailedlist.getDiscount() == 100 && ComputeUtil.sub(invoicebilldetailedlist.getPricea(), invoicebilldetailedlist.getPrice()) != 0) {
                                memberflag = 1;
                            }
                            if (invoicebilldetailedlist.getFullcutflag() == 1) {
                                fullcut = 1;
                            }
                        }
                        shbilllist.setRatedcostamount(ratecost);
                    }
                }

                /*********************************普通优惠****************************/
                if (bill.getPaylines() > 1) {//如果是一个订单被支付了多次就表示是被分开支付，表示分开结算
                    reverseflag = 1;
                }
                if (bill.getDstype() == 1) {//折扣优惠
                    discount = 1;
                }
                if (bill.getDstype() == 3) {//会员优惠
                    memberflag = 1;
                }
                if (bill.getDstype() == 2) {//满减优惠
                    fullcut = 1;
                }
                //组装优惠标识的二进制字符串
                billtypes.append(buyagainflag);//是否是再来一份
                billtypes.append(reverseflag);//是否分开结算
                billtypes.append(freesheet);//是否整单免
                billtypes.append(freeflag);//是否免单菜品
                billtypes.append(special);//是否特价菜品
                billtypes.append(backflag);//是否退菜
                billtypes.append(discount);//是否打折优惠
                billtypes.append(memberflag);//是否会员打折
                billtypes.append(fullcut);//是否满减
                //将二进制字符串转换成十进制
                shbilllist.setBilltypes(String.valueOf(Utils.binaryToDecimal(Integer.parseInt(billtypes.toString()))));
                shbilllists.add(shbilllist);
            }
        }
        return shbilllists;
    }

    /**
     * @param billdetaileds
     *            需要上传的结账单菜品信息
     */
    private List<Shbilldetailed> getShbilldetaileds(List<Billdetailed> billdetaileds, List<Billdetailedtps> billdetailedtps, List<Bill> bills, List<Billpay> billpays) {
        // Builds one Shbilldetailed per detail line. benefitflag ends as the last matching rule
        // below, so the order is the precedence: bill-level dstype first, then free (1), dish
        // discount (2), buy-again (3), full-cut (5), member (6), special offer (7), and app offer
        // (8) last.
        List<Shbilldetailed> shbilldetaileds = new ArrayList<>();
        if(!Utils.isListNull(billdetaileds)) {
            for (Billdetailed billdetailed : billdetaileds) {
                Shbilldetailed shbilldetailed = new Shbilldetailed();
                BeanUtils.copyProperties(billdetailed, shbilldetailed);
                shbilldetailed.setBilldetailedid(idText(billdetailed.getBilldetailedid()));
                shbilldetailed.setPackageitemid(idText(billdetailed.getPackageitemid()));
                shbilldetailed.setSpellfooddetailedid(idText(billdetailed.getSpellfooddetailedid()));
                shbilldetailed.setRemark(ComputeUtil.wholeNote(shbilldetailed.getWholenote(),shbilldetailed.getRemark()));
                int benefitflag = 0;
                // The default benefit amount is receivableprice minus freeafterprice. Only dstype
                // 6, dstype 2, dstype 4, a line full-cut or an app offer replace it.
                double benefitamount = ComputeUtil.sub(shbilldetailed.getReceivableprice(), shbilldetailed.getFreeafterprice());//菜品优惠支付金额
                double freebillamount = 0;//免单金额
                //非称重菜品取数量，称重菜品取称重数量
                double count = shbilldetailed.getIsnoweighing()==0 ? shbilldetailed.getCount():shbilldetailed.getCzcount();
                //取所属结算单的整单优惠和单号
                for (Bill bill : bills) {
                    if (bill.getBillid().equals(shbilldetailed.getBillid())) {
                        if (!Utils.isListNull(bills)) {
                            // Bill-level offers apply only to lines that are not returned and have
                            // a non-negative count. dstype 1 and 3 set the flag but keep the
                            // default amount.
                            if (shbilldetailed.getBackflag() == 0 && shbilldetailed.getCount() >= 0) {
                                if (bill.getDstype() == 1) {//折扣优惠
                                    benefitflag = 4;
                                }
                                if(bill.getDstype() == 6){
                                    benefitflag = 4;
                                    benefitamount =  billdetailed.getDiscountamount();
                                }
                                if (bill.getDstype() == 3) {//会员优惠
                                    benefitflag = 6;
                                }
                                if (bill.getDstype() == 2) {//满减优惠
                                    benefitflag = 5;
                                    benefitamount = shbilldetailed.getFullcutprice();
                                }
                                if(bill.getDstype() == 4){
                                    benefitflag = 8;
                                    benefitamount = shbilldetailed.getAppoffersprice();
                                }
                            }
                        }
                        // The first bill with a matching billid supplies billno and bill_num. With
                        // no match, both keep their copied values.
                        shbilldetailed.setBillno(bill.getBillno());
                        shbilldetailed.setBill_num(bill.getBillNum());
                        break;
                    }
                }
                if (shbilldetailed.getFreeflag() == 1) {//免单菜品
                    benefitflag = 1;
                }
                if (shbilldetailed.getDandiscountflag() == 1) {//菜品打折
                    benefitflag = 2;
                }
                if (shbilldetailed.getBuyagainflag() == 2) {//再来一单
                    benefitflag = 3;
                }
                if (shbilldetailed.getFullcutflag() == 1) {//菜品满减
                    benefitflag = 5;
                    benefitamount = shbilldetailed.getFullcutprice();
                }
                if (shbilldetailed.getSpecialOffer() != 1 && billdetailed.getDiscount() == 100 && ComputeUtil.sub(billdetailed.getPricea(), billdetailed.getPrice()) != 0) {//菜品升级会员
                    benefitflag = 6;//会员
                }
                if (shbilldetailed.getSpecialOffer() == 1) {//特价菜品
                    benefitflag = 7;//特价菜
                }

                if(shbilldetailed.getAppoffersprice()!=0){
                    benefitflag = 8;
                    benefitamount = shbilldetailed.getAppoffersprice();
                }
                //结算单有免单支付方式(pmid为6)且菜品本身不是免单菜品
                if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailed.getBillid()) && p.getPmid()==6).count()>0 && shbilldetailed.getFreeflag()==0){
                    if (shbilldetailed.getFullcutflag() ==1 ){
                        freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailed.getPrice(),count),shbilldetailed.getFullcutprice());
                    }else{
                        freebillamount =  shbilldetailed.getFreeafterprice();//单品优惠结算价格
                    }
                }

                //设置菜品的菜品总价
                if(shbilldetailed.getPackageflag()==0){
                    //不是套餐
                    if(StringUtils.isEmpty(shbilldetailed.getPackageitemid())){
                        //不是套餐，也不是子菜,记录下总价
                        shbilldetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailed.getPricea(), count), ComputeUtil.mul(billdetailed.getPracticeamount(),billdetailed.getPracticetype() == 0 ? billdetailed.getCount() : billdetailed.getCzcount())));
                    }else{
                        // A package sub-item adds weightpricea to pricea × count. The plain-dish
                        // branch above adds practiceamount times count or czcount, chosen by
                        // practicetype rather than isnoweighing. For example, pricea 20, count 2,
                        // practiceamount 3 and practicetype 0 give 40 + 6 = 46.
                        shbilldetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(shbilldetailed.getPricea(), count), billdetailed.getWeightpricea()));
                    }
                }else{
                    //是套餐
                    double dishesamount =0;//计算套餐菜品总金额
                    // A package line's amount, rated cost and rpjiajiaamount are replaced by sums
                    // over the lines whose packageitemid equals its billdetailedid. The child
                    // amount uses count even for weighed children, while the child cost uses
                    // czcount when isnoweighing is 1. A package with no children gets 0 for all
                    // three.
                    double ratedcost =0;//套餐子菜成本合计
                    double rpjiajiaamount = 0;
                    for (Billdetailed item : billdetaileds ) {
                        if(item.getPackageitemid() != null && String.valueOf(item.getPackageitemid()).equals(shbilldetailed.getBilldetailedid())){
                            dishesamount = ComputeUtil.add(dishesamount,ComputeUtil.add(ComputeUtil.mul(item.getPricea(),item.getCount()),item.getWeightpricea()));
                            ratedcost = ComputeUtil.add(ratedcost,ComputeUtil.mul(item.getRatedcost(),item.getIsnoweighing()==1 ? item.getCzcount() : item.getCount()));
                            rpjiajiaamount = ComputeUtil.add(rpjiajiaamount, ComputeUtil.mul(item.getRpjiajiaamount(),item.getCount()));
                        }
                    }
                    shbilldetailed.setRpjiajiaamount(rpjiajiaamount);
                    shbilldetailed.setRatedcost(ratedcost);
                    shbilldetailed.setDishesamount(dishesamount);
                    }

                shbilldetailed.setBenefitflag(benefitflag);//优惠类型
                shbilldetailed.setBenefitamount(benefitamount);//优惠类型的优惠金额
                shbilldetailed.setFreebillamount(freebillamount);//单品免单金额
                /*************计算加价商品的金额********************/
                if (shbilldetailed.getToppingflag() == 1 && !Utils.isListNull(billdetailedtps)) {
                    // Only lines with toppingflag 1 get tpamount: the sum of tppricea × count over
                    // toppings with the same billdetailedid, e.g. 2 × 3 + 1.5 × 2 = 9. With no
                    // matching toppings it is 0.
                    double tpAmount = 0d;
                    List<Billdetailedtps> billdetailedtpsList1 = billdetailedtps.stream().filter(bt-> bt.getBilldetailedid().equals(shbilldetailed.getBilldetailedid())).collect(Collectors.toList());
                    for (Billdetailedtps billdetailedtps1 : billdetailedtpsList1) {
                        tpAmount = ComputeUtil.add(tpAmount, ComputeUtil.mul(billdetailedtps1.getTppricea().doubleValue(),billdetailedtps1.getCount().doubleValue()));
                    }
                    shbilldetailed.setTpamount(tpAmount);
                }
                shbilldetaileds.add(shbilldetailed);
            }
        }
        return shbilldetaileds;
    }

    /*
     * Builds the upload records for returned, free, member-priced and topping bill details from local
     * rows. Each getter returns a new list, which is empty when its source list is empty.
     */

	private List<Shbillbackdetailed> getShBillbackdetaileds(List<Billbackdetailed> billbackdetaileds,List<Bill> bills,List<Billrecove> billrecoves,List<Billdetailed> billdetaileds,List<Billdetailedtps> billdetailedtpss,List<Billdetailedkds> billdetailedskds){
		List<Shbillbackdetailed> shbillbackdetaileds = new ArrayList<Shbillbackdetailed>();
		if(!Utils.isListNull(billbackdetaileds)){
			for (Billbackdetailed billbackdetailed : billbackdetaileds) {
				//套餐换菜产生的退菜记录不传到云端
				if("套餐换菜".equals(billbackdetailed.getRemark())|| "套餐換菜".equals(billbackdetailed.getRemark()) || "Set menu dishes change".equals(billbackdetailed.getRemark())){
					logger.info("套餐换菜生成的退菜记录不传到云端");
					continue;
				}
				boolean kdsflag = false;
				Shbillbackdetailed shbillbackdetailed = new Shbillbackdetailed();
				BeanUtils.copyProperties(billbackdetailed, shbillbackdetailed);
				shbillbackdetailed.setBilldetailedid(idText(billbackdetailed.getBilldetailedid()));
				shbillbackdetailed.setBilldetailedinvolveid(idText(billbackdetailed.getBilldetailedinvolveid()));
				if(!Utils.isListNull(billdetaileds)){
					// Only the first detail whose id matches the involved id is used. When none
					// matches, billid, paydate, dish fields and dishesamount keep what
					// copyProperties gave them.
					forall1:for (Billdetailed billdetailed : billdetaileds) {
						if(billbackdetailed.getBilldetailedinvolveid().equals(billdetailed.getBilldetailedid())){
							shbillbackdetailed.setBillid(billdetailed.getBillid());
							if(!Utils.isListNull(bills)){
								for (Bill bill : bills) {
									if(bill.getBillid().equals(shbillbackdetailed.getBillid())){
										// Paydate is sent as a formatted ymd string. The member
										// path below passes the Date unchanged.
										shbillbackdetailed.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
										break;
									}
								}
							}
							shbillbackdetailed.setDishesid(billdetailed.getDishesid());
							shbillbackdetailed.setDnid(billdetailed.getDnid());
							shbillbackdetailed.setRcid(billdetailed.getRcid());
							shbillbackdetailed.setPracticeid(billdetailed.getPracticeid());
							shbillbackdetailed.setDishesname(billdetailed.getDishesname());
							shbillbackdetailed.setIsnoweighing(billdetailed.getIsnoweighing());
							shbillbackdetailed.setWeighdnid(billdetailed.getWeighdnid());
							shbillbackdetailed.setChangnameflag(billdetailed.getChangnameflag());
							shbillbackdetailed.setSendtime(billdetailed.getSendtime());
							shbillbackdetailed.setCdid(billdetailed.getCdid());
							shbillbackdetailed.setPackageflag(billdetailed.getPackageflag());
							shbillbackdetailed.setPackageitemid(idText(billdetailed.getPackageitemid()));

							//如线上出单出过，则不再取线下出单时间
							if(!Utils.isListNull(billdetailedskds)){
								for (Billdetailedkds billdetailedkds : billdetailedskds) {
									// Only the first KDS row that was served (iskdsserve 1) is
									// used. Finding it suppresses the MPOS end time below.
									if(String.valueOf(billdetailedkds.getBilldetailedid()).equals(shbillbackdetailed.getBilldetailedinvolveid())
											&& billdetailedkds.getIskdsserve() == 1){
										try {
											if(billbackdetailed.getDbacktime().after(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()))){
												shbillbackdetailed.setMposrunnerend(DateFormatThreadLocal.ymdhms.get().parse(billdetailedkds.getKdsrunnerstart()));
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
										kdsflag = true;
										break ;
									}
								}
							}
							// The MPOS runner end time is copied only when no served KDS record
							// exists for this dish and the return happened after that time.
							if(!kdsflag && shbillbackdetailed.getDbacktime() != null && billdetailed.getMposrunnerend() != null && shbillbackdetailed.getDbacktime().after(billdetailed.getMposrunnerend())){
								shbillbackdetailed.setMposrunnerend(billdetailed.getMposrunnerend());
							}
							//退菜金额提成传到云端时全置为负值
							if(shbillbackdetailed.getPackageflag() == 0){//非套餐子菜
								if(!StringUtils.isEmpty(shbillbackdetailed.getPackageitemid())){
									// A package child line is its price × count plus its weighing
									// surcharge. Practice charges are not included here.
									shbillbackdetailed.setDishesamount(-ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()), billdetailed.getWeightpricea()));
								}else{
									// Weighed items count czcount instead of count, and
									// practicetype chooses the multiplier for the practice charge.
									// With pricea 10, count 2, practiceamount 1 and practicetype
									// 0, the amount is -(20 + 2) = -22.
									shbillbackdetailed.setDishesamount(-ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getIsnoweighing() == 0?billdetailed.getCount():billdetailed.getCzcount()), ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getPracticetype() == 0?billdetailed.getCount():billdetailed.getCzcount())));
								}
							}else{//套餐主菜
								// A package main line carries no price of its own. Its amount is
								// the sum of every detail whose packageitemid points at it.
								double dishesamount = 0;
								for (Billdetailed item : billdetaileds) {
									if(String.valueOf(item.getPackageitemid()).equals(shbillbackdetailed.getBilldetailedinvolveid())){
										dishesamount = ComputeUtil.add(dishesamount, ComputeUtil.add(ComputeUtil.mul(item.getPricea(), item.getCount()), item.getWeightpricea()));
									}
								}
								shbillbackdetailed.setDishesamount(-dishesamount);
							}
							
							break forall1;
						}
					}
				}
				// Tpamount is only set when topping rows exist. Otherwise it keeps the value
				// copied from the source.
				if(!Utils.isListNull(billdetailedtpss)){
					double tpamount = 0;
					// For an ordinary dish, the topping total is the toppings attached directly to
					// it. For a package, it is the toppings of its child lines flagged toppingflag
					// 1. The total is stored negated, like the dish amount.
					if(shbillbackdetailed.getPackageflag() == 0){//非套餐
						for (Billdetailedtps billdetailedtps : billdetailedtpss) {
							if(shbillbackdetailed.getBilldetailedinvolveid().equals(billdetailedtps.getBilldetailedid())){
								tpamount = ComputeUtil.add(tpamount, billdetailedtps.getTpreceivableamount());
							}
						}
					}else if(!Utils.isListNull(billdetaileds)){//套餐
						List<Billdetailed> packitems = billdetaileds.stream().filter(p->String.valueOf(p.getPackageitemid()).equals(shbillbackdetailed.getBilldetailedinvolveid()) && p.getToppingflag() == 1).collect(Collectors.toList());
						for (Billdetailed billdetailed : packitems) {
							for (Billdetailedtps billdetailedtps : billdetailedtpss) {
								if(String.valueOf(billdetailed.getBilldetailedid()).equals(billdetailedtps.getBilldetailedid())){
									tpamount = ComputeUtil.add(tpamount, billdetailedtps.getTpreceivableamount());
								}
							}
						}
					}
					shbillbackdetailed.setTpamount(-tpamount);
				}
				
				//设置最早接受通知时间
				if(!Utils.isListNull(billrecoves)){
					// Keeps the earliest recovetime among type 0 records for the same bill, or
					// null when there is none.
					List<Billrecove> billrecoveList = billrecoves.stream().filter(b->b.getBillid().equals(shbillbackdetailed.getBillid()) && b.getType() == 0).sorted(Comparator.comparing(Billrecove::getRecovetime)).collect(Collectors.toList());
					shbillbackdetailed.setRecovetime(!Utils.isListNull(billrecoveList)?billrecoveList.get(0).getRecovetime():null);
				}
				
				shbillbackdetaileds.add(shbillbackdetailed);
			}
		}
		return shbillbackdetaileds;
	}
	
	
	/**
	 * @Description: 免单详情
	 */
	private List<Shbillfreedetailed> getShBillfreedetaileds(List<Billfreedetailed> billfreedetaileds,List<Bill> bills,List<Billdetailed> billdetaileds){
		List<Shbillfreedetailed> shbillfreedetaileds = new ArrayList<Shbillfreedetailed>();
		if (!Utils.isListNull(billfreedetaileds)) {
			for (Billfreedetailed billfreedetailed : billfreedetaileds) {
				Shbillfreedetailed shbillfreedetailed = new Shbillfreedetailed();
				BeanUtils.copyProperties(billfreedetailed, shbillfreedetailed);
				shbillfreedetailed.setBilldetailedid(idText(billfreedetailed.getBilldetailedid()));
				if(!Utils.isListNull(billdetaileds)){
					forall2:for (Billdetailed billdetailed : billdetaileds) {
						if(billfreedetailed.getBilldetailedid().equals(billdetailed.getBilldetailedid())){
							shbillfreedetailed.setBillid(billdetailed.getBillid());
							if(!Utils.isListNull(bills)){
								for (Bill bill : bills) {
									if(bill.getBillid().equals(shbillfreedetailed.getBillid())){
										shbillfreedetailed.setPaydate(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
										break ;
									}
								}
							}
							shbillfreedetailed.setCzcount(billdetailed.getCzcount());
							shbillfreedetailed.setDishesid(billdetailed.getDishesid());
							shbillfreedetailed.setDnid(billdetailed.getDnid());
							shbillfreedetailed.setRcid(billdetailed.getRcid());
							shbillfreedetailed.setPracticeid(billdetailed.getPracticeid());
							shbillfreedetailed.setDishesname(billdetailed.getDishesname());
							shbillfreedetailed.setIsnoweighing(billdetailed.getIsnoweighing());
							shbillfreedetailed.setWeighdnid(billdetailed.getWeighdnid());
							shbillfreedetailed.setChangnameflag(billdetailed.getChangnameflag());
							shbillfreedetailed.setSendtime(billdetailed.getSendtime());
							shbillfreedetailed.setCdid(billdetailed.getCdid());
							shbillfreedetailed.setPackageflag(billdetailed.getPackageflag());
							shbillfreedetailed.setPackageitemid(idText(billdetailed.getPackageitemid()));
							
							if(shbillfreedetailed.getPackageflag() == 0){//非套餐子菜
								if(!StringUtils.isEmpty(shbillfreedetailed.getPackageitemid())){
									// Unlike return rows, free-dish amounts keep a positive sign.
									shbillfreedetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getCount()), billdetailed.getWeightpricea()));
								}else{
									shbillfreedetailed.setDishesamount(ComputeUtil.add(ComputeUtil.mul(billdetailed.getPricea(), billdetailed.getIsnoweighing() == 0?billdetailed.getCount():billdetailed.getCzcount()), ComputeUtil.mul(billdetailed.getPracticeamount(), billdetailed.getPracticetype() == 0?billdetailed.getCount():billdetailed.getCzcount())));
								}
							}else{//套餐主菜
								double dishesamount = 0;
								for (Billdetailed item : billdetaileds) {
									// For a package main line, its child lines are matched by this
									// detail's own id, not by an involved id.
									if(String.valueOf(item.getPackageitemid()).equals(shbillfreedetailed.getBilldetailedid())){
										dishesamount = ComputeUtil.add(dishesamount, ComputeUtil.add(ComputeUtil.mul(item.getPricea(), item.getCount()), item.getWeightpricea()));
									}
								}
								shbillfreedetailed.setDishesamount(dishesamount);
							}
							break forall2;
						}
					}
				}
				shbillfreedetaileds.add(shbillfreedetailed);
			}
		
		}
		return shbillfreedetaileds;
	}
	
	/**
	 * @Description: 获取会员优惠详情
	 */
	private List<ShbilldetailedMember> getShbilldetailedMember(List<BilldetailedMember> billdetailedMembers,List<Bill> bills,List<Billdetailed> billdetaileds,List<Billpay> billpays){
		List<ShbilldetailedMember> shbilldetailedMembers = new ArrayList<ShbilldetailedMember>();
		if (!Utils.isListNull(billdetailedMembers)) {
			for (BilldetailedMember billdetailedMember : billdetailedMembers) {
				ShbilldetailedMember shbilldetailedMember = new ShbilldetailedMember();
				BeanUtils.copyProperties(billdetailedMember, shbilldetailedMember);
				shbilldetailedMember.setBilldetailedid(idText(billdetailedMember.getBilldetailedid()));
				int benefitflag = 0;
				// If no rule below matches, the item is sent with benefitflag 0 and both amounts
				// 0.
				double benefitamount =0, freebillamount =0;
				if(!Utils.isListNull(billdetaileds)){
					for (Billdetailed billdetailed : billdetaileds) {
						// Every matching detail is applied in turn, so the last match decides
						// dnid, rcid, name and send time.
						if(billdetailedMember.getBilldetailedid().equals(billdetailed.getBilldetailedid())){
							shbilldetailedMember.setDnid(billdetailed.getDnid());
							shbilldetailedMember.setRcid(billdetailed.getRcid());
							shbilldetailedMember.setDishesname(billdetailed.getDishesname());
							shbilldetailedMember.setSendtime(billdetailed.getSendtime());
						}
					}
				}
					
				// The base amount uses the list price pricea. Special-price benefits are measured
				// against it.
				double dishesamount = ComputeUtil.mul(shbilldetailedMember.getPricea(), shbilldetailedMember.getMembernum());
				if(!Utils.isListNull(bills)){
					forall2:for (Bill bill : bills) {
						if(bill.getBillid().equals(shbilldetailedMember.getBillid())){
							shbilldetailedMember.setPaydate(bill.getPaydate());
							// The bill-level discount type sets the starting flag. The labeled
							// break stops at the first bill with the same id.
							if(bill.getDstype() == 1){
								benefitflag = 4;
								benefitamount = ComputeUtil.mul(ComputeUtil.mul(shbilldetailedMember.getPricea(), shbilldetailedMember.getMembernum()),(100 - shbilldetailedMember.getDiscount())/100);
							}
							if(bill.getDstype() == 3){
								benefitflag = 6;
								benefitamount = ComputeUtil.add(ComputeUtil.mul(ComputeUtil.sub(shbilldetailedMember.getPricea(), shbilldetailedMember.getPrice()), shbilldetailedMember.getMembernum()),ComputeUtil.mul(ComputeUtil.mul(shbilldetailedMember.getPrice(),(100 - shbilldetailedMember.getDiscount())/100), shbilldetailedMember.getMembernum()));
							}
							if(bill.getDstype() == 2){
								benefitflag = 5;
								benefitamount = shbilldetailedMember.getFullcutprice();
							}
							break forall2;
						}
					}
				}
				// The per-item flags below override the bill-level discount type chosen above, so
				// their order sets the precedence.
				if(shbilldetailedMember.getFreeflag() == 1){
					benefitflag = 1;
					benefitamount = dishesamount;
				}
				if(shbilldetailedMember.getDandiscountflag() == 1){
					benefitflag = 2;
					benefitamount = ComputeUtil.mul(dishesamount,(100 - shbilldetailedMember.getDiscount())/100);
				}
				if(shbilldetailedMember.getFullcutflag() == 1){
					benefitflag = 5;
					benefitamount = shbilldetailedMember.getFullcutprice();
				}
				// Applies only when no discount is set (100) and the member price differs from the
				// list price. With pricea 30, price 25 and membernum 2, the benefit is 60 - 50 =
				// 10.
				if(shbilldetailedMember.getSpecialoffer() != 1 && shbilldetailedMember.getDiscount() == 100 && ComputeUtil.sub(shbilldetailedMember.getPricea(), shbilldetailedMember.getPrice()) != 0){
					benefitflag = 6;
					benefitamount = ComputeUtil.sub(dishesamount, ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()));
				}
				// Special-offer and member-special-offer items override every flag set above with
				// 7. Because each check reassigns the flag and amount, the last matching check
				// wins.
				if(shbilldetailedMember.getSpecialoffer() == 1 || shbilldetailedMember.getMemberspecialoffer() == 1){//特价菜或会员特价菜
					benefitflag = 7;
					benefitamount = ComputeUtil.sub(dishesamount, ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()));
				}
				//免单时计算被免单的金额
				if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailedMember.getBillid()) && p.getPmid() == 6).count() > 0) {
					// The free-bill amount is only worked out when the bill has a payment with
					// pmid 6 and the item itself is not already free. With a full-cut item priced
					// 25, membernum 2 and fullcutprice 10, it is 50 - 10 = 40.
					if(shbilldetailedMember.getFreeflag() == 0) {
						if(shbilldetailedMember.getFullcutflag() == 1) {//满减优惠
							freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()), shbilldetailedMember.getFullcutprice());
						}else {//折扣
							freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()),ComputeUtil.mul(ComputeUtil.mul(shbilldetailedMember.getPrice(), shbilldetailedMember.getMembernum()),ComputeUtil.sub(100, shbilldetailedMember.getDiscount())/100));
						}
					}
				}
				
				shbilldetailedMember.setBenefitflag(benefitflag);
				shbilldetailedMember.setBenefitamount(benefitamount);
				shbilldetailedMember.setFreebillamount(freebillamount);
				shbilldetailedMembers.add(shbilldetailedMember);
			}
		}
		return shbilldetailedMembers;
	}
	
	/**
	 * @Description: 获取加料详情
	 */
	private List<Shbilldetailedtps> getShbilldetailedtpss(List<Billdetailedtps> billdetailedtpss,List<Billpay> billpays){
		List<Shbilldetailedtps> shbilldetailedtpss = new ArrayList<Shbilldetailedtps>();
		if (!Utils.isListNull(billdetailedtpss)) {
			for (Billdetailedtps billdetailedtps : billdetailedtpss) {
				Shbilldetailedtps shbilldetailedtps = new Shbilldetailedtps();
				BeanUtils.copyProperties(billdetailedtps, shbilldetailedtps);
				double freebillamount = 0;
				//免单时计算被免单的金额
				if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailedtps.getBillid()) && p.getPmid() == 6).count() > 0) {
					if(shbilldetailedtps.getBenefitflag() == 0) {
						freebillamount = ComputeUtil.sub(ComputeUtil.mul(shbilldetailedtps.getTpprice(), shbilldetailedtps.getCount()), shbilldetailedtps.getBenefitamount());
					}
				}
				
				shbilldetailedtps.setFreebillamount(freebillamount);
				shbilldetailedtpss.add(shbilldetailedtps);
			}
		}
		return shbilldetailedtpss;
	}
	
	/**
	 * @Description: 获取加料详情信息
	 */
	private List<ShbilldetailedtpInfo> getShbilldetailedtpInfos(List<BilldetailedtpInfo> billdetailedtpInfos,List<Billpay> billpays){
		List<ShbilldetailedtpInfo> shbilldetailedtpss = new ArrayList<ShbilldetailedtpInfo>();
		if (!Utils.isListNull(billdetailedtpInfos)) {
			for (BilldetailedtpInfo billdetailedtpInfo : billdetailedtpInfos) {
				ShbilldetailedtpInfo shbilldetailedtpInfo = new ShbilldetailedtpInfo();
				BeanUtils.copyProperties(billdetailedtpInfo, shbilldetailedtpInfo);
				//免单时计算被免单的金额
				if(!Utils.isListNull(billpays) && billpays.stream().filter(p->p.getBillid().equals(shbilldetailedtpInfo.getBillid()) && p.getPmid() == 6).count() > 0) {
					// Topping info rows that are already free keep the freebillamount copied from
					// the source. Otherwise it is price minus benefitamount.
					if(shbilldetailedtpInfo.getIsfree() == 0) {
						shbilldetailedtpInfo.setFreebillamount(ComputeUtil.sub(shbilldetailedtpInfo.getPrice(), shbilldetailedtpInfo.getBenefitamount()));
					}
				}
				
				shbilldetailedtpss.add(shbilldetailedtpInfo);
			}
		}
		return shbilldetailedtpss;
	}

    /**
     * 校验要要上传的数据
     *
     * @return boolean
     */
    private boolean validateUploadData(List<CafeteriaDeposit> cafeteriaDeposits, List<RefundRecords> refundRecords, List<BilldetailedPractice> billdetailedPractices, List<DeleteDishes> deleteDishess, List<MemberShipLevelChgBean> memberShipLevelChgBeans, List<Guqinglog> guqinglogs, List<UserSetting> userSettings, List<Takeoutfoodbill> takeoutfoodbills, List<Backtakeoutfoodbill> backtakeoutfoodbills, List<Billshift> billshifts, List<Bill> counterBills, List<Billdetailed> billdetaileds, List<Billdetailedkds> billdetailedskds, List<Billpay> billpays, List<TablePriceChange> tablePriceChanges, List<Billdetailedtmp> billdetailedtmps, List<Billrecoverlog> billrecoverlogs, List<Billrecove> billrecoves, List<Billshiftamount> billshiftamounts, List<Withdrawmoney> withdrawmoneys, List<Billgrantlog> billgrantlogs, List<Billeventtlog> billeventtlogs, List<Tabledirtyturnclean> tabledirtyturncleans, List<Billdetailedhurrylog> billdetailedhurrylogs, List<Billpantry> billpantries, List<Cashbox> cashboxs, List<Billfreedetailed> billfreedetaileds, List<Billbackdetailed> billbackdetaileds, List<Rsvncustomer> rsvncustomers, List<Billorder> billorders, List<Billordertellog> billordertellogs, List<CityPayment> cityPayments, List<InvoiceInfo> invoiceInfos, List<Billlist> invoiceBills, List<Billdetailedlist> invoiceBilldetaileds, List<Dayoverdate> dayoverdates, List<ScrapDish> scrapDishes, List<PaymentRecords> paymentRecords, List<ShSpellfooddetailed> spellfooddetaileds,List<YiDingDeposit> yiDingDeposits,List<YiDing> yidingrecords,List<YiDingDishes> yidingdishes,boolean flag) {
        // Returns true if any list holds at least one row, or if flag was already true on entry.
        // Flag is only ever raised here, never cleared. Null and empty lists count the same and
        // are skipped. Each non-empty list logs its own size line.
        if (!Utils.isListNull(refundRecords)) {
            logger.info("refundRecords数据量------>" + refundRecords.size());
            flag = true;
        }
        if (deleteDishess != null && deleteDishess.size() != 0) {
            logger.info("deleteDishess数据量------>" + deleteDishess.size());
            flag = true;
        }
        if (counterBills != null && counterBills.size() != 0) {
            logger.info("counterBills数据量------>" + counterBills.size());
            flag = true;
        }

        if (takeoutfoodbills != null && takeoutfoodbills.size() != 0) {
            logger.info("takeoutfoodbills数据量------>" + takeoutfoodbills.size());
            flag = true;
        }

        if (backtakeoutfoodbills != null && backtakeoutfoodbills.size() != 0) {
            logger.info("backtakeoutfoodbills数据量------>" + backtakeoutfoodbills.size());
            flag = true;
        }

        if (spellfooddetaileds != null && spellfooddetaileds.size() != 0) {
            logger.info("spellfooddetaileds数据量------>" + spellfooddetaileds.size());
            flag = true;
        }

        if (billdetaileds != null && billdetaileds.size() != 0) {
            logger.info("billdetaileds数据量------>" + billdetaileds.size());
            flag = true;
        }

        if (billdetailedPractices != null && billdetailedPractices.size() != 0) {
            logger.info("billdetailedPractices数据量------>" + billdetailedPractices.size());
            flag = true;
        }

        if (billdetailedskds != null && billdetailedskds.size() != 0) {
            logger.info("billdetailedskds数据量------>" + billdetailedskds.size());
            flag = true;
        }

        if (billpays != null && billpays.size() != 0) {
            logger.info("billpays数据量------>" + billpays.size());
            flag = true;
        }

        if (billdetailedtmps != null && billdetailedtmps.size() != 0) {
            logger.info("billdetailedtmps数据量------>" + billdetailedtmps.size());
            flag = true;
        }

        if (billrecoverlogs != null && billrecoverlogs.size() != 0) {
            logger.info("billrecoverlogs数据量------>" + billrecoverlogs.size());
            flag = true;
        }

        if (billrecoves != null && billrecoves.size() != 0) {
            logger.info("billrecoves数据量------>" + billrecoves.size());
            flag = true;
        }

        if (billpantries != null && billpantries.size() != 0) {
            logger.info("billpantries数据量------>" + billpantries.size());
            flag = true;
        }

        if (tablePriceChanges != null && tablePriceChanges.size() != 0) {
            logger.info("tablePriceChanges数据量------>" + tablePriceChanges.size());
            flag = true;
        }

        if (guqinglogs != null && guqinglogs.size() != 0) {
            logger.info("guqinglogs数据量------>" + guqinglogs.size());
            flag = true;
        }

        if (cashboxs != null && cashboxs.size() != 0) {
            logger.info("cashboxs数据量------>" + cashboxs.size());
            flag = true;
        }

        if (billfreedetaileds != null && billfreedetaileds.size() != 0) {
            logger.info("billfreedetaileds数据量------>" + billfreedetaileds.size());
            flag = true;
        }

        if (billbackdetaileds != null && billbackdetaileds.size() != 0) {
            logger.info("billbackdetaileds数据量------>" + billbackdetaileds.size());
            flag = true;
        }

        if (rsvncustomers != null && rsvncustomers.size() != 0) {
            logger.info("rsvncustomers数据量------>" + rsvncustomers.size());
            flag = true;
        }

        if (billorders != null && billorders.size() != 0) {
            logger.info("billorders数据量------>" + billorders.size());
            flag = true;
        }

        if (billordertellogs != null && billordertellogs.size() != 0) {
            logger.info("billordertellogs数据量------>" + billordertellogs.size());
            flag = true;
        }
        if (cityPayments != null && cityPayments.size() != 0) {
            logger.info("cityPayments数据量------>" + cityPayments.size());
            flag = true;
        }
        if(invoiceBills != null && invoiceBills.size()!=0){
            logger.info("invoiceBills数据量------>" + invoiceBills.size());
            flag = true;
        }
        if(invoiceBilldetaileds != null && invoiceBilldetaileds.size()!=0){
            logger.info("invoiceBilldetaileds数据量------>" + invoiceBilldetaileds.size());
            flag = true;
        }

        if (billshifts != null && billshifts.size() != 0) {
            logger.info("billshifts数据量------>" + billshifts.size());
            flag = true;
        }
        if (billshiftamounts != null && billshiftamounts.size() != 0) {
            logger.info("billshiftamounts数据量------>" + billshiftamounts.size());
            flag = true;
        }
        if (withdrawmoneys != null && withdrawmoneys.size() != 0) {
            logger.info("withdrawmoneys数据量------>" + withdrawmoneys.size());
            flag = true;
        }
        if (billgrantlogs != null && billgrantlogs.size() != 0) {
            logger.info("billgrantlogs数据量------>" + billgrantlogs.size());
            flag = true;
        }
        if (billeventtlogs != null && billeventtlogs.size() != 0) {
            logger.info("billeventtlogs数据量------>" + billeventtlogs.size());
            flag = true;
        }
        if (tabledirtyturncleans != null && tabledirtyturncleans.size() != 0) {
            logger.info("tabledirtyturncleans数据量------>" + tabledirtyturncleans.size());
            flag = true;
        }
        if (billdetailedhurrylogs != null && billdetailedhurrylogs.size() != 0) {
            logger.info("billdetailedhurrylogs数据量------>" + billdetailedhurrylogs.size());
            flag = true;
        }
        if (memberShipLevelChgBeans != null && memberShipLevelChgBeans.size() != 0) {
            logger.info("memberShipLevelChgBeans数据量------>" + memberShipLevelChgBeans.size());
            flag = true;
        }
        if (userSettings != null && userSettings.size() != 0) {
            logger.info("userSettings数据量------>" + userSettings.size());
            flag = true;
        }

        if (invoiceInfos != null && invoiceInfos.size() != 0) {
            logger.info("invoiceInfos数据量------>" + invoiceInfos.size());
            flag = true;
        }

        if (dayoverdates != null && dayoverdates.size() != 0) {
            logger.info("dayoverdates数据量------>" + dayoverdates.size());
            flag = true;
        }
        if (!Utils.isListNull(scrapDishes)) {
            logger.info("scrapDishes数据量------>" + scrapDishes.size());
            // Besides the count, the uuids of every scrap row are joined with commas into one log
            // line, so that line grows with the list.
            logger.info("kds报废数据uuid[{}]", Joiner.on(",").join(scrapDishes.stream().map(o -> o.getUuid()).collect(Collectors.toList())));
            flag = true;
        }

        if (!Utils.isListNull(paymentRecords)) {
            logger.info("paymentRecords数据量------>" + paymentRecords.size());
            flag = true;
        }

        if (!Utils.isListNull(yiDingDeposits)) {
            logger.info("yiDingDeposits数据量------>" + yiDingDeposits.size());
            flag = true;
        }
        if (!Utils.isListNull(yidingrecords)) {
            logger.info("yidingrecords数据量------>" + yidingrecords.size());
            flag = true;
        }
        if (!Utils.isListNull(yidingdishes)) {
            logger.info("yidingdishes数据量------>" + yidingdishes.size());
            flag = true;
        }
        if (!Utils.isListNull(cafeteriaDeposits)) {
            logger.info("cafeteriaDeposits数据量------>" + cafeteriaDeposits.size());
            flag = true;
        }

        return flag;
    }



    /**
     * 实时请求调用供应链接口
     */
    public void toSupplyChain() {
        String paydate;
        //检验OMP配置
        if (cacheService.getOmpSchema() != 0) {
            return;
        }
        //检验供应链接口地址配置
        Configure configure = cacheService.getConfigure();
        //立即退出
        if (configure == null) {
            return;
        }
        // Only logistics type 0 supports real-time outbound; any other type logs and returns.
        if (configure.getLogisticstype() != 0) {
            logger.info("正品贵德_供应链不支持实时出库");
            return;
        }
        String baseurl = configure.getLogisticsbaseurl();
        // The address must be non-empty and start with "http". It is later joined straight onto
        // "basicapi.php", so it has to end with a slash.
        if (StrUtil.isEmpty(baseurl) || !baseurl.startsWith("http")) {
            logger.error("---SUPPLY-CHAIN--未设置供应链地址，或设置的值不正确");
            return;
        }
        try {
            Parametersetting parametersetting = cacheService.getParameterSetting();
            Organizations organizations = cacheService.getOrganizations();
            //如果未设置供应链配置，退出
            if (configure.getLogisticsisopen() == null || configure.getButtmode() == null) {
                return;
            }
            //如果配置中未开启供应链，退出
            if (!"1".equals(configure.getLogisticsisopen()) || !"1".equals(configure.getButtmode())) {
                return;
            }
            //未设置参数，退出
            if (parametersetting == null) {
                return;
            }
            //未开启供应链配置，退出
            if (parametersetting.getIslogisticsopen() != 1) {
                return;
            }

            //获取供应链上传日期
            paydate = carryOverDateService.getDate(1);

            //查询没有上传成功的订单
            List<Bill> billList = billDao.getNoUploadDataForChain(paydate);
            JSONObject orders = new JSONObject();
            List<Bill> bills = new ArrayList<>();
            if (billList != null && billList.size() > 0) {
                //获取费用部方
                List<Costdepartment> costdepartments = costdepartmentDao.getAll();
                // Departments with status 2 are dropped before any order is built.
                costdepartments = costdepartments.stream().filter(cost -> cost.getStatus() != 2).collect(Collectors.toList());
                //是否日结时间 1是 0否
                int isend = 0;
                BillValidate billValidate = billValidateDao.get();
                if (!Objects.isNull(billValidate)) {
                    // isend is 1 only when a validation row exists and its date equals paydate; no
                    // row also gives 0.
                    if (Objects.equals(billValidate.getDate(), paydate)) {
                        isend = 1;
                    }
                }
                for (int j = 0; j < billList.size(); j++) {

                    //订单
                    Bill bill = billList.get(j);

                    //构建订单
                    JSONObject order = createOrder(bill, configure, isend, costdepartments);

                    if (order != null) {
                        // Keys are the bill's position in billList, so a bill that yields no order
                        // leaves a gap. With three bills and a null middle order, the keys are "0"
                        // and "2".
                        orders.put(String.valueOf(j), order);
                        logger.info(
                                "供应链结账上传账单id：" + bill.getBillid());
                    } else {
                        // Bills that give no order are collected and their status is updated right
                        // after the loop. That happens before the post and regardless of its
                        // result.
                        bills.add(bill);
                    }

                }

            }
            //更新账单状态
            updateChainUploadStatus(bills);

            //查询反结账数据，并添加到订单集合中
            int baseIndex = 0;
            List<Integer> integers1 = new ArrayList<>();
            List<CounterCheckout> counterCheckouts = counterCheckoutDao.getNouploadData(paydate);
            if (counterCheckouts != null && counterCheckouts.size() > 0) {
                for (int i = 0; i < counterCheckouts.size(); i++) {
                    // The ids are kept so these rows are flagged only after the remote side
                    // reports success.
                    integers1.add(Integer.valueOf(counterCheckouts.get(i).getId()));
                    //每一次位移
                    baseIndex = orders.size() - 1;
                    while (orders.containsKey(String.valueOf(baseIndex + 1))) {
                        baseIndex++;
                    }
                    // Each row goes under the first free key from orders.size() up; with entries
                    // under "0", "1" and "2", the next lands under "3". The stored order data is
                    // sent as it is, not rebuilt.
                    orders.put(String.valueOf(baseIndex + 1), counterCheckouts.get(i).getOrderdata());

                    logger.info("反结上传失败数据表md_countercheckout的id：" + counterCheckouts.get(i).getId());
                }
            }


            // front is the current time in milliseconds. sign is the MD5 of front followed by the
            // API password. Both go in the body, and the password itself is not sent.
            String front = String.valueOf(System.currentTimeMillis());
            String sign = Utils.toMd5(front + configure.getLogisticsapipwd());
            //调用请求接口，
            StringBuffer url = new StringBuffer();
            url.append(baseurl);
            url.append("basicapi.php?do=orderInfo&type=add&apikey=");
            url.append(configure.getLogisticsapikey());
            url.append("&sid=");
            // A null organizations fails here and ends in the outer catch, so nothing is posted in
            // that run.
            url.append(organizations.getOgnid());
            url.append("&day=");
            url.append(paydate);
            //有订单数据在上传
            if (orders.size() > 0) {
                Organizations finalOrganizations = organizations;
                // The post runs on the pool, so toSupplyChain returns before the result is known.
                // Exceptions thrown inside this block are not caught by the outer catch.
                threadPoolTaskExecutor.execute(() -> {
                    //地址中含有apikey，日志只记录基础地址
                    logger.info("供应链结账上传日期：" + paydate + "，地址：" + baseurl);
                    //参数map
                    Map<String, String> reqparams = new HashMap<>();
                    reqparams.put("front", front);
                    reqparams.put("sign", sign);
                    reqparams.put("arr", orders.toString());
                    String logisticsResult = HttpClientUtils.closeablePost(url.toString(), reqparams);
                    logger.info("供应链结账订单实时上传，供应链返回结果：" + logisticsResult);
                    ObjectMapper mapper = new ObjectMapper();
                    Map<String, Object> chainResultMap = null;
                    try {
                        if (logisticsResult != null) chainResultMap = mapper.readValue(logisticsResult, Map.class);
                        else logger.info("供应链结账实时出库上传失败");

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Success needs code equal to the string "1" and success true. Only then are
                    // the bills and the saved counter-checkout ids updated.
                    if (chainResultMap != null && "1".equals(chainResultMap.get("code")) && (boolean) chainResultMap.get("success")) {
                        logger.info("供应链结账实时出库上传成功");
                        // This passes the whole billList, including bills already updated after
                        // the loop for having no order.
                        updateChainUploadStatus(billList);
                        if (integers1.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("list", integers1);
                            counterCheckoutDao.updateuploadStatus(map);
                        }
                    } else {
                        String info = "";
                        // A null map means either no response or a body that could not be read as
                        // JSON.
                        if (chainResultMap == null) {
                            info = "供应链服务已停止，请联系供应链相关人员！";
                        } else {
                            // desc takes precedence over msg. With neither present, info stays
                            // empty and no message is sent.
                            info = chainResultMap.get("desc") == null
                                    ? chainResultMap.get("msg") == null ? "" : chainResultMap.get("msg").toString()
                                    : chainResultMap.get("desc").toString();
                        }
                        if (Utils.isNullOrEmpty(info)) {
                            logger.info("发送钉钉消息info为空，暂不发送此消息!");
                        } else {
                            sendToDingdingForChainOrders(finalOrganizations, "门店名称：" + finalOrganizations.getOgnname() + "供应链实时结账账单上传失败，\r\n错误信息：" + info + "\r\n云端IP:" + PathUtil.getWebUrl() + "上传日期:" + paydate);
                        }
                    }

                });
            }
        } catch (Exception e) {
            // Exceptions inside the try, up to the hand-off to the pool, are logged and swallowed,
            // so callers never see them.
            logger.info("实时出库上传供应链订单数据失败，", e);
        }
    }

    /**
     * 批量更新供应链结账上传状态
     */
    private void updateChainUploadStatus(List<Bill> billList) {
        // Null or empty input does nothing.
        if (billList == null || billList.size() == 0) return;
        //按账期分组更新
        Map<Integer, List<Bill>> billsMap = billList.stream().collect(Collectors.groupingBy(Bill::getPaylines));
        for (Integer paylines : billsMap.keySet()) {
            List<String> billids = billsMap.get(paylines).stream().map(Bill::getBillid).collect(Collectors.toList());
            if (!Utils.isListNull(billids)) {
                billDao.updateChainuploadStatus(paylines, billids);
            }
        }

    }

    /*
     * Collects order and non-order data for cloud upload. It also repairs bills whose upload status is
     * negative and builds price-change records.
     */

    void sendToDingdingForChainOrders(Organizations organizations, String msg) {
        String message = "【供应链结账实时上传异常】" + "\r\n"
                + (organizations == null ? "" : (organizations.getMerchantname() != null ? organizations.getMerchantname() : organizations.getOgnname()) + "-" + organizations.getOgnname() + "[" + organizations.getOgnno() + "]") + "\r\n"
                + "异常信息:" + "\r\n"
                + msg;
        // 转义后放入JSON字符串
        String content = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
        // The message is spliced into a hand-built JSON string, so backslashes are escaped before
        // quotes and line breaks. Escaping them later would double the backslashes the other
        // replacements add. The post goes to the DingTalk robot webhook as a plain text message.
        HttpClientUtils.toCloseablePost(ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"), "{ \"msgtype\": \"text\", \"text\": {\"content\": \"" + content + "\"}}");
    }

    List<ChangePriceRecords> getUploadChangerecords(Bill bill, List<Billdetailed> billdetaileds) {
        List<ChangePriceRecords> changePriceRecordsList = new ArrayList<>();
        // A null or empty list returns an empty list without any database access.
        if (billdetaileds == null || billdetaileds.size() <= 0) {
            return changePriceRecordsList;
        }
        for (Billdetailed billdetailed : billdetaileds) {
            // A record is produced only for lines flagged as price-changed whose original price is
            // non-zero and differs from the current price. All other lines are ignored.
            if (billdetailed.getChangpriceflag() != 1 || billdetailed.getOriginalprice() == 0 || billdetailed.getOriginalprice().doubleValue() == billdetailed.getPrice()) {
                continue;
            }
            ChangePriceRecords changePriceRecords = new ChangePriceRecords();
            changePriceRecords.setAcceptuser(billdetailed.getAcceptuser());
            changePriceRecords.setBilldetailedid(billdetailed.getBilldetailedid());
            changePriceRecords.setDishesid(billdetailed.getDishesid());
            // Weighed items take their quantity from czcount rather than count.
            if (billdetailed.getIsnoweighing() == 1) {
                changePriceRecords.setCount(billdetailed.getCzcount());
            } else {
                changePriceRecords.setCount(billdetailed.getCount());
            }
            changePriceRecords.setBillid(billdetailed.getBillid());
            changePriceRecords.setBillno(bill.getBillno());
            // A renamed dish takes its name from the temporary detail row, while the dish number
            // still comes from the dish table.
            if (billdetailed.getChangnameflag() == 1) {
                changePriceRecords.setChangnameflag(1);
                Billdetailedtmp billdetailedtmp = billdetailedtmpDao.get(billdetailed.getBilldetailedid());
                if (billdetailedtmp != null) {
                    changePriceRecords.setDishesname(billdetailedtmp.getDishesname());
                }
                Dishes dishes = dishesDao.get(billdetailed.getDishesid());
                if (dishes != null) {
                    changePriceRecords.setDishesno(dishes.getDishesno());
                }
            } else {
                changePriceRecords.setChangnameflag(0);
                Dishes dishes = dishesDao.get(billdetailed.getDishesid());
                if (dishes != null) {
                    changePriceRecords.setDishesname(dishes.getDishesname());
                    changePriceRecords.setDishesno(dishes.getDishesno());
                }
            }
            changePriceRecords.setChecktime(bill.getPaytime());
            changePriceRecords.setOpentime(bill.getDatetime());
            changePriceRecords.setOgnid(bill.getOgnid());
            changePriceRecords.setPricea(billdetailed.getPrice());
            changePriceRecords.setPrice(billdetailed.getOriginalprice());
            changePriceRecords.setCreateuser(billdetailed.getUseepid());
            changePriceRecords.setTableid(bill.getTableid());
            // Example: a count of 2 and a pricea of 15 give a totalprice of 30.
            changePriceRecords.setTotalprice(changePriceRecords.getCount() * billdetailed.getPricea());
            ChangePriceRecords priceRecords = changePriceRecordsDao.getChangePriceRecords(billdetailed.getOgnid(), billdetailed.getBilldetailedid());
            if (priceRecords != null) {
                // An existing record is overwritten only when its checktime is earlier than this
                // bill's pay time. Otherwise the stored record is returned unchanged, so a later
                // bill state is never replaced by an earlier one.
                if (priceRecords.getChecktime().before(changePriceRecords.getChecktime())) {
                    changePriceRecordsDao.update(changePriceRecords);
                    changePriceRecordsList.add(changePriceRecords);
                } else {
                    changePriceRecordsList.add(priceRecords);
                }
            } else {
                changePriceRecordsDao.insert(changePriceRecords);
                changePriceRecordsList.add(changePriceRecords);
            }
        }
        return changePriceRecordsList;
    }


    /**
     * Synchronized so that two repair runs cannot reprice and re-publish the same bill
     * concurrently.
     */
    @Override
    @NotTransactional
    public synchronized Map<String, Object> reapirOrder() {
        List<Bill> bills = billDao.getNoUploadNoLimit();
        for (Bill bill : bills) {
            // Only bills with a negative upload status are repaired. A bill with no detail rows or
            // no payment rows keeps its negative status and is retried on the next call.
            if (bill.getUploadstatus() >= 0) continue;
            List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
            List<Billpay> billpays = billpayDao.getByBillid(bill.getBillid());
            if (!Utils.isListNull(billdetaileds) && !Utils.isListNull(billpays)) {
                // Package parents are repriced from their child lines before doBillPriceForUpload
                // runs, so the bill totals are computed from the recalculated items. A child
                // belongs to a parent when its packageitemid equals the parent's billdetailedid.
                billdetaileds.stream().filter(i -> i.getPackageflag() == 1).forEach(o2 -> billPriceService.conculatePackItemPrice(o2, billdetaileds.stream().filter(i -> i.getPackageitemid() != null && i.getPackageitemid().equals(o2.getBilldetailedid())).collect(Collectors.toList()), 0));
                checkOutService.doBillPriceForUpload(bill, billdetaileds, billpays);
                // The status is reset to 0 before the bill is saved. The event is published only
                // after the details and the bill are persisted, so listeners read the repaired
                // data.
                bill.setUploadstatus(0);
                billdetaileds.stream().forEach(o -> billdetailedDao.update(o));
                billDao.update(bill);
                applicationContext.publishEvent(new CreateOrderEvent(this, bill.getBillid(), 1));
            }
        }
        // The result is always success, even when some bills were skipped.
        Map<String, Object> map = new HashedMap();
        map.put("code", "0");
        map.put("msg", "成功");
        return map;
    }

    @Override
    @NotTransactional
    public Map<String, Object> uploadDataForCheckOut(boolean spiltUploadFlag) {
        Map<String, Object> resultMap = new HashMap<>();
        // When bill upload is switched off in configuration, the method reports success without
        // uploading anything.
        if ("false".equals(ConfUtil.BILL_UPLOAD)) {
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }
        // The 10-second throttle applies only to regular uploads. An upload triggered by closing a
        // shift always runs.
        if (!spiltUploadFlag && this.checkLastUploadTime()) {
            logger.info("uploaded in 10 seconds,skip");
            resultMap.put("code", "0");
            resultMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resultMap;
        }

        int commitType = 0;
        Merchantsorgstatus merchantsorgstatus = null;
        merchantsorgstatus = merchantsorgstatusDao.get(1);

        String uuid = IdUtil.randomUUID();

        // A missing status row with id 1 means nothing has been uploaded yet, so commitType stays
        // 0 for a full upload. Once the row exists, commitType is 1 for incremental uploads.
        if (merchantsorgstatus == null) {
            //首次上传
            logger.info(uuid + "首次上传-->");
            merchantsorgstatus = new Merchantsorgstatus();
            merchantsorgstatus.setType(1);
            merchantsorgstatus.setOrgstatus(1);
            merchantsorgstatus.setMerchantsstatus("");
            merchantsorgstatus.setPaytime(billgrantlogDao.getMaxId());
            merchantsorgstatus.setGuqingtime(guqinglogDao.getMaxTime());
        } else {
            //提交的最后的一条数据
            merchantsorgstatus.setPaytime(billgrantlogDao.getMaxId());
            merchantsorgstatus.setGuqingtime(guqinglogDao.getMaxTime());
            //之后所有的上传都是增量上传
            commitType = 1;
        }
        merchantsorgstatus.setCouponFlag(spiltUploadFlag);
        if (spiltUploadFlag) {
            logger.info(uuid + " 关班触发非订单数据上传开始");
            // Tasks that failed earlier are reset before the shift-close upload, so they are
            // included in this run.
            uploadTaskService.resetFailTask();
            resultMap = this.dataToCloud(uuid, commitType, merchantsorgstatus, PathUtil.getWebUrl(), PathUtil.getGatewayUrl(), null);
            logger.info(uuid + " 关班触发非订单数据上传结束");
        } else {
            resultMap = this.dataToCloud(uuid, commitType, merchantsorgstatus, PathUtil.getWebUrl(), PathUtil.getGatewayUrl(), null);
        }
        // Only a missing or non-zero code is logged.
        if (resultMap.get("code") == null
                || !"0".equals(resultMap.get("code").toString())) {
            logger.info(uuid + "非订单数据上传完成;code:{} msg:{}", resultMap.get("code"), resultMap.get("msg"));
        }

        return languageDicService.messageSourceUtil("", resultMap);
    }

    // 距上次非订单上传不足10秒时返回true, 否则记录本次时间
    private boolean checkLastUploadTime() {
        long now = System.currentTimeMillis();
        // NOT_BILL_LAST_UPLOAD starts at -1, so the first call always passes. The gap must be
        // strictly over 10 seconds: last=1000 ms and now=11000 ms gives 10.0 s, which is skipped,
        // while now=12000 ms gives 11.0 s, which records 12000 and lets the upload run.
        if ((now - NOT_BILL_LAST_UPLOAD) / 1000F > 10F) {
            NOT_BILL_LAST_UPLOAD = now;
            return false;
        }
        return true;
    }

    @NotTransactional
    public BillDataBean queryBillData(String billId, Bill bill) {
        BillDataBean billDataBean = new BillDataBean();
        if (bill == null) {
            bill = billDao.get(billId);
            if (bill == null) {
                billDataBean.setBill(null);
                return billDataBean;
            }
        }
        billId = bill.getBillid();

        List<String> billStrs = new ArrayList<String>();
        billStrs.add(billId);
        List<Billdetailed> billdetaileds = billdetailedDao.getDataForCloud(billStrs);
        List<Billpay> billpays = billpayDao.getDataForCloud(billStrs);
        List<Bill> bills = new ArrayList<>();
        bills.add(bill);
        // 取第一个自助餐账单的id和单号
        String buffetbillids = bill.getBuffetbillids();
        if (StrUtil.isNotEmpty(buffetbillids)) {
            // Only the first id of the comma-separated buffet list is used, and its bill number is
            // copied onto this bill. This happens before filtering, so a bill that is then dropped
            // still carries these fields.
            String buffetbillid = buffetbillids.split(",")[0];
            if (StrUtil.isNotEmpty(buffetbillid)) {
                bill.setBuffetbillid(buffetbillid);
                Bill buffetBill = billDao.get(buffetbillid);
                if (buffetBill != null) {
                    bill.setBufferbillno(buffetBill.getBillno());
                }
            }
        }

        List<String> billpayIds = billpays.stream().map(Billpay::getBillid).collect(Collectors.toList());
        // A bill with no payment rows is dropped.
        bills.removeAll(bills.stream().filter(billTemp -> !billpayIds.contains(billTemp.getBillid())).collect(Collectors.toList()));
        List<String> billItemIds = billdetaileds.stream().map(Billdetailed::getBillid).collect(Collectors.toList());
        //消费不为0且没有明细的过滤掉
        bills.removeAll(bills.stream().filter(billTemp -> billTemp.getConsume() != 0 && !billItemIds.contains(billTemp.getBillid())).collect(Collectors.toList()));
        if (CollUtil.isEmpty(bills)) {
            billDataBean.setBill(null);
            return billDataBean;
        }
        //拼接信息
        List<ShSpellfooddetailed> spellfooddetaileds = spellfooddetailedDao.getUploadToCloudData(billStrs);
        //加料表
        List<Billdetailedtps> billdetailedtps = billdetailedToppingDao
                .getTpsForUpload(billStrs);
        List<BilldetailedtpInfo> billdetailedtpInfo = billdetailedToppingDao
                .getTpInfoForUpload(billStrs);
        List<BilldetailedMember> billdetailedMembers = billdetailedMemberDao
                .getDataForCloud(billStrs);
        List<Billdetailedkds> billdetailedskds = billdetailedkdsDao
                .getUploadData(billStrs);
        List<Billrecove> billrecoves = billrecoveDao.getDataForCloud(billStrs);
        List<Billrecoverlog> billrecoverlogs = billrecoverlogDao
                .getDataForCloud(billStrs);
        List<String> billdetailedlist = billdetailedDao
                .getBilldetailedidForCloud(billStrs);
        List<TablePriceChange> tablePriceChanges = tablePriceChangeDao
                .getDataForCloud(billStrs);
        List<Billeventtlog> billeventtlogs = billeventtlogDao.getDataForCloud(billStrs);
        List<InvoiceInfo> billinvoiceinfoList = billDao.toCloudData(billStrs, null);

        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = takeOutFoodBillPayInfoDao.getByBillid(bill.getBillid());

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
        //发票信息
        billDataBean.setBillinvoiceinfoList(billinvoiceinfoList);
        //外卖结账单支付信息
        billDataBean.setTakeOutFoodBillPayInfos(takeOutFoodBillPayInfos);

        List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();
        List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();
        List<Billpantry> billpantries = new ArrayList<>();
        List<Billfreedetailed> billfreedetaileds = new ArrayList<>();
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        List<BilldetailedPractice> billdetailedPractices = new ArrayList<>();
        // Detail-level tables are queried only when detail ids exist. Otherwise each list stays
        // empty, so the bean never holds null for these fields.
        if (!(billdetailedlist == null || billdetailedlist.size() == 0)) {
            billdetailedtmps = billdetailedtmpDao
                    .getDataForCloud(billdetailedlist);
            billdetailedhurrylogs = billdetailedhurrylogDao
                    .getDataForCloud(billdetailedlist);
            billpantries = billpantryDao.getDataForCloud(billdetailedlist);
            billfreedetaileds = billfreedetailedDao
                    .getDataForCloud(billdetailedlist);
            billbackdetaileds = billbackdetailedDao
                    .getDataForCloud(billdetailedlist);
            billdetailedPractices = billdetailedPracticeDao
                    .getDataForCloud(billdetailedlist);
        }
        billDataBean.setBilldetailedtmps(billdetailedtmps);
        billDataBean.setBilldetailedhurrylogs(billdetailedhurrylogs);
        billDataBean.setBillpantries(billpantries);
        billDataBean.setBillfreedetaileds(billfreedetaileds);
        billDataBean.setBillbackdetaileds(billbackdetaileds);
        billDataBean.setBilldetailedPractices(billdetailedPractices);

        return billDataBean;
    }

    /**
     * Serialises one bill and its related records into the JSON uploaded to the cloud. Returns
     * null when billData or its bill is null, and also when any step throws, since the exception
     * is only logged.
     */
    private String orderToJson(BillDataBean billData) {
        if (billData == null || billData.getBill() == null) {
            return null;
        }
        List<MemberShipLevelChgBean> memberShipLevelChgBeans = new ArrayList<>();
        List<Guqinglog> guqinglogs = new ArrayList<>();
        List<UserSetting> userSettings = new ArrayList<>();
        List<Takeoutfoodbill> takeoutfoodbills = new ArrayList<>();
        List<Backtakeoutfoodbill> backtakeoutfoodbills = new ArrayList<>();
        List<Billshift> billshifts = new ArrayList<>();
        List<Dayoverdate> dayoverdates = new ArrayList<>();
        List<DeleteDishes> deleteDishess = new ArrayList<>();
        List<ScrapDish> scrapDishes = new ArrayList<>();
        List<RefundRecords> refundRecords = new ArrayList<>();
        List<CityPayment> cityPayments = new ArrayList<>();
        List<Withdrawmoney> withdrawmoneys = new ArrayList<>();
        List<Cashbox> cashboxs = new ArrayList<>();
        List<Billgrantlog> billgrantlogs = new ArrayList<>();
        List<PaymentRecords> paymentRecords = new ArrayList<>();
        List<BillDiscount> bill_discounts = new ArrayList<>();
        List<Bill> counterBills = new ArrayList<>();
        List<BilldetailedPractice> billdetailedPractices = new ArrayList<>();
        List<Billdetailedtmp> billdetailedtmps = new ArrayList<>();
        List<Billshiftamount> billshiftamounts = new ArrayList<>();
        List<Tabledirtyturnclean> tabledirtyturncleans = new ArrayList<>();
        List<Billdetailedhurrylog> billdetailedhurrylogs = new ArrayList<>();
        List<Billpantry> billpantries = new ArrayList<>();
        List<Billfreedetailed> billfreedetaileds = new ArrayList<>();
        List<Billbackdetailed> billbackdetaileds = new ArrayList<>();
        List<Rsvncustomer> rsvncustomers = new ArrayList<>();
        List<Billorder> billorders = new ArrayList<>();
        List<Billordertellog> billordertellogs = new ArrayList<>();
        List<BilldetailedMember> billdetailedMembers = new ArrayList<>();
        List<Billdetailed> billdetaileds = new ArrayList<>();
        List<Billdetailedkds> billdetailedskds = new ArrayList<>();
        List<Billpay> billpays = new ArrayList<>();
        List<TablePriceChange> tablePriceChanges = new ArrayList<>();
        List<Billrecoverlog> billrecoverlogs = new ArrayList<>();
        List<Billrecove> billrecoves = new ArrayList<>();
        List<Billeventtlog> billeventtlogs = new ArrayList<>();
        List<Id> idList = new ArrayList<>();
        List<ChangePriceRecords> changePriceRecordss = new ArrayList<>();
        List<InvoiceInfo> invoiceInfos = new ArrayList<>();
        List<ShSpellfooddetailed> spellfooddetaileds = billData.getSpellfooddetaileds();
        List<Billdetailedtps> billdetailedtps = billData.getBilldetailedtps();
        List<BilldetailedtpInfo> billdetailedtpInfo = billData.getBilldetailedtpInfo();
        List<String> billdetailedlist = new ArrayList<>();
        /*
         * 账单id列表
         */
        List<String> billStrs = new ArrayList<>();


        List<Bill> bills = new ArrayList<>();
        List<Billlist> invoiceBills = new ArrayList<>();
        List<Billdetailedlist> invoiceBilldetaileds = new ArrayList<>();
        List<TakeOutFoodBillPayInfo> takeOutFoodBillPayInfos = new ArrayList<>();
        List<CafeteriaDeposit> cafeteriaDeposits = new ArrayList<>();
        try {

            Bill bill = billData.getBill();
            bills.add(bill);
            // In GBK a character takes one or two bytes, so a GBK length over 300 means more than
            // 150 characters and the substring cannot run past the end. For example, 200 Chinese
            // characters measure 400 bytes and are cut to 150 characters, at most 300 bytes.
            if (Utils.getGBKLength(bill.getMessage()) > 300){
                bill.setMessage(bill.getMessage().substring(0, 150));
            }

            // A null or 0 notype leaves the bill unchanged. Type 1 copies the fast-food number
            // into rbillno, and type 2 copies it into tainumber.
            if ((bill.getNotype() != null && bill.getNotype() != 0)) {
                if (bill.getNotype() == 1) {
                    bill.setRbillno(bill.getFastfoodno());
                }
                if (bill.getNotype() == 2) {
                    bill.setTainumber(bill.getFastfoodno());
                }
            }

            // 账单号以3开头时,包装费转入餐盒费并从消费金额中扣除
            if ("3".equals(bill.getBillno().substring(0, 1))) {
                if (bill.getPacking() != 0 ) {
                    bill.setBoxtotalamount(bill.getPacking());
                    bill.setConsume(ComputeUtil.sub(bill.getConsume(), bill.getPacking()));
                }
            }

            billStrs.add(bill.getBillid());
            // billStrs always holds the bill id added just above, so this branch is the one that
            // runs.
            if (!Utils.isListNull(billStrs)) {
                // 拼单明细
                spellfooddetaileds = billData.getSpellfooddetaileds();

                // 账单详情
                billdetaileds = billData.getBilldetaileds();

                // 账单支付
                billpays = billData.getBillpays();

                takeOutFoodBillPayInfos = billData.getTakeOutFoodBillPayInfos();

                // 账单加料
                billdetailedtps = billData.getBilldetailedtps();

                // 账单加料详情
                billdetailedtpInfo = billData.getBilldetailedtpInfo();

                // 账单优惠
                bill_discounts = billData.getBill_discounts();

                // 账单详情会员
                billdetailedMembers = billData.getBilldetailedMembers();

                // 账单详情KDS
                billdetailedskds = billData.getBilldetailedskds();

                billrecoves = billData.getBillrecoves();
                billrecoverlogs = billData.getBillrecoverlogs();

                // The detail ids gathered here decide below whether the detail-dependent records
                // are loaded at all.
                if (billdetaileds != null && billdetaileds.size() > 0) {
                    // 账单详情id
                    billdetailedlist.addAll(billdetaileds.stream().map(Billdetailed::getBilldetailedid).map(String::valueOf).collect(Collectors.toList()));
                }

                // 改价
                tablePriceChanges = billData.getTablePriceChanges();

                // 事件
                billeventtlogs = billData.getBilleventtlogs();

                // 账单发票信息
                List<InvoiceInfo> billinvoiceinfoList = billData.getBillinvoiceinfoList();
                if (billinvoiceinfoList != null && billinvoiceinfoList.size() > 0) {
                    invoiceInfos.addAll(billinvoiceinfoList);
                }

                // 将小写字段的值复制到对应的驼峰字段
                if (billdetaileds != null && billdetaileds.size() > 0) {
                    // This must happen before serialisation so that both the lowercase and the
                    // camel-case fields carry the same values in the JSON.
                    for (Billdetailed billdetailed : billdetaileds) {
                        // 商品ID
                        billdetailed.setDsId(billdetailed.getDsid());

                        // 再来一单优惠
                        billdetailed.setBuyAgainDiscount(billdetailed.getBuyagaindiscount());

                        // 再来一单标识
                        billdetailed.setBuyAgainFlag(billdetailed.getBuyagainflag());
                    }
                }

                // 包装费写入餐盒费
                for (Billrecove billrecove : billrecoves) {
                    billrecove.setBoxtotalamount(billrecove.getPacking());
                }


                // 处理加料数据
                toppingUploadDo(bills, billdetailedtps, billdetailedtpInfo);
            } else {
                billpays = new ArrayList<>();
                bills = new ArrayList<>();
                billdetaileds = new ArrayList<>();
            }

            // With no bill details, the temporary details, hurry logs, pantry, free and back
            // details, practices and price-change records all stay as empty lists.
            if (billdetailedlist != null && billdetailedlist.size() != 0) {
                // 账单详情 临时
                billdetailedtmps = billData.getBilldetailedtmps();

                // 催菜日志
                billdetailedhurrylogs = billData.getBilldetailedhurrylogs();

                // 备菜信息
                billpantries = billData.getBillpantries();

                // 免单信息
                billfreedetaileds = billData.getBillfreedetaileds();

                billbackdetaileds = billData.getBillbackdetaileds();

                // 账单详情做法
                billdetailedPractices = billData.getBilldetailedPractices();

                // 获取改价记录
                changePriceRecordss = getUploadChangerecords(bill,billdetaileds);
            }

            Organizations organizations = cacheService.getOrganizations();

            // Arguments are positional and must follow the parameter order of getDataToCloudBean.
            // Categories this path does not upload are passed as the empty lists created above, so
            // they serialise as empty arrays rather than being left out.
            DataToCloudBean dataToCloudBean = getDataToCloudBean(new ArrayList<>(),
                    cafeteriaDeposits,
                    takeOutFoodBillPayInfos,
                    bill_discounts,
                    null,
                    refundRecords,
                    billdetailedPractices,
                    organizations,
                    deleteDishess,
                    memberShipLevelChgBeans,
                    guqinglogs,
                    userSettings,
                    bills,
                    takeoutfoodbills,
                    backtakeoutfoodbills,
                    billshifts,
                    billdetailedMembers,
                    counterBills,
                    billdetaileds,
                    billdetailedskds,
                    billpays,
                    tablePriceChanges,
                    billdetailedtmps,
                    billrecoverlogs,
                    billrecoves,
                    billshiftamounts,
                    withdrawmoneys,
                    billgrantlogs,
                    billeventtlogs,
                    tabledirtyturncleans,
                    billdetailedhurrylogs,
                    billpantries,
                    cashboxs,
                    billfreedetaileds,
                    billbackdetaileds,
                    rsvncustomers,
                    billorders,
                    billordertellogs,
                    cityPayments,
                    idList,
                    changePriceRecordss,
                    invoiceInfos,
                    new ArrayList<>(),
                   new ArrayList<>(), invoiceBills, invoiceBilldetaileds,
                    dayoverdates, scrapDishes, billdetailedtps, billdetailedtpInfo,
                    paymentRecords,spellfooddetaileds, new ArrayList<>(),new ArrayList<>(),new ArrayList<>());
            // Every Date field in the output uses this pattern, for example "2020-01-01 08:00:00".
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            for (Shbill shbill : dataToCloudBean.getBills()){
                OmpOrder ompOrder = null ;

                // An OmpOrder carried in billData takes precedence. Otherwise the order is looked
                // up by the source bill's omporderuuid, and that same uuid is used for every
                // Shbill.
                if (billData.getOmpOrder() != null){
                    ompOrder = billData.getOmpOrder();
                } else {
                    ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
                }
                // Without an OmpOrder, the Shbill is sent without omp_billid and omp_billno.
                if (ompOrder == null){
                    continue;
                }

                shbill.setOmp_billid(ompOrder.getOmp_billid());
                shbill.setOmp_billno(ompOrder.getBill_num());

            }
            return gson.toJson(dataToCloudBean);
        } catch (Exception e) {
            // The failing bill is logged, and the caller gets null just as it does for missing
            // input.
            logger.error("订单({})转Json失败",billData.getBill(), e);
        }
        return null;
    }

    /*
     * Builds the JSON payload that sends a bill and its child records to the OMP side. Local bill,
     * detail and staff ids are rewritten to OMP ones, and the local values are kept under pz_ keys.
     */


    /**
     * Parses orderJson into a DataToCloudBean and gives every bill the OMP bill id and bill_num.
     * Child rows receive the new bill and detail ids, and most also get new random ids. Dates are
     * formatted as strings. The parsed bean's objects are mutated in place while the payload is
     * built.
     */
    @Override
    public String getOmpUploadOrder(int ompSchema, BillDataBean billData, String orderJson) {
        // A zero ompSchema returns null before the payload is parsed or any lookup runs.
        if (ompSchema == 0) {
            return null;
        }
        // Dates inside orderJson must follow this pattern to parse into the bean's Date fields, or
        // fromJson throws.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        DataToCloudBean finalDataToCloudBean = gson.fromJson(orderJson, DataToCloudBean.class);
        Organizations organizations = cacheService.getOrganizations();
        Bill bill = billData.getBill();
        List<BillDiscount> bill_discounts = billData.getBill_discounts();
        // Users are loaded once, and every getUseridForOMP call below searches this list.
        List<Userinfo> userinfos = userinfoDao.getAll();

        ThirdMorgInfo thirdMorgInfo = cacheService.getThirdMorgInfo();
        // Without the third-party ids nothing is built, and null is returned.
        if (thirdMorgInfo == null) {
            logger.info("订单数据上传 基础数据 商户/品牌/门店的uuid为空 禁止上传");
            return null;
        }
        String thirdMerchantid = thirdMorgInfo.getMerchantid();
        String thirdBrandid = thirdMorgInfo.getThirdbrandid();
        String thirdOgnid = thirdMorgInfo.getThridognid();

        // The local merchant id is always 1. Brand and ognid come from the cached Organizations.
        int pzMerchantid = 1;
        int pzBrandid = organizations.getBrandid();
        int pzOgnid = organizations.getOgnid();

        JSONObject uploadObj = new JSONObject();
        JSONArray shBillArr = new JSONArray();

        // The 0000 table is looked up once for all bills. When it does not exist, no bill is
        // marked as not opened.
        Table table = tableDao.getByTableno("0000");


        // The loop walks every bill in the parsed payload, but oldBillid always comes from
        // billData's bill. Every pass therefore filters child records by the same local bill id
        // and maps them to the same OMP order. Each pass also puts its child arrays into uploadObj
        // under fixed keys, replacing what an earlier pass stored there. Only shBillArr
        // accumulates across passes.
        for (Shbill shbill : finalDataToCloudBean.getBills()) {
            String oldBillid = bill.getBillid();
            OmpOrder ompOrder = null;
            // The order carried in billData wins. The database lookup by the bill's omporderuuid
            // is only the fallback.
            if (billData.getOmpOrder() != null) {
                ompOrder = billData.getOmpOrder();
            } else {
                ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
            }

            // When no OMP order is found, the whole upload is abandoned and null is returned.
            // Bills already built in earlier passes are discarded.
            if (ompOrder == null) {
                logger.info("OMP方订单id不存在 禁止上传");
                return null;
            }

            String newBillid = ompOrder.getOmp_billid();
            // An empty OMP father bill id is sent as null rather than "".
            String newFatherbillid = ompOrder.getOmp_fatherbillid() != null
                    && !"".equals(ompOrder.getOmp_fatherbillid())
                    ? ompOrder.getOmp_fatherbillid() : null;

            shbill.setBillid(newBillid);

            // 更改折扣类型备注
            if (shbill.getDstype() == 4) {
                // Discount type 4 is sent as 5 with its amount unchanged. Types 6 and 7 are
                // handled below, and any other type passes through as it is.
                shbill.setDstype(5);
            } else if (shbill.getDstype() == 6) {
                // Type 6 is sent as no discount: type 0 with a zero amount.
                shbill.setDstype(0);
                shbill.setDiscountamount(0.0);
            } else if (shbill.getDstype() == 7) {
                // Type 7 becomes 5 when billData's bill_discounts holds an HD09 entry, and only
                // the first such entry's amount is used. Otherwise it becomes 0 with a zero
                // amount. The payload's own discount list is not consulted. When bill_discounts is
                // null, the filtered list stays null and is passed as such to Utils.isListNull.
                List<BillDiscount> billDiscountList = bill_discounts == null ? null : bill_discounts.stream().filter(bd -> "HD09".equals(bd.getDiscount_type())).collect(Collectors.toList());
                if (!Utils.isListNull(billDiscountList)) {
                    shbill.setDstype(5);
                    shbill.setDiscountamount(billDiscountList.get(0).getDiscount_amount());
                } else {
                    shbill.setDstype(0);
                    shbill.setDiscountamount(0.0);
                }
            }

            // 餐桌号为0000的账单标记为不开台
            if (table != null && Objects.equals(table.getTableid(), shbill.getTableid())) {
                shbill.setIsnoopentable(1);
            }

            JSONObject shBillObj = new JSONObject();
            shBillObj = JSONObject.parseObject(JSON.toJSONString(shbill));
            shBillObj.put("fatherbillid", newFatherbillid);
            // Local staff ids are copied to pz_ keys before the block below overwrites the plain
            // keys with OMP user ids. Reversing the two blocks would store the mapped id in both.
            // getIntValue yields 0 for a missing or null field, so an absent staff id is sent as
            // pz_ 0 and mapped from 0.
            shBillObj.put("pz_wuseepid", shBillObj.getIntValue("wuseepid"));
            shBillObj.put("pz_useepid", shBillObj.getIntValue("useepid"));
            shBillObj.put("pz_salesepid", shBillObj.getIntValue("salesepid"));
            shBillObj.put("pz_fanjieepid", shBillObj.getIntValue("fanjieepid"));
            shBillObj.put("pz_payuserid", shBillObj.getIntValue("payuserid"));
            shBillObj.put("pz_invoiceuserid", shBillObj.getIntValue("invoiceuserid"));
            shBillObj.put("pz_checkerid", shBillObj.getIntValue("checkerid"));

            shBillObj.put("wuseepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("wuseepid")));
            shBillObj.put("useepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("useepid")));
            shBillObj.put("salesepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("salesepid")));
            shBillObj.put("fanjieepid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("fanjieepid")));
            shBillObj.put("payuserid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("payuserid")));
            shBillObj.put("invoiceuserid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("invoiceuserid")));
            shBillObj.put("checkerid", userinfoService.getUseridForOMP(userinfos, shBillObj.getIntValue("checkerid")));

            // calendate is the day the upload runs, not the bill's date, so building the payload
            // on another day changes it.
            shBillObj.put("calendate", DateFormatThreadLocal.ymd.get().format(new Date()));

            shBillObj.put("bill_num", ompOrder.getBill_num());
            shBillObj.put("copy_bill_num", ompOrder.getCopy_bill_num());
            shBillObj.put("third_bill_num", ompOrder.getThird_bill_num());
            shBillObj.put("bill_state", ompOrder.getBill_state());
            shBillObj.put("order_source", ompOrder.getOrder_source());

            // Every record carries two id sets. The plain keys hold merchantid, brandid and ognid
            // from ThirdMorgInfo, and the pz_ keys hold the local values.
            shBillObj.put("merchantid", thirdMerchantid);
            shBillObj.put("brandid", thirdBrandid);
            shBillObj.put("ognid", thirdOgnid);

            shBillObj.put("pz_merchantid", pzMerchantid);
            shBillObj.put("pz_brandid", pzBrandid);
            shBillObj.put("pz_ognid", pzOgnid);

            // paydate is read from the bill as a date before the paydate key itself is replaced by
            // a formatted string below. The resulting day-only string is then copied into
            // discounts, recover logs, topping rows, member rows and details. Keep this read ahead
            // of that rewrite.
            String paydate = shBillObj.getDate("paydate") == null ? null : DateFormatThreadLocal.ymd.get().format(shBillObj.getDate("paydate"));

            // Date fields leave as formatted strings, with a null date staying null. paydate uses
            // the day-only formatter and time fields use ymdhms.
            shBillObj.put("datetime", shBillObj.getDate("datetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("datetime")));
            shBillObj.put("paydate", paydate);
            shBillObj.put("paytime", shBillObj.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("paytime")));
            shBillObj.put("cleantime", shBillObj.getDate("cleantime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("cleantime")));
            shBillObj.put("checkertime", shBillObj.getDate("checkertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("checkertime")));
            shBillObj.put("pretime", shBillObj.getDate("pretime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(shBillObj.getDate("pretime")));

            shBillArr.add(shBillObj);

            JSONArray billpaysArr = new JSONArray();
            OmpOrder finalOmpOrder = ompOrder;
            finalDataToCloudBean.getBillpays().stream().filter(bp -> bp.getBillid().equals(oldBillid)).forEach(billPay -> {
                if (billPay != null) {
                    billPay.setBillid(newBillid);
                    // A random UUID is drawn on every call, so uploading the same bill twice
                    // yields different billpayid values. The other child rows that get randomUUID
                    // behave the same way.
                    billPay.setBillpayid(IdUtil.randomUUID());
                    // bill_num is always taken from the OMP order, not from the local pay row.
                    billPay.setBill_num(finalOmpOrder.getBill_num());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billPay));
                    jsonObject.put("pz_payuserid", jsonObject.getIntValue("payuserid"));
                    jsonObject.put("payuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("payuserid")));
                    jsonObject.put("paytime", jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    billpaysArr.add(jsonObject);
                }
            });
            uploadObj.put("billpays", billpaysArr);


            JSONArray bill_takeOutFoodBillPayInfosArr = new JSONArray();
            // Take-out pay infos are not filtered by bill id, so every entry in the payload is
            // attached to the new bill id. Only ognid is added here, with no merchantid, brandid
            // or pz_ keys. waiterepid is replaced by the OMP id without keeping the local id.
            finalDataToCloudBean.getTakeOutFoodBillPayInfos().stream().forEach(takeOutFoodBillPayInfo -> {
                if (takeOutFoodBillPayInfo != null) {
                    takeOutFoodBillPayInfo.setBillid(newBillid);
                    takeOutFoodBillPayInfo.setUuid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(takeOutFoodBillPayInfo));
                    jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));

                    jsonObject.put("ognid", thirdOgnid);

                    bill_takeOutFoodBillPayInfosArr.add(jsonObject);
                }
            });

            uploadObj.put("takeOutFoodBillPayInfos", bill_takeOutFoodBillPayInfosArr);


            JSONArray bill_discountsArr = new JSONArray();
            finalDataToCloudBean.getBill_discounts().stream().filter(bd -> bd.getBillid().equals(oldBillid)).forEach(billDiscount -> {
                if (billDiscount != null) {
                    billDiscount.setBillid(newBillid);
                    billDiscount.setUuid(IdUtil.randomUUID());
                    billDiscount.setBill_num(finalOmpOrder.getBill_num());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billDiscount));
                    jsonObject.put("last_updatetime", jsonObject.getDate("last_updatetime") == null
                            ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("last_updatetime")));
                    // Discount rows receive the bill's day-only paydate, not a date of their own.
                    jsonObject.put("paydate", paydate);
                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    bill_discountsArr.add(jsonObject);
                }
            });
            uploadObj.put("bill_discounts", bill_discountsArr);


            JSONArray billrecovesArr = new JSONArray();
            finalDataToCloudBean.getBillrecoves().stream().filter(br -> br.getBillid().equals(oldBillid)).forEach(billRecove -> {
                if (billRecove != null) {
                    billRecove.setBillid(newBillid);

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billRecove));
                    jsonObject.put("recoveid", IdUtil.randomUUID());
                    jsonObject.put("pz_wuseepid", jsonObject.getIntValue("wuseepid"));
                    jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                    jsonObject.put("pz_salesepid", jsonObject.getIntValue("salesepid"));
                    jsonObject.put("pz_invoiceuserid", jsonObject.getIntValue("invoiceuserid"));
                    jsonObject.put("pz_recoveuserid", jsonObject.getIntValue("recoveuserid"));
                    jsonObject.put("pz_payuserid", jsonObject.getIntValue("payuserid"));
                    jsonObject.put("pz_checkerid", jsonObject.getIntValue("checkerid"));

                    jsonObject.put("wuseepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("wuseepid")));
                    jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));
                    jsonObject.put("salesepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("salesepid")));
                    jsonObject.put("invoiceuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("invoiceuserid")));
                    jsonObject.put("recoveuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("recoveuserid")));
                    jsonObject.put("payuserid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("payuserid")));
                    jsonObject.put("checkerid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("checkerid")));

                    // A zero father bill id on a recover row is sent as null.
                    if (billRecove.getFatherbillid() == 0) jsonObject.put("fatherbillid", null);

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("datetime", jsonObject.getDate("datetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("datetime")));
                    jsonObject.put("paytime", jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));
                    jsonObject.put("checkertime", jsonObject.getDate("checkertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("checkertime")));
                    jsonObject.put("recovetime", jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));

                    billrecovesArr.add(jsonObject);
                }
            });
            uploadObj.put("billrecoves", billrecovesArr);


            JSONArray billrecoverlogsArr = new JSONArray();
            finalDataToCloudBean.getBillrecoverlogs().stream().filter(brl -> brl.getBillid().equals(oldBillid)).forEach(billRecoverLog -> {
                if (billRecoverLog != null) {
                    billRecoverLog.setBillid(newBillid);
                    billRecoverLog.setBillrecoverlogid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billRecoverLog));
                    jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                    jsonObject.put("pz_managerepid", jsonObject.getIntValue("managerepid"));

                    jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                    jsonObject.put("managerepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("managerepid")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("billrecovertime", jsonObject.getDate("billrecovertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("billrecovertime")));
                    jsonObject.put("paydate", paydate);
                    jsonObject.put("paytime", jsonObject.getDate("paytime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("paytime")));

                    billrecoverlogsArr.add(jsonObject);
                }
            });
            uploadObj.put("billrecoverlogs", billrecoverlogsArr);


            JSONArray tablePriceChangesArr = new JSONArray();
            finalDataToCloudBean.getTablePriceChanges().stream().filter(tpc -> tpc.getBillid().equals(oldBillid)).forEach(tablePriceChange -> {
                if (tablePriceChange != null) {
                    tablePriceChange.setBillid(newBillid);
                    tablePriceChange.setUuid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tablePriceChange));
                    jsonObject.put("pz_epid", jsonObject.getIntValue("epid"));
                    jsonObject.put("pz_accredituser", jsonObject.getIntValue("accredituser"));

                    jsonObject.put("epid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("epid")));
                    jsonObject.put("accredituser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("accredituser")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    tablePriceChangesArr.add(jsonObject);
                }
            });
            uploadObj.put("tablePriceChanges", tablePriceChangesArr);


            JSONArray billeventtlogsArr = new JSONArray();

            // 取bcltype不为2和4的日志 bcltype为4的按明细单独处理
            finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() != 2 && bel.getBcltypeid() != 4 && oldBillid.equals(bel.getBillid())).forEach(billEventLog -> {
                if (billEventLog != null) {
                    billEventLog.setBillid(newBillid);
                    billEventLog.setBelid(IdUtil.randomUUID());

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                    jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                    billeventtlogsArr.add(jsonObject);

                }
            });

            // bcltype为2的日志 billid2换成OMP方账单id
            finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() == 2 && oldBillid.equals(bel.getBillid())).forEach(billEventLog -> {
                if (billEventLog != null) {
                    billEventLog.setBillid(newBillid);
                    if (!Strings.isNullOrEmpty(billEventLog.getBillid2())) {
                        // A non-empty billid2 is mapped to an OMP bill id through
                        // getOmpOrderByBillidAndMaxPayLines. The result is used without a null
                        // check, so each such id must have an OMP order, or a NullPointerException
                        // ends the whole call.
                        OmpOrder ompOrder1 = billDao.getOmpOrderByBillidAndMaxPayLines(billEventLog.getBillid2());
                        billEventLog.setBillid2(ompOrder1.getOmp_billid());
                    }


                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                    jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                    jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                    billeventtlogsArr.add(jsonObject);

                }
            });


            JSONArray invoiceInfosArr = new JSONArray();
            finalDataToCloudBean.getInvoiceInfos().stream().filter(ii -> ii.getBillid().equals(oldBillid)).forEach(invoiceInfo -> {
                if (invoiceInfo != null) {
                    invoiceInfo.setBillid(newBillid);

                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(invoiceInfo));
                    jsonObject.put("merchantid", thirdMerchantid);
                    jsonObject.put("brandid", thirdBrandid);
                    jsonObject.put("ognid", thirdOgnid);

                    jsonObject.put("pz_merchantid", pzMerchantid);
                    jsonObject.put("pz_brandid", pzBrandid);
                    jsonObject.put("pz_ognid", pzOgnid);

                    invoiceInfosArr.add(jsonObject);
                }
            });
            uploadObj.put("invoiceInfos", invoiceInfosArr);


            // AtomicReference lets the lambdas below replace the whole array after a text rewrite.
            // A plain local captured by a lambda must be effectively final and could not be
            // reassigned.
            AtomicReference<JSONArray> billdetailedsArr = new AtomicReference<>(new JSONArray());
            JSONArray spellfooddetailedsArr = new JSONArray();
            JSONArray billdetailedtpsArr = new JSONArray();
            JSONArray billdetailedtpInfoArr = new JSONArray();
            JSONArray billdetailedMembersArr = new JSONArray();
            JSONArray billdetailedskdsArr = new JSONArray();
            JSONArray billdetailedtmpsArr = new JSONArray();
            JSONArray billdetailedhurrylogsArr = new JSONArray();
            JSONArray billfreedetailedsArr = new JSONArray();
            AtomicReference<JSONArray> billbackdetailedsArr = new AtomicReference<>(new JSONArray());
            JSONArray billdetailedPracticesArr = new JSONArray();
            JSONArray changePriceRecordsListArr = new JSONArray();

            finalDataToCloudBean.getBilldetaileds().stream().forEach(detailed -> {
                if (detailed == null) {
                    return;
                }

                // Empty package and involve ids are sent as null rather than "".
                if ("".equals(detailed.getPackageitemid())) detailed.setPackageitemid(null);
                if ("".equals(detailed.getInvolveid())) detailed.setInvolveid(null);


                String oldBilldetailedid = detailed.getBilldetailedid();
                // A fresh detail id is drawn on every call. oldBilldetailedid is kept because
                // every child row still holds the old id until it is rewritten in this pass.
                String newBilldetailedid = IdUtil.randomUUID();
                detailed.setBilldetailedid(newBilldetailedid);

                // sourcebillid is rewritten only when it points to this bill. Any other value is
                // kept.
                if (oldBillid.equals(detailed.getSourcebillid())) {
                    detailed.setSourcebillid(newBillid);
                }
                detailed.setBillid(newBillid);
                detailed.setBill_num(finalOmpOrder.getBill_num());

                // staffmealprice is always overwritten with originalprice before upload.
                detailed.setStaffmealprice(detailed.getOriginalprice());

                // The detail is serialized at this point. Changes made to detailed afterwards,
                // such as the spellfooddetailedid set in the spell-food step, do not reach
                // billdetailedObject. Only the pz_ copies, staff id mapping, ids and date
                // formatting below are applied to the uploaded copy.
                JSONObject billdetailedObject = JSONObject.parseObject(JSON.toJSONString(detailed));

                // 拼餐明细的spellfooddetailedid为原明细id
                finalDataToCloudBean.getSpellfooddetaileds().stream().filter(sd -> oldBilldetailedid.equals(sd.getSpellfooddetailedid())).forEach(spellDetailed -> {
                    if (spellDetailed != null) {
                        spellDetailed.setBillid(newBillid);
                        spellDetailed.setSpellfooddetailedid(IdUtil.randomUUID());
                        detailed.setSpellfooddetailedid(spellDetailed.getSpellfooddetailedid());

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(spellDetailed));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));

                        spellfooddetailedsArr.add(jsonObject);
                    }
                });

                // 取bcltype为4且billid为原账单的 billDetailedId在上传前为oldBillDetailedId可以按此筛选
                finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() == 4 && oldBillid.equals(bel.getBillid()) && oldBilldetailedid.equals(bel.getBilldetailedid())).forEach(billEventLog -> {
                    if (billEventLog != null) {
                        billEventLog.setBillid(newBillid);
                        if (!Strings.isNullOrEmpty(billEventLog.getBillid2())) {
                            // Same billid2 remapping as for type 2 logs. The billdetailedid is
                            // then switched to the new detail id, which is why the filter had to
                            // use the old one.
                            OmpOrder ompOrder1 = billDao.getOmpOrderByBillidAndMaxPayLines(billEventLog.getBillid2());
                            billEventLog.setBillid2(ompOrder1.getOmp_billid());
                        }
                        billEventLog.setBilldetailedid(newBilldetailedid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                        jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                        jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                        billeventtlogsArr.add(jsonObject);

                    }
                });

                // 取bcltype为4且billid2为原账单的 billDetailedId在上传前为oldBillDetailedId可以按此筛选
                finalDataToCloudBean.getBilleventtlogs().stream().filter(bel -> bel.getBcltypeid() == 4 && oldBillid.equals(bel.getBillid2()) && oldBilldetailedid.equals(bel.getBilldetailedid())).forEach(billEventLog -> {
                    if (billEventLog != null) {
                        // This is the mirror of the previous pass. The old bill sits in billid2,
                        // so billid2 becomes the new bill id and billid is the one looked up. The
                        // lookup has the same precondition that a matching OMP order exists.
                        billEventLog.setBillid2(newBillid);
                        if (!Strings.isNullOrEmpty(billEventLog.getBillid())) {
                            OmpOrder ompOrder1 = billDao.getOmpOrderByBillidAndMaxPayLines(billEventLog.getBillid());
                            billEventLog.setBillid(ompOrder1.getOmp_billid());
                        }
                        billEventLog.setBilldetailedid(newBilldetailedid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billEventLog));
                        jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                        jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("bcltime", jsonObject.getDate("bcltime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("bcltime")));
                        billeventtlogsArr.add(jsonObject);

                    }
                });

                // 加料
                if (detailed.getToppingflag() == 1) {
                    // Topping rows and topping info are sent only for details with toppingflag 1.
                    // Matching rows under other details are dropped.
                    finalDataToCloudBean.getBilldetailedtps().stream().filter(tp -> tp.getBilldetailedid().equals(oldBilldetailedid)).forEach(tps -> {
                        if (tps != null) {
                            tps.setBillid(newBillid);
                            tps.setBilldetailedtpid(IdUtil.randomUUID());
                            tps.setBilldetailedid(newBilldetailedid);

                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tps));
                            jsonObject.put("pz_userid", jsonObject.getIntValue("userid"));
                            jsonObject.put("pz_operatorid", jsonObject.getIntValue("operatorid"));

                            jsonObject.put("userid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("userid")));
                            jsonObject.put("operatorid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("operatorid")));

                            jsonObject.put("paydate", paydate);

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            billdetailedtpsArr.add(jsonObject);
                        }
                    });

                    finalDataToCloudBean.getBilldetailedtpInfo().stream().filter(tpInfo -> tpInfo.getBilldetailedid().equals(oldBilldetailedid)).forEach(tpInfos -> {
                        if (tpInfos != null) {
                            tpInfos.setBillid(newBillid);
                            tpInfos.setBilldetailedid(newBilldetailedid);

                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(tpInfos));
                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("paydate", paydate);

                            billdetailedtpInfoArr.add(jsonObject);
                        }
                    });
                }


                // Member rows are sent only for details with mealmark 1.
                if (detailed.getMealmark() == 1) {


                    finalDataToCloudBean.getBilldetailedMembers().stream().filter(bp -> bp.getBilldetailedid().equals(oldBilldetailedid)).forEach(billdetailedMember -> {
                        if (billdetailedMember != null) {
                            billdetailedMember.setBillid(newBillid);
                            billdetailedMember.setBilldetailedid(newBilldetailedid);
                            billdetailedMember.setUuid(IdUtil.randomUUID());


                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedMember));
                            jsonObject.put("pz_epid", jsonObject.getIntValue("epid"));
                            jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));
                            jsonObject.put("pz_acceptuser", jsonObject.getIntValue("acceptuser"));


                            jsonObject.put("epid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("epid")));
                            jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));
                            jsonObject.put("acceptuser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("acceptuser")));

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("paydate", paydate);

                            jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                            jsonObject.put("freetime", jsonObject.getDate("freetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("freetime")));

                            billdetailedMembersArr.add(jsonObject);
                        }
                    });


                }

                // These rows keep their own id and receive only the new detail and bill ids.
                finalDataToCloudBean.getBilldetailedskds().stream().filter(detailedKds -> String.valueOf(detailedKds.getBilldetailedid()).equals(oldBilldetailedid)).forEach(detailedsKds -> {
                    if (detailedsKds != null) {
                        detailedsKds.setBillid(newBillid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(detailedsKds));
                        jsonObject.put("billdetailedid", newBilldetailedid);
                        jsonObject.put("pz_gamerid", jsonObject.getIntValue("gamerid"));
                        jsonObject.put("pz_cookfirstid", jsonObject.getIntValue("cookfirstid"));
                        jsonObject.put("pz_cooksecondid", jsonObject.getIntValue("cooksecondid"));
                        jsonObject.put("pz_runnerid", jsonObject.getIntValue("runnerid"));

                        jsonObject.put("gamerid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("gamerid")));
                        jsonObject.put("cookfirstid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("cookfirstid")));
                        jsonObject.put("cooksecondid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("cooksecondid")));
                        jsonObject.put("runnerid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("runnerid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);


                        billdetailedskdsArr.add(jsonObject);
                    }
                });


                // These rows keep their own id and receive only the new detail id. No bill id or
                // staff mapping is applied.
                finalDataToCloudBean.getBilldetailedtmps().stream().filter(bdt -> String.valueOf(bdt.getBilldetailedid()).equals(oldBilldetailedid)).forEach(billdetailedTmp -> {
                    if (billdetailedTmp != null) {


                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedTmp));
                        jsonObject.put("billdetailedid", newBilldetailedid);

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        billdetailedtmpsArr.add(jsonObject);
                    }
                });


                finalDataToCloudBean.getBilldetailedhurrylogs().stream().filter(bdhl -> String.valueOf(bdhl.getBilldetailedid()).equals(oldBilldetailedid)).forEach(billdetailedhurrylog -> {
                    if (billdetailedhurrylog != null) {


                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedhurrylog));
                        jsonObject.put("billdetailedid", newBilldetailedid);
                        jsonObject.put("bdhlid", IdUtil.randomUUID());
                        jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                        jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("dordertime", jsonObject.getDate("dordertime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dordertime")));
                        jsonObject.put("dtime", jsonObject.getDate("dtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dtime")));

                        billdetailedhurrylogsArr.add(jsonObject);
                    }
                });

                finalDataToCloudBean.getBillfreedetaileds().stream().filter(bfd -> bfd.getBilldetailedid().equals(oldBilldetailedid)).forEach(billfreedetailed -> {
                    if (billfreedetailed != null) {
                        billfreedetailed.setBilldetailedid(newBilldetailedid);
                        billfreedetailed.setBillid(newBillid);

                        if ("".equals(billfreedetailed.getPackageitemid())) billfreedetailed.setPackageitemid(null);


                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billfreedetailed));
                        jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                        jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));
                        jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));

                        jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                        jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));
                        jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                        jsonObject.put("freetime", jsonObject.getDate("freetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("freetime")));

                        billfreedetailedsArr.add(jsonObject);
                    }
                });


                finalDataToCloudBean.getBillbackdetaileds().stream().filter(bbd -> bbd.getBilldetailedid().equals(oldBilldetailedid)).forEach(billbackdetailed -> {
                    if (billbackdetailed != null) {

                        // 已上传过的退菜明细只替换明细id
                        if (billbackdetailedsArr.get() != null && replaceIdField(billbackdetailedsArr.get(), "billdetailedid", oldBilldetailedid, newBilldetailedid)) {
                            // the row already in the array now carries the new detail id
                        } else {

                            billbackdetailed.setBilldetailedid(newBilldetailedid);
                            billbackdetailed.setBillid(newBillid);

                            if ("".equals(billbackdetailed.getPackageitemid())) billbackdetailed.setPackageitemid(null);


                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billbackdetailed));
                            jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                            jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                            jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));

                            jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                            jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));
                            jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("mposrunnerend", jsonObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("mposrunnerend")));
                            jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                            jsonObject.put("recovetime", jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));
                            jsonObject.put("dbacktime", jsonObject.getDate("dbacktime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dbacktime")));

                            billbackdetailedsArr.get().add(jsonObject);
                        }


                    }
                });


                // This is a second pass over the same return records, this time matching
                // billdetailedinvolveid. A record added here gets a new billdetailedinvolveid and
                // keeps its billdetailedid. When a row in the array already holds the old id as
                // its billdetailedinvolveid, only that field is replaced instead of adding another copy.
                finalDataToCloudBean.getBillbackdetaileds().stream().filter(bbd -> bbd.getBilldetailedinvolveid().equals(oldBilldetailedid)).forEach(billbackdetailed -> {
                    if (billbackdetailed != null) {


                        if (billbackdetailedsArr.get() != null && replaceIdField(billbackdetailedsArr.get(), "billdetailedinvolveid", oldBilldetailedid, newBilldetailedid)) {
                            // the row already in the array now carries the new involved detail id
                        } else {

                            billbackdetailed.setBilldetailedinvolveid(newBilldetailedid);
                            billbackdetailed.setBillid(newBillid);

                            if ("".equals(billbackdetailed.getPackageitemid())) billbackdetailed.setPackageitemid(null);


                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billbackdetailed));
                            jsonObject.put("pz_waiterepid", jsonObject.getIntValue("waiterepid"));
                            jsonObject.put("pz_useepid", jsonObject.getIntValue("useepid"));
                            jsonObject.put("pz_grantepid", jsonObject.getIntValue("grantepid"));

                            jsonObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("waiterepid")));
                            jsonObject.put("useepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("useepid")));
                            jsonObject.put("grantepid", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("grantepid")));

                            jsonObject.put("merchantid", thirdMerchantid);
                            jsonObject.put("brandid", thirdBrandid);
                            jsonObject.put("ognid", thirdOgnid);

                            jsonObject.put("pz_merchantid", pzMerchantid);
                            jsonObject.put("pz_brandid", pzBrandid);
                            jsonObject.put("pz_ognid", pzOgnid);

                            jsonObject.put("mposrunnerend", jsonObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("mposrunnerend")));
                            jsonObject.put("sendtime", jsonObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("sendtime")));
                            jsonObject.put("recovetime", jsonObject.getDate("recovetime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("recovetime")));
                            jsonObject.put("dbacktime", jsonObject.getDate("dbacktime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("dbacktime")));

                            billbackdetailedsArr.get().add(jsonObject);

                        }


                    }
                });

                finalDataToCloudBean.getBilldetailedPractices().stream().filter(bbp -> bbp.getBilldetailid().equals(oldBilldetailedid)).forEach(billdetailedPractice -> {
                    if (billdetailedPractice != null) {
                        billdetailedPractice.setBilldetailid(newBilldetailedid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(billdetailedPractice));
                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);


                        billdetailedPracticesArr.add(jsonObject);
                    }
                });

                finalDataToCloudBean.getChangePriceRecordsList().stream().filter(cprl -> String.valueOf(cprl.getBilldetailedid()).equals(oldBilldetailedid)).forEach(changePriceRecord -> {
                    if (changePriceRecord != null) {
                        changePriceRecord.setBillid(newBillid);

                        JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(changePriceRecord));
                        jsonObject.put("billdetailedid", newBilldetailedid);
                        jsonObject.put("pz_acceptuser", jsonObject.getIntValue("acceptuser"));
                        jsonObject.put("pz_createuser", jsonObject.getIntValue("createuser"));

                        jsonObject.put("acceptuser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("acceptuser")));
                        jsonObject.put("createuser", userinfoService.getUseridForOMP(userinfos, jsonObject.getIntValue("createuser")));

                        jsonObject.put("merchantid", thirdMerchantid);
                        jsonObject.put("brandid", thirdBrandid);
                        jsonObject.put("ognid", thirdOgnid);

                        jsonObject.put("pz_merchantid", pzMerchantid);
                        jsonObject.put("pz_brandid", pzBrandid);
                        jsonObject.put("pz_ognid", pzOgnid);

                        jsonObject.put("opentime", jsonObject.getDate("opentime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("opentime")));
                        jsonObject.put("checktime", jsonObject.getDate("checktime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(jsonObject.getDate("checktime")));

                        changePriceRecordsListArr.add(jsonObject);
                    }
                });


                // 套餐 子项的packageitemid改为新的明细id
                if (detailed.getPackageflag() == 1) {

                    // Sub-items still ahead in the stream pick up the new package id from their
                    // source object when they are serialized later. Sub-items already serialized
                    // keep the old id in their JSON, and the update below fixes those.
                    // Example: if sub-item B came before package A, B's JSON holds A's old id
                    // until its packageitemid is set to A's new one.
                    finalDataToCloudBean.getBilldetaileds().stream().filter(bt -> oldBilldetailedid.equals(bt.getPackageitemid())).forEach(subItem -> {
                        if (subItem != null) {
                            subItem.setPackageitemid(newBilldetailedid);
                        }
                    });

                    // Rows already in the detail array whose packageitemid holds the old detail
                    // id get the new one. No other field is touched.
                    if (billdetailedsArr.get() != null)
                        replaceIdField(billdetailedsArr.get(), "packageitemid", oldBilldetailedid, newBilldetailedid);
                }

                // Same pattern as the bill: local ids go to pz_ keys first, then the plain keys
                // take the OMP user ids.
                billdetailedObject.put("pz_useepid", billdetailedObject.getIntValue("useepid"));
                billdetailedObject.put("pz_waiterepid", billdetailedObject.getIntValue("waiterepid"));
                billdetailedObject.put("pz_chefepid", billdetailedObject.getIntValue("chefepid"));
                billdetailedObject.put("pz_acceptuser", billdetailedObject.getIntValue("acceptuser"));

                billdetailedObject.put("useepid", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("useepid")));
                billdetailedObject.put("waiterepid", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("waiterepid")));
                billdetailedObject.put("chefepid", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("chefepid")));
                billdetailedObject.put("acceptuser", userinfoService.getUseridForOMP(userinfos, billdetailedObject.getIntValue("acceptuser")));

                billdetailedObject.put("merchantid", thirdMerchantid);
                billdetailedObject.put("brandid", thirdBrandid);
                billdetailedObject.put("ognid", thirdOgnid);

                billdetailedObject.put("pz_merchantid", pzMerchantid);
                billdetailedObject.put("pz_brandid", pzBrandid);
                billdetailedObject.put("pz_ognid", pzOgnid);


                billdetailedObject.put("detailstatustime", billdetailedObject.getDate("detailstatustime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailstatustime")));
                billdetailedObject.put("detailopentime", billdetailedObject.getDate("detailopentime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("detailopentime")));
                billdetailedObject.put("sendtime", billdetailedObject.getDate("sendtime") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("sendtime")));
                billdetailedObject.put("mposrunnerend", billdetailedObject.getDate("mposrunnerend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("mposrunnerend")));
                billdetailedObject.put("callend", billdetailedObject.getDate("callend") == null ? null : DateFormatThreadLocal.ymdhms.get().format(billdetailedObject.getDate("callend")));
                billdetailedObject.put("paydate", paydate);

                // Appending through get() targets the current array, so rows survive any earlier
                // wholesale replacement of the reference.
                billdetailedsArr.get().add(billdetailedObject);

            });


            uploadObj.put("billdetailedtps", billdetailedtpsArr);
            uploadObj.put("spellfooddetaileds", spellfooddetailedsArr);
            uploadObj.put("billeventtlogs", billeventtlogsArr);
            uploadObj.put("billdetaileds", billdetailedsArr);
            uploadObj.put("billdetailedtpInfo", billdetailedtpInfoArr);
            uploadObj.put("billdetailedMembers", billdetailedMembersArr);
            uploadObj.put("billdetailedskds", billdetailedskdsArr);
            uploadObj.put("billdetailedtmps", billdetailedtmpsArr);
            uploadObj.put("billdetailedhurrylogs", billdetailedhurrylogsArr);
            uploadObj.put("billfreedetaileds", billfreedetailedsArr);
            uploadObj.put("billbackdetaileds", billbackdetailedsArr);
            uploadObj.put("billdetailedPractices", billdetailedPracticesArr);
            uploadObj.put("changePriceRecordsList", changePriceRecordsListArr);


        }


        // bills is set once after the loop and holds one entry per pass.
        uploadObj.put("bills", shBillArr);

        uploadObj.put("ognno", organizations.getOgnno());

        uploadObj.put("merchantid", thirdMerchantid);
        uploadObj.put("brandid", thirdBrandid);
        uploadObj.put("ognid", thirdOgnid);

        uploadObj.put("pz_merchantid", pzMerchantid);
        uploadObj.put("pz_brandid", pzBrandid);
        uploadObj.put("pz_ognid", pzOgnid);

        uploadObj.put("omsid", organizations.getOmsid());
        // isCheckout is always sent as 1.
        uploadObj.put("isCheckout", 1);


        // The payload is returned as a JSON string. null means nothing should be uploaded: schema
        // 0, missing third-party ids, or no OMP order.
        return uploadObj.toJSONString();
    }

	/**
	 * 保存上传任务
	 */
	@Override
	@NotTransactional
	public void saveOrderJson(BillDataBean billData, Integer orderType) {
		if(orderType == 1)  {
			Bill bill = billData.getBill();

			if(null == bill) {
				logger.info("saveOrderJson begin bill is null");
				return;
			}

			// In schema 1, source 3 bills are marked uploaded directly and never get an upload
			// task.
			if(cacheService.getOmpSchema() == 1 && bill.getSource() == 3){
				//小程序后付订单收银不生成上传任务，更新状态未已上传状态
				logger.info("saveOrderJson begin 小程序后付订单收银不生成上传任务，并自动处理为已上传状态");
				updateUploadStatus(bill);
				return;
			}

			String billId = bill.getBillid();
			logger.info("saveOrderJson begin >>id:{}", billId);
			String orderJson = orderToJson(billData);

			if (StrUtil.isEmpty(orderJson)) {
				logger.info("saveOrderJson orderToJson >>{} 组装数据失败，orderJson=null", billId);
				return;
			}

			String ossJson = null;
			// Schema 1 replaces orderJson with the OMP format and leaves ossJson null, so only one
			// task is created.
			if (cacheService.getOmpSchema() == 1) {
				orderJson = getOmpUploadOrder(1, billData, orderJson);
			} else {
				boolean uploadOSS = false;
				if (bill.getUploadstatus() != 2) {

					Organizations organizations = cacheService.getOrganizations();

					// The OSS payload is built only when the shop is online and handleUpload is 1.
					// Schema 2 always builds it. Other schemas build it only when the
					// "isuploadoss" setting is "1".
					if (organizations.getIsonline() == 1 && billData != null && billData.getHandleUpload() == 1) {
						if (cacheService.getOmpSchema() == 2) {
							uploadOSS = true;
						} else {
							ParameterConfig parameterConfig = parameterConfigService.getOneByKey("isuploadoss");
							if (null != parameterConfig && "1".equals(parameterConfig.getValue())) {
								uploadOSS = true;
							}
						}
					}
					if (uploadOSS) {
						ossJson = getOmpUploadOrder(2, billData, orderJson);
						if (StringUtils.isEmpty(ossJson)) {
							logger.info("saveOrderJson orderToJson >>{} 组装数据失败，ossJson=null", billId);
							uploadOSS = false;
						}
					}
				}
			}

			// 反结账
			try {
				// In schema 1, handle type 2 without handleUpload stops here, so no task is
				// created. An exception while checking is only logged, and processing continues.
				if (cacheService.getOmpSchema() == 1 && billData.getHandleType() == 2 && billData.getHandleUpload() == 0) {
					return;
				}
			} catch (Exception e) {
				logger.error("反结账消息异常 " + e.getMessage(), e);
			}

			logger.info("saveOrderJson orderToJson >>{}", billId);

			// Schema 0 creates no primary task for handle types 2, 3 and 4. Any other schema
			// always reaches saveUploadOrderTask here.
			if (cacheService.getOmpSchema() != 0
					|| (cacheService.getOmpSchema() == 0 && (billData.getHandleType()!=2 && null!=billData && billData.getHandleType() != 3 &&  billData.getHandleType()!=4))) {
				// Schema 2 is passed as 0, so its primary task is type 1 and carries the local
				// payload. The OMP-format payload goes into the second task below.
				UploadTask task = saveUploadOrderTask(cacheService.getOmpSchema() == 2 ? 0 : cacheService.getOmpSchema(), billData, bill, billId, orderJson);
				logger.info("saveOrderJson saveTask>>{}", billId);
				//如果上传 更新状态
				if (task != null && (task.getType()==1 || task.getType()==2)) {
					updateUploadStatus(bill);
				}
			}

			// ossJson is set only outside schema 1, when the OSS payload was built. Schema 0 is
			// passed as 1 so this second task gets type 2 or 5 and takes its bizId from the OMP
			// order.
			if (!StringUtils.isEmpty(ossJson)) {
				// 上传到云端数据
				saveUploadOrderTask(cacheService.getOmpSchema()==0?1:cacheService.getOmpSchema(),
						billData, bill, billId, ossJson);
			}
		}
	}

	private void updateUploadStatus(Bill bill){
		// The static lock serializes bill status updates across all callers.
		synchronized (uploadStatusObj){
			billDao.changeBillStatusByUpload(bill.getBillid(), bill.getPaylines());
		}
	}

	public UploadTask saveUploadOrderTask(int ompSchema, BillDataBean billData, Bill bill, String billId, String orderJson) {
		String orderJsonMd5 = Utils.toMd5(orderJson);
		// The MD5 of the payload is the dedup key. If a type-1 validation record with that hash
		// exists, the bill is marked uploaded and no task is created. Callers must then handle a
		// null return.
		if (uploadDataValidateDao.getCount(1, orderJsonMd5) > 0) {
			logger.info("saveOrderJson saveTask >>{} 与OSS上数据文件的ETAG值一致，不生成上传任务，自动处理为已上传状态", billId);
			// 更新状态
			updateUploadStatus(bill);
			return null;
		}

		UploadTask task = new UploadTask();
		if(ompSchema != 0) {
			// With a non-zero schema, handle types 3 and 4 give type 5 and everything else gives
			// type 2. Schema 0 always gives type 1.
			task.setType(3 == billData.getHandleType() ||  4 == billData.getHandleType()?5:2);
		}else {
			task.setType(1);
		}

		task.setPayload(orderJson);

		task.setStatus(0);

		task.setCreateTime(new Date());

		if(ompSchema != 0) {
			OmpOrder ompOrder = null;
			// Uses the OMP order already on billData. If it is absent, the order is loaded by the
			// bill's omporderuuid.
			if (null != billData.getOmpOrder()) {
				ompOrder = billData.getOmpOrder();
			} else {
				ompOrder = billDao.getOmpOrderByUuid(bill.getOmporderuuid());
			}
			task.setBizId(ompOrder.getOmp_billid());
		}else {
			task.setBizId(bill.getBillid());
		}

		task.setBizTime(bill.getPaytime());
		// ext1 holds the pay date in the shared ymd format.
		task.setExt1(DateFormatThreadLocal.ymd.get().format(bill.getPaydate()));
		uploadTaskService.saveTask(task);

		return task;
	}

	@NotTransactional
	public void savePmsOrderJson(String bizId, Date bizTime, String jsonData, Integer orderType) {
		UploadTask task = new UploadTask();
		task.setType(4);
		task.setPayload(jsonData);
		task.setStatus(0);
		task.setCreateTime(new Date());
		task.setBizId(bizId);
		task.setBizTime(bizTime);
		uploadTaskService.saveTask(task);
		logger.info("savePmsOrderJson saveTask>>{}", bizId);
		// The event is published after the task is saved, so a listener that picks up pending
		// tasks will find this one.
		applicationContext.publishEvent(new UploadOrderEvent(this));

		logger.info("当前是否存在事务{}", TransactionSynchronizationManager.isSynchronizationActive());
	}

	/**
	 * 提交未结账订单汇总信息
	 */
	@Override
	@NotTransactional
	public void summaryUncheck() {

		// Skipped in schema 1 or when registerResult is not 2.
		if (cacheService.getOmpSchema() == 1 || CacheServiceImpl.registerResult != 2) {
			return;
		}

		UncheckBillSummary summary = billlistDao.queryUncheckBillSummary();
		// With no unchecked bills, a zero summary is sent for carry-over date 1.
		if (summary == null) {
			summary = new UncheckBillSummary();
			summary.setBillAmount(0.00);
			summary.setBillCount(0L);

			summary.setPaydate(carryOverDateService.getDate(1));
		}

		// 按照各营业日期汇总

		List<UncheckBillSummary> summarys = billlistDao.queryUncheckBillSummaryByDate();
		// An empty per-date list falls back to the single overall summary.
		if (Utils.isListNull(summarys)) {
			summarys = new ArrayList<>();
			summarys.add(summary);
		}

		String body = createSummaryRequestBody(summary, summarys);
		if (body == null) {return;}

		logger.info("上传summarys：{}", body);
		String url = PathUtil.getWebUrl() + "data/billSummary.do";
		HttpRequest post = HttpUtil.createPost(url);
		post.charset(StandardCharsets.UTF_8);
		post.body(body, "application/json");
		// 60 s connect timeout and 30 s read timeout.
		post.setConnectionTimeout(60000);
		post.setReadTimeout(30000);
		HttpResponse resp = post.execute();

		logger.info("---上传未结订单汇总信息到商户后台---url:{} req:{} res:{}", url, body, resp.body());
	}

	private String createSummaryRequestBody(UncheckBillSummary summary, List<UncheckBillSummary> summarys) {
		Organizations organizations = cacheService.getOrganizations();
		if (organizations == null) {return null;}

		String dateNow = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");

		Map<String, Object> result = new HashMap<>();
		result.put("omsid", String.valueOf(organizations.getOmsid()));
		result.put("ognid", String.valueOf(organizations.getOgnid()));
		// Null counts and amounts become 0, and amounts are rounded to 2 decimals.
		result.put("billCount", Optional.ofNullable(summary.getBillCount()).orElse(0L));
		result.put("billAmount", ComputeUtil.round(Optional.ofNullable(summary.getBillAmount()).orElse(0.00), 2));
		// The top-level payDate comes from the carry-over date, not from the summary row.
		result.put("payDate", carryOverDateService.getDate(1));
		result.put("summaryTime", dateNow);

		List<Map<String, Object>> bodyList = new ArrayList<>();
		Map<String, Object> bodyMap = null;
		for (UncheckBillSummary summary_ : summarys) {
			bodyMap = new HashMap<>();
			bodyMap.put("omsid", String.valueOf(organizations.getOmsid()));
			bodyMap.put("ognid", String.valueOf(organizations.getOgnid()));
			bodyMap.put("billCount", Optional.ofNullable(summary_.getBillCount()).orElse(0L));
			bodyMap.put("billAmount", ComputeUtil.round(Optional.ofNullable(summary_.getBillAmount()).orElse(0.00), 2));
			bodyMap.put("payDate", summary_.getPaydate());
			bodyMap.put("summaryTime", dateNow);
			bodyList.add(bodyMap);
		}
		result.put("summaryList", bodyList);

		return JSONObject.toJSONString(result);
	}

	@NotTransactional
	public boolean doUploadTask(UploadTask task) {
		if (task == null) {return false;}
		String orderId = task.getBizId();
		logger.info("doUploadTask begin:{}", orderId);

		// Dispatch by task type. Types 1 and 6 use the configured upload mode, 2 and 5 go to OMP
		// via OSS, 3 is membership points, and 7 is the mini-program upload. Any other type
		// returns false.
		if (1 != task.getType()
				&& 6 != task.getType()) {
			if (5 == task.getType()
					|| 2 == task.getType()) {
				try {
					uploadOrderByOmpOss(task);
					// An exception from the OMP upload returns false and is not propagated.
					return true;
				} catch (Exception e){
					logger.info("上传订单到OMP时发生异常", e);
				}
				return  false;
			} else {
				if (3 == task.getType()) {
					boolean result = vipConsumeService.memberShipPointsTask(task);
					return result;
				} else if (7 == task.getType()) {
					String result = weixOrderService.httpsPost(null,task.getPayload(),"uploadOrder");
					if(StringUtils.isEmpty(result)){
						logger.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序失败，小程序接口请求失败");
						return false;
					}
					net.sf.json.JSONObject resJsonObject = net.sf.json.JSONObject.fromObject(result);
					// Only errcode "0" counts as success.
					if(!"0".equals(resJsonObject.getString("errcode"))){
						logger.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传小程序失败："+resJsonObject.getString("errmsg"));
						return false;
					}else{
						logger.info("标准版小程序订单收银反结账后操作结账生成小程序格式订单上传任务成功");
						return true;
					}
				}
				logger.error("无法处理的的上传任务类型：{},任务ID:{}", task.getType(), task.getBizId());
				return false;
			}
		}

		// 上传方式
		String uploadMode = cacheService.getBillUploadMode();
		boolean rst = false;
		// Only "1" selects OSS. Any other value, including null, uploads directly.
		if ("1".equals(uploadMode)) {
			// oss
			rst = uploadOrderByOss(task);
		} else {
			// direct
			rst = uploadOrderDirect(task);
		}

		logger.info("doUploadTask end:{}", orderId);
		return rst;
	}

	@NotTransactional
	private boolean uploadOrderDirect(UploadTask task) {

		String url = PathUtil.getWebUrl() + "data/compareDbFromStore.do";
		String uploadResult = HttpClientUtils.toHttpPost(url, task.getPayload());
		logger.info("数据上传，云端返回值---------[{}]", uploadResult);
		if (StringUtils.isEmpty(uploadResult)) {
			logger.info("数据上传，云端未返回数据");
			return false;
		}

		try {
			JSONObject jsonObject = JSON.parseObject(uploadResult);
			// On code "0" the payload hash is recorded, so an identical payload later creates no
			// task.
			if ("0".equals(jsonObject.getString("code"))) {
				// 更新保存标示
				String encryptedValue = Utils.toMd5(task.getPayload());
				insertUploadDataValidate(encryptedValue, 1);
				return true;
			} else {
				String errorMsg = String.format("%s--%s", jsonObject.get("code").toString(), jsonObject.get("msg"));
				logger.error("上传订单数据，云端返回失败：{}", errorMsg);
			}
		} catch (Exception e) {
			logger.error("上传订单数据，解析结果异常", e);
		}

		return false;
	}

	/**
	 * Idempotent: a hash already stored is not inserted again. Errors are swallowed, and the stack
	 * trace is logged only while printCount is at most 1.
	 */
	private void insertUploadDataValidate(String encryptedValue, int i) {
		if (StringUtils.isEmpty(encryptedValue)) {
			return;
		}
		try {
			UploadDataValidate uploadDataValidate = uploadDataValidateDao.get(i, encryptedValue);
			if (null == uploadDataValidate) {
				uploadDataValidate = new UploadDataValidate();
				uploadDataValidate.setUploadType(i);
				uploadDataValidate.setEncryptedValue(encryptedValue);
				uploadDataValidateDao.insert(uploadDataValidate);
				logger.info("数据上传 >> encryptedValue数据(" + uploadDataValidate.getEncryptedValue() + ")存储成功，数据上传成功！");
			} else {
				logger.info("数据上传 >> encryptedValue数据(" + uploadDataValidate.getEncryptedValue() + ")已经存在，数据上传成功！");
			}
		} catch (Exception e) {
			// 无关数据不报错
			if(printCount > 1){
				logger.info("数据上传村塾上传校验数据失败(不影响系统使用，忽略)：");
			}else{
				logger.info("数据上传村塾上传校验数据失败(不影响系统使用，忽略)：", e);
			}
		}
	}

	@NotTransactional
	private boolean uploadOrderByOss(UploadTask task) {

		final String orderId = task.getBizId();

		OssClientConfig ossClientConfig = cacheService.getOssConfig();
		if (ossClientConfig == null || !ossClientConfig.validate()) {
			logger.error("---OOS-ERROR---订单上传模式设为OSS,但是没有配置OSS参数或OSS参数错误。oss:{}", ossClientConfig);
			return false;
		}

		logger.info("uploadOrderByOss >> begin id:{}", orderId);
		// 1、压缩
		String path = BZ2Utils.compress2Bzip2(task.getPayload());
		logger.info("uploadOrderByOss >> compress id:{}", orderId);
		if (StrUtil.isEmpty(path)) {return false;}

		File file = new File(path);
		logger.info("uploadOrderByOss >> fileSize:{} id:{}", file.length(), orderId);

		// A random UUID gives each upload its own OSS key.
		String fileName = IdUtil.randomUUID();
		Organizations organizations = cacheService.getOrganizations();
		final String merchant = String.valueOf(organizations.getOmsid());
		String ossKey = null;
		try {
			OSSClient ossClient = ossService.createOssClient(ossClientConfig);
			String bizType = "bill";
			ossKey = createOssKey(fileName, bizType, merchant, "bz2");
			ossService.upload(ossKey, file, ossClientConfig.getBucket(), ossClient);
			// Failing to record the hash does not fail the upload.
			try {String encryptedValue = Utils.toMd5(task.getPayload()); insertUploadDataValidate(encryptedValue, 1);} catch (Exception e) {logger.info("");}
		} catch (Exception e) {
			logger.info("uploadOrderByOss >> upload file to oss fail id:{}", orderId);
			return false;
		} finally {
			// The temporary bz2 file is deleted whether or not the upload succeeded.
			if (StrUtil.isNotEmpty(path)) {FileUtil.del(path);}
		}

		logger.info("uploadOrderByOss >> uploaded id:{}", orderId);

		// 通知云端处理远程文件
		String dateList = null;
		// dateList is taken from the first bill's paydate. A parse failure leaves it null, and the
		// notification is still sent.
		if (StrUtil.isNotEmpty(ossKey)) {
			try {
				if(task.getPayload() != null && task.getPayload().trim().length() > 0){
					JSONObject jsonObject = JSONObject.parseObject(task.getPayload());
					if(jsonObject!= null && jsonObject.getString("bills") != null){
						JSONArray jsonArray =  jsonObject.getJSONArray("bills");
						if(jsonArray.size() > 0){
							dateList = DateFormatThreadLocal.ymd.get().format(DateFormatThreadLocal.ymd.get().parse(jsonArray.getJSONObject(0).getString("paydate")));
						}
					}
				}
			}catch (Exception e){
				logger.info("解析上传数据异常"+e.getMessage(), e);
			}
			compareDbFromOSS(fileName, 1, organizations, ossKey, dateList);
			logger.info("uploadOrderByOss notify web>>{}", orderId);
		}
		logger.info("uploadOrderByOss end>>{}", orderId);
		// Returns true once the file is in OSS, whatever the notification does.
		return true;
	}

    @NotTransactional
    private void uploadOrderByOmpOss(UploadTask task) {
        String merchantId = "";//商户id
        String brandId = "";//品牌id
        String ognId = "";//门店id

        Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
        // All three ids must be present. If any is missing, the upload is aborted with an
        // exception, so no order is sent with an empty merchant, brand or store id.
        if(configfMap != null && configfMap.get("fdc_merchantid") != null && configfMap.get("fdc_thirdbrandid") != null &&
                configfMap.get("fdc_thridognid") != null){
            merchantId = configfMap.get("fdc_merchantid").toString();
            brandId = configfMap.get("fdc_thirdbrandid").toString();
            ognId = configfMap.get("fdc_thridognid").toString();
        }else{
            throw new RuntimeException("未同步OMP基础数据 商户/品牌/门店的uuid");
        }

        String saleDate = task.getExt1();
        //必须有订单归属营业日，否则提出警告；有biz_id时更新订单以便重新生成上传任务
        if (StringUtils.isEmpty(saleDate)) {
            if (StringUtils.isEmpty(task.getBizId())) {
                logger.info("订单数据上传OSS失败，ext1为空（即订单归属营业日）导致不能明确订单上传OSS的目录，另biz_id为空导致不能明确具体哪笔订单导致不能重新生成上传任务");
            } else {
                logger.info(task.getBizId() + " 订单数据上传OSS失败，ext1为空（即订单归属营业日）导致不能明确订单上传OSS的目录，该上传认为更新为上传成功状态，根据biz_id指定具体订单重新生成上传任务");
                // Marks the order by bizId so a new upload task is generated for it. The current
                // task then returns normally and is counted as done.
                billDao.updateByOmpBillid(task.getBizId());
            }
            // Returns without throwing, so the caller treats this task as successful even though
            // nothing was uploaded.
            return;
        }

        DateFormat dateFormat = DateFormatThreadLocal.ymd.get();
        //设置严格的日期格式
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(saleDate);
        } catch (ParseException e) {
            if (StringUtils.isEmpty(task.getBizId())) {
                logger.info("订单数据上传OSS失败，ext1为空（即订单归属营业日）不能明确订单上传OSS的目录，另biz_id为空导致不能明确具体哪笔订单导致不能重新生成上传任务");
            } else {
                logger.info(task.getBizId() + " 订单数据上传OSS失败，ext1为空（即订单归属营业日）导致不能明确订单上传OSS的目录，该上传认为更新为上传成功状态，根据biz_id指定具体订单重新生成上传任务");
                billDao.updateByOmpBillid(task.getBizId());
            }

            return;
        }

        Map<String, String> resMap = OSSUtil.uploadOrderJson(merchantId, brandId, ognId, task.getBizId(), saleDate, task.getPayload());
        // A null upload result ends the task quietly. Nothing is recorded and the order center is
        // not notified.
        if (resMap == null) {
            return;
        }
        // The upload is recorded before the order center is notified, so it is kept even if the
        // notification fails.
        insertUploadDataValidate(resMap.get("encryptedValue"), 1);
        toOrderCenter(merchantId, brandId, ognId, resMap);
    }

    private void warningUpLoadOrderToOSS(String billNo, String saleDate) {
        logger.info("订单" + billNo + "营业日格式错误导致订单不能上传OSS，需人为检查订单数据是否正确，订单归属营业日：" + saleDate);
    }

    private void toOrderCenter(String merchantId, String brandId, String ognId, Map<String, String> resMap) {
        boolean flag = true;
        // The isuploadossorder switch is consulted only when the schema is 0. There, a missing
        // config or the value "0" suppresses the notice. Any other schema always notifies.
        if (cacheService.getOmpSchema() == 0) {
            ParameterConfig parameterConfig = parameterConfigService.getOneByKey("isuploadossorder");

            if (parameterConfig == null || "0".equals(parameterConfig.getValue())) {
                flag = false;
            }
        }

        if (!flag) {
            logger.info("上传OSS成功，不需要通知订单中心");
            return;
        }

        Map<String, String> sendResMap = handleToOrderCenter(merchantId, brandId, ognId, resMap);
        if (sendResMap == null) {
            return;
        }

        carryOverDateService.saveNetworkInterfaceCall(2, "post", sendResMap.get("params"), sendResMap.get("msg"), false, sendResMap.get("url"), "");
    }

    /**
     * Returns null when the order center answers code 200. Otherwise it returns the send map with
     * a "msg" of at most 100 characters, which is logged as a failed call.
     */
    private Map<String, String> handleToOrderCenter(String merchantId, String brandId, String ognId, Map<String, String> resMap) {
        Map<String, String> sendResMap = OSSUtil.sendMsg(merchantId, brandId, ognId, resMap.get("ossPath"), resMap.get("type"), null);
        String pushResult = sendResMap.get("result");
        if (pushResult != null) {
            JSONObject jsonObj = JSONObject.parseObject(pushResult);
            if (jsonObj.get("code") != null) {

                // The code is compared as text, so both 200 and "200" count as success.
                if ("200".equals(jsonObj.get("code").toString())) {
                    logger.info("上传OSS成功，通知订单中心成功：" + jsonObj.toJSONString());
                    return null;
                }

                if (jsonObj.getString("msg") == null) {
                    sendResMap.put("msg", "支付中心未给出任何提示信息code：" + jsonObj.getString("code"));
                } else if (jsonObj.getString("msg") != null && jsonObj.getString("msg").length() > 100) {
                    sendResMap.put("msg", jsonObj.getString("msg").substring(0, 100));
                } else {
                    sendResMap.put("msg", jsonObj.getString("msg"));
                }
            } else {
                if (jsonObj.toJSONString().length() > 100) {
                    sendResMap.put("msg", jsonObj.toJSONString().substring(0, 100));
                } else {
                    sendResMap.put("msg", jsonObj.toJSONString());
                }
            }
        } else {
            // A null result means no response came back at all.
            sendResMap.put("msg", "未收到请求结果，门店网络异常或URL错误");
        }
        return sendResMap;
    }

    /**
     * 上传已结订单数据，定时任务
     */
    @NotTransactional
    @Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
    public void uploadOrder() {
        //逐个取出上传任务并执行
        logger.info("上传已结订单定时任务开始>>");
        // Drains the queue one task at a time until popTask returns null or a task with no type.
        // Each task is marked 2 on success and 3 on failure, so a failed task does not stop the
        // loop.
        while (true) {
            UploadTask task = uploadTaskService.popTask();
            //task为空 或 type为空，则认为是无用的task
            if (task == null || task.getType() == null) {
                break;
            }
            final String orderId = task.getBizId();
            logger.info("task >> begin id:{}", orderId);
            boolean result = doUploadTask(task);
            if (result) {
                logger.info("task >> updateUploadStatus id:{}", orderId);
                applicationContext.publishEvent(new UploadSuccessEvent(this, task));
                uploadTaskDao.updateStatus(task.getId(), 2);
                logger.info("task >> updateStatus success id:{}", orderId);
            } else {
                uploadTaskDao.updateStatus(task.getId(), 3);
                logger.info("task >> updateStatus fail id:{}", orderId);
            }
            logger.info("task >> end id:{}", orderId);
        }

        logger.info("upload task not found");

        // Runs once the queue is drained, whether or not any task failed.
        toSupplyChain();
    }

    /**
     * Builds one surcharge line for each fee type whose price or cost is non-zero. A cost
     * department with cdno "9999" must exist, because it is looked up first and get() throws
     * NoSuchElementException when it is absent.
     */
    public List<JSONObject> getFujiaxiangList(Bill bill, List<Costdepartment> costdepartments) {
        List<JSONObject> list = new ArrayList<>();

        //没有配置浮加项成本中心，则所有成本归属默认主成本中心
        int defaultcdid = costdepartments.stream().filter(c -> "9999".equals(c.getCdno())).findFirst().get().getCdid();
        //超时费 -csf_001
        String dishesno = "csf_001";
        String dishesname = "超时费";
        List<Costdepartment> costdepartmentList = costdepartments.stream().filter(c -> c.getIstimeout() == 1).collect(Collectors.toList());
        // If several cost departments carry the flag, the first in list order wins. If none does,
        // the "9999" department is used.
        Integer cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        JSONObject csfJson = new JSONObject();
        csfJson.put("dnid", -3);
        csfJson.put("dnname", "常规");
        csfJson.put("count", 1);
        csfJson.put("dishesno", dishesno);
        csfJson.put("dishesname", dishesname);
        csfJson.put("cdid", cdid);
        if(bill.getTimeoutprice() != 0d || bill.getTimeoutrealprice() !=0d){
            csfJson.put("price", bill.getTimeoutprice());
            csfJson.put("cost", bill.getTimeoutrealprice());
            list.add(csfJson);
        }
        //服务费 -fwf_001
        dishesno = "fwf_001";
        dishesname = "服务费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsservicecost() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject fwfJson = new JSONObject();
        fwfJson.put("dnid", -3);
        fwfJson.put("dnname", "常规");
        fwfJson.put("count", 1);
        fwfJson.put("dishesno", dishesno);
        fwfJson.put("dishesname", dishesname);
        fwfJson.put("cdid", cdid);
        if ((bill.getServiceamount() != 0d) || (bill.getServicerealprice() != 0d)) {
            fwfJson.put("price", bill.getServiceamount());
            fwfJson.put("cost", bill.getServicerealprice());
            list.add(fwfJson);
        }

        //茶位费 -cwf_001
        dishesno = "cwf_001";
        dishesname = "茶位费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsteacost() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject cwfJson = new JSONObject();
        cwfJson.put("dnid", -3);
        cwfJson.put("dnname", "常规");
        cwfJson.put("count", 1);
        cwfJson.put("dishesno", dishesno);
        cwfJson.put("dishesname", dishesname);
        cwfJson.put("cdid", cdid);
        if ((bill.getTeaamount() != 0d) || (bill.getTearealprice() != 0d)) {
            cwfJson.put("price", bill.getTeaamount());
            cwfJson.put("cost", bill.getTearealprice());
            list.add(cwfJson);
        }

        //小费 -xf_001
        dishesno = "xf_001";
        dishesname = "小费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIstipping() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject xfJson = new JSONObject();
        xfJson.put("dnid", -3);
        xfJson.put("dnname", "常规");
        xfJson.put("count", 1);
        xfJson.put("dishesno", dishesno);
        xfJson.put("dishesname", dishesname);
        xfJson.put("cdid", cdid);
        if ((bill.getGratuity() != 0d) || (bill.getGratuityrealprice() != 0d)) {
            xfJson.put("price", bill.getGratuity());
            xfJson.put("cost", bill.getGratuityrealprice());
            list.add(xfJson);
        }

        //营业外收入 -yyw_001
        dishesno = "yyw_001";
        dishesname = "营业外收入";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsbusinessincome() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject yywJson = new JSONObject();
        yywJson.put("dnid", -3);
        yywJson.put("dnname", "常规");
        yywJson.put("count", 1);
        yywJson.put("dishesno", dishesno);
        yywJson.put("dishesname", dishesname);
        yywJson.put("cdid", cdid);
        if ((bill.getNoconsume() != 0d) || (bill.getNoconsumerealprice() != 0d)) {
            yywJson.put("price", bill.getNoconsume());
            yywJson.put("cost", bill.getNoconsumerealprice());
            list.add(yywJson);
        }

        //餐盒费 -chf_001
        dishesno = "chf_001";
        dishesname = "餐盒费";
        costdepartmentList = costdepartments.stream().filter(c -> c.getIsboxcost() == 1).collect(Collectors.toList());
        cdid = costdepartmentList.size() == 0 ? defaultcdid : costdepartmentList.get(0).getCdid();

        //浮加项，放入子订单
        JSONObject chfJson = new JSONObject();
        chfJson.put("dnid", -3);
        chfJson.put("dnname", "常规");
        chfJson.put("count", 1);
        chfJson.put("dishesno", dishesno);
        chfJson.put("dishesname", dishesname);
        chfJson.put("cdid", cdid);
        if ((bill.getPacking() != 0d) || (bill.getPackingrealprice() != 0d)) {
            chfJson.put("price", bill.getPacking());
            chfJson.put("cost", bill.getPackingrealprice());
            list.add(chfJson);
        }

        return list;
    }

    /**
     * 根据成本中心配置，拼接浮加项子订单
     */
    @Override
    public int fujiaxiangSpellfood(JSONObject o_order_item, Bill bill, List<Costdepartment> costdepartments) {
        List<JSONObject> fujiaxiangList = getFujiaxiangList(bill, costdepartments);
        int size = 0;
        for (JSONObject jsonObject : fujiaxiangList) {

            if (jsonObject.getDouble("price") == 0d && jsonObject.getDouble("cost") == 0d) {
                continue;
            }
            JSONObject bizContent = new JSONObject();
            //子订单交易ID
            bizContent.put("oiid", UUID.randomUUID().toString().replace("-",""));
            // 结账状态
            bizContent.put("itemstatus", 2);
            bizContent.put("oitype", 1);
            // 0-否，1-是
            bizContent.put("bgift", 0);
            //子订单原因
            bizContent.put("oimemo", "");
            //单价
            bizContent.put("price", jsonObject.getDouble("price"));
            //数量
            bizContent.put("amount", jsonObject.getDouble("count"));
            //菜品或做法折扣前总价(price*count)
            bizContent.put("oitotal", jsonObject.getDouble("price"));
            //成本
            bizContent.put("oicost", jsonObject.getDouble("cost"));
            //待传
            bizContent.put("delivertime", "null");
            //菜品或浮加项uuid
            bizContent.put("did", jsonObject.getString("dishesno"));
            //做法uuid
            bizContent.put("duid", -3);
            // 子订单对应成本中心uuid
            bizContent.put("dmid", jsonObject.getIntValue("cdid"));
            //母订单交易ID
            bizContent.put("oid", bill.getBillid());
            //门店ID
            bizContent.put("sid", bill.getOgnid());

            // These fields hold the four-letter text "null", not a JSON null.
            bizContent.put("costmoney", "null");
            bizContent.put("assistduid", "null");
            bizContent.put("assistamount", "null");
            // Keys are "0", "1", "2"… in insertion order, and the returned size is the number of
            // lines added.
            o_order_item.put(String.valueOf(size++), bizContent);
        }
        return size;
    }


	/**
	 * 本地明细的数字 id 按上传用的字符串 id 写出（copyProperties 不转类型）；0 与 null 表示没有。
	 */
	private static String idText(Integer id) {
		return id == null || id == 0 ? null : String.valueOf(id);
	}

	/**
	 * Sets key to newId in every row whose key equals oldId; returns whether any row matched.
	 */
	private static boolean replaceIdField(JSONArray arr, String key, String oldId, String newId) {
		boolean found = false;
		for (int i = 0; i < arr.size(); i++) {
			JSONObject row = arr.getJSONObject(i);
			if (row != null && oldId.equals(row.getString(key))) {
				row.put(key, newId);
				found = true;
			}
		}
		return found;
	}
}
