/*
 * Holds the conditions for filtering one resource-tree node: device, channel, unit, protocol and
 * login criteria, plus exclusion lists and capability matches. It only stores the values; the code
 * that applies them is elsewhere. The getters and setters hand the same collection objects in and
 * out. No field has an initial value, so every condition starts as null until it is set. Instances
 * are Serializable, so every field type must be serializable for a whole condition to serialize.
 */
package com.lanlavo.admin.biz.tree.bean;

import com.lanlavo.admin.biz.device.constants.DeviceCapability;
import com.lanlavo.commons.business.device.ChannelCapability;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单个树节点条件
 */
public class ResourceNodeFilterCondition implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8081832252925362710L;
	/**
	 * Left null until setDeviceCategories is called; null and an empty set stay distinct values
	 * here.
	 */
	private Set<String> deviceCategories;
	private Set<String> deviceTypes;
	/**
	 * Uses the device-level DeviceCapability type, while capabilities and excludeCapabilities hold
	 * the channel-level ChannelCapability type.
	 */
	private List<DeviceCapability> deviceCapabilities;
	private Set<String> unitTypes;
	private List<ChannelCapability> capabilities;
	/**
	 * Maps each string key to its own list of channel capabilities, separate from the flat
	 * capabilities list.
	 */
	private Map<String, List<ChannelCapability>> allMatchCapabilities;
	private Set<String> channelTypes;
	private Set<String> channelSubtypes;
	private Set<String> channelRemoteTypes;
	private Set<String> cameraTypes;
	private Set<String> inputAlarmTypes;
	/**
	 * The exclude fields are stored next to their include counterparts, deviceCategories and
	 * deviceTypes, and neither setter checks one against the other.
	 */
	private Set<String> excludeDeviceCategories;
	private Set<String> excludeDeviceTypes;
	private Set<String> sourceTypes;
	private Set<String> protocolTypes;
	private List<ChannelCapability> excludeCapabilities;//排除特征信息
	private Set<String> resourceTypes;
	private Set<String> loginTypes;//登录类型
	
	/**
	 * Getters return the stored reference itself, so changes to the returned collection also
	 * change this condition.
	 */
	public Set<String> getResourceTypes() {
		return resourceTypes;
	}
	/**
	 * Setters keep the given reference without copying it, so later changes by the caller show
	 * through this object.
	 */
	public void setResourceTypes(Set<String> resourceTypes) {
		this.resourceTypes = resourceTypes;
	}
	
	public Set<String> getUnitTypes() {
		return unitTypes;
	}
	public void setUnitTypes(Set<String> unitTypes) {
		this.unitTypes = unitTypes;
	}
	public Set<String> getChannelTypes() {
		return channelTypes;
	}
	public void setChannelTypes(Set<String> channelTypes) {
		this.channelTypes = channelTypes;
	}
	public Set<String> getChannelRemoteTypes() {
		return channelRemoteTypes;
	}
	public void setChannelRemoteTypes(Set<String> channelRemoteTypes) {
		this.channelRemoteTypes = channelRemoteTypes;
	}
	public Set<String> getCameraTypes() {
		return cameraTypes;
	}
	public void setCameraTypes(Set<String> cameraTypes) {
		this.cameraTypes = cameraTypes;
	}
	public List<ChannelCapability> getCapabilities() {
		return capabilities;
	}
	public void setCapabilities(List<ChannelCapability> capabilities) {
		this.capabilities = capabilities;
	}
	public Set<String> getDeviceCategories() {
		return deviceCategories;
	}
	public void setDeviceCategories(Set<String> deviceCategories) {
		this.deviceCategories = deviceCategories;
	}
	public Set<String> getDeviceTypes() {
		return deviceTypes;
	}
	public void setDeviceTypes(Set<String> deviceTypes) {
		this.deviceTypes = deviceTypes;
	}

	public List<DeviceCapability> getDeviceCapabilities() {
		return deviceCapabilities;
	}

	public void setDeviceCapabilities(List<DeviceCapability> deviceCapabilities) {
		this.deviceCapabilities = deviceCapabilities;
	}

	public Set<String> getChannelSubtypes() {
		return channelSubtypes;
	}

	public void setChannelSubtypes(Set<String> channelSubtypes) {
		this.channelSubtypes = channelSubtypes;
	}

	public Set<String> getInputAlarmTypes() {
		return inputAlarmTypes;
	}

	public void setInputAlarmTypes(Set<String> inputAlarmTypes) {
		this.inputAlarmTypes = inputAlarmTypes;
	}

	public Set<String> getExcludeDeviceCategories() {
		return excludeDeviceCategories;
	}

	public void setExcludeDeviceCategories(Set<String> excludeDeviceCategories) {
		this.excludeDeviceCategories = excludeDeviceCategories;
	}

	public Set<String> getExcludeDeviceTypes() {
		return excludeDeviceTypes;
	}

	public void setExcludeDeviceTypes(Set<String> excludeDeviceTypes) {
		this.excludeDeviceTypes = excludeDeviceTypes;
	}

	public Set<String> getSourceTypes() {
		return sourceTypes;
	}

	public void setSourceTypes(Set<String> sourceTypes) {
		this.sourceTypes = sourceTypes;
	}

	public Set<String> getProtocolTypes() {
		return protocolTypes;
	}

	public void setProtocolTypes(Set<String> protocolTypes) {
		this.protocolTypes = protocolTypes;
	}

	public Map<String, List<ChannelCapability>> getAllMatchCapabilities() {
		return allMatchCapabilities;
	}

	/**
	 * The whole map reference is replaced; entries are not merged with any previous map.
	 */
	public void setAllMatchCapabilities(Map<String, List<ChannelCapability>> allMatchCapabilities) {
		this.allMatchCapabilities = allMatchCapabilities;
	}

	public List<ChannelCapability> getExcludeCapabilities() {
		return excludeCapabilities;
	}

	public void setExcludeCapabilities(List<ChannelCapability> excludeCapabilities) {
		this.excludeCapabilities = excludeCapabilities;
	}

	public Set<String> getLoginTypes() {
		return loginTypes;
	}

	/**
	 * Like every setter here, passing null clears this condition back to its initial state.
	 */
	public void setLoginTypes(Set<String> loginTypes) {
		this.loginTypes = loginTypes;
	}
}
