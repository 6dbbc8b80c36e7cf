package com.lanlavo.admin.restapi.api.v1s1.domain.xo;

/**
 * Validation groups of the domain requests.
 */
public interface DomainGroupInterfaceEnum {

    interface AddDomain {
    }

    /**
     * Marker only. Under UpdateDomain, port may be omitted, unlike under AddDomain.
     */
    interface UpdateDomain {
    }
}
