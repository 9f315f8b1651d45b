package com.norsavan.impl;
import com.norsavan.bean.BusinessIncomeBean;
import com.norsavan.bean.BusinessIncomeBean1;
import com.norsavan.bean.BusinessIncomeBean2;
import com.norsavan.bean.BusinessIncomeReq;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.BrandparametersetDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.OgnperiodschemeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PeriodschemetimeDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Brandparameterset;
import com.norsavan.model.Configure;
import com.norsavan.model.Ognperiodscheme;
import com.norsavan.model.Organizations;
import com.norsavan.model.Periodschemetime;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.ReportService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds the business income and gross profit report. Each result map carries "code", "msg" and
 * "list".
 */
@Service
public class ReportServiceImpl implements ReportService {

    @Autowired
    private BillDao billDao;

    @Autowired
    private TableDao tableDao;

    @Autowired
    private OrganizationsDao organizationsDao;

    @Autowired
    private OgnperiodschemeDao ognperiodschemeDao;

    @Autowired
    private PeriodschemetimeDao periodschemetimeDao;

    @Autowired
    private BrandparametersetDao brandparametersetDao;

    @Autowired
    private MembergradeDao membergradeDao;

    @Autowired
    private CacheService cacheService;
    @Autowired
    private BillshiftDao billshiftDao;

    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private CarryOverDateService carryOverDateService;

