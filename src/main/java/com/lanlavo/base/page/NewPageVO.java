package com.lanlavo.base.page;

import java.util.List;

/**
 * A page as the REST calls answer it when the total is not counted: the rows and the total as text (a negative
 * count gives the rows read ahead).
 */
public class NewPageVO<T> {

    /**
     * Kept as text, so callers must parse it. A negative value is not a total.
     */
    private String totalCount;

    /**
     * The rows of this page only.
     */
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
