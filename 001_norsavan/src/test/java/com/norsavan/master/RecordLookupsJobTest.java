/*
 * Saves records through the services or plain SQL, then checks that each service's lookups find
 * them by store, number, name, computer, brand or group. All test rows use ids 11000-11999 or
 * numbers and names starting with i11, and clean deletes exactly those before and after each test.
 * merchantMonthValue works on the real merchants rows instead, and restores them in its own
 * finally block.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.JobTest;
import com.norsavan.bean.OgnBaseStationBean;
import com.norsavan.impl.DataBaseServiceImpl;
import com.norsavan.impl.DishespracticeServiceImpl;
import com.norsavan.impl.MerchantsServiceImpl;
import com.norsavan.impl.MonthcarryoverServiceImpl;
import com.norsavan.impl.OgnbasestationServiceImpl;
import com.norsavan.impl.OrganizationstypeServiceImpl;
import com.norsavan.impl.PowergroupServiceImpl;
import com.norsavan.model.Dishespractice;
import com.norsavan.model.Groupprivilege;
import com.norsavan.model.Merchants;
import com.norsavan.model.Monthcarryover;
import com.norsavan.model.Ognbasestation;
import com.norsavan.model.Organizationstype;
import com.norsavan.model.Powergroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The record jobs whose lookups read the columns the records were saved with (ids 11000-11999,
 * texts "i11..."): practices of a dish, the merchant's month value, stations of a
 * store and of a computer, organization types, month carry-over by brand, permission groups with
 * their privileges, and the database jobs' completion.
 */
class RecordLookupsJobTest extends JobTest {

    @Autowired
    private DishespracticeServiceImpl dishespracticeService;
    @Autowired
    private MerchantsServiceImpl merchantsService;
    @Autowired
    private OgnbasestationServiceImpl ognbasestationService;
    @Autowired
    private OrganizationstypeServiceImpl organizationstypeService;
    @Autowired
    private MonthcarryoverServiceImpl monthcarryoverService;
    @Autowired
    private PowergroupServiceImpl powergroupService;
    @Autowired
    private DataBaseServiceImpl dataBaseService;

    /**
     * Runs before each test as well as after, so rows left by a run that stopped midway are gone
     * before the fixed ids are inserted again. groupprivilege is cleared before powergroup because
     * its subquery finds the pgid through the group name.
     */
    @BeforeEach
    @AfterEach
    void clean() {
        jdbc.update("DELETE FROM dishes WHERE dishesid = 11010");
        jdbc.update("DELETE FROM dishespractice WHERE dishesid = 11010");
        jdbc.update("DELETE FROM ognbasestation WHERE ognid = 11034");
        jdbc.update("DELETE FROM organizationstype WHERE otno LIKE 'i11%'");
        jdbc.update("DELETE FROM monthcarryover WHERE brandid = 11012");
        jdbc.update("DELETE FROM groupprivilege WHERE pgid IN (SELECT pgid FROM powergroup WHERE pgname = 'i11 权限组')");
        jdbc.update("DELETE FROM powergroup WHERE pgname = 'i11 权限组'");
        jdbc.update("DELETE FROM databaseinfo WHERE epno = 'i11'");
    }

    /** A dish's practices come back with the dish and the practice they join. */
    @Test
    @SuppressWarnings("unchecked")
    void practicesOfADish() {
        // The dish row exists only so the lookup by dish number "i11D1" can reach the practices;
        // the practice ids must come back in the order 11011, 11012.
        jdbc.update("INSERT INTO dishes (dishesid, dishesno, dishesname) VALUES (11010, 'i11D1', 'i11 菜')");
        jdbc.update("INSERT INTO dishespractice (dishesid, practiceid, price, practicetype) VALUES (11010, 11011, 1.5, 1), (11010, 11012, 2.5, 1)");
        List<Dishespractice> list = (List<Dishespractice>) dishespracticeService.getPracticeByDishesno("i11D1").get("list");
        assertEquals(Arrays.asList(11011, 11012), list.stream().map(Dishespractice::getPracticeid).collect(Collectors.toList()));
        assertTrue(list.stream().allMatch(p -> p.getDishesid() == 11010));
    }

