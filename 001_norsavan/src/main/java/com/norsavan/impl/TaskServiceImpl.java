/*
 * Decides whether this node acts as master in a master/standby pair. When PathUtil reports an HA
 * type, a scheduled job enters an endless polling loop. The loop reads and writes the alive role
 * through TaskDao and stores the outcome in the shared static proxy_type. checkMaster reads that
 * field from other threads, which is why it is volatile.
 */
package com.norsavan.impl;

import com.alibaba.druid.util.StringUtils;
import com.norsavan.common.PathUtil;
import com.norsavan.dao.TaskDao;
import com.norsavan.service.TaskService;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class TaskServiceImpl implements TaskService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    //当前节点类型
    public static volatile String proxy_type = "";
    @Autowired
    private TaskDao taskDao;

    /**
     * With no HA type configured, every node counts as master. Otherwise a node counts as master
     * only while the polled role is master.
     */
    @Override
    public boolean checkMaster() {
        if (!StringUtils.isEmpty(PathUtil.getHATYPE())) {
            if (!"master".equals(proxy_type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 主备轮询随程序启动，仅在配置了ha.type时
     */
    @Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
    public void startMaster() {
        // The first run waits for the jobs.initial-delay property. Because setMaster never
        // returns, the loop holds that scheduler thread for the life of the process.
        if (!StringUtils.isEmpty(PathUtil.getHATYPE())) {
            setMaster();
        }
    }

    public void setMaster() {
        while (true) {
            try {
                // Polls every 200 ms; any exception is logged and the loop carries on with the
                // next pass.
                TimeUnit.MILLISECONDS.sleep(200);
                String aliveType = taskDao.checkMasterNull();
                if (StringUtils.isEmpty(aliveType)) {
                    taskDao.setTaskAlive("master");
                    proxy_type = "master";
                } else {
                    String haType = PathUtil.getHATYPE();
                    if ("master".equals(haType)) {
                        taskDao.setTaskAlive("master");
                        proxy_type = "master";

                    } else if ("slave".equals(haType)) {
                        aliveType = taskDao.checkMaster();
                        if (!StringUtils.isEmpty(aliveType)) {
                            taskDao.setTaskAlive("slave");
                            proxy_type = "slave";
                        } else {
                            // A slave that finds no live master through checkMaster takes over
                            // locally without writing an alive record. An HA type other than
                            // master or slave changes nothing.
                            proxy_type = "master";
                        }
                    }
                }
            } catch (Exception e) {
                logger.info("主备轮训已经停止！！！！", e);
            }
        }
    }
}
