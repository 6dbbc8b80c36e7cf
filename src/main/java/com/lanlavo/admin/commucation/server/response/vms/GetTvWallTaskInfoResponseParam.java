/*
 * Read-only view of one tv wall task: the wall, the task and its plan by id and name, plus a data
 * type. All ids are Integer, so absent values stay null.
 */
package com.lanlavo.admin.commucation.server.response.vms;

/**
 * One task on a tv wall, with the plan it belongs to.
 */
public class GetTvWallTaskInfoResponseParam {

    private Integer dataType;

    private Integer tvWallId;

    private Integer taskId;

    private String taskName;

    private Integer planId;

    private String planName;

    public Integer getDataType() {
        return dataType;
    }

    public Integer getTvWallId() {
        return tvWallId;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public Integer getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }
}
