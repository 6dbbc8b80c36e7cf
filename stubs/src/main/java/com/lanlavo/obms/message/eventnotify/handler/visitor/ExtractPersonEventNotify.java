// Stand-in for the web client's push channel (export progress of extracted persons): keeps and logs what it is handed.
package com.lanlavo.obms.message.eventnotify.handler.visitor;

import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Component
public class ExtractPersonEventNotify {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractPersonEventNotify.class);

    private final List<String> sentRatios = new CopyOnWriteArrayList<>();

    public void notifyExportExtractPerson(ExportMsgInfo exportMsgInfo) {
        sentRatios.add(exportMsgInfo.getProcessRatio());
        LOGGER.info("push export progress {}", exportMsgInfo.getProcessRatio());
    }

    public List<String> getSentRatios() {
        return sentRatios;
    }
}
