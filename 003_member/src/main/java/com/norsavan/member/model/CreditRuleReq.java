package com.norsavan.member.model;

/**
 * 积分规则
 *
 */
public class CreditRuleReq {
	
}
