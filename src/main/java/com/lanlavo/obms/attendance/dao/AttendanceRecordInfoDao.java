package com.lanlavo.obms.attendance.dao;

import com.lanlavo.base.dao.BaseDao;
import com.lanlavo.common.util.AttendanceAnalysisUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfo;

import org.apache.ibatis.annotations.Param;

import java.util.Calendar;
import java.util.List;

/**
 * Days' attendance in the record-info month tables (att_record_info_yyyyMM).
 */
public interface AttendanceRecordInfoDao extends BaseDao<AttendanceRecordInfo, Long> {

    /**
     * The rows of the table for the persons on the days from startDate to endDate (yyyy-MM-dd).
     */
    List<AttendanceRecordInfo> getExistAttendanceRecordInfos(@Param("tableName") String tableName,
                                                             @Param("personIds") List<String> personIds,
                                                             @Param("startDate") String startDate,
                                                             @Param("endDate") String endDate);

    /**
     * Creates the table of the month yyyyMM when it is missing.
     */
    default void checkTables(String yearMonth) {
        // The yyyyMM string becomes the table name here. The record-info name is built from the
        // string, while the swipe table name is built from a Date.
        createTable(AttendanceAnalysisUtils.getRecordInfoTableName(yearMonth));
    }

    /**
     * checkTables calls this for months whose table may already exist, such as the current month
     * on every run. So the statement must accept a table that is already there.
     */
    void createTable(@Param("tableName") String tableName);

    /**
     * All records go into the one named table, so they must all fall in that table's month.
     */
    void addBatchToDB(@Param("tableName") String tableName, @Param("list") List<AttendanceRecordInfo> records);

    /**
     * Writes the times, durations, types and update time of the rows, by UUID.
     */
    default void batchUpdate(String tableName, List<AttendanceRecordInfo> records) {
        // Issues one update statement per record rather than a single batch. An empty list writes
        // nothing.
        for (AttendanceRecordInfo record : records) {
            update(tableName, record);
        }
    }

    /**
     * Matches the row by UUID, so the record's UUID must be set.
     */
    void update(@Param("tableName") String tableName, @Param("record") AttendanceRecordInfo record);

    /**
     * Writes the abnormal type and update time of the rows, by UUID.
     */
    default void batchUpdateAbnormalType(String tableName, List<AttendanceRecordInfo> records) {
        for (AttendanceRecordInfo record : records) {
            updateAbnormalType(tableName, record);
        }
    }

    void updateAbnormalType(@Param("tableName") String tableName, @Param("record") AttendanceRecordInfo record);

    /**
     * Creates the missing tables of this month and the size - 1 months after it.
     */
    default void createTableEachMonth(Integer size) {
        // A null size fails when it is unboxed. A size of 0 or less creates nothing.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < size; i++) {
            checkTables(DateUtil.convertDate2String(calendar.getTime(), DateUtil.YEARMONTH));
            // Moves to the 1st before each step, so every later month starts from day 1. For
            // example, a run on 31 January checks January, then the months from 1 February on.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        }
    }
}
