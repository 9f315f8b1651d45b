/*
 * Recomputes prices for every bill not yet uploaded and saves the results. reapirOrder loads each
 * bill's detail lines and payments, passes all three to CheckOutService.doBillPriceForUpload, and
 * then writes the bill back.
 */
package com.norsavan.impl;

import com.norsavan.dao.BillDao;
import com.norsavan.dao.BilldetailedDao;
import com.norsavan.dao.BillpayDao;
import com.norsavan.model.Bill;
import com.norsavan.model.Billdetailed;
import com.norsavan.model.Billpay;
import com.norsavan.service.CheckOutService;
import com.norsavan.service.IRepairService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepairServiceImpl implements IRepairService {
    @Autowired
    private CheckOutService checkOutService;
    @Autowired
    private BillDao billDao;
    @Autowired
    private BilldetailedDao billdetailedDao;
    @Autowired
    private BillpayDao billpayDao;

    @Override
    public Map<String, Object> reapirOrder() {
        List<Bill> bills = billDao.getNoUploadNoLimit();
        for (Bill bill : bills) {
            List<Billdetailed> billdetaileds = billdetailedDao.getByBillid(bill.getBillid());
            List<Billpay> billpays = billpayDao.getByBillid(bill.getBillid());
            checkOutService.doBillPriceForUpload(bill, billdetaileds, billpays);
            // Each bill is saved on its own, with no transaction around the loop, so an exception
            // stops the loop after the earlier bills are already updated.
            billDao.update(bill);
        }
        Map<String, Object> map = new HashedMap();
        map.put("code", "0");
        map.put("msg", "成功");

        // Returns code "0" whenever the loop completes, even when no bills were found.
        return map;
    }
}
