/*
 * Drives the bill and payment services directly on seeded tables 22001 to 22007 and checks the
 * results in the database, in the stub server's state and in captured log lines. Each test seeds
 * its own table through a fresh AddedTypesData. Pay-first tests first seed the platform order at
 * the stub and then send the pay.insert push that names it. The merge test briefly changes a
 * static that the shared context reads and restores it afterwards. Work done on other threads is
 * polled with await.
 */
package com.norsavan;

import static com.norsavan.AddedTypesData.POS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.MergeTableReq;
import com.norsavan.bean.OpenTableReq;
import com.norsavan.bean.OrderDishesSummaryBean;
import com.norsavan.impl.CacheServiceImpl;
import com.norsavan.impl.MergeTableServiceImpl;
import com.norsavan.listener.KdsListener;
import com.norsavan.service.BilldetailedService;
import com.norsavan.service.OpenTableService;
import com.norsavan.service.OrderDishesService;
import com.norsavan.service.PrintService;
import com.norsavan.service.WdcgzhOrderService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Bill lines and payments (tables 22001-22007): a direct-mode WeChat pay-first order's payment, a table's
 * dish summary, a merged bill's upload to the order centre, the AllinPay listener of a bill that ordering
 * opens, and the bill-line history's buy-again discount.
 */
class BillLinesPaymentsJobTest extends JobTest {

    @Autowired
    private WdcgzhOrderService wdcgzhOrderService;
    @Autowired
    private OpenTableService openTableService;
    @Autowired
    private OrderDishesService orderDishesService;
    @Autowired
    private PrintService printService;
    /**
     * Injected as the implementation class, whose mergeTable the merge test calls.
     */
    @Autowired
    private MergeTableServiceImpl mergeTableService;
    @Autowired
    private BilldetailedService billdetailedService;

    private AddedTypesData data;

    @BeforeEach
    void data() {
        // Rebuilt before every test over the shared JdbcTemplate; the chained setup calls run
        // before any test body.
        data = new AddedTypesData(jdbc).shift().onlineUser();
    }

    /** Opens the table (with the bill id, if given) and orders one of the dish. */
    private void openAndOrder(String tableno, String billid, int dish) {
        OpenTableReq open = POS.openReq(tableno, 2);
        // billid may be null, as the second dish-summary table and both merge tables pass it.
        open.setBillid(billid);
        // Ordering runs only after the open returned code "0", because the order goes to the table
        // just opened.
        assertEquals("0", openTableService.openTable(open).get("code"));
        assertEquals("0", orderDishesService.orderDishes(POS.orderReq(tableno, POS.line(dish, 1, 20.0, false))).get("code"));
    }

    /** The platform's pay-first order of two dish 1 (40.00, paid with pmid) on the table, pushed to the store (pay.insert); its order id. */
    private String payFirst(String tableno, int pmid) throws Exception {
        // nanoTime makes the order id unique per call, so reruns and other tests never reuse a
        // bill's outorderid; one timestamp serves as both paytime and datetime.
        String out = "i2-" + System.nanoTime(), now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The single line is 2 of dish 1 at 20, and 2 × 20 = 40 matches consume, totalconsume and
        // the payment amount below.
        JSONObject line = new JSONObject().fluentPut("dishesid", AddedTypesData.DISH1).fluentPut("dishesno", "T12D1")
                .fluentPut("menuid", AddedTypesData.MENUID).fluentPut("dnid", AddedTypesData.DNID).fluentPut("rcid", AddedTypesData.RCID)
                .fluentPut("price", 20).fluentPut("pricea", 20).fluentPut("memberprice", 20).fluentPut("count", 2)
                .fluentPut("packageflag", 0).fluentPut("practiceid", 0).fluentPut("practiceamount", 0).fluentPut("freeflag", 0)
                .fluentPut("specialoffer", 0).fluentPut("deviceno", "").fluentPut("remark", "");
        JSONObject pay = new JSONObject().fluentPut("pmid", pmid).fluentPut("amount", 40).fluentPut("storedpay", 0)
                .fluentPut("freepay", 0).fluentPut("storedsalepay", 0);
        // The order must be at the stub before the push, because the push carries only the action,
        // the order id and an openid.
        stubPost("seed/wechat.orders", new JSONObject().fluentPut("outorderid", out).fluentPut("tainumber", tableno)
                .fluentPut("consume", 40).fluentPut("totalconsume", 40).fluentPut("dsid", 0).fluentPut("dstype", 0)
                .fluentPut("discountamount", 0).fluentPut("dandiscountamount", 0).fluentPut("vouchernoconsume", 0)
                .fluentPut("freeAmount", 0).fluentPut("specialoffer", 0).fluentPut("pricediff", 0).fluentPut("member", 2)
                .fluentPut("payuserid", -999).fluentPut("paytime", now).fluentPut("datetime", now)
                .fluentPut("billdetaileds", List.of(line)).fluentPut("billpays", List.of(pay)));
        // directWeChatPayFirstOrderSavesItsPayment queries billpay right after this returns, with
        // no await, so the payment row is expected once the call is done.
        wdcgzhOrderService.getBeforePaymentBill(new JSONObject().fluentPut("action", "pay.insert").fluentPut("outorderid", out)
                .fluentPut("openid", "o22").toJSONString());
        return out;
    }

