/*
 * Spring service that manages dictionary entries, their brand links and the status cascade from
 * region entries down to organizations and their related records. Reads and paging go straight to
 * DictionaryDao, with small checks or a wrapper map added. setEnable and setDisable walk a
 * region's descendant tree with areaChildrenTree, then call updateStatus and updateOgnStatus for
 * each one, all inside the caller's transaction. The two Excel importers check rows in order and
 * insert them as they go. On the first bad row they throw a RuntimeException, so the surrounding
 * REQUIRES_NEW transaction discards every insert.
 */
package com.norsavan.impl;

import com.norsavan.bean.DictionaryBean;
import com.norsavan.common.DataPager;
import com.norsavan.common.ReadExcel;
import com.norsavan.dao.BrandDao;
import com.norsavan.dao.BusinesslocDao;
import com.norsavan.dao.CostdepartmentDao;
import com.norsavan.dao.DictionaryDao;
import com.norsavan.dao.DictionarybrandDao;
import com.norsavan.dao.MarketingprogramDao;
import com.norsavan.dao.MenudishescostDao;
import com.norsavan.dao.OgnbasestationDao;
import com.norsavan.dao.OgndiscountschemeDao;
import com.norsavan.dao.OrganizationsDao;
import com.norsavan.dao.PracticeDao;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.TableDao;
import com.norsavan.model.Brand;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Dictionarybrand;
import com.norsavan.model.Organizations;
import com.norsavan.model.Practice;
import com.norsavan.service.DictionaryService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字典(Dictionary)的Service实现
 */
@Service
public class DictionaryServiceImpl implements DictionaryService {
	@Autowired
	private DictionaryDao dictionaryDao;
	@Autowired
	private BrandDao brandDao;
	@Autowired
	private DictionarybrandDao dictionarybrandDao;
	@Autowired
	private PracticeDao practiceDao;
	@Autowired
	private OrganizationsDao organizationsDao;
	/**
	 * This DAO and the five below it are used only by updateOgnStatus, to carry an organization's
	 * status onto its dependent records.
	 */
	@Autowired
	private BusinesslocDao businesslocDao;
	@Autowired
	private TableDao tableDao;
	@Autowired
	private CostdepartmentDao costdepartmentDao;
	@Autowired
	private PrinterdeviceDao printerdeviceDao;
	@Autowired
	private OgnbasestationDao ognbasestationDao;
	@Autowired
	private OgndiscountschemeDao ogndiscountschemeDao;
	/**
	 * Used only by delete, to block removal of a type 2 entry that dish cost rows still refer to.
	 */
	@Autowired
	private MenudishescostDao menudishescostDao;
	@Autowired
	private MarketingprogramDao marketingprogramDao;
	
	/**
	 * 根据字典主键获取字典信息
	 * @param dnid 字典主键
	 * @return 字典信息
	 */
	public Dictionary get(int dnid) {
		return dictionaryDao.get(dnid);
	}
	
	/**
	 * 根据品牌主键获取字典信息
	 * @param brandid 品牌id
	 * @return 字典信息
	 */
	public List<Dictionary> getByBrandid(int brandid) {
		return dictionaryDao.getByBrandid(brandid);
	}
	
	/**
	 * 获取所有字典信息
	 * @return 字典Bean列表
	 */
	public List<Dictionary> getAll() {
		return dictionaryDao.getAll();
	}
	
	/**
	 * 检查指定Dictionary是否存在（仅对做法类型校验做法编号）
	 * @param dictionary 字典对象
	 * @return 	1：不存在，可保存；
	 * 			4：做法编号已存在，不可保存；
	 */
	public int isExist(Dictionary dictionary) {
		Map<String, Object> conditions = new HashMap<>();
		// Only dntype 3 entries are checked, and then against the practice table by number rather
		// than the dictionary table. Every other type returns 1 without a query.
		conditions.put("practiceno", dictionary.getDnno());
		if(dictionary.getDntype() == 3) {
			List<Practice> list = practiceDao.isExist(conditions);
			if(list != null && list.size() > 0) {
				return 4;
			}
			return 1;
		} else {
			return 1;
		}
	}
	
	/**
	 * 插入字典
	 * @param dictionary 字典对象
	 * @return 	插入结果，1：保存成功；
	 * 			4：编码已存在，不可保存；
	 */
	@Transactional
	public int insert(Dictionary dictionary) {
		// Called through this, so the check runs inside insert's transaction without any proxy
		// handling of its own.
		if(this.isExist(dictionary) == 1) {
			return dictionaryDao.insert(dictionary);
		} else {
			return 4;
		}
	}
	
