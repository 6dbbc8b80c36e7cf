package com.lanlavo.base.service.impl;

import com.github.pagehelper.PageHelper;
import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.common.log.EnhancedLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Base of the services of one entity type T: the logger of the service class and the DAO of T.
 */
public abstract class BaseServiceImpl<T> {

    protected final EnhancedLogger logger = EnhancedLogger.getLogger(getClass());

    public abstract MyBatisDao<T, Long> getMyBatisDao();

    /**
     * One page of the rows the query gives for the request: the query runs as the request's page (PageHelper
     * adds the limit), with the total count of its rows when count is set; reasonable turns a page number past
     * the last page into the last page.
     */
    protected Page<T> getPage(PageRequest pageRequest, Function<PageRequest, List<T>> query, boolean count, boolean reasonable) {
        com.github.pagehelper.Page<T> rows = PageHelper.startPage(pageRequest.getPage(), pageRequest.getPageSize(), count, reasonable, false)
                .doSelectPage(() -> query.apply(pageRequest));
        Page<T> page = new Page<>();
        page.setPage(rows.getPageNum());
        page.setPageSize(rows.getPageSize());
        page.setTotalCount((int) rows.getTotal());
        page.setResult(new ArrayList<>(rows.getResult()));
        return page;
    }
}
