/*
 * Keeps one ordered message consumer for takeaway orders running or stopped, based on
 * configuration, cached settings and registration state, and turns each received message into
 * local bills. consumer() is the periodic check. It shuts the consumer down when the business is
 * off, creates, subscribes and starts it when it is missing, and then triggers a pull of takeaway
 * orders. Incoming messages go through consumerOrder(), which filters them, hands them to
 * EcoService and publishes a CreateOrderEvent for each resulting bill. destroy() and
 * contextDestroyed() both stop the consumer at shutdown.
 */
package com.norsavan.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.order.OrderAction;
import com.aliyun.openservices.ons.api.order.OrderConsumer;
import com.norsavan.common.ConfUtil;
import com.norsavan.common.Utils;
import com.norsavan.event.CreateOrderEvent;
import com.norsavan.model.Organizations;
import com.norsavan.model.Parametersetting;
import com.norsavan.service.BillDataService;
import com.norsavan.service.CacheService;
import com.norsavan.service.EcoService;
import com.norsavan.service.RabbitMQService;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class RabbitMQServiceImpl implements RabbitMQService, ServletContextListener {
    private Logger logger = LoggerFactory.getLogger(RabbitMQServiceImpl.class);
    /**
     * Static, so every instance of this class shares one consumer, and it survives between calls
     * to consumer(); it stays null until the first start.
     */
    private static OrderConsumer consumer;
    @Autowired
    private CacheService cacheService;
    @Autowired
    private ApplicationEventPublisher eventPublisher;
    @Autowired
    private BillDataService billDataService;
    @Autowired
    private EcoService ecoService;

    @Override
    @Scheduled(fixedDelay = 60000, initialDelayString = "${jobs.initial-delay}")
    public void consumer() {
        logger.info("MQConsumer状态检查开始==========>");
        // When the OMP schema flag is 1 the check returns at once and leaves any existing consumer
        // in its current state.
        if (cacheService.getOmpSchema() == 1) {
            return;
        }
        // The consumer runs only when MQ_ISOPEN is not "0" and the registration result equals 2;
        // otherwise the else branch stops a running consumer.
        if (!"0".equals(ConfUtil.MQ_ISOPEN) && CacheServiceImpl.registerResult == 2) {
            Parametersetting parametersetting = cacheService.getParameterSetting();
            if (parametersetting == null || parametersetting.getEcotype() == 0) {
                logger.info("Parametersetting未设置开启外卖业务");
                if (consumer != null && consumer.isStarted()) {
                    consumer.shutdown();
                    logger.info("关闭MQConsumer: 2, 当前状态:" + consumer.isStarted());
                }
                return;
            }
            // A new consumer is built only when none exists or the old one is closed, so repeated
            // checks reuse a started consumer instead of subscribing again.
            if (consumer == null || consumer.isClosed()) {
                Organizations organizations = cacheService.getOrganizations();
                if (organizations == null || organizations.getIstakeout() == 0) {
                    logger.info("Organizations未设置开启外卖业务");
                    return;
                }
                Properties properties = new Properties();
                // The group ID and the tag filter "ogn_" plus omsid both carry the organization's
                // omsid, so only messages tagged for this organization are delivered.
                properties.put("GROUP_ID", ConfUtil.MQ_GROUP_ID + organizations.getOmsid());
                properties.put("AccessKey", ConfUtil.MQ_ACCESSKEY);
                properties.put("SecretKey", ConfUtil.MQ_SECRET_KEY);
                properties.put("NAMESRV_ADDR", ConfUtil.MQ_NAME_SRV_ADDR);
                consumer = ONSFactory.createOrderedConsumer(properties);
                consumer.subscribe(ConfUtil.MQ_WM_TOPIC, "ogn_" + organizations.getOmsid(), (message, context) -> {
                    final String str = new String(message.getBody(), StandardCharsets.UTF_8);
                    logger.info("mq队列消息：" + str + ",Msg:" + message);
                    this.consumerOrder(str, message);
                    logger.info("消息处理完毕...");
                    // The listener always returns Success, and consumerOrder catches its own
                    // processing exceptions, so a message that fails to process is logged and not
                    // redelivered.
                    return OrderAction.Success;
                });
                logger.info("开启MQConsumer...");
                consumer.start();
                logger.info("开启结果: " + consumer.isStarted());
            }
            // Runs on every check while the business is enabled, whether or not a new consumer was
            // just started.
            ecoService.pullWaimaiOrder();
        } else {
            logger.info("未开启MQ或注册失败");
            if (consumer != null && consumer.isStarted()) {
                consumer.shutdown();
                logger.info("关闭MQConsumer: 2, 当前状态:" + consumer.isStarted());
            }
        }
    }


    @Override
    public void destroy() {
        // Any exception from shutdown, including when no consumer has been created yet, is caught
        // and reported on standard output.
        try {
            consumer.shutdown();
            System.out.println(String.format("----- Ali-RocketMQ Consumers Shutdown Success at %tc ！-----", new Date()));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(String.format("----- [Warn] Ali-RocketMQ Consumers Shutdown Failed  ！-----"));
            System.out.println(String.format("----- [Warn-Message] :%s -----", e.getMessage()));
            System.out.println("----- Please close ali-rocketmq  consumer-online services manually -----");
        }
    }


    /**
     * @param data
     * @Description: 处理订单队列
     */
    @Override
    public void consumerOrder(String data, Message message) {
        // The parse and cast sit outside the try block, so a body that is not a JSON object throws
        // out of this method instead of being logged below.
        JSONObject jsonMsg = (JSONObject) JSON.parse(data);
        try {
            if (!"takeout".equals(jsonMsg.getString("msgType"))) {
                logger.error("异常信息: " + data);
                return;
            }
            EcoService ecoService = (EcoService) SpringContextUtil.getBean("ecoServiceImpl");
            //判断生成时间是否在当前系统时间24小时内
            if (System.currentTimeMillis() - message.getBornTimestamp() > 24 * 60 * 60 * 1000) {
                logger.info("门店收到外卖订单MQ消息，该消息生成时间在当前系统时间24小时之前，门店不予处理该消息，消息内容：" + jsonMsg);
                return;
            }
            // Every takeaway message goes through takeawayOrders; types 4 and 14 only add a
            // type-specific log line afterward.
            List<String> billIds = ecoService.takeawayOrders(jsonMsg);
            if (jsonMsg.getIntValue("type") == 4) {
                logger.info("外卖自动退单消息处理完成，billIds：" + billIds);
            } else if (jsonMsg.getIntValue("type") == 14) {
                logger.info("外卖结算信息变更消息处理完成，billIds：" + billIds);
            }
            if (!Utils.isListNull(billIds)) {
                //发消息
                billIds.forEach(billId -> eventPublisher.publishEvent(new CreateOrderEvent(this, billDataService.queryBillData(billId), 1)));
            }
        } catch (Exception e) {
            logger.info("MQ消息接收失败：" + "MQ消息内容：" + jsonMsg, e);
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent servletContextEvent) {
        logger.info("服务启动中。。。");
    }

    @Override
    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        // Stops the consumer only if it was started; a null or already stopped consumer is left
        // alone.
        if (consumer != null && consumer.isStarted()) {
            logger.info("服务关闭，consumer仍保持启动中，需要关闭");
            consumer.shutdown();
        }
        MqPublisher.logger.info("服务关闭，consumer关闭。。。");
    }
}
