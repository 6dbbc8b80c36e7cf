package com.lanlavo.obms.accesscontrol.domain;

/**
 * A multi-card setting of one door (channel "deviceCode$...$channelSeq"): the door opens only for several persons
 * of its person groups together.
 */
public class MultiCard {

    private Long id;

    private String deviceCode;

    /**
     * The id has the form "deviceCode$...$channelSeq", so it starts with the device code.
     */
    private String channelId;

    /** 1 enabled. */
    private Integer enable;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    /**
     * This is boxed, so null unboxes with an exception. Compare it with 1 using equals.
     */
    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

}
