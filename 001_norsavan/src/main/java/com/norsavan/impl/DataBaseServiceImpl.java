/*
 * Runs database maintenance for the POS: backup through DataBaseUtil, restore from the backup
 * directory, execution of given SQL, and clearing of business data. Each operation writes a
 * DatabaseInfo row with its own type and sends a UDP notice asking users to log out. The notice
 * goes out once and is then repeated by restsendUDP on a background thread. When the work ends,
 * backup and executesql set iscomplete to 1 and call update, while restore and clear call
 * updateall. getDatabasenotComplete reads an unfinished row so callers can tell an operation is
 * running. Replies are maps with code "0" or "1" and a msg map whose single key is the text.
 */
package com.norsavan.impl;

import com.norsavan.common.ConfUtil;
import com.norsavan.common.DataBaseUtil;
import com.norsavan.dao.DatabaseInfoDao;
import com.norsavan.model.DatabaseInfo;
import com.norsavan.service.CacheService;
import com.norsavan.service.DataBaseService;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.map.HashedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataBaseServiceImpl implements DataBaseService {
    Logger log = LoggerFactory.getLogger(DataBaseServiceImpl.class);

    /**
     * Shared formatters: sdf builds backup file names from year down to second, digits only, and
     * sdf1 stamps createdate on each DatabaseInfo row; all use goes through formatDate, which
     * locks the instance.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

    //数据库备份文件保存路径
    private static String savepath = "D:\\caterpos\\数据库备份文件";
    //还原时读取的备份文件目录
    private static String rstoresavepath = "D:\\caterpos\\数据库备份文件\\";
    //mysql备份文件名
    private static String backupname = "caterpos";
    //mysql端口
    private static String port = "3306";
    //备份文件路径
    private static String backuppath = "D:\\caterpos\\数据库备份文件\\caterpos.sql";

    private static String clearpath = "D:\\caterpos\\清理营业数据文件\\cleardata.sql";
    private static String clearsavepath = "D:\\caterpos\\清理营业数据文件";
    private static String clearname = "cleardata";

    @Autowired
    private DatabaseInfoDao databaseInfoDao;
    @Autowired
    private CacheService cacheService;

    /**
     * Dumps the database into savepath under a file named by the current time. configMap must hold
     * epno, since its toString is taken before any check. With no database config, no row is
     * written and code 1 comes back.
     */
    public Map<String, Object> backup(Map<String, Object> configMap) {
        Map<String, Object> resMap = new HashMap<>();
        Map<String, Object> databaseconfig = DataBaseUtil.getDatabaseConfig();
        String filename = formatDate(sdf, new Date());
        DatabaseInfo databaseInfo = new DatabaseInfo();
        databaseInfo.setType(1);
        databaseInfo.setDid(UUID.randomUUID().toString());
        databaseInfo.setBackuppath(filename + ".sql");
        databaseInfo.setDescinfo("数据库备份");
        databaseInfo.setEpno(configMap.get("epno").toString());
        databaseInfo.setCreatedate(formatDate(sdf1, new Date()));
        // The type 1 row is inserted before the dump starts, so getDatabasenotComplete can report
        // it while the dump runs.
        if (databaseconfig != null) {
            databaseInfoDao.insert(databaseInfo);
            // A failure in the notice is only printed and the backup still runs; closing the
            // socket inside try-with-resources means the later automatic close finds it already
            // closed.
            try (DatagramSocket ds = new DatagramSocket()) {
                String msg = "databasemsg;" + configMap.get("epno").toString()+";" + "正在备份数据库，请先退出登录完成备份后再重新登录";
                byte[] buf = msg.getBytes("utf-8");
                DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                ds.send(dp);
                ds.close();
                restsendUDP(dp);
                log.info("-----------------数据库备份UDP消息已发送:"+msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last argument appends mysqldump --ignore-table options, so the dump holds no
            // statements for md_databaseinfo or sys_paymenttypepercent.
            boolean issuccess = DataBaseUtil.backup(databaseconfig.get("ip").toString(), databaseconfig.get("user").toString(), databaseconfig.get("password").toString(), savepath, filename, databaseconfig.get("databasename").toString() + " --ignore-table=" + databaseconfig.get("databasename").toString() + ".md_databaseinfo --ignore-table=" + databaseconfig.get("databasename").toString() + ".sys_paymenttypepercent");
            // The row is marked complete before issuccess is checked, so a failed dump also ends
            // the pending state; only the response code differs.
            databaseInfo.setIscomplete(1);
            databaseInfoDao.update(databaseInfo);
            if (issuccess) {
                resMap.put("code", "0");
                // Each msg is a one-entry map whose key carries the text and whose value is null;
                // code is "0" for success and "1" otherwise.
                resMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } else {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Operationfailed", null);
                }});
            }
        } else {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
        }
        return resMap;
    }

    /**
     * Type 1 reports the modification time of the first file in the backup list, and any other
     * type restores from the backup directory. epno is used only in the notice and the log row.
     */
    public Map<String, Object> load(int type,String epno) {
        Map<String, Object> resMap = new HashMap<>();
        DataBaseUtil dbutil = new DataBaseUtil();
        Map<String, Object> databaseconfig = dbutil.getDatabaseConfig();
        String path = "D:\\caterpos\\数据库备份文件";
        //获取备份文件列表
        List<File> database = DataBaseUtil.getFileSort(path);
        // A null list from getFileSort means there are no backup files: both modes answer code 1,
        // and the time query also gets an empty latestdate.
        if (database == null) {
            //type为1时为查询时间，否则为还原
            if(type == 1){
                resMap.put("latestdate", "");
            }
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Nodatabasebackupfile", null);
            }});
            return resMap;
        }
        if(type == 1){
            // database.get(0) is taken as the latest backup, so this relies on the order
            // getFileSort returns.
            resMap.put("latestdate", formatDate(sdf1, new Date(database.get(0).lastModified())));
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
            return resMap;
        }
        // Restore steps run in a fixed order: a log row of type 2, connection settings through
        // DataBaseUtil.config with the fixed port 3306, the UDP notice, then loading the files
        // under rstoresavepath.
        if (databaseconfig != null) {
            DatabaseInfo databaseInfo = new DatabaseInfo();
            databaseInfo.setType(2);
            databaseInfo.setDid(UUID.randomUUID().toString());
            databaseInfo.setBackuppath("数据库还原");
            databaseInfo.setDescinfo("数据库还原");
            databaseInfo.setEpno(epno);
            databaseInfo.setCreatedate(formatDate(sdf1, new Date()));
            databaseInfoDao.insert(databaseInfo);
            DataBaseUtil.config(databaseconfig.get("user").toString(), databaseconfig.get("password").toString(), databaseconfig.get("databasename").toString(), databaseconfig.get("ip").toString(),port);
            try (DatagramSocket ds = new DatagramSocket()) {
                String msg = "databasemsg;" + epno +";"+ "正在还原数据库，请先退出登录完成备份后再重新登录";
                byte[] buf = msg.getBytes("utf-8");
                DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                ds.send(dp);
                ds.close();
                restsendUDP(dp);
                log.info("-----------------数据库还原UDP消息已发送:"+msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataBaseUtil.load(rstoresavepath);
            // Caches are cleared and updateall is called only after load returns, so the type 2
            // row stays pending while the restore runs.
            cacheService.clearCache(true);
            databaseInfoDao.updateall();
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
        } else {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
        }
        return resMap;
    }

    /**
     * Runs SQL from the caller and records it, storing the full statement text as the descinfo of
     * a type 4 row.
     */
    public Map<String, Object> executesql(String sql,String epno) {
        Map<String, Object> resMap = new HashMap<>();
        // Unlike backup, the notice sits in the same try as the work, so a failed notice skips the
        // SQL entirely and returns code 1 after updateall.
        try (DatagramSocket ds = new DatagramSocket()) {
            String msg = "databasemsg;" + epno +";"+ "正在执行数据库sql，请先退出登录完成备份后再重新登录";
            byte[] buf = msg.getBytes("utf-8");
            DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
            ds.send(dp);
            ds.close();
            restsendUDP(dp);
            log.info("-----------------执行数据库sqlUDP消息已发送:"+msg);
            DatabaseInfo databaseInfo = new DatabaseInfo();
            databaseInfo.setType(4);
            databaseInfo.setDid(UUID.randomUUID().toString());
            databaseInfo.setBackuppath("执行数据库sql");
            databaseInfo.setDescinfo(sql);
            databaseInfo.setEpno(epno);
            databaseInfo.setCreatedate(formatDate(sdf1, new Date()));
            // The row is inserted only after the notice is sent, then marked complete whether
            // executeSql succeeded or not.
            databaseInfoDao.insert(databaseInfo);
            boolean issuccess = DataBaseUtil.executeSql(sql);
            databaseInfo.setIscomplete(1);
            databaseInfoDao.update(databaseInfo);
            if (issuccess) {
                resMap.put("code", "0");
                resMap.put("msg", new HashedMap() {{
                    put("Successfuloperation!", null);
                }});
            } else {
                resMap.put("code", "1");
                resMap.put("msg", new HashedMap() {{
                    put("Operationfailed", null);
                }});
            }
        } catch (Exception e) {
            e.printStackTrace();
            databaseInfoDao.updateall();
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
        }
        return resMap;
    }

    /**
     * Empties business tables with statements that databaseInfoDao.getclearsql returns for the
     * configured database name, run as one batch. reqMap must hold epno. Without database config
     * the method returns code 1 before any log row is written.
     */
    public Map<String, Object> clearbusinessdata(Map<String, Object> reqMap) {
        Map<String, Object> resMap = new HashMap<>();
        Map<String, Object> databaseconfig = DataBaseUtil.getDatabaseConfig();
        DatabaseInfo databaseInfo = new DatabaseInfo();
        databaseInfo.setType(3);
        databaseInfo.setDid(UUID.randomUUID().toString());
        databaseInfo.setBackuppath("清理门店数据");
        databaseInfo.setDescinfo("清理门店数据");
        databaseInfo.setEpno(reqMap.get("epno").toString());
        databaseInfo.setCreatedate(formatDate(sdf1, new Date()));
        if (databaseconfig == null) {
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Operationfailed", null);
            }});
            return resMap;
        }
        DataBaseUtil dbutil = new DataBaseUtil();
        dbutil.config(databaseconfig.get("user").toString(), databaseconfig.get("password").toString(), databaseconfig.get("databasename").toString(), databaseconfig.get("ip").toString(),port);
        try (DatagramSocket ds = new DatagramSocket()) {
            String msg = "databasemsg;" + reqMap.get("epno").toString() +";"+ "正在清理门店数据，请先退出登录完成备份后再重新登录";
            byte[] buf = msg.getBytes("utf-8");
            DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
            ds.send(dp);
            ds.close();
            restsendUDP(dp);
            log.info("----------------数据库清理门店数据UDP消息已发送:"+msg);
            // The type 3 row is inserted after the notice inside the try, so a failed notice
            // leaves no row.
            databaseInfoDao.insert(databaseInfo);
            // Foreign key checks are switched off around the batch so tables can be emptied in any
            // order. The statements are joined with no separator, so each must end with its own
            // semicolon. With no statements the batch is just the two SET commands.
            String start = "SET FOREIGN_KEY_CHECKS=0;";
            String end = "SET FOREIGN_KEY_CHECKS=1;";
            List<String> tables = databaseInfoDao.getclearsql(databaseconfig.get("databasename").toString());
            String clearsql = start;
            if(tables != null&&tables.size()>0){
                for(String s:tables){
                    clearsql = clearsql + s;
                }
            }
            clearsql = clearsql+end;
            // Only an exception leads to the failure reply here; the boolean from executeSql does
            // not change the code.
            DataBaseUtil.executeSql(clearsql);
            cacheService.clearCache(true);
            databaseInfoDao.updateall();
            resMap.put("code", "0");
            resMap.put("msg", new HashedMap() {{
                put("Successfuloperation!", null);
            }});
        } catch (Exception e) {
            // An exception from the notice, the DAO or the SQL calls updateall and replies with
            // the cleanup failure key.
            e.printStackTrace();
            databaseInfoDao.updateall();
            resMap.put("code", "1");
            resMap.put("msg", new HashedMap() {{
                put("Failedtocleanupthedata!", null);
            }});
        }
        return resMap;
    }

    /**
     * Returns 0 when no unfinished row exists, otherwise that row's type: 1 backup, 2 restore, 3
     * clear, 4 SQL, as the methods above set it.
     */
    public int getDatabasenotComplete() {
        DatabaseInfo databaseInfo = databaseInfoDao.getDatabasenotComplete();
        if(databaseInfo == null)
            return 0;
        return databaseInfo.getType();
    }

    /**
     * SimpleDateFormat is not thread-safe and this service is one shared bean, so each call locks
     * the formatter it uses.
     */
    private static String formatDate(SimpleDateFormat format, Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    /**
     * Resends the notice packet ten more times, 15 ms apart, on a new thread with its own socket,
     * so the caller returns at once. With the first send, 11 copies go out over about 150 ms; UDP
     * does not promise delivery, so the repeats raise the chance the listener gets one. Errors are
     * only printed.
     */
    void restsendUDP(DatagramPacket dp){
        new Thread(){
            @Override
            public void run() {
                try (DatagramSocket ds = new DatagramSocket()) {
                    for(int i = 0;i<10;i++){
                        ds.send(dp);
                        Thread.sleep(15);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
