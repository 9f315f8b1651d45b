/*
 * Launches an external updater: it clears earlier upgrade- entries in the licenseUrl directory,
 * copies the updater executable and two libraries from the classpath upgrade folder into a fresh
 * upgrade-<uuid> directory, and starts it as a separate process. Before launching, it rewrites the
 * Base64 JSON payload to point at the newest update package. The instance field flag marks an
 * upgrade in progress; a call that finds it set returns code 1 after sending a UDP notice instead
 * of launching.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.norsavan.common.ConfUtil;
import com.norsavan.model.UpgradeInfo;
import com.norsavan.service.UpgradeService;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UpgradeServiceImpl implements UpgradeService {
    Logger log = LoggerFactory.getLogger(UpgradeServiceImpl.class);

    /**
     * Set to true while an upgrade is being launched and reset to false on both return paths of
     * upgrade.
     */
    boolean flag = false;

    public Map<String, Object> upgrade(String licenseUrl, UpgradeInfo upgradeInfo) throws Exception {

        // The one-second sleep runs while holding this instance's monitor, so concurrent calls
        // pass through it one at a time.
        synchronized (this) {
            Thread.sleep(1000l);
        }
        Map<String, Object> map = new HashMap<>();
        if (flag) {
            log.info("程序正在升级，请稍后重试" + new Date());
            map.put("code", "1");
            map.put("msg", new HashedMap() {
                {
                    put("Theprogramisbeingupgraded,pleasetryagainlater", null);
                }
            });

            log.info("API程序开始升级" + new Date());
            try {
                for (int i = 0; i < 3; i++) {
                    log.info("广播第" + (i + 1) + "次");
                    String msg = "updateExe";
                    try (DatagramSocket ds = new DatagramSocket()) {
                        // 发送
                        byte[] buf = msg.getBytes("utf-8");
                        DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                        ds.send(dp);
                    }
                    log.info("-----------------消息已发送:" + msg);
                }
            } catch (Exception e) {
                log.error("msg", new HashedMap() {{
                    put("UnabletosendupgradeprogramtoPC-POS,upgradecanceled", null);
                }});
                log.error(e.getMessage(), e);
                map.put("code", "1");
                map.put("msg", new HashedMap() {{
                    put("UnabletosendupgradeprogramtoPC-POS,upgradecanceled", null);
                }});
                flag = false;
                return map;
            }
            flag = false;
            return map;
        }


        flag = true;
        String filePath = licenseUrl;
        File fileDir = new File(filePath);
        File[] fileList = fileDir.listFiles();
        // Deletes a directory's direct children first because File.delete only removes empty
        // directories; listFiles returns null when licenseUrl is not a readable directory.
        for (File file : fileList) {
            if (file.getName().contains("upgrade-")) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    //是目录则将目录下所有文件都删除
                    File[] subFiles = file.listFiles();
                    for (File subFile : subFiles) {
                        subFile.delete();
                    }
                    file.delete();
                }
            }
        }

        // Source files are read from the upgrade folder under the root of the classpath.
        String path = UpgradeService.class.getResource("/").getPath();
        log.info(UpgradeService.class.getResource("/").getPath());
        File upgradeSoftFile = new File(path + "/upgrade/PinZhi.Catering.Update.exe");
        File newtonsoftSourceFile = new File(path + "/upgrade/Newtonsoft.Json.dll");
        File mysqlSourceFile = new File(path + "/upgrade/MySql.Data.dll");
        String uuid = UUID.randomUUID().toString();
        // licenseUrl is concatenated directly, so it must end with a path separator for the new
        // directory to sit inside it.
        File file = new File(filePath + "upgrade-" + uuid);
        if (!file.exists()) {
            file.mkdir();
        }
        File exeFile = new File(file.getPath() + "/PinZhi.Catering.Update.exe");
        File newtonsoftFile = new File(file.getPath() + "/Newtonsoft.Json.dll");
        File mysqlFile = new File(file.getPath() + "/MySql.Data.dll");
        // Files.copy without options throws FileAlreadyExistsException when the target exists,
        // which the freshly named uuid directory avoids.
        Files.copy(upgradeSoftFile.toPath(), exeFile.toPath());
        Files.copy(newtonsoftSourceFile.toPath(), newtonsoftFile.toPath());
        Files.copy(mysqlSourceFile.toPath(), mysqlFile.toPath());
        String updatePackDir = licenseUrl + "upgrade/";
        // The newest pack is the last name in lexicographic order; e.g. between 1.10 and 1.9, 1.9
        // is chosen.
        String currentUpdatePackVersion = getCurrentPackVersion(updatePackDir);
        log.info("input: " + upgradeInfo.getJsonStr());
        // The payload is Base64 of UTF-8 JSON. It is decoded, given UpdateZipUrl as <pack
        // dir><newest pack>/update.zip, and re-encoded the same way.
        JSONObject json = (JSONObject) JSON.parse(new String(Base64.getDecoder().decode(upgradeInfo.getJsonStr().getBytes("utf-8")), "utf-8"), Feature.DisableSpecialKeyDetect);
        json.put("UpdateZipUrl", updatePackDir + currentUpdatePackVersion + "/update.zip");
        upgradeInfo.setJsonStr(new String(Base64.getEncoder().encode(json.toJSONString().getBytes("utf-8"))));
        log.info("output: " + upgradeInfo.getJsonStr());
        // The updater receives the encoded JSON, the upgrade-<uuid> directory name and the
        // organisation string; exec returns without waiting for the process to finish.
        Runtime.getRuntime().exec(new String[]{exeFile.getPath(), upgradeInfo.getJsonStr(), "upgrade-" + uuid, upgradeInfo.getOgnStr()});

        flag = false;
        return map;
    }

    /**
     * Returns null for an empty or unlistable directory, in which case the zip URL built from it
     * contains "null".
     */
    private static String getCurrentPackVersion(String packDir) {
        File file = new File(packDir);
        String[] packs = file.list();
        if (packs == null || packs.length == 0) {
            return null;
        }
        Arrays.sort(packs);
        return packs[packs.length - 1];
    }
}
