// Stand-in for the subsystem message queue (person changes for the alarm, intercom and other subsystems).
package com.lanlavo.obms.message.producer;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.obms.message.bean.GeneralProducerMessage;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs every message it is handed, each as "type: JSON body".
 */
@Component
public class SubsystemMessageProducer {

    private static final Logger logger = LoggerFactory.getLogger(SubsystemMessageProducer.class);

    private final List<String> sent = new CopyOnWriteArrayList<>();

    /**
     * Persons added.
     */
    public void sendMsg(List<String> personIds) {
        keep("PERSON_ADD", JSON.toJSONString(personIds));
    }

    public void sendMsg(GeneralProducerMessage message) {
        keep(message.getMethod(), JSON.toJSONString(message));
    }

    public void sendStringMsg(ObmsMessageTypeEnum type, String message) {
        keep(type.name(), message);
    }

    private void keep(String type, String body) {
        sent.add(type + ": " + body);
        logger.info("subsystem queue <- {}: {}", type, body);
    }

    public List<String> getSent() {
        return sent;
    }
}
