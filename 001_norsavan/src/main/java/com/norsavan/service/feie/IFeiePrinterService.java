package com.norsavan.service.feie;

import com.norsavan.model.Printerdevice;
import com.norsavan.model.Takeoutfoodbill;

public interface IFeiePrinterService {

    void deleteByDate(String date);

    void rePrinter(Long arg0);

    void printBackBill(Printerdevice printerdevice, Takeoutfoodbill takeoutfoodbill);
}
