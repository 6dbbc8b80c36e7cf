package com.lanlavo.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splitting of collections into parts.
 */
public final class CollectionFilterAndSortUtils {

    private CollectionFilterAndSortUtils() {
    }

    /**
     * The entries of the map in maps of at most size entries each.
     */
    public static List<Map<String, String>> splitMap(Map<String, String> map, int size) {
        List<Map<String, String>> parts = new ArrayList<>();
        Map<String, String> part = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            part.put(entry.getKey(), entry.getValue());
            // size must be at least 1: with 0 or less the count never equals it and all entries
            // end in one map. E.g. 5 entries, size 2 give maps of 2, 2 and 1.
            if (part.size() == size) {
                parts.add(part);
                part = new HashMap<>();
            }
        }
        if (!part.isEmpty()) {
            parts.add(part);
        }
        return parts;
    }
}