    /**
     * 营业收入及毛利分析表
     */
    public Map<String, Object> getBusinessIncome(BusinessIncomeReq businessIncomeReq) {
        Map<String, Object> resultMap = new HashMap<>();
        List<BusinessIncomeBean> list = new ArrayList<>();
        BusinessIncomeBean businessIncomeBean = new BusinessIncomeBean();

        List<BusinessIncomeBean1> list1 = new ArrayList<>();
        List<BusinessIncomeBean1> list2 = new ArrayList<>();
        List<BusinessIncomeBean1> list3 = new ArrayList<>();
        List<BusinessIncomeBean2> list4 = new ArrayList<>();
        Map<String, Object> searchMap = new HashMap<>();
        Ognperiodscheme ognperiodscheme = new Ognperiodscheme();
        List<Organizations> orgList = new ArrayList<>();
        orgList = organizationsDao.getAll();
        // Only the first organization's first period scheme is used. An empty list from either
        // call throws IndexOutOfBoundsException.
        ognperiodscheme = (Ognperiodscheme) ognperiodschemeDao.getByOgnid(orgList.get(0).getOgnid()).get(0);
        Periodschemetime periodschemetime = new Periodschemetime();
        periodschemetime = periodschemetimeDao.get(ognperiodscheme.getPstid());
        int ptids = 0;
        int ptidss = 0;
        if (businessIncomeReq.getPtids() == null || businessIncomeReq.getPtids().size() == 0) {
            // no period selected: count every enabled period
            while (true) {
                if (ptids == 0) {
                    ptids++;
                    if (periodschemetime.getIsnoenable() == 1) {
                        ptidss++;
                    }
                } else if (ptids == 1) {
                    ptids++;
                    if (periodschemetime.getIsnoenable2() == 1) {
                        ptidss++;
                    }
                } else if (ptids == 2) {
                    ptids++;
                    if (periodschemetime.getIsnoenable3() == 1) {
                        ptidss++;
                    }
                } else if (ptids == 3) {
                    ptids++;
                    if (periodschemetime.getIsnoenable4() == 1) {
                        ptidss++;
                    }
                } else {
                    break;
                }
            }
            // The loop stops at ptids == 4, so the fifth flag is checked here. ptidss ends as the
            // number of enabled flags among the five, from 0 to 5.
            ptids++;
            if (periodschemetime.getIsnoenable5() == 1) {
                ptidss++;
            }
        } else {
            // Any id other than 1 to 4 falls to the fifth flag. A repeated id is counted once per
            // occurrence.
            for (Integer ptid : businessIncomeReq.getPtids()) {
                if (ptid == 1) {
                    if (periodschemetime.getIsnoenable() == 1) {
                        ptidss++;
                    }
                } else if (ptid == 2) {
                    if (periodschemetime.getIsnoenable2() == 1) {
                        ptidss++;
                    }
                } else if (ptid == 3) {
                    if (periodschemetime.getIsnoenable3() == 1) {
                        ptidss++;
                    }
                } else if (ptid == 4) {
                    if (periodschemetime.getIsnoenable4() == 1) {
                        ptidss++;
                    }
                } else {
                    if (periodschemetime.getIsnoenable5() == 1) {
                        ptidss++;
                    }
                }
            }
        }
        int tables = 0;
        int members = 0;
        searchMap.put("isbusinessdaily", 1);
        searchMap.put("businesstype", businessIncomeReq.getBusinesstype());
        searchMap.put("querymode", businessIncomeReq.getQuerymode());
        // Search type 0 queries the single business date from carryOverDateService. Any other
        // value queries the beginTime..endTime range and multiplies capacity by the day count.
        if (businessIncomeReq.getSearchType() == 0 ) {
            searchMap.put("date", carryOverDateService.getDate(3));
            searchMap.put("blids", businessIncomeReq.getBlids());
            searchMap.put("ptids", businessIncomeReq.getPtids());

            // Only "list" is read from these maps. The "total" entry that getList1 also returns
            // goes unused here.
            Map<String, Object> list1Map = getList1(searchMap);
            Map<String, Object> list3Map = getList3(searchMap);

            list1 = (List<BusinessIncomeBean1>) list1Map.get("list");
            list2 = getList2(searchMap);
            list3 = (List<BusinessIncomeBean1>) list3Map.get("list");
            Map<String, Object>  map= tableDao.getTableCountForPercent(searchMap);
            tables= Integer.valueOf(map.get("tablesNum").toString());
            members=Integer.valueOf(map.get("membersNum").toString());
            // Capacity scales with the number of enabled periods. For example, 20 tables with 3
            // enabled periods gives 60 table slots.
            tables=tables*ptidss;
            members=members*ptidss;

        }else {
            String beginTime = businessIncomeReq.getBeginTime();
            String endTime = businessIncomeReq.getEndTime();
            searchMap.put("beginTime", beginTime);
            searchMap.put("endTime", endTime);
            searchMap.put("blids", businessIncomeReq.getBlids());
            searchMap.put("ptids", businessIncomeReq.getPtids());
            Map<String, Object> list1Map = getList1(searchMap);
            Map<String, Object> list3Map = getList3(searchMap);
            list1 = (List<BusinessIncomeBean1>) list1Map.get("list");
            list2 = getList2(searchMap);
            list3 = (List<BusinessIncomeBean1>) list3Map.get("list");
            Map<String, Object>  map= tableDao.getTableCountForPercent(searchMap);
            tables= Integer.valueOf(map.get("tablesNum").toString());
            members=Integer.valueOf(map.get("membersNum").toString());
            tables=tables*ptidss;
            members=members*ptidss;
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            // Milliseconds per day, 86,400,000, which still fits in an int before widening to
            // long.
            long nd = 1000 * 24 * 60 * 60;
            try {
                long diff = sd.parse(endTime).getTime() - sd.parse(beginTime).getTime();
                // The +1 makes the day count inclusive. Begin and end dates two days apart give
                // diff/nd = 2, so 3 days.
                long day = diff / nd + 1;
                tables = (int) (tables * day);
                members = (int) (members * day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        double tableNum=0;
        double memerNum=0;

        // These queries share searchMap, which holds either "date" or "beginTime"/"endTime"
        // depending on the branch taken above.
        Map<String, Object> map = new HashMap<>();
        map=billDao.getOpenTablesAndMembers(searchMap);

        Map<String, Object> map3 = new HashMap<>();
        map3=billshiftDao.getSaleOrRealPrice(searchMap);
        Map<String, Object> map4 = new HashMap<>();
        map4=billDao.getCheckOutTablesMembers(searchMap);
        Map<String, Object> shareMap = new HashMap<>();

            shareMap = billDao.getShareTableMemberByTableid(searchMap);

        tableNum  =Double.valueOf(map.get("tableNum").toString());
        // The member count adds diners on shared tables, which are counted by a separate query.
        memerNum = Double.valueOf(map.get("memberNum").toString())+Double.valueOf(shareMap.get("memberNum").toString());
        BusinessIncomeBean2 businessIncomeBean2 = new BusinessIncomeBean2();
        businessIncomeBean2.setTablesCount(Integer.parseInt(map4.get("checkOutTables").toString()));
        // This is the occupancy rate, opened tables over capacity times 100, rounded to two
        // decimals. For example, 45 over 60 gives 75.00. A zero capacity yields 0 instead of
        // dividing.
        businessIncomeBean2.setTablesPercent(tables==0?0: Double.valueOf(String.format("%.2f", (double) tableNum / tables*100)));
        businessIncomeBean2.setTablesAverage(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("tableSalePrice").toString()))));
        businessIncomeBean2.setTablesReal(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("tableRealPrice").toString()))));
        businessIncomeBean2.setMembersCount(Integer.parseInt(map4.get("checkOutMembers").toString()));
        businessIncomeBean2.setMembersPercent(members==0?0: Double.valueOf(String.format("%.2f", (double) memerNum / members*100)));
        businessIncomeBean2.setMembersAverage(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("memberSalePrice").toString()))));
        businessIncomeBean2.setMembersReal(String.format("%.2f", Double.valueOf(Double.parseDouble(map3.get("memberRealPrice").toString()))));
        list4.add(businessIncomeBean2);

        businessIncomeBean.setList1(list1);
        businessIncomeBean.setList2(list2);
        businessIncomeBean.setList3(list3);
        businessIncomeBean.setList4(list4);
        list.add(businessIncomeBean);
        resultMap.put("code", "0");
        // The message text is carried as the single key of the map, with a null value.
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        resultMap.put("list", list);
        return resultMap;
    }

    /**
     * 营业收入及毛利分析之营业收入报表
     */
    public Map<String, Object> getList1(Map<String,Object> searchMap) {
        String teaName= languageDicService.getMessageSourceName("Teacharge","茶位费");
        String serviceName= languageDicService.getMessageSourceName("Servicecharge","服务费");
        List<Brandparameterset> brandparametersets = brandparametersetDao.getAll();
        if (brandparametersets != null && brandparametersets.size() != 0) {
            // Only the first brand parameter row is read. A non-empty value3 or value4 overrides
            // the translated default name.
            if (brandparametersets.get(0).getValue3() != null && !brandparametersets.get(0).getValue3().equals("")) {
                teaName = brandparametersets.get(0).getValue3();
            }
        }
        if (brandparametersets != null && brandparametersets.size() != 0) {
            if (brandparametersets.get(0).getValue4() != null && !brandparametersets.get(0).getValue4().equals("")) {
                serviceName = brandparametersets.get(0).getValue4();
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        double totalAmount = 0;
        List<BusinessIncomeBean1> bean1s = new ArrayList<>();
        List<Map<String, Object>> list1Map = new ArrayList<>();
        list1Map = billDao.getBillSaleByRcid(searchMap);
        for (Map<String, Object> map : list1Map) {
            // The casts to double require the DAO to return Double values. Any other boxed numeric
            // type throws ClassCastException.
            double totalPricea = (double) map.get("totalPricea");
            totalAmount += totalPricea;
        }
        Map<String, Object> list1map1 = new HashMap<>();
        list1map1 = billDao.getBillConsumeSaleByRcid(searchMap);

        double  teaAmount= (double) list1map1.get("teaamount");
        double serviceAmount=(double) list1map1.get("serviceamount");
        double noconsme=(double) list1map1.get("noconsume");
        int teaAmountCount= Integer.valueOf(list1map1.get("teaAmountCount").toString());
        int serviceAmountCount= Integer.valueOf(list1map1.get("serviceAmountCount").toString());
        int noconsumeAmountCount= Integer.valueOf(list1map1.get("noconsumeAmountCount").toString());
        double packing= (double) list1map1.get("packing");
        Map<String, Object> memMap = membergradeDao.getBusinessdayInfo(searchMap);
        totalAmount += teaAmount;
        totalAmount += serviceAmount;
        totalAmount += noconsme ;
        totalAmount += packing ;
        // "total" is stored before the membership upgrade fee is added, so it excludes that fee,
        // while every percentage below divides by the larger sum that includes it.
        resultMap.put("total", totalAmount);
        // memMap must be non-null and contain "amount" here, and "frequency" below, or parsing
        // fails.
        totalAmount += Double.parseDouble(memMap.get("amount").toString());
        for (Map map : list1Map) {
            BusinessIncomeBean1 model = new BusinessIncomeBean1();
            double totalPricea=(double) map.get("totalPricea");
            double totalPrice=(double) map.get("totalPrice");
            int count=Integer.valueOf(map.get("count").toString());
            String rcname= languageDicService.baseDataTranslate("reportcategory",Integer.parseInt(map.get("rcid").toString()), map.get("rcname").toString());
            model.setProject(rcname);
            model.setFrequency(count);
            model.setAmount(String.format("%.2f", totalPricea));
            model.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", totalPricea / totalAmount * 100)));
            // The price difference is totalPricea minus totalPrice for the category.
            model.setPricediff(String.format("%.2f", totalPricea-totalPrice));
            bean1s.add(model);
        }
        BusinessIncomeBean1 model = new BusinessIncomeBean1();
        model.setProject(teaName);
        model.setFrequency(teaAmountCount);
        model.setAmount(String.format("%.2f", teaAmount));
        model.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", teaAmount/ totalAmount * 100)));
        bean1s.add(model);
        BusinessIncomeBean1 model1 = new BusinessIncomeBean1();
        model1.setProject(serviceName);
        model1.setFrequency(serviceAmountCount);
        model1.setAmount(String.format("%.2f", serviceAmount));
        model1.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", serviceAmount/ totalAmount * 100)));
        bean1s.add(model1);
        BusinessIncomeBean1 model2 = new BusinessIncomeBean1();
        model2.setProject(languageDicService.getMessageSourceName("Non-operatingincome","营业外收入"));
        model2.setFrequency(noconsumeAmountCount);
        model2.setAmount(String.format("%.2f", noconsme));
        model2.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", noconsme/ totalAmount * 100)));
        bean1s.add(model2);
        Configure configure = cacheService.getConfigure();
        // && binds tighter than ||, so the upgrade-fee row is added when there is no configure,
        // when multilingual is not 1, or when memMap has entries.
        if (configure==null||configure.getMultilingual()!=1||memMap != null && memMap.size() > 0){
            BusinessIncomeBean1 model3 = new BusinessIncomeBean1();
            model3.setProject(languageDicService.getMessageSourceName("Membercardupgradefee","会员卡升级费"));
            model3.setFrequency(Integer.parseInt(memMap.get("frequency").toString()));
            model3.setAmount(memMap.get("amount").toString());
            model3.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", Double.parseDouble(memMap.get("amount").toString()) / totalAmount * 100)));
            bean1s.add(model3);
        }
        BusinessIncomeBean1 model4 = new BusinessIncomeBean1();
        model4.setProject(languageDicService.getMessageSourceName("Packingcharges","包装费"));
        // Packing is always reported with a frequency of 1, whatever the number of bills.
        model4.setFrequency(1);
        model4.setAmount(String.format("%.2f", packing));
        model4.setPercent(totalAmount==0?0:Double.valueOf(String.format("%.2f", packing/ totalAmount * 100)));
        bean1s.add(model4);

        // trim rounding overflow so the percentages never exceed 100
        double percent = 0;
        // Only the first row that pushes the running sum past 100 is adjusted, to its own value
        // plus (100 - running sum), and the loop stops. For example, a running sum of 100.02 on a
        // row of 30.00 sets that row to 29.98. Rows after it keep their values.
        for (BusinessIncomeBean1 businessIncomeBean1 : bean1s) {
            percent += businessIncomeBean1.getPercent();
            if (percent > 100) {
                businessIncomeBean1.setPercent(ComputeUtil.add(businessIncomeBean1.getPercent(), ComputeUtil.sub(100.0, percent)));
                break;
            }
        }
        resultMap.put("list", bean1s);
        return resultMap;
    }

}
