/*
 * Turns POS order events into JSON bodies for the cloud KDS, and pulls sell-off and rowing data
 * back from it. Event methods build a body and call send, which serializes the body and either
 * posts it at once or appends it to the messages queue. post is the single HTTP step and returns
 * the reply only when its code is "0". kdsMessgeTask drains the queue in order on its own thread.
 * rowingGet(ognid) fills rowings on another thread, while rowingGet() and deleteRowingData read
 * and trim it; every access to rowings and processed happens under the rowings lock.
 */
package com.norsavan.inte.kds_pz.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.OrderDishesReq;
import com.norsavan.bean.SellOffReq;
import com.norsavan.bean.weixin.resp.WxOrderWaitStatusResp;
import com.norsavan.common.ConfUtil;
import com.norsavan.impl.HttpClientUtils;
import com.norsavan.inte.kds_pz.bean.KdsBilldetailed;
import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Billdetailedlist;
import com.norsavan.model.Billlist;
import com.norsavan.model.Organizations;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Table;
import com.norsavan.model.Userinfo;
import com.norsavan.service.CacheService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Client of the cloud KDS (云餐·kds) over HTTP/JSON at the setting kds.pz.url. Every request is a
 * JSON POST to kds.pz.url + path; the KDS answers {"code":"0","msg":...,"data":...}, and only code
 * "0" counts as taken. Order events (order/dish, order/dishUpHurry, order/backDish,
 * order/transferDishes, order/changeTable, order/mergeTable, base/sync, rowing/delete) are sent at
 * once while nothing is waiting; a message the KDS does not take waits in memory, in order, and
 * so do the messages after it, until kdsMessgeTask delivers them. Rowing records pulled by
 * rowingGet(ognid) are kept in memory, keyed by fdcdetailedno, until deleteRowingData.
 */
@Service
public class PzKdsServiceImpl implements IKdsService {

    /**
     * The logger is named "kds" rather than after the class, so its output follows whatever
     * logging configuration that name has.
     */
    private Logger _log = LoggerFactory.getLogger("kds");

    /** 云餐·kds服务地址 */
    private static final String KDS_URL = ConfUtil.getString("kds.pz.url", "http://127.0.0.1:18093/");

    /** 待发送的消息（发送失败的及其后的消息），按顺序重发 */
    private final ConcurrentLinkedQueue<String[]> messages = new ConcurrentLinkedQueue<>();

    /** 已获取未处理的划菜记录，key为fdcdetailedno */
    private final Map<String, KdsBilldetailed> rowings = new LinkedHashMap<>();

    /** 已处理、待kds删除的划菜记录fdcdetailedno，由rowings加锁保护 */
    private final Set<String> processed = new HashSet<>();

    /**
     * Supplies the current store when a caller passes none; ognid() and the four-argument
     * orderDish rely on it.
     */
    @Autowired
    private CacheService cacheService;

    @Override
    public void orderDish(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, OrderDishesReq orderDishesReq, Organizations organizations) {
        JSONObject body = new JSONObject();
        // When organizations is null the store id comes from the bill, so billlist must not be
        // null in that case.
        body.put("ognid", organizations == null ? billlist.getOgnid() : organizations.getOgnid());
        body.put("table", table);
        body.put("bill", billlist);
        body.put("items", billdetailedlists);
        body.put("orderDishesReq", orderDishesReq);
        // Goes through send, so when earlier messages are waiting this one queues behind them, and
        // the method returns without knowing whether it was delivered.
        send("order/dish", body);
    }

    @Override
    public void orderDish(Table table, Billlist billlist, List<Billdetailedlist> billdetailedlists, OrderDishesReq orderDishesReq) {
        // Takes the store from the cache; if the cache holds none, the five-argument method falls
        // back to the bill's ognid.
        orderDish(table, billlist, billdetailedlists, orderDishesReq, cacheService.getOrganizations());
    }

    @Override
    public WxOrderWaitStatusResp orderWaitStatus(Integer ognid, String outorderid) {
        JSONObject body = new JSONObject();
        body.put("ognid", ognid);
        body.put("outorderid", outorderid);
        // Uses post directly, so a failed status read is not queued for resend and the caller
        // simply gets null.
        JSONObject res = post("order/waitStatus", body.toJSONString());
        // Null covers a failed request, a code other than "0", and a reply with no data object.
        if (res == null || res.getJSONObject("data") == null) {
            return null;
        }
        return res.getJSONObject("data").toJavaObject(WxOrderWaitStatusResp.class);
    }

