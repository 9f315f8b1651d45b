package com.norsavan.common;

/**
 * Default connection data for the property (mall) sales upload, used when the store has the
 * upload switched on but no property row of its own. Read once from the property.pro.* settings.
 */
public class UploadToPropertyUtil {

	//物业服务器地址
	public static final String PRO_URL = ConfUtil.getString("property.pro.url", "127.0.0.1");
	//物业FTP端口
	public static final String PRO_PORT = ConfUtil.getString("property.pro.port", "21");
	//物业用户名
	public static final String PRO_USER_NAME = ConfUtil.getString("property.pro.username", "");
	//物业密码
	public static final String PRO_USER_PASSWORD = ConfUtil.getString("property.pro.password", "");
	//物业分配的货号
	public static final String ITEM_CODE = ConfUtil.getString("property.pro.itemcode", "");
	//物业分配的店铺号
	public static final String STORE_CODE = ConfUtil.getString("property.pro.storecode", "");
}
