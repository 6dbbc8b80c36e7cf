package com.lanlavo.obms.attendance.dao;

import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;

import java.util.List;
import java.util.Map;

/**
 * Card swipes read from one or two named month tables.
 */
public interface AttendanceSwipeRecordNoShardingDao {

    /**
     * The swipes of a page of the tables tableName and secondTabName (if given), newest first. Keys: startTime,
     * endTime (yyyy-MM-dd HH:mm:ss), deptCodes or deptCode (and the departments below it), enKeyWord or zhKeyWord
     * (person id or name), swipeId, enPersonName or zhPersonName, eventType ("0" all), startIndex, pageSize.
     */
    List<AttendanceSwipeRecord> getAttendanceSwipeRecordsPage(Map<String, Object> params);
}
