package com.lanlavo.base.bean;

import java.io.Serializable;

/**
 * A query read page by page without page numbers, possibly over several tables (shards): the rows per read, the
 * order direction ("DESC" or "ASC") and the shard table the current read goes to.
 */
public class RangeQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No default, so it is 0 until set.
     */
    private int pageSize;

    private String orderDirection = "DESC";

    private String shardTable;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(String orderDirection) {
        this.orderDirection = orderDirection;
    }

    /**
     * Turns the order round, to read backwards from the cursor.
     */
    public void reverse() {
        // Any value other than "ASC", including null or lowercase "asc", turns into "ASC".
        this.orderDirection = "ASC".equals(orderDirection) ? "DESC" : "ASC";
    }

    public String getShardTable() {
        return shardTable;
    }

    public void setShardTable(String shardTable) {
        this.shardTable = shardTable;
    }
}
