package com.lanlavo.base.page;

import java.util.List;

/**
 * A page as the REST calls answer it: its number, size, the total count and the rows.
 */
public class PageVO<T> {

    private int page;

    private int pageSize;

    private int totalCount;

    /**
     * The rows of this page only. Unlike NewPageVO, the total here is an int count.
     */
    private List<T> pageData;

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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getPageData() {
        return pageData;
    }

    public void setPageData(List<T> pageData) {
        this.pageData = pageData;
    }
}
