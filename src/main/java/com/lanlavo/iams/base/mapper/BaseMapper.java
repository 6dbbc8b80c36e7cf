package com.lanlavo.iams.base.mapper;

/**
 * Base of the mappers of one entity type T with ids of type ID.
 */
public interface BaseMapper<T, ID> {
}
