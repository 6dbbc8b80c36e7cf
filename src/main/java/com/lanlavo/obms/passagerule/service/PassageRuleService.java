/*
 * Declares the service for passage rules on top of BaseService over PassageRuleInfo: reads of
 * rules by id, holiday, time template, type, status, resource and device; saving, updating and
 * deleting rules with their resources and the authority they issue; and checks such as whether a
 * resource exists. Rule ids mostly cross it as String, while PassageRuleInfo and several mapper
 * calls use Long, so conversions happen at this boundary.
 */
package com.lanlavo.obms.passagerule.service;

import com.lanlavo.base.page.Page;
import com.lanlavo.base.service.BaseService;
import com.lanlavo.obms.acp.domain.PointChannel;
import com.lanlavo.obms.device.domain.Device;
import com.lanlavo.obms.passagerule.domain.DeviceCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.InvalidDeviceInfo;
import com.lanlavo.obms.passagerule.domain.LiftPointDetail;
import com.lanlavo.obms.passagerule.domain.PassageRuleEffectiveTimeInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PointReader;
import com.lanlavo.obms.passagerule.domain.ReaderDetail;
import com.lanlavo.obms.passagerule.vo.PassageRuleGetPageVo;
import com.lanlavo.obms.passagerule.xo.PassageRuleGetPageXo;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceExcludeRulePageXo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passage rules: which persons (directly or through their organizations) pass which points (directly or through
 * their areas) when; their checks, the authority they issue and the lookups of rules by resource and device.
 */
public interface PassageRuleService extends BaseService<PassageRuleInfo> {

    /**
     * Takes the holiday group id as a Long and gives the rule ids back as Strings.
     */
    List<String> getRuleIdListByHolidayGroupId(Long holidayGroupId);

    List<PassageRuleInfo> getRuleInfosByHolidayPlanIds(List<String> holidayPlanIdList);

    List<PassageRuleInfo> getRuleInfosByTimeTemplateId(Long timeTemplateId);

    List<PassageRuleInfo> getRuleInfosByRuleIds(List<String> ruleIds);

    /**
     * Takes the rule id as a String, while PassageRuleMapper.getRuleInfoByRuleId takes a Long.
     */
    PassageRuleInfo getRuleInfoByRuleId(String ruleId);

    List<PassageRuleInfo> getAllRuleInfos();

    Page<PassageRuleInfo> getPageWithRuleInfo(PassageRuleGetPageXo passageRuleGetPageXo);

    List<PassageRuleInfo> getRulePersonAndPointCount(List<PassageRuleInfo> ruleInfos);

    List<PassageRuleGetPageVo> getResourceBindingRule(ResourceBindingRuleXo resourceBindingRuleXo);

    Long savePassageRuleBaseInfo(PassageRuleXo passageRuleXo, boolean needAuthority, Long currentTime);

    int updatePassageRuleBaseInfo(PassageRuleXo passageRuleXo, boolean needAuthority, Long currentTime);

    int batchSavePassageResourceInfo(List<PassageRuleResourceInfo> resourceInfos);

    /**
     * The point type is a String, matching the mapper parameter of the same name, while
     * PassageRuleInfo holds its point type as an Integer.
     */
    List<PassageRuleResourceInfo> getRuleIdWithResource(ResourceBindingRuleXo resourceBindingRuleXo, String pointType);

    /**
     * Unlike PassageRuleMapper.getRuleInfoWithResourceCodes, this takes no point type argument.
     */
    List<PassageRuleResourceInfo> getRuleInfoWithResourceCodes(String resourceType, List<String> resourceCodes);

    List<PassageRuleInfo> getRuleInfoWithResourceTypeAndCode(String resourceType, List<String> resourceCodes);

    /**
     * Takes a String rule id, while the mapper's getRuleExist takes a Long; both return an int.
     */
    int getRuleExist(String ruleId);

    List<String> getRulesExist(List<String> ruleIdList);

    int dealAddNormalAuthority(PassageRuleXo passageRuleXo, PassageRuleInfo info);

    int savePassageRuleResourceInfo(PassageRuleXo passageRuleXo);

    int dealUpdateNormalAuthority(String ruleId, PassageRuleXo passageRuleXo, PassageRuleInfo dbRuleInfo);

    int dealDeleteNormalAuthority(List<PassageRuleInfo> dbRuleInfos);

    List<LiftPointDetail> getLiftDevicePointAndFloorInfo(List<String> deviceCodes);

    LiftPointDetail getSingleLiftDevicePointAndFloorInfo(String deviceCode, Set<String> floors);

