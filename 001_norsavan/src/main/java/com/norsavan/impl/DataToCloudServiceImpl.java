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
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class DataToCloudServiceImpl implements DataToCloudService {

    private static Logger logger = LoggerFactory.getLogger(DataToCloudServiceImpl.class);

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

}
