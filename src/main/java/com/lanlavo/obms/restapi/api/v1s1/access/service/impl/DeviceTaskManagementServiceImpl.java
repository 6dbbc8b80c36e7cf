/*
 * Works out how much room is left in the authority task queue from a configured limit and the
 * count of tasks now waiting, which the DAO supplies.
 */
package com.lanlavo.obms.restapi.api.v1s1.access.service.impl;

import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.obms.restapi.api.v1s1.access.service.DeviceTaskManagementService;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DeviceTaskManagementServiceImpl implements DeviceTaskManagementService {

    @Resource
    private AuthorityTaskDao authorityTaskDao;

    @Override
    public int getAvailableAuthorityTaskCount() {
        int max = ConfigReader.getInt("authority.task.max-waiting", 100000);
        // With the limit at 100000 and 100200 tasks waiting, the difference is -200, so Math.max
        // returns 0.
        return Math.max(max - authorityTaskDao.countWaitingTasks(), 0);
    }
}
