package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.norsavan.bean.BillPriceBean;
import com.norsavan.bean.DishesListBean;
import com.norsavan.bean.weixin.BestMarket;
import com.norsavan.bean.weixin.SaulPayPull;
import com.norsavan.bean.weixin.WeixOrderDishes;
import com.norsavan.bean.weixin.WeixOrderInfo;
import com.norsavan.bean.weixin.WeixOrderPackage;
import com.norsavan.bean.weixin.WeixPlatformPull;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.BilltableusingDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.DishespracticeDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.TableDao;
import com.norsavan.impl.websocket.OrderPlatformWebSocketServiceImpl;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Billtableusing;
import com.norsavan.model.Dishes;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.MandatoryItem;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.PackDefault;
import com.norsavan.model.PackOptional;
import com.norsavan.model.Table;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.SaulPayService;
import com.norsavan.service.WeixOrderService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeixOrderServiceImpl implements WeixOrderService {
	 private static final Logger log = Logger.getLogger("weix");
	@Autowired
	private SaulPayService saulPayService;
	@Autowired
	private DishesDao dishesDao;
	
	@Autowired
	private BillPriceService billPriceService;
	
	@Autowired
	private DishespracticeDao dishespracticeDao;
	
	
	@Autowired
	private TableDao tableDao;
	

	@Autowired
	private BilllistDao billlistDao;
	

	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	

	@Autowired
	private BilltableusingDao billtableusingDao;
	
	

	@Autowired
	private MenudishescostDao menudishescostDao;
	
	private  DishesListBean getDishesListBean( WeixOrderDishes weixOrderDishes,WeixOrderPackage weixOrderPackage,PackDefault packDefault ,
			 MandatoryItem mandatoryItem ,PackOptional packOptional,WeixOrderInfo weixOrderInfo,Dishespractice dishespractice,
			 Map<Integer,Integer> cdidMap,Table table,Menudishescost menudishescost,Map<String, Object> practiceMap,Map<String, Object> costMap,
			 	List<Menudishesprice> menudishesprices, int type){
		
		 // 菜品ID
		 int dishesid = 0;
		 // 单位id
		 int dnid = 0; 
		 
		int practiceid = 0;
		 // 单价
		 double price = 0;
		 // 数量
		 double count = 0; 
		 // 是否称重
		 int isWeight = 0; 
		 // 特价
		 int specialOffer = 0; 
		 
		 int bgift = 0;
		 
		 String bbuysno = "";
		
		 String bgiftsno = "";
		 
		 
		
		 // 每个明细备注
		 String dishRemark = "";
		 
		 Dishes dishes = new Dishes();
		 
		 DishesListBean dishesListBean = new DishesListBean();
		 

		 dishesListBean.setRpjiajiaAmount(0);
			
		 dishesListBean.setPackageFlag(0);
				
				
		 dishesListBean.setPackageZfFlag(0);
				
		 dishesListBean.setRpdid(0);
		
	 switch (type) {
			// 普通菜品
			case 1:
				dishesid = weixOrderDishes.getDid();
				dnid = weixOrderDishes.getDuid();
				count = weixOrderDishes.getNumber();
				price = weixOrderDishes.getPrice();
				isWeight= weixOrderDishes.getIsWeigh()==null?0:weixOrderDishes.getIsWeigh();
				specialOffer = weixOrderDishes.getBargainprice();
				bgift = weixOrderDishes.getBgift();
				bbuysno = weixOrderDishes.getBbuySno();
				bgiftsno = weixOrderDishes.getBgiftSno();
				dishRemark = weixOrderDishes.getRemark();
				if(weixOrderDishes.getCooks()!=null&&weixOrderDishes.getCooks().getId()!=null){
					practiceMap.put("dishesid", weixOrderDishes.getDid());
					practiceMap.put("practiceid", weixOrderDishes.getCooks().getId());
					practiceid = Integer.valueOf(weixOrderDishes.getCooks().getId());
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}
				break;
			// 套餐
			case 2:
				dishesid = Integer.parseInt(weixOrderPackage.getDid());
				//单位ID 套餐主菜品为0
				dishesListBean.setPackageFlag(1);
				dnid = 0;
				count = weixOrderPackage.getNumber();
				price = weixOrderPackage.getPrice();
				dishRemark = weixOrderPackage.getRemark();
				break;
			// 套餐子菜品
			case 3:
				dishesid = Integer.parseInt(packDefault.getId());
				dnid = Integer.parseInt(packDefault.getDuid());
				count = packDefault.getNumber();
				
				dishesListBean.setPackageZfFlag(1);
				
				if(packDefault.getPracticeid()!=null&&packDefault.getPracticeid()!=0){
					practiceMap.put("dishesid", packDefault.getId());
					practiceMap.put("practiceid", packDefault.getPracticeid());
					practiceid = packDefault.getPracticeid();
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}				
				dishRemark = weixOrderPackage.getRemark();
				break;
			case 4:
				dishesListBean.setPackageZfFlag(2);
				dishesid = Integer.parseInt(mandatoryItem.getId());
				dnid = Integer.parseInt(mandatoryItem.getDuid());
				count = mandatoryItem.getNumber();
				dishesListBean.setRpdid(Integer.parseInt(mandatoryItem.getRpdid()));
				
				
				dishesListBean.setRpjiajiaAmount(mandatoryItem.getAprice());
				if(mandatoryItem.getPracticeid()!=null&&mandatoryItem.getPracticeid()!=0){
					practiceMap.put("dishesid", mandatoryItem.getId());
					practiceMap.put("practiceid", mandatoryItem.getPracticeid());
					practiceid = mandatoryItem.getPracticeid();
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}
				dishRemark = weixOrderPackage.getRemark();
				break;
			case 5:
				dishesListBean.setPackageZfFlag(2);
				dishesid = Integer.parseInt(packOptional.getId());
				dnid = Integer.parseInt(packOptional.getDuid());
				count = packOptional.getNumber();
				dishesListBean.setRpdid(Integer.parseInt(packOptional.getRpdid()));
				dishesListBean.setRpjiajiaAmount(packOptional.getAprice());
				if(packOptional.getPracticeid()!=null&&packOptional.getPracticeid()!=0){
					practiceMap.put("dishesid", packOptional.getId());
					practiceMap.put("practiceid", packOptional.getPracticeid());
					practiceid = packOptional.getPracticeid();
					dishespractice = dishespracticeDao.getByDishespractice(practiceMap);
				}
				dishRemark = weixOrderPackage.getRemark();
				break;
		}
		
		
		
		
				dishesListBean.setDishesId(dishesid);
				dishesListBean.setDnId(dnid);
				dishesListBean.setPrice(price);
				dishesListBean.setCount(count);
				dishesListBean.setIsNoWeighing(isWeight);
				dishesListBean.setSpecialOffer(specialOffer);
				dishesListBean.setFreeflag(bgift);
				dishesListBean.setByDishesNo(bbuysno);
				dishesListBean.setByfreeflag(bgiftsno);
				dishes = dishesDao.get(dishesid);
				costMap.put("dishesid", dishesid);
				costMap.put("dnid", dnid);
				
				
				List<Menudishesprice> menudishespricess = menudishesprices.stream().filter(i -> i.getDishesid().equals(dishesListBean.getDishesId()) && i.getDnid().equals(dishesListBean.getDnId())).collect(Collectors.toList());
				if(menudishespricess!=null&&menudishespricess.size()!=0){
					
					
					Menudishesprice menudishesprice = menudishespricess.get(0);
					dishesListBean.setDishesNo(dishes.getDishesno());
					dishesListBean.setPricea(menudishesprice.getPricea());
					dishesListBean.setMemberprice(menudishesprice.getMemberprice());
					dishesListBean.setIsnotakeaway(0);
					dishesListBean.setCzCount(0);
					dishesListBean.setDetailStatus(0);
					dishesListBean.setRemark((weixOrderInfo.getOrdermemo()==null?"":(weixOrderInfo.getOrdermemo().getText()==null?"":weixOrderInfo.getOrdermemo().getText())));
					if (!StringUtils.isEmpty(dishRemark)) {
						if (!StringUtils.isEmpty(dishesListBean.getRemark())) {
							dishesListBean.setRemark(dishesListBean.getRemark() + ";" + dishRemark);
						} else {
							dishesListBean.setRemark(dishRemark);
						}
					}
					dishesListBean.setUseEpNo("-999");
					dishesListBean.setEpNo("-999");
					dishesListBean.setUseEpId(-999);
					dishesListBean.setWaiterEpId(-999);
					dishesListBean.setServiceFlag(0);
					dishesListBean.setChangnameFlag(0);
					dishesListBean.setChangDishesName("");
					dishesListBean.setLowestFlag(0);
					
					dishesListBean.setOrderPrice(menudishesprice.getOrdercommission()==null?0:menudishesprice.getOrdercommission().doubleValue());
					dishesListBean.setDeliveryPrice(menudishesprice.getDeliverycommission()==null?0:menudishesprice.getDeliverycommission().doubleValue());
					dishesListBean.setTakeawayPrice(0);
					dishesListBean.setChefPrice(menudishesprice.getCookcommission()==null?0:menudishesprice.getCookcommission().doubleValue());
					dishesListBean.setChefEpId(-1);
					if (dishespractice==null) {
						dishesListBean.setPracticeAmount(0);
						dishesListBean.setPracticeId(0);
						dishesListBean.setPracticetype(0);
					} else {
						dishesListBean.setPracticeId(practiceid);
						dishesListBean.setPracticeAmount(dishespractice.getPrice()==null?0:dishespractice.getPrice().doubleValue());
						dishesListBean.setPracticetype(dishespractice.getPracticetype()==null?0:dishespractice.getPracticetype().intValue());
					}
					
					Map<String, Object> getRadeCostMap = new HashMap<String, Object>();
					getRadeCostMap.put("dishesid", dishesListBean.getDishesId());
					getRadeCostMap.put("dnid", dishesListBean.getDnId());
					
					menudishescost = menudishescostDao.getByMenuDishes(getRadeCostMap);
					dishesListBean.setRcId(dishes.getRcid());
					dishesListBean.setCdId(0); 
					dishesListBean.setChangpriceflag(0);
					dishesListBean.setLengthtime(dishes.getLengthtime());
					dishesListBean.setRatedcost(menudishescost==null?0:menudishescost.getRatedcost()==null?0:menudishescost.getRatedcost().doubleValue());
					dishesListBean.setIsnotakeaway(0);
					dishesListBean.setPacking(0);
					
					
					dishesListBean.setPackageitemid(0);
					
					
					dishesListBean.setMenuid(menudishesprice.getMenuid());
				}else{
					// 菜品不在售卖菜谱中：记录日志（菜谱列表为空时忽略）后返回 null
					try {
						log.info("微信点菜下单菜品，菜品在售卖菜谱中不存在，售卖菜谱："+menudishesprices.get(0).getMenuid()+";菜品id："+dishesid+";单位id："+dnid);
					} catch (Exception e) {
					}
					return null;
				}
		return dishesListBean;
	}
	
	@Override
	public Map<String ,Object> simulationPay(WeixPlatformPull weixPlateformPull,int type){
		Map<String ,Object> resMap = new HashedMap();
		resMap.put("code", "0");
		resMap.put("msg", "Successfuloperation!");
		//判断当前台号是否被占用
		Billtableusing billtableusing = billtableusingDao.get(weixPlateformPull.getTable_sno());
		if(billtableusing!=null&&billtableusing.getUseflag()!=0){
			log.info("微信后付订单---"+weixPlateformPull.getIdentify()+"--正在被"+billtableusing.getUseepname()+"占用");
			if(type==1){
				updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),OrderPlatformWebSocketServiceImpl.wxdctype==0?11:111);
			}
			resMap.put("code", "1");
			resMap.put("msg","桌台正在被收银员处理，请稍候操作");
			return resMap;
		}
		
		Table table = tableDao.getByTableno(weixPlateformPull.getTable_sno());
		//得到帐单
		Billlist billlist = billlistDao.getByTableId(table.getTableid());
		// 小程序openId
		billlist.setOpenid(weixPlateformPull.getOpenid());
		
		List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
		if(billlist.getMealmarkflag()==1&&billdetailedlists.stream().filter(o->o.getMealmark()==2).count()<=0){
			log.info("微信后付订单---"+weixPlateformPull.getIdentify()+"--属于餐标账单，未点餐标明细菜，不允许结账");
			if(type==1){
				updateWeixOrder(weixPlateformPull.getOut_order_id(),weixPlateformPull.getTable_sno(),weixPlateformPull.getOpenid(),OrderPlatformWebSocketServiceImpl.wxdctype==0?11:111);
			}
			resMap.put("code", "1");
			resMap.put("msg","当前桌台订单属于餐标订单，请选择餐标明细菜后再进行操作");
			return resMap;
		}
		// 订单编号
		if(StringUtils.isEmpty(billlist.getOutorderid())){
			billlist.setOutorderid(weixPlateformPull.getIdentify());
		}
		billlist.setSource(3);
		billlistDao.update(billlist);
		SaulPayPull saulPayPull = new SaulPayPull();
			
		saulPayPull.setTable(weixPlateformPull.getTable_sno());
		if(weixPlateformPull.getMember()!=null){
			saulPayPull.setBalance(weixPlateformPull.getMember().getBalance());
			saulPayPull.setGrade(weixPlateformPull.getMember().getGrade());
			saulPayPull.setCno(weixPlateformPull.getMember().getCno());
			saulPayPull.setCharge_mode(weixPlateformPull.getMember().getCharge_mode());
			saulPayPull.setCoupons(weixPlateformPull.getMember().getCoupons());
		}
		//获取最优活动
		BestMarket bestMap = saulPayService.getBestMarket(saulPayPull,table,billlist,null);
		try {

			if(weixPlateformPull.getMember()!=null&&Objects.equals(weixPlateformPull.getMember().getCharge_mode(),3)){
				billlist.setDsid(-1);
				billlist.setDstype(0);
				billlist.setMemberpricetype(0);
				log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
				billPre(table,billlist, saulPayPull,-1,0,0);
				log.info("----->微信进行模拟预结完成..");
			}else {
				if(bestMap!=null&&bestMap.getDsId()!=0){
					log.info("----->微信后付进行预结.." + JSON.toJSONString(bestMap));
					billPre(table,billlist, saulPayPull,bestMap.getDsId(),bestMap.getDsType(),bestMap.getMemberPriceType());
					log.info("----->微信后付进行预结完成..");
				}else{
					log.info("----->微信后付进行预结.." + JSON.toJSONString(bestMap));
					billPre(table,billlist, saulPayPull,-1,0,0);
					log.info("----->微信后付进行预结完成..");
				}
			}
				
			
			
			
		} catch (Exception e) {
			log.info(e.getMessage()+"后付预结失败。。",e);
			resMap.put("code", "1");
			resMap.put("msg","服务器内部错误！");
			return resMap;
		}
		if(type==1){
			updateWeixOrder(billlist.getOutorderid(),table.getTableno(),weixPlateformPull.getOpenid(),OrderPlatformWebSocketServiceImpl.wxdctype==0?11:1);
		}
		resMap.put("vipcost", bestMap.getVipcost()==0?billlist.getTotalconsume():bestMap.getVipcost());
		resMap.put("vip_discount", bestMap.getWeixDiscount());
		return resMap;
	}

	 @Override
	    public WeixOrderInfo simulationPayForSmall(WeixPlatformPull weixPlateformPull){
			SaulPayPull saulPayPull = new SaulPayPull();
			saulPayPull.setTable(weixPlateformPull.getTable_sno());
	        if(weixPlateformPull.getMember()!=null){
				saulPayPull.setBalance(weixPlateformPull.getMember().getBalance());
				saulPayPull.setGrade(weixPlateformPull.getMember().getGrade());
				saulPayPull.setCno(weixPlateformPull.getMember().getCno());
				saulPayPull.setCharge_mode(weixPlateformPull.getMember().getCharge_mode());
			}
			Table table = tableDao.getByTableno(weixPlateformPull.getTable_sno());
			//得到帐单
	        Billlist billlist = billlistDao.getByTableId(table.getTableid());
			// 小程序openId
			billlist.setOpenid(weixPlateformPull.getOpenid());

			// 订单编号
	        if(StringUtils.isEmpty(billlist.getOutorderid())){
				billlist.setOutorderid(weixPlateformPull.getIdentify());
			}
	        billlist.setSource(3);
	        billlistDao.update(billlist);

	        List<Billdetailedlist> billdetailedlists = billdetailedlistDao.getByBillid(billlist.getBillid());
			//获取最优活动
			BestMarket bestMap = saulPayService.getBestMarket(saulPayPull,table,billlist,null);

			BillPriceBean billPriceBean = new BillPriceBean();
			if(weixPlateformPull.getMember()!=null&&Objects.equals(weixPlateformPull.getMember().getCharge_mode(),3)){
				billlist.setDsid(-1);
				billlist.setDstype(0);
				billlist.setMemberpricetype(0);
				log.info("----->微信进行模拟预结.." + JSON.toJSONString(bestMap));
				billPriceBean= billPriceService.getBillPay(table,billlist, billdetailedlists,null,-1,0,0,null,
						0,1,saulPayPull.getGrade(),saulPayPull.getBalance(),0,"",null,0.0,null);
				log.info("----->微信进行模拟预结完成..");
			}else {
				if(bestMap!=null&&bestMap.getDsId()!=0){
					billlist.setDsid(bestMap.getDsId());
					billlist.setDstype(bestMap.getDsType());
					billlist.setMemberpricetype(bestMap.getMemberPriceType());
					log.info("----->微信先付进行模拟预结.." + JSON.toJSONString(bestMap));
					billPriceBean= billPriceService.getBillPay(table,billlist, billdetailedlists,null,bestMap.getDsId(),0,bestMap.getDsType(),null,
							bestMap.getMemberPriceType(),1,saulPayPull.getGrade(),saulPayPull.getBalance(),0,"",null,0.0,null);
					log.info("----->微信先付进行模拟预结完成..");
				}else{
					billlist.setDsid(-1);
					billlist.setDstype(0);
					billlist.setMemberpricetype(0);
					log.info("----->微信先付进行模拟预结.." + JSON.toJSONString(bestMap));
					billPriceBean= billPriceService.getBillPay(table,billlist, billdetailedlists,null,-1,0,0,null,
							0,1,saulPayPull.getGrade(),saulPayPull.getBalance(),0,"",null,0.0,null);
					log.info("----->微信先付进行模拟预结完成..");
				}
			}

			billPriceService.setBillByConculate(billlist,billPriceBean);

			billlist.setOutorderid(billlist.getOutorderid());
			billlist.setPrintflag(1);
			billlist.setBillno(billlist.getBillno());
			WeixOrderInfo weixOrderInfo = uploadWeixOrderToCloud(billlist,billdetailedlists,table,999,null);
			weixOrderInfo.setVipcost(bestMap.getVipcost()==0?billlist.getTotalconsume():bestMap.getVipcost());
			weixOrderInfo.setVip_discount(Objects.isNull(bestMap.getWeixDiscount())?weixOrderInfo.getDiscount_info():bestMap.getWeixDiscount());
			return weixOrderInfo;
	    }
}
