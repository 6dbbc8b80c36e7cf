package com.lanlavo.commons.base.bean;

import java.util.List;

/**
 * Rows read without page numbers, with the total as text (a negative count gives the rows read ahead).
 */
public class PageBean<T> {

    /**
     * The total is text. Parse it before comparing, and read a negative value as rows read ahead,
     * not a total.
     */
    private String totalCount;

    private List<T> pageData;

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getPageData() {
        return pageData;
    }

    public void setPageData(List<T> pageData) {
        this.pageData = pageData;
    }
}
