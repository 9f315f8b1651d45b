/*
 * Reads printer devices through PrinterdeviceDao. Both list methods wrap their results in the
 * shared response map: code "0", a msg map whose only key is the success text, and list. The
 * local-host lookup instead returns a single device or null.
 */
package com.norsavan.impl;

import com.norsavan.common.HttpClientUtils;
import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfotypedishesDao;
import com.norsavan.model.Printerdevice;
import com.norsavan.service.PrinterdeviceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PrinterdeviceServiceImpl implements PrinterdeviceService {
    Logger logger = LoggerFactory.getLogger(PrinterdeviceServiceImpl.class);

    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfotypedishesDao printerinfotypedishesDao;

    @Override
    public Map<String, Object> getListByIp(List<String> computerip) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Printerdevice> totallist = new ArrayList<>();
        List<Printerdevice> list = new ArrayList<>();
        // Devices for each IP are appended in input order, so a repeated IP adds its devices
        // again. A null or empty IP list still returns the success map, with an empty list.
        if (computerip != null && computerip.size() > 0) {
            for (String s : computerip) {
                list = printerdeviceDao.getListByIp(s);
                totallist.addAll(list);
            }
        }
        resultMap.put("code", "0");
        resultMap.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        resultMap.put("list", totallist);
        return resultMap;
    }

    @Override
    public Map<String, Object> getPrinterDeviceIp() {
        Map<String, Object> map = new HashMap<>();

        map.put("code", "0");
        map.put("msg", new HashedMap() {{
            put("Successfuloperation!", null);
        }});
        map.put("list", printerdeviceDao.getPrinterDeviceIp());

        return map;
    }

    /**
     * Returns the first printer device bound to this machine's IP address, or null when none is.
     */
    @Override
    public Printerdevice getLoaclHostPrinterDevice() {
        //本机IP绑定的打印设备，取第一台
        List<Printerdevice> list = printerdeviceDao.getListByIp(HttpClientUtils.getLocalIp());
        // A null result and an empty result both give null, so callers need only one check. Any
        // devices after the first are ignored.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }
}
