package com.lanlavo.admin.commucation.server.response.vms;

/**
 * The video wall server's XML answer to a matrix control.
 */
public class ControlMatrixResponse {

    /**
     * Filled from XML elements; the converter ignores any others.
     */
    private String deviceCode;

    private String session;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getSession() {
        return session;
    }
}
