/*
 * Calls the delete and insert methods of several record services and checks both their return
 * codes and the rows left behind. The codes checked are 99 for an unknown id, a separate code for
 * each refusal, and 1 for success. Rows with isdownload 0 are removed together with their link
 * rows. Rows with isdownload 1 stay and get status 2, or isdelete 1 for rounding rules. Fixtures
 * use ids 4200-4299 or names and numbers starting with T4, and clean removes them only after each
 * test.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norsavan.JobTest;
import com.norsavan.impl.AccountaccuracyServiceImpl;
import com.norsavan.impl.DictionaryServiceImpl;
import com.norsavan.impl.MerchantsorgstatusServiceImpl;
import com.norsavan.impl.OgnbasestationServiceImpl;
import com.norsavan.impl.OrganizationstypeServiceImpl;
import com.norsavan.impl.PeriodschemetimeServiceImpl;
import com.norsavan.impl.PowergroupServiceImpl;
import com.norsavan.model.Dictionary;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Periodschemetime;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The "maintain X records" jobs whose services keep rules: duplicate numbers, records in use, and
 * records already sent down (isdownload 1), which are only marked deleted.
 */
class RecordRulesJobTest extends JobTest {

    @Autowired
    private DictionaryServiceImpl dictionaryService;
    @Autowired
    private PowergroupServiceImpl powergroupService;
    @Autowired
    private AccountaccuracyServiceImpl accountaccuracyService;
    @Autowired
    private OgnbasestationServiceImpl ognbasestationService;
    @Autowired
    private OrganizationstypeServiceImpl organizationstypeService;
    @Autowired
    private PeriodschemetimeServiceImpl periodschemetimeService;
    @Autowired
    private MerchantsorgstatusServiceImpl merchantsorgstatusService;

    @AfterEach
    void clean() {
        // clean covers the service-made rows too: the inserted dictionary entry by its T4 number
        // and the period scheme by name. Store 1's row is not created here, so only its otid link
        // is reset.
        jdbc.update("DELETE FROM dictionary WHERE dnid BETWEEN 4200 AND 4299 OR dnno LIKE 'T4%'");
        jdbc.update("DELETE FROM practice WHERE practiceid = 4200");
        jdbc.update("DELETE FROM dictionarybrand WHERE dnid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM menudishescost WHERE dnid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM powergroup WHERE pgid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM usergroup WHERE pgid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM groupprivilege WHERE pgid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM accountaccuracy WHERE accountaccuracyid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM ognaccountaccuracy WHERE accountaccuracyid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM ognbasestation WHERE basestationid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM organizationstype WHERE rtid BETWEEN 4200 AND 4299");
        jdbc.update("UPDATE organizations SET otid = NULL WHERE otid BETWEEN 4200 AND 4299");
        jdbc.update("DELETE FROM periodschemetime WHERE pstname LIKE 'T4%'");
        jdbc.update("DELETE FROM daycarryover WHERE daycarryovername LIKE 'T4%' OR daycarryoverid = 4290");
        jdbc.update("DELETE FROM ognperiodscheme WHERE ognid = 4201");
        jdbc.update("DELETE FROM orgdaycarryover WHERE ognid = 4201");
    }

    /** Dictionary: a practice number already used is refused (4); delete keeps its order of checks. */
    @Test
    void dictionaryRecords() {
        // The practice table already holds number T4P1, so a type 3 dictionary entry with that
        // number is expected to be refused with 4 and not written.
        jdbc.update("INSERT INTO practice (practiceid, practiceno, practicename) VALUES (4200, 'T4P1', 'T4 辣')");
        Dictionary practice = new Dictionary();
        practice.setDntype(3);
        practice.setDnno("T4P1");
        practice.setDnname("T4 辣");
        assertEquals(4, dictionaryService.insert(practice));
        assertEquals(0, count("SELECT COUNT(*) FROM dictionary WHERE dnno = 'T4P1'"));
        practice.setDnno("T4P2");
        // With a free number the insert returns 1 and writes the generated dnid back into
        // practice.
        assertEquals(1, dictionaryService.insert(practice));
        assertEquals("T4P2", dictionaryService.get(practice.getDnid()).getDnno());

        assertEquals(99, dictionaryService.delete(4299));
        // an area with an enabled sub-area stays (4); a stopped area stays (3)
        jdbc.update("INSERT INTO dictionary (dnid, dnname, dntype, fatherid, status, isdownload) VALUES "
                + "(4201, 'T4 区域', 1, 0, 0, 0), (4202, 'T4 子区域', 1, 4201, 0, 0), (4203, 'T4 停用区域', 1, 0, 1, 0)");
        // 4201 has an enabled sub-area (4202) and answers 4; 4203 has status 1 and answers 3.
        assertEquals(4, dictionaryService.delete(4201));
        assertEquals(3, dictionaryService.delete(4203));
        // a unit that menu dish costs use stays (5)
        jdbc.update("INSERT INTO dictionary (dnid, dnname, dntype, fatherid, status, isdownload) VALUES (4204, 'T4 份', 2, 0, 0, 0)");
        jdbc.update("INSERT INTO menudishescost (dnid, dishesid) VALUES (4204, 4204)");
        // Unit 4204 is used by menudishescost, so its delete answers 5.
        assertEquals(5, dictionaryService.delete(4204));
        // an entry not yet sent down goes with its brand links; one sent down is marked deleted
        jdbc.update("INSERT INTO dictionary (dnid, dnname, dntype, fatherid, status, isdownload) VALUES "
                + "(4205, 'T4 原因', 4, 0, 0, 0), (4206, 'T4 原因2', 4, 0, 0, 1)");
        jdbc.update("INSERT INTO dictionarybrand (dnid, brandid) VALUES (4205, 1), (4206, 1)");
        // 4205 (isdownload 0) is removed, while 4206 (isdownload 1) stays with status 2. Both
        // return 1, and the brand links of both are gone.
        assertEquals(1, dictionaryService.delete(4205));
        assertNull(dictionaryService.get(4205));
        assertEquals(1, dictionaryService.delete(4206));
        assertEquals(2, count("SELECT status FROM dictionary WHERE dnid = 4206"));
        assertEquals(0, count("SELECT COUNT(*) FROM dictionarybrand WHERE dnid IN (4205, 4206)"));
        // The refused entries 4201-4204 must all still exist.
        assertEquals(4, count("SELECT COUNT(*) FROM dictionary WHERE dnid IN (4201, 4202, 4203, 4204)"));
    }

