/*
 * Turns a take-out refund bill into one markup slip and sends it through printMsg. When the send
 * fails, the same text and a dish list are stored through FeieDao so that rePrinter can resend
 * them. rePrinter deletes a record only after a successful resend, so a failed retry keeps it for
 * another attempt. deleteByDate clears one day's records, and the account settings are read once,
 * when the class loads.
 */
package com.norsavan.service.feie.impl;

import cn.hutool.crypto.SecureUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.bean.FeiePrintStatusReq;
import com.norsavan.common.ConfUtil;
import com.norsavan.dao.feie.FeieDao;
import com.norsavan.impl.HttpClientUtils;
import com.norsavan.model.Printerdevice;
import com.norsavan.model.Takeoutfoodbill;
import com.norsavan.model.Takeoutfoodbilldetailed;
import com.norsavan.service.feie.IFeiePrinterService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Feie cloud printer client. A slip is a form POST to feie.url + "Api/Open/" with user, stime
 * (seconds), sig = sha1(user + ukey + stime), apiname Open_printMsg, sn (the printer's serial,
 * held in printerdevice.port), content (Feie markup) and times 1; the cloud answers
 * {"ret":0,"msg":"ok","data":"<order id>"}, and any other answer leaves the slip as an exception
 * record (FeieDao) that the POS lists, reprints through rePrinter and clears by day at shift close.
 */
@Service
public class FeiePrinterServiceImpl implements IFeiePrinterService {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /** 飞鹅云接口地址及账号 */
    private static final String FEIE_URL = ConfUtil.getString("feie.url", "http://127.0.0.1:18094/");
    /**
     * Static and read once through ConfUtil, so a changed setting takes effect only after a
     * restart. It is sent as user and also feeds the sig.
     */
    private static final String FEIE_USER = ConfUtil.getString("feie.user", "");
    /**
     * Never sent as a field of its own; it only enters the sha1 signature, between user and stime.
     */
    private static final String FEIE_UKEY = ConfUtil.getString("feie.ukey", "");

    /**
     * Holds the exception records. printBackBill writes one on failure, rePrinter reads and
     * deletes one, and deleteByDate removes a day's records.
     */
    @Autowired
    private FeieDao feieDao;

    /**
     * Builds the slip text and the dish list in the same loop, so the stored dish details match
     * the printed item lines. With a null item list the slip has only the header, both rule lines
     * and the refund amount.
     */
    @Override
    public void printBackBill(Printerdevice printerdevice, Takeoutfoodbill takeoutfoodbill) {
        // One timestamp serves both the slip text and the stored fdd_printTime, so a reprint shows
        // the time of the first attempt.
        String printTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Used only for the exception record; the printer gets just the markup text.
        List<Map<String, Object>> dishes = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        content.append("<CB>退单</CB><BR>");
        // The day index follows a '#'; for example, day index 7 prints as #7. StringBuilder writes
        // a null value from any getter as the text null.
        content.append("流水号：#").append(takeoutfoodbill.getDayIndex()).append("<BR>");
        content.append("账单号：").append(takeoutfoodbill.getBillno()).append("<BR>");
        content.append("外卖单号：").append(takeoutfoodbill.getOutorderid()).append("<BR>");
        content.append("时间：").append(printTime).append("<BR>");
        content.append("--------------------------------<BR>");
        // A bill with no item list skips the loop instead of failing.
        if (takeoutfoodbill.getItems() != null) {
            for (Takeoutfoodbilldetailed item : takeoutfoodbill.getItems()) {
                // Writes one line per item; for example, an item named Rice with count 2 prints as
                // "Rice x2".
                content.append(item.getItemname()).append(" x").append(item.getItemcount()).append("<BR>");
                Map<String, Object> dish = new HashMap<>();
                dish.put("dishesname", item.getItemname());
                dish.put("count", item.getItemcount());
                // dnname is always stored as an empty string. The three keys become one object in
                // the JSON array kept in fdc_dishesDetails.
                dish.put("dnname", "");
                dishes.add(dish);
            }
        }
        content.append("--------------------------------<BR>");
        content.append("退款金额：").append(takeoutfoodbill.getBackamount()).append("<BR>");
        // The printer serial comes from the device's port field. On success nothing is stored, so
        // only slips that were not taken become exception records.
        if (printMsg(printerdevice.getPort(), content.toString())) {
            return;
        }
        // 云端未接收，记为异常单据，可补打
        FeiePrintStatusReq req = new FeiePrintStatusReq();
        // Saving the serial lets rePrinter send the retry to the same printer without the
        // Printerdevice.
        req.setFdc_printersn(printerdevice.getPort());
        // The order number joins billno and day index with '#'; for example, billno B100 with day
        // index 7 gives B100#7.
        req.setFdc_orderNo(takeoutfoodbill.getBillno() + "#" + takeoutfoodbill.getDayIndex());
        req.setFdd_printTime(printTime);
        // fastjson writes the list as a JSON array with one object per item.
        req.setFdc_dishesDetails(JSON.toJSONString(dishes));
        // The finished markup is stored as it is, and rePrinter resends exactly this text rather
        // than rebuilding it from the bill.
        req.setFdc_content(content.toString());
        // Any exception from this insert propagates to the caller of printBackBill.
        feieDao.insertExceptionOrder(req);
    }

