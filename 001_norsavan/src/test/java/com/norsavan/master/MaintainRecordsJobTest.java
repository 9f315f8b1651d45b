/*
 * Drives the record-keeping service methods on real tables. For each name in SERVICES,
 * maintainRecords looks up the bean by its com.norsavan.service interface and finds insert, get,
 * update, delete and searchPage by reflection. It then builds two rows with Records, numbered from
 * the name's position in the list (4100+i and 11100+i). It inserts both, reads, updates and lists
 * the first, and deletes the first while checking the second survives. Rows are cleared before the
 * run and again in finally. linkRecords and lookupRecords call services whose methods take other
 * keys or return maps, using fixed ids 4190 to 4196.
 */
package com.norsavan.master;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.annotation.IdType;
import com.norsavan.JobTest;
import com.norsavan.common.DataPager;
import com.norsavan.impl.CostdepartmentServiceImpl;
import com.norsavan.impl.MarketingprogramdetailServiceImpl;
import com.norsavan.impl.OgnmarketingprogramServiceImpl;
import com.norsavan.impl.OrgweixinoralipayServiceImpl;
import com.norsavan.impl.TabletypeServiceImpl;
import com.norsavan.impl.UserbrandServiceImpl;
import com.norsavan.impl.UserorgServiceImpl;
import com.norsavan.model.Marketingprogramdetail;
import com.norsavan.model.Ognbasestationmealorder;
import com.norsavan.model.Ognbasestationprebillloc;
import com.norsavan.model.Ognmarketingprogram;
import com.norsavan.model.Orgweixinoralipay;
import com.norsavan.model.Practice;
import com.norsavan.model.Tabletype;
import com.norsavan.model.Userbrand;
import com.norsavan.model.Userorg;
import com.norsavan.service.OgnbasestationmealorderService;
import com.norsavan.service.OgnbasestationprebilllocService;
import com.norsavan.service.PracticeService;
import com.norsavan.service.ProvinceService;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * The "maintain X records" jobs: each service's insert, get, update, searchPage and delete (those it
 * has) on two rows of its table, through the service bean, every column read back as written.
 */
class MaintainRecordsJobTest extends JobTest {

    /** Services (name without "Service") whose records are kept with the by-key methods. */
    static final List<String> SERVICES = Arrays.asList(
            // menus, dishes, sold-out
            "Dishes", "Packagedetailed", "Guqinglog", "Menudishesprice", "Menudishes", "Menuperiodtime", "Menuprice",
            "Auxiliarydishestype", "Reportcategorycdm", "Takeoutmenuogn", "Ogndiscountscheme", "Ogndiscountschemedishes",
            "Ogndiscountschemeperiodtime", "Ogndiscountschemert",
            // printing
            "Printerinfo", "Printerdevicetypebill", "Printerinfobill", "Printerinfotype", "Printersloc", "Pantry",
            "Pantrybusinessloc", "Pantryprintcategory",
            // staff
            "Groupprivilege", "Usergroup", "Emporg", "Eppost", "Post", "Sessionbl",
            // store configuration (merchants keeps one row, RecordLookupsJobTest)
            "Parametersetting", "Brandparameterset", "Businessloccdm", "Businesslocmenu", "Ogncostdepartment",
            "Dictionarybrand", "Ognaccountaccuracy", "Acewillparamset", "Banquet",
            "Deviceinfokey", "Merchantsorgstatus", "Merchantsregion", "Ognpayment",
            "Ognperiodscheme", "Orgpos", "Primarykey", "Remindcategory",
            "Roomtype", "Rsvncustomer", "Tabledirtyturnclean",
            // bill records
            "Billdetailed", "Billbackdetailed", "Billbackdetailedlist", "Billdetailedbackcount", "Billdetailedhurrylog",
            "Billeventtlog", "Billfreedetailed", "Billfreedetailedlist", "Billgrantlog", "Billpackage", "Billpantry",
            "Billpay", "Billpaylist", "Billorder", "Billorderdetailed", "Billordertellog",
            // stations, organization types, month carry-over
            "Ognbasestation", "Organizationstype", "Monthcarryover");

