package com.lanlavo.admin.constants;

import com.lanlavo.admin.biz.tree.bean.ResourceNodeFilterCondition;
import com.lanlavo.commons.bean.DeviceChannelInfo;
import com.lanlavo.commons.bean.DeviceInfo;

/**
 * Leaves out alarm-input channels whose alarm type is not asked for.
 */
public final class InputAlarmTypesSourceFilter {

    private InputAlarmTypesSourceFilter() {
    }

    /**
     * True when the channel's alarm type is not the given one.
     */
    public static boolean needFilterByAlarmType(String alarmType, DeviceInfo deviceInfo, DeviceChannelInfo channel) {
        // alarmType must not be null. A channel with a null alarm type is filtered out.
        return !alarmType.equals(channel.getAlarmType());
    }

    /**
     * True when the channel's alarm type is none of the condition's input alarm types.
     */
    public static boolean needFilterByAlarmTypes(ResourceNodeFilterCondition condition, DeviceInfo deviceInfo,
                                                 DeviceChannelInfo channel) {
        // The condition's list must not be null. Any channel whose alarm type is absent from it is
        // filtered out.
        return !condition.getInputAlarmTypes().contains(channel.getAlarmType());
    }
}
