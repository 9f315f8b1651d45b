/*
 * Keeps store settings and lookup data in static fields, so every instance of this service shares
 * one copy and a call made through any of them fills it for the others. Most getters load a table
 * through a DAO the first time they find the cached list empty or the value null, then return its
 * first row. Per-menu and per-grade results sit in maps, and each is read and cleared under a lock
 * on that map. clearCache reloads some of the lists at once, empties or nulls the other caches so
 * their getters query again, and can rebuild the language dictionaries. Two values follow their
 * own rules: table status is reloaded at most once per two seconds, and the licence schema is read
 * once behind a class-level lock.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.DishCategoryC;
import com.norsavan.bean.DishesBean;
import com.norsavan.bean.OssClientConfig;
import com.norsavan.bean.SaulPayParameterResp;
import com.norsavan.bean.TableStatusBean;
import com.norsavan.bean.ThirdPartBean;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.BusinessloccdmDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.CrmSystemDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.LanguageDicDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.MemberConsumeDao;
import com.norsavan.dao.MenucrowdpriceDao;
import com.norsavan.dao.MobilePaymentDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.OrgmemberstoreDao;
import com.norsavan.dao.ParametersettingDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.dao.SyncDataToStoreDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.WdcgzhDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Configure;
import com.norsavan.model.Costdepartment;
import com.norsavan.model.CrmSystem;
import com.norsavan.model.Easyset;
import com.norsavan.model.Language;
import com.norsavan.model.LanguageDic;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.MemberConsume;
import com.norsavan.model.Menucrowdprice;
import com.norsavan.model.MobilePayment;
import com.norsavan.model.OmpOrder;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgmemberstore;
import com.norsavan.model.ParameterConfig;
import com.norsavan.model.Parametersetting;
import com.norsavan.model.Property;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.ThirdMorgInfo;
import com.norsavan.model.Wdcgzh;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ParameterConfigService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import main.LicenseUtil;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 缓存数据服务实现类
 */
@Service
public class CacheServiceImpl implements CacheService {
    Logger logger = LoggerFactory.getLogger(CacheServiceImpl.class);
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private static boolean refreshFlag = false;

    //key=<blid,dishesid>,value=cdid
    public static Map<Map<Integer, Integer>, Integer> costMap = new HashedMap();
    /**
     * Holds the rows from the last parametersettingDao.getAll call; getParameterSetting and
     * clearCache overwrite it each time they run.
     */
    private static List<Parametersetting> parametersettings = new ArrayList<>();
    //品牌参数设置
    private static List<Brandparameterset> brandparametersets = new ArrayList<>();
    /**
     * Filled lazily by getOrganizations, which returns its first row; getOrgmemberstore and
     * getSaulpayParameter read the store through that getter.
     */
    private static List<Organizations> organizationss = new ArrayList<>();
    //第三方参数规则--flag
    private static boolean thirdFlag = false;//第三方信息规则获取开始 标识符
    /**
     * clearCache sets this to false while it calls alipayFreeMoneyValidate and back to true
     * afterwards, which forces that call to rebuild the rule.
     */
    private static boolean down_thirdFlag = true;//第三方信息规则获取结束 标识符
    //第三方参数规则--折扣品规则以及名称
    private static List<ThirdPartBean> thirdPartBeans = new ArrayList<>();
    //特价方案(key=会员等级,为空时为-1000). value =所有的特价方案数据
    private static Map<String, List<Specialdishes>> specialDishesMap = new HashedMap();

    /**
     * Replaced as a whole by getTableStatusBeans, either on the first load or when the two-second
     * window allows a reload.
     */
    public static List<TableStatusBean> tableStatusBeanList;
    /**
     * getConfigure returns the first row of this list after copying the current payment channel
     * values into it.
     */
    private static List<Configure> configures = new ArrayList<>();

    //支付通道
    private static List<MobilePayment> mobilePayments = new ArrayList<>();
    //其他信息
    private static List<Property> propertys = new ArrayList<>();
    /**
     * clearCache stores the result of getYzorWeish here; like configmonth below, it starts at 1.
     */
    private static int yzorweish = 1;
    private static int configmonth = 1;
    private static Map<String, Integer> isHodiday;
    /**
     * Starts as null, not as an empty list; getEasySet treats null and empty alike.
     */
    private static List<Easyset> easysets;
    //按菜单缓存的分类方案
    private static Map<Integer, List<DishCategoryC>> DishCategoryCMap = new HashedMap();

    /**
     * Meal-mark packages across all menus, built once by getMealmarkdishes and emptied in place by
     * clearCache.
     */
    private static List<Mealmarkdishes> mealmarkdishesList = new ArrayList<>();

    /**
     * Meal-mark packages keyed by menu id; only non-empty results are stored, so a menu with no
     * packages is queried again on each call.
     */
    private static Map<Integer, List<Mealmarkdishes>> mealmarkdishesListmenuid = new HashedMap();

    /**
     * Brand logo URL; while it is null or empty, getBrand queries the brand table again.
     */
    private static String brands = null;

    private static List<MemberConsume> memberConsumes = new ArrayList<>();

