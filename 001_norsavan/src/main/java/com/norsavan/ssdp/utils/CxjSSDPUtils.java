package com.norsavan.ssdp.utils;

import com.norsavan.common.ConfUtil;

/**
 * Address of the CXJ KDS/PMS box. kdsServerIp is the box's base address without a trailing '/',
 * read from the setting kds.cxj.url; callers append the interface path (/order/sync/index,
 * /api/print_service/index, /api/print_rawdata/index).
 */
public class CxjSSDPUtils {

    public static String kdsServerIp = ConfUtil.getString("kds.cxj.url", "http://127.0.0.1:18092");
}
