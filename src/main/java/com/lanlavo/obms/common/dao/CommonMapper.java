package com.lanlavo.obms.common.dao;

import org.apache.ibatis.annotations.Param;

/**
 * The tables and columns of the program's database (information_schema).
 */
public interface CommonMapper {

    /**
     * Primitive return: if the query yields no row, MyBatis throws instead of returning false.
     */
    boolean isTableExist(@Param("tableName") String tableName);

    /**
     * The data type of the column (e.g. "varchar", "bigint"), null when the table has no such column.
     */
    String getColumnType(@Param("tableName") String tableName, @Param("columnName") String columnName);
}
