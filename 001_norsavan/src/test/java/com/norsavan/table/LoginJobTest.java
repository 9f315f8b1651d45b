/*
 * Tests login, logout, rights lookup and manager authorisation against fixed employees from
 * TableData. Before each test the data is built and any shifts of the cashier, waiter and manager
 * are deleted, so shift counts start at zero. Login is checked through the returned LoginBean, the
 * billshift rows and the snkey column. Authorisation is checked through the codes returned by
 * UserinfoService.accredit and the billgrantlog rows it writes.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.JobTest;
import com.norsavan.bean.AccreditReq;
import com.norsavan.bean.LoginBean;
import com.norsavan.impl.LoginServiceImpl;
import com.norsavan.model.Privilege;
import com.norsavan.service.UserinfoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Log in and out, the rights of an employee, and a manager's authorisation of an operation.
 */
class LoginJobTest extends JobTest {

    @Autowired
    private LoginServiceImpl loginService;
    @Autowired
    private UserinfoService userinfoService;

    @BeforeEach
    void data() {
        // Builds the test data, then deletes the three employees' shifts so every test sees none
        // at the start.
        new TableData(jdbc);
        jdbc.update("DELETE FROM billshift WHERE useepid IN (SELECT epid FROM userinfo WHERE epno IN (?, ?, ?))",
                TableData.CASHIER, TableData.WAITER, TableData.MANAGER);
    }

    /**
     * Builds a login request as a map; snKey is the device key that login stores in
     * userinfo.snkey.
     */
    private static Map<String, Object> loginReq(String epno, String password) {
        Map<String, Object> req = new HashMap<>();
        req.put("useType", "0");
        req.put("loginNo", epno);
        req.put("password", password);
        req.put("snKey", "T1-POS");
        req.put("type", "1");
        req.put("webUrl", "http://127.0.0.1:18080/pzca/");
        return req;
    }

