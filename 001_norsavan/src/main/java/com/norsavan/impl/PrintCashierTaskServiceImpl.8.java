package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.model.Withdrawmoney;
import com.norsavan.service.PrintCashierTaskService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrintCashierTaskServiceImpl implements PrintCashierTaskService {

	@Autowired
	private PrinterdevicetypebillDao printerdevicetypebillDao;
	
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	
	@Autowired
	private PrinterinfoDao printerinfoDao;

    /**
     * Builds the sold-out report text for a 32-column receipt. Sections are printed in order for
     * the map keys "time", "day", "longtime" and "num". A missing or empty list still prints its
     * banner and dividers but no table. Every dish name must be non-null.
     */
    private String getGuqingDishesStr58(Map<String, List<SaleOffInfoBean>> guqingMap,Userinfo userinfo){
    	
    	// The formatter is made per call because SimpleDateFormat is not thread-safe and this
    	// service is shared.
    	SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	List<SaleOffInfoBean> timeDishes=guqingMap.get("time");
    	
    	List<SaleOffInfoBean> dayDishes=guqingMap.get("day");
    	
    	List<SaleOffInfoBean> longTimeDishes=guqingMap.get("longtime");
    	
    	List<SaleOffInfoBean> numDishes=guqingMap.get("num");
    	
    	String dishesDataStr="";
    	
    	String str="";
    	
    	String str1="";
    	
    	String str2="";
    	
    	String blank_="";
    	
    	str = "操作员:" + userinfo.getEpname();
    	blank_ = ComputeUtil.getBlank(str,32);
    	dishesDataStr += str;
    	dishesDataStr += blank_;
    	dishesDataStr += "\r\n";
    	
    	str1 = "时间:" + sp.format(new Date());
    	blank_ = ComputeUtil.getBlank(str1,32);
    	dishesDataStr += str1;
    	dishesDataStr += blank_;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***当餐沽清菜品***";
    	str1 ="";
    	
    	blank_ = ComputeUtil.getBlank(str,32);
    	// Centres the banner with half of the 32-column padding on each side. For example, 5
    	// padding columns give 2 spaces per side, and the odd one is dropped.
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	if( timeDishes != null && timeDishes.size()!=0 ){
        	
        	str = "菜品名称";
        	str1 = "菜品编码";
        	str2 = "单位";

        	blank_ = ComputeUtil.getBlank(str,13);
        	dishesDataStr += str;
        	dishesDataStr += blank_;

        	blank_ = ComputeUtil.getBlank(str1,13);
        	dishesDataStr += str1;
        	dishesDataStr += blank_;

        	dishesDataStr += str2;
        	dishesDataStr += "\r\n";
        	
        	for(SaleOffInfoBean dishes : timeDishes){
                // Names are cut at 13 characters to fit the 13-wide column. The cut counts chars,
                // not printed width.
                str = dishes.getDishesname().length()>13?dishes.getDishesname().substring(0, 13):dishes.getDishesname();
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***当天沽清菜品***";
    	str1 ="";
    	
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	
    	if( dayDishes != null && dayDishes.size()!=0 ){
        	
        	str = "菜品名称";
        	str1 = "菜品编码";
        	str2 = "单位";
        	
        	blank_ = ComputeUtil.getBlank(str,13);
        	dishesDataStr += str;
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank(str1,13);
        	dishesDataStr += str1;
        	dishesDataStr += blank_;
             
        	dishesDataStr += str2;
        	dishesDataStr += "\r\n";
        	
        	for(SaleOffInfoBean dishes : dayDishes){
                str = dishes.getDishesname().length()>13?dishes.getDishesname().substring(0, 13):dishes.getDishesname();
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
    	
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***长期沽清菜品***";
    	str1 ="";
    	
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	
    	if( longTimeDishes != null && longTimeDishes.size()!=0 ){
        	
        	str = "菜品名称";
        	str1 = "菜品编码";
        	str2 = "单位";

        	blank_ = ComputeUtil.getBlank(str,13);
        	dishesDataStr += str;
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank(str1,13);
        	dishesDataStr += str1;
        	dishesDataStr += blank_;
             
        	dishesDataStr += str2;
        	dishesDataStr += "\r\n";
        	
        	for(SaleOffInfoBean dishes : longTimeDishes){
                str = dishes.getDishesname().length()>13?dishes.getDishesname().substring(0, 13):dishes.getDishesname();
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,13);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,13);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
    	
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	str = "***限量销售菜品***";
    	str1 ="";
    	blank_ = ComputeUtil.getBlank(str,32);
    	for(int i=0;i<blank_.length()/2;i++){
    		str1+=" ";
    	}
    	
    	dishesDataStr += "\r\n";
    	dishesDataStr += str1;
    	dishesDataStr += str;
    	dishesDataStr += str1;
    	dishesDataStr += "\r\n";
    	for (int i = 0; i < 32; i++) 
    		dishesDataStr += "-";
    	dishesDataStr += "\r\n";
    	
    	// The limited-quantity table has four 8-wide columns, unlike the three 13-wide columns
    	// above, and adds an extra blank line before its header.
    	if( numDishes != null && numDishes.size()!=0 ){
        	
        	dishesDataStr += "\r\n";
        	blank_ = ComputeUtil.getBlank("菜品名称",8);
        	dishesDataStr += "菜品名称";
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank("当餐限量",8);
        	dishesDataStr += "当餐限量";
        	dishesDataStr += blank_;
        	
        	blank_ = ComputeUtil.getBlank("菜品编码",8);
        	dishesDataStr += "菜品编码";
        	dishesDataStr += blank_;
             
        	dishesDataStr += "单位";
        	dishesDataStr += "\r\n";
        	
        	String st="";
        	for(SaleOffInfoBean dishes : numDishes){
                
        		// Names here are cut at 6 characters so they fit the 8-wide column.
        		str = dishes.getDishesname().length()>6?dishes.getDishesname().substring(0, 6):dishes.getDishesname();
        		
        		// String.valueOf prints "null" if getSalenum returns a null object.
        		st=String.valueOf(dishes.getSalenum());
                str1 = dishes.getDishesno();
                str2 = dishes.getDnname();
                
                blank_ = ComputeUtil.getBlank(str,8);
                dishesDataStr += str;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(st,8);
                dishesDataStr += st;
                dishesDataStr += blank_;
                
                blank_ = ComputeUtil.getBlank(str1,8);
                dishesDataStr += str1;
                dishesDataStr += blank_;
                
                dishesDataStr += str2;
                dishesDataStr += "\r\n";
    		}
    	}
		return dishesDataStr;
    }

    /**
     * Queues one cashier print task per local printer bound to the bill type chosen by wmtype;
     * devices that are not found for computerip, or whose localorremoteflag is not 1, get nothing.
     */
    public void setPrinterInfo(
    		Withdrawmoney withdrawmoney
    		,Userinfo userinfo
    		, String computerip)
            throws JsonProcessingException {
		// This single instance is reused for every matching device. Each pass overwrites all the
		// fields set below before insert, so any new field must also be set inside the loop.
		Printerinfo printerinfo=new Printerinfo();
		List<Printerdevicetypebill> printerdevicetypebills=new ArrayList<Printerdevicetypebill>();
		Map<String,Object> map = new HashMap<String,Object>();
		// wmtype 1 selects one set of bill guids and every other value selects the other. The DAO
		// receives both pibguid and pibguid58.
		if( withdrawmoney.getWmtype() == 1 ){
			map.put("pitguid", "1");
			map.put("pibguid", "2");
			map.put("pibguid58", "42");
		}else{
			map.put("pitguid", "1");
			map.put("pibguid", "1");
			map.put("pibguid58", "41");
		}
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		printerdevicetypebills = printerdevicetypebillDao.getByPitWithPib(map);
		for(Printerdevicetypebill printerdevicetypebill:printerdevicetypebills){
			Printerdevice printerdevice=new Printerdevice();
			printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(),computerip);
			if( printerdevice == null )
				continue;
			if( printerdevice.getLocalorremoteflag() == 1 ){
				printerinfo.setPdguid(printerdevice.getPdguid());
				// A null or empty bypdid is stored as the all-zero UUID string instead.
				printerinfo.setBypdguid((printerdevice.getBypdid()==null||printerdevice.getBypdid().equals(""))?"00000000-0000-0000-0000-000000000000":printerdevice.getBypdid());
				printerinfo.setPibguid(printerdevicetypebill.getPibguid());
				printerinfo.setPitguid(printerdevicetypebill.getPitguid());
				// A fresh group id is made per device, so tasks sent to different printers never
				// share a group.
				printerinfo.setTaskgroup(UUID.randomUUID().toString());
				printerinfo.setSenderguid(printerdevice.getComputerip());
				printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());
				printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());
				printerinfo.setInfogroupname("");
				printerinfo.setStatus(0);
				printerinfo.setCreatedate(new Date());
				
				HeadData headData = new HeadData();
				// Unused header fields are set to empty strings so the JSON carries "" rather than
				// null.
				headData.setGuid("");
				headData.setBlname("");
				headData.setTableno("");
				headData.setTablename("");
				headData.setTime(sp.format(new Date()));
				headData.setEpno(userinfo.getEpno());
				headData.setEpname(userinfo.getEpname());
				headData.setTaskname(printerdevicetypebill.getPitaliasname());
				headData.setPostagename(printerdevicetypebill.getPibaliasname());
				headData.setTargettableno("");
				headData.setTargettablename("");
				headData.setBillno("");
				//班次
				headData.setShift(withdrawmoney.getPayshift());
				//接钱员工编号
				headData.setMoneyepno(userinfo.getEpno());
				//接钱员工姓名
				headData.setMoneyepname(userinfo.getEpname());
				headData.setUseepno("");
				headData.setUseepname("");
				//其他消费
				headData.setOtherconsume("");
				//优惠
				headData.setPreferential("");
				headData.setPayinfo("");
				//酒店名称
				headData.setHotelname("");
				//酒店电话
				headData.setHoteltel("");
				//酒店地址
				headData.setHoteladdress("");
				//轧账
				headData.setCloseshiftinfo("");	
				headData.setPicdata(1);
				ObjectMapper mapper = new ObjectMapper();
				String headDataStr;
				// JsonProcessingException propagates to the caller. Tasks inserted for earlier
				// devices in this loop have already been written.
				headDataStr = mapper.writeValueAsString(headData);
				printerinfo.setHeaddata(headDataStr);
				
				List<DishesData> dishesDatas=new ArrayList<DishesData>();
				// The payload is always exactly one placeholder row. Only withdrawmoney carries
				// data, and amount and price are fixed at "0".
				DishesData dishesData = new DishesData();
				
				dishesData.setDishesno("");
				dishesData.setDishesname("");   
				dishesData.setDnname("");          
				dishesData.setDetailstatus("");     
				dishesData.setPracticeName("");     
				dishesData.setRemark(""); 
				dishesData.setRcname("");         
				dishesData.setFreestatus("");   
				dishesData.setCountalias("");          
				dishesData.setScourcetableno("");  
				//金额
				dishesData.setAmount("0");
				dishesData.setPrice("0");
				
				dishesData.setWithdrawmoney(withdrawmoney.getAmount());
				dishesDatas.add(dishesData);
				String dishesDataStr;
				dishesDataStr = mapper.writeValueAsString(dishesDatas);
				printerinfo.setDishesdata(dishesDataStr);
				printerinfoDao.insert(printerinfo);
			}
		}
    }

}
