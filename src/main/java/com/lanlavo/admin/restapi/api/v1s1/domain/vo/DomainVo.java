/*
 * Copies a Domain's id, name, ip, port and server code into final fields, once, in the
 * constructor. The id is turned into text. Jackson writes the private fields through the ANY field
 * visibility.
 */
package com.lanlavo.admin.restapi.api.v1s1.domain.vo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.lanlavo.admin.biz.domain.bean.Domain;

/**
 * A domain as the client sees it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DomainVo {

    private final String id;

    private final String name;

    private final String ip;

    private final Integer port;

    private final String serverCode;

    public DomainVo(Domain domain) {
        this.id = String.valueOf(domain.getId());
        this.name = domain.getName();
        this.ip = domain.getIp();
        this.port = domain.getPort();
        this.serverCode = domain.getServerCode();
    }
}
