/*
 * Lists the record-info month tables to read for an AttendanceInfoTimeRangeQuery. The query's
 * start and end date strings are parsed, and each month that AttendanceAnalysisUtils.getYearMonths
 * yields for them is turned into a table name. Only tables that CommonService reports as existing
 * are kept, so a range with no existing tables gives an empty list.
 */
package com.lanlavo.obms.attendance.sharding;

import com.lanlavo.base.bean.RangeQuery;
import com.lanlavo.base.service.RangeShardingAlgorithm;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.obms.attendance.domain.AttendanceInfoTimeRangeQuery;
import com.lanlavo.obms.common.service.CommonService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The record-info month tables of an AttendanceInfoTimeRangeQuery's start and end dates.
 */
@Component
public class AttendanceInfoRangeShardingAlgorithm implements RangeShardingAlgorithm {

    @Resource
    private CommonService commonService;

    @Override
    public List<String> getShardTables(RangeQuery rangeQuery) {
        // Any other RangeQuery type fails here with a ClassCastException.
        AttendanceInfoTimeRangeQuery query = (AttendanceInfoTimeRangeQuery) rangeQuery;
        List<String> tables = new ArrayList<>();
        for (String month : AttendanceAnalysisUtils.getYearMonths(
                DateUtil.convertString2Date(query.getStartDate(), DateUtil.DEFAULT_DATE_FORMAT),
                DateUtil.convertString2Date(query.getEndDate(), DateUtil.DEFAULT_DATE_FORMAT))) {
            String table = AttendanceAnalysisUtils.getRecordInfoTableName(month);
            if (commonService.isTableExist(table)) {
                tables.add(table);
            }
        }
        // Any direction other than exactly "ASC", null included, reverses the month order that
        // getYearMonths gave.
        if (!"ASC".equals(query.getOrderDirection())) {
            Collections.reverse(tables);
        }
        return tables;
    }
}
