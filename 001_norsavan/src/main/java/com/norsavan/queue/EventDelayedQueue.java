/*
 * Retries a failed checkout POST on a delay. put schedules a DelayedTask, and each run of the task
 * is one round of up to three attempts. Before its first attempt the task may call changeItem
 * once, and a response whose success field is true ends the task. If a round's third attempt
 * returns success false, the task reschedules itself after the next interval. In the fourth round
 * it instead saves the request as a failure record through the DAO.
 */
package com.norsavan.queue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.norsavan.common.utils.HttpUtils;
import com.norsavan.dao.MdEcoFailretryDao;
import com.norsavan.impl.EcoServiceImpl;
import com.norsavan.impl.SpringContextUtil;
import com.norsavan.model.MdEcoFailretry;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDelayedQueue {

    private static final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(0);

    /**
     * This is the number of attempts per round; a round also ends early on success, on
     * rescheduling or on an exception.
     */
    private static final Integer RETRY_COUNT = 3;

    /**
     * 各轮重试的延迟间隔（分钟）
     */
    private final static int[] RETRY_INTERVAL_TIME = {3, 2, 5, 10, 10};

    /**
     * Always returns true; the first round starts after RETRY_INTERVAL_TIME[0], which is 3
     * minutes.
     */
    public static boolean put(CheckOutQueueMsg checkOutQueueMsg) {
        DelayedTask delayedTask = new DelayedTask(checkOutQueueMsg);
        scheduledExecutorService.schedule(delayedTask, RETRY_INTERVAL_TIME[0], TimeUnit.MINUTES);
        return true;
    }

    @Getter
    @Setter
    private static class DelayedTask implements Runnable {

        Logger logger = LoggerFactory.getLogger("eco");

        /**
         * Both beans are looked up from the Spring context once, when the task is built, and
         * reused in every round.
         */
        private MdEcoFailretryDao ecoFailretryDao = SpringContextUtil.getBean(MdEcoFailretryDao.class);

        private EcoServiceImpl ecoService = SpringContextUtil.getBean(EcoServiceImpl.class);

        /**
         * The id is fixed per task, so all rounds for one message share it, and it becomes the
         * failure record's id.
         */
        private String taskId = UUID.randomUUID().toString();
        //结账失败请求参数
        private CheckOutQueueMsg checkOutQueueMsg;

        /**
         * This is the round number, 1 to 4 in normal runs. After an exception in round 4 the task
         * runs once more with count 5 and stops at once.
         */
        private int count;

        private boolean changeItemDone;

        public DelayedTask(CheckOutQueueMsg checkOutQueueMsg) {
            this.checkOutQueueMsg = checkOutQueueMsg;
            this.count = 0;
        }

        @Override
        public void run() {
            // The round number picks the delay: a failing round 1 reschedules after
            // RETRY_INTERVAL_TIME[1], 2 minutes; round 2 after 5 minutes; round 3 after 10
            // minutes.
            count++;
            int retryCount = 1, retrySucc = 0;
            //重试
            while (retryCount <= RETRY_COUNT && count != 5) {
                logger.info("结账失败重试调用Eco请求url：{}", checkOutQueueMsg.getUrl());
                logger.info("结账失败重试调用Eco结账接口请求参数：{}", checkOutQueueMsg.getJson());
                try {
                    //如果未调用过changeItem，先调用一次changeItem
                    if (Boolean.FALSE.equals(checkOutQueueMsg.getChangeItemFlag()) && !changeItemDone) {
                        // Only an explicit FALSE triggers this and null skips it; the flag is
                        // never updated, so changeItemDone keeps the call from repeating.
                        ecoService.changeItem(checkOutQueueMsg.getChangeItemReq());
                        changeItemDone = true;
                    }
                    //调用Eco结账接口
                    String resultJson = HttpUtils.httpPostJson(checkOutQueueMsg.getUrl(), checkOutQueueMsg.getJson(), null);
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                    if (Boolean.TRUE.equals(jsonObject.getBoolean("success"))) {
                        logger.info("结账失败重试调用Eco结账接口成功");
                        // retrySucc is set before returning so that the finally block skips the
                        // failure record.
                        retrySucc = 1;
                        return;
                    }
                    // Only an explicit false reschedules; if the success field is missing, the
                    // attempt just counts as failed.
                    if (retryCount == RETRY_COUNT && Boolean.FALSE.equals(jsonObject.getBoolean("success"))) {
                        //本轮最后一次调用失败，且非最后一轮，按间隔继续重试
                        if (count != 4) {
                            scheduledExecutorService.schedule(this, RETRY_INTERVAL_TIME[count], TimeUnit.MINUTES);
                            return;
                        }
                    }

                    // In round 4 this increment reaches 4 after the third failed attempt, which
                    // ends the loop and makes the finally block write the failure record.
                    retryCount++;
                    logger.info("结账失败重试调用Eco结账接口响应参数：{}", resultJson);
                } catch (Exception e) {
                    //继续定时延迟
                    scheduledExecutorService.schedule(this, RETRY_INTERVAL_TIME[count], TimeUnit.MINUTES);
                    e.printStackTrace();
                    // Pushing retryCount past the limit also lets the finally block record a
                    // failure when the exception happens in round 4.
                    retryCount = RETRY_COUNT + 1;
                    break;
                } finally {
                    //最后一轮重试仍失败时构建失败数据
                    if (count == 4 && retrySucc == 0 && retryCount > RETRY_COUNT) {
                        // Written only in round 4 after its last attempt has failed;
                        // taskId becomes the record id.
                        MdEcoFailretry ecoFailretry = new MdEcoFailretry();
                        ecoFailretry.setId(taskId);
                        ecoFailretry.setUrl(checkOutQueueMsg.getUrl());
                        ecoFailretry.setCheckoutReq(checkOutQueueMsg.getJson());
                        ecoFailretry.setStatus(2);
                        ecoFailretry.setCreateTime(new Date());
                        if (Boolean.FALSE.equals(checkOutQueueMsg.getChangeItemFlag())) {
                            ecoFailretry.setChangeitemReq(new Gson().toJson(checkOutQueueMsg.getChangeItemReq()));
                        }
                        //保存失败数据
                        ecoFailretryDao.insertSelective(ecoFailretry);
                        logger.info("结账失败写库：{}", ecoFailretry.toString());

                    }
                }
            }
        }
    }
}
