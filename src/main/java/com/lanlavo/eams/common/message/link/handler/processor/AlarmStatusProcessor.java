package com.lanlavo.eams.common.message.link.handler.processor;

import com.lanlavo.eams.biz.devicehealth.bean.AlarmStatus;
import com.lanlavo.eams.biz.devicehealth.mapper.AlarmStatusMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Component;

/**
 * Keeps the latest state of each status alarm of a channel.
 */
@Component
public class AlarmStatusProcessor {

    @Resource
    private AlarmStatusMapper alarmStatusMapper;

    /**
     * Writes straight through to the mapper. A later state for the same device, channel and alarm
     * number replaces the earlier one.
     */
    public void send(AlarmStatus alarmStatus) {
        alarmStatusMapper.save(alarmStatus);
    }
}
