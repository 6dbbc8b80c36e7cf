/*
 * Bean for one intercom room: its code, display name and the code of its organisation. The
 * DeviceMapper room searches fill it.
 */
package com.lanlavo.admin.biz.device.bean;

/**
 * A room of the video intercom.
 */
public class Room {

    private String code;

    private String name;

    private String orgCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
