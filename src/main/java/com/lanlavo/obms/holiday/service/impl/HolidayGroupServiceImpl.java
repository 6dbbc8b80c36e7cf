/*
 * Sends holiday plans to devices rule by rule. For each rule id it reads the cached rule and
 * collects the distinct device codes behind the rule's points. It then calls the gateway invoker
 * once per device, between HolidayPlanTask start and end marks. The index the device returns is
 * cached under deviceCode$planId. The rule cache must already be filled, as ObmsStartRunner does
 * at startup.
 */
package com.lanlavo.obms.holiday.service.impl;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.holiday.service.HolidayGroupService;
import com.lanlavo.obms.interfaces.AccessControlACDGServiceInvoker;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PointIdChannelIdSimpleInfo;
import com.lanlavo.obms.task.HolidayPlanTask;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.stereotype.Service;

@Service
public class HolidayGroupServiceImpl implements HolidayGroupService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Override
    public void processHolidayGroup(long nowMillis, List<String> ruleIds) {
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        Cache indexCache = CacheManager.getInstance().getCache(CacheName.DEVICE_CODE_HOLIDAY_GROUPID_INDEX);
        // ruleIds must not be null. An empty list does nothing.
        for (String ruleId : ruleIds) {
            PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
            // A plan id that is blank, zero or negative skips the rule. A plan id that is not a
            // number throws NumberFormatException, which ends the whole call.
            if (ruleInfo == null || StringUtil.isBlank(ruleInfo.getHolidayPlanId())
                    || Long.parseLong(ruleInfo.getHolidayPlanId()) <= 0 || ruleInfo.getPointIds() == null) {
                continue;
            }
            // The TreeSet drops duplicate codes, so a device with several points on the rule gets
            // the plan once, in sorted code order. For example, channel ids "D2$1", "D1$1" and
            // "D1$2" give {D1, D2}.
            Set<String> deviceCodes = new TreeSet<>();
            for (PointIdChannelIdSimpleInfo point : ruleInfo.getPointIds()) {
                if (point.getChannelId() != null) {
                    // The device code is the part of the channel id before the first "$". A
                    // channel id with no "$" is taken whole.
                    deviceCodes.add(point.getChannelId().split("\\$")[0]);
                }
            }
            for (String deviceCode : deviceCodes) {
                // The end mark sits in finally, so it is cleared even when the gateway call
                // throws. The exception still propagates and stops the remaining devices and
                // rules.
                HolidayPlanTask.startHolidayTask(deviceCode);
                try {
                    Integer index = AccessControlACDGServiceInvoker.getInstance().setHolidayPlan(deviceCode,
                            Long.parseLong(ruleInfo.getHolidayPlanId()), nowMillis);
                    logger.info("holiday plan " + ruleInfo.getHolidayPlanId() + " of rule " + ruleId + " on " + deviceCode
                            + ": index " + index);
                    // A null index caches nothing, and any earlier entry under the same key stays.
                    if (index != null) {
                        indexCache.put(deviceCode + "$" + ruleInfo.getHolidayPlanId(), index);
                    }
                } finally {
                    HolidayPlanTask.endHolidayTask(deviceCode);
                }
            }
        }
    }
}
