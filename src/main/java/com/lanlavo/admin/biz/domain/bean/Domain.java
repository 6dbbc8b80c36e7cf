/*
 * Holds one cascade domain row for DomainMapper and DomainService. A domain is built either empty
 * or from its id, name, address, port and server code. Only createUserId can be changed after
 * construction.
 */
package com.lanlavo.admin.biz.domain.bean;

/**
 * A cascade proxy domain: another platform reached at ip:port, kept by the server with the code serverCode.
 */
public class Domain {

    private Long id;

    private String name;

    private String ip;

    private Integer port;

    private String serverCode;

    /**
     * Left null by both constructors and set only through its setter.
     */
    private Long createUserId;

    public Domain() {
    }

    /**
     * Leaves createUserId null. id may be null for a domain not yet stored, since insert gives it
     * its id.
     */
    public Domain(Long id, String name, String ip, Integer port, String serverCode) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.serverCode = serverCode;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public Integer getPort() {
        return port;
    }

    public String getServerCode() {
        return serverCode;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }
}
