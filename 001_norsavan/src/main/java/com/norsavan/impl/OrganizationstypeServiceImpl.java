/*
 * Manages organization types by forwarding plain lookups, inserts, updates and number queries to
 * the type DAO, and adds rules for enabling, disabling and deleting. Enabling a type first
 * re-enables those of its organizations whose region and brand are both active. Disabling turns
 * off the organizations and the type in one transaction. Deletion checks that the type exists and
 * is unused, then removes it outright or only logically depending on its download flag.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DictionarybrandDao;
import com.norsavan.dao.DiscountschemeDao;
import com.norsavan.dao.DishesDao;
import com.norsavan.dao.MembergradeDao;
import com.norsavan.dao.MembergradebrandsetDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.OrganizationstypeDao;
import com.norsavan.dao.TabletypeDao;
import com.norsavan.dao.UserbrandDao;
import com.norsavan.model.Brand;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Organizations;
import com.norsavan.model.Organizationstype;
import com.norsavan.service.OrganizationstypeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrganizationstypeServiceImpl implements OrganizationstypeService {

	@Autowired
	private TabletypeDao tabletypeDao;
	@Autowired
	private BrandDao brandDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	@Autowired
	private DishesDao dishesDao;
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private DictionarybrandDao dictionarybrandDao;
	@Autowired
	private DiscountschemeDao discountschemeDao;
	@Autowired
	private MembergradeDao membergradeDao;
	@Autowired
	private MembergradebrandsetDao membergradebrandsetDao;
	@Autowired
	private UserbrandDao userbrandDao;
	/**
	 * The field has the same name as its class, so inside this class OrganizationstypeDao resolves
	 * to this injected instance rather than to the type.
	 */
	@Autowired
	private OrganizationstypeDao OrganizationstypeDao;
	@Override
	public Organizationstype get(int rtid) {
		return OrganizationstypeDao.get(rtid);
	}

	@Override
	public List<Organizationstype> getAll() {
		return OrganizationstypeDao.getAll();
	}

	@Override
	public int insert(Organizationstype Organizationstype) {
		return OrganizationstypeDao.insert(Organizationstype);
	}

	@Override
	public int insertSelective(Organizationstype Organizationstype) {
		return OrganizationstypeDao.insertSelective(Organizationstype);
	}
	
	@Override
	public int update(Organizationstype Organizationstype) {
		return OrganizationstypeDao.update(Organizationstype);
	}

	@Override
	public int updateSelective(Organizationstype Organizationstype) {
		return OrganizationstypeDao.updateSelective(Organizationstype);
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@Override
	public List<Organizationstype> searchPage(Map<String, Object> conditions,
			DataPager pager) {
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = OrganizationstypeDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Organizationstype> list = OrganizationstypeDao
				.searchPage(conditions);
		return list;
	}

	@Override
	public int setEnable(int otid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("otid", otid);
		// These paging keys ask the search for a single page of up to 9999 rows, starting at the
		// first one.
		map.put("rowStart", 0);
		map.put("pageSize", 9999);
		List<Organizations> orgList = organizationsDao.searchOgnByUsergroup(map);
		if(orgList != null && orgList.size() > 0){
			for(Organizations org :  orgList){
				Dictionary dic = dictionaryDao.get(org.getDnregionid());
				Brand b =  brandDao.get(org.getBrandid());
				// An organization is enabled only when both its region dictionary entry and its
				// brand have status 0. For example, region status 0 and brand status 1 leave that
				// organization untouched. A null lookup result would throw here.
				if(dic.getStatus() == 0 && b.getStatus() == 0){
					organizationsDao.setEnable(org.getOgnid());
				}	
			}
		}
		// The type is enabled however many organizations were enabled. This method has no
		// transaction, so each DAO call commits on its own.
		return OrganizationstypeDao.setEnable(otid);
	}

	/**
	 * Default REQUIRED propagation joins or starts a transaction, so a runtime exception rolls
	 * back the organization update and the type update together.
	 */
	@Transactional
	@Override
	public int setDisable(int rtid) {
		organizationsDao.setDisablegetByotid(rtid);
		return OrganizationstypeDao.setDisable(rtid);
	}

	@Override
	public int useOrganizationstype(int rtid) {
		int result = 0;
		List<Organizations> ognlist = organizationsDao.getByotid(rtid);
		// Returns 2 when any organization references the type and 0 otherwise. delete treats any
		// non-zero result as in use.
		if(ognlist != null && ognlist.size() > 0) result = 2;
		return result;
	}

	@Override
	public int delete(int rtid) {
		// Returns 99 when no type has this id and 2 when organizations still use it. Otherwise,
		// download flag 0 deletes the row and any other flag logically deletes it. For example,
		// flag 1 with no organizations calls logicDel.
		Organizationstype Organizationstype1 = OrganizationstypeDao.get(rtid);
		if (Organizationstype1 == null)
			return 99;
		if (useOrganizationstype(rtid) != 0)
			return 2;
		if (Organizationstype1 != null
				&& Organizationstype1.getIsdownload() == 0)
			return OrganizationstypeDao.delete(rtid);
		else
			return OrganizationstypeDao.logicDel(rtid);
	}

	@Override
	public List<Organizationstype> isExist(Map<String, Object> conditions) {
		return OrganizationstypeDao.isExist(conditions);
	}

	@Override
	public String getMaxOtno() {
		return OrganizationstypeDao.getMaxOtno();
	}

	@Override
	public String getMaxno() {
		return OrganizationstypeDao.getMaxno();
	}


}
