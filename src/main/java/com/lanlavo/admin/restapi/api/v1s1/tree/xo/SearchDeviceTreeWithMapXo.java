/*
 * Turns a device-tree search request into a TreeNodeFilterCondition through convertXoToObj, which
 * copies the scalar fields (with fallbacks for orgType and filterEmptyDevice) and then expands the
 * conditions list. Each ResourceConditionXo gives one ResourceNodeFilterCondition, plus one
 * DeviceTypeSearch per device category it names. The list that collects the searches and the list
 * that collects the conditions are built side by side in the same loop, together with a
 * source-type set that spans all conditions. When conditions is null or empty, none of the three
 * is set on the result.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.xo;

import com.lanlavo.admin.biz.device.bean.DeviceTypeSearch;
import com.lanlavo.admin.biz.device.constants.DeviceCapability;
import com.lanlavo.admin.biz.tree.bean.ResourceNodeFilterCondition;
import com.lanlavo.admin.biz.tree.bean.TreeNodeFilterCondition;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.admin.restapi.api.v1s1.base.xo.AbstractBaseXo;
import com.lanlavo.admin.util.DeviceInfoUtil;
import com.lanlavo.commons.annotations.LongString;
import com.lanlavo.commons.business.device.ChannelCapability;
import com.lanlavo.commons.util.StringUtil;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.hibernate.validator.constraints.Length;
import org.springframework.util.CollectionUtils;

/**
 * 搜索设备树入参
 */
public class SearchDeviceTreeWithMapXo extends AbstractBaseXo<TreeNodeFilterCondition> {

    @Length(max = 50, message = "Argument [{0}] out of range.")
    private String              keyword;

    @NotBlank(message = "Argument [{0}] can not be empty.")
    @LongString(min = 1, max = 3)
    private String              treeType;

    @LongString(max = 1)
    private String              domain;

    private String              mapId;

    private String              filterEmptyDevice;

    private String              ip;

    private String              deviceStatus;

    private List<ResourceConditionXo>              conditions;

    @LongString(min = 1, max = 4)
    private String              orgType;

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<ResourceConditionXo> getConditions() {
        return conditions;
    }

    public void setConditions(List<ResourceConditionXo> conditions) {
        this.conditions = conditions;
    }

    public String getTreeType() {
        return treeType;
    }

    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getFilterEmptyDevice() {
        return filterEmptyDevice;
    }