    @Override
    public void dishUp_Hurry(Table table, List<Billdetailedlist> pzKds_list, Integer type) {
        JSONObject body = new JSONObject();
        // ognid comes from the cache and is null when the cache holds no store; the body is sent
        // all the same.
        body.put("ognid", ognid());
        body.put("type", type);
        body.put("table", table);
        body.put("items", pzKds_list);
        send("order/dishUpHurry", body);
    }

    @Override
    public void backDish(Table table, Billlist billlist, List<Billdetailedlist> backitems_kds) {
        JSONObject body = new JSONObject();
        // backDish reads the store id only from the bill, so billlist must not be null.
        body.put("ognid", billlist.getOgnid());
        body.put("table", table);
        body.put("bill", billlist);
        body.put("items", backitems_kds);
        send("order/backDish", body);
    }

    @Override
    public void transferDishes(Integer blid, List<Billdetailedlist> billdetailedlists_print, Billlist sourceBilllist, Billlist targetBilllist, Table targetTable) {
        JSONObject body = new JSONObject();
        body.put("ognid", sourceBilllist.getOgnid());
        body.put("sourceBlid", blid);
        body.put("items", billdetailedlists_print);
        body.put("sourceBill", sourceBilllist);
        body.put("targetBill", targetBilllist);
        body.put("targetTable", targetTable);
        send("order/transferDishes", body);
    }

    @Override
    public void changeTable(Billlist billlist, Table table, Table changeTable) {
        JSONObject body = new JSONObject();
        body.put("ognid", billlist.getOgnid());
        body.put("bill", billlist);
        body.put("table", table);
        body.put("changeTable", changeTable);
        send("order/changeTable", body);
    }

    @Override
    public void mergeTable(Map<String, Integer> pzkds_map, Billlist billlist, Table table) {
        JSONObject body = new JSONObject();
        body.put("ognid", billlist.getOgnid());
        // 被并账单：账单号 -> 台位blid
        body.put("bills", pzkds_map);
        body.put("bill", billlist);
        body.put("table", table);
        send("order/mergeTable", body);
    }

    @Override
    public void baseDataSync(List<Userinfo> userinfos, List<Printerdevice> printerdevices, Organizations organizations) {
        JSONObject body = new JSONObject();
        // A null organizations still sends the sync, with null ognid and organization fields.
        body.put("ognid", organizations == null ? null : organizations.getOgnid());
        body.put("organization", organizations);
        body.put("users", userinfos);
        body.put("printers", printerdevices);
        send("base/sync", body);
    }

    @Override
    public List<SellOffReq> sellOffGet(Integer ognid) {
        JSONObject body = new JSONObject();
        body.put("ognid", ognid);
        JSONObject res = post("selloff/get", body.toJSONString());
        // A failed request and a missing data array both give an empty list, so callers cannot
        // tell them apart from an empty sell-off list.
        JSONArray data = res == null ? null : res.getJSONArray("data");
        if (data == null) {
            return new ArrayList<>();
        }
        return data.toJavaList(SellOffReq.class);
    }

    @Override
    public Boolean sellOffClear(List<String> kdsGuqingIds, Integer ognid) {
        JSONObject body = new JSONObject();
        body.put("ognid", ognid);
        body.put("ids", kdsGuqingIds);
        // Returns true only for a code "0" reply; a failed clear is not queued, so retrying is up
        // to the caller.
        return post("selloff/clear", body.toJSONString()) != null;
    }

