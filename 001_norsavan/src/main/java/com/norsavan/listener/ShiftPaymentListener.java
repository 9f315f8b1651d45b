/*
 * Runs the follow-up work after a shift is closed, on the "asyncTask" executor. It removes
 * uploaded tasks and, after an assisted close that succeeded, broadcasts a logout for the
 * employee. After a successful close it clears the day's printer and table-call data. It then
 * uploads unsettled orders, posts a signed compare request to the API, and summarizes unchecked
 * data. Only the UDP send and the final cleanup are guarded, so an exception in any other step
 * stops every step after it.
 */
package com.norsavan.listener;

import com.norsavan.common.ConfUtil;
import com.norsavan.bean.BillShiftReq;
import com.norsavan.common.DateFormatThreadLocal;
import com.norsavan.common.HttpClientUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.common.utils.SignUtil;
import com.norsavan.dao.UploadDataValidateDao;
import com.norsavan.event.ShiftPaymentEvent;
import com.norsavan.impl.MqPublisher;
import com.norsavan.service.DataToCloudService;
import com.norsavan.service.PrinterinfoService;
import com.norsavan.service.TableCallService;
import com.norsavan.service.UploadTaskService;
import com.norsavan.service.feie.IFeiePrinterService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class ShiftPaymentListener {
    private static final Logger logger = LoggerFactory.getLogger(ShiftPaymentListener.class);
    @Autowired
    private UploadDataValidateDao uploadDataValidateDao;

    @Autowired
    private UploadTaskService uploadTaskService;

    @Autowired
    private TableCallService tableCallService;

    @Autowired
    private IFeiePrinterService feiePrinterService;
    @Autowired
    private PrinterinfoService printerinfoService;

    @Autowired
    private DataToCloudService dataToCloudService;

    @Async("asyncTask")
    @EventListener
    public void handleShiftPayment(ShiftPaymentEvent event){
        logger.info("ShiftPaymentListener-handleShiftPayment >>> begin");
        final ShiftPaymentEvent.ShiftPaymentParams params = event.getParams();
        final Date beginTime = params.getBeginTime();
        final BillShiftReq billShiftReq = params.getBillShiftReq();
        final String code = params.getCode();

        logger.info("ShiftPaymentListener-deleteUploadedTask >>> begin");
        // The shift's start time is passed on to decide which uploaded tasks are deleted.
        uploadTaskService.deleteUploadedTask(beginTime);
        logger.info("ShiftPaymentListener-deleteUploadedTask >>> end");
        logger.info(billShiftReq.getCloseshifttype()+"----1 自己关班----------2 店长协助交班-------------" + code);
        // Only closing type 2 with code "0" or "1503" triggers the forced logout. Type 1 never
        // does.
        if(billShiftReq.getCloseshifttype() == 2 && ("0".equals(code) || "1503".equals(code))){
            //交班成功后，发送消息，强制登出交班用户
            logger.info("--------------店长协助交班成功后，发送消息，强制登出交班用户--------正在发送---" + billShiftReq.getEpno() );
            // The message "shiftpayment;<epno>" goes out over MQ and also as a UDP broadcast to
            // port 13060. Any error from the UDP send is swallowed so the remaining steps still
            // run.
            String msg = "shiftpayment;"+billShiftReq.getEpno();
            MqPublisher.sendMessage(msg);
            try (DatagramSocket ds = new DatagramSocket()) {
                byte[] buf = msg.getBytes(StandardCharsets.UTF_8);
                DatagramPacket dp = new DatagramPacket(buf, buf.length, InetAddress.getByName(ConfUtil.getString("udp.notice.host", "127.0.0.1")), Integer.parseInt(ConfUtil.getString("udp.notice.port", "13060")));
                ds.send(dp);
            } catch (Exception e) {
            }
            logger.info("--------------店长协助交班成功后，发送消息，强制登出交班用户---------消息发送完成----" + billShiftReq.getEpno() );
        }
        // Only code "0" clears the day's data. Code "1503" logs the user out but leaves print and
        // call records in place.
        if("0".equals(code)){
            //交班成功后删除当天的打印和叫号数据
            final String date = DateFormatThreadLocal.ymd.get().format(new Date());
            feiePrinterService.deleteByDate(date);
            printerinfoService.deleteByDate(date);
            tableCallService.clearByDate(date);
        }
        // 关班触发-未结订单数据上传
        dataToCloudService.uploadDataForCheckOut(true);
        logger.info("ShiftPaymentListener-handleShiftPayment >>> end");
        // The sign is computed before the "sign" key is added, so it covers only method,
        // bizContent, timeStamp and version. Adding it earlier would make the sign include itself.
        Map<String,String> m = new HashMap<>();
        m.put("method", "online");
        m.put("bizContent", "{}");
        m.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        m.put("version", "1.0");
        m.put("sign", SignUtil.getSign(m));
        logger.info("关班触发未结订单数据上传执行结果：" + HttpClientUtils.toPost(PathUtil.getPZAPIUrl() + "compare.do", m));
        dataToCloudService.summaryUncheck();
        logger.info("关班触发未结订单数据上传");
        //清理重复上传记录，出现异常忽略
        try{
            logger.info("清理重复上传校验记录表数据开始");
            // This runs last and any failure is only logged, so the earlier steps are already done
            // whether or not it succeeds.
            uploadDataValidateDao.del();
            logger.info("清理重复上传校验记录表数据成功");
        }catch (Exception e){
            logger.info("清理重复上传校验记录表数据失败(不影响系统使用，忽略)：",e);
        }
    }
}
