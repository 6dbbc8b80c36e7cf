/*
 * Carries the filters and paging of a rule-list request as plain settable fields. Nothing is
 * checked, so keyword, type, point type and status may each be null, and page and pageSize stay 0
 * when the caller leaves them out.
 */
package com.lanlavo.obms.passagerule.xo;

/**
 * A page of passage rules asked for, with its filters.
 */
public class PassageRuleGetPageXo {

    private String keyword;

    private String ruleType;

    private String pointType;

    private String status;

    /**
     * No range check is made here, so 0 or a negative value passes through unchanged.
     */
    private int page;

    private int pageSize;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