    /**
     * Used to fetch each service bean by its interface type, so the bean found is whatever
     * implementation is registered for it.
     */
    @Autowired
    private ApplicationContext context;
    @Autowired
    private UserbrandServiceImpl userbrandService;
    @Autowired
    private UserorgServiceImpl userorgService;
    @Autowired
    private MarketingprogramdetailServiceImpl marketingprogramdetailService;
    @Autowired
    private OgnmarketingprogramServiceImpl ognmarketingprogramService;
    @Autowired
    private OgnbasestationmealorderService ognbasestationmealorderService;
    @Autowired
    private PracticeService practiceService;
    @Autowired
    private CostdepartmentServiceImpl costdepartmentService;
    @Autowired
    private TabletypeServiceImpl tabletypeService;
    @Autowired
    private ProvinceService provinceService;
    @Autowired
    private OgnbasestationprebilllocService ognbasestationprebilllocService;
    @Autowired
    private OrgweixinoralipayServiceImpl orgweixinoralipayService;

    @ParameterizedTest(name = "{0}")
    @MethodSource("services")
    void maintainRecords(String name) throws Exception {
        // A name in SERVICES with no matching interface fails here with ClassNotFoundException.
        Object service = context.getBean(Class.forName("com.norsavan.service." + name + "Service"));
        // Each lookup yields null when the service has no such method. insert is used without a
        // check below, so every listed service must have a one-argument insert that is not a Map
        // overload.
        Method insert = method(service, "insert", null);
        Method get = method(service, "get", null);
        Method update = method(service, "update", null);
        Method delete = method(service, "delete", null);
        Method searchPage = method(service, "searchPage", Map.class);
        // Row numbers come from the list position: "Dishes" at index 0 gives 4100 and its
        // neighbour 11100; "Printerinfo" at index 14 gives 4114 and 11114.
        int n = 4100 + SERVICES.indexOf(name);
        // The key's Java type is taken from get, else from delete, so Records can build a key
        // those methods accept.
        Class<?> keyParameter = get != null ? get.getParameterTypes()[0] : delete != null ? delete.getParameterTypes()[0] : null;
        // two records: the one the job changes and deletes, and one beside it
        Records r = new Records(insert.getParameterTypes()[0], n, keyParameter);
        // Built from the same class as r's row, so both rows land in the same table.
        Records other = new Records(r.row.getClass(), 11100 + SERVICES.indexOf(name), keyParameter);
        String table = r.table.getTableName();
        // Also deletes rows holding r.value(n + 400), the value the update step writes, so a run
        // that stopped after updating leaves nothing to clash with.
        for (Records x : Arrays.asList(r, other)) {
            if (x.field != null) {
                jdbc.update("DELETE FROM " + table + " WHERE " + x.field.getColumn() + " IN (?, ?)", x.whereValue(), r.value(n + 400));
            }
            if (x.table.havePK() && x.key() != null) {
                jdbc.update("DELETE FROM " + table + x.where(), x.key());
            }
        }
        try {
            for (Records x : Arrays.asList(r, other)) {
                // Only for a model with no plain field and an auto-increment key. The row is
                // inserted by SQL with the number as its key, and that number is set on the model
                // so where() finds it.
                if (x.field == null && x.table.getIdType() == IdType.AUTO) {
                    // a model that holds only the program's number has nothing to insert: the row is seeded
                    int id = x == r ? n : 11100 + SERVICES.indexOf(name);
                    x.set(x.table.getKeyProperty(), id);
                    jdbc.update("DELETE FROM " + table + x.where(), id);
                    jdbc.update("INSERT INTO " + table + " (" + x.table.getKeyColumn() + ") VALUES (?)", id);
                } else {
                    // insert must report exactly one row written.
                    assertEquals(1, insert.invoke(service, x.row));
                }
                assertEquals(1, count(x), "row after insert");
            }
            // Tables without a primary key have no key, so the get, update and delete steps use
            // what argument passes through.
            Object key = r.table.havePK() ? r.key() : null;
            if (get != null) {
                // argument turns a text key into an Integer when get takes an int.
                Object read = get.invoke(service, argument(key, get));
                assertNotNull(read, "get " + key);
                r.assertKept(read);
            }
            // Needs a plain field and a key. Only that field changes, to r.value(n + 400), and the
            // change is read back through get if present, else straight from the column.
            if (update != null && r.field != null && key != null) {
                r.set(r.field.getProperty(), r.value(n + 400));
                assertEquals(1, update.invoke(service, r.row));
                if (get != null) {
                    r.assertKept(get.invoke(service, argument(key, get)));
                } else {
                    assertEquals(r.value(n + 400), jdbc.queryForObject("SELECT " + r.field.getColumn() + " FROM " + table + r.where(),
                            r.field.getPropertyType(), key), "column after update");
                }
            }
            if (searchPage != null) {
                DataPager pager = new DataPager();
                // A page of 100000 rows is meant to hold both test rows next to whatever else the
                // table has.
                pager.setPageSize(100000);
                List<?> page = (List<?>) searchPage.invoke(service, new HashMap<String, Object>(), pager);
                // Rows on the page are matched by key property, or by the plain field's property
                // when the table has no key.
                String property = key != null ? r.table.getKeyProperty() : r.field.getProperty();
                for (Records x : Arrays.asList(r, other)) {
                    Object listed = null;
                    for (Object o : page) {
                        // The last match on the page wins; listed stays null when no element
                        // matches.
                        listed = x.whereValue().equals(Records.property(o, property)) ? o : listed;
                    }
                    assertNotNull(listed, "searchPage lists the row");
                    x.assertKept(listed);
                }
                // The pager's total must be at least the size of the page it returned.
                assertTrue(pager.getRowCount() >= page.size(), "row count " + pager.getRowCount());
            }
            if (delete != null) {
                // The return value of delete is not checked; the table contents are checked
                // instead.
                delete.invoke(service, argument(key, delete));
                // a record with a status may stay, marked deleted (status 2)
                boolean marked = r.table.getFieldList().stream().anyMatch(f -> f.getColumn().equals("status"));
                // Tables with a status column pass if no row of r is left with a status other than
                // 2. Other tables must lose the row entirely.
                assertEquals(0, marked ? (int) jdbc.queryForObject("SELECT COUNT(*) FROM " + table + r.where() + " AND status <> 2",
                        Integer.class, r.whereValue()) : count(r), "row after delete");
                // The neighbour row must survive, so a delete whose condition is wider than the
                // key fails here.
                assertEquals(1, count(other), "the other row after delete");
            }
        } finally {
            // Runs even after a failed assertion; a row whose whereValue is null is skipped, since
            // there is nothing to match it by.
            for (Records x : Arrays.asList(r, other)) {
                if (x.whereValue() != null) {
                    jdbc.update("DELETE FROM " + table + x.where(), x.whereValue());
                }
            }
        }
    }

