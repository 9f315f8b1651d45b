/*
 * Checks for, downloads, unpacks and installs upgrade packages for the API web application, then
 * asks the local Tomcat manager to reload it, and reports each outcome to a chat robot webhook.
 * doUpgradeZip drives the install: it compares versions, downloads the package (switching to
 * ranged resume downloads after a timeout), checks that the file opens as a zip, extracts it,
 * copies the extracted files over the deployed webapp, deletes the temporary files, and finally
 * calls deployTomcat. The same class also zips the day's log files and uploads them over FTP, runs
 * SQL statements locally or on remote shops through their gateways, and triggers order repair.
 * Every path builds a multi-line message string and passes it to sendToDingding, which drops it
 * for some versions and hosts.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.StaticSqlDao;
import com.norsavan.model.Organizations;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.UpgradeApiService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpgradeApiServiceImpl implements UpgradeApiService {
    private static Logger log = LoggerFactory.getLogger(UpgradeApiServiceImpl.class);
    /**
     * Supplies the organization shown in the header of every notification built by sendToDingding.
     */
    @Autowired
    private CacheService cacheService;
    /**
     * Only used by repairOrder, which hands the whole order repair over to it.
     */
    @Autowired
    private DataToCloudService dataToCloudService;
    /**
     * Runs raw SQL for doSql and supplies the list of shop IPs for repariAllShopOrder.
     */
    @Autowired
    private StaticSqlDao staticSqlDao;

    public final static String WEB_LIST = "http://localhost:8080/manager/text/list";
    public final static String STOP_URL = "http://localhost:8080/manager/stop?path=/";
    public final static String START_URL = "http://localhost:8080/manager/start?path=/";
    /**
     * Tomcat manager reload endpoint, read from tomcat.deploy.url with a local default;
     * deployTomcat appends the application path "norsavan-api" to it.
     */
    public final static String DEPLOY_URL = ConfUtil.getString("tomcat.deploy.url", "http://127.0.0.1:18102/manager/text/reload?path=/");
    public final static String UNDEPLOY_URL = "http://localhost:8080/manager/text/undeploy?path=/";

    /**
     * Pulls upgrade information, and upgrades only when the reply has a non-"0" code and a version
     * above the local one. Versions are compared as integers after removing the dots: a remote
     * "2.1.5" becomes 215, which beats a local "2.1.4" (214). On success it hands the package path
     * and version to doUpgradeZip.
     */
    public void startUpgrade() throws Exception {
        String cloudPackUrl = "";
        String version = "";
        // An empty or null reply means no upgrade is on offer, so nothing is parsed.
        String upgradeMsg = HttpClientUtils.toGet("", 1500);
        if (upgradeMsg == null || "".equals(upgradeMsg)) {
            log.info("无需升级，不存在升级信息");
            return;
        }
        JSONObject jsonObject = JSON.parseObject(upgradeMsg);
        // The code is compared with the string "0", so only a missing code or a textual "0" stops
        // the upgrade at this point.
        if (jsonObject.get("code") == null || "0".equals(jsonObject.get("code"))) {
            log.info("当前版本不需要升级");
            return;
        }
        if (Integer.valueOf((jsonObject.get("version").toString()).replace(".","")) > Integer
                .valueOf(PathUtil.getApiVersion().replace(".",""))) {
            cloudPackUrl = jsonObject.get("path").toString();
            version = jsonObject.get("version").toString();
            doUpgradeZip(cloudPackUrl, version);
        } else {
            log.info("当前版本不需要升级");
        }
    }

    /**
     * Lets a socket message supply the package URL and version directly, skipping the remote
     * check; doUpgradeZip still applies its own equal-version and lower-version guards.
     */
    @Override
    public void startUpgrade_forSocket(String url, String version) {
        doUpgradeZip(url, version);
    }

    /**
     * Performs one upgrade attempt and sends exactly one notification for whichever step ends it:
     * version guard, download, zip check, file copy, or success. Files go to
     * <license>/upgradeApi/<version>/update.zip, are extracted to
     * <license>/upgradeApi_compress/<version>/, and the norsavan-api subtree is copied over the
     * deployed webapp. Tomcat is reloaded only after a successful copy.
     */
    void doUpgradeZip(String cloudPackUrl, String version) {
        boolean flag = true;
        String downloadFile;
        String dingMsg = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dingMsg += "时间：" + sdf.format(new Date());
        dingMsg += "\r\n事件：API升级";
        dingMsg += "\r\n门店版本：" + PathUtil.getApiVersion();
        dingMsg += "\r\n补丁版本：" + version;
        dingMsg += "\r\n补丁包地址：" + cloudPackUrl;
        // Local versions containing "x" skip both guards, so they always proceed to download.
        // Otherwise an identical version, for example "2.1.5" against "2.1.5", stops here.
        if (PathUtil.getApiVersion().indexOf("x") == -1 && PathUtil.getApiVersion().equals(version)) {
            dingMsg += "\r\n升级结果：门店版本与补丁版本一致，无需升级";
            flag = false;
        }
        // Uses the same dot-stripping comparison as startUpgrade: a local "2.2.0" (220) is above a
        // package "2.1.9" (219), so the upgrade is refused.
        if (PathUtil.getApiVersion().indexOf("x") == -1
                && Integer.valueOf(PathUtil.getApiVersion().replace(".",""))>Integer.valueOf(version.replace(".",""))) {
            dingMsg += "\r\n升级结果：门店版本高于补丁版本，无需升级";
            flag = false;
        }
        // Both guards only append text and clear the flag, so one combined message is sent before
        // returning.
        if (!flag) {
            sendToDingding(dingMsg, null);
            return;
        }
        // 下载文件
        downloadFile = PathUtil.getLicenseUrl() + "upgradeApi/" + version + "/update.zip";
        String compress_path = PathUtil.getLicenseUrl() + "upgradeApi_compress/" + version + "/";
        // downUpgradeFile returns 0 on success and 1 on failure; a failed download returns without
        // cleanup, so any partial file is left where it is.
        int status = downUpgradeFile(cloudPackUrl, downloadFile);
        if (status == 1) {
            log.info("下载失败,稍后重试");
            dingMsg += "\r\n升级结果：下载失败，请稍后重试";
            sendToDingding(dingMsg, null);
            return;
        }
        // Opening the file as a ZipFile only validates it: a truncated or non-zip download throws
        // here, and the temporary directories are cleared before reporting.
        try {
            ZipFile zipFile = new ZipFile(downloadFile);
            zipFile.close();
        } catch (Exception e) {
            // 删除文件
            deleteUpgradeFile();
            log.info("下载文件为非法文件");
            dingMsg += "\r\n升级结果：升级失败，下载文件为非法文件，请重试";
            sendToDingding(dingMsg, null);
            return;
        }
        // 解压升级文件
        compressUpgradeFile(downloadFile, compress_path);
        // Only the norsavan-api folder inside the extraction directory is copied; targetFile is
        // used only in the log line, because copyDir works out each destination itself.
        File compress_file = new File(compress_path + "norsavan-api/");
        File targetFile = new File(PathUtil.getLicenseUrl() + "Server/Apis/Tomcat/Tomcat8/webapps/norsavan-api/");
        try {
            log.info("覆盖程序文件--" + compress_file.toPath() + "--->" + targetFile.toPath());

            // A false result means copying a file failed; the exception path below also clears the
            // temporary files.
            if(!copyDir(compress_file)){
                dingMsg += "\r\n升级结果：升级失败，门店覆盖文件出错";
                sendToDingding(dingMsg, null);
                return;
            }
        } catch (Exception e) {
            // 删除文件
            deleteUpgradeFile();
            log.info(e.getMessage() + "覆盖文件出错", e);
            dingMsg += "\r\n升级结果：升级失败，门店覆盖文件出错";
            sendToDingding(dingMsg, null);
            return;
        }
        // Temporary files are removed and the success message is sent before the reload, since the
        // reload may restart this application.
        deleteUpgradeFile();
        dingMsg += "\r\n升级结果：升级成功！正在执行重启操作！请稍后查看在线门店版本进行跟踪！";
        sendToDingding(dingMsg, null);
        // 唤起重启
        log.info("重启tomcat------------------------");
        deployTomcat();
    }

    /**
     * Sends the restart notice first and then asks Tomcat to reload the webapp, with the same
     * reload call used after an upgrade.
     */
    @Override
    public void reloadServer() {
        String dingMsg = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dingMsg += "时间：" + sdf.format(new Date());
        dingMsg += "\r\n事件：API重启";
        dingMsg += "\r\n门店版本：" + PathUtil.getApiVersion();
        dingMsg += "\r\n重启结果：正在执行重启";
        sendToDingding(dingMsg, null);
        deployTomcat();
    }

    /**
     * Delegates to the cloud service and logs how many milliseconds the repair took.
     */
    @Override
    public void repairOrder() {
        log.info("修复错误订单数据开始。。。。");
        long time = System.currentTimeMillis();
        dataToCloudService.reapirOrder();
        log.info("修复错误订单数据结束。。。。[{}ms]", System.currentTimeMillis() - time);
    }

    /**
     * Executes the given SQL text through the DAO unchanged and logs the affected row count it
     * returns.
     */
    @Override
    public void doSql(String sql) {
        log.info("执行sql[{}]", sql);
        int count = staticSqlDao.doSql(sql);
        log.info("执行sql[{}]成功条数[{}]", sql, count);
    }

    /**
     * Calls the Tomcat manager reload URL for norsavan-api with HTTP Basic authentication and
     * reads the whole response into one string. A body containing "OK" is logged as success. Any
     * other body raises a RuntimeException, which the generic catch below absorbs, so callers
     * never see a failure from this method.
     */
    @SuppressWarnings("deprecation")
    void deployTomcat() {
        URL url = null;
        BufferedReader breader = null;
        InputStream is = null;
        StringBuffer resultBuffer = new StringBuffer();
        try {
            url = new URL(UpgradeApiServiceImpl.DEPLOY_URL + "norsavan-api");
            String userPassword = "TOMCAT_USER:TOMCAT_PASSWORD";
            // Basic authentication expects "user:password" encoded as Base64 in UTF-8, sent after
            // the "Basic " prefix.
            String encoding = Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Authorization", "Basic " + encoding);
            // Sends the request; the status code itself is not checked, and only the body text
            // decides success.
            conn.getResponseCode();
            is = conn.getInputStream();
            breader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = breader.readLine()) != null) {
                resultBuffer.append(line);
            }
            String responseBody = new String(resultBuffer.toString());
            // Lines are joined without separators, so this tests for "OK" anywhere in the
            // concatenated body.
            if (!responseBody.contains("OK")) {
                log.info("step-2:重启ERROR！");
                throw new RuntimeException("step-2:重启ERROR！");
            } else {
                log.info("step-2:重启成功！");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            log.error("step-2:重启ERROR !" + e.getMessage());
        } catch (Exception e) {

        } finally {
            if (breader != null) {
                try {
                    breader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the download and extraction areas. It first empties each version folder under
     * upgradeApi (the listFiles filter deletes each entry as a side effect), then removes the
     * whole upgradeApi_compress tree, and finally deletes the now-empty version folders. This
     * order matters because File.delete cannot remove a directory that still has contents.
     */
    static void deleteUpgradeFile() {
        // 删除下载的升级包
        File file = new File(PathUtil.getLicenseUrl() + "upgradeApi/");
        File[] files = file.listFiles();
        File file_compress = new File(PathUtil.getLicenseUrl() + "upgradeApi_compress/");
        log.info("删除下载文件(" + PathUtil.getLicenseUrl() + "upgradeApi/)----Strart");
        for (File model : files) {
            model.listFiles(f -> f.delete());
        }
        deleteDir(file_compress);
        file.listFiles(f -> f.delete());
        log.info("删除下载文件(" + PathUtil.getLicenseUrl() + "upgradeApi/)----End");
    }

    /**
     * Deletes depth-first: children go before their parent, so the parent is empty when its own
     * delete runs. It stops and returns false at the first child that cannot be deleted; for a
     * plain file it returns the result of a single delete.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

    /**
     * Walks the extracted tree and copies each regular file to the same relative location under
     * the Tomcat webapps folder, replacing existing files. Directories are traversed but not
     * created at the target, so a file whose destination folder is missing fails in Files.copy.
     */
    private static boolean copyDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // An empty directory, or one whose listing is unavailable (null), counts as success.
            if (children == null||children.length==0) {
                return true;
            }
            for (int i = 0; i < children.length; i++) {
                copyDir(new File(dir, children[i]));
            }
        } else {
            // The relative path starts at the first "norsavan-api" in the source path:
            // .../upgradeApi_compress/2.1.5/norsavan-api/WEB-INF/web.xml becomes
            // norsavan-api/WEB-INF/web.xml under webapps.
            String filePath=dir.toPath().toString().substring(dir.toPath().toString().indexOf("norsavan-api"));
            File targetFile = new File(PathUtil.getLicenseUrl() + "Server/Apis/Tomcat/Tomcat8/webapps/"+filePath);
            try {
                Files.copy(dir.toPath(),targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
               log.info("覆盖文件失败",e);
               return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 下载升级文件
     */
    static int downUpgradeFile(String cloudPackUrl, String localFilePath) {
        // Streams the package to localFilePath in fixed-size chunks, creating parent folders when
        // needed, and returns 0 on success or 1 on failure. A read or connect timeout closes both
        // streams and continues through pointDownload as attempt 1, keeping the bytes already
        // written. A missing remote file (FileNotFoundException) fails without retrying.
        String webUrl = cloudPackUrl;// 补丁包地址
        log.info("开始下载API补丁包\r\n" + "补丁包地址：" + webUrl + "\r\n" + "本地包地址:" + localFilePath);
        int downloadNum = 0;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;
            URL url = null;
            url = new URL(webUrl);
            URLConnection conn = url.openConnection();

            // Timeouts are in milliseconds: 30 s per read and 10 s to connect; either can raise
            // SocketTimeoutException and so lead to the resume path.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(10000);
            inStream = conn.getInputStream();
            File file = new File(localFilePath);
            // A new FileOutputStream truncates an existing file, so a fresh download always starts
            // from byte zero.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            fs = new FileOutputStream(file);
            byte[] buffer = new byte[1204];
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            inStream.close();
            fs.close();
            log.info("----下载完成----");
            return 0;
        } catch (SocketTimeoutException ste) {
            log.error(ste.getMessage() + "，下载超时，尝试断点下载...", ste);
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (IOException e) {
                log.info("关闭文件流");
            }
            // The counter starts at 1, so the resume logic counts this timeout as its first
            // attempt.
            downloadNum++;
            return pointDownload(webUrl, localFilePath, downloadNum);
        } catch (FileNotFoundException fe) {
            log.info(cloudPackUrl + "---->升级文件未找到");
            return 1;
        } catch (Exception e) {
            log.info("下载失败");
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (fs != null) {
                    fs.close();
                }
            } catch (Exception e1) {
            }
            return 1;
        }
    }

    /**
     * 下载程序包或补丁包，断点续传
     */
    private static int pointDownload(String packUrl, String currentPackUrl, int downloadNum) {
        // Resumes a download by requesting the bytes after the current file length and writing
        // them at that offset. Socket errors retry recursively until the counter passes 10:
        // starting at 1, calls with counts 1 to 10 are made, and a failure of the tenth raises it
        // to 11 and returns 1. Other exceptions close the streams and return 1 at once.
        InputStream input = null;
        RandomAccessFile oSavedFile = null;
        try {
            File file = new File(currentPackUrl);
            log.info("进入断点续传模式----尝试次数:" + downloadNum + ";已下载大小(字节):" + file.length());
            URL url = new URL(packUrl);
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(10 * 1000);
            // Asks only for the missing tail, for example "bytes=524288-" when 524288 bytes are
            // already on disk.
            conn.setRequestProperty("range", "bytes=" + file.length() + "-");
            input = conn.getInputStream();
            log.info("进入断点续传模式----尝试次数:" + downloadNum + ";已重新连接云端，继续下载中...");
            // Reaching the server resets the counter, so the limit applies only to consecutive
            // failed reconnects and not to the whole transfer.
            downloadNum = 0;
            oSavedFile = new RandomAccessFile(currentPackUrl, "rw");
            // A status other than 206 Partial Content means the server sent the whole file, so the
            // local copy is truncated and rewritten from the start.
            if (conn instanceof HttpURLConnection && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                oSavedFile.setLength(0);
            }
            // file.length() is read again here, so after the truncation above it is 0 and writing
            // starts at the beginning; otherwise it appends after the existing bytes.
            oSavedFile.seek(file.length());
            int byteread = 0;
            byte[] buffer = new byte[1204];
            while ((byteread = input.read(buffer)) != -1) {
                oSavedFile.write(buffer, 0, byteread);
            }
            input.close();
            oSavedFile.close();
            return 0;
        } catch (SocketException | SocketTimeoutException se) {
            downloadNum++;
            if (downloadNum > 10) {
                return 1;
            }
            return pointDownload(packUrl, currentPackUrl, downloadNum);
        } catch (Exception e) {
            log.info("下载失败，关闭流");
            try {
                if (input != null) {
                    input.close();
                }
                if (oSavedFile != null) {
                    oSavedFile.close();
                }
            } catch (Exception e1) {
            }
            return 1;
        }
    }

    /**
     * 解压升级文件
     */
    @SuppressWarnings({"rawtypes"})
    static void compressUpgradeFile(String zipFilePath, String compressFilePath) {
        // Extracts the zip at zipFilePath into compressFilePath, creating parent folders as needed
        // and copying each entry byte by byte. Errors are logged rather than thrown, so callers
        // cannot tell whether extraction finished; doUpgradeZip goes on to copy whatever was
        // written.
        long start = System.currentTimeMillis();
        try {
            ZipInputStream Zin = new ZipInputStream(new FileInputStream(zipFilePath));// 输入源zip路径
            BufferedInputStream Bin = new BufferedInputStream(Zin);
            String Parent = compressFilePath; // 输出路径（文件夹目录）
            File Fout = null;
            try {
                // The canonical base folder is the reference for the containment check below, so
                // entries that use ".." or absolute names are measured against the real target
                // location.
                File baseDir = new File(Parent).getCanonicalFile();
                ZipEntry entry;
                // The loop ends at the end of the archive or at the first directory entry; only
                // file entries that come before any directory entry are written.
                while ((entry = Zin.getNextEntry()) != null && !entry.isDirectory()) {
                    Fout = new File(Parent, entry.getName());
                    // An entry whose canonical path falls outside the extraction folder raises an
                    // IOException, which the inner catch logs, and extraction ends at that entry.
                    if (!Fout.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                        throw new IOException("压缩包条目路径超出解压目录: " + entry.getName());
                    }
                    // Entry names can contain sub-folders, so the parent directories are created
                    // before the file is opened.
                    if (!Fout.exists()) {
                        (new File(Fout.getParent())).mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(Fout);
                    BufferedOutputStream Bout = new BufferedOutputStream(out);
                    int b;
                    // Reading through the buffered wrapper returns -1 at the end of the current
                    // entry, so each pass copies exactly one entry's bytes.
                    while ((b = Bin.read()) != -1) {
                        Bout.write(b);
                    }

                    Bout.close();
                    out.close();
                    System.out.println(Fout + "解压成功");
                }
                Bin.close();
                Zin.close();
            } catch (IOException e) {
                log.info(e.getMessage(), e);
            }
        } catch (FileNotFoundException e) {
            log.info("文件未找到----", e);
        }
        long end = System.currentTimeMillis();
    }

    /**
     * Builds a log archive and uploads it over FTP, returning a short status text while sending a
     * fuller notification. A non-empty time other than today's date (yyyy-MM-dd) selects an
     * existing log_bak-<time>.gz archive. Otherwise the seven current log files are zipped into a
     * new log_bak<time>-<millis>.gz, unless their combined size is above 100 MB. Because the
     * finally block returns, the method returns wxLog even when an exception occurs.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public String uploadLog(String time) {
        String wxLog = "";
        String dingMsg = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dingMsg += "时间：" + sdf.format(new Date());
        dingMsg += "\r\n事件：通知上传日志";
        dingMsg += "\r\n日志时间：" + time;
        String zipFilePath = "";
        File zipFile = null;
        String fString;
        // All log paths are built from the Tomcat home directory and point into the deployed
        // webapp's WEB-INF/logs folder.
        fString = System.getProperty("catalina.home") + "/webapps/norsavan-api";
        SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd");
        // A past date needs no zipping; if that archive does not exist, the FileInputStream below
        // throws and the "file not found" text is reported.
        if (time != null && !"".equals(time) && !time.equals(sdff.format(new Date()))) {
            zipFile = new File(fString.concat("/WEB-INF/logs/log_bak").concat("-").concat(time).concat(".gz"));
        } else {
            String logUrl = fString.concat("/WEB-INF/logs/log.log");
            String wxLogUrl = fString.concat("/WEB-INF/logs/log.weix.log");
            String ecoLogUrl = fString.concat("/WEB-INF/logs/log.eco.log");
            String mobileLogUrl = fString.concat("/WEB-INF/logs/log.mobile.log");
            String propertyUrl = fString.concat("/WEB-INF/logs/log.billtopro.log");
            String kdsUrl = fString.concat("/WEB-INF/logs/log.kds.log");
            String wxbUrl = fString.concat("/WEB-INF/logs/log.wxb.log");
            File file = new File(logUrl);
            File wxFile = new File(wxLogUrl);
            File ecoFile = new File(ecoLogUrl);
            File mobileFile = new File(mobileLogUrl);
            File propertyFile = new File(propertyUrl);
            File KdsFile = new File(kdsUrl);
            File wxbFile = new File(wxbUrl);
            File[] files = {file, wxFile, ecoFile, mobileFile, propertyFile, KdsFile, wxbFile};
            // The limit is 100 * 1024 * 1024 = 104857600 bytes across all seven files; a larger
            // total is reported and nothing is uploaded.
            if (file.length() + wxFile.length() + ecoFile.length() + mobileFile.length() + propertyFile.length()
                    + KdsFile.length() + wxbFile.length() > 100 * 1024 * 1024) {
                dingMsg += "\r\n日志上传失败，原因：日志大于100M。不进行上传";
                // Sizes are divided as whole numbers before becoming Double, so 5,500,000 bytes
                // shows as "5.0M" and anything under 1 MiB shows as "0.0M".
                dingMsg += "\r\n微信日志大小：" + Double.valueOf((wxFile.length() / 1024) / 1024) + "M";
                dingMsg += "\r\nECO日志大小：" + Double.valueOf((ecoFile.length() / 1024) / 1024) + "M";
                dingMsg += "\r\n移动pos日志大小：" + Double.valueOf((mobileFile.length() / 1024) / 1024) + "M";
                dingMsg += "\r\n物业日志大小：" + Double.valueOf((propertyFile.length() / 1024) / 1024) + "M";
                sendToDingding(dingMsg, null);
                wxLog += "\r\n日志上传失败，原因：日志大于100M。不进行上传";
                return wxLog;
            }
            try {
                // A null time adds nothing to the name, while an empty string ends in
                // "log_bak-<millis>.gz"; the millisecond stamp keeps repeated calls from
                // overwriting each other.
                zipFilePath = fString.concat("/WEB-INF/logs/log_bak").concat(time == null ? "" : time)
                        .concat("-").concat(System.currentTimeMillis() + "").concat(".gz");
                zipFile = new File(zipFilePath);
                ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        // Missing files are skipped. Each entry name is the current time in
                        // milliseconds plus a suffix chosen by the file's position in the array,
                        // for example "api" for index 0 and "wxb" for index 6.
                        String fileName = new Date().getTime() + "";
                        switch (i) {
                            case 0: {
                                fileName += "api";
                                break;
                            }
                            case 1: {
                                fileName += "wx";
                                break;
                            }
                            case 2: {
                                fileName += "eco";
                                break;
                            }
                            case 3: {
                                fileName += "mobile";
                                break;
                            }
                            case 4: {
                                fileName += "billtopro";
                                break;
                            }
                            case 5: {
                                fileName += "kds";
                                break;
                            }
                            case 6: {
                                fileName += "wxb";
                                break;
                            }
                        }
                        zipOut.putNextEntry(new ZipEntry(fileName));
                        BufferedReader in = new BufferedReader(new FileReader(files[i]));
                        String temp = "";

                        while ((temp = in.readLine()) != null) {
                            temp += "\r\n";
                            // Each line is read with the platform charset and written back with
                            // CRLF endings in GBK, so the archived bytes can differ from the files
                            // on disk.
                            zipOut.write(temp.getBytes("GBK"));
                        }
                        zipOut.closeEntry();
                        in.close();
                    }
                }
                zipOut.close();
                log.info("日志备份已生成------>");
                dingMsg += "\r\n执行结果：日志已经备份";
            } catch (Exception e) {
            }
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(zipFile);
            // The uploaded file is named by the current millisecond time with ".gz", not by the
            // local archive name, and that name is repeated in both result messages.
            long fileName = new Date().getTime();
            if (!uploadFile(ConfUtil.getString("log.ftp.host", "127.0.0.1"), Integer.parseInt(ConfUtil.getString("log.ftp.port", "2121")), "FTP_USER", "FTP_PASSWORD", "/custom-log", fileName + ".gz",
                    fileInputStream)) {
                dingMsg += "；上传至191-ftp服务器失败";
                wxLog += "；上传至191-ftp服务器失败";
            } else {
                dingMsg += "；上传至191-ftp服务器成功--日志名称：" + fileName + ".gz";
                wxLog += "；上传至191-ftp服务器成功--日志名称：" + fileName + ".gz";
            }
            fileInputStream.close();
            log.info("日志备份已生成------>" + zipFile);
        } catch (Exception e) {
            log.info(e.getMessage(), e);
            log.info("文件备份出错,文件未找到");
            dingMsg += "\r\n执行结果：日志上传出错,日志文件未找到";
            wxLog += "\r\n执行结果：日志上传出错,日志文件未找到";
        } finally {
            // The notification is sent on every path through this block, and wxLog is returned
            // from finally, so any exception raised inside this block does not reach the caller.
            sendToDingding(dingMsg, null);
            return wxLog;
        }
    }

    /**
     * Connects, logs in, checks the reply code, switches to binary passive mode and stores the
     * stream under path/filename, returning true only after storeFile succeeds. Every failure
     * returns false, and the finally block disconnects whenever a connection is still open. The
     * input stream is closed here only on success.
     */
    public boolean uploadFile(String url, int port, String username, String password, String path, String filename,
                              InputStream input) {
        boolean success = false;
        FTPClient ftp = new FTPClient();
        try {
            // 连接FTP服务器，设置IP及端口号
            ftp.connect(url, port);
            // 设置用户名和密码
            ftp.login(username, password);
            // 检验是否连接成功
            int reply = ftp.getReplyCode();
            // The reply code after login covers both the connection and the authentication, so a
            // rejected login also ends here.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                log.info("FTP服务器拒绝连接");
                return success;
            }
            // Buffer size, GBK control encoding, binary type and passive mode are all set before
            // any transfer; binary mode keeps the gzip bytes unchanged.
            ftp.setBufferSize(1024);
            ftp.setControlEncoding("gbk");
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // The target folder must already exist on the server; no folder is created.
            if (!ftp.changeWorkingDirectory(path)) {
                log.info("切换上传目录失败");
                return false;
            }
            if (!ftp.storeFile(filename, input)) {
                log.info("日志上传失败");
                return false;
            }
            input.close();
            ftp.logout();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException ioe) {
                }
            }
        }
        return success;
    }

    /**
     * Posts a text message to the configured robot webhook (dingtalk.robot.url), prefixed with a
     * monitoring header, the organization and the local version. An optional exception's stack
     * trace is appended. Failures are only logged, so callers never see an exception from sending.
     */
    public void sendToDingding(String message, Exception e) {
        // Local versions containing "x" never send notifications.
        if (PathUtil.getApiVersion().indexOf("x") != -1) {
            return;
        }
        // Nothing is sent when the web URL contains any of the three listed address fragments.
        if (PathUtil.getWebUrl().indexOf("192.168.1") != -1
                || PathUtil.getWebUrl().indexOf("203.0.113.10") > -1
                || PathUtil.getWebUrl().indexOf("203.0.113.20") > -1) {
            return;
        }
        Organizations organizations = cacheService.getOrganizations();
        // The organization line shows the merchant name when set, otherwise the organization name,
        // then "-name[number]"; it is left empty when the cache has no organization.
        String msg ="【监控通知】"+ "\r\n"
                + (organizations == null ? "" : (organizations.getMerchantname()!=null?organizations.getMerchantname():organizations.getOgnname())+"-"
                + organizations.getOgnname() + "[" + organizations.getOgnno() + "]") + "\r\n"
                + "收银版本号:" + PathUtil.getApiVersion() + "\r\n通知内容:\r\n" + message;
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            msg += sw.toString();
        }
        log.info("发送钉钉----" + msg);
        // JSON.toJSONString quotes and escapes the message, so line breaks and quotes inside it
        // stay valid in the JSON request body.
        try {
            HttpClientUtils.toCloseablePost(
                    ConfUtil.getString("dingtalk.robot.url", "http://127.0.0.1:18089/robot/send?access_token=YOUR_ACCESS_TOKEN"),
                    "{ \"msgtype\": \"text\", \"text\": {\"content\": " + JSON.toJSONString(msg) + "}}");
        } catch (Exception ee) {
            log.info("钉钉发送失败", ee);
        }
    }

    /**
     * Sends the same two repair SQL statements to every shop IP from the DAO through that shop's
     * gateway doSql message, collecting each reply or error text under its IP. One shop's failure
     * does not stop the loop, and code "0" with a success message is always added after it.
     */
    public Map<String, Object> repariAllShopOrder() {
        Map<String,Object> map=new HashedMap();
        List<String> ip = staticSqlDao.getAllIp();
        String str=null;
        try {
            // The first statement marks bills from source 3 for re-upload (status -1) when
            // realprice*100 differs from the summed stored payments, using storedsalepay for pmid
            // 1003. The second sets paymode 1 and marks for re-upload the payments with paymode 0,
            // pmid 802 and non-zero storedpay. Both are URL-encoded once so they fit in a query
            // parameter.
            str=URLEncoder.encode("update md_bill b left join  (select b.fdi_billid,round(b.fdm_realprice*100,2) z,sum(if(bp.fdi_pmid=1003,bp.fdm_storedsalepay,bp.fdm_storedpay)) zz from md_bill b left join md_billpay bp  on b.fdi_billid=bp.fdi_billid where b.fdi_source=3  group by b.fdi_billid having z<>zz) aa on b.fdi_billid=aa.fdi_billid set b.fdb_uploadstatus=-1  where aa.fdi_billid is not null;" +
                    "update md_bill b  left join md_billpay bp on b.fdi_billid = bp.fdi_billid  set  bp.fdi_paymode=1, b.fdb_uploadstatus=-1 where  bp.fdi_paymode=0 and bp.fdi_pmid=802 and bp.fdm_storedpay<>0;", "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding failed, str stays null and the request carries the text "null" as the
        // message.
        for(String o:ip){
            try {
                log.info("执行商户[{}]",o);
                // The gateway port comes from shop.gateway.port, defaulting to 18102.
                String s = HttpClientUtils.httpGet("http://" + o + ":" + ConfUtil.getString("shop.gateway.port", "18102") + "/norsavan-gateway/shopMonitor/sayToShop.do?ognNo=88888888&msgType=doSql&msg="+str);
                log.info("执行商户[{}]结果[{}]",o,s);
                map.put(o,s);
            } catch (Exception e) {
                log.info("执行商户[{}]结果[{}]",o,e.getMessage());
                map.put(o,"执行失败："+e.getMessage());
            }
        }
        // These keys share the map with the per-IP results, so they are written last.
        map.put("code","0");
        map.put("msg","成功");
        return map;
    }
}
