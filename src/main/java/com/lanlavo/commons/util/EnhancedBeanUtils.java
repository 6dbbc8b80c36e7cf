package com.lanlavo.commons.util;

import org.springframework.beans.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies of beans.
 */
public final class EnhancedBeanUtils {

    private EnhancedBeanUtils() {
    }

    /**
     * New instances of the class, each with the properties of one source bean copied in.
     */
    public static <T> List<T> createAndCopyToList(List<?> sources, Class<T> clazz) {
        List<T> copies = new ArrayList<>(sources.size());
        for (Object source : sources) {
            // The class needs a no-argument constructor.
            T copy = BeanUtils.instantiateClass(clazz);
            // Only properties with the same name and an assignable type are copied; a null source
            // element throws.
            BeanUtils.copyProperties(source, copy);
            copies.add(copy);
        }
        return copies;
    }
}
