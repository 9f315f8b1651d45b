/*
 * Returns the report categories and the dish categories for a table's menu. If the configuration's
 * multilingual flag is 1, category names are passed through LanguageDicService. getReportCategory
 * loads the categories that exist and, for every one with a parent, fetches its remark entries
 * from DictionaryDao and translates each remark name. getDishCategoryC finds the table's current
 * menu and returns that menu's categories from CacheService. Responses use code "0" for success
 * and code "1" when the table has no menu.
 */
package com.norsavan.impl;

import com.norsavan.bean.DishCategoryC;
import com.norsavan.bean.ReportCategoryBean;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.ReportcategoryDao;
import com.norsavan.service.CacheService;
import com.norsavan.service.LanguageDicService;
import com.norsavan.service.MenuService;
import com.norsavan.service.ReportcategoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportcategoryServiceImpl implements ReportcategoryService {

	@Autowired
	private ReportcategoryDao reportcategoryDao;

	@Autowired
	private MenuService menuService;
	
	@Autowired
	private CacheService cacheService;

	@Autowired
	private LanguageDicService languageDicService;
	
	@Autowired
	private DictionaryDao dictionaryDao;

	@Override
	public Map<String, Object> getReportCategory() {
		Map<String, Object> resultMap = new HashMap<>();
		List<ReportCategoryBean> resultList = reportcategoryDao.getExistReportCategory();
		// Names are translated before the remark loop, and that loop does not change rcname or
		// fathername.
		rcNameTranslate(resultList);
		if(resultList != null) {
			for(ReportCategoryBean reportCategoryBean : resultList) {
				// Categories with fatherid 0 are skipped, so no remark list is attached to them.
				if(reportCategoryBean.getFatherid() == 0) {
					continue;
				}
				// Issues one dictionary query per category, each with searchtype 1 and a
				// single-item rcids list.
				Map<String, Object> reqMap = new HashMap<>();
				reqMap.put("searchtype", 1);
				List<Integer> rcids = new ArrayList<>();
				rcids.add(reportCategoryBean.getRcid());
				reqMap.put("rcids", rcids);
				List<Map<String, Object>> rcRemarkList = dictionaryDao.getRcRemark(reqMap);
				for(Map<String, Object> rcRemark : rcRemarkList) {
					// Remark names are translated regardless of the multilingual flag, using dnid
					// as the key under "reportcategory"; both dnid and dnname must be present or
					// the call fails.
					rcRemark.put("dnname", languageDicService.baseDataTranslate("reportcategory", Integer.parseInt(rcRemark.get("dnid").toString()), rcRemark.get("dnname").toString()));
				}
				reportCategoryBean.setRcRemarkList(rcRemarkList);
			}
		}
		resultMap.put("list", resultList);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {
			{
				put("Successfuloperation!", null);
			}
		});
		return resultMap;
	}
	
	private void rcNameTranslate(List<ReportCategoryBean> resultList) {
		// Names are rewritten in place on each bean only when multilingual is 1.
		if (cacheService.getConfigure().getMultilingual() == 1) {
			resultList.forEach(i -> {
				i.setRcname(languageDicService.baseDataTranslate("reportcategory", i.getRcid(), i.getRcname()));
				// The parent name is translated using fatherid as its key.
				i.setFathername(languageDicService.baseDataTranslate("reportcategory", i.getFatherid(), i.getFathername()));
			});
		}
	}

	@Override
	public Map<String, Object> getDishCategoryC(Map<String, Object> reqMap) {
		Map<String, Object> resultMap = new HashMap<>();
		// Requires reqMap to contain "tableno"; the value is turned into a string before the menu
		// lookup.
		Integer menuid = menuService.getMenuidNow(reqMap.get("tableno").toString());
		// If the table has no menu, the response carries code "1" and an empty list instead of
		// null.
		if (menuid == null) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {
				{
					put("Nomenuinformationexistsontheselectedtable", null);
				}
			});
			resultMap.put("list", new ArrayList<>());
		} else {
			List<DishCategoryC> list = cacheService.getDishCategoryCFromCache(menuid);
            // The cached list's entries are renamed in place before being returned.
            reCNameTranslate(list);
            
			resultMap.put("code", "0");
			resultMap.put("msg", new HashedMap() {{
				put("Successfuloperation!",null);
			}});
			resultMap.put("list", list);
		}
		return resultMap;
	}
	
	private void reCNameTranslate(List<DishCategoryC> list) {
		if (cacheService.getConfigure().getMultilingual() == 1) {
			// Dish categories are translated under the same "reportcategory" key, using each
			// entry's id.
			list.forEach(i -> i.setName(languageDicService.baseDataTranslate("reportcategory", i.getId(), i.getName())));
		}
	}
}
