/*
 * Declares consumer start and destroy calls and a per-message handler that takes data plus an
 * Aliyun ONS Message.
 */
package com.norsavan.service;

import com.aliyun.openservices.ons.api.Message;

public interface RabbitMQService {

    void consumer();

    void destroy();

    void consumerOrder(String data, Message message);
}
