package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.QueueVO;
import com.norsavan.bean.eco.GetOrderDetailResp;
import com.norsavan.impl.MerchantsorgstatusServiceImpl;
import com.norsavan.impl.VipTagServiceImpl;
import com.norsavan.model.Merchantsorgstatus;
import com.norsavan.model.Queue;
import com.norsavan.model.VipTag;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.GroupByService;
import com.norsavan.service.QueueService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Records the store keeps from outside servers and reads back with their columns (ids
 * 11000-11999): member tags from the CRM, group-buy payment records, queues, the ECO order detail
 * and the cloud upload's status row.
 */
class OnlineRecordsJobTest extends OnlineJobTest {

    @Autowired
    private VipTagServiceImpl vipTagService;
    @Autowired
    private GroupByService groupByService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private QueueService queueService;
    @Autowired
    private DataToCloudService dataToCloudService;
    @Autowired
    private MerchantsorgstatusServiceImpl merchantsorgstatusService;

    /** The CRM's global tags are stored and served with their fields. */
    @Test
    @SuppressWarnings("unchecked")
    void memberTags() throws Exception {
        data.memberSystem();
        JSONArray tags = JSONArray.parseArray("[{\"id\": 11014, \"name\": \"i11 常客\", \"category\": 1},"
                + " {\"id\": 11015, \"name\": \"i11 生日\", \"category\": 2}]");
        if (!String.valueOf(stubGet("state/crm")).contains("i11 生日")) {
            stubPost("seed/crm.tags", tags);
        }
        vipTagService.tagsUpdate();
        List<VipTag> stored = (List<VipTag>) vipTagService.tagsGet().get("list");
        VipTag birthday = stored.stream().filter(t -> t.getId() == 11015).findFirst().get();
        assertEquals("i11 生日", birthday.getName());
        assertEquals(2, birthday.getCategory());
    }

    /** A cancelled redemption is stored as a refund of its bill, beside the payment. */
    @Test
    void groupBuyRefundRecord() throws Exception {
        data.meituanStore();
        cacheService.clearCache(false);
        String code = "i11C" + n;
        stubPost("seed/meituan.coupons", JSONObject.parseObject("{'couponCode': '" + code + "', 'dealValue': 100.0, 'dealPrice': 79.0}"));
        JSONObject biz = JSONObject.parseObject("{'couponcode': '" + code + "', 'count': 1, 'out_bill_no': 'i11B" + n
                + "', 'ename': '" + OnlineData.CASHIER + "', 'deal_price': 79.0}");
        assertEquals("0", groupByService.groupBy(biz.toJSONString(), 0, "mt.consume").get("code"));
        biz.put("type", 1);
        assertEquals("0", groupByService.groupBy(biz.toJSONString(), 0, "mt.cancel").get("code"));
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT payStatus, billno, paytype, ognid, `count` FROM paymentrecords "
                + "WHERE paybillno = ? ORDER BY payStatus", code);
        assertEquals(Arrays.asList(0, 1), rows.stream().map(r -> r.get("payStatus")).collect(Collectors.toList()));
        for (Map<String, Object> row : rows) {
            assertEquals("i11B" + n, row.get("billno"));
            assertEquals(7, row.get("paytype"));
            assertEquals(1, row.get("ognid"));
            assertEquals(1, row.get("count"));
        }
    }

    /** The queues are listed with their names. */
    @Test
    void queueNames() {
        jdbc.update("DELETE FROM queueitem");
        List<Queue> queues = JSONArray.parseArray("[{'name': 'i11 小桌', 'min': 1, 'max': 4}, {'name': 'i11 大桌', 'min': 5, 'max': 8}]", Queue.class);
        assertEquals("0", queueService.createQueue(queues).get("code"));
        assertEquals(Arrays.asList("i11 小桌", "i11 大桌"), queueService.listQueue().stream().map(QueueVO::getName).collect(Collectors.toList()));
    }

    /** The ECO order detail carries the order's people, table and prices. */
    @Test
    void ecoOrderDetail() throws Exception {
        jdbc.update("UPDATE configure SET ecoappkey = 'i11', ecoappsecret = 'i11' WHERE IFNULL(ecoappsecret, '') = ''");
        JSONObject order = new JSONObject();
        order.put("oid", 11016);
        order.put("uuid", "i11U" + n);
        order.put("people", 3);
        order.put("tid", "11016");
        order.put("tableno", "i11T1");
        order.put("total_price", 4800);
        order.put("customer_price", 4500);
        stubPost("seed/eco.orders", order);
        GetOrderDetailResp detail = ecoService.getOrderDetail("1", "11016");
        assertEquals("11016", detail.getOid());
        assertEquals("i11U" + n, detail.getUuid());
        assertEquals(3, detail.getPeople());
        assertEquals("11016", detail.getTid());
        assertEquals("i11T1", detail.getTableno());
        assertEquals(4800, detail.getTotal_price());
        assertEquals(4500, detail.getCustomer_price());
    }

    /**
     * The first upload after a day close (here in the shift-close form, which the 10-second
     * throttle lets through) writes its status row once the cloud took the data and again once the
     * rows are marked: the second write moves the row of its type on.
     */
    @Test
    void uploadStatusRow() {
        jdbc.update("DELETE FROM merchantsorgstatus WHERE type = 1");
        jdbc.update("INSERT INTO paymentrecords (pid, paybillno, amount, uploadstatus) VALUES (?, ?, 100, 0)", "i11P" + n, "i11P" + n);
        assertEquals("0", dataToCloudService.uploadDataForCheckOut(true).get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT uploadstatus FROM paymentrecords WHERE pid = ?", Integer.class, "i11P" + n));
        Merchantsorgstatus status = merchantsorgstatusService.get(1);
        status.setGuqingtime("i11");
        assertEquals(2, merchantsorgstatusService.insert(status));
        assertEquals("i11", merchantsorgstatusService.get(1).getGuqingtime());
    }
}
