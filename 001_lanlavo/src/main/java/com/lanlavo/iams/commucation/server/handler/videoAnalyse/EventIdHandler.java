package com.lanlavo.iams.commucation.server.handler.videoAnalyse;

import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import org.apache.commons.lang3.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Keeps an event from being stored twice.
 */
public class EventIdHandler {

    private static final EventIdHandler INSTANCE = new EventIdHandler();

    public static EventIdHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Removes from the list the records whose event id the query finds stored already. Records
     * without an event id stay.
     */
    public <T extends FaceDetectionRecord> void removeDuplicateData(Function<List<String>, List<String>> queryExistEventIds, List<T> list) {
        List<String> eventIds = list.stream().map(FaceDetectionRecord::getEventId).filter(StringUtils::isNotBlank).distinct().toList();
        if (eventIds.isEmpty()) {
            return;
        }
        Set<String> existing = new HashSet<>(queryExistEventIds.apply(eventIds));
        list.removeIf(record -> existing.contains(record.getEventId()));
    }
}
