/*
 * Spring service that forwards user-org link inserts and condition-map deletes to the injected
 * UserorgDao, returning the DAO's int results unchanged.
 */
package com.norsavan.impl;

import com.norsavan.dao.UserorgDao;
import com.norsavan.model.Userorg;
import com.norsavan.service.UserorgService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserorgServiceImpl implements UserorgService {

	@Autowired
	private UserorgDao userorgDao;



	public int insert(Userorg userorg){
		return userorgDao.insert(userorg);
	}


	public int delete(Map<String, Object> conditions){
		return userorgDao.delete(conditions);
	}

}
