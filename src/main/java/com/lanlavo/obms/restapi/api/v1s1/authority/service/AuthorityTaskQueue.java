package com.lanlavo.obms.restapi.api.v1s1.authority.service;

import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTask;

import java.util.List;

/**
 * Where AuthorityTaskService.getAuthorityTasks hands its batches: the issuing slots of the task taker. A bean of
 * this type joins the two; while there is none, tasks stay waiting in the table.
 */
public interface AuthorityTaskQueue {

    /**
     * Queues a batch (one task, one device) on a slot; may block while the slot is full.
     */
    void addQueueTaskList(List<AuthorityTask> taskList, int index);

    /**
     * Called after a fetch that found tasks.
     */
    void resetForHasTask();

    /**
     * Called after a fetch that found none.
     */
    void incrementNoTaskCount();
}