    /** The platform's pay-first order settles its bill with its payment. */
    @Test
    void directWeChatPayFirstOrderSavesItsPayment() throws Exception {
        data.table(22001, "T22001");
        String out = payFirst("T22001", AddedTypesData.CASH);
        // Exactly one payment of 40.0 is expected; a second row would give [40.0, 40.0] and fail.
        assertEquals(List.of(40.0), jdbc.queryForList("SELECT p.amount FROM billpay p JOIN bill b ON b.billid = p.billid WHERE b.outorderid = ?",
                Double.class, out));
    }

    /** Paid with payment 3 (cash with change), the order's bill is printed and reported to the platform. */
    @Test
    void payFirstOrderPaidWithPayment3IsReported() throws Exception {
        data.table(22007, "T22007");
        // INSERT IGNORE leaves an existing pmid 3 row as it is, so reruns raise no duplicate-key
        // error.
        jdbc.update("INSERT IGNORE INTO payment (pmid, pmno, pmname, pmtype, status, isnoshishouflag, isnoinvoiceflag, shishoupercent) "
                + "VALUES (3, '3', '现金', 1, 0, 1, 1, 100)");
        String out = payFirst("T22007", 3);
        // The stub keeps reported orders keyed by outorderid; status checked_out shows the bill
        // was reported back.
        assertEquals("checked_out", ((JSONObject) stubGet("state/wechat_orders")).getJSONObject(out).getString("status"));
    }

    /** The dish summary of a table whose bill id begins with a letter lists that bill's dishes only. */
    @Test
    void dishSummaryListsTheTablesOwnBill() throws Exception {
        data.table(22003, "T22003");
        data.table(22004, "T22004");
        // A bill id beginning with a letter; the other table holds dish 2 on its own bill, so a
        // summary that mixed bills would also list DISH2.
        openAndOrder("T22003", "a22-" + System.nanoTime(), AddedTypesData.DISH1);
        openAndOrder("T22004", null, AddedTypesData.DISH2);
        // Map.of allows no null values; isPrint 0 is passed with the cashier and IP.
        Map<String, Object> res = printService.printDishesSummary(Map.of("tableno", "T22003", "epno", AddedTypesData.CASHIER,
                "isPrint", 0, "computerIp", AddedTypesData.IP));
        List<?> list = (List<?>) res.get("list");
        // The exact list [DISH1] also fails on a duplicated line or on extra dishes.
        assertEquals(List.of(AddedTypesData.DISH1), list.stream().map(l -> ((OrderDishesSummaryBean) l).getDishesid()).collect(Collectors.toList()));
    }

