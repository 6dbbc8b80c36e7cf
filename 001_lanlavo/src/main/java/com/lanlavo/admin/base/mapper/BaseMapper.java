package com.lanlavo.admin.base.mapper;

/**
 * The mapper a service works on, as getMapper() hands it out.
 */
public interface BaseMapper {
}
