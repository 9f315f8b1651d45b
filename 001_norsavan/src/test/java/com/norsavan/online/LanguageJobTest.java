/*
 * Checks that head office's language rows become message bundles. A language seeded in hq.data and
 * pulled by syncDataToStore is written as pinzhi_<language>_<country>.properties under the test
 * classpath's i18n folder. A customer printer bound to that language id then prints the bundle's
 * text. A message key that no bundle holds is formatted as its own text with its arguments.
 */
package com.norsavan.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.PathUtil;
import com.norsavan.common.Utils;
import com.norsavan.dao.BilllistDao;
import com.norsavan.dao.TableDao;
import com.norsavan.impl.SyncDataToStoreServiceImpl;
import com.norsavan.service.CustomerPrintService;
import com.norsavan.service.LanguageDicService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The languages of the message source (bundle i18n.pinzhi): head office's language rows come down
 * with the data sync as language bundles that the slips print; a key no bundle holds reads as itself.
 */
class LanguageJobTest extends OnlineJobTest {

    @Autowired
    private SyncDataToStoreServiceImpl syncDataToStoreService;
    @Autowired
    private CustomerPrintService customerPrintService;
    @Autowired
    private LanguageDicService languageDicService;
    @Autowired
    private BilllistDao billlistDao;
    @Autowired
    private TableDao tableDao;

    /** A language synced from head office is written as its bundle, and a printer in that language prints its texts. */
    @Test
    void syncedLanguagePrintsItsTexts() throws Exception {
        assertNotNull(getClass().getResource("/i18n/pinzhi.properties"), "the program ships the base bundle");
        // 测试的类路径根目录(target/test-classes)在程序的之前，同步把语言包写在它的 i18n 下
        Path i18n = Paths.get(Utils.class.getResource("/").toURI()).resolve("i18n");
        Files.createDirectories(i18n);
        JSONObject language = new JSONObject();
        language.put("languageid", 16001);
        language.put("language", "en");
        language.put("country", "I16");
        language.put("isdefined", 1);
        // apiFile is JSON text mapping a message key (this one ends in a colon) to its
        // translation.
        language.put("apiFile", "{\"OrderDishesTotal:\":\"i16 Order total:\"}");
        JSONObject hq = new JSONObject();
        hq.put("language", new JSONArray().fluentAdd(language));
        stubPost("seed/hq.data", hq);
        Map<String, Object> req = new HashMap<>();
        req.put("ognid", 1);
        req.put("webUrl", PathUtil.getWebUrl());
        Map<String, Object> res = syncDataToStoreService.syncDataToStore(req);
        assertEquals("0", res.get("code"), String.valueOf(res));
        // The file name joins language and country: "en" and "I16" give pinzhi_en_I16.properties.
        assertTrue(Files.exists(i18n.resolve("pinzhi_en_I16.properties")));
        assertEquals("I16", jdbc.queryForObject("SELECT country FROM language WHERE languageid = 16001", String.class));

        // 客用单打印机用这种语言
        jdbc.update("INSERT IGNORE INTO printerdevice (pdguid, pdno, pdname, papertype, computerip, localorremoteflag, status, ognid) "
                + "VALUES ('i16-C1', 'i16-C1', 'i16 客用单', 80, '127.0.0.16', 1, 0, 1)");
        jdbc.update("DELETE FROM printerdevicetypebill WHERE pdguid = 'i16-C1'");
        jdbc.update("INSERT INTO printerdevicetypebill (pdguid, pitguid, pibguid, pitaliasname, pibaliasname, pitcuttype, printercount, langid, customertype)"
                + " VALUES ('i16-C1', '4', '12', 'i16任务', 'i16单', 0, 1, 16001, 0)");
        String billid = openAndOrder("T313016", OnlineData.line(OnlineData.DISH1, 1, 18.0));
        customerPrintService.customerPrint(0, null, billlistDao.get(billid), tableDao.get(16016), OnlineData.CASHIER, "127.0.0.16", 1, 0, false);
        String head = jdbc.queryForObject("SELECT headdata FROM printerinfo WHERE pdguid = 'i16-C1' ORDER BY printerinfoid DESC LIMIT 1", String.class);
        // The slip's headdata is JSON, and its lowest field should hold the bundle's translation
        // of the key.
        assertEquals("i16 Order total:", JSON.parseObject(head).getString("lowest"));
    }

    /** The scan-pay checkout reports a failure without naming its call (no method): the key is its text. */
    @Test
    void aKeyNoBundleHoldsReadsAsItself() {
        Map<String, Object> failure = new HashMap<>();
        failure.put("code", "1");
        // An anonymous HashedMap maps the message pattern to its arguments. No bundle holds the
        // pattern, so it is formatted as is, and {0} with "T316" gives "i16Checkoutfailed:T316".
        failure.put("msg", new HashedMap() {{
            put("i16Checkoutfailed:{0}", new Object[]{"T316"});
        }});
        assertEquals("i16Checkoutfailed:T316", languageDicService.messageSourceUtil(null, failure).get("msg"));
    }
}
