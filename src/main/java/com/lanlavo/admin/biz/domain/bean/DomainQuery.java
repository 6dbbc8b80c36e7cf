package com.lanlavo.admin.biz.domain.bean;

/**
 * One page of domains whose name or ip holds the keyword (already escaped for LIKE).
 */
public class DomainQuery {

    private final String keyword;

    private final int page;

    private final int pageSize;

    public DomainQuery(String keyword, int page, int pageSize) {
        this.keyword = keyword;
        this.page = page;
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        // Pages count from 1. For example, page 3 with size 20 gives offset (3 - 1) * 20 = 40.
        return (page - 1) * pageSize;
    }
}
