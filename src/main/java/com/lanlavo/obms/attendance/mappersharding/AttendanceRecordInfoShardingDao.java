package com.lanlavo.obms.attendance.mappersharding;

import com.lanlavo.base.bean.RangeQuery;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;

import java.util.List;

/**
 * Days' attendance read from a record-info month table (the shard table of an AttendanceInfoTimeRangeQuery).
 */
public interface AttendanceRecordInfoShardingDao {

    /**
     * The first page-size rows of the query in its shard table, by day. The rows are AttendanceRecordInfo objects
     * (the mapper's result type), as the service reads them.
     */
    List<AttendanceRecordInfoBean> getPageWithoutPageNo(RangeQuery rangeQuery);
}
