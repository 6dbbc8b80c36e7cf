package com.lanlavo.obms.restapi.api.v1s1.access.service;

/**
 * The load of the authority tasks sent to the devices.
 */
public interface DeviceTaskManagementService {

    /**
     * How many more authority tasks may be queued: the setting authority.task.max-waiting (100000) less the
     * tasks waiting now; 0 when none.
     */
    int getAvailableAuthorityTaskCount();
}