    /** Permission group: a group that users belong to is kept (-1); one with status 1 keeps its row and privileges (4). */
    @Test
    void powergroupDelete() {
        jdbc.update("INSERT INTO powergroup (pgid, pgno, pgname, status, isdownload) VALUES "
                + "(4201, 'T41', 'T4 收银', 0, 0), (4202, 'T42', 'T4 经理', 1, 0), (4203, 'T43', 'T4 服务', 0, 0), (4204, 'T44', 'T4 下发', 0, 1)");
        jdbc.update("INSERT INTO usergroup (epid, pgid) VALUES (4201, 4201)");
        jdbc.update("INSERT INTO groupprivilege (pgid, pvid) VALUES (4201, 1), (4202, 1), (4203, 1)");
        // 4201 belongs to a user, so delete answers -1 and its privilege stays.
        assertEquals(-1, powergroupService.delete(4201));
        assertEquals(1, count("SELECT COUNT(*) FROM groupprivilege WHERE pgid = 4201"));
        // 4202 has status 1, so delete answers 4 and neither the group nor its privilege is
        // removed.
        assertEquals(4, powergroupService.delete(4202));
        assertEquals(1, count("SELECT COUNT(*) FROM powergroup WHERE pgid = 4202"));
        assertEquals(1, count("SELECT COUNT(*) FROM groupprivilege WHERE pgid = 4202"));
        // 4203 is removed with its privileges; 4204 has isdownload 1, so it stays with status 2.
        assertEquals(1, powergroupService.delete(4203));
        assertNull(powergroupService.get(4203));
        assertEquals(0, count("SELECT COUNT(*) FROM groupprivilege WHERE pgid = 4203"));
        assertEquals(1, powergroupService.delete(4204));
        assertEquals(2, count("SELECT status FROM powergroup WHERE pgid = 4204"));
    }

    /** Rounding rule: its store links go; a rule sent down is only flagged isdelete. */
    @Test
    void accountaccuracyDelete() {
        jdbc.update("INSERT INTO accountaccuracy (accountaccuracyid, isdownload, platformtype, jejdvalue) VALUES (4201, 0, 1, 2), (4202, 1, 1, 2)");
        jdbc.update("INSERT INTO ognaccountaccuracy (accountaccuracyid, ognid) VALUES (4201, 1), (4202, 1)");
        // Rule 4201 (isdownload 0) is removed. Rule 4202 (isdownload 1) stays with isdelete 1. The
        // store links of both are removed.
        assertEquals(1, accountaccuracyService.delete(4201));
        assertNull(accountaccuracyService.get(4201));
        assertEquals(1, accountaccuracyService.delete(4202));
        assertEquals(1, count("SELECT isdelete FROM accountaccuracy WHERE accountaccuracyid = 4202"));
        assertEquals(0, count("SELECT COUNT(*) FROM ognaccountaccuracy WHERE accountaccuracyid IN (4201, 4202)"));
    }

    /** Station: deleting marks that station (status 2) and no other; an unknown id answers 99. */
    @Test
    void ognbasestationDelete() {
        // Two stations of store 1, so the second row shows that delete touches only the id given.
        jdbc.update("INSERT INTO ognbasestation (basestationid, basestationno, ognid, status) VALUES (4201, 'T401', 1, 0), (4202, 'T402', 1, 0)");
        assertEquals(99, ognbasestationService.delete(4299));
        assertEquals(1, ognbasestationService.delete(4201));
        assertEquals(2, count("SELECT status FROM ognbasestation WHERE basestationid = 4201"));
        assertEquals(0, count("SELECT status FROM ognbasestation WHERE basestationid = 4202"));
    }

