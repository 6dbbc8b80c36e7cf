/*
 * MyBatis access to the domain table. count and getPage take the same DomainQuery, so a page and
 * its total come from one filter.
 */
package com.lanlavo.admin.biz.domain.mapper;

import com.lanlavo.admin.biz.domain.bean.Domain;
import com.lanlavo.admin.biz.domain.bean.DomainQuery;

import java.util.List;

public interface DomainMapper {

    int insert(Domain domain);

    Domain findById(Long id);

    int update(Domain domain);

    int batchDelete(List<Long> ids);

    int count(DomainQuery query);

    List<Domain> getPage(DomainQuery query);
}
