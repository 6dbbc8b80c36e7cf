// Stand-in for the web client's push channel (attendance export progress and end): keeps and logs what it is handed.
package com.lanlavo.obms.message.eventnotify.handler.attendance;

import com.lanlavo.obms.attendance.vo.ExportMsgVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Made with new by each export, so every instance keeps its pushes in one list.
 */
public class ExportEventNotify {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportEventNotify.class);

    private static final List<Push> PUSHED = new CopyOnWriteArrayList<>();

    /**
     * A push: the message, its type and the user it went to.
     */
    public record Push(ExportMsgVo message, String type, Long userId) {
    }

    public void notifyExportInfo(ExportMsgVo message, String type, Long userId) {
        PUSHED.add(new Push(message, type, userId));
        LOGGER.info("push {} to user {}: session {} url {} progress {} success {}", type, userId, message.getSession(),
                message.getUrl(), message.getProgress(), message.getSuccess());
    }

    /**
     * The pushes so far, oldest first.
     */
    public static List<Push> getPushed() {
        return new ArrayList<>(PUSHED);
    }
}
