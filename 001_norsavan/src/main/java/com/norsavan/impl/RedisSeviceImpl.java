/*
 * Spring service bean implementing RedisService; its bill-detail lookup by table number returns
 * null for every input.
 */
package com.norsavan.impl;

import com.norsavan.model.Billdetailedlist;
import com.norsavan.service.RedisService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RedisSeviceImpl implements RedisService {


	@Override
	public List<Billdetailedlist> getBilldetailedlist(String tableno) {
		return null;
	}

	public static void main(String[] args) {
	}
}
