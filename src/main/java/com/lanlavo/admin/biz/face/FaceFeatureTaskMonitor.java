package com.lanlavo.admin.biz.face;

import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryBean;

/**
 * Knows the face search tasks and whether each may run.
 */
public interface FaceFeatureTaskMonitor {

    /**
     * Marks the task as running and gives its search; null when the task is unknown or already running.
     */
    FaceFeatureQueryBean taskRunning(String taskId);

    /**
     * Whether the task is to stop (it was stopped, or is unknown).
     */
    boolean isInterrupt(String taskId);

    /**
     * Ends the task, so isInterrupt reports true for it afterwards.
     */
    void stopTask(String taskId);
}
