/*
 * Bundles the dated log files from two days ago into one zip archive, then deletes the originals
 * once the archive exists. compressLog builds the log directory from the catalina.home system
 * property and a fixed path below it. It then turns the target day into a yyyy-MM-dd stamp and
 * skips all work if a zip with that stamp is already present, so a second run for the same day
 * changes nothing. Any exception is caught and logged, so a caller never sees a failure.
 */
package com.norsavan.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ZipUtil;

import com.norsavan.service.LogService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LogServiceImpl implements  LogService{

    private Logger logger = LoggerFactory.getLogger(LogServiceImpl.class);

    @Override
    public void compressLog(){
        try {
            logger.info("日志压缩任务开始");
            String filePath = System.getProperty("catalina.home")+ File.separator+ "webapps"
                    +File.separator+"norsavan-api"+File.separator+"WEB-INF"+File.separator+"logs"+File.separator;
            logger.info("日志存放路径-->"+filePath);
            // The offset counts calendar days, so on the first of a month the target day falls in
            // the previous month.
            Date date = DateUtil.offsetDay(DateUtil.date(),-2);//获取2天前的日期
            String dateStr = DateUtil.format(date,"yyyy-MM-dd");
            logger.info("日志处理日志-->"+dateStr);

            //校验zip文件是否存在，如果存在无需继续处理
            File zipFile = new File(filePath+dateStr+".zip");
            // An existing archive means this day was already handled, so nothing is zipped or
            // deleted again.
            if(!zipFile.exists()){
                List<File> fileList = new ArrayList<>();
                // Each candidate is added only if present, so the archive holds whatever subset of
                // these names exists.
                File logFile = new File(filePath+"log.log-"+dateStr+".log");
                if(logFile.exists()) fileList.add(logFile);
                File kdsFile = new File(filePath+"log.kds.log-"+dateStr+".log");
                if(kdsFile.exists()) fileList.add(kdsFile);
                File ecoFile = new File(filePath+"log.eco.log-"+dateStr+".log");
                if(ecoFile.exists()) fileList.add(ecoFile);
                File weixFile = new File(filePath+"log.weix.log-"+dateStr+".log");
                if(weixFile.exists()) fileList.add(weixFile);
                File meituanallinpayFile = new File(filePath+"log.meituanallinpay.log-"+dateStr+".log" );
                if(meituanallinpayFile.exists()) fileList.add(meituanallinpayFile);
                File syncFile = new File(filePath+"log.sync.log-"+dateStr+".log");
                if(syncFile.exists()) fileList.add(syncFile);
                File billtoproFile = new File(filePath+"log.billtopro.log-"+dateStr+".log" );
                if(billtoproFile.exists()) fileList.add(billtoproFile);
                File wxbFile = new File(filePath+"log.wxb.log-"+dateStr+".log" );
                if(wxbFile.exists()) fileList.add(wxbFile);
                File errorFile = new File(filePath+"error.log-"+dateStr+".log");
                if(errorFile.exists()) fileList.add(errorFile);
                logger.info("要压缩日志文件数量-->"+fileList.size());

                // With no files found, no empty archive is written.
                if(fileList.size()>0) {
                    File[] files = fileList.toArray(new File[0]);
                    // Passing false puts the files at the archive root, without their parent
                    // directory.
                    File newFile = ZipUtil.zip(zipFile, false, files);
                    if(newFile!=null&&newFile.exists()){
                        logger.info("生成日志压缩文件成功");
                        //删除文件
                        for(File f:files){
                            f.delete();
                        }
                    }
                }
            }
            logger.info("日志压缩任务结束");
        }catch (Exception e){
            logger.info("日志压缩异常",e);
        }
    }

    /**
     * Standalone entry point unrelated to compressLog; it turns a two-element list into an array
     * and prints 2.
     */
    public static void main(String[] args) {
        List<File> list = new ArrayList<>();
        list.add(new File(""));
        list.add(new File(""));
        File[] files = list.toArray(new File[0]);
        System.out.println(files.length);
    }
}
