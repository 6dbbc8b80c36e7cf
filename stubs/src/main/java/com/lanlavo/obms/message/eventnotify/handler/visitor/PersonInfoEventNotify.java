// Stand-in for the web client's push channel (progress of a person export).
package com.lanlavo.obms.message.eventnotify.handler.visitor;

import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs each progress push as "ratio" or "ratio status".
 */
@Component
public class PersonInfoEventNotify {

    private static final Logger logger = LoggerFactory.getLogger(PersonInfoEventNotify.class);

    private final List<String> sent = new CopyOnWriteArrayList<>();

    public void notifyExportProcess(ExportMsgInfo exportMsgInfo) {
        String message = exportMsgInfo.getStatus() == null ? exportMsgInfo.getProcessRatio()
                : exportMsgInfo.getProcessRatio() + " " + exportMsgInfo.getStatus();
        sent.add(message);
        logger.info("client push <- person export {}", message);
    }

    public List<String> getSent() {
        return sent;
    }
}
