package com.lanlavo.obms.attendance.dao;

import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;

import org.apache.ibatis.annotations.Param;

import java.util.Calendar;

/**
 * Creates the swipe month tables (att_swipe_record_yyyyMM).
 */
public interface AttendanceSwipeRecordCreateTableDao {

    /**
     * Creates the missing tables of the month yyyyMM and the count - 1 months after it.
     */
    default void createTableEachMonth(String yearMonth, Integer count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.convertString2Date(yearMonth, DateUtil.YEARMONTH));
        // A null count fails when it is unboxed. A count of 0 or less creates nothing. Each step
        // moves one month from the parsed yyyyMM.
        for (int i = 0; i < count; i++) {
            createTable(AttendanceAnalysisUtils.getSwipeTableName(calendar.getTime()));
            calendar.add(Calendar.MONTH, 1);
        }
    }

    /**
     * Called for every month in the loop, so it must accept a table that already exists.
     */
    void createTable(@Param("tableName") String tableName);
}
