package com.lanlavo.obms.attendance.mappersharding;

import com.lanlavo.base.dao.BaseDao;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;

import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Card swipes in the swipe month tables (att_swipe_record_yyyyMM). getPageWithoutPageNo reads an
 * AttendanceTimeRangeQuery from its shard table.
 */
public interface AttendanceSwipeRecordDao extends BaseDao<AttendanceSwipeRecord, Long> {

    /**
     * All records go into the one named table, so they must share that table's month.
     */
    void addBatchToDB(@Param("tableName") String tableName, @Param("list") List<AttendanceSwipeRecord> records);
}
