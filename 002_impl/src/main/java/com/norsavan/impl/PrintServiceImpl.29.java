package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BillReportBean;
import com.norsavan.bean.BillReportPayment;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Language;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.LanguageDicService;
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

/**
 * Builds the bill-query report as plain text and queues one print job per matching printer device.
 */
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
	private LanguageDao languageDao;
	
	@Autowired
	private LanguageDicService languageDicService;
	//结转日期处理
	@Autowired
  	private CarryOverDateService carryOverDateService;
	
	/*
	 * 账单查询打印报表
	 */
	public Map<String, Object> printBillReport(Map<String, Object> reqMap) throws Exception {



		// Requires "computerip" in reqMap, or toString() throws. "type" is read as an Integer when
		// present. Returns code "0" even when no job was queued.
		logger.info("多语言打印=====================账单查询打印");

		Map<String, Object> resultMap = new HashMap<>();

		List<BillReportBean> brbList = new ArrayList<>();

		Map<String, Object> resMap = new HashMap<>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String computerip = reqMap.get("computerip").toString();

		// 描点
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
		// These fixed keys select the printer rows for this report. Each returned row may produce
		// one job.
		Map<String, Object> map = new HashMap<>();
		map.put("pitguid", "1");
		map.put("pibguid", "32");
		map.put("pibguid58", "72");
		
		Organizations organizations = cacheService.getOrganizations();
		// 根据打印机描点表的信息获取设备组标识
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
			String blankStr = "";
			// 根据打印机描点表的设备guid和电脑ip获取打印设备
			Printerdevice printerdevice = new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);

			// Only devices found for this computer's IP with local/remote flag 1 get a job.
			if ((printerdevice != null) && (printerdevice.getLocalorremoteflag() == 1)) {
				// 查找打印设备的语言信息
				Language language = new Language();
				language = languageDao.getLanguageByid(printerdevice.getLangid());
				// If the device's language id has no row, zh/CN with id 1 is used so translation
				// still works.
				if (language == null) {
					language = new Language();
					language.setCountry("CN");
					language.setLanguage("zh");
					language.setLanguageid(1);
				}
				
				// The report is rebuilt per device because labels and payment names depend on the
				// device's language.
				resMap = getBillReport(reqMap, language);
				brbList = (List<BillReportBean>)resMap.get("list");
				// pageSize is the character width used for padding and the separator line. 58mm
				// paper is narrower, so it uses 32 columns instead of 40.
				int pageSize = 40;
      
				int row1 = 26;
				int row2 = 14;
				int maxLength = 9;
        
				// 58mm纸宽较窄
				if(printerdevice.getPapertype() == 58){
					pageSize = 32;
          
					row1 = 20;
					row2 = 12;
					maxLength = 7;
					}
				StringBuilder sb = new StringBuilder();
				double total = 0.00;
				for(int j = 0;j < brbList.size();j++){
					List<BillReportPayment> paymentList = brbList.get(j).getPaymentList();
					String payment = "";
					for(BillReportPayment brp : paymentList){
            // Payment names are joined with "、" and the first name has no separator. An empty
            // payment list prints "()".
            if("".equals(payment)){
              payment =  languageDicService.baseDataTranslate(language.getLanguageid(), "payment", brp.getPmid(), brp.getPmname());
            } else {
              payment = payment + "、"+languageDicService.baseDataTranslate(language.getLanguageid(), "payment", brp.getPmid(), brp.getPmname());
            }
          }
					BillReportBean brb = brbList.get(j);
          
          sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:"));
					sb.append(brb.getBillno());
					// The padding is computed from the whole line text against pageSize, so it
					// must be measured on the same strings that get appended.
					blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Billnumber:")+ brb.getBillno() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:")+brb.getTableno(), pageSize);
					sb.append(blankStr);
					// notype 0 prints the table number. 1 and 2 label fastfoodno as a meal number
					// or a station card number. Any other nonzero value prints fastfoodno with no
					// label.
					if(brb.getNotype() != 0){
						if(brb.getNotype() == 1){
              sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Mealnumber:"));
            }
						if(brb.getNotype() == 2){
              sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Stationcardnumber:"));
            }
						sb.append(brb.getFastfoodno());
						sb.append("\r\n");
					}else{
            sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Table:"));
						sb.append(brb.getTableno());
						sb.append("\r\n");
					}
					sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount:"));
					sb.append(String.format("%.2f", brb.getTotalcollection())+"("+payment+")");
					blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Receivedamount:")+String.format("%.2f", brb.getTotalcollection())+"("+payment+")", pageSize);
					sb.append(blankStr);
					// Bills are separated by a blank line, with none after the last bill.
					if(j != brbList.size()-1){
						sb.append("\r\n");
						sb.append("\r\n");
					}
					// The total is summed as a double and printed with two decimals. With no bills
					// it prints 0 bills and 0.00.
					total = total + brb.getTotalcollection();
				}
				sb.append("\r\n");
				StringBuffer str=new StringBuffer();
				for(int j = 0;j < pageSize;j++)
				{
					str.append("-");
				}
				sb.append(str);
				sb.append("\r\n");
				sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalbills:"));
				sb.append(brbList.size());
				blankStr = ComputeUtil.getBlank(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalbills:")+brbList.size() + languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount:") + String.format("%.2f", total), pageSize);
				sb.append(blankStr);
				sb.append(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "Totalreceivedamount:"));
				sb.append(String.format("%.2f", total));
				sb.append("\r\n");

				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid());
				// A null or empty bypdid is replaced with the all-zero GUID, so this field is
				// never stored empty.
				printerinfo.setBypdguid(((printerdevice.getBypdid()==null||printerdevice.getBypdid().equals(""))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid()));
				printerinfo.setPibguid((printerdevicetypebill.getPibguid()));
				printerinfo.setPitguid((printerdevicetypebill.getPitguid()));
				// Each job gets a fresh random task group.
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount((printerdevicetypebill.getPrintercount()));
				printerinfo.setInfogroupname(""); 
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				HeadData headData=new HeadData();
        // The report covers many bills, so the single-bill header fields stay empty. The report
        // total is carried in lowestAmount.
        headData.setMemberinfo("");
        headData.setGuid("");
        headData.setBlname("");
        headData.setTableno("");
        headData.setTablename(""); 
        headData.setTime(sdf.format(new Date()));
        headData.setTaskname(translateString(printerdevicetypebill.getPitaliasname(),language));
        headData.setPostagename(translateString(printerdevicetypebill.getPibaliasname(),language));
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
        headData.setHotelname(organizations.getOgnname()==null?"":organizations.getOgnname());
        headData.setHoteltel(organizations.getOgntel()==null?"":organizations.getOgntel());
        headData.setHoteladdress(organizations.getOgnadd()==null?"":organizations.getOgnadd());
        headData.setPicdata(1);
        headData.setLowestAmount(total);
        // Types 1 and 2 put carryOverDateService.getDate(3) in the remark. Type 3 puts
        // "starttime--endtime". Any other type leaves the remark unset.
        if(reqMap.get("type") != null){
			     if(((int)reqMap.get("type")) ==1 || ((int)reqMap.get("type")) ==2){
        			headData.setZdremark(carryOverDateService.getDate(3));
        		}
        		if(((int)reqMap.get("type")) ==3){
        			headData.setZdremark(reqMap.get("starttime")+"--"+reqMap.get("endtime"));
        		}
          }
        ObjectMapper mapper=new ObjectMapper();
        String headDataStr=null;
        try
        {
					// The whole report body travels as the remark of a single DishesData entry.
					List<DishesData> dishesDatas1 =new ArrayList<DishesData>();
					DishesData dishesData1 = new DishesData();
					dishesData1.setRemark(sb.toString());
					dishesDatas1.add(dishesData1);
					printerinfo.setDishesdata(mapper.writeValueAsString(dishesDatas1));
        	
        	translateheadata(headData,language);
            headDataStr= mapper.writeValueAsString(headData);
            
            printerinfo.setHeaddata(headDataStr);
        }
        catch (JsonProcessingException e)
        {
            e.printStackTrace();
        }
				printerinfoDao.insert(printerinfo);
			}
		}
		resultMap.put("code", "0");
		// The message is returned as a map key with a null value.
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;

	}

}
