/*
 * Decides from the first configuration row's config5 value whether stored data is due for
 * clearing, and if so sends a UDP notice and clears data up to a cutoff date passed to the DAO as
 * a yyyy-MM-dd string. A plain number keeps that many months, "0-N" keeps N days, "5-N" clears on
 * day N of the month with the first of the current month as cutoff, and "4" does nothing. isClear
 * computes the cutoff and reports whether the DAO counts anything for it. clearData recomputes the
 * same cutoff, then notifies and deletes, flagging the work in the shared status field.
 */
package com.norsavan.impl;

import com.norsavan.common.ConfUtil;
import com.norsavan.dao.ClearDataDao;
import com.norsavan.dao.ConfigureDao;
import com.norsavan.model.Configure;
import com.norsavan.service.CarryOverDateService;
import com.norsavan.service.ClearDataService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClearDataServiceImpl implements ClearDataService {
    private Logger log= LoggerFactory.getLogger(ClearDataServiceImpl.class);
    /**
     * Set true only while clearData notifies and deletes, and reset in a finally block. Volatile
     * so getStatus on other threads sees the change without taking the lock that clearData holds.
     */
    private volatile boolean status=false;
    @Autowired
    private ClearDataDao clearDataDao;
    @Autowired
    private ConfigureDao configureDao;
    @Autowired
    private CarryOverDateService carryOverDateService;

    @Override
    public boolean isClear() {
        boolean result=false;
        Date now = new Date();
        int configmonth=-1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        //读取数据库配置信息
        List<Configure> configure= configureDao.query();
        // With no configuration rows, or when no branch below applies (config5 null, empty or
        // "4"), result stays false and nothing is queried.
        if(configure.size()>0){
            //按月清除数据
            if(configure.get(0).getConfig5()!=null && !configure.get(0).getConfig5().equals("") && !configure.get(0).getConfig5().equals("4") && !configure.get(0).getConfig5().contains("0-") && !configure.get(0).getConfig5().contains("5-")){
                // Example: config5 "2" on 2017-07-15 adds -2 months to give 2017-05-15, and
                // setting day 1 makes the cutoff 2017-05-01. A non-numeric value throws
                // NumberFormatException here.
                configmonth=-Integer.parseInt(configure.get(0).getConfig5());
                calendar.add(Calendar.MONTH, configmonth);
                //将日期设为本月第一天
                calendar.set(Calendar.DAY_OF_MONTH,1);
                now = calendar.getTime();
                //格式化日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                //获取需要清除数据的日期信息，如，需要遗留一个月的数据，如果当前日期2017-07-02，那么需要清除的数据传过去的日期是2017-06-01
                result=clearDataDao.isClear(sdf.format(now))>0?true:false;

                //按天清除数据
            }else if(configure.get(0).getConfig5()!=null && configure.get(0).getConfig5().contains("0-")){
                int day=0;
                // "0-7" splits into ["0","7"], so day is -7 and 2017-07-10 becomes 2017-07-03. If
                // the split does not give exactly two parts, day stays 0 and today is the cutoff.
                String s[]=configure.get(0).getConfig5().split("-");
                if(s.length==2){
                    day=-Integer.parseInt(s[1]);
                }
                calendar.add(Calendar.DAY_OF_MONTH, day);
                now = calendar.getTime();
                //格式化日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                result=clearDataDao.isClear(sdf.format(now))>0?true:false;


                //自定义清除数据
            }else if(configure.get(0).getConfig5()!=null && configure.get(0).getConfig5().contains("5-")){
                int day=0;
                String s[]=configure.get(0).getConfig5().split("-");
                if(s.length==2){
                    day=Integer.parseInt(s[1]);
                }
                int month=calendar.get(Calendar.MONTH);
                int monthendday=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Reads the day of month from the carry-over date by taking the characters from
                // index 8 onward, which assumes a yyyy-MM-dd string such as "2017-07-30" giving
                // 30.
                int dayend=Integer.parseInt(carryOverDateService.getDate(1).substring(8));
                // When N is larger than this month's length, e.g. "5-31" in a 30-day month,
                // clearing is due when the carry-over day is the month's last day. Otherwise it is
                // due only when the carry-over day equals N, and in every other case result stays
                // false.
                if(day>monthendday){
                    if(dayend==monthendday){
                        // The cutoff is the first day of the current month, e.g. 2017-07-01.
                        calendar.set(calendar.get(Calendar.YEAR), month, 1);
                        //格式化日期
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String gtime=sdf.format(calendar.getTime());
                        result=clearDataDao.isClear(gtime)>0?true:false;
                    }
                }else{
                    if(day==dayend){
                        calendar.set(calendar.get(Calendar.YEAR), month, 1);
                        //格式化日期
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String gtime=sdf.format(calendar.getTime());
                        result=clearDataDao.isClear(gtime)>0?true:false;
                    }
                }

            }
        }
        return result;
    }

    @Override
    public boolean getStatus() {
        return status;
    }

    @Transactional
    @Override
    public synchronized void clearData() {
        // A call made while status is true returns at once. Because the method is synchronized, a
        // second caller normally waits and then finds status reset.
        if(!status){
            //先判断当前是否需要清理数据
            if(isClear()) {
                int configmonth=-1;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                //先获取需要清理数据的日期
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(now);
                // Default label for the notice. Only config5 "2" and "3" replace it, so other
                // month counts and the "5-N" mode send this default, and "0-N" sends N followed by
                // the day suffix.
                String cleardatastring="上个月";
                //读取数据库配置信息
                List<Configure> configure= configureDao.query();
                if(configure.size()>0){
                    if(configure.get(0).getConfig5()!=null && !configure.get(0).getConfig5().equals("") && !configure.get(0).getConfig5().equals("4") && !configure.get(0).getConfig5().contains("0-") && !configure.get(0).getConfig5().contains("5-")){
                        configmonth=-Integer.parseInt(configure.get(0).getConfig5());
                        if(configure.get(0).getConfig5().equals("2")){
                            cleardatastring="两个月";
                        }
                        if(configure.get(0).getConfig5().equals("3")){
                            cleardatastring="三个月";
                        }
                        calendar.add(Calendar.MONTH, configmonth);
                        //将日期设为本月第一天
                        calendar.set(Calendar.DAY_OF_MONTH,1);
                        now = calendar.getTime();

                        //按天清除数据
                    }else if(configure.get(0).getConfig5()!=null && !configure.get(0).getConfig5().equals("") && configure.get(0).getConfig5().contains("0-")){
                        int day=0;
                        String s[]=configure.get(0).getConfig5().split("-");
                        if(s.length==2){
                            day=-Integer.parseInt(s[1]);
                            cleardatastring=Integer.parseInt(s[1])+"天";
                        }else{
                            // Unlike isClear, which falls back to an offset of 0, a malformed day
                            // setting here ends the method without deleting.
                            return;
                        }
                        calendar.add(Calendar.DAY_OF_MONTH, day);
                        now = calendar.getTime();

                        //自定义清除数据
                    }else if(configure.get(0).getConfig5()!=null && !configure.get(0).getConfig5().equals("") && configure.get(0).getConfig5().contains("5-")){
                        int day=0;
                        String s[]=configure.get(0).getConfig5().split("-");
                        if(s.length==2){
                            day=Integer.parseInt(s[1]);
                        }
                        int month=calendar.get(Calendar.MONTH);
                        int monthendday=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        int dayend=Integer.parseInt(carryOverDateService.getDate(1).substring(8));
                        if(day>monthendday){
                            if(dayend==monthendday){
                                calendar.set(calendar.get(Calendar.YEAR), month, 1);
                                now = calendar.getTime();
                            }else{
                                // This mirrors isClear's day test. If the two checks disagree, for
                                // example because the carry-over date changed in between, nothing
                                // is deleted.
                                return;
                            }
                        }else{
                            if(day==dayend){
                                calendar.set(calendar.get(Calendar.YEAR), month, 1);
                                now = calendar.getTime();
                            }else{
                                return;
                            }
                        }

                    }else if(configure.get(0).getConfig5()!=null && !configure.get(0).getConfig5().equals("") && configure.get(0).getConfig5().equals("4")){
                        //什么都不做
                        return;
                    }
                }
                log.info("准备清理数据-----------1");
                try{
                    // Set before any DAO call so that getStatus reports the clearing during the
                    // count, the notice and the deletion. The outer finally clears it even if the
                    // deletion throws.
                    status=true;
                    try {
                        // The count is queried once for logging and again for the test below, so
                        // the two results come from separate DAO calls.
                        log.info("cleardatanum================="+clearDataDao.isClear(sdf.format(now)));
                        // The broadcast goes out only when the DAO finds something to clear, and
                        // before the deletion. Listeners on the udp.notice port see "cleardata;<label>"
                        // ahead of the change.
                        if(clearDataDao.isClear(sdf.format(now))>0){
                            DatagramSocket ds = new DatagramSocket();
                            try {
                                String msg = "cleardata;"+cleardatastring;
                                byte[] buf = msg.getBytes("utf-8");
                                DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                                ds.send(dp);
                                log.info("-----------------消息已发送:" + msg);
                            } finally {
                                // Closing in finally releases the socket even when send fails.
                                ds.close();
                            }
                        }
                    } catch (IOException e) {
                        // A failed notice is only printed, so the deletion below still runs.
                        e.printStackTrace();
                    }
                    //需要清理数据
                    log.info("准备清理数据-----------2");
                    log.info("开始清理数据-----------"+sdf.format(now));
                    // Uses the same cutoff string as the count and the notice, within the
                    // transaction declared on this method.
                    clearDataDao.clearData(sdf.format(now));
                }finally{
                    status=false;
                }
            }
        }
    }

}
