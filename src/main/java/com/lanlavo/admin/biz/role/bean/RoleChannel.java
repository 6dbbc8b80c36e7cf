/*
 * One granted channel as getRoleChannelByCondation returns it: where it sits (device,
 * organization, unit type and number, channel number) plus every role granting it joined into one
 * string. A channel granted to several roles therefore still comes back as one object.
 */
package com.lanlavo.admin.biz.role.bean;

/**
 * A granted channel; roleIds lists every role granting it as ":1:5:".
 */
public class RoleChannel {

    private String channelId;

    private String deviceCode;

    private String orgCode;

    private Integer unitType;

    private Integer unitSeq;

    private Integer channelSeq;

    /**
     * Java's split(":") on ":1:5:" gives "", "1", "5": the leading colon leaves an empty first
     * piece and the trailing colon leaves none.
     */
    private String roleIds;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public Integer getUnitType() {
        return unitType;
    }

    public void setUnitType(Integer unitType) {
        this.unitType = unitType;
    }

    public Integer getUnitSeq() {
        return unitSeq;
    }

    public void setUnitSeq(Integer unitSeq) {
        this.unitSeq = unitSeq;
    }

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }
}
