package com.lanlavo.base.page;

import java.util.Map;

/**
 * A page asked for: its number (from 1), its size and the filters of the query.
 */
public class PageRequest {

    private int page;

    private int pageSize;

    private Map<String, Object> filters;

    public PageRequest() {
    }

    @SuppressWarnings("unchecked")
    public PageRequest(int page, int pageSize, Map<String, ?> filters) {
        this.page = page;
        this.pageSize = pageSize;
        // The map is kept as given, not copied. The cast only changes its static type.
        this.filters = (Map<String, Object>) filters;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Map<String, Object> getFilters() {
        return filters;
    }

    /**
     * The number of rows before the page.
     */
    public int getOffset() {
        // Page 3 of size 20 gives 40. Page 0 or below is read as page 1 and gives 0.
        return Math.max(page - 1, 0) * pageSize;
    }

    public void setPageNum(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setFilters(Map<String, Object> filters) {
        this.filters = filters;
    }
}
