/*
 * Takes a domain's id, name, ip, port and server code. convertXoToObj builds a Domain from them,
 * passing them in that order. Validation depends on the group: adding needs a non-blank name and
 * ip and a port, while updating needs only a non-blank name and ip. The id and serverCode also
 * have setters, so they can be filled after the body is read.
 */
package com.lanlavo.admin.restapi.api.v1s1.domain.xo;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.lanlavo.admin.biz.domain.bean.Domain;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

/**
 * A domain to add or change; also the body forwarded to the server that keeps it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DomainXo {

    private Long id;

    @NotBlank(groups = {DomainGroupInterfaceEnum.AddDomain.class, DomainGroupInterfaceEnum.UpdateDomain.class})
    private String name;

    @NotBlank(groups = {DomainGroupInterfaceEnum.AddDomain.class, DomainGroupInterfaceEnum.UpdateDomain.class})
    private String ip;

    /**
     * Required only in the add group, so an update may leave the port null, and it then reaches
     * Domain as null.
     */
    @NotNull(groups = DomainGroupInterfaceEnum.AddDomain.class)
    private Integer port;

    private String serverCode;

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public Domain convertXoToObj() {
        return new Domain(id, name, ip, port, serverCode);
    }
}
