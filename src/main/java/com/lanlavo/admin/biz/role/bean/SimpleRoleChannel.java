/*
 * The two columns needed to list a role's channels; getUserAuthChannel and getDevsAndchnsPrivilege
 * read only the channel id from it.
 */
package com.lanlavo.admin.biz.role.bean;

/**
 * A channel granted to a role, with its device.
 */
public class SimpleRoleChannel {

    private String deviceCode;

    private String channelId;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
