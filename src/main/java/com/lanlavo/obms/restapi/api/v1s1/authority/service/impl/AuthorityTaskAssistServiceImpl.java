/*
 * Keeps authority task counters per device in the DEVICE_TASK_ASSIST_CACHE. Each public method
 * reads the device's AuthorityTaskAssist from the cache, or makes a new one, changes it and writes
 * it back with a fresh update time. All three methods are synchronized on this bean, so within
 * this instance one call's read, change and write cannot interleave with another's.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.service.impl;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTaskAssist;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskAssistService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class AuthorityTaskAssistServiceImpl implements AuthorityTaskAssistService {

    @Resource
    private AuthorityTaskDao authorityTaskDao;

    @Override
    public synchronized void updateTaskAssistNeededAndIssuingCount(String deviceCode, int neededCount, int issuingCount,
                                                                   int priorityCount, int issuedCount, int issuedFlag,
                                                                   int failedCount, int failedFlag, int succeedCount,
                                                                   int succeedFlag, String reason) {
        // Counts are added, not set: with a cached neededCount of 5, passing -2 leaves 3 and
        // passing 0 leaves 5.
        AuthorityTaskAssist assist = get(deviceCode);
        assist.setNeededCount(assist.getNeededCount() + neededCount);
        assist.setIssuingCount(assist.getIssuingCount() + issuingCount);
        assist.setPriorityCount(assist.getPriorityCount() + priorityCount);
        // A flag other than 1 skips the count even when the count is non-zero.
        if (issuedFlag == 1) {
            assist.setIssuedCount(assist.getIssuedCount() + issuedCount);
        }
        if (failedFlag == 1) {
            assist.setFailedCount(assist.getFailedCount() + failedCount);
        }
        if (succeedFlag == 1) {
            assist.setSucceedCount(assist.getSucceedCount() + succeedCount);
        }
        assist.setReason(reason);
        put(assist);
    }

    @Override
    public synchronized void countAndUpdateTaskAssistToCache(String deviceCode) {
        // These four are zeroed first, so a status with no row in the recount ends at 0 instead of
        // keeping its old value; the priority and issued counts stay as they were.
        AuthorityTaskAssist assist = get(deviceCode);
        assist.setNeededCount(0);
        assist.setIssuingCount(0);
        assist.setSucceedCount(0);
        assist.setFailedCount(0);
        List<Map<String, Object>> counts = authorityTaskDao.countByDeviceGroupByStatus(deviceCode);
        for (Map<String, Object> count : counts) {
            // Read through Number, so whatever integer type the DAO returns for total and status
            // converts to int.
            int total = ((Number) count.get("total")).intValue();
            switch (((Number) count.get("status")).intValue()) {
                case AuthorityTaskServiceImpl.STATUS_WAITING:
                    assist.setNeededCount(total);
                    break;
                case AuthorityTaskServiceImpl.STATUS_ISSUING:
                    assist.setIssuingCount(total);
                    break;
                case AuthorityTaskServiceImpl.STATUS_SUCCEEDED:
                    assist.setSucceedCount(total);
                    break;
                // Any status other than waiting, issuing and succeeded is counted as failed,
                // STATUS_FAILED among them.
                default:
                    assist.setFailedCount(total);
                    break;
            }
        }
        assist.setReason("recount");
        put(assist);
    }

    @Override
    public synchronized void updateTaskAssistLevelToCache(String deviceCode, int priorityCount) {
        AuthorityTaskAssist assist = get(deviceCode);
        // Replaces the count, whereas updateTaskAssistNeededAndIssuingCount adds to it.
        assist.setPriorityCount(priorityCount);
        put(assist);
    }

    private AuthorityTaskAssist get(String deviceCode) {
        AuthorityTaskAssist assist = (AuthorityTaskAssist) cache().get(deviceCode);
        // A new object for an unknown device enters the cache only when put is called.
        if (assist == null) {
            assist = new AuthorityTaskAssist();
            assist.setDeviceCode(deviceCode);
        }
        return assist;
    }

    private void put(AuthorityTaskAssist assist) {
        // Each write stamps the time, so updateTime tells when any counter of the device last
        // changed.
        assist.setUpdateTime(System.currentTimeMillis());
        cache().put(assist.getDeviceCode(), assist);
    }

    /**
     * Looked up in CacheManager on every call rather than held in a field.
     */
    private Cache cache() {
        return CacheManager.getInstance().getCache(CacheName.DEVICE_TASK_ASSIST_CACHE);
    }
}
