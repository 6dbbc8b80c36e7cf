/*
 * Carries the device code and session of an answer to a tv wall operation. Both are set through
 * setters, and Jackson serializes them from the private fields.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The answer to a tv wall operation.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TvWallOperateVo {

    private String deviceCode;

    private String session;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
