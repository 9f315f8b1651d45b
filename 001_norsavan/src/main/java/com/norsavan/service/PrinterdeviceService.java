/*
 * Declares printer device lookups by a list of computer IPs and of printer device IPs, plus
 * getLoaclHostPrinterDevice returning a single Printerdevice.
 */
package com.norsavan.service;

import com.norsavan.model.Printerdevice;
import java.util.List;
import java.util.Map;

public interface PrinterdeviceService {

    Map<String, Object> getListByIp(List<String> computerip);

    Map<String, Object> getPrinterDeviceIp();

    Printerdevice getLoaclHostPrinterDevice();
}
