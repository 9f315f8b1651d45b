/*
 * Adds Printerdevice reads by guid and IP, by IP, and two argument-free lists, plus a status
 * update per ognid.
 */
package com.norsavan.dao;

import com.norsavan.model.Printerdevice;
import java.util.List;

public interface PrinterdeviceDao extends BaseDao<Printerdevice> {

    /**
     * pdguid binds first and computerip second, by position.
     */
    Printerdevice getByIpGuid(String pdguid, String computerip);

    void updateStatusByOgnid(Integer ognid, Integer status);

    List<Printerdevice> getListByIp(String computerip);

    List<Printerdevice> getForPzKds();

    List<Printerdevice> getPrinterDeviceIp();
}
