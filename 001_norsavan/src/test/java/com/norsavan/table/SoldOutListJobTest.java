/*
 * Checks how the newer sell-off list reports each kind of sold-out, and that the limited-sale
 * check leaves the other kinds alone, using two dishes of its own so DISH1 to DISH3 stay
 * untouched. Before each test, dishes inserts both dishes and their price in unit DNID on the test
 * menu; INSERT IGNORE lets it run again over rows left by an earlier test. Afterwards, noDishes
 * removes their guqing and price rows, while the dishes rows stay.
 */
package com.norsavan.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norsavan.bean.SaleOffInfoBean;
import com.norsavan.bean.SellOffReq;
import com.norsavan.impl.GuqingServiceImpl;
import com.norsavan.model.Billlist;
import com.norsavan.service.BillPriceService;
import com.norsavan.service.DishesService;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The sold-out list by kind (period, long-term) and what the limited-sale check does with the
 * other kinds; dishes 13001 and 13002 on the test menu.
 */
class SoldOutListJobTest extends TableTest {

    private static final int LONG_TERM = 13001;
    private static final int PERIOD = 13002;

    @Autowired
    private GuqingServiceImpl guqingService;
    @Autowired
    private DishesService dishesService;
    @Autowired
    private BillPriceService billPriceService;

    @BeforeEach
    void dishes() {
        for (int dishesid : new int[]{LONG_TERM, PERIOD}) {
            jdbc.update("INSERT IGNORE INTO dishes (dishesid, dishesno, dishesname, rcid, isnoweighing, lengthtime) VALUES (?, ?, ?, ?, 0, 10)",
                    dishesid, "i13D" + dishesid, "沽清菜i13-" + dishesid, TableData.RCID);
            jdbc.update("INSERT IGNORE INTO menudishesprice (menuid, dishesid, dnid, price, pricea, memberprice) VALUES (?, ?, ?, 30, 30, 30)",
                    TableData.MENUID, dishesid, TableData.DNID);
        }
    }

    @AfterEach
    void noDishes() {
        jdbc.update("DELETE FROM guqing WHERE dishesid IN (?, ?)", LONG_TERM, PERIOD);
        jdbc.update("DELETE FROM menudishesprice WHERE dishesid IN (?, ?)", LONG_TERM, PERIOD);
    }

    /**
     * Sets the given flag for one dish as the manager and fails the test at once unless the
     * service returns code 0.
     */
    private void sellOff(int dishesid, int flag) {
        SellOffReq req = new SellOffReq();
        req.setEpno(TableData.MANAGER);
        req.setGuqingtype(1);
        req.setGuqingflag(flag);
        req.setDishesid(dishesid);
        req.setDnids(List.of(TableData.DNID));
        req.setGuqingMsg("i13");
        assertEquals("0", guqingService.setSellOfnew(req, "http://127.0.0.1:18081/pzca/").get("code"));
    }

    private SaleOffInfoBean listed(int dishesid) {
        // Reads the list for the test category in the current period and returns the entry of the
        // dish, or null when it is not listed.
        Map<String, Object> res = dishesService.getSellOffDishesnew(TableData.RCID, billPriceService.getPtidNow(false), 0, 1);
        assertEquals("0", res.get("code"), String.valueOf(res));
        return ((List<?>) res.get("list")).stream().map(SaleOffInfoBean.class::cast)
                .filter(d -> d.getDishesid() == dishesid).findFirst().orElse(null);
    }

    @Test
    void soldOutsStayListedUntilLifted() {
        // Flag 3 sets the sold-out that the list reports as long-term; flag 1 sets the one it
        // reports as a period sold-out.
        sellOff(LONG_TERM, 3);
        sellOff(PERIOD, 1);
        // 长期沽清是昨天设置的
        jdbc.update("UPDATE guqing SET value = ? WHERE dishesid = ?", LocalDate.now().minusDays(1).toString(), LONG_TERM);
        assertEquals(1, listed(LONG_TERM).getLongsaleoff());
        assertEquals(0, listed(LONG_TERM).getDaysaleoff());
        assertEquals(1, listed(PERIOD).getPeriodsaleoff());

        // 限量检查不碰其他沽清：两道菜都不算限量沽清，餐段沽清仍在本餐段
        assertFalse(dishesService.isGuqing(1, LONG_TERM, new Billlist()));
        assertFalse(dishesService.isGuqing(1, PERIOD, new Billlist()));
        assertEquals(String.valueOf(billPriceService.getPtidNow(false)),
                jdbc.queryForObject("SELECT value FROM guqing WHERE dishesid = ?", String.class, PERIOD));
        assertEquals(1, listed(PERIOD).getPeriodsaleoff());
    }
}
