/*
 * Holds one constant, OBMS, whose fixed string "obms-" is what getThreadNamePrefix returns.
 */
package com.lanlavo.commons.constants;

/**
 * The program's parts.
 */
public enum ProjectEnum {

    OBMS("obms-");

    private final String threadNamePrefix;

    ProjectEnum(String threadNamePrefix) {
        this.threadNamePrefix = threadNamePrefix;
    }

    public String getThreadNamePrefix() {
        return threadNamePrefix;
    }
}
