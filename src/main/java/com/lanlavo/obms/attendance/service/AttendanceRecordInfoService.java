package com.lanlavo.obms.attendance.service;

import com.lanlavo.base.service.BaseService;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfo;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Service for AttendanceRecordInfo records.
 */
public interface AttendanceRecordInfoService extends BaseService<AttendanceRecordInfo> {

    List<AttendanceRecordInfo> getExistAttendanceRecordInfos(
            final String currentDate,
            final List<String> personIds,
            final String startTime,
            final String endTime
    );

    /**
     * Keyword and person name come as separate English and Chinese values, matching
     * AttendanceTimeRangeQuery, which fills only one of each pair per locale.
     */
    List<AttendanceRecordInfoBean> getAttendanceRecordInfosPage(
            final String deptCode,
            final String enKeyWord,
            final String zhKeyWord,
            final String enPersonName,
            final String zhPersonName,
            final String startTime,
            final String endTime,
            final Locale locale,
            final Integer pageSize,
            final Integer page,
            final String currentDate,
            final Long splitId
    );

    void addBatchToDB(final List<AttendanceRecordInfo> records);

    void batchUpdate(final String abnormalType,final List<AttendanceRecordInfo> records);

    void batchUpdateAbnormalType(
            final String abnormalType,
            final List<AttendanceRecordInfo> records
    );

    /**
     * Takes the dates to check as a list. createTableEachMonth takes a month number instead.
     */
    boolean checkTables(final List<Date> dates);

    void createTableEachMonth(final Integer month);

}
