/*
 * Adds a paid level change and a gift level change for one member, prints the level-change report
 * and checks that the slip names the gift method. The member number carries nanoTime so runs do
 * not collide, and the teardown removes every row with the i23M prefix.
 */
package com.norsavan.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavan.AddedTypesData;
import com.norsavan.JobTest;
import com.norsavan.bean.MemberShipLevelChgBean;
import com.norsavan.impl.PrintServiceImpl;
import com.norsavan.service.MembergradeService;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The member level-change report prints a gift change next to a paid one.
 */
class ReportNoticeJobTest extends JobTest {

    @Autowired
    private PrintServiceImpl printService;
    @Autowired
    private MembergradeService membergradeService;

    private AddedTypesData data;

    @BeforeEach
    void data() {
        data = new AddedTypesData(jdbc).shift();
    }

    @AfterEach
    void clean() {
        jdbc.update("DELETE FROM membershiplevelchg WHERE memberno LIKE 'i23M%'");
    }

    /** The text of the first slip queued on the cashier's printer for a bill type. */
    private String slip(String pibguid) {
        Map<String, Object> task = data.tasks(pibguid).get(0);
        return String.valueOf(task.get("headdata")) + task.get("dishesdata");
    }

    @Test
    void levelChangeReportGroupsAGift() throws Exception {
        data.printer("34");
        String cno = "i23M" + System.nanoTime();
        // The paid change (type 1, 30.00) is added first and the gift (type 0, 0.00) second. After
        // each insert all of this member's rows move back a minute, so the paid change ends two
        // minutes back and the gift one minute back, which keeps the paid change first.
        for (int chgtype = 1; chgtype >= 0; chgtype--) {
            MemberShipLevelChgBean chg = new MemberShipLevelChgBean();
            chg.setChgtype(chgtype);
            chg.setChgpmid(AddedTypesData.CASH);
            chg.setSalespersonno(AddedTypesData.CASHIER);
            chg.setChguserno(AddedTypesData.CASHIER);
            chg.setMemberno(cno);
            chg.setMembername("会员23");
            chg.setMbgnameold("银卡");
            chg.setMbgnamenew("金卡");
            chg.setChgamount(chgtype * 30.0);
            assertEquals("0", membergradeService.addMemberShipLevelChg(chg).get("code"));
            // 收款升级在前
            jdbc.update("UPDATE membershiplevelchg SET datetime = datetime - INTERVAL 1 MINUTE WHERE memberno = ?", cno);
        }
        Map<String, Object> req = new HashMap<>();
        req.put("computerip", AddedTypesData.IP);
        req.put("queryScope", 1);
        assertEquals("0", printService.printReportMemberShipLevelChg(req).get("code"));
        String slip = slip("34");
        // The slip must list the gift under its own upgrade-method label next to the paid change.
        assertTrue(slip.contains("升级方式:赠送"), slip);
    }
}
