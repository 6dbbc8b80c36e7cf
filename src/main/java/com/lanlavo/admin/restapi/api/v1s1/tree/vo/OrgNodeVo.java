/*
 * A flat tree node that names its parent through pId instead of holding its children, so the
 * hierarchy is rebuilt by matching pId against orgCode. Every field is a string, hasChild and
 * checked included.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

/**
 * An organization node of a tree: pId is the parent's code, authority "1" when fully granted.
 */
public class OrgNodeVo extends OrgNodeBaseVo {

    /**
     * In the code scheme DeviceTreeUtil groups by, a plain parent code drops the last
     * three-character level, e.g. 001002003 has parent 001002.
     */
    private String pId;

    private String domainId;

    private String hasChild;

    private String autoAuthorize;

    private String sourceType;

    private String sourceId;

    private String associateId;

    private String checked;

    private String authority;

    /**
     * The lowercase p in getpId and setpId gives the JavaBeans property name pId; a getter named
     * getPId would be introspected as PId.
     */
    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getHasChild() {
        return hasChild;
    }

    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    public String getAutoAuthorize() {
        return autoAuthorize;
    }

    public void setAutoAuthorize(String autoAuthorize) {
        this.autoAuthorize = autoAuthorize;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
