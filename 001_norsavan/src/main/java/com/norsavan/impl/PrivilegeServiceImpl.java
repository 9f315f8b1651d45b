/*
 * Decides whether an employee may act by loading that employee's privileges and looking for one
 * whose pvno equals the requested code. A null return means allowed; a denial is a map carrying
 * code "0404" and a message map.
 */
package com.norsavan.impl;

import com.norsavan.common.Utils;
import com.norsavan.dao.PrivilegeDao;
import com.norsavan.model.Privilege;
import com.norsavan.service.PrivilegeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean for PrivilegeService: checks whether a staff member holds a privilege.
 */
@Service
public class PrivilegeServiceImpl implements PrivilegeService {

	/**
	 * DAO that supplies each employee's privilege list.
	 */
	@Autowired
	private PrivilegeDao privilegeDao;

	/**
	 * 校验员工是否拥有指定权限
	 * @param epid 员工id
	 * @param authCode 权限编号(pvno)
	 * @return 有权限时返回null，无权限时返回code为0404的结果
	 */
	@Override
	public Map<String, Object> userAuth(Integer epid, String authCode) {
		List<Privilege> privileges = privilegeDao.getPrivilegesByEpid(epid);
		// Null entries in the list are skipped, and Objects.equals lets a null authCode match only
		// a privilege whose pvno is also null; a null or empty list is treated as a denial.
		if (Utils.isListNull(privileges) || privileges.stream().filter(i -> i != null && Objects.equals(i.getPvno(), authCode)).count() == 0) {
			Map<String, Object> resultMap = new HashMap<>();
			resultMap.put("code", "0404");
			// The message is the key of a single-entry map with a null value, the same response
			// shape the other services use.
			resultMap.put("msg", new HashedMap() {{
				put("Youdonothaveauthoritytooperate!", null);
			}});
			return resultMap;
		}
		return null;
	}

}
