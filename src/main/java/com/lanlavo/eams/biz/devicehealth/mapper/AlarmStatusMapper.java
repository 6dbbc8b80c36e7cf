package com.lanlavo.eams.biz.devicehealth.mapper;

import com.lanlavo.eams.biz.devicehealth.bean.AlarmStatus;

/**
 * The status alarm states of channels, one row per device, channel and alarm number.
 */
public interface AlarmStatusMapper {

    /**
     * Inserts the state, or replaces the one kept for its device, channel and alarm number.
     */
    void save(AlarmStatus alarmStatus);
}
