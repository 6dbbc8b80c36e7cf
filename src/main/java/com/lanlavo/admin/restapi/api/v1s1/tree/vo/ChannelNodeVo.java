/*
 * Holds one channel node of the device tree as text fields and fills them from a
 * DeviceChannelInfo. The one-argument convertObjToVO copies the id, name, organization, channel
 * and camera types, capability and domain id. The two-argument one does the same and then adds the
 * status looked up by channel id. Every other field, such as pId, checked, the device fields,
 * underDevice and inputAlarmType, is left as it was and must be set through setters. Converting a
 * reused object therefore keeps those fields' earlier values.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

import com.lanlavo.admin.util.DeviceChannelStatusUtil;
import com.lanlavo.commons.bean.DeviceChannelInfo;
import com.lanlavo.commons.bean.DeviceChannelStatus;

import java.util.Map;

/**
 * A channel node of a tree: pId is its device's code.
 */
public class ChannelNodeVo {

    private String channelId;

    private String channelName;

    /**
     * Named with a lowercase p, so its accessors are getpId and setpId.
     */
    private String pId;

    private String orgCode;

    private String unitType;

    private String checked;

    private String deviceType;

    private String deviceCategory;

    private String deviceCapability;

    private String channelType;

    private String cameraType;

    private String capability;

    private String underDevice;

    private String domainId;

    private String inputAlarmType;

    /**
     * Filled only by the two-argument convertObjToVO; the one-argument one leaves it as it was.
     */
    private String status;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getDeviceCapability() {
        return deviceCapability;
    }

    public void setDeviceCapability(String deviceCapability) {
        this.deviceCapability = deviceCapability;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getUnderDevice() {
        return underDevice;
    }

    public void setUnderDevice(String underDevice) {
        this.underDevice = underDevice;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getInputAlarmType() {
        return inputAlarmType;
    }

    public void setInputAlarmType(String inputAlarmType) {
        this.inputAlarmType = inputAlarmType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Takes the channel's fields and its status from the map (by channel id).
     */
    public void convertObjToVO(DeviceChannelInfo channel, Map<String, DeviceChannelStatus> statusMap) {
        // Copies the shared fields first, so the status is the only extra step. The map must not
        // be null, since get is called on it.
        convertObjToVO(channel);
        // A channel missing from the map hands null to convertStatus, and whatever comes back is
        // turned into text by String.valueOf.
        this.status = String.valueOf(DeviceChannelStatusUtil.convertStatus(statusMap.get(channel.getChannelId())));
    }

    /**
     * Takes the channel's fields.
     */
    public void convertObjToVO(DeviceChannelInfo channel) {
        // The channel must not be null, because every line here reads from it.
        this.channelId = channel.getChannelId();
        this.channelName = channel.getChannelName();
        this.orgCode = channel.getOrgCode();
        this.channelType = channel.getChannelType();
        this.cameraType = channel.getCameraType();
        this.capability = channel.getCapability();
        // A missing domain id becomes empty text instead of null.
        this.domainId = channel.getDomainId() == null ? "" : channel.getDomainId().toString();
    }
}
