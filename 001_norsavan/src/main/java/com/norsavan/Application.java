/*
 * Starts the Spring Boot server with async execution, scheduled tasks, class-based AspectJ proxies
 * that expose the current proxy, and MyBatis mappers scanned from three packages. It also defines
 * one thread pool under two bean names and the exporter that registers the WebSocket endpoint
 * class.
 */
package com.norsavan;

import com.norsavan.impl.websocket.WSToSendMsgServer;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * The start of the store server: creates every service, listener, cache and endpoint as a bean.
 */
@SpringBootApplication
@EnableAsync(proxyTargetClass = true)
@EnableScheduling
@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
@MapperScan(basePackages = {"com.norsavan.dao", "com.norsavan.canpan", "com.norsavan.mp.mapper"})
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * The executor of @Async("asyncTask") and @Async("taskExecutor"), and the injected ThreadPoolTaskExecutor.
     */
    @Bean(name = {"taskExecutor", "asyncTask"})
    public ThreadPoolTaskExecutor taskExecutor() {
        // With core 8, queue 1000 and max 32, threads past the eighth start only once 1000 tasks
        // are already queued; when 32 threads are busy and the queue is full, further submissions
        // are rejected.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(8);
        executor.setMaxPoolSize(32);
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("asyncTask-");
        return executor;
    }

    /**
     * Exports the @ServerEndpoint classes to the embedded Tomcat.
     */
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        ServerEndpointExporter exporter = new ServerEndpointExporter();
        // Names the endpoint class directly, so it is registered at startup.
        exporter.setAnnotatedEndpointClasses(WSToSendMsgServer.class);
        return exporter;
    }
}
