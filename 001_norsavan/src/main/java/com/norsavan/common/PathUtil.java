package com.norsavan.common;

/**
 * Addresses of the head-office servers, the store's install folder and version, read from
 * application.properties through ConfUtil. Every address defaults to this machine. The base URLs
 * end with "/", because the callers append their paths to them; the web and gateway URLs contain
 * "/pzca", which the callers cut at.
 */
public class PathUtil {

	/**
	 * 总部web地址，如 http://127.0.0.1:18080/pzca/
	 */
	public static String getWebUrl() {
		return ConfUtil.getString("web.url", "http://127.0.0.1:18080/pzca/");
	}

	/**
	 * 总部网关地址（websocket地址由此去掉http://得到）
	 */
	public static String getGatewayUrl() {
		return ConfUtil.getString("gateway.url", "http://127.0.0.1:18081/pzca/");
	}

	/**
	 * 门店服务版本号 x.y.z（含"x"表示开发版本）
	 */
	public static String getApiVersion() {
		return ConfUtil.getString("api.version", "1.0.0");
	}

	/**
	 * 门店安装目录（授权文件、升级包所在目录），以/结尾
	 */
	public static String getLicenseUrl() {
		return ConfUtil.getString("license.url", "./data/");
	}

	/**
	 * 订单中心地址
	 */
	public static String getPZOrderPlatformUrl() {
		return ConfUtil.getString("pz.order-platform.url", "http://127.0.0.1:18082/");
	}

	/**
	 * 门店接口地址（norsavan.do、compare.do）
	 */
	public static String getPZAPIUrl() {
		return ConfUtil.getString("pz.api.url", "http://127.0.0.1:18083/");
	}

	/**
	 * 微信点餐地址
	 */
	public static String getWxdcUrl() {
		return ConfUtil.getString("wxdc.url", "http://127.0.0.1:18084/wxdc/");
	}

	/**
	 * 微信小程序点餐地址
	 */
	public static String getWxdcSmallUrl() {
		return ConfUtil.getString("wxdc.small.url", "http://127.0.0.1:18084/wxdcsmall/");
	}

	/**
	 * 扫付下单平台地址
	 */
	public static String getOrderPlatformUrl() {
		return ConfUtil.getString("order-platform.url", "http://127.0.0.1:18082/orderplatform/");
	}

	/**
	 * OMP云中台地址
	 */
	public static String getOmpUrl() {
		return ConfUtil.getString("omp.url", "http://127.0.0.1:18085/");
	}

	/**
	 * OMP接口JWT签名密钥
	 */
	public static String getOmpSecretKey() {
		String key = ConfUtil.getString("omp.secret-key", "");
		if (key == null || key.isEmpty()) {
			throw new IllegalStateException("omp.secret-key is not configured");
		}
		return key;
	}

	/**
	 * 本服务器IP（云中台模式下按此过滤预打印记录），空为不区分
	 */
	public static String getOmpApiServerIp() {
		return ConfUtil.getString("omp.api-server-ip", "");
	}

	/**
	 * 总部后付websocket地址模板，{0}为门店sid，{1}为商户id
	 */
	public static String getLaterPayWs() {
		return ConfUtil.getString("laterpay.ws", "ws://127.0.0.1:18086/laterpay?sid={0}&merchantId={1}");
	}

	/**
	 * 主备类型：master、slave，空为不启用主备
	 */
	public static String getHATYPE() {
		return ConfUtil.getString("ha.type", "");
	}

	/**
	 * 辅屏默认广告图片地址
	 */
	public static String getBaseAdvertisingimg() {
		return ConfUtil.getString("advertising.base-img", "http://127.0.0.1:18080/pzca/images/advertising.jpg");
	}
}
