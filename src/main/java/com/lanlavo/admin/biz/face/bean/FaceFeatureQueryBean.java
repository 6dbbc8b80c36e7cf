package com.lanlavo.admin.biz.face.bean;

import com.lanlavo.admin.commucation.server.request.dms.FaceDetectionSearchRequest;

import java.util.List;

/**
 * A face search by picture over channels; times in epoch seconds.
 */
public class FaceFeatureQueryBean {

    /**
     * Key under which FaceApplicationService stores and looks up this search.
     */
    private String taskId;

    private Long userId;

    private List<String> channelIds;

    /**
     * Epoch seconds, passed to each device request unchanged by convert.
     */
    private Long startTime;

    private Long endTime;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    /**
     * The search for one device, ordered by time; device, channels and session are set per device.
     */
    public FaceDetectionSearchRequest convert() {
        // Each call returns a new request, so per-device setters on one request never reach
        // another device's request.
        FaceDetectionSearchRequest request = new FaceDetectionSearchRequest();
        request.setOrderType(1);
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        return request;
    }
}
