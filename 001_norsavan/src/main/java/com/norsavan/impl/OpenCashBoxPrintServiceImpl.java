/*
 * Handles a cash-box open request for one computer by turning the printer bills configured under
 * type 25 into Printerinfo rows for the printer devices bound to that computer's IP. Nothing is
 * printed directly here; each matching device yields one inserted Printerinfo record, and a null
 * bill list inserts nothing.
 */
package com.norsavan.impl;

import com.norsavan.dao.PrinterdeviceDao;
import com.norsavan.dao.PrinterinfoDao;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfo;
import com.norsavan.service.OpenCashBoxPrintService;
import com.norsavan.service.PrintCommonService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenCashBoxPrintServiceImpl implements OpenCashBoxPrintService {

    @Autowired
    private PrintCommonService printCommonService;
    @Autowired
    private PrinterdeviceDao printerdeviceDao;
    @Autowired
    private PrinterinfoDao printerinfoDao;

    @Override
    public void openCashBoxPrint(String computerIp) {
        List<Printerdevicetypebill> printerdevicetypebills = printCommonService.getPrinterDeviceTypeBill(25);
        if (printerdevicetypebills == null) {
            return;
        }
        // 遍历打印，判断哪些需要打印:
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            // A bill whose device GUID has no device registered for computerIp is skipped, so a
            // computer without a bound printer inserts nothing.
            Printerdevice printerdevice = printerdeviceDao.getByIpGuid(printerdevicetypebill.getPdguid(), computerIp);
            if (printerdevice == null) {
                continue;
            }
            Printerinfo printerinfo = PrintCommonServiceImpl.getPrinterInfo(printerdevice, printerdevicetypebill);
            printerinfoDao.insert(printerinfo);
        }
    }
}
