package com.lanlavo.obms.passagerule.mapper;

import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.obms.acp.domain.PointChannel;
import com.lanlavo.obms.passagerule.domain.DeviceCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.DeviceFloorInfo;
import com.lanlavo.obms.passagerule.domain.DevicePointInfo;
import com.lanlavo.obms.passagerule.domain.DeviceTimeTemplateInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleBaseInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleEffectiveTimeInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Passage rules (table passage_rule) and the resources bound to them (table passage_rule_resource): type "1"
 * area, "2" point, "3" organization, "4" person. A rule reaches a point directly or through the point's area
 * when the point is of the rule's point type. The rule reads give the rule with its resources.
 */
public interface PassageRuleMapper extends MyBatisDao<PassageRuleInfo, Long> {

    /**
     * Ids of the rules tied to the holiday group.
     */
    List<String> getRuleIdListByHolidayGroupId(@Param("holidayGroupId") Long holidayGroupId);

    List<PassageRuleInfo> getRuleInfosByHolidayPlanIds(@Param("holidayPlanIds") List<String> holidayPlanIds);

    /**
     * The template id comes in as a Long, while the rules hold timeTemplateId as a string.
     */
    List<PassageRuleInfo> getRuleInfosByTimeTempLateId(@Param("timeTemplateId") Long timeTemplateId);

    /**
     * Rule ids as strings here; getRuleInfoByRuleId takes a Long.
     */
    List<PassageRuleInfo> getRuleInfosByRuleIds(@Param("ruleIds") List<String> ruleIds);

    List<PassageRuleInfo> getRuleInfoDetailByRuleIds(@Param("ruleIds") List<String> ruleIds);

    PassageRuleInfo getRuleInfoByRuleId(@Param("ruleId") Long ruleId);

    List<PassageRuleInfo> getAllRuleInfos();

    /**
     * Filters by rule type, not point type.
     */
    List<PassageRuleInfo> getRuleInfoByType(@Param("ruleType") String ruleType);

    /**
     * Filters keyword, ruleType, pointType, status.
     */
    List<PassageRuleInfo> getPageWithRuleInfo(PageRequest pageRequest);

    /**
     * Rules not bound to the area or organization (filters resourceType, resourceCode), with the filters
     * keyword and pointType.
     */
    List<PassageRuleInfo> getPageWithAreaOrOrgExcludeRule(PageRequest pageRequest);

    /**
     * Rules bound neither to the point or person (filters resourceType, resourceCode) nor to its area or
     * organization (filters groupType, groupCode), with the filters keyword and pointType.
     */
    List<PassageRuleInfo> getPageWithPointOrPersonExcludeRule(PageRequest pageRequest);

    /**
     * Rules bound to the resource: keys resourceType with resourceCode or resourceCodes (a colon list), and the
     * filters pointType, ruleType, status, keyword.
     */
    List<PassageRuleInfo> getResourceBindingRule(Map<String, String> filters);

    /**
     * Inserts the rule and puts its generated id into ruleId; gives the count of rows inserted.
     */
    Long savePassageRuleBaseInfo(PassageRuleBaseInfo baseInfo);

    /**
     * Gives the count of rows updated, 0 when no rule has the id.
     */
    int updatePassageRuleBaseInfo(PassageRuleBaseInfo baseInfo);

    /**
     * Gives the rule's new name to the passage tasks that name it.
     */
    int updatePassageTaskRuleRelation(PassageRuleXo passageRuleXo);

    /**
     * Inserts the rows in one batch and gives the count inserted.
     */
    int batchSavePassageResourceInfo(@Param("resourceInfos") List<PassageRuleResourceInfo> resourceInfos);

    /**
     * Removes every resource row of the rules, of all types.
     */
    int batchDeletePassageResourceInfoWithRuleIds(@Param("ruleIds") List<String> ruleIds);

    int batchDeletePassageRuleBaseInfo(@Param("ruleIds") List<String> ruleIds);

    /**
     * Removes only rows of the type and codes, within the given rules.
     */
    int batchDeletePassageResourceInfoWithParams(@Param("resourceCodes") List<String> resourceCodes,
                                                 @Param("resourceType") String resourceType, @Param("ruleIds") List<String> ruleIds);

    /**
     * Removes the rows of the type and codes across all rules.
     */
    int batchDeletePassageResourceInfoWithResourceCodes(@Param("resourceCodes") List<String> resourceCodes,
                                                        @Param("resourceType") String resourceType);

    /**
     * Ids of the rows of the type and codes across all rules, for deleting with
     * batchDeletePassageResourceById.
     */
    List<Long> findPassageResourceInfoWithResourceCodes(@Param("resourceCodes") List<String> resourceCodes,
                                                        @Param("resourceType") String resourceType);

    /**
     * Deletes rows by their own ids, not by rule or code.
     */
    int batchDeletePassageResourceById(@Param("ids") List<Long> ids);

    /**
     * Sets the name of the resource in the rule's resource rows.
     */
    int updateResourceNameWithRuleRelation(PassageRuleResourceInfo resourceInfo);

    /**
     * Resource rows of the resource (type and code), of rules of the point type when one is given.
     */
    List<PassageRuleResourceInfo> getRuleIdWithResource(@Param("xo") ResourceBindingRuleXo xo, @Param("pointType") String pointType);

    List<PassageRuleResourceInfo> getRuleInfoWithResourceCodes(@Param("resourceType") String resourceType,
                                                               @Param("resourceCodes") List<String> resourceCodes, @Param("pointType") String pointType);

    List<PassageRuleInfo> getRuleInfoWithResourceTypeAndCode(@Param("resourceType") String resourceType,
                                                             @Param("resourceCodes") List<String> resourceCodes);

