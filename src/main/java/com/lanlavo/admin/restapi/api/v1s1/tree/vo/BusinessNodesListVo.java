/*
 * Adds three flags to the organization, device and channel lists it inherits from BusinessNodesVo,
 * one flag per list. The flags are text, not booleans, and stay null until set. Setting a flag is
 * plain assignment and does not trim any list.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

/**
 * Nodes found by a search, with "1" in each exceeded flag whose list was cut to 100.
 */
public class BusinessNodesListVo extends BusinessNodesVo {

    private String organizationExceeded;

    private String deviceExceeded;

    private String channelExceeded;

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
