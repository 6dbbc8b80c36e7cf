/*
 * One role_privilege row linking a role to a tree node of some type. getRolePrivilegesByRoleIds
 * fetches only organization nodes, which is why getOrgCode can return the node code directly.
 */
package com.lanlavo.admin.biz.role.bean;

/**
 * An organization granted to a role.
 */
public class RolePrivilege {

    private Long roleId;

    private String nodeCode;

    private Integer nodeType;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public void setNodeType(Integer nodeType) {
        this.nodeType = nodeType;
    }
    /**
     * The granted organization: the node code.
     */
    public String getOrgCode() {
        return nodeCode;
    }
}
