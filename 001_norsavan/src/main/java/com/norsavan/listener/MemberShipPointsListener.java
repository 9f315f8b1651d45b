/*
 * Turns each membership points event into a pending upload task of type 3 and stores it through
 * UploadTaskService. It runs on the "asyncTask" executor, so the code that publishes the event
 * does not wait for the save.
 */
package com.norsavan.listener;

import com.norsavan.event.MemberShipPointsEvent;
import com.norsavan.model.UploadTask;
import com.norsavan.service.UploadTaskService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 异步保存会员积分上传任务
 */
@Component
public class MemberShipPointsListener {

    private static final Logger logger = LoggerFactory.getLogger(MemberShipPointsListener.class);

    @Autowired
    private UploadTaskService uploadTaskService;


    @Async("asyncTask")
    @EventListener
    public void memberShipPoints(MemberShipPointsEvent memberShipPointsEvent){
        UploadTask task = new UploadTask();
        // Status 0 marks the task as not yet uploaded; bizId holds the bill id, ext1 the bill
        // number and ext2 the ognno.
        task.setType(3);
        task.setPayload(memberShipPointsEvent.getBizContent());
        task.setStatus(0);
        // Both timestamps are taken when the listener runs, not when the event was published.
        task.setCreateTime(new Date());
        task.setBizId(memberShipPointsEvent.getBillid());
        task.setBizTime(new Date());
        task.setExt1(memberShipPointsEvent.getBillno());
        task.setExt2(memberShipPointsEvent.getOgnno());
        uploadTaskService.saveTask(task);
        // This log is reached only if saveTask returns without throwing.
        logger.info("保存会员积分任务 >> {}",memberShipPointsEvent.getBillid());
    }

}