    @Test
    void loginOpensTheCashiersShiftAndLogOutClearsTheDevice() throws Exception {
        Map<String, Object> res = loginService.login(loginReq(TableData.CASHIER, TableData.PASSWORD));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The first list entry is the logged-in employee, whose rights must include CheckOut.
        LoginBean bean = (LoginBean) ((List<?>) res.get("list")).get(0);
        assertEquals(TableData.CASHIER, bean.getEpno());
        assertTrue(bean.getPrivilegeList().stream().anyMatch(p -> "CheckOut".equals(p.getPvno())));
        // A successful cashier login opens exactly one shift, with active 0 and shift 1.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billshift s JOIN userinfo u ON u.epid = s.useepid "
                + "WHERE u.epno = ? AND s.active = 0 AND s.shift = 1", Integer.class, TableData.CASHIER));
        assertEquals("T1-POS", jdbc.queryForObject("SELECT snkey FROM userinfo WHERE epno = ?", String.class, TableData.CASHIER));

        // 再次登录沿用未交班的班次
        assertEquals("0", loginService.login(loginReq(TableData.CASHIER, TableData.PASSWORD)).get("code"));
        // A second login reuses the open shift, so the count stays at 1.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM billshift s JOIN userinfo u ON u.epid = s.useepid WHERE u.epno = ?",
                Integer.class, TableData.CASHIER));

        assertEquals("0", loginService.logOut(TableData.CASHIER).get("code"));
        // Logout empties the stored device key.
        assertEquals("", jdbc.queryForObject("SELECT snkey FROM userinfo WHERE epno = ?", String.class, TableData.CASHIER));
    }

    @Test
    void loginIsRefused() throws Exception {
        // Wrong password gives "0103"; an unknown employee number gives "0101".
        assertEquals("0103", loginService.login(loginReq(TableData.CASHIER, "x")).get("code"));
        assertEquals("0101", loginService.login(loginReq("T1999", TableData.PASSWORD)).get("code"));
        // 没有任何权限的员工不能登录
        assertEquals("1", loginService.login(loginReq(TableData.WAITER, TableData.PASSWORD)).get("code"));
        // The status is restored in finally, so a failed assertion does not leave the waiter
        // blocked for later tests.
        jdbc.update("UPDATE userinfo SET status = 1 WHERE epno = ?", TableData.WAITER);
        try {
            assertEquals("0110", loginService.login(loginReq(TableData.WAITER, TableData.PASSWORD)).get("code"));
        } finally {
            jdbc.update("UPDATE userinfo SET status = 0 WHERE epno = ?", TableData.WAITER);
        }
        // None of the refused logins opened a shift.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billshift s JOIN userinfo u ON u.epid = s.useepid WHERE u.epno IN (?, ?)",
                Integer.class, TableData.CASHIER, TableData.WAITER));
    }

    @Test
    void rolesAreTheGroupsPrivileges() {
        Map<String, Object> res = loginService.getRoles(TableData.MANAGER);
        assertEquals("0", res.get("code"));
        List<String> pvnos = ((List<?>) res.get("list")).stream().map(p -> ((Privilege) p).getPvno()).collect(Collectors.toList());
        // The manager's rights include these four; the cashier's rights are exactly CheckOut.
        assertTrue(pvnos.containsAll(List.of("CheckOut", "Give", "SingleDishesDiscount", "BackDishes")), pvnos.toString());
        assertEquals(List.of("CheckOut"), ((List<?>) loginService.getRoles(TableData.CASHIER).get("list")).stream()
                .map(p -> ((Privilege) p).getPvno()).collect(Collectors.toList()));
    }

    @Test
    void rolesAndChangeOfAnUnknownEmployeeAreRefused() {
        assertEquals("0101", loginService.getRoles("T1999").get("code"));
        // An unknown employee gets "0101" from both lookups.
        assertEquals("0101", loginService.getMaxChange("T1999").get("code"));
    }

    /**
     * Builds a request in which the cashier asks the named employee to authorise the given right.
     */
    private static AccreditReq accreditReq(String manager, String password, String pvno) {
        AccreditReq req = new AccreditReq();
        req.setType(0);
        req.setEpno(TableData.CASHIER);
        req.setAccreditNo(manager);
        req.setAccreditPwd(password);
        req.setPvno(pvno);
        req.setAccreditType(0);
        req.setBillType(0);
        return req;
    }

    @Test
    void managerAuthorisesAnOperation() {
        // Counts the manager's grant logs first, so the check works whatever earlier tests wrote.
        int before = jdbc.queryForObject("SELECT COUNT(*) FROM billgrantlog WHERE managerepid = 1003", Integer.class);
        Map<String, Object> res = userinfoService.accredit(accreditReq(TableData.MANAGER, TableData.PASSWORD, "Give"));
        assertEquals("0", res.get("code"), String.valueOf(res));
        // A granted Give comes back with a discount ceiling of "50", as a string.
        assertEquals("50", res.get("discountceiling"));
        // Ordered by time, then id, so the first row is the newest grant.
        List<Map<String, Object>> logs = jdbc.queryForList("SELECT * FROM billgrantlog WHERE managerepid = 1003 ORDER BY bgltime DESC, bglid DESC");
        assertEquals(before + 1, logs.size());
        // The grant names the cashier (epid 1001) as requester and records the right granted.
        assertEquals(1001, logs.get(0).get("useepid"));
        // 授权记录记下所授权的操作
        assertEquals("Give", logs.get(0).get("bgltype"));

        // Wrong password gives "0403", an authoriser without the right gives "0404" and an unknown
        // one gives "0401"; none of these writes a log.
        assertEquals("0403", userinfoService.accredit(accreditReq(TableData.MANAGER, "x", "Give")).get("code"));
        assertEquals("0404", userinfoService.accredit(accreditReq(TableData.CASHIER, TableData.PASSWORD, "Give")).get("code"));
        assertEquals("0401", userinfoService.accredit(accreditReq("T1999", TableData.PASSWORD, "Give")).get("code"));
        assertEquals(before + 1, jdbc.queryForObject("SELECT COUNT(*) FROM billgrantlog WHERE managerepid = 1003", Integer.class));
    }
}
