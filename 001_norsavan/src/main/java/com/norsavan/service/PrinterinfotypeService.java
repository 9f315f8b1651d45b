/*
 * Declares CRUD, enable and disable, and a search for Printerinfotype records keyed by a pitguid
 * string.
 */
package com.norsavan.service;

import com.norsavan.model.Printerinfotype;
import java.util.List;

public interface PrinterinfotypeService {

    Printerinfotype get(String pitguid);

    List<Printerinfotype> getAll();

    int insert(Printerinfotype printerinfotype);

    int insertSelective(Printerinfotype printerinfotype);

    int update(Printerinfotype printerinfotype);

    int updateSelective(Printerinfotype printerinfotype);

    int setEnable(String pitguid);

    int setDisable(String pitguid);

    int delete(String pitguid);

    /**
     * search takes pitguid as an int here, although get, setEnable, setDisable and delete take it
     * as a String.
     */
    List<Printerinfotype> search(int status, int pitguid);
}