    @Override
    public void kdsMessgeTask(Integer ognid, Integer times) {
        // round only numbers the rounds in the failure log; a null times starts it at 0.
        int round = times == null ? 0 : times;
        while (true) {
            try {
                // Each round waits 10 s first. An interrupt during this sleep ends the method, but
                // an interrupt during a post is only seen at the next sleep.
                TimeUnit.SECONDS.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            round++;
            // 按顺序重发，遇到失败停止，下一轮再发
            String[] message;
            // peek leaves the message at the head until the KDS takes it, and a failure stops the
            // round. For example, with a queue of A, B and C where A fails, nothing is sent this
            // round, and B is never delivered before A.
            while ((message = messages.peek()) != null) {
                if (post(message[0], message[1]) == null) {
                    _log.info("云餐·kds门店[{}]第{}轮消息重发失败，待发送{}条", ognid, round, messages.size());
                    break;
                }
                // poll removes whatever is at the head and assumes it is the message just posted,
                // which holds only while this loop is the single consumer of the queue.
                messages.poll();
            }
        }
    }

    @Override
    public void rowingGet(Integer ognid) {
        // The first request goes out at once and then every 60 s. Any exception in a round is
        // logged and the loop goes on; only an interrupt during the sleep ends it.
        while (true) {
            try {
                JSONObject body = new JSONObject();
                body.put("ognid", ognid);
                JSONObject res = post("rowing/get", body.toJSONString());
                JSONArray data = res == null ? null : res.getJSONArray("data");
                if (data != null) {
                    List<KdsBilldetailed> list = data.toJavaList(KdsBilldetailed.class);
                    synchronized (rowings) {
                        // ids gathers every fdcdetailedno in this reply and is used to prune
                        // processed below.
                        Set<String> ids = new HashSet<>();
                        list.forEach(o -> {
                            ids.add(o.getFdcdetailedno());
                            // Records already passed to deleteRowingData but still listed by the
                            // KDS are skipped, so they do not reappear in rowings. Other records
                            // replace any entry with the same key.
                            if (!processed.contains(o.getFdcdetailedno())) {
                                rowings.put(o.getFdcdetailedno(), o);
                            }
                        });
                        // processed keeps only the ids the KDS still returns, so it stays bounded.
                        // For example, processed {a, b} and a reply {b, c} leave processed as {b}
                        // and add c to rowings. Entries in rowings are never pruned here; they
                        // leave only through deleteRowingData.
                        processed.retainAll(ids);
                    }
                }
            } catch (Exception e) {
                _log.info("云餐·kds获取划菜记录失败", e);
            }
            try {
                TimeUnit.SECONDS.sleep(60);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public List<KdsBilldetailed> rowingGet() {
        synchronized (rowings) {
            // Returns a copy taken under the lock, so callers can iterate it while the polling
            // thread keeps updating rowings.
            return new ArrayList<>(rowings.values());
        }
    }

    @Override
    public void deleteRowingData(List<String> processList) {
        synchronized (rowings) {
            // Removing and marking under one lock keeps a concurrent poll from re-adding a record
            // between the two steps.
            processList.forEach(rowings::remove);
            processed.addAll(processList);
        }
        JSONObject body = new JSONObject();
        body.put("ognid", ognid());
        body.put("ids", processList);
        // The delete is queued like any other event and may reach the KDS later; processed covers
        // the gap until the KDS stops listing the ids.
        send("rowing/delete", body);
    }

    private Integer ognid() {
        Organizations organizations = cacheService.getOrganizations();
        return organizations == null ? null : organizations.getOgnid();
    }

    /**
     * 有待发送消息时排队，保证顺序；否则直接发送，失败则排队等待kdsMessgeTask重发
     */
    private void send(String path, JSONObject body) {
        // The body is serialized here, so a queued message resends the body as it was at call
        // time, without later changes to the objects.
        String json = JSON.toJSONString(body);
        // With anything waiting, the message is queued without a direct attempt. For example, with
        // B queued, C goes in behind B rather than arriving first. A failed direct post is queued
        // the same way.
        if (messages.isEmpty() && post(path, json) != null) {
            return;
        }
        // The queue has no bound; while the KDS is unreachable, every event adds one entry.
        messages.offer(new String[]{path, json});
        _log.info("云餐·kds消息[{}]暂存待发送，待发送{}条", path, messages.size());
    }

    /**
     * 返回code为"0"的应答，其余（无应答、无法解析、code非"0"）返回null
     */
    private JSONObject post(String path, String json) {
        // A null result from toPost is treated as no reply.
        String result = HttpClientUtils.toPost(KDS_URL + path, json);
        try {
            JSONObject res = result == null ? null : JSON.parseObject(result);
            // Any reply whose code is not "0", including a well-formed error reply, falls through
            // to the failure log and returns null.
            if (res != null && "0".equals(res.getString("code"))) {
                return res;
            }
        } catch (Exception e) {
            // A parse failure is logged here and then also logged as a failed request below.
            _log.info("云餐·kds返回数据无法解析[{}]", result);
        }
        _log.info("云餐·kds请求[{}]失败，返回[{}]", path, result);
        return null;
    }
}
