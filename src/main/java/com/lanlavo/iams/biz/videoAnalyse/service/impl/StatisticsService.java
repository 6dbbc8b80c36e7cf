/*
 * Counts face detections per channel and per hour. Each count is added to the stored statistics
 * with one mapper call per channel-and-hour pair.
 */
package com.lanlavo.iams.biz.videoAnalyse.service.impl;

import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import com.lanlavo.iams.biz.videoAnalyse.mapper.StatisticsMapper;
import com.lanlavo.iams.util.DateTimeFormatUtil;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Service
public class StatisticsService {

    @Resource
    private StatisticsMapper statisticsMapper;

    /**
     * Adds the faces of the batch to the counts of their channel and hour.
     */
    public void batchSaveFace(List<FaceDetectionRecord> list) {
        // Records that lack a channel or a begin time are dropped before grouping. Example: three
        // faces on channel A whose begin times map to hour keys H1, H1 and H2 give A→{H1→2, H2→1},
        // so addFaceCount runs twice.
        Map<String, Map<Date, Long>> counts = list.stream()
                .filter(r -> r.getChannelId() != null && r.getBeginTime() != null)
                .collect(Collectors.groupingBy(FaceDetectionRecord::getChannelId,
                        Collectors.groupingBy(r -> DateTimeFormatUtil.getTimeByHour(r.getBeginTime()), Collectors.counting())));
        // count.intValue() narrows the long count to an int. An empty batch makes no mapper calls.
        counts.forEach((channelId, byHour) -> byHour.forEach((hour, count) ->
                statisticsMapper.addFaceCount(channelId, hour, count.intValue())));
    }
}
