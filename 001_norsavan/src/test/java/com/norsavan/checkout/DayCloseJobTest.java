/*
 * Drives CarryOverDateServiceImpl.endBusiness and the two logistics day-end entry points. The
 * close test inserts its own open business-day record and deletes it in finally. The refusal test
 * leaves an open bill on a table and expects every check call to answer code 1 with a message
 * naming unpaidbill. Once logistics is not connected, the logistics day-end calls still answer 0.
 */
package com.norsavan.checkout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.norsavan.JobTest;
import com.norsavan.impl.CarryOverDateServiceImpl;
import com.norsavan.impl.LogisticsServiceImpl;

/**
 * Closing the business day (日结): the checks refuse while a bill is unpaid; the close ends the
 * open business-day record.
 */
class DayCloseJobTest extends JobTest {

    @Autowired
    private CarryOverDateServiceImpl carryOverDateService;
    @Autowired
    private LogisticsServiceImpl logisticsService;

    /**
     * isend 1 asks for the close itself and isend 0 only for the checks; id names the business-day
     * record.
     */
    private static Map<String, Object> dayReq(int isend, String id) {
        Map<String, Object> req = new HashMap<>();
        req.put("isend", isend);
        req.put("id", id);
        req.put("epno", Rows.EPNO);
        return req;
    }

    @Test
    void closeTheBusinessDay() throws Exception {
        new Rows(jdbc).staff();
        // Deleted first as well, so a run that failed before its finally cannot leave the insert
        // below colliding on the same id.
        jdbc.update("DELETE FROM dayoverdate WHERE id = '2041'");
        // Status 0 is an open record; status 1 is what the close must leave.
        jdbc.update("INSERT INTO dayoverdate (id, paydate, starttime, status) VALUES ('2041', '2000-01-01', '2000-01-01 08:00:00', 0)");
        try {
            Map<String, Object> result = carryOverDateService.endBusiness(dayReq(1, "2041"));

            assertEquals("0", result.get("code"), String.valueOf(result));
            Map<String, Object> day = jdbc.queryForMap("SELECT * FROM dayoverdate WHERE id = '2041'");
            assertEquals(1, day.get("status"));
            // The close stamps an end time on the record.
            assertEquals(false, day.get("endtime") == null);
        } finally {
            jdbc.update("DELETE FROM dayoverdate WHERE id = '2041'");
        }
    }

    @Test
    void theChecksRefuseWhileABillIsUnpaid() throws Exception {
        Rows rows = new Rows(jdbc).staff().table(2042, "T2042");
        rows.bill("2042", 2042, "T2042", 2).line("2042", 2042, "D2042", 1, 30);

        // The check refuses even with no record id given.
        assertEquals("1", carryOverDateService.endBusiness(dayReq(0, null)).get("code"));
        // With a record id, the refusal says why: the open bill seeded above is still unpaid.
        Map<String, Object> result = carryOverDateService.endBusiness(dayReq(0, "2042"));
        assertEquals("1", result.get("code"));
        assertEquals(true, result.get("msg").toString().contains("unpaidbill"), String.valueOf(result));
        // The logistics service runs the same unpaid-bill check when called with flag 0.
        Map<String, Object> logistics = logisticsService.logisticsdayend(0, Rows.EPNO);
        assertEquals("1", logistics.get("code"));
        assertEquals(true, logistics.get("msg").toString().contains("unpaidbill"), String.valueOf(logistics));
        // 未对接物流：日结无需上报
        assertEquals("0", carryOverDateService.logisticsdayend(dayReq(1, "2042")).get("code"));
        assertEquals("0", logisticsService.logisticsdayend(1, Rows.EPNO).get("code"));
    }
}
