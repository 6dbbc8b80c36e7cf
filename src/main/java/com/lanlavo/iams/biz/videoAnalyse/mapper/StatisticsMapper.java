package com.lanlavo.iams.biz.videoAnalyse.mapper;

import org.apache.ibatis.annotations.Param;

import java.util.Date;

/**
 * Face counts per channel and hour.
 */
public interface StatisticsMapper {

    /**
     * statTime is the hour value that StatisticsService gets from
     * DateTimeFormatUtil.getTimeByHour.
     */
    void addFaceCount(@Param("channelId") String channelId, @Param("statTime") Date statTime, @Param("count") int count);
}
