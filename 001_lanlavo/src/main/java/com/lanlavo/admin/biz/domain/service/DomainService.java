package com.lanlavo.admin.biz.domain.service;

import com.lanlavo.admin.biz.domain.bean.Domain;
import com.lanlavo.admin.biz.domain.bean.DomainQuery;
import com.lanlavo.admin.biz.domain.mapper.DomainMapper;
import com.lanlavo.base.page.Page;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The cascade proxy domains in the domain table.
 */
@Service
public class DomainService {

    @Resource
    private DomainMapper domainMapper;

    /**
     * Stores the domain and gives it its new id.
     */
    public int insert(Domain domain) {
        return domainMapper.insert(domain);
    }

    public Domain findById(Long id) {
        return domainMapper.findById(id);
    }

    /**
     * Changes the fields the domain carries; fields left null keep their value.
     */
    public int update(Domain domain) {
        return domainMapper.update(domain);
    }

    public int batchDelete(List<Long> ids) {
        return domainMapper.batchDelete(ids);
    }

    public Page<Domain> getPage(DomainQuery query) {
        Page<Domain> page = new Page<>();
        page.setPage(query.getPage());
        page.setPageSize(query.getPageSize());
        page.setTotalCount(domainMapper.count(query));
        page.setResult(domainMapper.getPage(query));
        return page;
    }
}
