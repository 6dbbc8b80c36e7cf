// Stand-in for the web client's push channel (export progress of extracted persons): logs what it is handed.
package com.lanlavo.obms.message.eventnotify.handler.visitor;

import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExtractPersonEventNotify {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractPersonEventNotify.class);

    public void notifyExportExtractPerson(ExportMsgInfo exportMsgInfo) {
        LOGGER.info("push export progress {}", exportMsgInfo.getProcessRatio());
    }
}
