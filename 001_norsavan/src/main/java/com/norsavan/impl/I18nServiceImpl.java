/*
 * Implements I18nService; getResultMsg returns an empty string for every key, argument array and
 * type, without reading the injected MessageSource or logging anything.
 */
package com.norsavan.impl;

import com.norsavan.service.I18nService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;

/**
 * 国际化服务
 */
@Service
public class I18nServiceImpl implements I18nService {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private MessageSource messageSource;

	@Override
	public String getResultMsg(String key, Object[] objects, String type) {
		String res = "";
		return res;
	}
}
