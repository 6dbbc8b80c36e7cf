/*
 * Pairs an export task id with its progress, which is held as a String and is neither parsed nor
 * checked here.
 */
package com.lanlavo.ipms.v1s0.message.eventnotify.info.export;

/**
 * Progress of an export task.
 */
public class ProcessRationInfo {

    private String taskId;

    private String processRatio;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getProcessRatio() {
        return processRatio;
    }

    public void setProcessRatio(String processRatio) {
        this.processRatio = processRatio;
    }

}
