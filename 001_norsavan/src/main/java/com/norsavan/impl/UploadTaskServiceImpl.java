/*
 * Keeps a queue of upload tasks stored through a DAO and repairs it. saveTask fills in defaults
 * and inserts a task. popTask claims the next task by fetching a candidate and marking it
 * processing, and tries again when the mark affects no rows. fixFailTask and resetFailTask reset
 * stuck or failed tasks and publish a CreateOrderEvent for each bill not yet uploaded; a shared
 * flag makes popTask hand out nothing while fixFailTask runs. resetFailCheckout replays stored
 * checkout requests and deletes each one once the remote reply reports success.
 */
package com.norsavan.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.norsavan.bean.eco.EcoChangeItemReq;
import com.norsavan.common.annotation.NotTransactional;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.dao.BillDao;
import com.norsavan.dao.MdEcoFailretryDao;
import com.norsavan.dao.UploadTaskDao;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.model.MdEcoFailretry;
import com.norsavan.model.UploadTask;
import com.norsavan.service.UploadTaskService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service
public class UploadTaskServiceImpl implements UploadTaskService {
    private final Logger logger = LoggerFactory.getLogger(UploadTaskServiceImpl.class);

    /**
     * Shared by all instances and true only while fixFailTask runs; popTask returns null and a
     * second fixFailTask call returns early while it is set, and volatile lets other threads see
     * the change without locking.
     */
    public static volatile boolean IS_TASK_FIXING = false;

    @Autowired
    private UploadTaskDao uploadTaskDao;
    @Autowired
    private BillDao billDao;

    @Autowired
    private MdEcoFailretryDao ecoFailretryDao;
    @Autowired
    private EcoServiceImpl ecoService;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    @Override
    @NotTransactional
    public UploadTask popTask() {
        if (IS_TASK_FIXING) {
            logger.info("正在修复状态错误的上传任务");
            return null;
        }

        UploadTask task = null;
        int affectRow;
        // A claim counts only when updateTaskProcessing affects at least one row; with zero rows
        // the loop fetches another candidate, and it returns null once no candidate is left.
        do {
            task = uploadTaskDao.getUploadTaskForProcess();
            if (task == null) {
                return task;
            }
            affectRow = uploadTaskDao.updateTaskProcessing(task.getId());
        } while (affectRow <= 0);
        return task;
    }

    @Override
    @NotTransactional
    public UploadTask saveTask(UploadTask uploadTask) {
        if (uploadTask != null) {
            // Type is required: a missing type throws before any default is set or anything is
            // inserted.
            if (uploadTask.getType() == null) {
                throw new RuntimeException("uploadTask#type cannot be null");
            }
            if (uploadTask.getId() == null) {
                uploadTask.setId(IdUtil.randomUUID());
            }
            if (uploadTask.getCreateTime() == null) {
                uploadTask.setCreateTime(new Date());
            }
            if (uploadTask.getExecuteTime() == null) {
                // Execute time falls back to create time, which may itself have just been
                // defaulted, so these two checks must stay in this order.
                uploadTask.setExecuteTime(uploadTask.getCreateTime());
            }
            if (uploadTask.getRetry() == null) {
                uploadTask.setRetry(0);
            }

            // The timestamp is always overwritten with the current millis, even when the caller
            // set one.
            uploadTask.setTs(System.currentTimeMillis());
            uploadTaskDao.insert(uploadTask);
        }
        // A null argument is returned as null and nothing is inserted.
        return uploadTask;
    }

