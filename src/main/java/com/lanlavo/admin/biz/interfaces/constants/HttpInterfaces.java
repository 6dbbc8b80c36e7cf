package com.lanlavo.admin.biz.interfaces.constants;

/**
 * Paths of the outside web services the program calls.
 */
public enum HttpInterfaces {

    P2P_LC_GET_DEVICE_INTERFACE("/ddns/webservice/deviceService");

    private final String path;

    HttpInterfaces(String path) {
        this.path = path;
    }

    public String getHttpsFullUrl(String host, String port) {
        return "https://" + host + ":" + port + path;
    }
}
