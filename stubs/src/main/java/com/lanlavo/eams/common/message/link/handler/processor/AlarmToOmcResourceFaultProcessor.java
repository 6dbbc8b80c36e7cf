// Stand-in for the OMC (operation and maintenance centre) fault perception channel: keeps and logs the fault alarms it is sent.
package com.lanlavo.eams.common.message.link.handler.processor;

import com.lanlavo.eams.common.message.bean.AlarmMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Component
public class AlarmToOmcResourceFaultProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmToOmcResourceFaultProcessor.class);

    private final List<AlarmMessage> sentMessages = new CopyOnWriteArrayList<>();

    public void send(AlarmMessage message) {
        sentMessages.add(message);
        LOGGER.info("OMC fault alarm type {} from device {} channel {}", message.getAlarmType(), message.getDeviceCode(),
                message.getChannelSeq());
    }

    public List<AlarmMessage> getSentMessages() {
        return sentMessages;
    }
}
