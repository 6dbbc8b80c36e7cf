/*
 * Holds a paging request for domains and turns it into a DomainQuery of keyword, page and
 * pageSize, in that order.
 */
package com.lanlavo.admin.restapi.api.v1s1.domain.xo;

import com.lanlavo.admin.biz.domain.bean.DomainQuery;

import jakarta.validation.constraints.Min;

/**
 * A page of domains, with a keyword matched against name and ip.
 */
public class PageDomainXo {

    private String keyword;

    @Min(1)
    private int page = 1;

    /**
     * Defaults to 20 rows, with the same lower bound of 1.
     */
    @Min(1)
    private int pageSize = 20;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public DomainQuery convertXoToObj() {
        return new DomainQuery(keyword, page, pageSize);
    }
}
