package com.lanlavo.base.service;

/**
 * Base of the services of one entity type T.
 */
public interface BaseService<T> {
}
