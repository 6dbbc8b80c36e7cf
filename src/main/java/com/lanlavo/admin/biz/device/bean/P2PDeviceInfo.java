/*
 * Snapshot of one device as a P2P server reports it: serial, address, port, status and the server
 * type that reported it. Every field is set in the constructor. No setters are offered, only
 * getters.
 */
package com.lanlavo.admin.biz.device.bean;

import com.lanlavo.admin.constants.P2PServerTypeEnum;

/**
 * A device as a P2P server knows it.
 */
public class P2PDeviceInfo {

    private String sn;

    private String ip;

    private Integer port;

    private Integer status;

    private P2PServerTypeEnum serverType;

    public P2PDeviceInfo(String sn, String ip, Integer port, Integer status, P2PServerTypeEnum serverType) {
        this.sn = sn;
        this.ip = ip;
        this.port = port;
        this.status = status;
        this.serverType = serverType;
    }

    public String getSn() {
        return sn;
    }

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getStatus() {
        return status;
    }

    public P2PServerTypeEnum getServerType() {
        return serverType;
    }
}
