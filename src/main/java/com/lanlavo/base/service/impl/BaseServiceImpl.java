package com.lanlavo.base.service.impl;

import com.github.pagehelper.PageHelper;
import com.lanlavo.base.bean.RangeQuery;
import com.lanlavo.base.dao.BaseDao;
import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.common.log.EnhancedLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.slf4j.MDC;

/**
 * Base of the services of one entity type T: the logger of the service class and the DAO of T.
 */
public abstract class BaseServiceImpl<T> {

    /**
     * getClass() gives the concrete subclass, so log lines name the service rather than this base
     * class.
     */
    protected final EnhancedLogger logger = EnhancedLogger.getLogger(getClass());

    public abstract MyBatisDao<T, Long> getMyBatisDao();

    /**
     * The DAO that reads T's range queries.
     */
    @SuppressWarnings("unchecked")
    public BaseDao<T, Long> getMapper() {
        // A DAO that is not a BaseDao fails here with ClassCastException.
        return (BaseDao<T, Long>) getMyBatisDao();
    }

    /**
     * The next rows of the range query (see BaseDao); services whose rows come from another DAO give them.
     */
    public List<?> getPageWithoutPageNo(RangeQuery rangeQuery) {
        return getMapper().getPageWithoutPageNo(rangeQuery);
    }

    /**
     * The sequence of the request being served (the log key "sequence", see BaseController), a new one outside
     * a request.
     */
    public String currentSequence() {
        String sequence = MDC.get("sequence");
        // Outside a request every call makes a new id, so two calls never share one. Removing the
        // dashes leaves 32 hex characters.
        return sequence != null ? sequence : UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * One page of the rows the query gives for the request: the query runs as the request's page (PageHelper
     * adds the limit), with the total count of its rows when count is set; reasonable turns a page number past
     * the last page into the last page.
     */
    protected Page<T> getPage(PageRequest pageRequest, Function<PageRequest, List<T>> query, boolean count, boolean reasonable) {
        // Only the first query run inside doSelectPage is paged. The last argument false keeps a
        // page size of 0 from returning every row.
        com.github.pagehelper.Page<T> rows = PageHelper.startPage(pageRequest.getPage(), pageRequest.getPageSize(), count, reasonable, false)
                .doSelectPage(() -> query.apply(pageRequest));
        Page<T> page = new Page<>();
        // The page number as PageHelper ran it, which reasonable may have changed from the
        // requested one.
        page.setPage(rows.getPageNum());
        page.setPageSize(rows.getPageSize());
        // The total is narrowed to int, so a count above Integer.MAX_VALUE wraps.
        page.setTotalCount((int) rows.getTotal());
        // Copied into a plain list, so the result is no longer PageHelper's Page.
        page.setResult(new ArrayList<>(rows.getResult()));
        return page;
    }
}