    /** The merchant's one row takes a new month value. */
    @Test
    void merchantMonthValue() {
        // If the merchants table is empty, a row with monthvalue 1 is inserted first so the update
        // has something to change.
        List<Merchants> before = merchantsService.getAll();
        if (before.isEmpty()) {
            Merchants merchants = new Merchants();
            merchants.setMonthvalue(1);
            assertEquals(1, merchantsService.insert(merchants));
        }
        Merchants merchants = new Merchants();
        merchants.setMonthvalue(11030);
        try {
            assertTrue(merchantsService.update(merchants) >= 1);
            assertEquals(11030, merchantsService.getMonthvalue());
        } finally {
            // The finally block restores state. It deletes all merchants rows if there were none,
            // otherwise it sets monthvalue on every row to the first saved row's value.
            if (before.isEmpty()) {
                jdbc.update("DELETE FROM merchants");
            } else {
                jdbc.update("UPDATE merchants SET monthvalue = ?", before.get(0).getMonthvalue());
            }
        }
    }

    /** Stations saved through the service are found by store, number and computer. */
    @Test
    void stationsOfAStore() {
        // Two stations for store 11034. Each computerip is "i11." plus its number, so each ip is
        // unique to one station.
        for (String no : new String[] {"i1101", "i1102"}) {
            Ognbasestation station = new Ognbasestation();
            station.setBasestationno(no);
            station.setOgnid(11034);
            station.setStatus(0);
            station.setComputerip("i11." + no);
            assertEquals(1, ognbasestationService.insert(station));
        }
        assertEquals(2, ognbasestationService.getByOgnid(11034).size());
        Map<String, Object> taken = new HashMap<>();
        taken.put("ognid", 11034);
        taken.put("basestationno", "i1102");
        // isExist takes a map of ognid and basestationno and is expected to return 1 for a number
        // already used in that store.
        assertEquals(1, ognbasestationService.isExist(taken));
        assertEquals("i1102", ognbasestationService.getMaxNo(11034));
        // Asking for one ip must return only the station with that computerip.
        List<?> stations = (List<?>) ognbasestationService.getListByIp(Collections.singletonList("i11.i1101")).get("list");
        assertEquals("i1101", ((OgnBaseStationBean) stations.get(0)).getBasestationno());
        assertEquals(1, stations.size());
    }

    /** Organization types are checked and numbered by their number and name. */
    @Test
    void organizationTypes() {
        for (String no : new String[] {"i1101", "i1102"}) {
            Organizationstype type = new Organizationstype();
            type.setOtno(no);
            type.setOtname("i11 类型" + no);
            type.setStatus(0);
            assertEquals(1, organizationstypeService.insert(type));
        }
        Map<String, Object> taken = new HashMap<>();
        taken.put("otname", "i11 类型i1102");
        assertEquals("i1102", organizationstypeService.isExist(taken).get(0).getOtno());
        // The test only checks ">=" because other organization types may have higher numbers.
        // compareTo is a string comparison, not a numeric one.
        assertTrue(organizationstypeService.getMaxOtno().compareTo("i1102") >= 0);
    }

    /** Month carry-over is looked up by brand. */
    @Test
    void monthCarryOverByBrand() {
        Monthcarryover carryover = new Monthcarryover();
        carryover.setBrandid(11012);
        assertEquals(1, monthcarryoverService.insert(carryover));
        // The comparison depends on insert writing the generated mcid back into carryover.
        assertEquals(carryover.getMcid(), monthcarryoverService.getByBrandid(11012).get(0).getMcid());
    }

    /** A new permission group keeps the privileges it is created with. */
    @Test
    void permissionGroupPrivileges() {
        Powergroup group = new Powergroup();
        group.setPgno("11011");
        group.setPgname("i11 权限组");
        group.setStatus(0);
        group.setIsdownload(0);
        List<Groupprivilege> privileges = Arrays.asList(new Groupprivilege(), new Groupprivilege());
        privileges.get(0).setPvid(11001);
        privileges.get(1).setPvid(11002);
        // create saves the group and its two privileges and is expected to fill group.getPgid().
        // The pvids are sorted before comparing because the lookup's order is not asserted.
        assertEquals(1, powergroupService.create(group, privileges));
        assertEquals(Arrays.asList(11001, 11002), powergroupService.getByPgid(group.getPgid()).stream()
                .map(Groupprivilege::getPvid).sorted().collect(Collectors.toList()));
    }

    /** A finished database job no longer reads as running. */
    @Test
    void finishedDatabaseJob() {
        // Every databaseinfo row is marked complete first, so after executesql the not-complete
        // count is expected to be 0. The row executesql writes for "i11" must also read iscomplete
        // 1.
        jdbc.update("UPDATE databaseinfo SET iscomplete = 1");
        dataBaseService.executesql("SELECT 1", "i11");
        assertEquals(1, jdbc.queryForObject("SELECT iscomplete FROM databaseinfo WHERE epno = 'i11'", Integer.class));
        assertEquals(0, dataBaseService.getDatabasenotComplete());
    }
}
