/*
 * Mutable holder of one channel's identity, naming, type and capability fields, as listed in the
 * channels of a DeviceUnitInfo. Nothing is validated, and because the fields are wrapper types a
 * missing value stays null rather than zero.
 */
package com.lanlavo.commons.bean;

/**
 * A channel of a device; its id is deviceCode$unitType$unitSeq$channelSeq.
 */
public class DeviceChannelInfo {

    private String channelId;

    private String channelName;

    /**
     * Held as Integer, so an absent sequence is null; unboxing it into an int throws
     * NullPointerException.
     */
    private Integer channelSeq;

    private String orgCode;

    private String channelType;

    private String channelSubtype;

    private String remoteType;

    private String cameraType;

    /**
     * A binary string tested with ChannelCapability.hasCapability, which parses it in base 2 and
     * checks bit n counted from the right. For example, "0101" has PTZ (bit 0) and INTELLIGENCE
     * (bit 2) but not AUDIO (bit 1). A null or unparsable string, including one whose value
     * exceeds a long, reports no capability.
     */
    private String capability;

    private String alarmType;

    private String sn;

    private Long domainId;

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

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelSubtype() {
        return channelSubtype;
    }

    public void setChannelSubtype(String channelSubtype) {
        this.channelSubtype = channelSubtype;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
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

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }
}
