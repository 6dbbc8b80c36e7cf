/*
 * Wraps a list of GetTvWallTaskInfo entries, and Jackson serializes the private list through the
 * ANY field visibility.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.List;

/**
 * The tasks now on the tv walls.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class GetTvWallTaskVo {

    private List<GetTvWallTaskInfo> tasks;

    public void setTasks(List<GetTvWallTaskInfo> tasks) {
        this.tasks = tasks;
    }
}
