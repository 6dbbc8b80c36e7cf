/*
 * Forwards each of the three AuthorityTaskQueue calls unchanged to AuthorityTaskTaker. Batches go
 * to the injected taker together with their slot index, while the has-task reset and the no-task
 * count go to static methods of the taker class.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.handler;

import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTask;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskQueue;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Component;

import java.util.List;

/**
 * The task taker's issuing slots, where the authority task service hands the batches it fetched.
 */
@Component
public class AuthorityTaskTakerQueue implements AuthorityTaskQueue {

    @Resource
    private AuthorityTaskTaker authorityTaskTaker;

    @Override
    public void addQueueTaskList(List<AuthorityTask> taskList, int index) {
        authorityTaskTaker.addQueueTaskList(taskList, index);
    }

    @Override
    public void resetForHasTask() {
        // These are static calls, so they do not use the injected instance.
        AuthorityTaskTaker.resetForHasTask();
    }

    @Override
    public void incrementNoTaskCount() {
        AuthorityTaskTaker.incrementNoTaskCount();
    }
}
