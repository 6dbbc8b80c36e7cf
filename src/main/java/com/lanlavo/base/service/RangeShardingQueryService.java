package com.lanlavo.base.service;

import com.lanlavo.base.bean.RangeQuery;
import com.lanlavo.base.service.impl.BaseServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Reads a range query over its shard tables.
 */
@Service
public class RangeShardingQueryService {

    /**
     * Up to the query's page size of rows: the service reads the tables the algorithm gives, one after the other
     * in the query's order, each for the rows still missing, and stops when the page is full. The cursor and the
     * order of the query hold in every table. The query keeps its page size.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getPageWithoutPageNoWrapper(BaseServiceImpl<T> service, RangeShardingAlgorithm algorithm,
                                                   RangeQuery rangeQuery) {
        int pageSize = rangeQuery.getPageSize();
        List<T> rows = new ArrayList<>();
        try {
            for (String table : algorithm.getShardTables(rangeQuery)) {
                // The table and page size are changed on the caller's own query and restored in
                // finally. The query must not be shared between threads during the call.
                rangeQuery.setShardTable(table);
                // Page size 50, first table gives 30: the second table is asked for 20.
                rangeQuery.setPageSize(pageSize - rows.size());
                rows.addAll((List<T>) service.getPageWithoutPageNo(rangeQuery));
                if (rows.size() >= pageSize) {
                    break;
                }
            }
        } finally {
            rangeQuery.setPageSize(pageSize);
            // The shard table is cleared to null, not to what the caller had set before the call.
            rangeQuery.setShardTable(null);
        }
        return rows;
    }
}
