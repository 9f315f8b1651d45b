package com.norsavan.member.model;

/**
 * 等级规则
 *
 */
public class GradeRuleReq {
	
}
