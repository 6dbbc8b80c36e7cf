package com.lanlavo.base.service;

import com.lanlavo.base.bean.RangeQuery;

import java.util.List;

/**
 * Maps a range query to the tables (shards) holding its rows.
 */
public interface RangeShardingAlgorithm {

    /**
     * The existing tables of the query's range, in the query's order direction.
     */
    List<String> getShardTables(RangeQuery rangeQuery);
}
