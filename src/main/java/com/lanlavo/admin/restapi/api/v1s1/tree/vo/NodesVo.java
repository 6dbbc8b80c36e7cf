/*
 * Carries search results as three lists, one per node kind, each paired with a text flag. The
 * class only stores what it is given: it never sets a flag itself or checks a list's size against
 * it.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

import java.util.List;

/**
 * Nodes found by a search, with "1" in each exceeded flag whose list was cut to 100.
 */
public class NodesVo {

    private List<OrgNodeVo> organizations;

    private List<DeviceNodeVo> devices;

    private List<ChannelNodeVo> channels;

    /**
     * The flags are strings, not booleans, and a flag never set stays null, so "1".equals(flag) is
     * the form of test that tolerates a missing flag.
     */
    private String organizationExceeded;

    private String deviceExceeded;

    private String channelExceeded;

    public List<OrgNodeVo> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<OrgNodeVo> organizations) {
        this.organizations = organizations;
    }

    public List<DeviceNodeVo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceNodeVo> devices) {
        this.devices = devices;
    }

    public List<ChannelNodeVo> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelNodeVo> channels) {
        this.channels = channels;
    }

    public String getOrganizationExceeded() {
        return organizationExceeded;
    }

    public void setOrganizationExceeded(String organizationExceeded) {
        this.organizationExceeded = organizationExceeded;
    }

    public String getDeviceExceeded() {
        return deviceExceeded;
    }

    public void setDeviceExceeded(String deviceExceeded) {
        this.deviceExceeded = deviceExceeded;
    }

    public String getChannelExceeded() {
        return channelExceeded;
    }

    public void setChannelExceeded(String channelExceeded) {
        this.channelExceeded = channelExceeded;
    }
}
