/*
 * Tracks a face search task, or one device's part of it. It records whether it finished, its
 * percent progress, when it last changed, and the results gathered so far. lastUpdateTime starts
 * at construction and is refreshed by setLastUpdateTime. That gives FaceFeatureQueryTask.TIME_OUT
 * a point to measure from.
 */
package com.lanlavo.admin.biz.face.bean;

import com.lanlavo.admin.biz.personManager.pojo.FaceDetectionSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a face search task, or of one device in it; process is in percent.
 */
public class FaceFeatureQueryResult {

    private String taskId;

    private boolean finished;

    private long lastUpdateTime;

    private int process;

    /**
     * The list itself is final and never replaced; results are appended to it.
     */
    private final List<FaceDetectionSearch> deviceSearchResults;

    public FaceFeatureQueryResult() {
        this.lastUpdateTime = System.currentTimeMillis();
        this.deviceSearchResults = new ArrayList<>();
    }

    /**
     * The finished, empty result of a device that cannot be searched.
     */
    public FaceFeatureQueryResult(String taskId) {
        // Runs the default constructor first, so the time stamp and the list are set before the
        // result is marked finished.
        this();
        this.taskId = taskId;
        this.finished = true;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public List<FaceDetectionSearch> getDeviceSearchResults() {
        return deviceSearchResults;
    }

    /**
     * Call this whenever the result changes, so the timeout counts from the last change.
     */
    public void setLastUpdateTime() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public void addDeviceSearchResult(FaceDetectionSearch search) {
        deviceSearchResults.add(search);
    }
}
