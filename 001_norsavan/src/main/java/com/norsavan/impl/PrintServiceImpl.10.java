package com.norsavan.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.DishesData;
import com.norsavan.bean.HeadData;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.PrintService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registers print jobs as Printerinfo rows; the printing itself happens elsewhere, reading these
 * rows.
 */
@Service
public class PrintServiceImpl implements PrintService {

	@Autowired
	private PrinterdeviceDao printerdeviceDao;

	@Autowired
	private PrinterinfoDao printerinfoDao;

	@Autowired
	private CacheService cacheService;

	/**
	 * Writes one pending record, status 0, per configured bill whose printer is local to
	 * computerip.
	 */
	@Override
	public void guqingPrint(Map<String, List<SaleOffInfoBean>> guqingMap,
			Userinfo userinfo, String computerip) {
			//获取需要打印的账单
			List<Printerdevicetypebill> printerdevicetypebills = this.getPrinterDeviceTypeBill(26);
			//如果没有定义打印机设备类型的账单
			if( printerdevicetypebills == null || printerdevicetypebills.size() == 0 )
					return;
			
			//获取当前所属单位信息
			Organizations organizations = this.cacheService.getOrganizations();
			//获取菜品部分
			String remark =  this.getGuqingDishesStr(guqingMap, userinfo);
			//获取58纸类型的菜品部分
			String remark58 = this.getGuqingDishesStr58(guqingMap, userinfo);
			
			SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			//循环账单,注册打印记录
			for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {	
				Printerdevice printerdevice = new Printerdevice();//打印机设备对象
				printerdevice  = this.printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerip);//到打印机设备列表中查询相关信息
					
				//当打印机存在且为本地打印机的情况下，才注册打印任务
				if(printerdevice!=null && printerdevice.getLocalorremoteflag()==1)
				{
					Printerinfo printerinfo = new Printerinfo();
					printerinfo.setPdguid(printerdevice.getPdguid());
					// A null or empty bypdid both fall back to the fixed GUID, so the bypdguid
					// column is always filled.
					printerinfo.setBypdguid(printerdevice.getBypdid()!=null&&!printerdevice.getBypdid().equals("")?printerdevice.getBypdid() : "00000000-0000-0000-0000-000000000000" );
					printerinfo.setPibguid(printerdevicetypebill.getPibguid());
					printerinfo.setPitguid(printerdevicetypebill.getPitguid());
					// A fresh task group per record, so no two inserted records share one.
					printerinfo.setTaskgroup(UUID.randomUUID().toString());//任务组
					// The sender is the device's own computer IP, not the computerip argument.
					printerinfo.setSenderguid(printerdevice.getComputerip());//发送方为设备所在电脑IP
					printerinfo.setCuttype(printerdevicetypebill.getPitcuttype());//出单类型
					printerinfo.setPrintercount(printerdevicetypebill.getPrintercount());//打印机打印份数
					printerinfo.setInfogroupname("");//信息组名称
					printerinfo.setStatus(0);//初始化状态：等待打印
					printerinfo.setCreatedate(new Date());//保存时间为当前系统时间
					
					//生成头部信息
					HeadData headData = new HeadData();
					headData.setGuid("");
					headData.setBlname("");
					headData.setTableno("");
					headData.setTablename("");
					headData.setTime(sp.format(new Date()));//当前时间
					headData.setEpno(userinfo.getEpno());//当前操作员
					headData.setEpname(userinfo.getEpname());//当前操作员
					headData.setHotelname(organizations.getOgnname());//餐厅名称
					headData.setTaskname(printerdevicetypebill.getPitaliasname());//任务名称
					headData.setPostagename(printerdevicetypebill.getPibaliasname());//岗位名称
					ObjectMapper mapper = new ObjectMapper();//json
					String headDataStr = "";
					try {
						headDataStr = mapper.writeValueAsString(headData);
					} catch (JsonProcessingException e1) {
						// A serialization failure leaves empty head JSON, but the record is still
						// inserted.
						headDataStr = "";
					}
					printerinfo.setHeaddata(headDataStr);//设置订单头部信息Json
				
					//生成菜品表部分
					List<DishesData> dishesDatas = new ArrayList<DishesData>();
					DishesData dishesData = new DishesData();			
					// A papertype of 58 gets the 58 layout; every other value gets the 40-column
					// layout.
					if(printerdevice.getPapertype()==58)
					{
						dishesData.setRemark(remark58);
					}
					else
					{
						dishesData.setRemark(remark);
					}
					dishesDatas.add(dishesData);
					String dishesDataStr = "";
					try {
						dishesDataStr = mapper.writeValueAsString(dishesDatas);
					} catch (JsonProcessingException e) {
						dishesDataStr = "";
					}	
					printerinfo.setDishesdata(dishesDataStr);//设置菜品表部分Json
	
					this.printerinfoDao.insert(printerinfo);
				}					
			}			
		
		}
	
	
	//只返回菜品字符串
	private String getGuqingDishesStr(Map<String, List<SaleOffInfoBean>> guqingMap,Userinfo userinfo)
	{
		SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
		// Sections come only from the keys "time", "day", "longtime" and "num", in that fixed
		// order; a missing or empty list leaves its section out, so an empty map yields only the
		// operator and time line. A null map throws on the first get.
		List<SaleOffInfoBean> timeDishes = guqingMap.get("time");//菜品列表
		List<SaleOffInfoBean> dayDishes = guqingMap.get("day");//菜品列表
		List<SaleOffInfoBean> longTimeDishes = guqingMap.get("longtime");//菜品列表
		List<SaleOffInfoBean> numDishes = guqingMap.get("num");//菜品列表
		String dishesDataStr = "";//菜品部分
		String text = "";//中间变量
		String second = "";
		String third = "";
		String blank = "";//空格
		text = "操作员:"+userinfo.getEpname();//第一组信息 ：操作员
		second = "时间:" + sp.format(new Date());//当前时间
		// Operator name on the left and time on the right, with the gap computed by
		// ComputeUtil.getBlank against width 40.
		blank = ComputeUtil.getBlank((text + second), 40);
		dishesDataStr += text;
		dishesDataStr += blank;
		dishesDataStr += second;
		
		if(timeDishes!=null&&timeDishes.size()>0)
		{
			dishesDataStr += "\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***当餐沽清菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			// Half of the padding goes on each side to centre the title; integer division drops
			// one space when the padding length is odd.
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			dishesDataStr +="\r\n";//组合打印内容
			if(timeDishes!=null&&timeDishes.size()!=0)
			{
				text = "菜品名称";
				second = "菜品编码";
				third = "单位";
				blank = ComputeUtil.getBlank(text, 18);
				dishesDataStr += text;
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank(second, 18);
				dishesDataStr += second;
				dishesDataStr += blank;
				dishesDataStr += third;
				dishesDataStr +="\r\n";
				for (SaleOffInfoBean dishes : timeDishes) {
					text = dishes.getDishesname();
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 18);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 18);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					// A line break follows every row except one whose dishesid does not differ (by
					// !=) from the last row's, so each section ends without a trailing CRLF and
					// the next section supplies its own leading break.
					if(dishes.getDishesid() != timeDishes.get(timeDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}					
				}
			}
		}
		if(dayDishes!=null&&dayDishes.size()>0)
		{
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***当天沽清菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			dishesDataStr +="\r\n";//组合打印内容
			if(dayDishes!=null&&dayDishes.size()!=0)
			{
				text = "菜品名称";
				second = "菜品编码";
				third = "单位";
				blank = ComputeUtil.getBlank(text, 18);
				dishesDataStr += text;
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank(second, 18);
				dishesDataStr += second;
				dishesDataStr += blank;
				dishesDataStr += third;
				dishesDataStr +="\r\n";
				for (SaleOffInfoBean dishes : dayDishes) {
					text = dishes.getDishesname();
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 18);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 18);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					if(dishes.getDishesid() != dayDishes.get(dayDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}			
				}
			}
		}
		if(longTimeDishes!=null&&longTimeDishes.size()>0)
		{
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***长期沽清菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			dishesDataStr +="\r\n";//组合打印内容
			if(longTimeDishes!=null&&longTimeDishes.size()!=0)
			{
				text = "菜品名称";
				second = "菜品编码";
				third = "单位";
				blank = ComputeUtil.getBlank(text, 18);
				dishesDataStr += text;
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank(second, 18);
				dishesDataStr += second;
				dishesDataStr += blank;
				dishesDataStr += third;
				dishesDataStr +="\r\n";
				for (SaleOffInfoBean dishes : longTimeDishes) {
					text = dishes.getDishesname();
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 18);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 18);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					if(dishes.getDishesid() != longTimeDishes.get(longTimeDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}					
				}
			}
		}	
		if(numDishes!=null&&numDishes.size()>0)
		{
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			text = "***限量销售菜品***";
			second = "";
			blank = ComputeUtil.getBlank(text, 40);
			for (int i = 0; i < blank.length()/2; i++) {
				second += " ";
			}
			dishesDataStr +="\r\n";
			dishesDataStr += second;
			dishesDataStr += text;
			dishesDataStr += second;
			dishesDataStr +="\r\n";
			for(int i=0;i<41;i++)
				{ dishesDataStr +="-";}
			if(numDishes!=null&&numDishes.size()!=0)
			{				
				// Unlike the other sections, this break sits inside the inner check, and the
				// limited-sale table uses four 12-wide columns instead of three 18-wide ones.
				dishesDataStr +="\r\n";//组合打印内容
				blank = ComputeUtil.getBlank("菜品名称", 12);//第一列宽度12
				dishesDataStr += "菜品名称";
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank("当餐限量", 12);//第二列宽度12
				dishesDataStr += "当餐限量";
				dishesDataStr += blank;
				blank = ComputeUtil.getBlank("菜品编码", 12);//第三列宽度12				
				dishesDataStr += "菜品编码";
				dishesDataStr += blank;
				dishesDataStr += "单位";
				dishesDataStr +="\r\n";				
				String quantity = "";
				for (SaleOffInfoBean dishes : numDishes) {
					text = dishes.getDishesname();
					quantity = String.valueOf(dishes.getSalenum());
					second = dishes.getDishesno();
					third = dishes.getDnname();
					blank = ComputeUtil.getBlank(text, 12);
					dishesDataStr += text;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(quantity, 12);
					dishesDataStr += quantity;
					dishesDataStr += blank;
					blank = ComputeUtil.getBlank(second, 12);
					dishesDataStr += second;
					dishesDataStr += blank;
					dishesDataStr += third;
					if(dishes.getDishesid() != numDishes.get(numDishes.size()-1).getDishesid())//不为最后一个对象才转行
					{
						dishesDataStr +="\r\n";
					}					
				}
			}
		}
		
		return dishesDataStr;
	}
	
}