    @NotTransactional
    public void fixFailTask() {
        logger.info("fixFailTask--开始修复状态错误的上传任务");
        if (IS_TASK_FIXING) {
            logger.info("fixFailTask--IS_TASK_FIXING=true");
            return;
        }
        IS_TASK_FIXING = true;
        try {
            logger.info("fixFailTask--resetLongExecuteTask begin");
            // Long-running tasks are reset first, then missing tasks are rebuilt from bills; an
            // exception in either step is only logged.
            uploadTaskDao.resetLongExecuteTask();
            logger.info("fixFailTask--resetLongExecuteTask end");

            logger.info("fixFailTask--republishNotUploadTask begin");
            republishNotUploadTask();
            logger.info("fixFailTask--republishNotUploadTask end");

        } catch (Exception e) {
            logger.error("修复状态错误的上传任务时发生错误", e);
        } finally {
            // The finally block clears the flag even after a failure, so popTask is not blocked
            // for good.
            IS_TASK_FIXING = false;
        }
        logger.info("fixFailTask--修复完成");
    }

    @NotTransactional
    private void republishNotUploadTask() {
        //找出未上传完成的订单,重新生成上传任务
        List<String> billIds = billDao.queryNotUploadBillIds();
        if (CollUtil.isNotEmpty(billIds)) {
            for (String billId : billIds) {
                logger.info("重新生成上传任务，billId:{}", billId);
                // One event per returned bill id, so a bill id that appears twice is published
                // twice.
                eventPublisher.publishEvent(new CreateOrderEvent(this, billId, 1));
            }
        }
    }

    /**
     * 重置所有失败任务
     */
    @Override
    @NotTransactional
    public void resetFailTask() {
        // The random id only tags this run's log lines, so lines from runs that overlap can be
        // told apart.
        String id = IdUtil.randomUUID();
        try {
            logger.info("---resetFailTask---重置失败任务 begin :{}", id);
            // Unlike fixFailTask, this neither checks nor sets IS_TASK_FIXING, and it republishes
            // bills before resetting failed tasks.
            republishNotUploadTask();
            logger.info("---resetFailTask---republishNotUploadTask :{}", id);
            uploadTaskDao.resetFailTask();
            logger.info("---resetFailTask---uploadTaskDao.resetFailTask :{}", id);
            logger.info("---resetFailTask---重置失败任务 end :{}", id);
        } catch (Exception e) {
            logger.error("重置失败上传任务失败", e);
        }
    }

    @Override
    @NotTransactional
    public void deleteUploadedTask(Date endTime) {
        //更新订单的上传状态
        billDao.updateUploadStatusBatch(endTime);
        //删除已完成的上传任务
        uploadTaskDao.deleteUploadedTask(endTime);
    }

    @NotTransactional
    public void resetFailCheckout() {

        try {
            List<MdEcoFailretry> ecoFailretryList = ecoFailretryDao.selectEcoFailretryAccStatus();
            for (MdEcoFailretry mdEcoFailretry : ecoFailretryList) {
                // Each record has its own try, so one failed retry is logged, its record is kept
                // for a later run, and the loop goes on.
                try {
                    //附带项目变更
                    if (StringUtils.isNotBlank(mdEcoFailretry.getChangeitemReq())) {
                        // The stored item change is replayed before the checkout request is sent.
                        EcoChangeItemReq ecoChangeItemReq = new Gson().fromJson(mdEcoFailretry.getChangeitemReq(), EcoChangeItemReq.class);
                        ecoService.changeItem(ecoChangeItemReq);
                    }
                    String resultJson = HttpUtils.httpPostJson(mdEcoFailretry.getUrl(), mdEcoFailretry.getCheckoutReq(),null);
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                    // Only an explicit success of true deletes the record; a missing key, false,
                    // or an empty reply (which makes the next call throw) keeps it.
                    if (jsonObject.containsKey("success") && Boolean.TRUE.equals(jsonObject.getBoolean("success"))) {
                        //结账成功
                        ecoFailretryDao.deleteByPrimaryKey(mdEcoFailretry.getId());
                        logger.info("调用Eco结账重试成功！ecoid:{}", mdEcoFailretry.getId());
                    }
                } catch (Exception e) {
                    logger.error("调用Eco结账重试失败！ecoid:{}", mdEcoFailretry.getId(), e);
                }
            }
        } catch (Exception e) {
            // This outer catch covers a failure of the select itself.
            logger.error("重置Eco结账重试任务失败", e);
        }
    }
}
