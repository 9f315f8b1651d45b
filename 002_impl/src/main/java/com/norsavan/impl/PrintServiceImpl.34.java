package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.HeadData;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.LanguageDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Businessloc;
import com.norsavan.model.Language;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds print tasks for table change and table merge notices. Each receipt printer found gets one
 * task, rendered in that printer's own language.
 */
@Service
public class PrintServiceImpl implements PrintService {
	
	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private PrinterinfoDao printerinfoDao;
	@Autowired
	private LanguageDao languageDao;
	@Autowired
	private LanguageDicService languageDicService;
	Logger logger = LoggerFactory.getLogger(PrintServiceImpl.class);
	
	/**
	 * <p>Title:按语言翻译菜品明细 </p>
	 * <p>Description: 翻译菜品名、做法名和报表类别名</p>
	 * @param billdetailedlists
	 * @param language
	 */
	void translatedishes(List<Billdetailedlist> billdetailedlists,Language language){
		// A null or empty list is left as it is. Names are overwritten in place, and each entry
		// needs a non-null dishes id because of intValue().
		if(billdetailedlists!=null&&billdetailedlists.size()>0){
			for (Billdetailedlist billdetailedlist : billdetailedlists) {
				billdetailedlist.setDishesname(languageDicService.baseDataTranslate(language.getLanguageid(), "dishes",billdetailedlist.getDishesid().intValue(), billdetailedlist.getDishesname()));
				billdetailedlist.setPracticename(languageDicService.baseDataTranslate(language.getLanguageid(), "practice",billdetailedlist.getPracticeid(), billdetailedlist.getPracticename()));
				billdetailedlist.setRcname(languageDicService.baseDataTranslate(language.getLanguageid(), "reportcategory",billdetailedlist.getRcid(),billdetailedlist.getRcname()));
			}	
		}
	}

