package com.norsavan.service.feie;

import com.norsavan.model.Printerdevice;
import com.norsavan.model.Takeoutfoodbill;

/**
 * Prints slips on Feie cloud printers (printerdevice pdtype 4) and keeps the slips the cloud did
 * not take as exception records, which the POS lists and reprints.
 */
public interface IFeiePrinterService {

    /**
     * 删除该日期（yyyy-MM-dd）的异常打印记录
     */
    void deleteByDate(String date);

    /**
     * 补打异常打印记录
     *
     * @param id 异常记录id（fdi_id）
     */
    void rePrinter(Long id);

    /**
     * 打印外卖退单单据
     */
    void printBackBill(Printerdevice printerdevice, Takeoutfoodbill takeoutfoodbill);
}
