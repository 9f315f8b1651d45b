/*
 * Spring service that manages menu dish price rows, mostly by forwarding to MenudishespriceDao.
 * add inserts plain dish prices, checks that every package's member dishes are on the menu, and
 * inserts the package prices. After commit, add also copies printer mappings for the added dishes
 * on a background thread. editPrice updates a batch, and deleteInMenu removes a dish from a menu
 * together with its package and auxiliary links. The batch methods report outcomes as small
 * integer codes rather than row counts.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.AuxiliarydishestypeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MenuDao;
import com.norsavan.dao.MenudishespriceDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PackagedetailedDao;
import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dishes;
import com.norsavan.model.Menu;
import com.norsavan.model.Menudishesprice;
import com.norsavan.model.Organizations;
import com.norsavan.model.Packagedetailed;
import com.norsavan.model.Printerinfotypedishes;
import com.norsavan.service.MenudishespriceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class MenudishespriceServiceImpl implements MenudishespriceService {

	@Autowired
	private MenudishespriceDao menudishespriceDao;

	@Autowired
	private PackagedetailedDao  packagedetailedDao;

	@Autowired
	private MenuDao             menuDao;

	@Autowired
	private AuxiliarydishestypeDao auxiliarydishestypeDao;

	@Autowired
	private DishesDao              dishesDao;

	@Autowired
	private OrganizationsDao organizationsDao;
	
	@Autowired
	private PrinterinfotypedishesDao	printerinfotypedishesDao;

	@Override
	public List<Menudishesprice> getByDishesid(int dishesid) {
		return menudishespriceDao.getByDishesid(dishesid);
	}

	@Override
	public List<Dishes> getDishesByDishesid(int dishesid) {
		return menudishespriceDao.getDishesByDishesid(dishesid);
	}

	@Override
	public List<Menudishesprice> getByDnid(int dnid) {
		return menudishespriceDao.getByDnid(dnid);
	}

	@Override
	public List<Dictionary> getDictionaryByDnid(int dnid) {
		return menudishespriceDao.getDictionaryByDnid(dnid);
	}

	@Override
	public List<Menudishesprice> getByMenuid(int menuid) {
		return menudishespriceDao.getByMenuid(menuid);
	}

	@Override
	public List<Menu> getMenuByMenuid(int menuid) {
		return menudishespriceDao.getMenuByMenuid(menuid);
	}

	@Override
	public List<Menudishesprice> getAll() {
		return menudishespriceDao.getAll();
	}
	
	@Override
	public int insert(Menudishesprice menudishesprice) {
		return menudishespriceDao.insert(menudishesprice);
	}

	@Override
	public int insertSelective(Menudishesprice menudishesprice) {
		return menudishespriceDao.insertSelective(menudishesprice);
	}

	@Transactional(readOnly = false,propagation=Propagation.REQUIRES_NEW)
	public List<Menudishesprice> searchPage(Map<String ,Object> conditions ,DataPager pager) {

		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());

		int rowCount = menudishespriceDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);

		List<Menudishesprice> list = menudishespriceDao.searchPage(conditions);
		return list;
	}

	/**
	 * Returns 1 when every price was inserted and 3 when a package fails the menu check. It
	 * returns 0 otherwise, which covers an empty list and any price whose packflag is neither 0
	 * nor 1, because such rows are never inserted and addCount then falls short of prices.size().
	 */
	@Transactional(readOnly = false,propagation= Propagation.REQUIRES_NEW , isolation= Isolation.READ_UNCOMMITTED)
	@Override
	public int add(final List<Menudishesprice> prices) {
		// Sums the row counts returned by each insert for the final comparison; plain dishes
		// (packflag 0) go in first, ahead of the package check, which reads the menu's price rows
		// within this same transaction.
		int addCount = 0;
		for (int p = 0; p < prices.size(); p++) {
			if (prices.get(p).getPackflag() == 0) {
				addCount += menudishespriceDao.insert(prices.get(p));
			}
		}
		// Package items are checked against the menu of the first price only. The loop stops at
		// the first item not on the menu, leaving dish at 0. A package with no items
		// leaves dish at 0 and returns 3. A return of 3 marks the transaction for rollback, so the
		// packflag 0 rows already inserted are undone.
		for (int y = 0; y < prices.size(); y++) {
			if (prices.get(y).getPackflag() == 1) {
				// Fetches the package's member rows by the package's dish id; each member must
				// match a dish id among the menu rows read below.
				List<Packagedetailed> dishes = packagedetailedDao.getByMenuiddishesid(prices.get(y).getDishesid());
				int dish = 0;
				for (int i = 0; i < dishes.size(); i++) {
					// Reset for each member, so dish ends at 1 only if the last member examined
					// was found; for example, members A and B with only A on the menu leave dish
					// at 0.
					dish = 0;
					// The same menu rows are read again on every member pass; the query does not
					// depend on i.
					List<Menudishesprice> list = menudishespriceDao.getByMenuidDishesidPackflag(prices.get(0).getMenuid());
					for (int j = 0; j < list.size(); j++) {
						if (Objects.equals(dishes.get(i).getDishesid(), list.get(j).getDishesid())) {
							dish = 1;
							break;
						}
					}
					if (dish == 0) {
						break;
					}
				}
				if (dish == 0) {
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					// This return comes before the after-commit hook is registered, so no printer
					// copy thread is created for a rejected batch.
					return 3;
				}
			}
		}
		// Printer mappings are copied on a separate thread started only after this method's
		// transaction commits. Spring transactions are bound to the calling thread, so this work
		// runs outside this method's transaction and never affects the return value.
		final Thread printerCopy = new Thread(){
			public void run() {
				List<Printerinfotypedishes> printDishesList=null;
				for (int y = 0; y < prices.size(); y++) {
					// Every iteration reads the brands of the first price's menu, so all added
					// dishes are spread over the organizations of those same brands.
					List<Menu> brandids = menuDao.getByMenuid(prices.get(0).getMenuid());
					if(brandids == null || brandids.size() == 0) {
						continue;
					}
					for(int i = 0 ; i < brandids.size() ; i++) {
						List<Organizations>	ognids = organizationsDao.getByRcidbrandid(brandids.get(i).getBrandid());
						if(ognids == null || ognids.size() == 0) {
							continue;
						}
						for(int u = 0 ; u < ognids.size() ; u++) {
							Map<String,Object> maps = new HashMap<String,Object>();
							maps.put("ognid", ognids.get(u).getOgnid());
							maps.put("dishesid", prices.get(y).getDishesid());
							List<Printerinfotypedishes> printerinfo = printerinfotypedishesDao.getBydishesidrcid(maps);
							// An organization that already maps this dish to a printer is left as
							// it is.
							if(printerinfo != null && printerinfo.size() != 0) {
								continue;
							}
							List<Dishes> rcids = dishesDao.getByDishes(prices.get(y).getDishesid());
							if(rcids == null || rcids.size() == 0) {
								continue;
							}
							Map<String,Object> map = new HashMap<String,Object>();
							map.put("rcid", rcids.get(0).getRcid());
							map.put("ognid",ognids.get(u).getOgnid());
							// Takes another dish of the same rcid in this organization as the
							// template; when there is none, or it is the dish itself, nothing is
							// copied.
							Integer dis = dishesDao.getFirstDishesByRcid(map);
							if(dis != null && !Objects.equals(dis, prices.get(y).getDishesid())) {
								Map<String,Object> disp = new HashMap<String,Object>();
								// Mappings are copied separately for pitguid values 2 and 3; disp
								// is reused and all four of its keys are overwritten on each pass.
								int pitguid[]= {2,3};
								for (int t = 0; t < pitguid.length; t++) {
									int q = pitguid[t];
									String pitguids = String.valueOf(q);
									disp.put("ognid", ognids.get(u).getOgnid());
									disp.put("dishesid",dis);
									disp.put("dishesidd", prices.get(y).getDishesid());
									disp.put("pitguid", pitguids);
									printDishesList = printerinfotypedishesDao.getByRcidBrandid(disp);
									if (printDishesList != null && printDishesList.size() > 0) {
										for (Printerinfotypedishes pd : printDishesList) {
											// The template's rows are rewritten to point at the
											// new dish with isnopractice set to 1, then inserted
											// as a batch.
											pd.setDishesid(prices.get(y).getDishesid());
											pd.setIsnopractice(1);
										}
										printerinfotypedishesDao.insertBatch(printDishesList);
									}
								}
							}
						}
					}
				}
				super.run();
			}
		};
		// afterCommit runs only once the transaction commits, so a rollback, including one from an
		// exception thrown later in this method, means the thread is never started.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			@Override
			public void afterCommit() {
				printerCopy.start();
			}
		});
		
		// Package prices are inserted only after all packages pass the check. Example: two
		// packflag 0 rows and one packflag 1 row, each insert returning 1, give addCount 3, which
		// equals the size, so 1 is returned.
		if(prices != null && prices.size() != 0) {
			for (Menudishesprice price : prices) {
				if (price.getPackflag() == 1) {
					addCount += menudishespriceDao.insert(price);
				}
			}
			int result = 0;
			if (addCount == prices.size()) {
				result = 1;
			}
			return result;
		} else {
			return 0;
		}
	}

	/**
	 * Updates every price in one new transaction and returns 1 only when the summed update counts
	 * equal the list size. For example, two prices where one matches no row give 1 of 2 and return
	 * 0. A shortfall does not undo the updates that succeeded; null or empty input returns 0.
	 */
	@Transactional(readOnly = false,propagation=Propagation.REQUIRES_NEW)
	@Override
	public int editPrice(List<Menudishesprice> prices) {
		if(prices != null && prices.size() != 0) {
			int addCount = 0;
			for (Menudishesprice price : prices) {
				addCount += menudishespriceDao.update(price);
			}
			int result = 0;
			if (addCount == prices.size()) {
				result = 1;
			}
			return result;
		}else{
			return 0;
		}
	}

	/**
	 * Returns 2 and deletes nothing when the dish has exactly one price row, so it keeps its last
	 * menu. Otherwise it returns 1 if the delete removed rows and 0 if not, or 5 whenever the dish
	 * belongs to any package or auxiliary group, whose links are then removed as well.
	 */
	@Override
	public int deleteInMenu(Menudishesprice menudishesprice) {
		List<Menudishesprice> list = menudishespriceDao.getByDishesid(menudishesprice.getDishesid());
		int result = 0;
		if (list != null && list.size() == 1) {
			result = 2;
		}else {
			int i = menudishespriceDao.deleteInMenu(menudishesprice);
			if (i > 0) {
				result = 1;
			}
			List<Integer> pack = packagedetailedDao.getByDishes(menudishesprice.getDishesid());
			List<Integer> auxi=auxiliarydishestypeDao.getBypacks(menudishesprice.getDishesid());
			// Package and auxiliary ids are merged into one list so that deletepack removes all of
			// them for this dish in a single call.
			pack.addAll(auxi);
			if (pack != null && pack.size() != 0) {
				Map<String, Object> map = new HashMap<>();
				map.put("list", pack);
				map.put("dishesid", menudishesprice.getDishesid());
				menudishespriceDao.deletepack(map);
				result =5;
			}
		}
		return result;
	}
	
	@Override
	public Menudishesprice getByMenuidDishesid(Map<String, Object> conditions) {
		return menudishespriceDao.getByMenuidDishesid(conditions);
	}

	@Override
	public int update(Menudishesprice menudishesprice) {
		return menudishespriceDao.update(menudishesprice);
	}

	@Override
	public int getCountByDnid(int dnid) {
		return menudishespriceDao.getCountByDnid(dnid);
	}

	@Override
	public List<Menudishesprice> getBydis(int dishesid, List<Integer> menuIds) {
		// Packs the dish id and the menu id list under the keys the DAO query reads.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("dishesid", dishesid);
		params.put("menuIds", menuIds);
		return menudishespriceDao.getBydis(params);
	}

	@Override
	public List<Menudishesprice> selectmenu(Map<String ,Object> map) {
		return menudishespriceDao.selectmenu(map);
	}

}
