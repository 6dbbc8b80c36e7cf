/*
 * Runs once after the Spring context is ready and does its steps in a fixed order. It first makes
 * the rule cache match the stored rules, then loads the device cache, and only then starts the
 * authority handlers. If any step throws, the later steps do not run and Spring Boot fails the
 * startup.
 */
package com.lanlavo.obms.configuration;

import com.lanlavo.admin.biz.device.mapper.DeviceMapper;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskTaker;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.FaceEigenFetchHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.request.AuthorityRequestHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.response.AuthorityResponseHandler;
import jakarta.annotation.Resource;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When the application has started: fills the passage rule cache with the stored rules and their person and
 * point counts and the device cache with the stored devices, and starts the authority response handler (which takes the device gateway's answers), the
 * authority task taker and the face feature fetcher.
 */
@Component
public class ObmsStartRunner implements ApplicationRunner {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private PassageRuleService passageRuleService;

    @Resource
    private DeviceMapper deviceMapper;

    @Resource
    private DeviceCacheService adminDeviceCacheService;

    @Resource
    private AuthorityResponseHandler authorityResponseHandler;

    @Resource
    private AuthorityRequestHandler authorityRequestHandler;

    @Resource
    private AuthorityTaskTaker authorityTaskTaker;

    @Resource
    private FaceEigenFetchHandler faceEigenFetchHandler;

    @Override
    public void run(ApplicationArguments args) {
        // Keys are the rule ids as strings, the same form the stale check builds from the cached
        // entries, so the two sides compare equal.
        Map<String, PassageRuleInfo> ruleInfos = new HashMap<>();
        for (PassageRuleInfo ruleInfo : passageRuleService.getAllRuleInfos()) {
            ruleInfos.put(String.valueOf(ruleInfo.getRuleId()), ruleInfo);
        }
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        List<String> goneRuleIds = new ArrayList<>();
        // Finds cached rules whose id is no longer stored. batchPut only adds or replaces entries,
        // so without this a deleted rule would stay cached. For example, with cached ids 1, 2 and
        // 3 and stored ids 1 and 3, goneRuleIds is [2].
        for (Object value : ruleInfoCache.values()) {
            String ruleId = String.valueOf(((PassageRuleInfo) value).getRuleId());
            if (!ruleInfos.containsKey(ruleId)) {
                goneRuleIds.add(ruleId);
            }
        }
        // Stale ids are removed before the fresh map is put. Neither list can contain an id that
        // is also in the other.
        ruleInfoCache.batchRemove(goneRuleIds);
        ruleInfoCache.batchPut(ruleInfos);
        logger.info("passage rule cache filled, rules: " + ruleInfos.size());
        // Keyed by device code, so when two devices share a code the later one wins. This cache is
        // only added to or replaced, never pruned.
        Map<String, DeviceInfo> devices = new HashMap<>();
        // The codes come from the device table, and the full DeviceInfo of each code comes from
        // the admin device cache service.
        for (DeviceInfo deviceInfo : adminDeviceCacheService.getDeviceInfosByCodes(deviceMapper.findAllCodes())) {
            devices.put(deviceInfo.getCode(), deviceInfo);
        }
        CacheManager.getInstance().getCache(CacheName.Devices).batchPut(devices);
        logger.info("device cache filled, devices: " + devices.size());
        // The response handler is initialized first. After that its add method is handed to the
        // request handler as the response listener, and then the task taker and the face feature
        // fetcher are started.
        authorityResponseHandler.init();
        authorityRequestHandler.setResponseListener(authorityResponseHandler::add);
        authorityTaskTaker.init();
        faceEigenFetchHandler.init();
    }
}
