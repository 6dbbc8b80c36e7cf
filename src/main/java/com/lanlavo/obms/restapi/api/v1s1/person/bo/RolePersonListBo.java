package com.lanlavo.obms.restapi.api.v1s1.person.bo;

import java.util.List;

/**
 * The persons of a change that one role may see, for the client notifications.
 */
public class RolePersonListBo {

    private Long role;
    private List<String> personIdList;

    /**
     * The list is kept as given, not copied.
     */
    public RolePersonListBo(Long role, List<String> personIdList) {
        this.role = role;
        this.personIdList = personIdList;
    }

    public Long getRole() {
        return role;
    }

    public List<String> getPersonIdList() {
        return personIdList;
    }
}
