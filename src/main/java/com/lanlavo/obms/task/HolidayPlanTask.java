package com.lanlavo.obms.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The issuing of holiday plans to devices. While a device is getting one, authority tasks needing its holiday
 * indexes wait (isHolidayTaskEnd).
 */
public final class HolidayPlanTask {

    /**
     * Counts rather than flags, so overlapping issues to one device nest. Entries are never
     * removed.
     */
    private static final Map<String, AtomicInteger> RUNNING = new ConcurrentHashMap<>();

    private HolidayPlanTask() {
    }

    /**
     * True when no holiday plan is being issued to the device.
     */
    public static boolean isHolidayTaskEnd(String deviceCode) {
        AtomicInteger running = RUNNING.get(deviceCode);
        // A device never started has no entry and counts as free.
        return running == null || running.get() == 0;
    }

    public static void startHolidayTask(String deviceCode) {
        // Pair with exactly one endHolidayTask; the device counts as free only at a count of
        // exactly 0.
        RUNNING.computeIfAbsent(deviceCode, key -> new AtomicInteger()).incrementAndGet();
    }

    public static void endHolidayTask(String deviceCode) {
        // Creates the counter when absent, so an unpaired end leaves it at -1 and the device is
        // seen as busy.
        RUNNING.computeIfAbsent(deviceCode, key -> new AtomicInteger()).decrementAndGet();
    }
}
