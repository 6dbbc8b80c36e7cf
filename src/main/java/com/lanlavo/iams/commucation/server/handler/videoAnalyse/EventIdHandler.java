package com.lanlavo.iams.commucation.server.handler.videoAnalyse;

import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import com.lanlavo.iams.biz.face.bean.FaceRecognitionRecord;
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
     * Removes from the list the records that the query finds stored already: a detection by its event id, a
     * recognition by its event id with its matched person (one report stores a recognition per similar face),
     * as key(record) gives them. Records without an event id stay.
     */
    public <T extends FaceDetectionRecord> void removeDuplicateData(Function<List<String>, List<String>> queryExistEventIds, List<T> list) {
        // Blank event ids are left out of the query, so records without one never match a key and
        // always stay in the list.
        List<String> eventIds = list.stream().map(FaceDetectionRecord::getEventId).filter(StringUtils::isNotBlank).distinct().toList();
        if (eventIds.isEmpty()) {
            return;
        }
        // The query gets bare event ids, but its answer is matched against key(record). For
        // recognitions it must therefore return strings like "eventId/personId".
        Set<String> existing = new HashSet<>(queryExistEventIds.apply(eventIds));
        // removeIf edits the caller's list in place, so the list must be mutable.
        list.removeIf(record -> existing.contains(key(record)));
    }

    /**
     * The event id, and for a recognition "eventId/personId" (an empty person id when it has none).
     */
    private static String key(FaceDetectionRecord record) {
        // Event "E1" with person "P7" gives "E1/P7". With no person it gives "E1/".
        return record instanceof FaceRecognitionRecord ? record.getEventId() + "/" + StringUtils.defaultString(record.getPersonId())
                : record.getEventId();
    }
}
