/*
 * Spring service that fetches alarm plans for an alarm type and node code by delegating unchanged
 * to PropertyMapper.
 */
package com.lanlavo.iams.biz.property.service;

import com.lanlavo.commons.bean.AlarmPlanBaseInfo;
import com.lanlavo.iams.biz.property.mapper.PropertyMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class AlarmPlanPropertyService {

    @Resource
    private PropertyMapper propertyMapper;

    /**
     * The plans that handle this alarm type from this source node.
     */
    public List<AlarmPlanBaseInfo> findAlarmPlanBaseInfoByAlarmType(String alarmType, String nodeCode) {
        // Both arguments reach the mapper unchanged, null included; nothing is filtered or cached
        // here.
        return propertyMapper.findAlarmPlanBaseInfoByAlarmType(alarmType, nodeCode);
    }
}
