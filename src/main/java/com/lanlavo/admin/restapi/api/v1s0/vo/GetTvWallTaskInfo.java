/*
 * Describes one tv wall task as six text values: the data type, the wall's id, the task's id and
 * name, and a plan's id and name. It has setters and no getters. The field visibility ANY lets
 * Jackson write the private fields into the JSON answer. GetTvWallTaskVo holds a list of these.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * One task on a tv wall.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class GetTvWallTaskInfo {

    private String dataType;

    private String tvWallId;

    private String taskId;

    private String taskName;

    private String planId;

    private String planName;

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setTvWallId(String tvWallId) {
        this.tvWallId = tvWallId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
