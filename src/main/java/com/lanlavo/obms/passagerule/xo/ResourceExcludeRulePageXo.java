/*
 * Carries a paged request for the rules not yet bound to one resource, which is named by type and
 * code, with an optional keyword. The fields are plain and unchecked, so page and pageSize are 0
 * unless set.
 */
package com.lanlavo.obms.passagerule.xo;

/**
 * A page of the passage rules not bound to one resource asked for.
 */
public class ResourceExcludeRulePageXo {

    private String resourceType;

    private String resourceCode;

    private String keyword;

    /**
     * Paging is stored as given with no bounds check; the reader decides what 0 or a negative size
     * means.
     */
    private int page;

    private int pageSize;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
