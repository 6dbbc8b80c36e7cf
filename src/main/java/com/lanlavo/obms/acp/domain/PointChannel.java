package com.lanlavo.obms.acp.domain;

/**
 * The channel of a device a control point is bound to; the channel id starts with the device code ("deviceCode$...").
 */
public class PointChannel {

    /**
     * Id of the control point bound to this channel.
     */
    private Long controlPointId;

    private String deviceCode;

    /**
     * The id starts with deviceCode followed by "$".
     */
    private String channelId;

    public Long getControlPointId() {
        return controlPointId;
    }

    public void setControlPointId(Long controlPointId) {
        this.controlPointId = controlPointId;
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
}
