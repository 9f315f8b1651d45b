package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.ReportMemberShipLevelChgBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintServiceImpl implements PrintService {
    Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	
	@Autowired
	private CacheService cacheService;
	
	@Autowired
    private MembergradeDao membergradeDao;
	@Autowired
    private CarryOverDateService carryOverDateService;
	
	 
	@Override
	public Map<String, Object> printReportMemberShipLevelChg(Map<String, Object> reqMap) throws Exception {
	    logger.info("多语言打印=====================printReportMemberShipLevelChg");
	    Map<String, Object> resultMap = new HashMap<>();
        // The list is loaded once and shared by every printer. This call can overwrite reqMap's
        // startdate and adds "(手动)" to manual change-type names, so manual entries are totalled
        // apart from the rest.
        List<ReportMemberShipLevelChgBean> levelchgList = reportMemberShipLevelChg(reqMap);
        // 会员等级变更
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        // computerip is required; a missing key throws NullPointerException.
        String computerip = reqMap.get("computerip").toString();
        // 获取打印配置
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pitguid", "1");
        map.put("pibguid", "34");
        map.put("pibguid58", "74");
        // 获取打印相关的item信息
        Organizations organizations = cacheService.getOrganizations();
        printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            String blankStr = "";
            Printerdevice printerdevice = new Printerdevice();
            // 获取打印机信息
            printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);
            // Only printers registered for this computer and with localorremoteflag 1 get a
            // record.
            if(printerdevice == null) {
                continue;
            }
            if(!(printerdevice.getLocalorremoteflag() == 1)) {
                continue;
            }
            
            // Each pair of column widths sums to the line width: 26+14=40 by default, and 20+12=32
            // for 58 paper.
            int pageSize = 40;
            int row1 = 26;// 付款明细名称宽度
            int row2 = 14;// 付款明细统计宽度
            
            int maxLength = 9;// 单位金额长度
            // 判断纸张类型
            if(printerdevice.getPapertype() == 58) {
                pageSize = 32;
                row1 = 20;//付款明细名称宽度
                row2 = 12;//付款明细统计宽度
                
                maxLength = 7;// 单位金额长度
            }
            
            StringBuilder sb = new StringBuilder();
            double amountsum = 0.0; // 升级总金额
            List<Map<String, Object>> payList = new ArrayList<Map<String, Object>>();
            // With an empty list, the ticket still prints the separator and a 0-count, 0.00 total,
            // and a record is still inserted.
            for (int j = 0; j < levelchgList.size(); j++) {
                ReportMemberShipLevelChgBean levelchg = levelchgList.get(j);
                sb.append("会员卡号:");
                sb.append(levelchg.getMemberno()+"-"+levelchg.getMembername()+"-"+levelchg.getMbgnameold());
                // The padding is computed from exactly the text appended on this line. Any change
                // to the printed text must be copied into the getBlank argument, or the line will
                // no longer fill pageSize.
                blankStr = ComputeUtil.getBlank("会员卡号:"+levelchg.getMemberno()+"-"+levelchg.getMembername()+"-"+levelchg.getMbgnameold(),pageSize);
                sb.append(blankStr);
                sb.append("\r\n");
                
                
                sb.append("会员等级由["+levelchg.getMbgnameold()+"]升级为["+levelchg.getMbgnamenew()+"]");
                blankStr = ComputeUtil.getBlank("会员等级由["+levelchg.getMbgnameold()+"]升级为["+levelchg.getMbgnamenew()+"]",pageSize);
                sb.append(blankStr);
                sb.append("\r\n");
                
                sb.append("升级方式:");
                sb.append(levelchg.getChgtypename());
                // Padding sits between the label and the amount and is sized from both, which
                // pushes the amount to the right edge.
                blankStr = ComputeUtil.getBlank("升级方式:"+levelchg.getChgtypename()+"收款金额:"+String.format("%.2f", levelchg.getChgamount()),pageSize);
                sb.append(blankStr);
                sb.append("收款金额:");
                sb.append(String.format("%.2f", levelchg.getChgamount()));
                sb.append("\r\n");
                
                // Two blank lines separate records, with none after the last one.
                if(j != levelchgList.size() - 1) {
                    sb.append("\r\n");
                    sb.append("\r\n");
                }
                // 累计升级之和
                amountsum += levelchg.getChgamount();
                // 支付方式汇总
                Map<String, Object> payMap = new HashMap<String, Object>();
                // Groups by change-type name in first-seen order. count is kept as Integer and
                // amount as Double, which the casts below rely on.
                if(payList.size() != 0) {
                    boolean exists = false;
                    for (Map<String, Object> pay : payList) {
                        if(levelchg.getChgtypename().equals(String.valueOf(pay.get("pmname")))){
                            pay.put("count", Integer.valueOf((int) pay.get("count")) + 1);
                            pay.put("amount", ComputeUtil.add(levelchg.getChgamount(),
                                    pay.get("amount") == null ? 0.0 : (Double) pay.get("amount")));
                            exists =true;
                            break;
                        }
                    }
                    if(!exists) {
                        payMap.put("pmname", levelchg.getChgtypename());
                        payMap.put("count", 1);
                        payMap.put("amount",levelchg.getChgamount());
                        payList.add(payMap);
                    }
                }else {
                    payMap.put("pmname", levelchg.getChgtypename());
                    payMap.put("count", 1);
                    payMap.put("amount",levelchg.getChgamount());
                    payList.add(payMap);
                }
            }
            
            sb.append("\r\n");
            StringBuffer str = new StringBuffer();
            for (int j = 0; j < pageSize; j++) {
                str.append("-");
            }
            sb.append(str);
            sb.append("\r\n");
            
            sb.append("升级次数:");
            sb.append(levelchgList.size());
            blankStr = ComputeUtil.getBlank("升级次数:"+levelchgList.size()+"收款合计:"+String.format("%.2f", amountsum),pageSize);
            sb.append(blankStr);
            sb.append("收款合计:");
            sb.append(String.format("%.2f", amountsum));
            sb.append("\r\n");
            sb.append(str);
            for (Map<String, Object> pay : payList) {
                sb.append("\r\n");
                sb.append(pay.get("pmname")+":");
                // The payment line uses two columns, row1 for name and count and row2 for count
                // and amount, which together fill pageSize.
                blankStr = ComputeUtil.getBlank(pay.get("pmname")+":"+pay.get("count")+"笔", row1);
                sb.append(blankStr);
                sb.append(pay.get("count")+"笔");
                blankStr = ComputeUtil.getBlank(pay.get("count")+"笔"+String.format("%.2f", (double) pay.get("amount"))+"元", row2);
                sb.append(blankStr);
                sb.append(String.format("%.2f", (double) pay.get("amount"))+"元");
                sb.append("\r\n");
            }
            // 生成打印信息,insert数据库
            Printerinfo printerinfo = new Printerinfo();
            printerinfo.setPdguid(printerdevice.getPdguid());
            // An empty or null bypdid falls back to the all-zero GUID.
            printerinfo.setBypdguid(printerdevice.getBypdid() != null && !printerdevice.getBypdid().equals("") ? printerdevice.getBypdid(): "00000000-0000-0000-0000-000000000000");
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // Each printer's record gets its own task group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            printerinfo.setInfogroupname("");
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());

            // 填充HeadData
            HeadData headData = new HeadData();
            headData.setMemberinfo("");
            headData.setGuid("");
            headData.setBlname("");
            headData.setTableno("");
            headData.setTablename("");
            headData.setTime(sdf.format(new Date()));
            headData.setTaskname(printerdevicetypebill.getPitaliasname());
            headData.setPostagename(printerdevicetypebill.getPibaliasname());
            headData.setTargettableno("");
            headData.setTargettablename("");
            headData.setBillno("");
            headData.setReceivableprice("0");
            headData.setBusinessfactualincome("0");
            headData.setUseepno("");
            headData.setUseepname("");
            headData.setOtherconsume("");
            headData.setPreferential("");
            headData.setPayinfo("");
            headData.setCloseshiftinfo("");
            headData.setHotelname(organizations.getOgnname() == null ? "" : organizations.getOgnname());
            headData.setHoteltel(organizations.getOgntel() == null ? "" : organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd() == null ? "" : organizations.getOgnadd());
            headData.setPicdata(1);
            headData.setLowestAmount(0.0);

            // queryScope must be an Integer here, because the cast throws on a String or null.
            // reportMemberShipLevelChg accepts either, since it compares via toString.
            if ((int) reqMap.get("queryScope") == 1) {
                headData.setZdremark(carryOverDateService.getDate(3));
            }
            if ((int) reqMap.get("queryScope") == 2) {
                headData.setZdremark(reqMap.get("startdate") + "--" + reqMap.get("enddate"));
            }
            ObjectMapper mapper = new ObjectMapper();
            // 初始化json
            String headDataStr = null;
            // If serialization fails, only the stack trace is printed and the record is still
            // inserted, with dishesdata or headdata left unset.
            try {
                List<DishesData> dishesDatas = new ArrayList<>();
                DishesData dishesData = new DishesData();
                dishesData.setRemark(sb.toString());
                dishesDatas.add(dishesData);
                printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas));
                headDataStr = mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            // One row per matching printer. If none match, nothing is inserted and code "0" is
            // still returned.
            printerinfoDao.insert(printerinfo);
        }       
        resultMap.put("code", "0");
        // The message text is the map key, with a null value.
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        return resultMap;
	}
	
	@Override
    public List<ReportMemberShipLevelChgBean> reportMemberShipLevelChg(Map<String, Object> reqMap) {
	    logger.info("多语言打印=====================等级变更记录表");
        List<ReportMemberShipLevelChgBean> resList = new ArrayList<>();
        // Scope "1" replaces any caller-supplied startdate with the carry-over date, changing the
        // caller's map.
        if("1".equals(reqMap.get("queryScope").toString())){
            reqMap.put("startdate", carryOverDateService.getDate(3));
        }
        resList = membergradeDao.reportMemberShipLevelChg(reqMap);
        for (ReportMemberShipLevelChgBean rmsc:resList) {
            rmsc.setMembercardstr(rmsc.getMemberno()+"\n"+rmsc.getMembername()+"-"+rmsc.getMbgnamenew());
            // Needs a datetime of at least 19 characters laid out as yyyy-MM-dd HH:mm:ss. It
            // splits the value into the date (chars 0–9) and the time (chars 11–18) on two lines.
            // A shorter value throws StringIndexOutOfBoundsException.
            rmsc.setDatetime(rmsc.getDatetime().substring(0,10)+"\n"+rmsc.getDatetime().substring(11,19));
            // A nonzero buluflag marks a manual entry. The suffix changes chgtypename, which the
            // print method uses as its grouping key.
            if(rmsc.getBuluflag() != 0){
                rmsc.setChgtypename(rmsc.getChgtypename() + "(手动)");
            }
        }
        return resList;
    }
	
}