    private static List<Wdcgzh> wdcgzhs = new ArrayList<>();
    //国际化映射(key=语言id)
    public static Map<Integer, Map<String, String>> i18nMaps = new HashMap<>();
    /**
     * Store schema read from the licence (its "OMP" value): 0 standard, 1 OMP, 2 OMP 2.0. -1 means
     * not read yet; it is set back to -1 when a new licence is written, so the next getOmpSchema
     * reads it again.
     */
    public static int OMP_SCHEMA = -1;
    /**
     * Licence check result, set together with OMP_SCHEMA: 2 registered (a licence was read),
     * 1 not registered, 0 not checked yet.
     */
    public static int registerResult = 0;
    //会员系统
    private static List<CrmSystem> crmSystems = new ArrayList<>();
    //第三方(OMP)商户/品牌/门店
    private static ThirdMorgInfo thirdMorgInfo = null;
    //门店会员店铺
    private static Orgmemberstore orgmemberstore = null;
    //OMP订单uuid与OMP账单号的映射
    private static Map<String, String> ompOrderMappings = new ConcurrentHashMap<>();
    //账单上传方式(1:OSS)
    private static String billUploadMode = null;
    //OSS参数
    private static OssClientConfig ossClientConfig = null;
    //新菜谱标识(1:使用新菜谱 0:否)
    private static String newDishFlag = null;
    @Autowired
    private TableDao tableDao;
    @Autowired
    private BusinessloccdmDao businessloccdmDao;
    @Autowired
    private CostdepartmentDao costdepartmentDao;
    @Autowired
    private ParametersettingDao parametersettingDao;
    @Autowired
    private OrganizationsDao organizationsDao;
    @Autowired
    private DiscountschemeDao discountschemeDao;
    @Autowired
    private ConfigureDao configureDao;
    @Autowired
    private BrandparametersetDao brandparametersetDao;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private MarketingprogramDao marketingprogramDao;
    @Autowired
    private ReportcategoryDao reportcategoryDao;
    @Autowired
    private DishesDao dishesDao;
    @Autowired
    private MealmarkdetailedDao mealmarkdetailedDao;
    @Autowired
    private MenucrowdpriceDao menucrowdpriceDao;
    @Autowired
    private BrandDao brandDao;
    @Autowired
    private MemberConsumeDao memberConsumeDao;
    @Autowired
    private OrderPlatformWebSocketServiceImpl orderPlatformWebSocketService;

    @Autowired
    private MobilePaymentDao mobilePaymentDao;

    @Autowired
    private WdcgzhDao wdcgzhDao;

    @Autowired
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    @Autowired
    private LanguageDicDao languageDicDao;

    @Autowired
    private LanguageDicService languageDicService;

    @Autowired
    private CrmSystemDao crmSystemDao;

    @Autowired
    private OrgmemberstoreDao orgmemberstoreDao;

    @Autowired
    private SyncDataToStoreDao syncDataToStoreDao;

    @Autowired
    private BillDao billDao;

    @Autowired
    private ParameterConfigService parameterConfigService;

    /**
     * Builds a success response: code "0" and a msg map whose only key is the message text, mapped
     * to null. getSaulpayParameter uses the same shape. The double-brace form creates an anonymous
     * subclass of HashedMap.
     */
    public static Map<String, Object> getSuccessMap() {
        Map<String, Object> map = new HashedMap();
        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return map;
    }

    /**
     * Finds the cost department for a dish within the table's business area and report category.
     * When the DAO gives null or 0, it falls back to the built-in department, or returns 0 if
     * there is none. Only a value found for the area is written to costMap; this method writes the
     * cache but does not read it.
     */
    @Override
    public int getBaseCostDepartment(Table table, int dishesid, int rcid) {
        Integer cdid = businessloccdmDao.getByBusinessLocWithReport(dishesid, rcid, table.getBlid());
        // Zero counts as "not set", the same as null, so a stored 0 leads to the built-in
        // department.
        if (cdid == null || cdid == 0) {
            logger.info("营业区id(" + table.getBlid() + "),菜品id(" + dishesid + ")未设置出品部门，取内置出品部门");
            Costdepartment costdepartment = costdepartmentDao.getInitCostdepartment();
            if (costdepartment == null) {
                logger.info("未设置内置出品部门！！！");
                return 0;
            }
            return costdepartment.getCdid();
        }
        //blid,dishesid
        Map<Integer, Integer> queryMap = new HashedMap();
        // The key is a one-entry map {blid: dishesid}. Map equality compares entries, so two keys
        // built from the same pair match; for example blid 3 and dish 42 both give the key {3=42}.
        queryMap.put(table.getBlid(), dishesid);
        costMap.put(queryMap, cdid);
        return cdid;
    }


    /**
     * Builds one ThirdPartBean from the third-party rule flags and the discount report categories,
     * and keeps it as the only element of thirdPartBeans. The bean is rebuilt when thirdFlag or
     * down_thirdFlag is false or the list is empty. After a successful build both flags are true,
     * so later calls return the cached bean. If the rule map comes back empty, the method returns
     * null and the next call tries again.
     */
    @Override
    public ThirdPartBean alipayFreeMoneyValidate() {

        if (!thirdFlag || !down_thirdFlag || thirdPartBeans == null || thirdPartBeans.size() == 0) {
            // The list is replaced before the query, so a rule lookup that returns nothing leaves
            // it empty and the next call retries.
            thirdPartBeans = new ArrayList<>();
            thirdFlag = true;
            ThirdPartBean thirdPartBean = new ThirdPartBean();
            /**
             * 第三方优惠规则各项标识:
             #一参:是否允许会员卡 参与第三方支付优惠
             #二参:是否允许使用优惠方案
             #三参:是否允许使用优惠券
             #四参:是否允许使用纸券
             #五参:其他优惠(现金,抹零...)
             #六参:服务费
             #七参:茶位费
             #八参:是否统计第三方优惠菜品
             */
            Map<String, Integer> thirdPartRule = new HashedMap();
            // The map was just created empty, so this branch always runs and the rule is read from
            // the DAO whenever the block executes.
            if (thirdPartRule == null || thirdPartRule.size() == 0) {
                thirdPartRule = discountschemeDao.getThirdPartRule();
            }
            if (thirdPartRule == null || thirdPartRule.size() == 0) {
                return null;
            }
            // The rule map is expected to hold all eight keys used below; a missing key would make
            // intValue throw a NullPointerException.
            thirdPartBean.setUsememberflag(thirdPartRule.get("usememberflag").intValue());
            thirdPartBean.setUsediscounttypeflag(thirdPartRule.get("usediscounttypeflag").intValue());
            thirdPartBean.setMembercouponsflag(thirdPartRule.get("membercouponsflag").intValue());
            thirdPartBean.setPapercouponsflag(thirdPartRule.get("papercouponsflag").intValue());
            thirdPartBean.setOherdiscountflag(thirdPartRule.get("otherdiscountflag").intValue());
            thirdPartBean.setServiceflag(thirdPartRule.get("serviceflag").intValue());
            thirdPartBean.setTeaflag(thirdPartRule.get("teaflag").intValue());
            thirdPartBean.setShowdiscountflag(thirdPartRule.get("showdiscountflag").intValue());
            List<Integer> thirdPartInfo = new ArrayList<>();
            // The list from getThirdPartDiscountInfo is stored on the bean as its third report
            // categories.
            thirdPartInfo = discountschemeDao.getThirdPartDiscountInfo();
            thirdPartBean.setThirdReportCategorys(thirdPartInfo);
            thirdPartBeans.add(thirdPartBean);
        }
        if (thirdPartBeans == null || thirdPartBeans.size() == 0) {
            return null;
        }
        return thirdPartBeans.get(0);
    }

