package com.lanlavo.admin.biz.server.bean;

/**
 * One server of the cluster: its code and where it listens.
 */
public class Server {

    /**
     * There are no setters, so the mapper fills these fields directly.
     */
    private String code;

    private String ip;

    private Integer port;

    public String getCode() {
        return code;
    }

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }
}
