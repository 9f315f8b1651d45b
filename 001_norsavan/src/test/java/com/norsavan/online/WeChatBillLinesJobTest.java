/*
 * Inserts two lines for bill 13041 through the _wx detail service, reads the bill back through the
 * POS look-up and checks the totals it computes, then checks that the cashier's detail table is
 * left alone.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavan.JobTest;
import com.norsavan.bean.Billdetailedlist_WX;
import com.norsavan.bean.WXBillTotalBean;
import com.norsavan.impl.PosFindServiceImpl;
import com.norsavan.model.Billlist_WX;
import com.norsavan.service.Billbackdetailedlist_WXService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The lines and totals of a WeChat bill (bill 13041) kept apart from the cashier's bills, where the
 * WeChat bill look-up reads them.
 */
class WeChatBillLinesJobTest extends JobTest {

    @Autowired
    private Billbackdetailedlist_WXService billbackdetailedlist_WXService;
    @Autowired
    private PosFindServiceImpl posFindService;

    /**
     * Builds one line of bill 13041; lowestflag decides which discount total the line counts
     * toward.
     */
    private static Billdetailedlist_WX line(double price, double count, int lowestflag) {
        Billdetailedlist_WX l = new Billdetailedlist_WX();
        l.setBillid("13041");
        l.setPrice(price);
        l.setCount(count);
        l.setCzcount(0.0);
        l.setLowestflag(lowestflag);
        l.setOgnid("1");
        return l;
    }

    @Test
    void weChatLinesAndTotalsGoToTheWeChatBill() {
        // Old rows of this bill are removed first so that repeated runs start from an empty bill.
        jdbc.update("DELETE FROM billlist_wx WHERE billid = '13041'");
        jdbc.update("DELETE FROM billdetailedlist_wx WHERE billid = '13041'");
        WXBillTotalBean bill = new WXBillTotalBean();
        bill.setTableNo("i13-41");
        bill.setBilldetail_WX(List.of(line(20.0, 2, 1), line(5.0, 1, 0)));
        assertEquals(2, billbackdetailedlist_WXService.insert(bill));

        Billlist_WX wx = posFindService.PosFindByID(13041).get(0);
        assertEquals(45.0, Double.parseDouble(wx.getConsume()), 0.001);
        assertEquals(40.0, wx.getLowcandisamount(), 0.001);
        assertEquals(5.0, wx.getCandisamount(), 0.001);
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM billdetailedlist_wx WHERE billid = '13041'", Integer.class));
        // 收银的点菜明细不受影响
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM billdetailedlist WHERE billid = '13041'", Integer.class));
    }
}