    /**
     * Unlike the other single-row getters, this one queries on every call and refreshes the cached
     * list; it returns the first row, or null when the table is empty.
     */
    @Override
    public Parametersetting getParameterSetting() {
        parametersettings = parametersettingDao.getAll();
        if (parametersettings == null || parametersettings.size() == 0) {
            return null;
        }
        return parametersettings.get(0);
    }

    /**
     * Lazy load: an empty or null result is not kept as "loaded", so an empty table is queried
     * again on each call and the method returns null.
     */
    @Override
    public Property getPropertys() {
        if (propertys == null || propertys.size() == 0) {
            propertys = parametersettingDao.getPropertys();
        }
        if (propertys == null || propertys.size() == 0) {
            return null;
        }
        return propertys.get(0);
    }

    /**
     * Same lazy first-row pattern; getTeaName and getServiceName read value3 and value4 of this
     * row.
     */
    @Override
    public Brandparameterset getBrandparameterset() {
        if (brandparametersets == null || brandparametersets.size() == 0) {
            brandparametersets = brandparametersetDao.getAll();
        }
        if (brandparametersets == null || brandparametersets.size() == 0) {
            return null;
        }
        return brandparametersets.get(0);
    }

    /**
     * Same lazy first-row pattern; it returns null only while the organizations table yields no
     * rows.
     */
    @Override
    public Organizations getOrganizations() {
        if (organizationss == null || organizationss.size() == 0) {
            organizationss = organizationsDao.getAll();
        }
        if (organizationss == null || organizationss.size() == 0) {
            return null;
        }
        return organizationss.get(0);
    }

    /**
     * Caches all special-price schemes per member grade, using the key "-1000" when grade is null
     * or empty. The menu filter and the time rules are applied on each call, because the time
     * rules depend on the current clock. On a miss, schemes are filtered by time and then by menu;
     * on a hit, by menu and then by time. If the grade has no schemes, the method returns null and
     * caches nothing, so the database is queried again next time.
     */
    @Override
    public List<Specialdishes> getSpecialDishess(int menuid, String grade) {
        // Locks the same map object that clearCache locks before clearing it, so a lookup never
        // sees a half-cleared cache.
        synchronized (specialDishesMap) {
            //1.判断缓存数据是否存在
            if (specialDishesMap == null || specialDishesMap.size() == 0 || specialDishesMap.get(StringUtils.isEmpty(grade) ? "-1000" : grade) == null) {
                List<Specialdishes> specialdishes = new ArrayList<>();

                //2.缓存数据为空查询数据库
                specialdishes = getSpecialDishesByGrade(grade);

                // An empty result is not stored, so a grade with no schemes is queried again on
                // every call.
                if (specialdishes == null || specialdishes.size() == 0) {
                    return null;
                }
                //3.写入缓存后按时间规则过滤
                specialDishesMap.put(StringUtils.isEmpty(grade) ? "-1000" : grade, specialdishes);
                // For example, grade null caches under "-1000"; for menu 5, only schemes with
                // menuid 5 that pass the time rules are returned.
                return getSpecialDishesByTimeRole(specialdishes).stream().filter((i) -> i.getMenuid() == menuid).collect(Collectors.toList());
            }

            //缓存数据存在,调用-过滤数据
            List<Specialdishes> specialdishes = specialDishesMap.get(StringUtils.isEmpty(grade) ? "-1000" : grade).stream().filter((i) -> i.getMenuid() == menuid).collect(Collectors.toList());
            // When the cache holds schemes for the grade but none for this menu, an empty list is
            // returned without applying the time rules.
            if (specialdishes == null || specialdishes.size() == 0) {
                return specialdishes;
            }
            return getSpecialDishesByTimeRole(specialdishes);
        }

    }

