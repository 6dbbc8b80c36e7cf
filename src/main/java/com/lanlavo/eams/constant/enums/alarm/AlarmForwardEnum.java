/*
 * Maps each status alarm code to the number its state is stored under and to whether the alarm is
 * raised per channel. chnAlarm and getEnumByAlarmCode are the two lookups over the constants.
 */
package com.lanlavo.eams.constant.enums.alarm;

import com.lanlavo.commons.constants.Constants;
import com.lanlavo.commons.enums.alarm.AlarmType;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Status alarms and the number under which their state is kept; -1 means the state is not kept.
 */
public enum AlarmForwardEnum {
    DEVICE_STATUS(2, 2, false),
    EXTERNAL_ALARM(AlarmType.ALARM_EXTERNAL_ALARM.getType(), 13, true),
    /**
     * These two codes are parsed from shared string constants when the enum is first loaded, so a
     * non-numeric constant throws NumberFormatException and the enum fails to initialise.
     */
    VIDEO_LOSS(Integer.parseInt(Constants.DICT_ALARM_TYPE_LOSE), 5, true),
    VIDEO_SHIELDING(Integer.parseInt(Constants.DICT_ALARM_TYPE_SHIELDING), 6, true),
    MOTION_DETECTION(4, -1, true);

    private final int alarmCode;

    private final Integer alarmNum;

    private final boolean channelAlarm;

    AlarmForwardEnum(int alarmCode, Integer alarmNum, boolean channelAlarm) {
        this.alarmCode = alarmCode;
        this.alarmNum = alarmNum;
        this.channelAlarm = channelAlarm;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public Integer getAlarmNum() {
        return alarmNum;
    }

    /**
     * The alarms raised on a channel.
     */
    public static Collection<AlarmForwardEnum> chnAlarm() {
        // The result keeps declaration order; of the five constants, every one except
        // DEVICE_STATUS is included.
        return Arrays.stream(values()).filter(it -> it.channelAlarm).collect(Collectors.toList());
    }

    public static AlarmForwardEnum getEnumByAlarmCode(Integer alarmCode) {
        // The Integer is unboxed for the comparison, so a null argument throws
        // NullPointerException instead of returning null. An unknown code returns null, and if two
        // constants share a code the first one declared wins.
        return Arrays.stream(values()).filter(it -> alarmCode == it.alarmCode).findFirst().orElse(null);
    }
}
