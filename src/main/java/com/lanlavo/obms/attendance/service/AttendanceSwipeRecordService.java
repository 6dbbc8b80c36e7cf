package com.lanlavo.obms.attendance.service;

import com.lanlavo.base.service.BaseService;
import com.lanlavo.commons.base.bean.PageBean;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecordBean;
import com.lanlavo.obms.attendance.domain.AttendanceTimeRangeQuery;

import java.util.List;
import java.util.Locale;

/**
 * Service for AttendanceSwipeRecord records.
 */
public interface AttendanceSwipeRecordService extends BaseService<AttendanceSwipeRecord> {

    List<AttendanceSwipeRecordBean> getAttendanceSwipeRecordsPage(
            final String deptCode,
            final String enKeyWord,
            final String zhKeyWord,
            final String enPersonName,
            final String zhPersonName,
            final String startTime,
            final String endTime,
            final String currentDate,
            final Locale locale,
            final Integer pageSize,
            final Integer page,
            final Long splitId
    );

    void addBatchToDB(final List<AttendanceSwipeRecord> records);

    /**
     * Unlike AttendanceRecordInfoService, the table name is passed in explicitly along with the
     * month.
     */
    void createTableEachMonth(final String tableName, final Integer month);

    /**
     * Both paged queries take an AttendanceTimeRangeQuery, whose constructor sets needSharding
     * from ProductTypeEnum.isDssOneBox().
     */
    PageBean<AttendanceSwipeRecord> getPageSwipeRecord(final AttendanceTimeRangeQuery query);

    PageBean<AttendanceSwipeRecord> getPageSwipeRecordWithoutSharding(final AttendanceTimeRangeQuery query);
}
