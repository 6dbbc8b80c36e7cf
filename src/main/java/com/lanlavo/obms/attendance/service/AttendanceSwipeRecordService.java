/*
 * Declares the swipe record service: page-number paging filtered by keyword, locale and the
 * requesting user, batch insert, table creation by name and month, and two page queries driven by
 * an AttendanceTimeRangeQuery.
 */
package com.lanlavo.obms.attendance.service;

import com.lanlavo.base.service.BaseService;
import com.lanlavo.commons.base.bean.PageBean;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecordBean;
import com.lanlavo.obms.attendance.domain.AttendanceTimeRangeQuery;

import java.util.List;
import java.util.Locale;

public interface AttendanceSwipeRecordService extends BaseService<AttendanceSwipeRecord> {

    /**
     * Pages by number, not by the start index used elsewhere, with a sequence value passed first.
     */
    List<AttendanceSwipeRecordBean> getAttendanceSwipeRecordsPage(
            final String sequence,
            final String startTime,
            final String endTime,
            final String deptCode,
            final String keyWord,
            final String personId,
            final String personName,
            final String eventType,
            final Locale locale,
            final Integer pageNo,
            final Integer pageSize,
            final Long curUserId
    );

    void addBatchToDB(final List<AttendanceSwipeRecord> records);

    void createTableEachMonth(final String tableName, final Integer month);

    /**
     * The query comes from the AttendanceTimeRangeQuery constructor, which carries the split id
     * and time and a needSharding flag.
     */
    PageBean<AttendanceSwipeRecord> getPageSwipeRecord(final AttendanceTimeRangeQuery query);

    /**
     * Takes the same query as getPageSwipeRecord and returns the same page type.
     */
    PageBean<AttendanceSwipeRecord> getPageSwipeRecordWithoutSharding(final AttendanceTimeRangeQuery query);
}