    public void setFilterEmptyDevice(String filterEmptyDevice) {
        this.filterEmptyDevice = filterEmptyDevice;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @Override
    public TreeNodeFilterCondition convertXoToObj() {
        TreeNodeFilterCondition bean = new TreeNodeFilterCondition();
        // The raw keyword goes to keywordTmp, while keyword receives the
        // StringUtil.replaceSpecialFor result, so the result carries both forms.
        bean.setKeywordTmp(keyword);
        bean.setKeyword(StringUtil.replaceSpecialFor(keyword));
        bean.setTreeType(treeType);
        bean.setIsDomain(this.domain);
        bean.setMapId(this.mapId);
        bean.setIp(ip);
        bean.setDeviceStatus(valueToInteger(deviceStatus));
        // Unlike deviceStatus, filterEmptyDevice is converted with Constants.INTEGER_ONE passed as
        // a second argument to valueToInteger.
        bean.setFilterEmptyDevice(valueToInteger(filterEmptyDevice, Constants.INTEGER_ONE));
        // A blank orgType, as judged by StringUtil.isBlank, becomes "1". Any other value passes
        // through unchanged.
        bean.setOrgType(StringUtil.isBlank(orgType)?"1":orgType);
        if (!CollectionUtils.isEmpty(this.conditions)) {
            List<DeviceTypeSearch> deviceTypeSearches = new ArrayList<>();
            List<ResourceNodeFilterCondition> resourceNodeFilterConditions = new ArrayList<>();
            // One set collects source types from every condition and every category for the bean;
            // each search gets a set of its own condition's source types.
            Set<Integer> sourceTypes = new HashSet<>();
            // Each condition is handled in two independent stages: first the per-category
            // DeviceTypeSearch objects, then one ResourceNodeFilterCondition built from the same
            // condition's lists.
            for (ResourceConditionXo xo : conditions) {
                if (!CollectionUtils.isEmpty(xo.getDeviceCategories())) {
                    for (String deviceCategory : xo.getDeviceCategories()) {
                        DeviceTypeSearch deviceTypeSearch = new DeviceTypeSearch();
                        // Integer.valueOf throws NumberFormatException for a non-numeric category.
                        // Nothing here catches it, so it ends the whole conversion.
                        deviceTypeSearch.setDeviceCategory(Integer.valueOf(deviceCategory));
                        if (!CollectionUtils.isEmpty(xo.getProtocolTypes())) {
                            // Each search gets its own HashSet copy, so duplicate protocol types
                            // collapse and searches share no set instance.
                            Set<String> protocolTypes = new HashSet<>(xo.getProtocolTypes());
                            deviceTypeSearch.setProtocolTypes(protocolTypes);
                        }
                        if (!CollectionUtils.isEmpty(xo.getDeviceCapabilities())) {
                            List<DeviceCapability> capabilitys = new ArrayList<>();
                            for (String capability : xo.getDeviceCapabilities()) {
                                // A code that NumberUtils.toInt cannot parse becomes -1 before the
                                // lookup. The same capability list is rebuilt for every category
                                // of the condition.
                                capabilitys.add(DeviceCapability.getDeviceCapabilityByCode(
                                    NumberUtils.toInt(capability, -1)));
                            }
                            if (!CollectionUtils.isEmpty(capabilitys)) {
                                String binaryStr = DeviceCapability.covertToBinaryStr(capabilitys);
                                // The capability list is packed into a bitmask by parsing
                                // covertToBinaryStr's output in base 2. For example, "101" parses
                                // to 5L.
                                deviceTypeSearch.setDeviceCapabilities(Long.parseLong(binaryStr, 2));
                            }
                        }
                        if (!CollectionUtils.isEmpty(xo.getDeviceTypes())) {
                            Set<String> deviceTypes = new HashSet<>(xo.getDeviceTypes());
                            deviceTypeSearch.setDeviceTypes(deviceTypes);
                        }
                        if (!CollectionUtils.isEmpty(xo.getSourceTypes())){
                            Set<Integer> searchSourceTypes = new HashSet<>();
                            // Source types are converted to Integer here, whereas the
                            // ResourceNodeFilterCondition keeps them as strings. When a condition
                            // has several categories, the same values are added to the shared set
                            // again, and the HashSet keeps one copy of each.
                            xo.getSourceTypes().forEach(s -> searchSourceTypes.add(com.lanlavo.commons.util.NumberUtils.toInt(s)));
                            sourceTypes.addAll(searchSourceTypes);
                            deviceTypeSearch.setSourceTypes(searchSourceTypes);
                        }
                        if (!CollectionUtils.isEmpty(xo.getAddTypes())) {
                            deviceTypeSearch.setLoginTypes(DeviceInfoUtil.getLoginTypes(xo.getAddTypes()));
                        }
                        // A search whose isEmpty reports true is dropped instead of being added to
                        // the list.
                        if (!deviceTypeSearch.isEmpty()) {
                            deviceTypeSearches.add(deviceTypeSearch);
                        }
                    }
                }
                // A ResourceNodeFilterCondition is added for every element of conditions,
                // including one whose lists are all empty.
                ResourceNodeFilterCondition condition = new ResourceNodeFilterCondition();
                if (!CollectionUtils.isEmpty(xo.getDeviceCategories())) {
                    condition.setDeviceCategories(new HashSet<>(xo.getDeviceCategories()));
                }
                if (!CollectionUtils.isEmpty(xo.getDeviceTypes())) {
                    condition.setDeviceTypes(new HashSet<>(xo.getDeviceTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getCameraTypes())) {
                    condition.setCameraTypes(new HashSet<>(xo.getCameraTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getUnitTypes())) {
                    condition.setUnitTypes(new HashSet<>(xo.getUnitTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getChannelSubtypes())) {
                    condition.setChannelSubtypes(new HashSet<>(xo.getChannelSubtypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getChannelRemoteTypes())) {
                    condition.setChannelRemoteTypes(new HashSet<>(xo.getChannelRemoteTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getChannelTypes())) {
                    condition.setChannelTypes(new HashSet<>(xo.getChannelTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getChannelCapabilities())) {
                    List<ChannelCapability> capabilitys = new ArrayList<>();
                    Map<String, List<ChannelCapability>> allMatchCapabilities = new HashMap<>();
                    // Purely numeric entries become single capabilities. Any other string is
                    // treated as a comma-separated group keyed by its raw text. For example,
                    // ["4","3,7"] gives capabilities [code 4] and allMatchCapabilities {"3,7":
                    // [code 3, code 7]}.
                    for (String capability : xo.getChannelCapabilities()) {
                        if (StringUtils.isNumeric(capability)) {
                            capabilitys.add(ChannelCapability.getChannelCapabilityByCode(
                                NumberUtils.toInt(capability, -1)));
                        } else {
                            // A repeated group string is split only the first time it is seen. Its
                            // later occurrences add nothing.
                            if (!allMatchCapabilities.containsKey(capability)) {
                                List<ChannelCapability> subChannelCapabilities = new ArrayList<>();
                                String[] split = capability.split(",");
                                Arrays.stream(split).forEach(cc -> {
                                    subChannelCapabilities.add(ChannelCapability.getChannelCapabilityByCode(
                                        NumberUtils.toInt(cc, -1)));
                                });
                                allMatchCapabilities.putIfAbsent(capability, subChannelCapabilities);
                            }
                        }
                    }
                    // allMatchCapabilities is always set once channelCapabilities is non-empty,
                    // even as an empty map when every entry was numeric. capabilities is only set
                    // when it has at least one entry.
                    condition.setAllMatchCapabilities(allMatchCapabilities);
                    if (!CollectionUtils.isEmpty(capabilitys)) {
                        condition.setCapabilities(capabilitys);
                    }
                }
                // Device capabilities are stored here as a list of DeviceCapability values, while
                // each DeviceTypeSearch carries the same codes as a long bitmask.
                if (!CollectionUtils.isEmpty(xo.getDeviceCapabilities())) {
                    List<DeviceCapability> capabilitys = new ArrayList<>();
                    for (String capability : xo.getDeviceCapabilities()) {
                        capabilitys.add(DeviceCapability.getDeviceCapabilityByCode(
                            NumberUtils.toInt(capability, -1)));
                    }
                    if (!CollectionUtils.isEmpty(capabilitys)) {
                        condition.setDeviceCapabilities(capabilitys);
                    }
                }

                if (!CollectionUtils.isEmpty(xo.getInputAlarmTypes())) {
                    condition.setInputAlarmTypes(new HashSet<>(xo.getInputAlarmTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getSourceTypes())) {
                    Set<String> sources = new HashSet<>(xo.getSourceTypes());
                    condition.setSourceTypes(sources);
                }
                if (!CollectionUtils.isEmpty(xo.getProtocolTypes())) {
                    Set<String> types = new HashSet<>(xo.getProtocolTypes());
                    condition.setProtocolTypes(types);
                }
                if (!CollectionUtils.isEmpty(xo.getResourceTypes())) {
                    condition.setResourceTypes(new HashSet<>(xo.getResourceTypes()));
                }
                if (!CollectionUtils.isEmpty(xo.getAddTypes())) {
                    condition.setLoginTypes(DeviceInfoUtil.getLoginTypes(xo.getAddTypes()));
                }
                resourceNodeFilterConditions.add(condition);
            }
            // The union of source types across all conditions is set as a non-null set. It is
            // empty when no condition listed any source types.
            bean.setSourceTypes(sourceTypes);
            // Empty result lists are stored as null rather than as empty lists.
            bean.setDeviceTypeSearchs(CollectionUtils.isEmpty(deviceTypeSearches) ? null : deviceTypeSearches);
            bean.setResourceNodeFilterConditions(
                CollectionUtils.isEmpty(resourceNodeFilterConditions) ? null : resourceNodeFilterConditions);
        }
        return bean;
    }
}
