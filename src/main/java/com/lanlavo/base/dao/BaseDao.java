package com.lanlavo.base.dao;

import com.lanlavo.base.bean.RangeQuery;

import java.util.List;

/**
 * A DAO of T that reads range queries.
 */
public interface BaseDao<T, PK> extends MyBatisDao<T, PK> {

    /**
     * The next rows of the query: at most its page size, from its shard table, after its cursor.
     */
    List<T> getPageWithoutPageNo(RangeQuery rangeQuery);
}
