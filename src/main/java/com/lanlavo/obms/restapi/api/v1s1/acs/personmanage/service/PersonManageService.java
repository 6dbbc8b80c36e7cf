package com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.service;

/**
 * The persons allowed to manage access-control devices.
 */
public interface PersonManageService {

    /**
     * Removes one person's management right on one device.
     */
    void deletePersonManageByDeviceAndPerson(String deviceCode, String personId);
}
