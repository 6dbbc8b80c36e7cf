package com.lanlavo.obms.restapi.api.v1s1.authority.handler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tells the task fetch loop that tasks are being written, so that it does not take half of a batch.
 */
public final class BatchSaveTaskHandler {

    /**
     * A count rather than a flag, so overlapping writers each hold it until their own endInsert.
     */
    private static final AtomicInteger INSERTING = new AtomicInteger();

    private BatchSaveTaskHandler() {
    }

    public static boolean getIsInsertTask() {
        return INSERTING.get() > 0;
    }

    static void startInsert() {
        INSERTING.incrementAndGet();
    }

    static void endInsert() {
        INSERTING.decrementAndGet();
    }
}