	/**
	 * 做法excel 导入
	 */
	@Transactional(readOnly=false, isolation = Isolation.READ_UNCOMMITTED, propagation = Propagation.REQUIRES_NEW)
	public Map<String, Object> importInsert(InputStream xlsFile, String[] brands) {
		
		Map<String, Object> data = new HashMap<>();
		// Any failure sets this flag. The flag makes the method end with an exception, so Spring
		// rolls back every row already inserted in this call.
		boolean isRollBack = false;
		//当前行的导入数据
		Map<String, Object> map = null;
		//操作结果码（0,操作成功；1，编码为空；2，名称为空；3，品牌中已存在该编号（名称）；4，编码为0；-1，无数据）
		int result = 0;
		int resultRow = 0;
		// Incremented before each row is handled, so the first list item is reported as row 2.
		int rows = 1;
		Dictionary dictionary = null;
		String resultStr = ""; 
		String brandName = "";
		
		ReadExcel excel = new ReadExcel(xlsFile);
		List<Object> list = excel.excelToMapList(0);
		if(list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				rows += 1;
				map = (Map<String, Object>) list.get(i);
				if(map.get("c0") == null || map.get("c0").toString().trim().equals("")) {
					result = 1;
					resultRow = rows;
					isRollBack = true;
					break;
				} else {
					// Excel numbers arrive as text such as "5.0", and removing ".0" gives "5". A
					// code that still isn't an integer, such as "A1", throws NumberFormatException
					// here and also leaves the method by exception.
					if(Integer.parseInt(map.get("c0").toString().replace(".0", "").trim()) == 0) {
						result = 4;
						resultRow = rows;
						isRollBack = true;
						break;
					}
					if(map.get("c1") == null || map.get("c1").toString().trim().equals("")) {
						result = 2;
						resultRow = rows;
						isRollBack = true;
						break;
					}
				}
				// A name or number that already exists in any selected brand stops the whole
				// import. No brand gets the row.
				brandName = checkRemark(map.get("c1").toString().trim(), map.get("c0").toString().trim(), brands);
				if(!brandName.isEmpty()) {
					// checkRemark returns a brand name, and only the text before its first
					// underscore is shown in the message.
					resultStr = brandName.split("_")[0] +  "品牌中已存在第" + rows + "行的编号或名称";
					resultRow = rows;
					result = 3;
					isRollBack = true;
					break;
				}
				// Each valid row becomes one dictionary entry per selected brand. With brands
				// ["3","7"], one row inserts two entries.
				for(int j = 0; j < brands.length; j++) {
					//向字典表插入做法数据
					dictionary = new Dictionary();
					dictionary.setBrandid(Integer.valueOf(brands[j]));
					// Codes are zero-padded to three digits, so "5.0" becomes "005".
					dictionary.setDnno(String.format("%03d", Integer.parseInt(map.get("c0").toString().trim().replace(".0", ""))));
					dictionary.setDnname(map.get("c1").toString().trim());
					dictionary.setDntype(3);
					if(map.get("c2") != null && !map.get("c2").toString().trim().equals("")) {
						dictionary.setOrder(Integer.parseInt(map.get("c2").toString().trim().replace(".0", "")));
					} else {
						// A missing order column gets 999. Because "12.0" becomes 12, a filled
						// column keeps its value.
						dictionary.setOrder(999);
					}
					dictionaryDao.insert(dictionary);
				}
			}
		} else {
			result = -1;
			isRollBack = true;
		}
		data.put("result", result);
		data.put("resultRow", resultRow);
		// Only a fully successful import returns data, with result 0. Every error code reaches the
		// caller inside the exception message as "result@@text@@row".
		if(isRollBack) {//所有品牌下数据都能导入成功，才提交事务，有一个品牌操作失败，都事务回滚
			throw new RuntimeException(result + "@@" + resultStr + "@@" + resultRow);
		}
		return data;
	}
	
	/**
     * 判断做法名称或做法编号是否在指定品牌已存在
     * @param name 做法名称
     * @param num	做法编号
     * @param brandid 品牌主键(可以是几个一起查)
     * @return 已存在时返回该品牌名称，否则返回空字符串
     */
	private String checkRemark(String name, String num, String[] brandid) {
		// For each brand in turn, the name is checked first and then the number. The first brand
		// with a match ends the search, and that brand's name is returned.
		Map<String, Object> conditions = null;
		int count = 0;
		String result = "";
		for(int i = 0; i < brandid.length; i++) {
			conditions = new HashMap<String, Object>();
			conditions.put("brandid", brandid[i]);
			conditions.put("dnname", name);
			count = dictionaryDao.searchPageCount(conditions);
			if(count > 0) {
				result = brandid[i];
				break;
			}
			count = 0;
			conditions.clear();
			conditions.put("brandid", brandid[i]);
			// The number is compared with only ".0" removed and no zero padding, so "5.0" is
			// searched as "5".
			conditions.put("dnno", num.replace(".0", ""));
			count = dictionaryDao.searchPageCount(conditions);
			if(count > 0) {
				result = brandid[i];
				break;
			}
		}
		if(!result.isEmpty()) {
			// A match stores the brand id, which is turned into the brand's name here. No match
			// leaves the empty string that callers treat as "no conflict".
			result = brandDao.get(Integer.parseInt(result)).getBrandname();
		}
		return result;
	}

	/**
	 * 插入字典(部分字段)
	 * @param dictionary 字典
	 * @return 1保存成功 
	 */
	public int insertSelective(Dictionary dictionary) {
		return dictionaryDao.insertSelective(dictionary);
	}
	
	/**
	 * 更新字典
	 * @param dictionary 字典
	 * @return 	更新结果，1：保存成功；
	 * 			4：编码已存在，不可保存；
	 */
	@Transactional
	public int update(Dictionary dictionary) {
		// update uses the same practice-number check as insert, so a dntype 3 entry whose number
		// already exists in the practice table returns 4.
		if(this.isExist(dictionary) == 1) {
			return dictionaryDao.update(dictionary);
		} else {
			return 4;
		}
	}
	
	/**
	 * 更新字典(部分字段)
	 * @param dictionary 字典
	 * @return 1保存成功
	 */
	public int updateSelective(Dictionary dictionary) {
		return dictionaryDao.updateSelective(dictionary);
	}
	
	/**
	 * 分页查询字典信息
	 * @param conditions 查询条件
	 * @param pager 分页实体
	 * @return 字典列表
	 */
	@Transactional(readOnly=false, propagation = Propagation.REQUIRES_NEW)
	public List<Dictionary> searchPage(Map<String, Object> conditions, DataPager pager) {
		// Paging keys are written into the caller's map, and the same map is then used for both
		// the count query and the page query.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = dictionaryDao.searchPageCount(conditions);
		// The pager is updated in place with the total row count, so the caller can read it after
		// the call.
		pager.setRowCount(rowCount);
		List<Dictionary> list = dictionaryDao.searchPage(conditions);
		return list;
	}
	
	/**
	 * 根据品牌id和父id获取字典信息
	 * @param brandid 品牌主键
	 * @param fatherid 父id
	 * @return 字典信息
	 */
	public List<Dictionary> getByBrandidFid(int brandid, int fatherid) {
		return dictionaryDao.getByBrandidFid(brandid, fatherid);
	}
	
	/**
	 * 根据dntype获取字典信息，dntype为0时追加类型为4的营销方案
	 * @param reqMap 请求参数，含dntype
	 * @return 字典信息
	 */
	public Map<String, Object> getByDntype(Map<String, Object> reqMap) {
		Map<String, Object> resultMap = new HashMap<>();
		int dntype = Integer.valueOf(reqMap.get("dntype").toString());
		List<Dictionary> list = dictionaryDao.getByDntype(dntype);
		if(dntype == 0) {
			// For dntype 0, type 4 marketing programs are added to the end of the list the DAO
			// returned.
			list.addAll(marketingprogramDao.getByType(4));
		}
		resultMap.put("code", "0");
		resultMap.put("msg", "操作成功！");
		resultMap.put("list", list);
		resultMap.put("remarkTypeList", dictionaryDao.getRemarkType());
		return resultMap;
	}
	
	/**
	 * 获取指定父区域下所有子孙区域的id
	 * @param list 区域列表
	 * @param fatherid 父区域id
	 * @return 子孙区域id列表
	 */
	private List<Integer> areaChildrenTree(List<Dictionary> list, int fatherid) {
		// The list is walked depth-first, and each child is added before its own descendants. For
		// 1→{2,3} and 2→{4}, a call with 1 gives [2,4,3]. The starting id itself is never
		// included.
		List<Integer> dnidList = new ArrayList<>();
		for(Dictionary dictionary : list) {
			if(dictionary.getFatherid() == fatherid) {
				dnidList.add(dictionary.getDnid());
				dnidList.addAll(this.areaChildrenTree(list, dictionary.getDnid()));
			}
		}
		return dnidList;
	}
	
	/**
	 * 区域的级联修改机构状态
	 * @param ognid 机构id
	 * @param status 机构状态
	 */
	public void updateOgnStatus(int ognid, int status) {
		//3.修改营业地点状态
		businesslocDao.updateStatus(ognid, status);
		//4.修改餐厅桌台状态
		tableDao.updateStatus(ognid, status);
		//5.修改成本核算部门状态
		costdepartmentDao.updateStatus(ognid, status);
		//6.修改打印机设备状态
		printerdeviceDao.updateStatusByOgnid(ognid, status);
		//7.修改营业地点下基站状态
		ognbasestationDao.updateStatus(ognid, status);
		// 8.修改优惠方案状态
		ogndiscountschemeDao.updateStatus(ognid, status);

	}
	
	/**
	 * 区域的级联修改
	 * @param dnid 区域id
	 * @param status 状态
	 */
	@Transactional
	public void updateStatus(int dnid, int status) {
		// Enabling (status 0) picks organizations whose status is 1, and disabling (status 1)
		// picks those whose status is 0. Any other status leaves the list empty, and nothing
		// changes.
		List<Organizations> orgList = new ArrayList<>();
		if(status == 0) {
			orgList = organizationsDao.getByDnregionidAndStatus(dnid, 1);
		} else if(status == 1) {
			orgList = organizationsDao.getByDnregionidAndStatus(dnid, 0);
		}
		if(orgList != null && orgList.size() > 0) {
			for(int o = 0; o < orgList.size(); o++) {
				int ognid = orgList.get(o).getOgnid();
				//1.修改区域下机构的状态
				//2.级联修改机构相关数据的状态
				if(status == 0) {
					// An organization is enabled only if its brand exists and has status 0.
					// Organizations under other brands keep their status.
					Brand b = brandDao.get(orgList.get(o).getBrandid());
					if(b != null && b.getStatus() == 0) {
						organizationsDao.updateStatus(ognid, status);
						this.updateOgnStatus(ognid, status);
					}
				} else if(status == 1) {
					// Disabling updates every organization in the region on each pass, and then
					// cascades the dependent records of the current organization.
					organizationsDao.updateStatusByDnid(dnid, status);
					this.updateOgnStatus(ognid, status);
				}
			}
		}
	}
	
	/**
	 * 根据Dictionary的dnid启用实体
	 * @param dnid Dictionary的dnid
	 * @return 1 更新成功 ；2 父区域为停用状态
	 */
	@Transactional
	public int setEnable(int dnid) {
		int result = 0;
		Dictionary entity = dictionaryDao.get(dnid);
		//启用区域同时，将子区域的状态向下启用且级联修改其它表状态
		if(entity != null && entity.getDntype() == 1) {
			//1.判断父区域状态
			Dictionary dic = dictionaryDao.get(entity.getFatherid());
			// A parent with status 1 blocks enabling, and 2 is returned. If the parent row is
			// missing, for example at the top level, enabling goes ahead.
			if(dic != null && dic.getStatus() == 1) {
				return 2;
			}
			result = dictionaryDao.setEnable(dnid);
			// All region entries are loaded once after the target is enabled, and the descendant
			// tree is worked out in memory.
			List<Dictionary> list = dictionaryDao.getByDntype(1);
			// When the area has descendants, each one has its organizations cascaded and is then
			// enabled. The area's own organizations are always cascaded as well. result keeps the value
			// of the last setEnable call.
			List<Integer> dnidList = this.areaChildrenTree(list, dnid);
			if(dnidList != null && dnidList.size() > 0) {
				// These updateStatus calls go through this, so they run in setEnable's
				// transaction, and any failure undoes the whole cascade.
				this.updateStatus(dnid, 0);
				for (int i = 0; i < dnidList.size(); i++) {
					this.updateStatus(dnidList.get(i), 0);
					result = dictionaryDao.setEnable(dnidList.get(i));
				}
			} else {
				updateStatus(dnid, 0);
			}
		} else {
			result = dictionaryDao.setEnable(dnid);
		}
		return result;
	}
	
	/**
	 * 根据Dictionary的dnid停用实体
	 * @param dnid Dictionary的dnid
	 * @return 1 更新成功
	 */
	@Transactional
	public int setDisable(int dnid) {
		// Same as setEnable except that disabling doesn't check the parent. It cascades status 1
		// to the whole subtree.
		int result = 0;
		Dictionary entity = dictionaryDao.get(dnid);
		//停用区域同时，将子区域的状态向下停用且级联修改其它表状态
		if(entity != null && entity.getDntype() == 1) { 
			result = dictionaryDao.setDisable(dnid);
			List<Dictionary> list = dictionaryDao.getByDntype(1);
			List<Integer> dnidList = this.areaChildrenTree(list, dnid);
			if(dnidList != null && dnidList.size() > 0) {
				this.updateStatus(dnid, 1);
				for (int i = 0; i < dnidList.size(); i++) {
					this.updateStatus(dnidList.get(i), 1);
					result = dictionaryDao.setDisable(dnidList.get(i));
				}
			} else {
				updateStatus(dnid, 1);
			}
		} else { 
			// A non-region entry, or a missing one, is handed straight to the DAO, and its result
			// is returned.
			result = dictionaryDao.setDisable(dnid);
		}
		return result;
	}
	
	/**
	 *	删除字典：
	 *	区域下存在草稿或启用状态的子区域，不可删除；
	 *	区域下存在机构，不可删除；
	 *	区域为停用状态，不可删除；
	 *	未下载且非区域、非类型2的字典物理删除，其它情况逻辑删除；
	 * @param dnid 字典ID
	 * @return  删除结果，1 删除成功；
	 * 			2 区域下存在机构不可删除；
	 * 			3 停用状态不可删除；
	 * 			4 存在子区域不可删除； 
	 * 			5 存在子项不可删除； 
	 * 			99 字典不存在； 
	 */
	@Transactional
	public int delete(int dnid) {
		//判断字典中dnid是否存在，存在继续，不存在退出
		Dictionary entity = dictionaryDao.get(dnid);
		if(entity == null) {
			return 99;
		}
		//类型2的字典已被菜品成本引用时不允许删除
		if(entity.getDntype() == 2) {
			Map<String, Object> conditions = new HashMap<>();
			conditions.put("dnid", dnid);
			// A type 2 entry still used by any dish cost row returns 5 before anything is deleted.
			if(menudishescostDao.searchPageCount(conditions) > 0) {
				return 5;
			}
		}
		//子区域存在草稿、启用状态的不许删除；存在状态为2的子区域时只能逻辑删除
		int j = 0;
		if(entity.getDntype() == 1) {
			List<Dictionary> dicList = dictionaryDao.getByFatherid(dnid);
			if(dicList != null && dicList.size() > 0) {
				for(Dictionary dic : dicList) {
					int status = dic.getStatus();
					// Stops at the first child with status 0 or 1, so a status 2 child seen
					// earlier is replaced by the blocking value 1.
					if(status == 0 || status == 1) {
						j = 1;
						break;
					} else if(status == 2) {
						j = 2;
					}
				}
			}
			if(j == 1) {
				return 4;
			}
			//判断区域下是否有机构，若有则不许删除
			if(organizationsDao.getByDnregionid(dnid).size() > 0) {
				return 2;
			}
			//判断区域是否是停用状态，若是则不允许删除
			if(entity.getStatus() == 1) {
				return 3;
			}
		}
		
		// Brand links are removed whether the entry is then deleted physically or logically.
		dictionarybrandDao.deleteByDnid(dnid);
		
		//已下载的字典信息不允许物理删除，只能进行逻辑删除。
		if(entity.getIsdownload() == 0 && j != 2 && entity.getDntype() != 2 && entity.getDntype() != 1) {
			//物理删除
			return dictionaryDao.delete(dnid);
		} else {
			//逻辑删除
			return dictionaryDao.logicDel(dnid);
		}
	}
	
	/**
	 * 插入字典带bean，并保存关联品牌
	 * @param 	dictionary 字典
	 * @return 	插入结果，1：保存成功；
	 */
	@Transactional
	public int insertWithBean(DictionaryBean dictionary) {
		// Brand links are written only when the insert reports 1. They use the dnid held by the
		// bean after the insert, and a failed or zero-row insert leaves no links.
		int result = dictionaryDao.insert(dictionary);
		if(result == 1) {
			List<Integer> brand = dictionary.getBrand();
			if(brand != null && brand.size() > 0) {
				for (Integer brandid : brand) {
					Dictionarybrand dictionarybrand = new Dictionarybrand();
					dictionarybrand.setBrandid(brandid);
					dictionarybrand.setDnid(dictionary.getDnid());
					dictionarybrandDao.insert(dictionarybrand);
				}
			}
		}
		return result;
	}
	
	/**
	 * 修改字典，并重建状态为0的品牌关联
	 * @param 	dictionary 字典
	 * @return 	更新结果，1：保存成功；
	 */
	@Transactional
	public int updateWithBean(DictionaryBean dictionary) {
		// Only links to brands with status 0 are removed before the new ones are written. Links to
		// brands with another status, or to brands that no longer exist, are kept.
		int result = dictionaryDao.update(dictionary);
		if(result == 1) {
			List<Dictionarybrand> ognList = dictionarybrandDao.getByDnid(dictionary.getDnid());
			if(ognList != null && ognList.size() > 0) {
				for(Dictionarybrand db : ognList) {
					Brand b = brandDao.get(db.getBrandid());
					if(b != null && b.getStatus() == 0) {
						dictionarybrandDao.deleteByBrandidAndDnid(b.getBrandid(), dictionary.getDnid());
					}
				}
			}
			// Every brand id in the bean gets a new link row, without checking the links that were
			// kept.
			List<Integer> brand = dictionary.getBrand();
			if(brand != null && brand.size() > 0) {
				for (Integer brandid : brand) {
					Dictionarybrand dictionarybrand = new Dictionarybrand();
					dictionarybrand.setBrandid(brandid);
					dictionarybrand.setDnid(dictionary.getDnid());
					dictionarybrandDao.insert(dictionarybrand);
				}
			}
		}
		return result;
	}
	
	/**
	 * 通过dnid获取关联的品牌
	 * @param dnid 字典dnid
	 * @return 品牌id列表
	 */
	public List<Integer> getBrandByReason(int dnid) {
		// Returns an empty list, never null, when the entry has no brand links.
		List<Dictionarybrand> list = dictionarybrandDao.getByDnid(dnid);
		List<Integer> brand = new ArrayList<>();
		if(list != null && list.size() > 0) {
			for (Dictionarybrand entity : list) {
				brand.add(entity.getBrandid());
			}
		}
		return brand;
	}
	
	/**
	 * 获取父id的名称
	 */
	public List<Dictionary> getFatherid() {
		return dictionaryDao.getFatherid();
	}
	
	/**
	 * 获取指定父id下的子项
	 */
	public List<Dictionary> getChildren(int fatherid) {
		return dictionaryDao.getChildren(fatherid);
	}

	/**
	 * 修改名称
	 * @param dictionary name，dnid
	 */
	public int updateDnname(Dictionary dictionary) {
		return dictionaryDao.updateDnname(dictionary);
	}

	/**
	 * 修改父id
	 */
	public int updateFid(Dictionary dictionary) {
		return dictionaryDao.updateFid(dictionary);
	}

	/**
	 * 根据条件查询已存在的字典
	 */
	public List<Dictionary> isExist(Map<String, Object> conditions) {
		return dictionaryDao.isExist(conditions);
	}
	
	/**
	 * 分页查询字典信息，并填充关联的品牌名称
	 * @param conditions 查询条件
	 * @param pager 分页实体
	 * @return 字典列表
	 */
	@Transactional(readOnly=false, propagation = Propagation.REQUIRES_NEW)
	public List<Dictionary> searchPageForReason(Map<String, Object> conditions, DataPager pager) {
		// Same paging flow as searchPage. After that, one extra query per row fills the joined
		// brand names.
		conditions.put("rowStart", pager.getStartRowIndex());
		conditions.put("pageSize", pager.getPageSize());
		int rowCount = dictionaryDao.searchPageCount(conditions);
		pager.setRowCount(rowCount);
		List<Dictionary> list = dictionaryDao.searchPage(conditions);
		if(list != null && list.size() > 0){
			for(Dictionary item : list){
				String brandnames = dictionarybrandDao.getBrandnameByDnid(item.getDnid());
				item.setBrandnames(brandnames);
			}
		}
		return list;
	}

	/**
	 * 获取父ID的最大序号
	 */
	public String getLevelMaxAreano(int fatherid) {
		return dictionaryDao.getLevelMaxAreano(fatherid);
	}

	/**
	 * 获取指定名称dnID
	 */
	public List<Dictionary> getIDByName(String dnname) {
		return dictionaryDao.getIDByName(dnname);
	}

	/**
	 * 按条件统计已存在的字典数量
	 */
	public int checkReason(Map<String, Object> conditions) {
		return dictionaryDao.checkReason(conditions);
	}

	/**
	 * 获取最大dnno
	 */
	public String getMaxNo(int dntype) {
		return dictionaryDao.getMaxNo(dntype);
	}
	
	/**
	 * 多sheet字典excel 导入，每个sheet对应一种字典类型
	 */
	@Transactional(readOnly=false, isolation = Isolation.READ_UNCOMMITTED, propagation = Propagation.REQUIRES_NEW)
	public Map<String, Object> importExcel(InputStream xlsFile, String[] brand) throws Exception {
		
		Map<String, Object> data = new HashMap<>();
		List<Object> list = null;
		//当前行的导入数据
		Map<String, Object> map = null;
		//操作结果码（0，所有sheet为空；1，编码为空；2，名称为空；3，编码已存在；4，编码存在非法字符；5，名称已存在；6，编码为0）
		int result = 999;
		int resultRow = 0;
		int i = 0;
		int count = 0;
		int dnID = 0;
		String resultStr = ""; 
		boolean isRollBack = false;
		Dictionary dictionary = null;
		Dictionarybrand dictionarybrand = null;
		
		ReadExcel excel = new ReadExcel(xlsFile);
		int sheetCount = excel.getWb().getNumberOfSheets();
		
		// First pass: every sheet is read only to count the empty ones. If all are empty, the
		// import ends with result 0 before anything is inserted.
		for(i = 0; i < sheetCount; i++){
			list =  excel.excelToMapList(i);
			if(list.size() == 0){
				count ++;
			}
		}
		
		if(count == sheetCount){
			result = 0 ;
			isRollBack = true;
		} else {
			for (int k = 0; k <  sheetCount; k++) {
				// Once a row fails, the remaining sheets are skipped.
				if(isRollBack){
					break;
				}
				list =  excel.excelToMapList(k);
				// Row numbers restart at 2 for each sheet. They go up only after a row is fully
				// inserted, so the message names the failing row.
				int rows = 2;
				for(i = 0; i < list.size(); i++) {
					map = (Map<String, Object>) list.get(i);
					if(map.get("c0") == null || map.get("c0").toString().trim().equals("")) {
						result = 1;
						resultStr = "第" + (k + 1) + "个sheet中" + rows + "行，编码为空";
						isRollBack = true;
						break;
					} else {
						// A code that is not a whole number, such as "1.5" or "A1", is reported
						// as result 4 before it is parsed.
						if(!map.get("c0").toString().trim().replace(".0", "").matches("[-+]?[0-9]+")){
							result = 4;
							resultStr = "第" + (k + 1) + "个sheet中" + rows + "行编码存在非法字符";
							isRollBack = true;
							break;
						}
						if(Integer.parseInt(map.get("c0").toString().trim().replace(".0", "")) == 0) {
							result = 6;
							resultStr = "第" + (k + 1) + "个sheet中" + rows + "行编码为0";
							isRollBack = true;
							break;
						}
						if(map.get("c1") == null || map.get("c1").toString().trim().equals("")) {
							result = 2;
							resultStr = "第" + (k + 1) + "个sheet中" + rows + "行为空";
							isRollBack = true;
							break;
						}
						if(!isNum(map.get("c0").toString().trim())){
							result = 4;
							resultStr = "第" + (k + 1) + "个sheet中" + rows + "行编码存在非法字符";
							isRollBack = true;
							break;
						}
						// Duplicates are checked against stored entries of the type this sheet
						// maps to, using the same two-digit padding as the insert, for example
						// "03".
						if(checkReason(String.format("%02d", Integer.parseInt(map.get("c0").toString().trim().replace(".0", ""))), k)){
							result = 3;
							resultStr = "第" + (k + 1) + "个sheet中" + rows + "行编码已存在";
							isRollBack = true;
							break;
						}
						if(checkReason2(map.get("c1").toString().trim(), k)){
							result = 5;
							resultStr = "第" + (k + 1) + "个sheet中" + rows + "行名称已存在";
							isRollBack = true;
							break;
						}
						//向字典表插入数据	
						dictionary = new Dictionary();
						// Entries from this import use brand id 0, and their brands are recorded
						// only in the link table written below.
						dictionary.setBrandid(0);
						dictionary.setDnno(String.format("%02d", Integer.parseInt(map.get("c0").toString().trim().replace(".0", ""))));
						dictionary.setDnname(map.get("c1").toString().trim().replace(".0", ""));
						// The sheet position decides the dictionary type, so sheet order in the
						// workbook matters. A ninth or later sheet maps to type 0.
						dictionary.setDntype(this.getBrandType(k));
						dictionary.setOrder(999);
						dictionaryDao.insertSelective(dictionary);
						// Every brand link for this row uses the dnid held by the entity after
						// insertSelective.
						dnID =  dictionary.getDnid();
						
						for(int j = 0; j < brand.length; j++) {
							//向字典品牌关联表插入数据
							dictionarybrand = new Dictionarybrand();
							dictionarybrand.setBrandid(Integer.valueOf(brand[j]));
							dictionarybrand.setDnid(dnID);
							dictionarybrandDao.insertSelective(dictionarybrand);
						}
					}
					rows ++ ;
				}
			}
		}
		data.put("result", result);
		data.put("resultStr", resultStr);
		data.put("resultRow", resultRow);
		if(isRollBack) {//所有数据都能导入成功，才提交事务，有一行操作失败，都事务回滚
			throw new RuntimeException(result + "@@" + resultStr + "@@" + resultRow);
		}
		return data;
	}
	
	/**
     * 判断字符串是否为数字
     * @param str 待判断的字符串
     * @return 是，则返回true；否，则返回false
     * */
    public static boolean isNum(String str){
        // Accepts an optional sign with digits and an optional fraction, or a fraction with a
        // leading dot. "12.5", "+3" and ".5" match, "1e3" does not, and the empty string also
        // matches.
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
    }
    
    /**
     * 判断指定类型下编码是否已存在
     * @param No 编码
     * @param type sheet序号
     * @return 存在则返回true，否则返回false
     * */
	private boolean checkReason(String No, int type) {
		// The code is compared only within the type mapped from the sheet index, so the same code
		// may exist under another type.
		Map<String, Object> map = new HashMap<>();
		boolean flag = false;
		map.put("dnno", No);
		map.put("dntype", getBrandType(type));
		int count = dictionaryDao.checkReason(map);
		if(count > 0) {
			flag = true;
		}
		return flag;
	}

	/**
     * 判断指定类型下名称是否已存在
     * @param name 名称
     * @param type sheet序号
     * @return 存在则返回true，否则返回false
     * */
	private boolean checkReason2(String name, int type) {
		Map<String, Object> map = new HashMap<>();
		boolean flag = false;
		// Same query as checkReason, but matched on name instead of code.
		map.put("dnname", name);
		map.put("dntype", getBrandType(type));
		int count = dictionaryDao.checkReason(map);
		if(count > 0) {
			flag = true;
		}
		return flag;
	}
	
	/**
     * 根据sheet序号获取字典类型
     * @param type sheet序号
     * @return 字典类型，未匹配时为0
     * */
	private static int getBrandType(int type) {
		// Sheet indexes 0 to 7 map to types 6, 7, 4, 8, 9, 12, 10 and 11. Any other index keeps 0.
		int brandType = 0;
		switch(type) {
			case 0: 
				brandType = 6; break;
			case 1: 
				brandType = 7; break;
			case 2: 
				brandType = 4; break;
			case 3: 
				brandType = 8; break;
			case 4: 
				brandType = 9; break;
			case 5: 
				brandType = 12; break;
			case 6: 
				brandType = 10; break;
			case 7: 
				brandType = 11; break;
			default:
					break;
		}
		return brandType;
	}

	/**
	 * 单号最大
	 */
	public String getMaxdnno(String dntype) {
		return dictionaryDao.getMaxdnno(dntype);
	}

	/**
	 * 品牌下最大dnno
	 */
	public String getMaxdnnob(int brandid) {
		return dictionaryDao.getMaxdnnob(brandid);
	}

	/**
	 *菜品最大dnno
	 */
	public String getMaxdnnodishes(int brandid) {
		return dictionaryDao.getMaxdnnodishes(brandid);
	}
	
	/**
	 * 菜品远程操作备注
	 */
	public Map<String, Object> getRcRemark(Map<String, Object> reqMap) {
		// Wraps the DAO list with success code "0" and a message. No error path sets a different
		// code.
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("list", dictionaryDao.getRcRemark(reqMap));
		resultMap.put("code", "0");
		resultMap.put("msg", "操作成功！");
		return resultMap;
	}
}