    /**
     * Returns the meal-mark packages priced for a menu, caching them by menu id under the map's
     * own lock. When no package has crowd prices for the menu, it returns null and caches nothing.
     */
    @Override
    public List<Mealmarkdishes> getMealmarkdishesByMenid(int menid) {
        synchronized (mealmarkdishesListmenuid) {
            //1.判断缓存是否存在
            if (mealmarkdishesListmenuid == null || mealmarkdishesListmenuid.size() == 0 || (mealmarkdishesListmenuid.get(menid) == null)) {
                List<Mealmarkdishes> mealmarkdishesList = new ArrayList<>();
                mealmarkdishesList = getMealmarkdishesListBymenid(menid);
                if (mealmarkdishesList == null || mealmarkdishesList.size() == 0) {//查询是否存在数据
                    return null;
                } else {
                    mealmarkdishesListmenuid.put(menid, mealmarkdishesList);
                    return mealmarkdishesList;
                }
            }

            // A cached entry is never empty, because only non-empty lists are put; both branches
            // return the same list.
            List<Mealmarkdishes> mealmarkdishesList = mealmarkdishesListmenuid.get(menid);
            if (mealmarkdishesList == null || mealmarkdishesList.size() == 0) {//查询是否存在数据
                return mealmarkdishesList;
            } else {
                return mealmarkdishesList;
            }
        }
    }

    /**
     * 查询菜单下存在的随选包
     *
     * @return
     */
    List<Mealmarkdishes> getMealmarkdishesListBymenid(int menuid) {
        // Builds one entry per meal-mark dish and keeps only those that have crowd prices for the
        // given menu. Each dish costs two extra queries: a detail count and a price lookup.
        List<Mealmarkdishes> mealmarkdishesList = new ArrayList<>();
        List<DishesBean> dishesList = dishesDao.getMealMarkDishes();
        for (DishesBean dishes : dishesList) {
            Mealmarkdishes mealmarkdishes = new Mealmarkdishes();
            mealmarkdishes.setDishesid(dishes.getDishesid());
            mealmarkdishes.setDishesname(dishes.getDishesname());
            mealmarkdishes.setOrder(dishes.getOrder());
            // The package price is fixed at 0.0; the per-crowd prices are carried in the crowd
            // list.
            mealmarkdishes.setPrice(0.0);
            int num = mealmarkdetailedDao.getCountBymealmarkid(dishes.getDishesid());
            // For example, a package with 4 detail rows gets the info text "包含4道菜品".
            mealmarkdishes.setDishesinfo("包含" + num + "道菜品");
            List<Menucrowdprice> menucrowdpriceList = menucrowdpriceDao.getByid(dishes.getDishesid(), menuid);
            if (menucrowdpriceList != null && menucrowdpriceList.size() > 0) {
                mealmarkdishes.setCrowdlist(menucrowdpriceList);
                mealmarkdishesList.add(mealmarkdishes);
            }

        }

        return mealmarkdishesList;
    }

    /**
     * 查询对应会员等级的特价方案
     *
     * @param grade 会员等级
     * @return
     */
    List<Specialdishes> getSpecialDishesByGrade(String grade) {
        // Returns the DAO list as it is, or a new empty list when the DAO gives null or nothing,
        // so callers here never receive null.
        List<Specialdishes> list = new ArrayList<>();
        List<Specialdishes> specialdishes = new ArrayList<>();
        specialdishes = marketingprogramDao.getSpecialOfferProgram(grade);

        if (specialdishes == null || specialdishes.size() == 0) {
            return list;
        }
        return specialdishes;
    }

    /**
     * 过滤时间角色
     *
     * @param specialdishes 特价菜品信息
     * @return
     */
    List<Specialdishes> getSpecialDishesByTimeRole(List<Specialdishes> specialdishes) {
        // Keeps a scheme only if it passes three checks in order. First, today must fall inside
        // one of its comma-separated "start--end" date ranges. Second, if applytimes is set, the
        // current HH:mm must fall inside one of its "start--end" time ranges. Third, the weekday
        // or day-of-month rule chosen by timeflag must match. Both ends of each range are
        // inclusive. A scheme whose ranges cannot be parsed is logged and dropped, not returned.
        List<Specialdishes> list = new ArrayList<>();
        // The formats are created on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        //获取是一周的第几天(周日为第一天)
        int DAY_OF_WEEK = c.get(Calendar.DAY_OF_WEEK);
        int week = 0;
        //获取是一月的第几天
        int DAY_OF_MONTH = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
        for (Specialdishes model : specialdishes) {
            /**
             * 1. 判断当前日期是否在适用时期内
             * 2. 判断当前时间是否在适用时段内
             * 3. 不在范围内的方案不加入结果
             */

            boolean flag = false;
            try {
                String[] str = model.getValidtime().split(",");
                for (String validTime : str) {
                    // Text before "--" is the start of the range and text after it is the end.
                    Date start = sf.parse(validTime.substring(0, validTime.indexOf("--")));
                    Date end = sf.parse(validTime.substring(validTime.indexOf("--") + 2));
                    // Today is formatted and parsed back, which drops the time of day, so only the
                    // date is compared; any one matching range is enough.
                    if (!sdf.parse(sdf.format(new Date())).before(start) && !sdf.parse(sdf.format(new Date())).after(end)) {
                        flag = true;
                    }
                }
                if (flag == false) {
                    continue;
                }
            } catch (ParseException e) {
                logger.info("特价方案获取失败，查看是否后台存取适用时期值是否有问题");
                continue;
            }
            // The flag is reset so the time-of-day check starts fresh after the date check has
            // passed.
            flag = false;
            // A null or empty applytimes means the scheme applies all day.
            if (model.getApplytimes() != null && !model.getApplytimes().equals("")) {
                try {
                    String[] str = model.getApplytimes().split(",");
                    for (String validTime : str) {
                        Date start = sf1.parse(validTime.substring(0, validTime.indexOf("--")));
                        Date end = sf1.parse(validTime.substring(validTime.indexOf("--") + 2));
                        // The current time is also reduced to HH:mm, so both sides are plain clock
                        // times; for example "11:00--14:00" keeps the scheme at 12:30 and drops it
                        // at 14:01.
                        Date now = sf1.parse(sf1.format(new Date()));
                        if (!now.before(start) && !now.after(end)) {
                            flag = true;
                        }
                    }
                    if (flag == false) {
                        continue;
                    }
                } catch (Exception e) {
                    logger.info("特价方案获取失败，查看是否后台存取适用时段值是否有问题");
                    continue;
                }
            }
            //按周/按月过滤特价方案
            if (model.getTimeflag() == 1) {
                String string = model.getApplytime();
                String[] strings = string.split(",");
                for (String string2 : strings) {
                    if (DAY_OF_WEEK == 1) {
                        week = 7;
                    } else {
                        week = DAY_OF_WEEK - 1;
                    }
                    if (week == Integer.valueOf(string2)) {
                        list.add(model);
                    }
                }
            } else if (model.getTimeflag() == 2) {
                String string = model.getApplytime();
                String[] strings = string.split(",");
                for (String string2 : strings) {
                    if (DAY_OF_MONTH == Integer.valueOf(string2)) {
                        list.add(model);
                    }
                }
            } else {
                list.add(model);
            }


        }
        return list;
    }


