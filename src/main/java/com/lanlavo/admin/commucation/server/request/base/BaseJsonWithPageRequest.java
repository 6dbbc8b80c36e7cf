/*
 * Holds a named JSON call with its id, the page wanted, the page size and any parameters object;
 * only page and params can be read back.
 */
package com.lanlavo.admin.commucation.server.request.base;

/**
 * A JSON request to a server that answers page by page.
 */
public class BaseJsonWithPageRequest {

    private String method;

    private String id;

    /**
     * An int, so 0 until setPage; nothing checks it against pageSize.
     */
    private int page;

    private int pageSize;

    private Object params;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
