package com.lanlavo.base.bean;

/**
 * A range query over a time span (epoch milliseconds), read after a cursor: the id and time of the last row read.
 */
public class TimeRangeQuery extends RangeQuery {

    private static final long serialVersionUID = 1L;

    /**
     * Start and end of the span, both in epoch milliseconds; the query that reads them decides
     * whether each bound is inclusive.
     */
    private Long startTime;

    private Long endTime;

    /**
     * Id of the last row read. With pageByTime it forms the cursor that the next page starts
     * after.
     */
    private Long pageById;

    /**
     * Time of the last row read, in epoch milliseconds. This is the other half of the cursor.
     */
    private Long pageByTime;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getPageById() {
        return pageById;
    }

    public void setPageById(Long pageById) {
        this.pageById = pageById;
    }

    public Long getPageByTime() {
        return pageByTime;
    }

    public void setPageByTime(Long pageByTime) {
        this.pageByTime = pageByTime;
    }
}
