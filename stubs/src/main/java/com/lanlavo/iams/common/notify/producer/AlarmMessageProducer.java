// Stand-in for the alarm message queue, which carries alarms to the clients and the alarm centre.
package com.lanlavo.iams.common.notify.producer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs every alarm message (JSON) it is handed.
 */
@Component
public class AlarmMessageProducer {

    private static final Logger logger = LoggerFactory.getLogger(AlarmMessageProducer.class);

    private final List<String> sent = new CopyOnWriteArrayList<>();

    public void sendMsg(String message) {
        sent.add(message);
        logger.info("alarm queue <- {}", message);
    }

    public List<String> getSent() {
        return sent;
    }
}
