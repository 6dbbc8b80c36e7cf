// Stand-in for the web client's push channel (progress of face searches by picture): keeps and logs what it is handed.
package com.lanlavo.admin.message.eventnotify.handler;

import com.lanlavo.admin.biz.face.bean.FaceDetectionSearchProcess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FaceDetectionNotify {

    private static final Logger LOGGER = LoggerFactory.getLogger(FaceDetectionNotify.class);

    private static final FaceDetectionNotify INSTANCE = new FaceDetectionNotify();

    private final List<FaceDetectionSearchProcess> sentProcesses = new CopyOnWriteArrayList<>();

    public static FaceDetectionNotify getInstance() {
        return INSTANCE;
    }

    public void notifySearchProcess(Long userId, FaceDetectionSearchProcess process) {
        sentProcesses.add(process);
        LOGGER.info("push face search progress to user {}: session {}, {} found, {}%", userId, process.getSession(),
                process.getCurrentCount(), process.getProcess());
    }

    public List<FaceDetectionSearchProcess> getSentProcesses() {
        return sentProcesses;
    }
}
