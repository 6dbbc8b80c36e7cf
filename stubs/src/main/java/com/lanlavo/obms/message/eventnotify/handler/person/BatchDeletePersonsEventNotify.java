// Stand-in for the web client's push channel (progress of a batch delete of persons).
package com.lanlavo.obms.message.eventnotify.handler.person;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.obms.person.domain.BatchDeletePersonsNotifyMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs each progress message as JSON at the time it is pushed (the sender reuses one message object).
 */
@Component
public class BatchDeletePersonsEventNotify {

    private static final Logger logger = LoggerFactory.getLogger(BatchDeletePersonsEventNotify.class);

    private final List<String> sent = new CopyOnWriteArrayList<>();

    public void notifyDelete(BatchDeletePersonsNotifyMessage message) {
        String json = JSON.toJSONString(message);
        sent.add(json);
        logger.info("client push <- batch delete {}", json);
    }

    public List<String> getSent() {
        return sent;
    }
}
