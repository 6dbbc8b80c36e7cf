package com.lanlavo.base.dao;

/**
 * Base of the MyBatis DAOs of one entity type T with primary keys of type PK.
 */
public interface MyBatisDao<T, PK> {
}