    /**
     * The steps run in this order: load, resend, then delete. Deleting only after printMsg
     * succeeds keeps a record that fails again available for another retry.
     */
    @Override
    public void rePrinter(Long id) {
        FeiePrintStatusReq req = feieDao.getExceptionOrder(id);
        // An unknown id, or one already reprinted and deleted, finds no record and raises a
        // RuntimeException carrying the id.
        if (req == null) {
            throw new RuntimeException("飞鹅打印记录不存在：" + id);
        }
        // A failed resend throws and leaves the record in place.
        if (!printMsg(req.getFdc_printersn(), req.getFdc_content())) {
            throw new RuntimeException("飞鹅打印机补打失败：" + id);
        }
        feieDao.deleteExceptionOrder(id);
    }

    @Override
    public void deleteByDate(String date) {
        // No format check happens here; the date string goes to FeieDao as given.
        feieDao.deleteByDate(date);
    }

    /**
     * 发送打印内容，云端返回ret为0时为成功
     */
    private boolean printMsg(String sn, String content) {
        // Whole seconds, truncated by integer division; for example, 5999 ms becomes 5. The same
        // value goes into stime and into the signature.
        String stime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        params.put("user", FEIE_USER);
        params.put("stime", stime);
        // The signature is the sha1 of user, ukey and stime joined in that order, returned by
        // hutool as a hex string. A different order or a different stime gives a different sig.
        params.put("sig", SecureUtil.sha1(FEIE_USER + FEIE_UKEY + stime));
        params.put("apiname", "Open_printMsg");
        params.put("sn", sn);
        params.put("content", content);
        // Stays 1 for both first prints and reprints.
        params.put("times", "1");
        // The form goes to the Api/Open/ path under the configured base with 10000 as the third
        // argument. A null result counts as failure below.
        String result = HttpClientUtils.toPost(FEIE_URL + "Api/Open/", params, 10000);
        // The raw answer is logged for every send, whether it succeeded or not.
        log.info("飞鹅打印机[{}]打印，返回[{}]", sn, result);
        try {
            // A null body yields no object, so the method returns false without parsing.
            JSONObject res = result == null ? null : JSON.parseObject(result);
            // Success needs ret to be present and equal to 0. A missing ret gives null and fails;
            // for example, {"ret":0} gives true and {"ret":1} gives false.
            return res != null && Integer.valueOf(0).equals(res.getInteger("ret"));
        } catch (Exception e) {
            log.info("飞鹅打印返回数据无法解析", e);
            return false;
        }
    }
}
