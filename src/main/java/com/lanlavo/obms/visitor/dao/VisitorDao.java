/*
 * Reads the visitor row of one person id through a MyBatis mapper.
 */
package com.lanlavo.obms.visitor.dao;

import com.lanlavo.obms.visitor.domain.Visitor;

import org.apache.ibatis.annotations.Param;

/**
 * Visitors (visitor).
 */
public interface VisitorDao {

    Visitor findByPersonId(@Param("personId") String personId);
}
