/*
 * Starts the KDS background tasks at most once per process. It requires that store data is cached
 * and that the parameter setting has both its kds and kdstype values equal to 1. When the checks
 * pass, a static flag is set and five long-running tasks are launched on their own threads. The
 * method returns without waiting for them, so later calls only log and return.
 */
package com.norsavan.impl;

import com.norsavan.inte.kds_pz.service.IKdsService;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.service.CacheService;
import com.norsavan.service.GuqingService;
import com.norsavan.service.JudgeKdsSwitchService;
import com.norsavan.service.RowingService;
import com.norsavan.ssdp.service.ISSDPService;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class JudgeKDSSwitchServiceImpl implements JudgeKdsSwitchService {

    private Logger _log = LoggerFactory.getLogger("kds");

    /**
     * This static flag is shared by every instance. It is set to true just before the tasks start,
     * and this class never clears it.
     */
    public  static boolean judge;


    @Autowired
 private ThreadPoolTaskExecutor threadPoolTaskExecutor ;
    @Autowired
    private IKdsService iKdsService ;
    @Autowired
    private ISSDPService issdpService ;
    @Autowired
    private GuqingService guqingService;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private RowingService rowingService;

    @Override
    public synchronized void   judgeSwich() {
        if(judge){
            _log.info("云餐·kds服务已开启");
            return;
        }
        Organizations organizations = cacheService.getOrganizations();
        if(Objects.isNull(organizations)){
            _log.info("门店表未获取到数据，无法开启云餐·kds");
            return;
        }
        Parametersetting parametersetting =
                cacheService.getParameterSetting();
        // Both kds and kdstype must equal 1. A null parameter setting, or either value being
        // something else, only logs and leaves judge false, so a later call can try again.
        if(Objects.nonNull(parametersetting) &&
                Objects.equals(parametersetting.getKds(),1) &&
                Objects.equals(parametersetting.getKdstype(),1)){
            // The flag is set before any thread starts, so a call arriving while the threads are
            // still starting returns early.
            judge = true;
            _log.info("云餐·kds服务开启中..");

            // Each task runs on a plain new thread rather than a pooled one, and the thread keeps
            // running after this method returns.
            new Thread(() -> {
                issdpService.ssdpAlive();
            }).start();

            new Thread(() -> {
                iKdsService.kdsMessgeTask(organizations.getOgnid(),0);
            }).start();
            new Thread(() -> {
                guqingService.kdsSellOff();
            }).start();

            new Thread(() -> {
                iKdsService.rowingGet(organizations.getOgnid());
            }).start();

            new Thread(() -> {
                rowingService.rowingSet();
            }).start();

            _log.info("云餐·kds服务开启完成..开始执行定时kds定时任务");
        }else {
            _log.info("门店未开启云餐·kds服务，不执行kds任务");
        }
    }

    }
