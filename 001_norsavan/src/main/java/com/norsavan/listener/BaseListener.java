/*
 * Gives listeners a retry wrapper that runs a consumer on an event up to three times, pausing five
 * seconds after each failure.
 */
package com.norsavan.listener;

import com.norsavan.common.GsonUtil;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;

public class BaseListener {

    private static Logger log = LoggerFactory.getLogger(BaseListener.class);

    public void handleRetry(String eventName, ApplicationEvent event, Consumer<ApplicationEvent> consumer) {
        // Attempt counter. Success on the second try leaves count at 2, while three failures leave
        // it at 4, which triggers the final log below.
        int count = 1;
        while (count <= 3) {
            try {
                consumer.accept(event);
                break;
            } catch (Exception ex) {
                log.error("处理当前监听【" + eventName + "】事件" + count + "次失败，事件内容："
                        + event.toString() + "，失败原因：" + ex.getMessage(), ex);
                count++;
                try {
                    // The pause also follows the third failure, just before giving up.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // 三次都失败时才记录最终失败
        if(count > 3){
            log.error("当前监听【{}】事件处理失败，事件内容：{}",eventName,GsonUtil.BeanToJson(event));
        }
    }
}
