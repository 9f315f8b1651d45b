/*
 * Collects log entries in memory: each setWeixLogSession call appends one map to a static list
 * shared by all instances.
 */
package com.norsavan.impl;

import com.norsavan.service.WeixLogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.stereotype.Service;

@Service
public class WeixLogServiceImpl implements WeixLogService {
	
	/**
	 * Static and wrapped in synchronizedList, so appends from concurrent threads don't corrupt the
	 * list.
	 */
	private static List<Map<String,Object>> log_=Collections.synchronizedList(new ArrayList<Map<String,Object>>());

	@Override
	public void setWeixLogSession(String billno,String tableno,String outorderid,String msgJson,int type) {
		// Keys are fixed strings, and type is autoboxed to Integer.
		Map<String,Object> map=new HashedMap();
		map.put("billno", billno);
		map.put("tableno", tableno);
		map.put("outorderid", outorderid);
		map.put("msgJson", msgJson);
		map.put("type", type);
		log_.add(map);
	}

	@Override
	public synchronized void setWeixLogHtml() {
		
	}
}
