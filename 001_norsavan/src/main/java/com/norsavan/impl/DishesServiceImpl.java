/*
 * Spring service for dishes that hands plain lookups and edits straight to DishesDao and builds
 * the sold-out (沽清) views, the sold-out ticket print, the dishes added automatically to a bill and
 * the limited-quantity check behind them. The sold-out readers first refresh dish statuses through
 * GuqingService and remove expired records for the current business date and period. They then
 * query the DAOs with the valid menu ids from BillPriceService and translate names through
 * LanguageDicService. Most results come back as maps holding "code", a one-entry "msg" map and the
 * payload. autoOrderDishes prepares bill lines and returns them in its map, and for lines flagged
 * as limited it calls isGuqing through the Spring bean so the stock change runs under that
 * method's transaction.
 */
package com.norsavan.impl;

import com.norsavan.bean.DishesBean;
import com.norsavan.bean.DishesOrg;
import com.norsavan.bean.SaleOffBean;
import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.common.ComputeUtil;
import com.norsavan.common.DataPager;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.BilldetailedlistDao;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.GanyingcpDao;
import com.norsavan.dao.GuqingDao;
import com.norsavan.dao.GuqinglogDao;
import com.norsavan.dao.MealmarkdetailedDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.MenucrowdpriceDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.TableDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Brand;
import com.norsavan.model.Dishes;
import com.norsavan.model.Guqing;
import com.norsavan.model.Guqinglog;
import com.norsavan.model.Mealmarkdishes;
import com.norsavan.model.Menucrowdprice;
import com.norsavan.model.Menudishescost;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Orgganyingstore;
import com.norsavan.model.Practice;
import com.norsavan.model.Specialdishes;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.CacheService;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.DishesService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.PrintService;
import com.norsavan.service.PrintService1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DishesServiceImpl implements DishesService {

    private static final Logger logger = LoggerFactory.getLogger(DishesServiceImpl.class);
	private SimpleDateFormat yMdHms=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Autowired
	private DishesDao dishesDao;
	@Autowired
	private MenudishescostDao menudishescostDao;
	@Autowired
	private MenudishespriceDao menudishespriceDao;
	@Autowired
	private GuqingDao guqingDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	/**
	 * Injected by bean name and used for valid menu ids and the current period in the sold-out
	 * methods; billPriceService below is injected by type and serves autoOrderDishes and isGuqing.
	 */
	@Resource(name="billPriceServiceImpl")
	private BillPriceService billPriceServiceImpl;
	@Autowired
	private PracticeDao practiceDao;
	@Autowired
	private MenuDao menuDao;
	@Resource(name="printServiceImpl")
	private PrintService printService;
	@Autowired
	private UserinfoDao userinfoDao;
	@Resource(name="guqingServiceImpl")
	private GuqingService guqingService;
	@Autowired
	private GanyingcpDao ganyingcpDao;
	@Autowired
	private CacheService cacheService;
	@Autowired
	private MenuService menuService;
	@Autowired
	private MealmarkdetailedDao mealmarkdetailedDao;
	@Autowired
	private MenucrowdpriceDao menucrowdpriceDao;
	@Autowired
	private BillPriceService billPriceService;
	@Autowired
	private BilldetailedlistDao billdetailedlistDao;
	@Autowired
	private PrintService1 printService1;
	@Autowired
	private BilllistDao billlistDao;
	@Autowired
	private GuqinglogDao guqinglogDao;
	/**
	 * Used to fetch this service's own bean, so that calls to isGuqing go through the Spring proxy
	 * instead of a plain self-call.
	 */
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private TableDao tableDao;
	/**
	 * Runs the gateway sync of a dish that has just sold out, so the order flow does not wait for
	 * the remote call.
	 */
	@Autowired
	private ThreadPoolTaskExecutor threadPoolTaskExecutor;
	@Autowired
	private LanguageDicService languageDicService;
	/**
	 * getDate(1) supplies the business-date string that sold-out records are stored and filtered
	 * by.
	 */
	@Autowired
	private CarryOverDateService carryOverDateService;
	
	
	@Override
	public Dishes get(int dishesid) {
		Dishes dishes = dishesDao.get(dishesid);
		return dishes;
	}

	@Override
	public List<Dishes> getByRcid(int rcid) {
		return dishesDao.getByRcid(rcid);
	}

	@Override
	public List<Dishes> getByBrandid(int brandid) {
		return dishesDao.getByBrandid(brandid);
	}

	@Override
	public List<Brand> getBrandByBrandid(int brandid) {
		return dishesDao.getBrandByBrandid(brandid);
	}

	@Override
	public List<Dishes> getAll() {
		return dishesDao.getAll();
	}

	@Override
	public int insert(Dishes dishes) {
		return dishesDao.insert(dishes);
	}

	@Override
	public int insertSelective(Dishes dishes) {
		return dishesDao.insertSelective(dishes);
	}

	@Override
	public int update(Dishes dishes) {
		return dishesDao.update(dishes);
	}

	@Override
	public int updateSelective(Dishes dishes) {
		return dishesDao.updateSelective(dishes);
	}

	/**
	 * REQUIRES_NEW makes paging run in a new transaction of its own, suspending any transaction
	 * the caller already has.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public List<Dishes> searchPage(Map<String, Object> conditions, DataPager pager) {

		// The paging values are written into the caller's map, so the same map drives both the
		// count query and the page query.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());

		//先查询记录总数
		int rowCount = dishesDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);

		List<Dishes> list = dishesDao.searchPage(conditions);
		return list;
	}

	@Override
	public int setEnable(int dishesid) {
		return dishesDao.setEnable(dishesid);

	}

	@Override
	public int setDisable(int dishesid) {
		
		return dishesDao.setDisable(dishesid);
	}

	/**
	 * Reads sold-out data in one of three shapes: guqingtype 1 gives dishes with their units
	 * merged, 2 gives add-ons (Practice), and any other value gives unsold, sold-out and limited
	 * dish lists.
	 */
	@Override
	public Map<String, Object> getSellOffDishes(int rcid, int ptid , int guqingtype) {
		String date=carryOverDateService.getDate(1);
        logger.info("沽清-->getSellOffDishes"+ptid);
		//更新沽清菜品的状态
        guqingService.updateGuqingDishesStatus(PathUtil.getGatewayUrl(),date,ptid,1,organizationsDao.getStoreOrg().getOgnno());
		//删除过期的沽清记录
		guqingDao.deleteByPtid(date,ptid);
		// The refresh and the expiry delete above run before any read, so every branch below sees
		// statuses for the current date and period.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if(guqingtype==1) {
		List<SaleOffBean> resultList=new ArrayList<>();
        SaleOffBean saleOffBean=new SaleOffBean();
        List<SaleOffInfoBean> newguqinglist=new ArrayList<>();//获取后去重
        // -1 is passed as given; the returned ids restrict every dish query in this method to
        // dishes on menus in effect.
        List<Integer> menus =  billPriceServiceImpl.getValidMenu(-1);//获取有效的菜单id
        Map<String,Object> reqMap=new HashMap<>();
        reqMap.put("rcid", rcid);
        reqMap.put("list", menus);
      //获取可以沽清的菜品信息和菜品规格信息
        List<SaleOffInfoBean> guqingDishes = dishesDao.getCanGuqingDishes(reqMap);
		if(guqingDishes!=null &&guqingDishes.size()>0) {
			// Each row is one unit of a dish, and rows with the same dishesid are merged. For rows
			// (dish 5, unit A) then (dish 5, unit B), the second row takes over the first row's
			// unit list, adds B to it and replaces the first row in newguqinglist.
			for (SaleOffInfoBean saleOffInfoBean : guqingDishes) {
				//国际化替换
				saleOffInfoBean.setDishesname(languageDicService.baseDataTranslate("dishes",saleOffInfoBean.getDishesid(), saleOffInfoBean.getDishesname()));
				saleOffInfoBean.setDnname(languageDicService.baseDataTranslate("dictionary",saleOffInfoBean.getDnid(), saleOffInfoBean.getDnname()));
				
				List<Menudishescost> menudishescostList=new ArrayList<>();
				//去重并设置菜品的规格
				for (SaleOffInfoBean saleOffInfoBean1 : newguqinglist) {
					if(Objects.equals(saleOffInfoBean.getDishesid(), saleOffInfoBean1.getDishesid())) {
						if(saleOffInfoBean1.getMenudishescosts()!=null&&saleOffInfoBean1.getMenudishescosts().size()!=0) {
							menudishescostList=saleOffInfoBean1.getMenudishescosts();
						
						}
						// A sold-out (-1) or -3 status on the earlier row carries over to the row
						// that replaces it, so the merged dish keeps that status.
						if(saleOffInfoBean1.getGuqingstaus()==-1) {
							saleOffInfoBean.setGuqingstaus(-1);
						}
						if(saleOffInfoBean1.getGuqingstaus()==-3) {
							saleOffInfoBean.setGuqingstaus(-3);
						}
						// Removing during the for-each is followed at once by break, which keeps
						// the iterator from being advanced after the list has changed.
						newguqinglist.remove(saleOffInfoBean1);
						
						break;
					}
					
				}
				// Unit status comes from the row's type: 4 gives -3, 0 gives -1 (sold out) and any
				// other type gives -2 (online).
				Menudishescost menudishescost=new Menudishescost();
				menudishescost.setDnid(saleOffInfoBean.getDnid());
				menudishescost.setDishesid(saleOffInfoBean.getDishesid());
				menudishescost.setDishesidprice(saleOffInfoBean.getDishesprice());
				menudishescost.setDnname(saleOffInfoBean.getDnname());
				menudishescost.setRatedcost(saleOffInfoBean.getRatedcost());
				
				menudishescost.setType(saleOffInfoBean.getType());
				menudishescost.setSalenum(saleOffInfoBean.getSalenum());
				//按沽清类型设置规格的沽清状态
				if(saleOffInfoBean.getType()==4) {
					menudishescost.setGuqingstaus(-3);
					
				}
				
				else {
					//已沽清则把guqingstaus设置-1。
					if(saleOffInfoBean.getType()==0) {
						menudishescost.setGuqingstaus(-1);
					}
					else {
						menudishescost.setGuqingstaus(-2);//未沽清,即上线状态
					}
				}
				menudishescostList.add(menudishescost);
				saleOffInfoBean.setMenudishescosts(menudishescostList);
				newguqinglist.add(saleOffInfoBean);
				
			}
			
		}
		saleOffBean.setNewlist(newguqinglist);
		resultList.add(saleOffBean);
		resultMap.put("code", "0");
		// The message is the key of a one-entry map with a null value, built as an anonymous
		// HashedMap subclass; every response in this class uses the same form.
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		resultMap.put("list", resultList);
		logger.info("菜品沽清信息-->resultMap"+resultMap);
		}else if(guqingtype==2) {
			//加料沽清
			List<Practice> list =new ArrayList<>();
			 // Add-ons marked for sold-out come back as a flat list, with only their names
			 // translated.
			 list = practiceDao.getAllByGuQing();
				//国际化替换
				if(list!=null&&list.size()>0) {
					for (Practice practice : list) {
						practice.setPracticename(languageDicService.baseDataTranslate("practice",practice.getPracticeid(), practice.getPracticename()));
					}
				}
	            resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
				resultMap.put("list", list);
				logger.info("沽清信息-->resultMap"+resultMap);
		}else {
			// list1, list2 and list3 are queried separately and each keeps its own order; the same
			// dish can appear in more than one of them.
			List<SaleOffBean> resultList=new ArrayList<>();
			SaleOffBean saleOffBean=new SaleOffBean();
			List<SaleOffInfoBean> list1=new ArrayList<>();//未沽清菜品
			List<SaleOffInfoBean> list2=new ArrayList<>();//已沽清菜品
			List<SaleOffInfoBean> list3=new ArrayList<>();//限量菜品
			List<Integer> menus =  billPriceServiceImpl.getValidMenu(-1);//获取有效的菜单id
			Map<String,Object> reqMap=new HashMap<>();
			reqMap.put("rcid", rcid);
			reqMap.put("list", menus);
			list1=dishesDao.getNotGuqingDishes(reqMap);
			//国际化替换
			if(list1!=null&&list1.size()>0) {
				for (SaleOffInfoBean saleOffInfoBean : list1) {
					saleOffInfoBean.setDishesname(languageDicService.baseDataTranslate("dishes",saleOffInfoBean.getDishesid(), saleOffInfoBean.getDishesname()));
					saleOffInfoBean.setDnname(languageDicService.baseDataTranslate("dictionary",saleOffInfoBean.getDnid(), saleOffInfoBean.getDnname()));
				}
			}
			// Limited dishes reuse the rcid and menu filter of the unsold query.
			list3=dishesDao.getLimitedDishes(reqMap);
			if(list3!=null&&list3.size()>0) {
				for (SaleOffInfoBean saleOffInfoBean : list3) {
					saleOffInfoBean.setDishesname(languageDicService.baseDataTranslate("dishes",saleOffInfoBean.getDishesid(), saleOffInfoBean.getDishesname()));
					saleOffInfoBean.setDnname(languageDicService.baseDataTranslate("dictionary",saleOffInfoBean.getDnid(), saleOffInfoBean.getDnname()));
				}
			}
			Map<String,Object> map=new HashMap<>();
			map.put("rcid", rcid);
			map.put("ptid", ptid);
			map.put("list", menus);
			map.put("time", date);
			// Sold-out dishes are further filtered by the current period and business date, which
			// the other two lists are not.
			list2=dishesDao.getByGuqing(map);
			if(list2!=null&&list2.size()>0) {
				for (SaleOffInfoBean saleOffInfoBean : list2) {
					saleOffInfoBean.setDishesname(languageDicService.baseDataTranslate("dishes",saleOffInfoBean.getDishesid(), saleOffInfoBean.getDishesname()));
					saleOffInfoBean.setDnname(languageDicService.baseDataTranslate("dictionary",saleOffInfoBean.getDnid(), saleOffInfoBean.getDnname()));
				}
			}
			saleOffBean.setList1(list1);
			saleOffBean.setList2(list2);
			saleOffBean.setList3(list3);
			resultList.add(saleOffBean);
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
			resultMap.put("list", resultList);
		}
		return resultMap;
	}

	/**
	 * Lists the units of one dish on valid menus with translated unit names; dnidnum is the unit
	 * count, or 0 when the DAO returns null or nothing.
	 */
	@Override
	public Map<String, Object> getMenudishesDname(int dishesid) {
		int num=0;
		String date=carryOverDateService.getDate(1);
        logger.info("沽清-->getMenudishesDname"+dishesid);
        Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SaleOffBean> resultList=new ArrayList<>();
        SaleOffBean saleOffBean=new SaleOffBean();
        List<Integer> menus =  billPriceServiceImpl.getValidMenu(-1);//获取有效的菜单id
        Map<String,Object> reqMap=new HashMap<>();
        reqMap.put("dishesid", dishesid);
        reqMap.put("list", menus);
        List<Menudishescost> menudishescostList = menudishescostDao.getDishesUnits(reqMap);
    	if(menudishescostList!=null &&menudishescostList.size()>0) {
    		num=menudishescostList.size();
        	for (Menudishescost menudishescost : menudishescostList) {//国际化替换
				menudishescost.setDnname(languageDicService.baseDataTranslate("dictionary",menudishescost.getDnid(), menudishescost.getDnname()));
			}
    	}
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		resultMap.put("list",menudishescostList);
		resultMap.put("dnidnum", num);
		logger.info("沽清菜品单位信息-->resultMap"+resultMap);
		return resultMap;
	}

	/**
	 * Returns sold-out dishes and sold-out add-ons in one list: dishes are queried with guqingtype
	 * 1, then the same map with guqingtype 2 is used for Practice rows.
	 */
	@Override
	public Map<String, Object> getSellOffDishesnew(int rcid, int ptid,int type , int guqingtype) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String date=carryOverDateService.getDate(1);
        logger.info("沽清-->getSellOffDishesnew"+ptid);
		//更新沽清菜品的状态
        guqingService.updateGuqingDishesStatus(PathUtil.getGatewayUrl(),date,ptid,1,organizationsDao.getStoreOrg().getOgnno());
		//删除过期的沽清记录
		guqingDao.deleteByPtid(date,ptid);
		List<SaleOffBean> resultList=new ArrayList<>();
        SaleOffBean saleOffBean=new SaleOffBean();
        List<SaleOffInfoBean> totallist=new ArrayList<>();//菜品沽清和加料沽清一起返回
        List<Integer> menus =  billPriceServiceImpl.getValidMenu(-1);//获取有效的菜单id
        Map<String,Object> map=new HashMap<>();
        map.put("rcid", rcid);
        map.put("ptid", ptid);
        map.put("list", menus);
        map.put("time", date);
        map.put("type", type);
        map.put("guqingtype", 1);
        //获取沽清菜品的信息
        totallist=dishesDao.getByGuqingtype(map);
        if(totallist!=null&&totallist.size()>0) {
        	for (SaleOffInfoBean saleOffInfoBean : totallist) {//国际化替换
				saleOffInfoBean.setDishesname(languageDicService.baseDataTranslate("dishes",saleOffInfoBean.getDishesid(), saleOffInfoBean.getDishesname()));
				saleOffInfoBean.setDnname(languageDicService.baseDataTranslate("dictionary",saleOffInfoBean.getDnid(), saleOffInfoBean.getDnname()));
			}
        }
		
		List<Practice> practiceslist=new ArrayList<>();
        // Overwriting guqingtype on the shared map switches the query to add-ons; rcid, ptid, menu
        // list, time and type stay the same.
        map.put("guqingtype", 2);
        //获取沽清加料的名字
        practiceslist=practiceDao.getPracticeByGuQing(map);
        // Each add-on is shaped as a SaleOffInfoBean: practiceid goes into dishesid and practiceno
        // into dishesno, and the row takes the request's type, so callers read both kinds from the
        // same fields.
        for (Practice practice : practiceslist) {
			SaleOffInfoBean saleOffInfoBean=new SaleOffInfoBean();
			saleOffInfoBean.setDishesid(practice.getPracticeid());
			saleOffInfoBean.setDishesno(practice.getPracticeno());
			saleOffInfoBean.setType(type);
			saleOffInfoBean.setDishesname(languageDicService.baseDataTranslate("practice",practice.getPracticeid(), practice.getPracticename()));
			saleOffInfoBean.setGuqingtype(practice.getGuqingtype());
			totallist.add(saleOffInfoBean);
		}
		saleOffBean.setList1(totallist);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		resultMap.put("list", totallist);
		// num counts dishes plus add-ons, because it is read after the add-ons are appended.
		resultMap.put("num", totallist.size());
		return resultMap;
	}

	/**
	 * Translates the dish name of each row returned by getAllWithDelete and returns them in the
	 * usual code/msg/list map.
	 */
	@Override
	public Map<String, Object> getDishesForPosReport() {
		Map<String, Object> map=new HashMap<>();
		List<Dishes> list=new ArrayList<>();
		list=dishesDao.getAllWithDelete();
 
		if(list!=null&&list.size()>0) {
			for (Dishes dishes : list) {//国际化替换
				dishes.setDishesname(languageDicService.baseDataTranslate("dishes",dishes.getDishesid(), dishes.getDishesname()));
			}
		}
		map.put("code", "0");
		map.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		map.put("list",list);
		return map;
	}

	/**
	 * The arguments go to the DAO in the order dishesid, menuid, matching this method's own
	 * parameters.
	 */
	@Override
	public List<Menudishesprice> getByMenuidAndDishesid(int dishesid, int menuid) {
		return menudishespriceDao.getByMenuidAndDishesid(dishesid,menuid);
		
	}

	
	@Override
	public List<DishesOrg> getDishes() {
		return null;
	}
	@Override
	public Dishes getdishes(int dishesid) {
		return dishesDao.getdishes(dishesid);
	}

	/**
	 * Prints a sold-out ticket for the operator found by epno, using the current period from
	 * getPtidNow(false) and the business date.
	 */
	@Override
	public Map<String, Object> sellOffPrint(int rcid, String epno, String computerip) {
		Userinfo userinfo = userinfoDao.getByEpno(epno);
		int ptid = billPriceServiceImpl.getPtidNow(false);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SaleOffInfoBean> list2=new ArrayList<>();//已沽清菜品
		List<SaleOffInfoBean> list3=new ArrayList<>();//限量菜品
		Map<String, List<SaleOffInfoBean>> guqingMap=new HashMap<>();
		List<Integer> menus =  billPriceServiceImpl.getValidMenu(-1);//获取有效的菜单id
		Map<String,Object> map=new HashMap<>();
		map.put("rcid", rcid);
		map.put("ptid", ptid);
		map.put("list", menus);
		map.put("time", carryOverDateService.getDate(1));
		list2=dishesDao.getByGuqing(map);
		list3=dishesDao.getLimitedDishes(map);
		// Sold-out dishes are grouped by flag: time holds periodsaleoff==1, day holds
		// daysaleoff==1 and longtime holds longsaleoff==1, so a dish with several flags is printed
		// in several groups.
		guqingMap.put("time", list2.stream().filter(i -> i.getPeriodsaleoff()==1).collect(Collectors.toList()));
		guqingMap.put("day", list2.stream().filter(i -> i.getDaysaleoff()==1).collect(Collectors.toList()));
		guqingMap.put("longtime", list2.stream().filter(i -> i.getLongsaleoff()==1).collect(Collectors.toList()));
		// The num group holds the limited-quantity dishes, unfiltered.
		guqingMap.put("num", list3);
		//打印沽清小票
		printService.guqingPrint(guqingMap,userinfo,computerip);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!", null);}});
		return resultMap;
	}

	/**
	 * Returns without action when no organization is cached or it has no Orgganyingstore record.
	 */
	@Override
	public void deleteCanPanOrderDishes(Map<String, Object> reqMap) {
		Organizations org=cacheService.getOrganizations();
		if(org==null) {
			return;
		}
		Orgganyingstore orgganyingstore = ganyingcpDao.get(org.getOgnid());
		if(orgganyingstore!=null) {
			// The tray dishes are deleted only when isopen is 0; any other value leaves them
			// untouched.
			if(orgganyingstore.getIsopen()==0) {
				logger.info("---------收银pos调用清理餐盘菜品接口---------" + reqMap.get("computerip"));
				dishesDao.deleteCanPanOrderDishes(reqMap);
			}
		}
		
	}

	//获取加减菜
	@Override
	public List<Mealmarkdishes> getMealMarkDishes(String tableno) {
		  // Builds one entry per meal-mark row from the DAO, with a base price of 0 and text
		  // giving how many detailed dishes the mark holds; the crowd prices carry the actual
		  // pricing.
		  List<Mealmarkdishes> mealmarkdishesList=new ArrayList<>();
		 List<DishesBean> dishesList = dishesDao.getMealMarkDishes();
		 Integer menuid = menuService.getMenuidNow(tableno);
		 // Without a menu for the table no crowd prices can be looked up, so the empty list is
		 // returned.
		 if(menuid == null) {
			 return mealmarkdishesList;
		 }
		 for (DishesBean dishes : dishesList) {
			 Mealmarkdishes mealmarkdishes=new Mealmarkdishes();
			 mealmarkdishes.setDishesid(dishes.getDishesid());
			 mealmarkdishes.setDishesname(dishes.getDishesname());
			 mealmarkdishes.setOrder(dishes.getOrder());
			 mealmarkdishes.setPrice(0.0);
			 int num = mealmarkdetailedDao.getCountBymealmarkid(dishes.getDishesid());
			 mealmarkdishes.setDishesinfo("包含"+num+"道菜品");//菜品信息  包含几道菜品 
			 List<Menucrowdprice> menucrowdpriceList = menucrowdpriceDao.getByid(dishes.getDishesid(), menuid);
			 // A meal mark with no crowd price on the current menu is left out of the result.
			 if(menucrowdpriceList!=null&&menucrowdpriceList.size()>0) {
				 //数据处理
				 setSpecialprice(menucrowdpriceList,menuid);
				 mealmarkdishes.setCrowdlist(menucrowdpriceList);
				 mealmarkdishesList.add(mealmarkdishes);
			 }
		 }
		return mealmarkdishesList;
	}
	/**
	 * Marks each crowd price as on special offer when a cached special dish matches it by crowdid
	 * and dishesid, and resets it to not on offer otherwise.
	 */
	void setSpecialprice( List<Menucrowdprice> menucrowdpriceList,int menuid) {
		if(menucrowdpriceList!=null&&menucrowdpriceList.size()>0) {
			for (Menucrowdprice menucrowdprice : menucrowdpriceList) {
				//  把多个特价的情况兼容进去，查询特价菜品,默认未特价
				menucrowdprice.setSpecialoffer(0);
				 // The special-dish list is fetched from the cache again for every crowd price
				 // row.
				 List<Specialdishes> specialdishess = cacheService.getSpecialDishess(menuid,null);
				 if(specialdishess!=null&&specialdishess.size()>0) {
					 List<Specialdishes> specialdishesList = specialdishess.stream().filter(i->i.getCrowdid().intValue()==menucrowdprice.getCrowdid()&&Objects.equals(i.getDishesid(), menucrowdprice.getDishesid())).collect(Collectors.toList());
					 if(specialdishesList!=null&&specialdishesList.size()>0) {
						 // When several special dishes match, the loop leaves the price of the
						 // last match in place; specialoffer is 1 whenever there is any match.
						 for (Specialdishes specialdishes : specialdishesList) {
							 menucrowdprice.setSpecialprice(specialdishes.getSpecialofferprice());
							 menucrowdprice.setSpecialoffer(1);
						 }
					 }
				 }
			}
		}
		
	}

	/**
	 * 自动带出菜品
	 */
	@Override
	@Transactional
	public Map<String, Object> autoOrderDishes(String computerip,int devicetype, int choosepayment, Billlist billlist, Userinfo orderUser, Table table) {
		// The result starts as success and is returned unchanged by every early exit;
		// autoLoadDishes is added only when at least one line passes all checks.
		Map<String, Object> resultMap = new HashMap<>();
		//返回结果信息
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{put("Successfuloperation!", null);}});
		// Table numbers "000" and "0000" skip the whole process and get the bare success result.
		if(!"000".equals(table.getTableno()) && !"0000".equals(table.getTableno())){
			//桌台未开台时不带出
			if(table.getFatherid()==0 && table.getIsnoopentable()==0) {
				return resultMap;
			}else if(table.getFatherid()!=0) {
				//判断主台的开台状态
				Table table1=tableDao.get(table.getFatherid());
				// A sub-table follows its parent's open state; if the parent record is missing,
				// the checks continue.
				if(table1!=null) {
					if(table1.getIsnoopentable()==0) {
						return resultMap;
					}
				}
			}
			//会员数和桌台数都为0时不带出
			if(billlist.getMember() == 0 && billlist.getTables() == 0){
				return resultMap;
			}
			//满足以下条件时不带出自动点的菜
			if(choosepayment == 1 &&(devicetype == 5 || table.getFatherid() != 0 || billlist.getFatherbillid() != 0 )){
				// With choosepayment 1, nothing is added for device type 5, for sub-tables or for
				// bills that have a parent bill.
				return resultMap;
			}
			//获取当前时段
			int ptid = billPriceService.getPtidNow(false);
			Integer menuid=menuService.getMenuidNow(table.getTableno());
			// A missing menu is the one failure here and returns code "1" with its own message.
			if(menuid ==null ){
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap() {{put("Thereisnomenusetinthebusinessareaof\u200b\u200bthetable!", null);}});
				return resultMap;
			}
			//获取自动带出的菜品信息
			Map<String,Object> autoReqMap=new HashMap<String,Object>();
			autoReqMap.put("menuid", menuid);
			autoReqMap.put("ptid", ptid);
			// The DAO picks the automatic dishes by current menu and current period.
			List<Billdetailedlist> autoLoadDishesList = dishesDao.getAutoLoadDishes(autoReqMap);
			if(autoLoadDishesList!=null&&autoLoadDishesList.size()>0) {
				// All lines added in this call share one order batch id.
				String uuid = UUID.randomUUID().toString();
				List<Billdetailedlist> billdetailedlists = new ArrayList<Billdetailedlist>();
				String guqingDishes = "" ;
				for (Billdetailedlist billdetailedlist : autoLoadDishesList) {
					Date sendTime=new Date();
					// Each candidate line gets an id before the skip checks run, so a line skipped
					// later has still asked for an id.
					billdetailedlist.setBilldetailedid(billPriceService.getMaxBilldetailedid());
					billdetailedlist.setAcceptuser(orderUser.getEpid());
					billdetailedlist.setBillid(billlist.getBillid());
					billdetailedlist.setSourcebillid(billlist.getBillid());
					billdetailedlist.setOgnid(billlist.getOgnid());
					billdetailedlist.setSourcetableno(table.getTableno());
					//如果是按人带出
					if(billdetailedlist.getIsautoloadingpeople() == 1){
						//账单会员数为0时跳过当前菜品
						if(billlist.getMember() == 0){
							continue;
						}else{
							// Per-person dishes take the bill's member count as quantity, e.g. 4
							// members give count 4.0; per-table dishes likewise take the table
							// count.
							billdetailedlist.setCount(billlist.getMember().doubleValue());
						}
					}else if(billdetailedlist.getIsautoloadingtable() == 1){
						//如果是按照桌台带出
						if(billlist.getTables() == 0){
							//如果桌台数量为0，则跳过当前信息
							continue;
						}else{
							billdetailedlist.setCount(billlist.getTables().doubleValue());
						}
					}else{
						//既不是按人带出也不是按桌台带出，则根据菜品已经设置的数量带出
					}
					//判断是否是沽清菜品，如果是沽清菜品，则不带出，如果是非沽清菜品，才带出
					if(billdetailedlist.getIsguqing()>0){
						// Calling through the bean fetched from the context lets Spring apply
						// isGuqing's @Transactional; true means the dish is sold out, and the line
						// is skipped with its name collected.
						if(applicationContext.getBean("dishesServiceImpl",DishesService.class).isGuqing(billdetailedlist.getCount(),billdetailedlist.getDishesid(),billlist)){
							//沽清的菜品跳过，并记录菜品名称
							if("".equals(guqingDishes)) {
								guqingDishes = billdetailedlist.getDishesname();
							}else {
								guqingDishes = guqingDishes + "、" +billdetailedlist.getDishesname();
							}
							continue;
						}
					}
					
					//自动带出的菜品为仅正常点菜的菜品，直接设置为正常点菜的状态
					billdetailedlist.setOrderbatch(uuid);
					billdetailedlist.setDetailstatustime(sendTime);
					billdetailedlist.setUseepid(orderUser.getEpid());
					billdetailedlist.setWaiterepid(orderUser.getEpid());
					billdetailedlist.setSendtime(sendTime);
					billdetailedlist.setDiscount(100.0d);
					//设置出品部门，根据出品部门的查询条件先从静态数据中获取，如果获取不到或者获取值为0，再执行查询出品部门的方法
					Map<Integer,Integer> costQueryMap=new HashedMap();
					// The cache key is a one-entry map from the table's blid to the dishesid; map
					// equality compares entries, so a fresh map finds the stored value.
					costQueryMap.put(table.getBlid(),billdetailedlist.getDishesid());
					// A missing or zero cached department falls back to cacheService, which
					// resolves it from the table, dish and rcid.
					if(CacheServiceImpl.costMap.get(costQueryMap) == null || CacheServiceImpl.costMap.get(costQueryMap).intValue()==0 ){
						billdetailedlist.setCdid(cacheService.getBaseCostDepartment(table,billdetailedlist.getDishesid(),billdetailedlist.getRcid()));
					}else{
						billdetailedlist.setCdid(CacheServiceImpl.costMap.get(costQueryMap).intValue());
					}
					//设置加点的的openid
					billdetailedlist.setOpenid("");
					billdetailedlists.add(billdetailedlist);
				}
				if(billdetailedlists!=null&&billdetailedlists.size()>0) {
					resultMap.put("autoLoadDishes", billdetailedlists);
				}
			}
		}else{
			return resultMap;
		}
		return resultMap;
	}

	/**
	 * 判断是否是沽清菜品
	 * @return
	 */
	@Override
	@Transactional
	public boolean isGuqing(double ordercount,int dishesid,Billlist billlist) {
		// Checks a limited dish against the first sold-out record only, since every branch of the
		// loop breaks, and returns true when the order cannot be covered.
		boolean guqingflag = false;
		List<Guqing> guqingList = guqingDao.getByDishesid(dishesid);
		// A dish with no sold-out record is never limited, so false returns without reading the
		// period or date.
		if(guqingList == null || guqingList.size() == 0) return false;
		int ptid_now = billPriceService.getPtidNow(false);
		Organizations organizations = cacheService.getOrganizations();
		String dayvalue = carryOverDateService.getDate(1);
		//只按第一条沽清记录判断
		for (Guqing guqing : guqingList) {
			Dishes dishes = dishesDao.get(dishesid);
			// The stored value is the remaining quantity as text: "5" with an order of 5 leaves 0,
			// so the record turns sold out, with value replaced by the current period id and
			// value2 by the business date.
			if(ComputeUtil.sub(Double.valueOf(guqing.getValue()).doubleValue(),ordercount)==0){
				guqing.setValue(String.valueOf(ptid_now));
				guqing.setGuqingflag(1);
				guqing.setValue2(dayvalue);
				guqing.setGuqingMsg("限量销售沽清");
				guqing.setGuqingtype(1);
				guqingDao.update(guqing);

				//异步同步沽清信息
				threadPoolTaskExecutor.execute(new Thread(()->guqingService.guqingDishesSetting(PathUtil.getGatewayUrl(), dishes.getDishesno(), 0, organizations.getOgnno(),guqing)));

				// Each limited sale that empties the stock leaves a log row holding the same
				// period, date, type and message as the updated record.
				Guqinglog guqinglog = new Guqinglog();
				guqinglog.setDishesid(dishes.getDishesid());
				guqinglog.setDnid(guqing.getDnid());
				guqinglog.setGuqingflag(1);
				guqinglog.setValue(String.valueOf(ptid_now));
				guqinglog.setWaiterepid(billlist.getWuseepid());
				guqinglog.setTime(new Date());
				guqinglog.setValue2(dayvalue);
				guqinglog.setGuqingtype(1);
				guqinglog.setGuqingno(guqing.getGuqingno());
				guqinglog.setOgnid(billlist.getOgnid());
				guqinglog.setGuqinglogid(guqing.getGuqingid());
				guqinglog.setGuqingMsg("限量销售沽清");
				guqinglogDao.insert(guqinglog);
				// The order takes the last units, so it is still allowed even though the dish is
				// now sold out.
				guqingflag = false;
				break;
			}else if(ComputeUtil.sub(Double.valueOf(guqing.getValue()).doubleValue(),ordercount)>0){
				// "5" with an order of 3 stores "2.0", the double formatted by String.valueOf, and
				// the order goes through.
				guqing.setValue(String.valueOf(Double.valueOf(guqing.getValue()).doubleValue()-ordercount));
				guqingDao.update(guqing);
				guqingflag = false;
				break;
			}else{
				// An order larger than the remaining quantity, e.g. 6 against "5", is refused and
				// nothing is written.
				guqingflag = true;
				break;
			}
		}
		//guqingflag==true表示是沽清菜品，guqingflag==false表示不是沽清菜品
		return guqingflag;
	}

	/**
	 * 删除菜品
	 */
	@Override
	public Map<String, Object> deletedishes(Map<String, Object> reqMap) {
		// Marks dishes as deleted through the DAO, stamping each request entry with the
		// organization, operator and time before the batch call.
		Map<String, Object> resMap=new HashMap<>();
		resMap.put("code", "0");
		resMap.put("msg", new HashedMap() {{put("Successfuloperation!", null);}});
		
		Organizations org=cacheService.getOrganizations();
		List<Map<String,Object>> dishesList=new ArrayList<>();
		dishesList=(List<Map<String,Object>>)reqMap.get("deleteDishesListReq");
		// The operator is read from the first entry's epno, so the list must hold at least one
		// entry and the first epno is the one credited for all.
		Userinfo czy=userinfoDao.getByEpno(dishesList.get(0).get("epno").toString());
		Date date=new Date();
		for (Map<String,Object> dishes : dishesList) {
			dishes.put("ognid", org.getOgnid());
			dishes.put("epid", czy.getEpid());
			dishes.put("epname", czy.getEpname());
			// All entries get the same timestamp, formatted once per entry from the single Date
			// taken before the loop.
			dishes.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		}
		dishesDao.deletedishes(dishesList);//逻辑删除
		return resMap;
	}
	
}
