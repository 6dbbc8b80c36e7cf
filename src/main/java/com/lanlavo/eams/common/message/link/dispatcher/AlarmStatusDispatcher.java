/*
 * Routes incoming alarm messages. Nothing happens when the product type is DSS_EXPRESS. Alarm
 * types found in a fixed OMC set are passed to AlarmToOmcResourceFaultProcessor. Alarm types in
 * the status set are then turned into an AlarmStatus and sent to AlarmStatusProcessor. The status
 * set starts with a single entry and is extended with AlarmForwardEnum.chnAlarm codes on the first
 * dispatch that finds it at size one.
 */
package com.lanlavo.eams.common.message.link.dispatcher;

import com.lanlavo.commons.constants.Constants;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.alarm.AlarmType;
import com.lanlavo.eams.biz.devicehealth.bean.AlarmStatus;
import com.lanlavo.eams.common.message.bean.AlarmMessage;
import com.lanlavo.eams.common.message.link.handler.processor.AlarmStatusProcessor;
import com.lanlavo.eams.common.message.link.handler.processor.AlarmToOmcResourceFaultProcessor;
import com.lanlavo.eams.constant.enums.alarm.AlarmForwardEnum;
import com.lanlavo.common.util.GlobalParamUtil;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AlarmStatusDispatcher {

    @Resource
    private AlarmStatusProcessor alarmStatusProcessor;

    @Resource
    private AlarmToOmcResourceFaultProcessor alarmToOmcResourceFaultProcessor;

    /**
     * The set is seeded with "2", and a size of exactly one marks it as not yet extended. The set
     * is synchronized because dispatch mutates it. If two threads extend it at once, the set
     * simply ignores the repeated codes.
     */
    private final Set<String> STATUS_ALARM_TYPES = Collections.synchronizedSet(new HashSet<>(Collections.singletonList("2")));

    /**
     * 上报到OMC故障感知相关的告警集合
     */
    private static final Set<String> OMC_FAULT_ALARM_TYPES = new HashSet<>(Arrays.asList(
            "1",
            "4",
            "5",
            "6",
            "1003",
            "1916",
            "1960",
            "1917",
            "1918",
            "1924",
            "1925",
            "1926",
            "4402",
            "13010",
            "19024",
            "600004",
            "19068",
            "19069",
            "17056",
            "17061",
            "951",
            "955",
            "17054",
            "956",
            "17055",
            "17062",
            "665"
    ));

    public void dispatch(AlarmMessage message) {
        if (ProductTypeEnum.DSS_EXPRESS == GlobalParamUtil.getProductType()) {
            return;
        }
        String alarmType = message.getAlarmType();
        // The OMC forwarding happens before any status check, so one message can go to both
        // processors, and the later early returns do not undo it.
        if (OMC_FAULT_ALARM_TYPES.contains(alarmType)){
            alarmToOmcResourceFaultProcessor.send(message);
        }

        if (STATUS_ALARM_TYPES.size() == 1) {
            STATUS_ALARM_TYPES.addAll(AlarmForwardEnum.chnAlarm().stream().map(it -> String.valueOf(it.getAlarmCode())).collect(Collectors.toList()));
        }
        if (!STATUS_ALARM_TYPES.contains(alarmType)) {
            return;
        }
        Integer status = message.getAlarmStat();
        // A message without a status stops here, after any OMC send has already happened.
        if (null == status) {
            return;
        }
        AlarmStatus alarmStatus = new AlarmStatus();
        alarmStatus.setDeviceCode(message.getDeviceCode());
        alarmStatus.setChannelSeq(message.getChannelSeq());
        // The lose check and the shielding check are independent. A type matching neither leaves
        // both field pairs unset, and the status is stored as its decimal string.
        if (Constants.DICT_ALARM_TYPE_LOSE.equals(alarmType)) {
            alarmStatus.setAlarmTypeLose(alarmType);
            alarmStatus.setStatusLose("" + status);
        }
        if ((Constants.DICT_ALARM_TYPE_SHIELDING.equals(alarmType) || String.valueOf(AlarmType.ALARM_EXTERNAL_ALARM.getType()).equals(alarmType))) {
            alarmStatus.setAlarmTypeShielding(alarmType);
            alarmStatus.setStatusShielding("" + status);
        }
        // channelType is "1" only for alarm type "2" and "0" for every other type.
        alarmStatus.setChannelType("2".equals(alarmType) ? "1" : "0");
        // alarmDate is read as seconds and multiplied by 1000 into milliseconds, so "1700" becomes
        // 1700000. A non-numeric date throws NumberFormatException.
        alarmStatus.setStatusUpdateTime(Long.parseLong(message.getAlarmDate()) * 1000);

        // The alarm type must parse as an integer and map to an AlarmForwardEnum. An alarmNum of
        // -1 means nothing is sent.
        Integer alarmNum = AlarmForwardEnum.getEnumByAlarmCode(Integer.valueOf(alarmType)).getAlarmNum();
        if (alarmNum == -1) {
            return;
        }
        // A message is also skipped when alarmNum is 13 and the status is 1. Every other status
        // for that number is still sent.
        if (alarmNum == 13 && status == 1) {
            return;
        }
        alarmStatus.setAlarmNum(alarmNum);
        alarmStatus.setAlarmTypeStatus(status);
        alarmStatusProcessor.send(alarmStatus);
    }
}
