/*
 * Seeds a cashier shift and printers with AddedTypesData, then calls the cashier print service
 * directly and the manager inspection through BillshiftService. The first test writes known in and
 * out times into the shift row and loads the shift and cashier through their DAOs. It then checks
 * the returned summary and the closeshiftinfo text in the queued tasks' head JSON. The second test
 * sets ecotype 0 in parametersetting and checks that the day summary's takeaway fields are all
 * zero.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.BusinessSummaryBean;
import com.norsavan.bean.PaymentReq;
import com.norsavan.bean.PrintShiftScheduleBean;
import com.norsavan.dao.BillshiftDao;
import com.norsavan.dao.UserinfoDao;
import com.norsavan.impl.PrintCashierTaskServiceImpl;
import com.norsavan.model.Billshift;
import com.norsavan.model.ManagerInspect;
import com.norsavan.model.Userinfo;
import com.norsavan.service.BillshiftService;
import com.norsavan.service.CacheService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The cashier's shift reports print the shift's opening and closing times; the manager's business
 * summary of a day counts takeaway as nothing when the store takes none.
 */
class ShiftReportTimesJobTest extends JobTest {

    @Autowired
    private PrintCashierTaskServiceImpl printCashierTaskService;
    @Autowired
    private BillshiftService billshiftService;
    @Autowired
    private BillshiftDao billshiftDao;
    @Autowired
    private UserinfoDao userinfoDao;
    @Autowired
    private CacheService cacheService;

    @Test
    void shiftReportsPrintTheShiftsTimes() throws Exception {
        // The loop below reads tasks by the two pibguid values given here, 21 and 5.
        AddedTypesData data = new AddedTypesData(jdbc).shift().printer("21", "5");
        // A closed shift (active 1) with set times, so the report text can be compared exactly.
        jdbc.update("UPDATE billshift SET active = 1, intime = '2026-03-01 09:00:00', outtime = '2026-03-01 17:30:00' WHERE useepid = ?",
                AddedTypesData.CASHIER_ID);
        Billshift shift = billshiftDao.get(jdbc.queryForObject("SELECT billshiftid FROM billshift WHERE useepid = ?", Integer.class,
                AddedTypesData.CASHIER_ID));
        Userinfo cashier = userinfoDao.getByEpno(AddedTypesData.CASHIER);
        PaymentReq cash = new PaymentReq();
        cash.setPmid(AddedTypesData.CASH);
        cash.setChackamount(80.0);

        // Called with an empty IP, and only the returned bean's start time is checked. The next
        // two calls pass the computer IP, and the loop reads the tasks they queue.
        PrintShiftScheduleBean summary = printCashierTaskService.printShiftPayment(shift, cashier, cacheService.getOrganizations(), "", Arrays.asList(cash));
        assertEquals("2026-03-01 09:00:00", summary.getStarttime());
        printCashierTaskService.printShiftPayment(shift, cashier, cacheService.getOrganizations(), AddedTypesData.IP, Arrays.asList(cash));
        printCashierTaskService.printShiftPaymentMing(shift, cashier, cacheService.getOrganizations(), AddedTypesData.IP, 0, new ArrayList<>(), 0);
        for (String pibguid : new String[]{"21", "5"}) {
            // Takes the first task of each type and reads closeshiftinfo from its headdata JSON.
            String info = JSON.parseObject((String) data.tasks(pibguid).get(0).get("headdata")).getString("closeshiftinfo");
            // For the closing time only the tail '班时间:' of the label is matched, followed by the
            // out time.
            assertTrue(info.contains("开班时间:2026-03-01 09:00:00") && info.contains("班时间:2026-03-01 17:30:00"), info);
        }
    }

    @Test
    void managerInspectionWithoutTakeaway() throws Exception {
        new AddedTypesData(jdbc).shift();
        // Sets ecotype 0 on every parametersetting row, not only the store's.
        jdbc.update("UPDATE parametersetting SET ecotype = 0");
        // An empty request map; only the first entry of the returned list is read.
        Map<String, Object> res = billshiftService.getManagerInspect(new HashMap<>());
        assertEquals("0", res.get("code"));
        BusinessSummaryBean bsb = ((List<ManagerInspect>) res.get("list")).get(0).getBsb();
        // The five takeaway fields are formatted strings: amounts with two decimals, and the bill
        // count as a plain integer.
        assertEquals("0.00|0.00|0.00|0|0.00", String.join("|", bsb.getWmtotalconsumes(), bsb.getWmtotalamount(),
                bsb.getWmexcellent(), bsb.getWmbillcounts(), bsb.getWmbillavg()));
        // With no takeaway, the dine-in total equals the overall total.
        assertEquals(bsb.getTotalamount(), bsb.getMdtotalamount());
    }
}
