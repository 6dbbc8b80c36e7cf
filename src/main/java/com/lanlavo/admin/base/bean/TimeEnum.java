/*
 * Fixed lengths of time counted in seconds; A_DAY is 24 * 60 * 60 = 86400.
 */
package com.lanlavo.admin.base.bean;

/**
 * Lengths of time.
 */
public enum TimeEnum {
    A_DAY(24 * 60 * 60L);

    private final long seconds;

    TimeEnum(long seconds) {
        this.seconds = seconds;
    }

    /**
     * Returns the length in seconds, so A_DAY gives 86400.
     */
    public long getSecondSeperator() {
        return seconds;
    }
}
