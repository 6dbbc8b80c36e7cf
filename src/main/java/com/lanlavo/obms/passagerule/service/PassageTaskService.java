package com.lanlavo.obms.passagerule.service;

/**
 * Passage tasks and the rules they issue.
 */
public interface PassageTaskService {

    /**
     * Sets the status of the rules the task issues (e.g. "1" while issuing).
     */
    void updatePassageRuleStatusWithTaskId(String taskId, String status);
}