	/**
	 * Writes one change-table task per printer device that exists, and always returns null. A head
	 * data serialization failure is thrown before the batch insert, so no task from this call is
	 * stored.
	 */
	@Override
	public String setChangeTablePrinterinfo(Table table, Table targetTable,
			Userinfo userinfo) throws JsonProcessingException {
		logger.info("多语言打印=====================桌台打印任务");
		
		// Created per call because SimpleDateFormat is not thread-safe and this service is a
		// shared singleton.
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//获取所有的小票打印机/服务器组（可能是多个打印机）
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<>();
		map.put("pitguid","5");
		map.put("pibguid","14");
		//58纸宽对应的账单类型
		map.put("pibguid58","54");
		
		// The query takes the general bill type plus a separate one for 58 mm paper. Each device's
		// own type is chosen again below from its paper width.
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		
		// With no matching printers nothing is written and null is still returned.
		if(printerdevicetypebills==null||printerdevicetypebills.size()==0){
			//没有可打印的服务器或小票打印机
		}else{
			List<Printerinfo> printerinfos = new ArrayList<>();
			for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
				
				// A device id with no device row is skipped, and no task is made for it.
				Printerdevice printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if(printerdevice ==null){
					continue;
				}
				
				Language language = new Language();
				language = languageDao.getLanguageByid(printerdevice.getLangid());
				// A device whose language row is missing prints in Chinese with language id 1.
				if(language==null) {
					language= new Language();
					language.setCountry("CN");
					language.setLanguage("zh");
					language.setLanguageid(1);
				}
				
				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid()); //打印服务器guid（与这一条打印任务对应）
				
				 //服务器对应的中心服务器（未设置时使用全0的guid）
				printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
				printerinfo.setPitguid("5");
				
				// Only width 58 gets the narrow bill type. Every other width, 80 included, gets
				// the standard one.
				if(printerdevice.getPapertype()== 58)
					printerinfo.setPibguid("54"); //转台
				else
					printerinfo.setPibguid("14"); //转台
				printerinfo.setPrintercount(1);  //打印份数
				// Each task gets its own group, so tasks for different printers are never grouped
				// together.
				printerinfo.setTaskgroup(UUID.randomUUID().toString()); //TaskGroup 任务组
				printerinfo.setSenderguid(printerdevice.getComputerip()); //发送者guid
				printerinfo.setInfogroupname(""); //打印分组名
				printerinfo.setStatus(0); //打印状态
				printerinfo.setCreatedate(new Date()); //创建时间
				HeadData headData = new HeadData();
				headData.setMemberinfo("");
				Businessloc businessloc = new Businessloc();
				// The location must exist, or the next line throws NullPointerException. The
				// change notice takes it from the source table, the merge notice from the target
				// table.
				businessloc = businesslocDao.get(table.getBlid());
				headData.setGuid(businessloc.getGuid()==null?"":businessloc.getGuid());
				headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc",businessloc.getBlid(), businessloc.getBlname())); //营业地点名称
				
				
				//分辨语言（80纸宽时在桌号后附加翻译后的桌名，子桌台插入到"-"之前）
				String targetTableName = targetTable.getTableno();
				// Only 80 mm printers get the translated name added. A child table (fatherid not
				// 0) must have a "-" in its number, or substring throws. Example: child "A1-2"
				// named "Window" becomes "A1-Window-2", and parent "A1" becomes "A1-Window".
				if(printerdevice.getPapertype()== 80&&targetTable.getTablename()!=null&&!"".equals(targetTable.getTablename())){
					if(targetTable.getFatherid()!=0){
						String targetTableNo = targetTableName.substring(0,targetTableName.indexOf("-"));
						targetTableName = targetTableNo+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",targetTable.getTableid(), targetTable.getTablename())+targetTableName.substring(targetTableName.indexOf("-"));
					}else{
						targetTableName = targetTableName+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",targetTable.getTableid(), targetTable.getTablename());
					}
				}
				
				headData.setTableno(""); //桌号
				headData.setTablename(targetTableName); //桌台名
				headData.setTime(sp.format(new Date())); //时间
				headData.setTaskname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ChangeNotice")); //任务名
				headData.setPostagename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "ChangeNotice")); //岗位名
				
				//分辨语言
				String tableName = table.getTableno();
				// Same 80 mm naming rule as above, applied to the source table.
				if(printerdevice.getPapertype()== 80&&table.getTablename()!=null&&!"".equals(table.getTablename())){
					if(table.getFatherid()!=0){
						String tableNo = tableName.substring(0,tableName.indexOf("-"));
						tableName = tableNo+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",table.getTableid(), table.getTablename())+tableName.substring(tableName.indexOf("-"));
					}else{
						tableName = tableName+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",table.getTableid(), table.getTablename());
					}
				}
				
				
				headData.setTargettableno(""); //目标桌号
				headData.setTargettablename(tableName); //目标桌名
				headData.setEpno(userinfo.getEpno()); //员工编号
				headData.setEpname(userinfo.getEpname()); //员工名
				headData.setBillno(""); //汇总账单号
				headData.setMoneyepno(""); //收银员编号
				headData.setMoneyepname(""); //收银员名称 
				headData.setUseepno(""); //开台员工编号 
				headData.setUseepname(""); //开台员工名称
				headData.setOtherconsume(""); //其他消费金额
				headData.setPreferential(""); //优惠信息
				
				headData.setPayinfo(""); //支付信息
				
				//店名等信息
				headData.setHotelname("");
				headData.setHoteltel("");
				headData.setHoteladdress("");
				
				//交接信息
				headData.setCloseshiftinfo("");
				
				ObjectMapper mapper = new ObjectMapper();
				
				// Translation runs before serialization so the stored JSON carries the translated
				// text.
				translateheadata(headData, language);
				
				String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				printerinfo.setDishesdata(""); //菜品json
				
				//添加账单
				printerinfos.add(printerinfo);

			}
			
			// The insert runs once after the loop, and only when at least one device produced a
			// task.
			if(printerinfos==null||printerinfos.size()==0){
				//没有合适的打印机 打印任务
			}else{
				//打印任务入库
				printerinfoDao.insertBatch(printerinfos);
			}
		} 
		
		return null;
	}

	/**
	 * Same flow as the change notice, using the merge bill types and a list of merged tables. An
	 * empty list gives empty merged names, and null is always returned.
	 */
	@Override
	public String setMergeTablePrinterinfo(List<Table> mergeTableList,
			Table targetTable, Userinfo userinfo) throws JsonProcessingException {
		logger.info("多语言打印=====================并台打印任务");
		
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//获取所有的小票打印机/服务器组（可能是多个打印机）
		List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<>();
		map.put("pitguid","5");
		map.put("pibguid","15");
		//58纸宽对应的账单类型
		map.put("pibguid58","55");
		
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		
		if(printerdevicetypebills==null||printerdevicetypebills.size()==0){
			//没有可打印的服务器或小票打印机
		}else{
			
			List<Printerinfo> printerinfos = new ArrayList<>();
			for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
				
				Printerdevice printerdevice = printerdeviceDao.get(printerdevicetypebill.getPdguid());
				if(printerdevice ==null){
					continue;
				}
				
				Language language = new Language();
				// The same Chinese fallback applies when the device's language row is missing.
				language = languageDao.getLanguageByid(printerdevice.getLangid());
				if(language==null) {
					language= new Language();
					language.setCountry("CN");
					language.setLanguage("zh");
					language.setLanguageid(1);
				}
				
				Printerinfo printerinfo = new Printerinfo();
				printerinfo.setPdguid(printerdevice.getPdguid()); //打印服务器guid（与这一条打印任务对应）
				
				 //服务器对应的中心服务器（未设置时使用全0的guid）
				printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")?printerdevice.getBypdid():"00000000-0000-0000-0000-000000000000");
				printerinfo.setPitguid("5");
				
				if(printerdevice.getPapertype()== 58)
					printerinfo.setPibguid("55"); //并台
				else
					printerinfo.setPibguid("15"); //并台

				printerinfo.setPrintercount(1);  //打印份数
				printerinfo.setTaskgroup(UUID.randomUUID().toString()); //TaskGroup 任务组
				printerinfo.setSenderguid(printerdevice.getComputerip()); //发送者guid
				printerinfo.setInfogroupname(""); //打印分组名
				printerinfo.setStatus(0); //打印状态
				printerinfo.setCreatedate(new Date()); //创建时间
				HeadData headData = new HeadData();
				headData.setMemberinfo("");
				
				Businessloc businessloc = new Businessloc();
				// The target table's location must exist, or the next line throws
				// NullPointerException.
				businessloc = businesslocDao.get(targetTable.getBlid());
				headData.setGuid(businessloc.getGuid()==null?"":businessloc.getGuid());
				headData.setBlname(languageDicService.baseDataTranslate(language.getLanguageid(), "businessloc",businessloc.getBlid(), businessloc.getBlname())); //营业地点名称
				
				//分辨语言（80纸宽时在桌号后附加翻译后的桌名，子桌台插入到"-"之前）
				String targetTableName = targetTable.getTableno();
				if(printerdevice.getPapertype()== 80&&targetTable.getTablename()!=null&&!"".equals(targetTable.getTablename())){
					if(targetTable.getFatherid()!=0){
						String targetTableNo = targetTableName.substring(0,targetTableName.indexOf("-"));
						targetTableName = targetTableNo+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",targetTable.getTableid(), targetTable.getTablename())+targetTableName.substring(targetTableName.indexOf("-"));
					}else{
						targetTableName = targetTableName+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",targetTable.getTableid(), targetTable.getTablename());
					}
				}
				
				headData.setTableno(targetTableName); //桌号
				headData.setTablename(targetTableName); //桌台名
				headData.setTime(sp.format(new Date())); //时间
				headData.setTaskname(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "CombinetableNotice")); //任务名
				headData.setPostagename(languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "CombinetableNotice")); //岗位名
				
				//拼接所有被并入的桌台，以"和"分隔
				String tableNoStr="";
				String tableNameStr="";
				// The translated "and" goes between entries but not after the last one, so tables
				// "3", "5", "7" give "3 and 5 and 7" in the printer's language. Each name follows
				// the 80 mm child/parent rule, so a child table's number must contain "-".
				for (int i=0;i<mergeTableList.size();i++) {
					String tableName = mergeTableList.get(i).getTableno();
					if(printerdevice.getPapertype()== 80&&mergeTableList.get(i).getTablename()!=null&&!"".equals(mergeTableList.get(i).getTablename())){
						if(mergeTableList.get(i).getFatherid()!=0){
							String tableNo = tableName.substring(0,tableName.indexOf("-"));
							tableName = tableNo+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",mergeTableList.get(i).getTableid(), mergeTableList.get(i).getTablename())+tableName.substring(tableName.indexOf("-"));
						}else{
							tableName = tableName+"-"+languageDicService.baseDataTranslate(language.getLanguageid(), "table",mergeTableList.get(i).getTableid(), mergeTableList.get(i).getTablename());
						}
					}	
					tableNoStr = tableNoStr+tableName; 
					tableNameStr = tableNameStr+tableName; 
					if(i!=mergeTableList.size()-1){
						tableNoStr = tableNoStr+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "and");
						tableNameStr = tableNameStr+languageDicService.getMessageSourceNameForPrint(language.getLanguage(), language.getCountry(), "and");
					}
					
				}
				
				headData.setTargettableno(tableNoStr); //目标桌号
				headData.setTargettablename(tableNoStr); //目标桌名
				
				headData.setEpno(userinfo.getEpno()); //员工编号
				headData.setEpname(userinfo.getEpname()); //员工名
				headData.setBillno(""); //汇总账单号
				headData.setMoneyepno(""); //收银员编号
				headData.setMoneyepname(""); //收银员名称 
				headData.setUseepno(""); //开台员工编号 
				headData.setUseepname(""); //开台员工名称
				headData.setOtherconsume(""); //其他消费金额
				headData.setPreferential(""); //优惠信息
				
				headData.setPayinfo(""); //支付信息
				
				//店名等信息
				headData.setHotelname("");
				headData.setHoteltel("");
				headData.setHoteladdress("");
				
				//交接信息
				headData.setCloseshiftinfo("");
				
				// Serialization failure here throws before any task of this call is inserted.
				ObjectMapper mapper=new ObjectMapper();
				
				translateheadata(headData, language);
				
				String headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				printerinfo.setDishesdata(""); //菜品json
				
				//添加账单
				printerinfos.add(printerinfo);

			}
			
			if(printerinfos==null||printerinfos.size()==0){
			}else{
				//打印任务入库
				printerinfoDao.insertBatch(printerinfos);
			}
		}

		return null;
	}

}