    /**
     * Time in milliseconds of the last table-status reload; it is read and written only under the
     * class lock.
     */
    private static Long tablestatusTime = 0L;

    /**
     * 获取桌号状态信息
     *
     * @return
     */
    @Override
    public List<TableStatusBean> getTableStatusBeans(int type) {
        // The first call, or a call that finds the list empty, loads table status directly. After
        // that, only one caller per two-second window reloads it. Other callers sleep 200 ms and
        // then return the list already held, which may be up to two seconds old.
        if (tableStatusBeanList == null) {
            tableStatusBeanList = new ArrayList<>();
        }
        if (tableStatusBeanList == null || tableStatusBeanList.size() == 0) {
            tableStatusBeanList = tableDao.getTableStatus();
        } else {
            long checkTime = System.currentTimeMillis();
            boolean flag = false;
            synchronized (CacheServiceImpl.class) {
                // For example, with a last reload at 10,000 ms, a call at 11,500 does not reload
                // and a call at 12,001 does. A stored time later than now, such as after the clock
                // is set back, also triggers a reload.
                if ((checkTime - tablestatusTime) > 2000 || tablestatusTime > checkTime) {
                    tablestatusTime = checkTime;
                    flag = true;
                }
            }
            // Only the check and the timestamp update are locked; the database query runs outside
            // the lock.
            if (flag) {
                tableStatusBeanList = tableDao.getTableStatus();
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return tableStatusBeanList;


    }

    /**
     * 获取翻台率设置
     *
     * @return
     */
    @Override
    public int getYzorWeish() {
        // Reads value5 of the first brand parameter row on every call and defaults to "1" when
        // there is no row or the value is empty. A value that is not numeric makes parseInt throw
        // NumberFormatException.
        String value = "1";//默认1
        List<Brandparameterset> brandparametersetList = brandparametersetDao.getAll();
        if (brandparametersetList != null && brandparametersetList.size() > 0) {
            if (brandparametersetList.get(0).getValue5() != null && !brandparametersetList.get(0).getValue5().equals("")) {
                value = brandparametersetList.get(0).getValue5();
            }
        }
        return Integer.parseInt(value);
    }

    public List<Integer> getJoinTablegroupno() {
        List<Integer> integerList = new ArrayList<>();
        integerList = billlistDao.getJoinTablegroupno();
        return integerList;
    }

    /**
     * 获取自定义显示月份查询
     *
     * @return
     */
    public int getConfigmonth() {
        // Uses config5 only when it is non-empty, not "4", and contains no "-". For example, "3"
        // gives 3, while "1-3" or "4" leave the default of 1. The "0-" test is already covered by
        // the "-" test.
        int confignum = 1;//默认1个月
        List<Configure> configure = configureDao.query();
        if (configure.size() > 0 && configure.get(0).getConfig5() != null && !configure.get(0).getConfig5().equals("") && !configure.get(0).getConfig5().equals("4") && !configure.get(0).getConfig5().contains("0-") && !configure.get(0).getConfig5().contains("-")) {
            confignum = Integer.parseInt(configure.get(0).getConfig5());
        }
        return confignum;
    }

    @Override
    public Configure getConfigure() {
        // Configure rows are loaded once and kept; clearCache reloads them.
        if (configures == null || configures.size() == 0) {
            configures = configureDao.query();
        }
        if (configures == null || configures.size() == 0) {
            return null;
        }
        if (Utils.isListNull(mobilePayments)) {
            mobilePayments = mobilePaymentDao.getMobilePayment();
        }
        // Each call copies the first payment row's channels into the cached Configure as strings,
        // so every caller gets the same shared object with these fields updated.
        if (!Utils.isListNull(mobilePayments)) {
            configures.get(0).setAlipaymentchannel(String.valueOf(mobilePayments.get(0).getAlipaymentchannel()));
            configures.get(0).setPaymentchannel(String.valueOf(mobilePayments.get(0).getPaymentchannel()));
        }
        return configures.get(0);
    }

    @Override
    public Easyset getEasySet() {
        // Lazy first-row pattern; clearCache reloads the list eagerly.
        if (easysets == null || easysets.size() == 0) {
            easysets = parametersettingDao.getEasysets();
        }
        if (easysets == null || easysets.size() == 0) {
            return null;
        }
        return easysets.get(0);
    }

    @Override
    public List<DishCategoryC> getDishCategoryCFromCache(int menuid) {
        List<DishCategoryC> dishCategoryCS = new ArrayList<>();
        synchronized (DishCategoryCMap) {
            // A null DAO result is stored as null, so get returns null again and the menu is
            // queried on the next call; an empty list, once stored, is reused.
            if (DishCategoryCMap.size() == 0 || DishCategoryCMap.get(menuid) == null) {
                dishCategoryCS = reportcategoryDao.getDishCategoryC(menuid);
                DishCategoryCMap.put(menuid, dishCategoryCS);
            } else {
                dishCategoryCS = DishCategoryCMap.get(menuid);
            }
        }
        // Callers get an empty list instead of null.
        return dishCategoryCS == null ? new ArrayList<>() : dishCategoryCS;
    }

    /**
     * 获取扫码支付所需相关参数
     *
     * @return
     */
    public Map<String, Object> getSaulpayParameter() {
        Map<String, Object> map = new HashedMap();
        // Scan-to-pay parameters are returned only when the order platform's static orderMode is 3
        // or 5. The store, configure and parameter-setting getters are then expected to return a
        // row, because their results are dereferenced directly.
        if (OrderPlatformWebSocketServiceImpl.orderMode == 3 || OrderPlatformWebSocketServiceImpl.orderMode == 5) {//返回扫码支付参数
            SaulPayParameterResp saulPayParameterResp = new SaulPayParameterResp();
            saulPayParameterResp.setBrandglobalid(getOrganizations().getBrandglobalid());
            saulPayParameterResp.setMerchantglobalid(getOrganizations().getMerchantglobalid());
            saulPayParameterResp.setOgnglobalid(getOrganizations().getOgnglobalid());
            saulPayParameterResp.setTablewxopnqrcodeurl(getConfigure().getTablewxopnqrcodeurl());
            saulPayParameterResp.setSuid(getParameterSetting().getSuid());
            saulPayParameterResp.setType(OrderPlatformWebSocketServiceImpl.orderMode == 3 ? 0 : 1);//orderMode为3时0,为5时1
            map.put("code", "0");
            map.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            map.put("list", new ArrayList<SaulPayParameterResp>() {{
                add(saulPayParameterResp);
            }});
        } else {
            // Any other mode gives code "1", a message key saying the feature is not enabled, and
            // an empty list.
            map.put("code", "1");
            map.put("msg", new HashedMap() {{
                put("Thestoredoesnotactivatethescancodepaymentfunction,pleasecontactthewaiter", null);
            }});
            map.put("list", new ArrayList<String>());
        }
        return map;
    }

    /**
     * 查询存在的随选包
     *
     * @return
     */
    public List<Mealmarkdishes> getMealmarkdishes() {
        // Builds all meal-mark packages regardless of menu and keeps them until clearCache empties
        // the list. Unlike the per-menu variant, it keeps packages that have no crowd prices and
        // also records the detail count in dishesnum.
        if (mealmarkdishesList == null || mealmarkdishesList.size() <= 0) {
            mealmarkdishesList = new ArrayList<>();
            List<DishesBean> dishesList = dishesDao.getMealMarkDishes();
            for (DishesBean dishes : dishesList) {
                Mealmarkdishes mealmarkdishes = new Mealmarkdishes();
                mealmarkdishes.setDishesid(dishes.getDishesid());
                mealmarkdishes.setDishesname(dishes.getDishesname());
                mealmarkdishes.setOrder(dishes.getOrder());
                mealmarkdishes.setPrice(0.0);
                int num = mealmarkdetailedDao.getCountBymealmarkid(dishes.getDishesid());
                mealmarkdishes.setDishesinfo("包含" + num + "道菜品");
                mealmarkdishes.setDishesnum(num);
                // Crowd prices here are looked up by the package id alone, with no menu id.
                List<Menucrowdprice> menucrowdpriceList = menucrowdpriceDao.getBycacheid(dishes.getDishesid());
                if (menucrowdpriceList != null && menucrowdpriceList.size() > 0) {
                    mealmarkdishes.setCrowdlist(menucrowdpriceList);
                }
                mealmarkdishesList.add(mealmarkdishes);
            }
        }

        return mealmarkdishesList;
    }

    /**
     * 查询品牌logo图
     *
     * @return
     */
    @Override
    public String getBrand() {
        // When no logo row or URL is found, the field stays null and the next call queries again.
        if (brands == null || brands.equals("")) {
            Map<String, Object> brand = brandDao.getLogo();
            if (brand != null && brand.get("fdc_brandpadpicurl") != null && !brand.get("fdc_brandpadpicurl").equals("")) {
                brands = brand.get("fdc_brandpadpicurl").toString();
            }
        }

        return brands;
    }

    /**
     * 查询所有会员等级
     *
     * @return
     */
    @Override
    public List<MemberConsume> memberConsumeCache() {
        // The list is reloaded whenever it is null or empty; the lock is taken on the list object
        // held at entry, which the assignment then replaces.
        if (Utils.isListNull(memberConsumes)) {
            synchronized (memberConsumes) {
                memberConsumes = memberConsumeDao.getMemberConsume();
            }
        }
        return memberConsumes;
    }


    /**
     * 获取操作账号信息
     *
     * @return
     */
    public Wdcgzh getWdcgzh() {
        // Returns the cached first row. Otherwise it loads the table and returns its first row, so
        // at least one row is expected.
        if (wdcgzhs.size() > 0) {
            return wdcgzhs.get(0);
        }
        wdcgzhs = wdcgzhDao.getWdcgzh();
        return wdcgzhs.get(0);
    }

    //刷新缓存
    @Override
    public void clearCache(boolean languageFlag) {
        // Reloads parameter settings, organizations, brand parameters, configure, payment
        // channels, properties and easy sets at once. It empties or nulls the remaining caches so
        // their getters query again on next use, and when languageFlag is true it also rebuilds
        // the language dictionaries.
        long cacheClearStartTm = System.currentTimeMillis();
        logger.info("重新初始化缓存数据----");
        costMap.clear();
        parametersettings = parametersettingDao.getAll();
        organizationss = organizationsDao.getAll();
        brandparametersets = brandparametersetDao.getAll();
        configures = configureDao.query();
        mobilePayments = mobilePaymentDao.getMobilePayment();
        propertys = parametersettingDao.getPropertys();
        // These two helpers query their own tables, so this runs after the lists above have been
        // reloaded.
        yzorweish = getYzorWeish();
        configmonth = getConfigmonth();

        // Both flags must be false before the call so alipayFreeMoneyValidate rebuilds the rule;
        // down_thirdFlag is set back to true afterwards so later calls use the cached bean.
        thirdFlag = false;
        down_thirdFlag = false;
        alipayFreeMoneyValidate();
        down_thirdFlag = true;
        easysets = parametersettingDao.getEasysets();

        // Shared lists are cleared in place, so a caller still holding one of them will also see
        // it empty.
        mealmarkdishesList.clear();
        wdcgzhs.clear();
        synchronized (DishCategoryCMap) {
            DishCategoryCMap.clear();
        }
        brands = null;
        memberConsumes.clear();
        crmSystems = new ArrayList<>();
        thirdMorgInfo = null;
        orgmemberstore = null;
        ompOrderMappings.clear();
        billUploadMode = null;
        ossClientConfig = null;
        newDishFlag = null;

        // Language dictionaries are rebuilt only when the caller asks for it, because i18nGet
        // reloads the whole dictionary table.
        if (languageFlag) {
            //更新i18nMaps
            synchronized (i18nMaps) {
                i18nGet();
            }
        }

        // Each per-key map is cleared under the same lock its getter uses.
        synchronized (mealmarkdishesListmenuid) {
            mealmarkdishesListmenuid.clear();
        }
        synchronized (specialDishesMap) {
            specialDishesMap.clear();
        }
        logger.info("重新初始化缓存数据完成,耗时({}ms)", System.currentTimeMillis() - cacheClearStartTm);
    }

    /**
     * 按语言id重新加载国际化字典
     *
     * @return
     */
    public Map<String, String> i18nGet() {
        // Rebuilds i18nMaps from the dictionary table: the outer key is the language id, and each
        // inner key is type + "_" + docid, mapped to the name. For example, type "menu" with docid
        // 12 in language 2 becomes i18nMaps[2]["menu_12"]. The map is cleared first, so an empty
        // table leaves it empty. The method returns null on both paths; its result is the filled
        // map.
        synchronized (i18nMaps) {
            i18nMaps.clear();
            List<LanguageDic> languageDics = languageDicDao.dicDataGet();
            if (Utils.isListNull(languageDics)) {
                return null;
            }
            Map<Integer, List<LanguageDic>> map = languageDics.stream().collect(Collectors.groupingBy(i -> i.getLangid()));
            map.entrySet().forEach(o -> {
                Map<String, String> valueMap = new HashMap<>();
                o.getValue().forEach(dic -> valueMap.put(dic.getType().concat("_").concat(String.valueOf(dic.getDocid())), dic.getName()));
                i18nMaps.put(o.getKey(), valueMap);
            });
            return null;
        }
    }

    /**
     * 获取门店模式(0:标准版 1:OMP云中台版 2:OMP2.0)，取自授权文件中的OMP，同时记录授权校验结果
     *
     * @return
     */
    @Override
    public int getOmpSchema() {
        // Reads the licence only while OMP_SCHEMA is -1, checking once before and once inside the
        // class lock so only one thread reads the file.
        if (OMP_SCHEMA == -1) {
            synchronized (CacheServiceImpl.class) {
                if (OMP_SCHEMA == -1) {
                    int schema = 0;
                    String license = LicenseUtil.licenseStr(PathUtil.getLicenseUrl() + "license.lic");
                    // A missing or empty licence counts as not registered and leaves the schema at
                    // 0.
                    if (StringUtils.isEmpty(license)) {
                        //无有效授权
                        registerResult = 1;
                    } else {
                        try {
                            JSONObject licenseJson = JSON.parseObject(license);
                            // getIntValue gives 0 when the "OMP" key is absent, so a licence
                            // without it is treated as the standard schema but still counts as
                            // registered.
                            schema = licenseJson.getIntValue("OMP");
                            registerResult = 2;
                        } catch (Exception e) {
                            logger.info("授权信息解析失败", e);
                            registerResult = 1;
                        }
                    }
                    // The schema is written last, after registerResult has been set on every path.
                    OMP_SCHEMA = schema;
                }
            }
        }
        return OMP_SCHEMA;
    }

    /**
     * 不走缓存，直接查询门店信息
     *
     * @return
     */
    @Override
    public Organizations getNoCacheOrganizations() {
        // Queries on every call and leaves the cached organizations list untouched.
        List<Organizations> list = organizationsDao.getAll();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 不走缓存，直接查询配置信息
     *
     * @return
     */
    @Override
    public Configure getNoCacheConfigure() {
        // Queries on every call and leaves the cached configure list, with its copied payment
        // channels, untouched.
        List<Configure> list = configureDao.query();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 茶位费名称：品牌参数value3，未设置时取国际化名称
     *
     * @return
     */
    @Override
    public String getTeaName() {
        Brandparameterset brandparameterset = getBrandparameterset();
        if (brandparameterset != null && !StringUtils.isEmpty(brandparameterset.getValue3())) {
            return brandparameterset.getValue3();
        }
        // Used when value3 is not set; the second argument is passed as the default text.
        return languageDicService.getMessageSourceName("Teacharge", "茶位费");
    }

    /**
     * 服务费名称：品牌参数value4，未设置时取国际化名称
     *
     * @return
     */
    @Override
    public String getServiceName() {
        Brandparameterset brandparameterset = getBrandparameterset();
        if (brandparameterset != null && !StringUtils.isEmpty(brandparameterset.getValue4())) {
            return brandparameterset.getValue4();
        }
        return languageDicService.getMessageSourceName("Servicecharge", "服务费");
    }

    /**
     * 茶位费名称(打印语言)：品牌参数value3，未设置时取该语言的名称
     *
     * @param language
     * @return
     */
    @Override
    public String getTeaName(Language language) {
        Brandparameterset brandparameterset = getBrandparameterset();
        if (brandparameterset != null && !StringUtils.isEmpty(brandparameterset.getValue3())) {
            return brandparameterset.getValue3();
        }
        // When value3 is not set, language must be non-null, because its language and country are
        // read to choose the print text.
        return languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Teacharge");
    }

    /**
     * 服务费名称(打印语言)：品牌参数value4，未设置时取该语言的名称
     *
     * @param language
     * @return
     */
    @Override
    public String getServiceName(Language language) {
        Brandparameterset brandparameterset = getBrandparameterset();
        if (brandparameterset != null && !StringUtils.isEmpty(brandparameterset.getValue4())) {
            return brandparameterset.getValue4();
        }
        return languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Servicecharge");
    }

    /**
     * 是否使用新菜谱(参数表usenewdishflag，1:是 其他或未设置:否)
     *
     * @return "1"或"0"
     */
    @Override
    public String useNewDishFlag() {
        // Cached as "1" or "0"; a missing row or any value other than "1" gives "0". clearCache
        // resets it to null so the next call reads it again.
        if (newDishFlag == null) {
            ParameterConfig parameterConfig = parameterConfigService.getOneByKey("usenewdishflag");
            newDishFlag = (parameterConfig != null && "1".equals(parameterConfig.getValue())) ? "1" : "0";
        }
        return newDishFlag;
    }

    /**
     * 获取支付通道
     *
     * @return
     */
    @Override
    public MobilePayment getMobilePayments() {
        // Lazy first-row pattern over the same list that getConfigure reads.
        if (Utils.isListNull(mobilePayments)) {
            mobilePayments = mobilePaymentDao.getMobilePayment();
        }
        if (Utils.isListNull(mobilePayments)) {
            return null;
        }
        return mobilePayments.get(0);
    }

    /**
     * 获取会员系统
     *
     * @return
     */
    @Override
    public CrmSystem getCrmSystem() {
        // Lazy first-row pattern; clearCache replaces the list with a new empty one.
        if (Utils.isListNull(crmSystems)) {
            crmSystems = crmSystemDao.getAll();
        }
        if (Utils.isListNull(crmSystems)) {
            return null;
        }
        return crmSystems.get(0);
    }

    /**
     * 获取第三方(OMP)商户/品牌/门店id
     *
     * @return
     */
    @Override
    public ThirdMorgInfo getThirdMorgInfo() {
        // Builds the info object from three columns, each set to null when the column is missing
        // and to its toString otherwise. An empty or null row returns null without caching, so the
        // next call queries again.
        if (thirdMorgInfo == null) {
            Map<String, Object> configfMap = syncDataToStoreDao.getThirdMorgInfo();
            if (configfMap == null || configfMap.size() == 0) {
                return null;
            }
            ThirdMorgInfo info = new ThirdMorgInfo();
            info.setMerchantid(configfMap.get("fdc_merchantid") == null ? null : configfMap.get("fdc_merchantid").toString());
            info.setThirdbrandid(configfMap.get("fdc_thirdbrandid") == null ? null : configfMap.get("fdc_thirdbrandid").toString());
            info.setThridognid(configfMap.get("fdc_thridognid") == null ? null : configfMap.get("fdc_thridognid").toString());
            thirdMorgInfo = info;
        }
        return thirdMorgInfo;
    }

    /**
     * 获取门店会员店铺信息
     *
     * @return
     */
    @Override
    public Orgmemberstore getOrgmemberstore() {
        // Needs the cached store row for its ognid. If the DAO returns null, the field stays null
        // and the next call queries again.
        if (orgmemberstore == null) {
            Organizations organizations = getOrganizations();
            if (organizations == null) {
                return null;
            }
            orgmemberstore = orgmemberstoreDao.getByOgnid(organizations.getOgnid());
        }
        return orgmemberstore;
    }

    /**
     * 按OMP订单uuid获取OMP账单号
     *
     * @param omporderuuid
     * @return
     */
    @Override
    public String getOmpOrderMapping(String omporderuuid) {
        // Null or empty uuids return null without a lookup.
        if (StringUtils.isEmpty(omporderuuid)) {
            return null;
        }
        String billNum = ompOrderMappings.get(omporderuuid);
        // Only non-empty bill numbers are cached, so an unknown uuid reaches the database on every
        // call; the concurrent map lets threads read and add entries without locking.
        if (billNum == null) {
            OmpOrder ompOrder = billDao.getOmpOrderByUuid(omporderuuid);
            if (ompOrder == null || StringUtils.isEmpty(ompOrder.getBill_num())) {
                return null;
            }
            billNum = ompOrder.getBill_num();
            ompOrderMappings.put(omporderuuid, billNum);
        }
        return billNum;
    }

    /**
     * 获取账单上传方式(0:直接上传 1:OSS)
     *
     * @return
     */
    @Override
    public String getBillUploadMode() {
        // A null result from the service is not cached, so it is queried again on the next call;
        // clearCache resets this field to null.
        if (billUploadMode == null) {
            billUploadMode = parameterConfigService.queryBillUploadMode();
        }
        return billUploadMode;
    }

    /**
     * 获取OSS参数
     *
     * @return
     */
    @Override
    public OssClientConfig getOssConfig() {
        // Same pattern as the upload mode: loaded on first use, a null result is retried next
        // time, and clearCache resets the field.
        if (ossClientConfig == null) {
            ossClientConfig = parameterConfigService.queryOssConfig();
        }
        return ossClientConfig;
    }
}
