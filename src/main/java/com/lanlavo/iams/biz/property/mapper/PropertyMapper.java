/*
 * MyBatis mapper that finds alarm plans by alarm type and source node, maps channel ids to names
 * for one unit type, and reads a device's type by its code.
 */
package com.lanlavo.iams.biz.property.mapper;

import com.lanlavo.commons.bean.AlarmPlanBaseInfo;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Alarm plans, channel names and device types.
 */
public interface PropertyMapper {

    List<AlarmPlanBaseInfo> findAlarmPlanBaseInfoByAlarmType(@Param("alarmType") String alarmType, @Param("nodeCode") String nodeCode);

    /**
     * Rows of channelId and channelName.
     */
    List<Map<String, String>> getChannelNames(@Param("channelIds") Set<String> channelIds, @Param("unitType") int unitType);

    String getDeviceType(@Param("deviceCode") String deviceCode);
}
