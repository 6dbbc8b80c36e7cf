package com.lanlavo.obms.holiday.service;

import java.util.List;

/**
 * Holiday plans (holiday groups) of passage rules on the devices.
 */
public interface HolidayGroupService {

    /**
     * Issues the holiday plan of each rule, as valid at nowMillis, to the devices the rule's points are on, and
     * keeps the index each device stores it under in DEVICE_CODE_HOLIDAY_GROUPID_INDEX
     * ("deviceCode$holidayPlanId"). Rules missing from the rule cache or without a plan are skipped.
     */
    void processHolidayGroup(long nowMillis, List<String> ruleIds);
}
