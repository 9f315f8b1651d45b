package com.norsavan.common;

import org.springframework.stereotype.Component;

/**
 * Object keys of the store's files on OMP OSS, as MessageFormat patterns with {0} = merchant
 * (tenancy) id, {1} = brand id and {2} = store id.
 */
@Component
public class BaseModelInfo {

	/**
	 * 导航栏文件路径
	 */
	public String getNavigationbarPath() {
		return "{0}/{1}/{2}/navigationbar.json";
	}
}
