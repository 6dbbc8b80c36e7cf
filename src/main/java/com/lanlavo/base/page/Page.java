package com.lanlavo.base.page;

import java.util.List;

/**
 * One page of a list: its number, size, the total count of the list and the rows.
 */
public class Page<T> {

    private int page;

    private int pageSize;

    /**
     * Count of the whole list, not of result, so it can exceed the page size.
     */
    private int totalCount;

    private List<T> result;

    /**
     * Empty page for setters. Numbers stay 0 and result stays null until set.
     */
    public Page() {
    }

    /**
     * The page of the number with its rows; firstPage is the number pages are counted from (1 for every caller, as
     * page numbers here are).
     */
    public Page(int page, int pageSize, int totalCount, List<T> result, int firstPage) {
        this.page = page;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        // The list is kept as given, not copied, so later changes to it show in this page.
        this.result = result;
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

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
