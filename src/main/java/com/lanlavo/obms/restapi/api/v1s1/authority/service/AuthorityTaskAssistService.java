package com.lanlavo.obms.restapi.api.v1s1.authority.service;

/**
 * Authority task statistics per device, kept in the cache DEVICE_TASK_ASSIST_CACHE.
 */
public interface AuthorityTaskAssistService {

    /**
     * Adds to the device's counters: the waiting, issuing and priority counts always (0 leaves them), the issued,
     * failed and succeeded counts each only when its flag is 1. reason is kept as the last change's cause.
     */
    void updateTaskAssistNeededAndIssuingCount(String deviceCode, int neededCount, int issuingCount, int priorityCount,
                                               int issuedCount, int issuedFlag, int failedCount, int failedFlag,
                                               int succeedCount, int succeedFlag, String reason);

    /**
     * Recounts the device's waiting, issuing, failed and succeeded tasks from the task table.
     */
    void countAndUpdateTaskAssistToCache(String deviceCode);

    /**
     * Keeps the number of priority (level 2) tasks of the device's last batch.
     */
    void updateTaskAssistLevelToCache(String deviceCode, int priorityCount);
}
