package com.lanlavo.commons.bean;

/**
 * The status (1 online, 0 offline) of a device or a channel, by device code or channel id.
 */
public class DeviceChannelStatus {

    /**
     * Holds either a device code or a channel id.
     */
    private String code;

    /**
     * 1 means online and 0 offline. Being an Integer, it is null until set.
     */
    private Integer status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
