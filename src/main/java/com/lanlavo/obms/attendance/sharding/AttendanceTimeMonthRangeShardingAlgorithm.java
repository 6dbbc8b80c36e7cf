/*
 * Lists the swipe month tables to read for a TimeRangeQuery. It works like the record-info lookup
 * but starts from epoch-millisecond start and end times rather than date strings, and it skips
 * months whose table does not exist.
 */
package com.lanlavo.obms.attendance.sharding;

import com.lanlavo.base.bean.RangeQuery;
import com.lanlavo.base.bean.TimeRangeQuery;
import com.lanlavo.base.service.RangeShardingAlgorithm;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.obms.common.service.CommonService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The swipe month tables of a TimeRangeQuery's start and end times.
 */
@Component
public class AttendanceTimeMonthRangeShardingAlgorithm implements RangeShardingAlgorithm {

    @Resource
    private CommonService commonService;

    @Override
    public List<String> getShardTables(RangeQuery rangeQuery) {
        TimeRangeQuery query = (TimeRangeQuery) rangeQuery;
        List<String> tables = new ArrayList<>();
        // getStartTime and getEndTime are taken as epoch milliseconds by the Date constructor.
        for (String month : AttendanceAnalysisUtils.getYearMonths(new Date(query.getStartTime()), new Date(query.getEndTime()))) {
            String table = AttendanceAnalysisUtils.getSwipeTableName(month);
            if (commonService.isTableExist(table)) {
                tables.add(table);
            }
        }
        // Null or any value other than "ASC" reverses the table order.
        if (!"ASC".equals(query.getOrderDirection())) {
            Collections.reverse(tables);
        }
        return tables;
    }
}
