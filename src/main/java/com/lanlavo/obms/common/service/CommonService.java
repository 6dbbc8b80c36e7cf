package com.lanlavo.obms.common.service;

import com.lanlavo.obms.common.dao.CommonMapper;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * The tables and columns of the program's database.
 */
@Service
public class CommonService {

    @Resource
    private CommonMapper commonMapper;

    /**
     * True when the database has the table; never null.
     */
    public Boolean isTableExist(String tableName) {
        // Boxes the mapper's primitive result, so the Boolean is never null and callers may unbox
        // it.
        return commonMapper.isTableExist(tableName);
    }

    /**
     * The data type of the column (e.g. "varchar", "bigint"), null when the table has no such column.
     */
    public String getColumnType(String tableName, String columnName) {
        // Passed through without caching, so each call reads the schema again.
        return commonMapper.getColumnType(tableName, columnName);
    }
}
