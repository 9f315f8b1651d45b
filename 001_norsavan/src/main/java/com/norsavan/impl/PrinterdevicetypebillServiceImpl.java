/*
 * Serves printer device, type and bill assignments, and nearly every method passes straight
 * through to PrinterdevicetypebillDao. getByPdguid is the one with its own logic: any assignment
 * whose bill id is numerically above 40 gets the bill id that the relation table pairs with it.
 * searchPage writes the paging fields into the conditions map and records the total on the pager
 * before it fetches the page, all in a new transaction.
 */
package com.norsavan.impl;

import com.norsavan.common.DataPager;
import com.norsavan.dao.PrinterdevicetypebillDao;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Printerdevicetypebill;
import com.norsavan.model.Printerinfobill;
import com.norsavan.model.Printerinfobillrelation;
import com.norsavan.model.Printerinfotype;
import com.norsavan.service.PrinterdevicetypebillService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PrinterdevicetypebillServiceImpl implements PrinterdevicetypebillService {
    @Autowired
    private PrinterdevicetypebillDao printerdevicetypebillDao;

    @Override
    public List<Printerdevicetypebill> getByPdguid(String pdguid, String pitguid) {
        // The whole relation table is loaded once and then searched in memory for each assignment.
        List<Printerinfobillrelation> printerinfobillrelations = printerdevicetypebillDao.getPrinterinfobillrelations();
        List<Printerdevicetypebill> printerdevicetypebills = new ArrayList<>();
        printerdevicetypebills = printerdevicetypebillDao.getByPdguid(pdguid, pitguid);
        String pibguid = "";
        for (Printerdevicetypebill printerdevicetypebill : printerdevicetypebills) {
            // Every pibguid must parse as an integer, or Integer.valueOf throws
            // NumberFormatException. For an id such as "47", the relations are filtered for a
            // pibguid58 equal to "47", and the first match's pibguid replaces the value on the
            // same object. If no relation matches, get(0) throws IndexOutOfBoundsException. Ids of
            // 40 or below are left unchanged.
            if (Integer.valueOf(printerdevicetypebill.getPibguid()) > 40) {
                pibguid = printerinfobillrelations.stream().filter(i -> i.getPibguid58().equals(printerdevicetypebill.getPibguid())).map(j -> j.getPibguid()).collect(Collectors.toList()).get(0);
                printerdevicetypebill.setPibguid(pibguid);
            }
        }
        return printerdevicetypebills;
    }

    @Override
    public List<Printerdevice> getPrinterdeviceByPdguid(String pdguid) {
        return printerdevicetypebillDao.getPrinterdeviceByPdguid(pdguid);
    }

    @Override
    public List<Printerdevicetypebill> getByPitguid(String pitguid) {
        return printerdevicetypebillDao.getByPitguid(pitguid);
    }

    @Override
    public List<Printerinfotype> getPrinterinfotypeByPitguid(String pitguid) {
        return printerdevicetypebillDao.getPrinterinfotypeByPitguid(pitguid);
    }

    @Override
    public List<Printerdevicetypebill> getByPibguid(String pibguid) {
        return printerdevicetypebillDao.getByPibguid(pibguid);
    }

    @Override
    public List<Printerinfobill> getPrinterinfobillByPibguid(String pibguid) {
        return printerdevicetypebillDao.getPrinterinfobillByPibguid(pibguid);
    }

    /**
     * 获取所有Printerdevicetypebill对象
     *
     * @return List<Printerdevicetypebill>
     */
    @Override
    public List<Printerdevicetypebill> getAll() {
        return printerdevicetypebillDao.getAll();
    }

    /**
     * 增加Printerdevicetypebill对象
     *
     * @param printerdevicetypebill printerdevicetypebill
     * @return int
     */
    @Override
    public int insert(Printerdevicetypebill printerdevicetypebill) {
        return printerdevicetypebillDao.insert(printerdevicetypebill);
    }

    /**
     * 增加Printerdevicetypebill对象（不为空字段）
     *
     * @param printerdevicetypebill printerdevicetypebill
     * @return int
     */
    @Override
    public int insertSelective(Printerdevicetypebill printerdevicetypebill) {
        return printerdevicetypebillDao.insertSelective(printerdevicetypebill);
    }

    /**
     * REQUIRES_NEW suspends any transaction the caller has. rowStart and pageSize are added to the
     * caller's map, and the count query and the page query both read them.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @Override
    public List<Printerdevicetypebill> searchPage(Map<String, Object> conditions, DataPager pager) {
        conditions.put("rowStart", pager.getStartRowIndex());
        conditions.put("pageSize", pager.getPageSize());
        int rowCount = printerdevicetypebillDao.searchPageCount(conditions);
        pager.setRowCount(rowCount);
        List<Printerdevicetypebill> list = printerdevicetypebillDao.searchPage(conditions);
        return list;
    }

    @Override
    public int searchPageCount(Map<String, Object> map) {
        return printerdevicetypebillDao.searchPageCount(map);
    }

    @Override
    public int updateBatch(List<Printerdevicetypebill> printerdevicetypebill) {
        return printerdevicetypebillDao.updateBatch(printerdevicetypebill);
    }

    /**
     * Runs the batch insert in a transaction, so a runtime exception from the DAO rolls it back.
     */
    @Transactional
    @Override
    public int insertBatch(List<Printerdevicetypebill> printerdevicetypebill) {
        return printerdevicetypebillDao.insertBatch(printerdevicetypebill);
    }

    @Override
    public int delete(String pdguid) {
        return printerdevicetypebillDao.delete(pdguid);
    }

    @Override
    public List<Printerdevicetypebill> getPrinterdevicetypebill(Printerdevicetypebill printerdevicetypebill){
        return printerdevicetypebillDao.getPrinterdevicetypebill(printerdevicetypebill);
    }
}
