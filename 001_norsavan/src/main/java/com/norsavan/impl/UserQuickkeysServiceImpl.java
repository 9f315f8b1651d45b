/*
 * Keeps a store's shortcut-key combinations in the local database in step with a remote cloud
 * service. Each write is sent to the cloud first as a JSON HTTP POST, and the local DAO is changed
 * only when the cloud answers with code "0". The store's epno is first resolved to an epid through
 * UserinfoDao. setToCloud picks the endpoint from a type number (1 set, 2 seed on first read, 3
 * delete) and returns a code/msg map. The map-returning methods reduce every failure to code "1"
 * and carry the message as the only key of a nested map whose value is null.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.UserQuickkeysInsert;
import com.norsavan.dao.QuickkeysDao;
import com.norsavan.dao.UserQuickkeysDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.model.Quickkeys;
import com.norsavan.model.UserQuickkeys;
import com.norsavan.service.UserQuickkeysService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserQuickkeysServiceImpl implements UserQuickkeysService{
	Logger log = LoggerFactory.getLogger(UserQuickkeysServiceImpl.class);
	@Autowired
	private QuickkeysDao quickkeysDao;
	@Autowired
	private UserQuickkeysDao userQuickkeysDao;
	@Autowired
	private UserinfoDao userinfoDao;

	/**
	 * @Description: 设置快捷键
	 * @param userQuickkeys
	 * @param url
	 * @return
	 */
	@Override
	public Map<String, Object> setUserQuickkeys(UserQuickkeys userQuickkeys, String url) {
		Map<String, Object> resultMap = new HashMap<String,Object>();
		// The epid is put on the bean so that the duplicate check below and the JSON sent to the
		// cloud both carry it.
		String epid = String.valueOf(userinfoDao.getByEpno(userQuickkeys.getEpno()).getEpid());
		userQuickkeys.setEpid(epid);
		// The duplicate check runs before any network call, so an existing combination never
		// reaches the cloud.
		if(userQuickkeysDao.isQuickKeysExist(userQuickkeys) != null){ //判断该快捷键组合是否已经存在
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Thissetofshortcutsalreadyexists",null);}});
			return resultMap;
		}
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Type 1 selects the setUserQuickkeys.do endpoint, and the whole bean is serialized as
			// the request body.
			resultMap = setToCloud(mapper.writeValueAsString(userQuickkeys),url,1);
			// Any code other than "0" becomes "1" here, including the "0202" that setToCloud
			// returns for a non-200 HTTP status.
			if(!resultMap.get("code").equals("0")){
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
				return resultMap;
			}
		} catch (JsonProcessingException e) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
			return resultMap;
		}
		// The local update runs only after the cloud has confirmed, so a cloud failure leaves the
		// local rows unchanged.
		userQuickkeysDao.updateUserQuickkyes(userQuickkeys);
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
		return resultMap;
	}

	/**
	 * @Description: 获取该店铺快捷键组合
	 * @param epno
	 * @param url
	 * @return
	 */
	@Override
	public Map<String, Object> getUserQuickkeys(String epno,String url) {
		Map<String, Object> resultMap = new HashMap<String,Object>();
		int epid = userinfoDao.getByEpno(epno).getEpid();
		List<UserQuickkeys> userQuickkeys = userQuickkeysDao.getUserQuickkeys(epid);
		// A store with no rows yet is seeded from the default quickkeys list, first in the cloud
		// with type 2 and then locally.
		if(userQuickkeys == null || userQuickkeys.size() == 0){	
			List<Quickkeys> list = new ArrayList<Quickkeys>();
			list = quickkeysDao.getQuickkeys();
			// With no defaults, success is returned with that empty or null list and nothing is
			// written anywhere.
			if(list == null || list.size() == 0){
				resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap() {{put("Successfuloperation!",null);}});
				resultMap.put("list", list);
				return resultMap;
			}
			// This map is the parameter for the local insert, and UserQuickkeysInsert carries the
			// same epid and list as the cloud payload.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("epid", epid);
			map.put("list", list);
			UserQuickkeysInsert userQuickkeysInsert = new UserQuickkeysInsert();
			userQuickkeysInsert.setEpid(epid);
			userQuickkeysInsert.setList(list);
			ObjectMapper mapper = new ObjectMapper();
			try {
				resultMap = setToCloud(mapper.writeValueAsString(userQuickkeysInsert),url,2);
				if(!resultMap.get("code").equals("0")){
					resultMap.put("code", "1");
					resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
					return resultMap;
				}
			} catch (JsonProcessingException e) {
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
				return resultMap;
			}
			// The insert happens only after the cloud accepted the seed data.
			userQuickkeysDao.insertUserQuickkeys(map);
		}
		List<UserQuickkeys> resultList = new ArrayList<UserQuickkeys>();
		// The rows are read again so that freshly seeded rows are included, and each one is tagged
		// with the caller's epno before it is returned.
		resultList = userQuickkeysDao.getUserQuickkeys(epid);
		for(UserQuickkeys userQuickkeys2:resultList){
			userQuickkeys2.setEpno(epno);
		}
		// On the seeding path resultMap is the map returned by setToCloud, and its code and msg
		// are overwritten here.
		resultMap.put("code", "0");
		resultMap.put("msg", new HashedMap() {{put("Successfuloperation!",null);}});
		resultMap.put("list", resultList);
		return resultMap;
	}

	/**
	 * @Description: 调用云端同步快捷键方法
	 * @param postStr
	 * @param url
	 * @param type
	 * @return
	 */
	private Map<String, Object> setToCloud(String postStr,String url,int type) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		CloseableHttpClient httpClient = null;
		try {
			httpClient = HttpClients.createDefault();
			String requestUrl = "";
			// The base url is concatenated directly, so it must end with a separator. For example,
			// base "B/" with type 3 gives "B/user/deleteUserQuickkeys.do". Any other type leaves
			// requestUrl empty.
			switch (type) {
			case 1:
				requestUrl = url + "user/setUserQuickkeys.do";
				break;
			case 2:
				requestUrl = url + "user/getUserQuickkeys.do";
				break;
			case 3:
				requestUrl = url + "user/deleteUserQuickkeys.do";
				break;
			default:
				break;
			}
			log.info("设置快捷键地址"+"---------"+requestUrl);
			log.info("设置快捷键地址"+"---------"+postStr);
			HttpPost httpPost = new HttpPost(requestUrl);
			// The body is encoded as UTF-8 and labelled as JSON so that the cloud parses it as
			// such.
			StringEntity stringEntity = new StringEntity(postStr, Consts.UTF_8);
			stringEntity.setContentType("application/json;charset=UTF-8");
			httpPost.setEntity(stringEntity);
			HttpResponse response = httpClient.execute(httpPost);
			// Only exactly 200 counts as answered. A 201 or a 500 both yield "0202".
			if(!String.valueOf(response.getStatusLine().getStatusCode()).equals("200")){
				resultMap.put("code", "0202");
				resultMap.put("msg", new HashedMap() {{put("Uploaddatafailed-cloudserviceisnotresponding",null);}});
				return resultMap;
			}
			InputStream in = response.getEntity().getContent();
			Map<String, Object> responseMap = new HashMap<String, Object>();
			// The response body is read into a generic map. A malformed body throws a
			// JsonProcessingException, which is an IOException and is handled by the catch below.
			responseMap = mapper.readValue(in, responseMap.getClass());
			// String.valueOf lets the cloud send its code as either the number 0 or the string "0"; both
			// count as success.
			if(String.valueOf(responseMap.get("code")).equals("0")){
				resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap() {{put("Successfuloperation!",null);}});
				return resultMap;
			}
			log.info("云端返回空------"+JSONArray.toJSONString(resultMap));
			// Any other code counts as failure. This includes a missing code, which String.valueOf
			// turns into "null".
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {{put("Operationfailed",null);}});
			return resultMap;
		} catch (IOException e) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap() {{put("Operationfailed",null);}});
			log.info("设置快捷键出错"+"--------"+e.getMessage(),e);
			resultMap.put("code", "1");
			return resultMap;
		}finally{
			try {
				httpClient.close();
			} catch (IOException e) {
				log.info("设置快捷键出错"+"--------"+e.getMessage(),e);
				resultMap.put("code", "1");
				resultMap.put("msg", new HashedMap() {{put("1",null);}});
				return resultMap;
			}
		}
	}

	/**
	 * @Description: 更新快捷键
	 * @param userQuickkeys
	 * @return
	 * @see com.norsavan.service.UserQuickkeysService#updateUserQuickkyes(com.norsavan.model.UserQuickkeys)
	 */
	@Override
	public int updateUserQuickkyes(UserQuickkeys userQuickkeys) {
		// Updates the local rows only, with no cloud call and no duplicate check.
		return userQuickkeysDao.updateUserQuickkyes(userQuickkeys);
	}

	/**
	 * @Description: 插入快捷键
	 * @param map
	 * @return
	 * @see com.norsavan.service.UserQuickkeysService#insertUserQuickkeys(java.util.Map)
	 */
	@Override
	public int insertUserQuickkeys(Map<String, Object> map) {
		// Inserts locally only. The map is expected to hold "epid" and "list", as built in
		// getUserQuickkeys.
		return userQuickkeysDao.insertUserQuickkeys(map);
	}

	/**
	 * @Description: 清空快捷键
	 * @param epno
	 * @param url
	 * @return
	 * @see com.norsavan.service.UserQuickkeysService#deleteUserQuickkeys(java.lang.String, java.lang.String)
	 */
	@Override
	public Map<String, Object> deleteUserQuickkeys(String epno, String url) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		int epid = userinfoDao.getByEpno(epno).getEpid();
		UserQuickkeys userQuickkeys = new UserQuickkeys();
		// Only the epid is set, so the cloud delete payload identifies the store and leaves the
		// other fields at their defaults.
		userQuickkeys.setEpid(String.valueOf(epid));
		try {
			resultMap = setToCloud(mapper.writeValueAsString(userQuickkeys), url, 3);
			// The local rows are deleted only after the cloud has confirmed the delete.
			if(resultMap.get("code").equals("0")){
				userQuickkeysDao.deleteUserQuickkeys(epid);
				resultMap.put("code", "0");
				resultMap.put("msg", new HashedMap(){{put("Successfuloperation!",null);}});
				return resultMap;
			}
			log.info(JSONArray.toJSONString(resultMap));
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
			return resultMap;
		} catch (JsonProcessingException e) {
			resultMap.put("code", "1");
			resultMap.put("msg", new HashedMap(){{put("Operationfailed",null);}});
			log.info("设置快捷键出错"+"-------"+e.getMessage(),e);
			return resultMap;
		}
	}

	/**
	 * @Description: 清空快捷键
	 * @param epid
	 * @return
	 * @see com.norsavan.service.UserQuickkeysService#deleteUserQuickkeys(java.lang.Integer)
	 */
	@Override
	public int deleteUserQuickkeys(Integer epid) {
		// Deletes the store's local rows by epid without notifying the cloud.
		return userQuickkeysDao.deleteUserQuickkeys(epid);
	}

}
