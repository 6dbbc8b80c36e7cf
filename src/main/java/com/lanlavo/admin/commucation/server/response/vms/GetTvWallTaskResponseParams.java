package com.lanlavo.admin.commucation.server.response.vms;

import java.util.List;

/**
 * The tasks now on the tv walls.
 */
public class GetTvWallTaskResponseParams {

    /**
     * Null when the answer has no task list; the controller then returns an empty list.
     */
    private List<GetTvWallTaskInfoResponseParam> tasks;

    public List<GetTvWallTaskInfoResponseParam> getTasks() {
        return tasks;
    }
}