    /** With the OMP mode 1 (set here, the licence stays refused), the bill merged away is uploaded with its lines. */
    @Test
    void mergedBillIsUploadedToTheOrderCentre() throws Exception {
        data.table(22005, "T22005");
        data.table(22006, "T22006");
        openAndOrder("T22005", null, AddedTypesData.DISH1);
        openAndOrder("T22006", null, AddedTypesData.DISH2);
        // Read before merging, because table 22006's bill is the one merged away and its
        // omporderuuid is the upload task's bizId.
        String omp = jdbc.queryForObject("SELECT omporderuuid FROM billlist WHERE tableid = 22006", String.class);
        MergeTableReq req = new MergeTableReq();
        req.setEpno(AddedTypesData.CASHIER);
        req.setTableno("T22005");
        req.setMergetablenolist(List.of("T22006"));
        req.setType(0);
        req.setIsplot(0);
        req.setGathermode(0);
        // Inserts only when the table is empty, so an existing row is kept, and the finally block
        // removes only the i2m row.
        jdbc.update("INSERT INTO thirdmorginfo (merchantid, thirdbrandid, thridognid) SELECT 'i2m', 'i2b', 'i2s' FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM thirdmorginfo)");
        // OMP_SCHEMA is a static read across the shared context, so it is saved here and restored
        // in finally even when an assertion fails.
        int schema = CacheServiceImpl.OMP_SCHEMA;
        CacheServiceImpl.OMP_SCHEMA = 1;
        try {
            assertEquals("0", mergeTableService.mergeTable(req).get("code"));
            // Polls up to 100 times at 100 ms for the type 5 upload task of the merged-away bill
            // and returns its first payload.
            String payload = await(() -> jdbc.queryForList("SELECT payload FROM uploadtask WHERE bizId = ? AND type = 5", String.class, omp)
                    .stream().findFirst().orElse(null));
            // 被并走账单的一行菜品在订单数据里
            assertEquals(1, JSON.parseObject(payload).getJSONArray("billdetaileds").size(), payload);
        } finally {
            CacheServiceImpl.OMP_SCHEMA = schema;
            jdbc.update("DELETE FROM thirdmorginfo WHERE merchantid = 'i2m'");
        }
    }

    /** The Meituan AllinPay listener runs to its end for the bill that a pay-first order opens. */
    @Test
    void allinPayListenerReadsABillThatOrderingOpens() throws Exception {
        data.table(22002, "T22002");
        // Captures KdsListener's logger output, since the expected end line is logged under that
        // logger.
        ListAppender<ILoggingEvent> logs = new ListAppender<>();
        logs.start();
        Logger log = (Logger) LoggerFactory.getLogger(KdsListener.class);
        log.addAppender(logs);
        try {
            String out = payFirst("T22002", AddedTypesData.CASH);
            // Built after payFirst returns, from the bill row that the push created.
            String end = "MeituanAllinPayListener-handleOrderDish >>> end billId:"
                    + jdbc.queryForObject("SELECT billid FROM bill WHERE outorderid = ?", String.class, out);
            await(() -> {
                // ListAppender appends while holding its own lock, so streaming under the same
                // lock keeps the listener thread from changing the list during the scan.
                synchronized (logs) {
                    // null keeps await polling until the end line for this bill appears.
                    return logs.list.stream().anyMatch(e -> end.equals(e.getFormattedMessage())) ? true : null;
                }
            });
        } finally {
            // Detached in finally so the appender does not outlive the test in the shared context.
            log.detachAppender(logs);
        }
    }

    /** The bill-line history reads a line with its buy-again discount. */
    @Test
    void billLineHistoryReadsTheBuyAgainDiscount() {
        // Deleting first lets the insert below run again on reruns without a duplicate key.
        jdbc.update("DELETE FROM billdetailed WHERE billdetailedid = 22001");
        jdbc.update("INSERT INTO billdetailed (billdetailedid, billid, dishesid, buyagaindiscount) VALUES (22001, 'i2-22001', ?, 85)", AddedTypesData.DISH1);
        // Both the single read and getAll must map buyagaindiscount: the stored 85 reads back as
        // 85.0.
        assertEquals(85.0, billdetailedService.get(22001).getBuyagaindiscount());
        assertEquals(85.0, billdetailedService.getAll().stream().filter(l -> l.getBilldetailedid() == 22001).findFirst().get().getBuyagaindiscount());
    }
}