    /** Link records kept by their own keys: user-brand, user-store, program details, station devices. */
    @Test
    void linkRecords() {
        jdbc.update("DELETE FROM userbrand WHERE userid = 4190");
        jdbc.update("DELETE FROM userorg WHERE epid = 4190");
        jdbc.update("DELETE FROM marketingprogramdetail WHERE programid = 4190");
        jdbc.update("DELETE FROM ognmarketingprogram WHERE programid = 4190");
        jdbc.update("DELETE FROM ognbasestationmealorder WHERE basestationid IN (4190, 4191)");
        // Two brand links for user 4190. Deleting by user and brand removes one, then deleting by
        // user alone removes the other; each call must report one row.
        for (int brandid : new int[] {1, 2}) {
            Userbrand userbrand = new Userbrand();
            userbrand.setUserid(4190);
            userbrand.setBrandid(brandid);
            assertEquals(1, userbrandService.insert(userbrand));
        }
        Map<String, Object> byUser = new HashMap<>();
        byUser.put("userid", 4190);
        byUser.put("brandid", 2);
        assertEquals(1, userbrandService.delete(byUser));
        byUser.remove("brandid");
        assertEquals(1, userbrandService.delete(byUser));

        // The store link is removed by the employee id alone.
        Userorg userorg = new Userorg();
        userorg.setEpid(4190);
        userorg.setOgnid(1);
        assertEquals(1, userorgService.insert(userorg));
        Map<String, Object> byEp = new HashMap<>();
        byEp.put("epid", 4190);
        assertEquals(1, userorgService.delete(byEp));

        // Program details are read and deleted by program id, not by a row key.
        Marketingprogramdetail detail = new Marketingprogramdetail();
        detail.setProgramid(4190);
        detail.setType(1);
        detail.setValue2("T4 满减");
        assertEquals(1, marketingprogramdetailService.insert(detail));
        assertEquals("T4 满减", marketingprogramdetailService.getByProgramid(4190).get(0).getValue2());
        assertEquals(1, marketingprogramdetailService.delete(4190));

        // the store link is kept under the head office's program number
        Ognmarketingprogram program = new Ognmarketingprogram();
        program.setProgramid(4190);
        program.setOgnid(1);
        assertEquals(1, ognmarketingprogramService.insert(program));
        assertEquals(1, ognmarketingprogramService.getByOgnidAndProgramid(4190, 1).size());
        assertEquals(1, ognmarketingprogramService.delete(4190));

        // station devices: a device already sent down is only marked deleted (2), "update" removes it
        for (int id : new int[] {4190, 4191}) {
            Ognbasestationmealorder device = new Ognbasestationmealorder();
            device.setBasestationid(id);
            device.setBasestationno("T4" + id);
            device.setZdtype("A");
            device.setIsdownload(1);
            assertEquals(1, ognbasestationmealorderService.insert(device));
        }
        assertEquals(1, ognbasestationmealorderService.getByBasestationid(4190).size());
        // With an empty second argument the device row stays with status 2, and getByBasestationid
        // no longer returns it.
        assertEquals(1, ognbasestationmealorderService.delete(4190, ""));
        assertEquals(2, jdbc.queryForObject("SELECT status FROM ognbasestationmealorder WHERE basestationid = 4190", Integer.class));
        assertEquals(0, ognbasestationmealorderService.getByBasestationid(4190).size());
        assertEquals(1, ognbasestationmealorderService.delete(4191, "update"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM ognbasestationmealorder WHERE basestationid = 4191", Integer.class));
        // The status-2 row left by the service is removed by hand.
        jdbc.update("DELETE FROM ognbasestationmealorder WHERE basestationid = 4190");
    }

    /** Lists and lookups: practices, cost departments, table types, provinces, pre-bill areas, pay accounts. */
    @Test
    void lookupRecords() {
        jdbc.update("DELETE FROM practice WHERE practiceid = 4195");
        jdbc.update("DELETE FROM costdepartment WHERE cdid = 4195");
        jdbc.update("DELETE FROM tabletype WHERE rtid = 4195");
        jdbc.update("DELETE FROM province WHERE provinceid IN (4195, 4196)");
        jdbc.update("DELETE FROM ognbasestationprebillloc WHERE pdguid = 'T4195'");
        jdbc.update("DELETE FROM orgweixinoralipay WHERE ognid = 4195");
        // Seeds one row per lookup with Chinese display names, which the assertions match exactly.
        jdbc.update("INSERT INTO practice (practiceid, practicename, practiceno) VALUES (4195, 'T4 少辣', 'T4195')");
        jdbc.update("INSERT INTO costdepartment (cdid, cdname, cdno) VALUES (4195, 'T4 厨房', 'T4195')");
        jdbc.update("INSERT INTO tabletype (rtid, rtname) VALUES (4195, 'T4 包间')");
        // 4196 is the only province under 4195, so it must be the first and only child returned.
        jdbc.update("INSERT INTO province (provinceid, provincename, fatherid) VALUES (4195, 'T4 省', 0), (4196, 'T4 市', 4195)");
        jdbc.update("INSERT INTO ognbasestationprebillloc (pdguid) VALUES ('T4195')");
        try {
            // Practices and table types come back as a map with code "0" and a list; cost
            // departments come back as a plain list.
            Map<String, Object> practices = practiceService.getAll();
            assertEquals("0", practices.get("code"));
            assertTrue(((List<?>) practices.get("list")).stream().anyMatch(p -> "T4 少辣".equals(((Practice) p).getPracticename())));
            assertTrue(costdepartmentService.getAll().stream().anyMatch(c -> "T4 厨房".equals(c.getCdname())));
            Map<String, Object> types = tabletypeService.getAll();
            assertEquals("0", types.get("code"));
            assertTrue(((List<?>) types.get("list")).stream().anyMatch(t -> "T4 包间".equals(((Tabletype) t).getRtname())));
            Map<String, Object> children = new HashMap<>();
            children.put("fatherid", 4195);
            assertEquals("T4 市", provinceService.get(children).get(0).getProvincename());
            Ognbasestationprebillloc area = new Ognbasestationprebillloc();
            area.setPdguid("T4195");
            assertEquals(1, ognbasestationprebilllocService.getOgnbasestationprebillloc(area).size());
            Orgweixinoralipay account = new Orgweixinoralipay();
            account.setOgnid(4195);
            // save has to create an account for store 4195, and getByOgnid must then find it;
            // finally removes it.
            assertEquals(1, orgweixinoralipayService.save(account));
            assertNotNull(orgweixinoralipayService.getByOgnid(4195));
        } finally {
            jdbc.update("DELETE FROM practice WHERE practiceid = 4195");
            jdbc.update("DELETE FROM costdepartment WHERE cdid = 4195");
            jdbc.update("DELETE FROM tabletype WHERE rtid = 4195");
            jdbc.update("DELETE FROM province WHERE provinceid IN (4195, 4196)");
            jdbc.update("DELETE FROM ognbasestationprebillloc WHERE pdguid = 'T4195'");
            jdbc.update("DELETE FROM orgweixinoralipay WHERE ognid = 4195");
        }
    }

    /**
     * Supplies maintainRecords with one run per name, shown under the name itself.
     */
    static List<String> services() {
        return SERVICES;
    }

    /**
     * Counts the rows that Records' where clause matches for the record's own value.
     */
    private int count(Records r) throws Exception {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + r.table.getTableName() + r.where(), Integer.class, r.whereValue());
    }

    /** The key as the method takes it (a text key "4100" to an int parameter). */
    private static Object argument(Object key, Method m) {
        // "4100" becomes Integer 4100 when the first parameter is int; any other key passes as it
        // is.
        return m.getParameterTypes()[0] == int.class && key instanceof String ? Integer.valueOf((String) key) : key;
    }

    /** The service's public one-argument method of that name (two arguments, a Map first, for searchPage). */
    private static Method method(Object service, String name, Class<?> first) {
        // The first method in getMethods order that fits is returned. With first null,
        // one-argument methods taking a Map are skipped, so the by-key insert, get, update or
        // delete is picked over a Map overload. With Map.class, only searchPage(Map, ...) fits,
        // and the second parameter type is not checked.
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == (first == null ? 1 : 2)
                    && (first == null ? !Map.class.isAssignableFrom(m.getParameterTypes()[0]) : m.getParameterTypes()[0] == first)) {
                return m;
            }
        }
        return null;
    }
}
