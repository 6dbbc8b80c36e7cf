package com.lanlavo.obms.resourcerole.bean;

/**
 * A resource granted to a role (table resource_role).
 */
public class ResourceRoleRelation {

    /**
     * resourceType says which kind of resource resourceId refers to.
     */
    private Integer resourceType;
    private String resourceId;

    public Integer getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }
}
