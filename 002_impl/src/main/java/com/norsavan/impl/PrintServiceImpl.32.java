package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BackInfoReportBean;
import com.norsavan.bean.BackInfoReportReq;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import com.norsavan.service.ReportService;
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
    private UserinfoDao userinfoDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private ReportService reportService;
    @Autowired
    private LanguageDao languageDao;
    @Autowired
    private LanguageDicService languageDicService;
    @Override
    public Map<String,Object> printBackOrFreeDishesReport(BackInfoReportReq backInfoReportReq) {
        logger.info("多语言打印=====================退菜、赠菜报表打印");
        Map<String,Object> resultMap=new HashMap<>();//返回的结果集
        List<BackInfoReportBean> birbList =new ArrayList<BackInfoReportBean>();//报表明细
        resultMap=reportService.getBackInfoReport(backInfoReportReq); //获取报表结果集
        birbList=(List<BackInfoReportBean>) resultMap.get("list");
        SimpleDateFormat snSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String computerip=backInfoReportReq.getComputerip();//请求这个接口的ip
        Userinfo userinfo=userinfoDao.getByEpno(backInfoReportReq.getPrinterepno());//用户信息
        List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<Printerdevicetypebill>();//打印中间表
        Map<String,Object> map =new HashMap<>();//查询打印中间表的关联条件
        map.put("pitguid","1");//打印关联类型表查询条件
        // committype 1 selects one pair of bill ids and any other value selects the other pair.
        // Both keys go to the same query together with pitguid "1".
        if(backInfoReportReq.getCommittype()==1){
            map.put("pibguid","31");
            map.put("pibguid58","71");
        }else{
            map.put("pibguid","30");
            map.put("pibguid58","70");
        }
        //查询设备打印关联表集合
        Organizations organizations=cacheService.getOrganizations();
        printerdevicetypebills=printerdevicetypebillDao.getByPitWithPib(map);//查询打印中间表
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
            String blankStr = "";//用于对齐的空格
            Printerdevice printerdevice=new Printerdevice();//打印设备
            // The device must match both the bill's device guid and the requesting computer ip.
            // Devices registered for other machines come back null and are skipped.
            printerdevice=printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
            if(printerdevice==null){
                continue;
            }
            // Only devices whose flag is exactly 1 are handled here.
            if(printerdevice.getLocalorremoteflag()!=1){//只处理本地打印设备
                continue;
            }
            Language language=new Language();//定义打印语言
            language=languageDao.getLanguageByid(printerdevice.getLangid());
            // Devices without a configured language print in Chinese (zh, CN, id 1).
            if(language==null){//如果没有配置语言默认称中文
                language=new Language();
                language.setCountry("CN");
                language.setLanguage("zh");
                language.setLanguageid(1);
            }
            //页宽及各列宽度
            int pageSize = 40;
            int row1 = 26;
            int row2= 14;
            int maxLength = 9;
            if(printerdevice.getPapertype()==58){
                pageSize = 32;
                row1 = 20;
                row2= 12;
                maxLength = 7;
            }
            StringBuilder sb = new StringBuilder();
            //合计价格
            double total = 0D;
            // Each entry prints four lines: bill and staff, table and authorizer, dish with
            // quantity and price, then reason and time. When the list is empty, only the separator
            // and a zero total are printed, and the row is still inserted.
            for (int j=0;j< birbList.size();j++){
                BackInfoReportBean birb = birbList.get(j);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Billnumber:"));//单号：
                sb.append(birb.getBillno());//单号
                if(birbList.get(j).getFreeorbackflag()==1){//赠菜
                    // The padding is computed from the same strings appended around it, so the
                    // left and right parts together span pageSize. Any change to the printed text
                    // must be mirrored in the getBlank argument, or the line goes out of
                    // alignment.
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Billnumber:")+birb.getBillno()+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Giftgiver:")+birb.getWaiterepname(),pageSize);//{赠菜人：}
                    sb.append(blankStr);
                    sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Giftgiver:"));//赠菜员工
                    sb.append(birb.getWaiterepname());//赠菜员工名称
                    sb.append("\r\n");
                }else{//退菜
                    blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Billnumber:")+birb.getBillno()+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Dishwithdrawstaff:")+birb.getWaiterepname(),pageSize);//{退菜人：}
                    sb.append(blankStr);
                    sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Dishwithdrawstaff:"));//退菜员工
                    sb.append(birb.getWaiterepname());//退菜员工名称
                    sb.append("\r\n");
                }
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Table:"));//桌位
                String tableName = birb.getTableno();
                // The translated table name is appended after the table number only when a name
                // exists. Otherwise the number is printed alone.
                if(!com.alibaba.druid.util.StringUtils.isEmpty(birb.getTablename())){
                    tableName = birb.getTableno() + "/" + languageDicService.baseDataTranslate(language.getLanguageid(),"table",birb.getTableid(),birb.getTablename());
                }
                sb.append(tableName);//桌号
                blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Table:")+tableName+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Authorizer:")+birb.getEpname(),pageSize);//{批准人}：
                sb.append(blankStr);
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Authorizer:"));//批准人
                sb.append(birb.getEpname());
                sb.append("\r\n");//结束换行
                String dishesname = "";
                if(com.alibaba.druid.util.StringUtils.isEmpty(birb.getPracticename())){
                    dishesname = languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",birb.getDishesid(),birb.getDishesnameall());
                }else{
                    dishesname = languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",birb.getDishesid(),birb.getDishesnameall())+"（"+languageDicService.baseDataTranslate(language.getLanguageid(),"practice",birb.getPracticeid(),birb.getPracticename())+"）";
                }
                // Each translated practice name is wrapped in full-width brackets "（" and "）", one
                // character each, hence the +2. With maxLength 9 and a 5-character practice,
                // length = 9 - 5 - 2 = 2: two dish characters plus the bracketed practice fill
                // exactly 9.
                if(dishesname.length() > maxLength){//如果名称超过长度--直接截取
                    if(languageDicService.baseDataTranslate(language.getLanguageid(),"practice",birb.getPracticeid(),birb.getPracticename()).length()+2>maxLength){
                        dishesname = dishesname.substring(0,9);//直接截取
                    }else if(com.alibaba.druid.util.StringUtils.isEmpty(birb.getPracticename())){
                        int length = maxLength - languageDicService.baseDataTranslate(language.getLanguageid(),"practice",birb.getPracticeid(),birb.getPracticename()).length()-2;
                        dishesname = languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",birb.getDishesid(),birb.getDishesnameall()).substring(0,length);
                    }else{
                        int length = maxLength - languageDicService.baseDataTranslate(language.getLanguageid(),"practice",birb.getPracticeid(),birb.getPracticename()).length()-2;
                        dishesname = languageDicService.baseDataTranslate(language.getLanguageid(),"dishes",birb.getDishesid(),birb.getDishesnameall()).substring(0,length)+"（"+languageDicService.baseDataTranslate(language.getLanguageid(),"practice",birb.getPracticeid(),birb.getPracticename())+"）";
                    }
                }
                sb.append(dishesname);
                // isnoweighing 0 takes the quantity from count, any other value from czcount.
                // Math.abs prints the quantity without a sign even when the stored value is
                // negative.
                if(birb.getIsnoweighing()==0){
                    blankStr = ComputeUtil.getBlank(dishesname + Math.abs(birb.getCount()) + languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",birb.getDnid(),birb.getDnname()) ,row1);
                    sb.append(blankStr);
                    sb.append(Math.abs(birb.getCount()) + languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",birb.getDnid(),birb.getDnname()));//数量+单位
                    blankStr = ComputeUtil.getBlank(""+String.format("%.2f",birb.getTotalprice()),row2);
                    sb.append(blankStr);
                    sb.append(String.format("%.2f",birb.getTotalprice()));//价格
                }else{
                    blankStr = ComputeUtil.getBlank(dishesname + Math.abs(birb.getCzcount()) + languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",birb.getDnid(),birb.getDnname()),row1);
                    sb.append(blankStr);
                    sb.append(Math.abs(birb.getCzcount()) + languageDicService.baseDataTranslate(language.getLanguageid(),"dictionary",birb.getDnid(),birb.getDnname()));//数量+单位
                    blankStr = ComputeUtil.getBlank(""+String.format("%.2f",birb.getTotalprice()),row2);
                    sb.append(blankStr);
                    sb.append(String.format("%.2f",birb.getTotalprice()));//价格
                }
                sb.append("\r\n");//结束换行
                sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Reason:"));//原因
                if(!com.alibaba.druid.util.StringUtils.isEmpty(birb.getBackremark())){
                    // Reasons longer than 7 characters are cut to 7 so the back time still fits on
                    // the same line.
                    if(birb.getBackremark().length()>7){//原因过长
                        sb.append(birb.getBackremark().substring(0,7));//截取
                        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Reason:")+birb.getBackremark().substring(0,7)+birb.getBacktime(),pageSize);//截取7
                        sb.append(blankStr);
                        if(birb.getBacktime()!=null)
                            sb.append(birb.getBacktime());
                    }else{//字符不超过7个
                        sb.append(birb.getBackremark());//全部添加
                        blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Reason:")+birb.getBackremark()+birb.getBacktime(),pageSize);//全部添加
                        sb.append(blankStr);
                        if(birb.getBacktime()!=null)
                            sb.append(birb.getBacktime());
                    }
                }
                // Entries are separated by a blank line, and none follows the last one. The
                // newline appended after the loop ends that final line before the separator.
                if(j!=birbList.size()-1){//最后一行不换行
                    sb.append("\r\n");
                    sb.append("\r\n");
                }
                // The total adds totalprice as stored, without abs, so it matches the sum of the
                // printed prices only when those are non-negative.
                total = total + birb.getTotalprice();
            }
            sb.append("\r\n");//头部换行
            StringBuffer str = new StringBuffer();//分隔线
            // The separator is exactly pageSize dashes wide.
            for(int j=0;j<pageSize;j++){
                str.append("-");//按页宽追加分隔符
            }
            sb.append(str);//将字符串添加到打印
            sb.append("\r\n");//开头换行
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Total:"));//{合计}：
            blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(),"Total:")+String.format("%.2f",total),pageSize);//合计总价格
            sb.append(blankStr);
            sb.append(String.format("%.2f", total));
            sb.append("\r\n");
            //保存打印信息
            //添加打印数据
            Printerinfo printerinfo=new Printerinfo();//打印信息
            printerinfo.setPdguid(printerdevice.getPdguid());
            // An empty or null backup device id is stored as the all-zero UUID string instead.
            printerinfo.setBypdguid(printerdevice.getBypdid()==null||printerdevice.getBypdid().equals("")?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
            printerinfo.setPibguid(printerdevicetypebill.getPibguid());
            printerinfo.setPitguid(printerdevicetypebill.getPitguid());
            // Every printer gets its own random task group, so rows inserted for different
            // printers in one call never share a group.
            printerinfo.setTaskgroup(UUID.randomUUID().toString());
            printerinfo.setSenderguid(printerdevice.getComputerip());
            printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
            printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
            printerinfo.setInfogroupname("");//标签分组名称
            // New print rows start with status 0.
            printerinfo.setStatus(0);
            printerinfo.setCreatedate(new Date());//创建时间
            HeadData headData = new HeadData();//打印头部对象
            headData.setMemberinfo("");//会员消息
            headData.setGuid("");//整单guid
            headData.setBlname("");
            headData.setTableno("");//桌号
            headData.setTablename("");//桌位名称
            headData.setTime(sp.format(new Date()));//打印时间
            headData.setEpno(userinfo.getEpno());//工号
            headData.setEpname(userinfo.getEpname());//员工名称
            headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(),language));
            headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(),language));
            headData.setTargettableno("");//并台或转台
            headData.setTargettablename("");
            headData.setBillno("");//账单号
            headData.setReceivableprice("0");//应收金额
            headData.setBusinessfactualincome("0");//营业实收
            headData.setMoneyepno(userinfo.getEpno());//收银员工
            headData.setMoneyepname(userinfo.getEpname());
            headData.setUseepno("");//账单使用人
            headData.setUseepname("");
            headData.setOtherconsume("");
            headData.setPreferential("");//优惠金额
            headData.setPayinfo("");//支付方式
            headData.setCloseshiftinfo("");//结班款项
            headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());//餐厅名称
            headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
            headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
            headData.setPicdata(1);
            headData.setLowestAmount(total);//合计金额
            // For billtype 1, the queried time range is shown in the header remark.
            if(backInfoReportReq.getBilltype()==1){//附加查询时间段
                headData.setZdremark(backInfoReportReq.getStarttime()+"--"+backInfoReportReq.getEndtime());
            }
            ObjectMapper mapper = new ObjectMapper();//map对象
            translateheadata(headData,language);//翻译头部标签
            String headDataStr =null;//序列化字符串
            // The whole report body travels as the remark of a single DishesData. If serialization
            // throws, the trace is printed and the row is still inserted, with the fields not yet
            // set left empty.
            try {
                List<DishesData> dishesDatas1 = new ArrayList<>();//需要打印的类表
                DishesData dishesData1 = new DishesData();
                dishesData1.setRemark(sb.toString());
                dishesDatas1.add(dishesData1);
                printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
                headDataStr=mapper.writeValueAsString(headData);
                printerinfo.setHeaddata(headDataStr);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            printerinfoDao.insert(printerinfo);
        }
        // resultMap is the map returned by the report service, so the caller receives the report
        // data with code and msg added. This happens even when no printer matched.
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {
            {
                put("Successfuloperation!", null);
            }
        });
        return resultMap;
    }
}
