package com.lanlavo.obms.attendance.service;

import com.lanlavo.base.page.NewPageVO;
import com.lanlavo.base.service.BaseService;
import com.lanlavo.obms.attendance.domain.AttendanceOut;
import com.lanlavo.obms.attendance.vo.AttendanceOutVo;

import java.util.Locale;

/**
 * Service for AttendanceOut records.
 */
public interface AttendanceOutService extends BaseService<AttendanceOut> {

    AttendanceOut getLatestAttendanceOuts(final String personId,final String startTime,final String endTime);

    /**
     * Paging takes the start index and the page size; the records are those the user curUserId may
     * see. The keyword and person name arrive as single values alongside the locale.
     */
    NewPageVO<AttendanceOutVo> getAttendanceOutingRecords(
            final String startTime,
            final String endTime,
            final String deptCode,
            final String keyWord,
            final String personId,
            final String personName,
            final Locale locale,
            final Integer startIndex,
            final Integer pageSize,
            final Long curUserId
    );

    void cleanOutRecord();
}
