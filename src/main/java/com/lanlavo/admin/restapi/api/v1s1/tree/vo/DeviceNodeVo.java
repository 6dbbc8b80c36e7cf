/*
 * Holds one device node of the device tree as text fields, with an optional list of ChannelNodeVo
 * children. It is filled either from a DeviceInfo or from a Room. convertObjToVO copies the
 * device's identity, type, category, domain, network, model, version, source and protocol values.
 * It leaves checked, authority, status, addType, capability and channels for the caller to set.
 * convertRoomObjToVO fills the same node from a Room, with fixed category and type constants and
 * an empty channel list.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

import com.lanlavo.admin.biz.device.bean.Room;
import com.lanlavo.admin.biz.device.constants.DeviceType;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.util.EnhancedStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A device node of a tree, with its channel nodes.
 */
public class DeviceNodeVo {

    private String pId;

    private String checked;

    private String deviceCode;

    private String deviceName;

    private String deviceType;

    private String orgCode;

    private String deviceCategory;

    private String domainId;

    private String softwareVersion;

    private String deviceModel;

    private String deviceIp;

    private String sourceType;

    private String sourceId;

    private String associateId;

    private String protocolType;

    private String authority;

    /**
     * Neither conversion sets it, so it stays null until setStatus is called, and authority,
     * addType and capability behave the same way.
     */
    private String status;

    private String addType;

    private String capability;

    /**
     * Null after convertObjToVO and empty after convertRoomObjToVO. BusinessNodesVo counts both as
     * zero channels, so each such device adds exactly 1 to its node total.
     */
    private List<ChannelNodeVo> channels;

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAddType() {
        return addType;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public List<ChannelNodeVo> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelNodeVo> channels) {
        this.channels = channels;
    }
    /**
     * Takes the device's fields; the parent is the device's organization.
     */
    public void convertObjToVO(DeviceInfo deviceInfo) {
        this.pId = deviceInfo.getOrgCode();
        // deviceInfo must not be null, because every line here reads from it.
        this.deviceCode = deviceInfo.getCode();
        this.deviceName = deviceInfo.getName();
        this.deviceType = deviceInfo.getType();
        // A missing category stays null, unlike domainId below, which becomes empty text.
        this.deviceCategory = deviceInfo.getCategory() == null ? null : deviceInfo.getCategory().toString();
        this.orgCode = deviceInfo.getOrgCode();
        // Empty text, not null, when the device has no domain.
        this.domainId = deviceInfo.getDomainId() == null ? "" : deviceInfo.getDomainId().toString();
        this.deviceIp = deviceInfo.getDeviceIp();
        this.deviceModel = deviceInfo.getDeviceModelStr();
        this.softwareVersion = deviceInfo.getSoftwareVersion();
        this.sourceType = EnhancedStringUtils.toStr(deviceInfo.getSourceType(), "1");
        this.sourceId = EnhancedStringUtils.toStr(deviceInfo.getSourceId());
        this.associateId = deviceInfo.getAssociateId();
        this.protocolType = deviceInfo.getProtocol();
    }

    /**
     * Shows a room as a video-intercom device of its organization.
     */
    public void convertRoomObjToVO(Room room) {
        // As for a device, pId and orgCode both take the same organization code, here the room's.
        this.pId = room.getOrgCode();
        this.deviceCode = room.getCode();
        this.deviceName = room.getName();
        // No domainId, IP, model, version or source values are set for a room, so they keep what
        // they held, which is null on a new object.
        this.orgCode = room.getOrgCode();
        // Category and type come from fixed enum constants, the same for every room.
        this.deviceCategory = DeviceCategory.VIDEOINTERCOM_DEVICE.getCategoryStr();
        this.deviceType = DeviceType.APP_VTH.getCodeStr();
        // An empty list rather than null, created with zero capacity; no channels are ever added
        // for a room here.
        this.channels = new ArrayList<>(0);
    }
}