    /** Store type: a type that a store uses stays (2); one sent down is marked deleted. */
    @Test
    void organizationstypeDelete() {
        jdbc.update("INSERT INTO organizationstype (rtid, otno, otname, isdownload) VALUES (4201, 'T41', 'T4 直营', 0), (4202, 'T42', 'T4 加盟', 0), (4203, 'T43', 'T4 联营', 1)");
        // Store 1 is linked to type 4201, so deleting it answers 2. 4202 is unused and removed.
        // 4203 has isdownload 1 and stays with status 2.
        jdbc.update("UPDATE organizations SET otid = 4201 WHERE ognid = 1");
        assertEquals(99, organizationstypeService.delete(4299));
        assertEquals(2, organizationstypeService.delete(4201));
        assertEquals(1, organizationstypeService.delete(4202));
        assertNull(organizationstypeService.get(4202));
        assertEquals(1, organizationstypeService.delete(4203));
        assertEquals(2, count("SELECT status FROM organizationstype WHERE rtid = 4203"));
    }

    /** Period scheme: kept with its day carry-over (same id), its number as three digits, and its store links. */
    @Test
    void periodschemetimeRecords() {
        // a day carry-over numbered apart from the schemes
        jdbc.update("INSERT INTO daycarryover (daycarryoverid, daycarryovername) VALUES (4290, 'T4 日结')");
        Periodschemetime scheme = new Periodschemetime();
        scheme.setPstno("7");
        scheme.setPstname("T4 方案");
        scheme.setDayvalue("05:00");
        scheme.setOgnid(Arrays.asList(4201));
        // The scheme's store list has one store, 4201. Insert is expected to write the generated
        // pstid back into the scheme and create a day carry-over with that same id.
        assertEquals(1, periodschemetimeService.insert(scheme));
        int pstid = scheme.getPstid();
        Map<String, Object> day = jdbc.queryForMap("SELECT * FROM daycarryover WHERE daycarryoverid = ?", pstid);
        // The number is zero-padded to three digits: "7" becomes "007", and after the update "12"
        // becomes "012". The padded form is also what the scheme itself stores.
        assertEquals("007", day.get("daycarryoverno"));
        assertEquals("T4 方案", day.get("daycarryovername"));
        assertEquals(1, count("SELECT COUNT(*) FROM ognperiodscheme WHERE pstid = " + pstid + " AND ognid = 4201"));
        assertEquals(1, count("SELECT COUNT(*) FROM orgdaycarryover WHERE daycarryoverid = " + pstid + " AND ognid = 4201"));
        assertEquals("007", periodschemetimeService.get(pstid).getPstno());

        scheme.setPstno("12");
        scheme.setPstname("T4 方案2");
        scheme.setDayvalue("06:00");
        // The update is expected to rewrite the day carry-over's number and dayvalue along with
        // the scheme.
        assertEquals(1, periodschemetimeService.update(scheme));
        day = jdbc.queryForMap("SELECT * FROM daycarryover WHERE daycarryoverid = ?", pstid);
        assertEquals("012", day.get("daycarryoverno"));
        assertEquals("06:00", day.get("dayvalue"));

        // Delete removes the scheme, its day carry-over and both store link tables.
        assertEquals(1, periodschemetimeService.delete(pstid));
        assertNull(periodschemetimeService.get(pstid));
        assertEquals(0, count("SELECT COUNT(*) FROM daycarryover WHERE daycarryoverid = " + pstid));
        assertEquals(0, count("SELECT COUNT(*) FROM ognperiodscheme WHERE pstid = " + pstid));
        assertEquals(0, count("SELECT COUNT(*) FROM orgdaycarryover WHERE daycarryoverid = " + pstid));
    }

    /** Store sync status: one row per kind, kept and read by its type (1, 2 ...). */
    @Test
    void merchantsorgstatusByType() {
        // Type 4251 is not covered by clean, so it is cleared here before the insert and again in
        // the finally block.
        jdbc.update("DELETE FROM merchantsorgstatus WHERE type = 4251");
        Merchantsorgstatus status = new Merchantsorgstatus();
        status.setType(4251);
        status.setOrgstatus(1);
        status.setPaytime("2024-04-04");
        try {
            assertEquals(1, merchantsorgstatusService.insert(status));
            assertEquals("2024-04-04", merchantsorgstatusService.get(4251).getPaytime());
        } finally {
            jdbc.update("DELETE FROM merchantsorgstatus WHERE type = 4251");
        }
    }

    /**
     * queryForObject throws when no row matches. Reading a status this way therefore also checks
     * that the row still exists.
     */
    private int count(String sql) {
        return jdbc.queryForObject(sql, Integer.class);
    }
}
