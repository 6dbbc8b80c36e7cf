package com.lanlavo.admin.biz.face;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A face search by picture, run for one task id.
 */
public interface FaceFeatureQueryTask {

    Logger logger = LoggerFactory.getLogger(FaceFeatureQueryTask.class);

    /**
     * A device whose result has not changed for this many milliseconds counts as finished.
     */
    long TIME_OUT = 5 * 60 * 1000L;

    void taskRunning(String taskId);
}
