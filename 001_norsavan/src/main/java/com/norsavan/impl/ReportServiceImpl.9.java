package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BusinessDailyBean;
import com.norsavan.bean.BusinessIncomeBean2;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.MobilePaymentBill;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.ReportService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

    private Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

    @Autowired
    private BillDao billDao;

    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private CacheService cacheService;

    /**
     * 功能描述：营收打印：调用按照打印机打印种类
     * 输入参数包括：
     * startdate／开始时间
     * enddate／结束时间
     * computerip／电脑IP
     */
    public Map<String,Object> businessIncomePrintB(Map<String, Object> reqMap) {
        // startdate, enddate and computerip are all required, since a missing key makes toString
        // throw.
        String startdate = reqMap.get("startdate").toString();
        String enddate = reqMap.get("enddate").toString();
        String computerip=reqMap.get("computerip").toString();

        Organizations organizations=cacheService.getOrganizations();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>(); //所有打印机种类关联单据种类
        Map<String, Object> map = new HashMap<String, Object>();
        // These are fixed filter values passed to getByPitWithPib to choose the printer-type and
        // bill-type pairs; they are not taken from the request.
        map.put("pitguid", "1");
        map.put("pibguid", "24");
        map.put("pibguid58", "64");
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        //先调用getBusinessDaily方法获取营收明晰
        Map<String, Object> businessMap = new HashMap<String, Object>();
        businessMap.put("startdate", startdate);
        businessMap.put("enddate", enddate);
        businessMap.put("computerip", computerip);
        List<BusinessDailyBean> bdbList = getBusinessDaily(businessMap);
        List<BusinessDailyBean> list1 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 1).collect(Collectors.toList());
        // When an income group holds more than one row, its last row is dropped, and a single row
        // is kept as is. The group total is summed again from the rows that remain, so the dropped
        // row never reaches the slip.
        if (list1.size() > 1) {
            list1.remove(list1.size() - 1);
        }
        List<BusinessDailyBean> list2 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 2).collect(Collectors.toList());
        if (list2.size() > 1) {
            list2.remove(list2.size() - 1);
        }
        List<BusinessDailyBean> list3 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 3).collect(Collectors.toList());
        if (list3.size() > 1) {
            list3.remove(list3.size() - 1);
        }
        List<BusinessDailyBean> list4 = bdbList.stream().filter(srhz -> srhz.getItemtype() == 4).collect(Collectors.toList());
        // getBusinessDaily must return at least one row with itemtype 4, because its first row
        // supplies the table and guest figures printed below; with no such row get(0) throws
        // before any print job is written.
        BusinessIncomeBean2 businessIncomeBean2 = list4.get(0).getBusinessIncomeBean2();
        String blank = "";
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            Printerdevice printerdevice = new Printerdevice();
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
                // Only a printer bound to this computerip and with localorremoteflag 1 gets a job.
                // Each such printer gets its own Printerinfo row under a fresh taskgroup UUID. If
                // none matches, nothing is inserted and the method still reports success.
                if (printerdevice != null && printerdevice.getLocalorremoteflag() == 1) {
                    StringBuilder sb = new StringBuilder();
                    // Paper type 58 gets 32 columns, and any other type gets 40. row1 and row2 are
                    // the widths of the name column and the count-plus-amount column, and every
                    // getBlank call below is measured against them.
                    int pageSize = 40;//58 32
                    int row1 = 18;// 项目
                    int row2 = 22;// 笔数
                    int maxLength = 9;// 项目名称最大长度
                    if (printerdevice.getPapertype() == 58) {
                        pageSize = 32;
                        row1 = 14;
                        row2 = 18;
                        maxLength = 7;
                    }
                    StringBuilder gang = new StringBuilder();
                    for (int i = 0; i < pageSize; i++) {
                        gang.append("-");
                    }
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //项目  笔数 金额
                    blank = ComputeUtil.getBlank("项目", row1);
                    sb.append("项目");
                    sb.append(blank);
                    // The header padding is measured over "笔数金额" against row2, just as the data
                    // rows measure count plus amount against row2, so the header lines up with the
                    // columns beneath it.
                    blank = ComputeUtil.getBlank("笔数金额", row2);
                    sb.append("笔数");
                    sb.append(blank);
                    sb.append("金额");
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //收入汇总
                    double total = 0;// 收入汇总
                    for (BusinessDailyBean businessDailyBean : list1) {
                        // Rows with a zero amount are left off the slip and add nothing to the
                        // group total.
                        if (Double.valueOf(businessDailyBean.getSaleamount()) == 0){
                            continue;
                        }
                        total = total + Double.valueOf(businessDailyBean.getSaleamount());
                        // Income rows have two parts, name and amount, across the full page width,
                        // and their names are not cut to maxLength. The discount and received
                        // groups below use three columns instead.
                        blank = ComputeUtil.getBlank(businessDailyBean.getItemname() + businessDailyBean.getSaleamount(), pageSize);
                        sb.append(businessDailyBean.getItemname());
                        sb.append(blank);
                        sb.append(businessDailyBean.getSaleamount());
                        sb.append("\r\n");
                    }
                    // The total prints with two decimals, e.g. 12.5 + 7.25 prints as "19.75".
                    blank = ComputeUtil.getBlank("收入汇总" + String.format("%.2f", total), pageSize);
                    sb.append("收入汇总");
                    sb.append(blank);
                    sb.append(String.format("%.2f", total));
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //优免汇总
                    total = 0;// 优免汇总
                    for (BusinessDailyBean businessDailyBean : list2) {
                        if (Double.valueOf(businessDailyBean.getSaleamount()) == 0){
                            continue;
                        }
                        total = total + Double.valueOf(businessDailyBean.getSaleamount());
                        // A name longer than maxLength is cut before padding, e.g. with maxLength
                        // 9 a 12-character name keeps its first 9 characters. The same cut string
                        // must be used for both the padding and the append, or the columns drift.
                        blank = ComputeUtil.getBlank(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname(), row1);
                        sb.append(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname());
                        sb.append(blank);
                        blank = ComputeUtil.getBlank((businessDailyBean.getOccurcount() + "") + businessDailyBean.getSaleamount(), row2);
                        sb.append(businessDailyBean.getOccurcount());
                        sb.append(blank);
                        sb.append(businessDailyBean.getSaleamount());
                        sb.append("\r\n");
                    }
                    blank = ComputeUtil.getBlank("优免汇总" + String.format("%.2f", total), pageSize);
                    sb.append("优免汇总");
                    sb.append(blank);
                    sb.append(String.format("%.2f", total));
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    //实收汇总
                    total = 0;// 实收汇总
                    for (BusinessDailyBean businessDailyBean : list3) {
                        if (Double.valueOf(businessDailyBean.getSaleamount()) == 0){
                            continue;
                        }
                        total = total + Double.valueOf(businessDailyBean.getSaleamount());
                        blank = ComputeUtil.getBlank(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname(), row1);
                        sb.append(businessDailyBean.getItemname().length() > maxLength ? businessDailyBean.getItemname().substring(0, maxLength) : businessDailyBean.getItemname());
                        sb.append(blank);
                        blank = ComputeUtil.getBlank((businessDailyBean.getOccurcount() + "") + businessDailyBean.getSaleamount(), row2);
                        sb.append(businessDailyBean.getOccurcount());
                        sb.append(blank);
                        sb.append(businessDailyBean.getSaleamount());
                        sb.append("\r\n");
                    }
                    blank = ComputeUtil.getBlank("实收汇总" + String.format("%.2f", total), pageSize);
                    sb.append("实收汇总");
                    sb.append(blank);
                    sb.append(String.format("%.2f", total));
                    sb.append("\r\n");
                    sb.append(gang.toString());
                    sb.append("\r\n");
                    // On 58 paper each figure takes a whole line. On wider paper the figures are
                    // paired two to a line, with padding sized on the pair.
                    if (printerdevice.getPapertype() == 58) {
                        blank = ComputeUtil.getBlank("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌", pageSize);
                        sb.append("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("开台率:" + businessIncomeBean2.getTablesPercent() + "%", pageSize);
                        sb.append("开台率:" + businessIncomeBean2.getTablesPercent() + "%");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("就餐人数:" + businessIncomeBean2.getMembersCount() + "人", pageSize);
                        sb.append("就餐人数:" + businessIncomeBean2.getMembersCount() + "人");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("上座率:" + businessIncomeBean2.getMembersPercent() + "%", pageSize);
                        sb.append("上座率:" + businessIncomeBean2.getMembersPercent() + "%");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元", pageSize);
                        sb.append("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("桌均实收:" + businessIncomeBean2.getTablesReal()+"元", pageSize);
                        sb.append("桌均实收:" + businessIncomeBean2.getTablesReal()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("人均消费:" + businessIncomeBean2.getMembersAverage()+"元", pageSize);
                        sb.append("人均消费:" + businessIncomeBean2.getMembersAverage()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("人均实收:" + businessIncomeBean2.getMembersReal()+"元", pageSize);
                        sb.append("人均实收:" + businessIncomeBean2.getMembersReal()+"元");
                        sb.append(blank);
                        sb.append("\r\n");
                    } else {
                        blank = ComputeUtil.getBlank("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌" + "开台率:" + businessIncomeBean2.getTablesPercent() + "%", pageSize);
                        sb.append("开台桌数:" + businessIncomeBean2.getTablesCount() + "桌");
                        sb.append(blank);
                        sb.append("开台率:" + businessIncomeBean2.getTablesPercent() + "%");
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("就餐人数:" + businessIncomeBean2.getMembersCount() + "人" + "上座率:" + businessIncomeBean2.getMembersPercent() + "%", pageSize);
                        sb.append("就餐人数:" + businessIncomeBean2.getMembersCount() + "人");
                        sb.append(blank);
                        sb.append("上座率:" + businessIncomeBean2.getMembersPercent() + "%");
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元"+"桌均实收:" + businessIncomeBean2.getTablesReal()+"元", pageSize);
                        sb.append("桌均消费:" + businessIncomeBean2.getTablesAverage()+"元");
                        sb.append(blank);
                        sb.append("桌均实收:" + businessIncomeBean2.getTablesReal()+"元");
                        sb.append("\r\n");
                        blank = ComputeUtil.getBlank("人均消费:" + businessIncomeBean2.getMembersAverage()+"元"+"人均实收:" + businessIncomeBean2.getMembersReal()+"元", pageSize);
                        sb.append("人均消费:" + businessIncomeBean2.getMembersAverage()+"元");
                        sb.append(blank);
                        sb.append("人均实收:" + businessIncomeBean2.getMembersReal()+"元");
                        sb.append("\r\n");
                    }
                    Printerinfo printerinfo = new Printerinfo();
                    printerinfo.setPdguid(printerdevice.getPdguid());
                    // A null or empty backup printer id is stored as the fixed zero GUID, never as
                    // an empty value.
                    printerinfo.setBypdguid(printerdevice.getBypdid() == null || printerdevice.getBypdid().equals("") ? "00000000-0000-0000-0000-000000000000" : printerdevice.getBypdid());
                    printerinfo.setPibguid(printerdevicetypebill.getPibguid());
                    printerinfo.setPitguid(printerdevicetypebill.getPitguid());
                    printerinfo.setTaskgroup(UUID.randomUUID().toString());
                    printerinfo.setSenderguid(printerdevice.getComputerip());
                    printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
                    printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
                    printerinfo.setInfogroupname("");
                    printerinfo.setStatus(0);
                    printerinfo.setCreatedate(new Date());
                    HeadData headData = new HeadData();
                    headData.setMemberinfo("");
                    headData.setGuid("");
                    headData.setBlname("全部");
                    headData.setTableno("");
                    headData.setTablename("全部");
                    // sp gives the date only. This value is overwritten further down, so the
                    // stored head carries date and time.
                    headData.setTime(sp.format(new Date()));
                    headData.setEpno("");
                    headData.setEpname("");
                    headData.setTaskname(printerdevicetypebill.getPitaliasname());
                    headData.setPostagename(printerdevicetypebill.getPibaliasname());
                    headData.setTargettableno("");
                    headData.setTargettablename("");
                    headData.setBillno("");
                    headData.setReceivableprice("0");
                    headData.setBusinessfactualincome("0");
                    headData.setMoneyepno("");
                    headData.setMoneyepname("");
                    headData.setUseepno("");
                    headData.setUseepname("");
                    // The whole report body travels in otherconsume, and dishesdata is left empty.
                    headData.setOtherconsume(sb.toString());
                    headData.setPreferential("");
                    headData.setPayinfo("");
                    // Organizations must be present in the cache whenever at least one printer
                    // matches, because its name heads the slip.
                    headData.setHotelname(organizations.getOgnname());
                    headData.setHoteltel("");
                    headData.setHoteladdress("");
                    headData.setCloseshiftinfo("");
                    headData.setPicdata(0);
                    headData.setTime(spf.format(new Date()));
                    // The requested range is carried through as "start--end" for display.
                    headData.setZdremark(startdate+"--"+enddate);
                    ObjectMapper mapper = new ObjectMapper();
                    String headDataStr;
                    try {
                        headDataStr = mapper.writeValueAsString(headData);
                        printerinfo.setHeaddata(headDataStr);
                        printerinfo.setDishesdata("");
                        printerinfoDao.insert(printerinfo);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("code","0");
        // msg holds a single key with a null value, and this shape is shared by every success
        // response in this class.
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!",null);
        }});
        return resultMap;
    }

    /**
     * Returns null when the query throws. The error is logged at info level, so callers must
     * handle a null map.
     */
    public Map<String, Object> searchMobilePay() {
        Map<String, Object> map = new HashedMap();
        try{
            List<MobilePaymentBill> mobilePaymentBills = new ArrayList<MobilePaymentBill>();
            mobilePaymentBills = billDao.searchMobilePayBill();
            map.put("list", mobilePaymentBills);
            map.put("code","0");
            map.put("msg", new HashedMap() {{
                put("Successfuloperation!",null);
            }});
            return map;
        }catch (Exception e) {
            logger.info(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 功能描述：移动收款报表
     */
    public Map<String, Object> mobilePaymentInfoReport(Map<String, Object> reqMap) {

        Map<String, Object> resMap = new HashMap<String, Object>();

        resMap.put("code", "0");
        resMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});

        return resMap;
    }
}
