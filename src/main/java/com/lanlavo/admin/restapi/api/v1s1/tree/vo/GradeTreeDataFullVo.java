package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

/**
 * An organization of the role-configuration tree with the nodes below it and its checked state.
 */
public class GradeTreeDataFullVo extends GradeTreeDataVo {

    private String autoAuthorize;

    /**
     * This is the checked state of the organization itself. Device and channel nodes below carry
     * their own checked values.
     */
    private String checked;

    public String getAutoAuthorize() {
        return autoAuthorize;
    }

    public void setAutoAuthorize(String autoAuthorize) {
        this.autoAuthorize = autoAuthorize;
    }

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
