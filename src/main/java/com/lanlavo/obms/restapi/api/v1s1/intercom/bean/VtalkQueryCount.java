package com.lanlavo.obms.restapi.api.v1s1.intercom.bean;

/**
 * What a paged read did: how many pages it stepped and how many rows its last read gave.
 */
public class VtalkQueryCount {

    /**
     * Both fields are 0 until set.
     */
    private int pageRange;

    private int count;

    public int getPageRange() {
        return pageRange;
    }

    public void setPageRange(int pageRange) {
        this.pageRange = pageRange;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
