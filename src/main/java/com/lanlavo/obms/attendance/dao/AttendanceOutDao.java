package com.lanlavo.obms.attendance.dao;

import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.obms.attendance.domain.AttendanceOut;

import org.apache.ibatis.annotations.Param;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Out-of-office records (table attendance_out).
 */
public interface AttendanceOutDao extends MyBatisDao<AttendanceOut, Long> {

    /**
     * The person's record that went out last on a day from stDate to etDate (yyyy-MM-dd), null when none.
     */
    AttendanceOut getLatestAttendanceOuts(@Param("personId") String personId, @Param("stDate") String stDate,
                                          @Param("etDate") String etDate);

    /**
     * The records of a page, newest first. Keys: startTime, endTime (yyyy-MM-dd), deptCodes or deptCode (and the
     * departments below it), enKeyWord or zhKeyWord (person id or name), personId, enPersonName or zhPersonName,
     * startIndex, pageSize.
     */
    List<AttendanceOut> getAttendanceOutingRecords(Map<String, Object> params);

    /**
     * The ids of the records of days before the date.
     */
    List<Long> findIdsBeforeDate(Date date);

    /**
     * Deletes the records with the given ids in one call. It pairs with findIdsBeforeDate: old
     * records are cleared by first reading their ids, then passing them here.
     */
    void batchDelete(@Param("ids") List<Long> ids);
}
