/*
 * Declares the service for attendance record info on top of BaseService. It covers lookup of
 * existing records for given persons within a time window, paged reads limited to what the
 * requesting user may see, batch insert and updates, and table checks and creation keyed by date
 * or month.
 */
package com.lanlavo.obms.attendance.service;

import com.lanlavo.base.service.BaseService;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfo;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface AttendanceRecordInfoService extends BaseService<AttendanceRecordInfo> {

    /**
     * Reads records for the listed persons on currentDate between startTime and endTime, all
     * passed as strings.
     */
    List<AttendanceRecordInfo> getExistAttendanceRecordInfos(
            final String currentDate,
            final List<String> personIds,
            final String startTime,
            final String endTime
    );

    /**
     * The records of the page from startIndex that the user curUserId may see; the keyword and person
     * name arrive as single values alongside the locale.
     */
    List<AttendanceRecordInfoBean> getAttendanceRecordInfosPage(
            final String startTime,
            final String endTime,
            final String deptCode,
            final String keyWord,
            final String personId,
            final String personName,
            final String eventType,
            final Locale locale,
            final Integer startIndex,
            final Integer pageSize,
            final String workOverType,
            final Long curUserId
    );

    void addBatchToDB(final List<AttendanceRecordInfo> records);

    /**
     * Takes the same abnormalType and records as batchUpdateAbnormalType, which follows it.
     */
    void batchUpdate(final String abnormalType,final List<AttendanceRecordInfo> records);

    void batchUpdateAbnormalType(
            final String abnormalType,
            final List<AttendanceRecordInfo> records
    );

    /**
     * Returns a single boolean for the whole list of dates.
     */
    boolean checkTables(final List<Date> dates);

    void createTableEachMonth(final Integer month);

}