    /**
     * The persons' direct rule relations (inherited "0"), of rules of the point type when one is given.
     */
    List<PersonPassageRuleRelation> getPersonPassageRuleRelation(@Param("personIds") List<String> personIds, @Param("pointType") String pointType);

    int getRuleExist(@Param("ruleId") Long ruleId);

    List<String> getRulesExist(@Param("ruleIds") List<String> ruleIds);

    /**
     * The device codes behind the points, as PointChannel rows.
     */
    List<PointChannel> getRelatedDeviceCodeWithPointIds(@Param("pointIds") Set<String> pointIds);

    /**
     * Points of the devices, by device code.
     */
    List<DevicePointInfo> getDevicePointInfoWithDeviceCodes(@Param("deviceCodes") List<String> deviceCodes);

    /**
     * Floors of the devices, by device code.
     */
    List<DeviceFloorInfo> getDeviceFloorInfoWithDeviceCodes(@Param("deviceCodes") List<String> deviceCodes);

    /**
     * Floors of one device, limited to the given floor ids.
     */
    List<DeviceFloorInfo> getDeviceFloorInfoWithDeviceCodeAndFloorId(@Param("deviceCode") String deviceCode, @Param("floorIds") Set<String> floorIds);

    /**
     * Time template ids of the rules, as PassageRuleEffectiveTimeInfo rows.
     */
    List<PassageRuleEffectiveTimeInfo> getTimeTemplateInfoWithRuleIds(@Param("ruleIds") List<String> ruleIds);

    /**
     * Holiday plan ids of the rules, as PassageRuleEffectiveTimeInfo rows.
     */
    List<PassageRuleEffectiveTimeInfo> getHolidayPlanInfoWithRuleIds(@Param("ruleIds") List<String> ruleIds);

    /**
     * Point rows of the rules on the device's points (all of them when no point ids are given).
     */
    List<PassageRuleResourceInfo> getPointPassageRuleRecourceInfos(@Param("deviceCode") String deviceCode, @Param("pointIds") List<String> pointIds);

    /**
     * Area rows of the rules reaching the device's points (all of them when no point ids are given).
     */
    List<PassageRuleResourceInfo> getAreaPassageRuleRecourceInfos(@Param("deviceCode") String deviceCode, @Param("pointIds") List<String> pointIds);

    /**
     * Point rows of the rules on the device or on the point; either may be null.
     */
    List<PassageRuleResourceInfo> getPointPassageRuleRes(@Param("deviceCode") String deviceCode, @Param("pointId") String pointId);

    /**
     * Area rows of the rules reaching the device or the point; either may be null.
     */
    List<PassageRuleResourceInfo> getAreaPassageRuleRes(@Param("deviceCode") String deviceCode, @Param("pointId") String pointId);

    /**
     * Resource rows of the rules, of one type ("1" to "4").
     */
    List<PassageRuleResourceInfo> getPassgeRuleRecourceInfosWithRuleIds(@Param("ruleIds") List<String> ruleIds, @Param("resourceType") String resourceType);

    /**
     * Every rule name; RuleNameList holds such a list in the cache.
     */
    List<String> getRuleNames();

    /**
     * Persons bound directly to rules of the point type.
     */
    List<String> getPersonIdsWithPointType(@Param("pointType") String pointType);

    /**
     * Organizations bound to rules of the point type.
     */
    List<String> getOrgCodesWithPointType(@Param("pointType") String pointType);

    /**
     * The persons of the organizations bound to rules of the point type.
     */
    List<String> getOrgPersonIdsWithPointType(@Param("pointType") String pointType);

    /**
     * The points bound directly to the rules of the type, less those of the excluded rule.
     */
    List<String> getPointIdWithRuleType(@Param("ruleType") String ruleType, @Param("excludeRuleId") String excludeRuleId);

    /**
     * The points of the rule's areas of the point type, less the excluded points.
     */
    List<String> getAreaPointIdWithRuleIdPointType(@Param("ruleId") String ruleId, @Param("excludePointIds") List<String> excludePointIds,
                                                   @Param("pointType") String pointType);

    /**
     * Rules reaching the device.
     */
    List<String> getRuleIdWithDeviceCode(@Param("deviceCode") String deviceCode);

    /**
     * Rules reaching the channel.
     */
    List<String> getRuleIdWithChannelId(@Param("channelId") String channelId);

    /**
     * Of the given rules, the id of the one updated last.
     */
    String getRuleIdWithLatestUpdate(@Param("ruleIds") List<String> ruleIds);

    List<DeviceCodeNameInfo> getRuleBindingDevicesWithAntiPass();

    List<DeviceCodeNameInfo> getRuleBindingDevicesWithInterLock();

    /**
     * The channels of the points and of the points of the areas.
     */
    List<PointChannel> getDeviceCodeByPointIdsAndAreaCodes(@Param("pointIds") List<String> pointIds, @Param("areaCodes") List<String> areaCodes);

    /**
     * The time templates of the rules reaching the devices, less the excluded rule.
     */
    List<DeviceTimeTemplateInfo> getDeviceTimeTemplateInfo(@Param("deviceCodes") List<String> deviceCodes, @Param("excludeRuleId") Long excludeRuleId);

    /**
     * Device codes reached by the rules.
     */
    List<String> getRelatedDeviceCodesWithRuleIds(@Param("ruleIds") List<String> ruleIds);

    /**
     * Rule ids by status: 1 issuing, 2 nothing to issue, as in PassageRuleBaseInfo.status.
     */
    List<Long> getRuleIdsByStatus(@Param("status") int status);
}
