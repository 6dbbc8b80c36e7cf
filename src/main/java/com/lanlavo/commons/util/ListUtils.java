package com.lanlavo.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splitting of lists.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * The list in consecutive parts of at most size elements.
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // size must be at least 1, since 0 would never advance. Example: 5 elements by 2 give
        // parts of 2, 2 and 1.
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
