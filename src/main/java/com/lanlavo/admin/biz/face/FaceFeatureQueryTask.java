package com.lanlavo.admin.biz.face;

import com.lanlavo.common.log.EnhancedLogger;

/**
 * A face search by picture, run for one task id.
 */
public interface FaceFeatureQueryTask {

    /**
     * Fields of an interface are implicitly static and final, so every implementation shares this
     * one logger.
     */
    EnhancedLogger logger = EnhancedLogger.getLogger(FaceFeatureQueryTask.class);

    /**
     * A device whose result has not changed for this many milliseconds counts as finished.
     */
    long TIME_OUT = 5 * 60 * 1000L;

    /**
     * Runs the whole search for the task id on the calling thread.
     */
    void taskRunning(String taskId);
}