    List<PassageRuleEffectiveTimeInfo> getTimeTemplateInfoWithRuleIds(List<String> ruleIds);

    List<PassageRuleEffectiveTimeInfo> getHolidayPlanInfoWithRuleIds(List<String> ruleIds);

    Page<PassageRuleInfo> getPageResourceExcludeRules(ResourceExcludeRulePageXo resourceExcludeRulePageXo);

    boolean needDeleteAuthority(PassageRuleInfo dbRuleInfo);

    /**
     * Takes a device code together with a list of point ids, while the two methods below take only
     * a device code or only a point id.
     */
    List<String> getPassageRuleRecourceInfoRuleIds(String deviceCode, List<String> pointIds);

    List<String> getDevicePassageRuleRecourceInfoRuleIds(String deviceCode);

    List<String> getPointPassageRuleRecourceInfoRuleIds(String pointId);

    List<String> getPassageRuleResourceCodesWithRuleIds(List<String> ruleIds, String resourceType);

    Set<String> getPersonIdsWithRuleInfos(List<PassageRuleInfo> ruleInfos);

    int batchDeletePassageResourceInfoWithParams(List<String> resourceCodes, String resourceType, List<String> ruleIds);

    Long saveBasePassageRule(PassageRuleXo passageRuleXo);

    void updateBasePassageRule(String ruleId, PassageRuleXo passageRuleXo, PassageRuleInfo dbRuleInfo);

    void deleteBasePassageRule(List<PassageRuleInfo> dbRuleInfos);

    /**
     * Each PointReader pairs a door point with its reader ids and the direction of its first
     * reader, all set once through its constructor.
     */
    List<PointReader> getPointAndReaderDetail(String deviceCode);

    List<ReaderDetail> getPointAndReaderDetailByChannel(String channelId, String readerId, Device device);

    /**
     * totalAuthorityFlag is a mutable AtomicBoolean passed in by the caller, so the method can
     * report a second result besides its boolean return.
     */
    boolean needUpdateAuthority(PassageRuleInfo dbRuleInfo, PassageRuleXo passageRuleXo, AtomicBoolean totalAuthorityFlag);

    /**
     * notIssuePersonNames is a Set handed in by the caller, so names can be added to it as an
     * output alongside the int result.
     */
    int validateAddRuleXo(PassageRuleXo passageRuleXo, PassageRuleInfo passageRuleInfo, Set<String> notIssuePersonNames);

    List<PointChannel> getRelatedDeviceCodeWithRuleId(String ruleId);

    List<PassageRuleInfo> getRuleInfoByType(String ruleType);

    Set<String> getAuthorityPersonIdWithDeviceCode(String deviceCode);

    Set<String> getAuthorityPersonIdWithChannelId(String channelId);

    /**
     * The resource type is a String, the same type as resourceType on PassageRuleResourceInfo;
     * each of the four methods below takes only a code.
     */
    boolean isResourceExist(String resourceType, String resourceCode);

    boolean isAreaExist(String resourceCode);

    boolean isOrgExist(String resourceCode);

    boolean isPointExist(String resourceCode);

    boolean isPersonExist(String resourceCode);

    List<String> getPersonIdsWithPointType(String pointType);

    List<String> getOrgPersonIdsWithPointType(String pointType);

    List<String> getOrgCodesWithPointType(String pointType);

    /**
     * Takes a list of rule ids and gives back a single rule id as a String.
     */
    String getRuleIdWithLatestUpdate(List<String> ruleIds);

    List<DeviceCodeNameInfo> getRuleBindingDevicesWithAntiPass();

    List<DeviceCodeNameInfo> getRuleBindingDevicesWithInterLock();

    List<String> getDevicePointIdsWithRuleId(String ruleId);

    List<String> getPointIdsWithRuleId(String ruleId);

    /**
     * Takes the rule id as a Long, unlike most rule ids in this interface, which are Strings.
     */
    List<InvalidDeviceInfo> checkTimeTemplateNum(PassageRuleXo xo, Long ruleId);

    List<String> getDeviceCodesWithRuleId(String ruleId);

    List<String> getDeviceCodesWithRuleIds(List<String> ruleIds);

    /**
     * The point type is an int here, while the other methods of this interface take it as a
     * String.
     */
    List<String> getDeviceCodesWithPersonIdsAndPointType(List<String> personIds, int pointType);

    List<String> getPersonIdsHaveAccessRight(List<String> personIds, String deviceCode, String channelId);

    /**
     * Takes the status as a String, while PassageRuleMapper.getRuleIdsByStatus takes an int.
     */
    List<Long> getRuleIdsByStatus(String status);
}
