package com.lanlavo.iams.biz.caselibrary.util;

/**
 * Record kinds as case logs name them.
 */
public enum CaseLogEnum {

    /**
     * dec is the exact text that case logs use for this record kind.
     */
    RECORD_TYPE_NOVEHICLE("nonVehicle");

    private final String dec;

    CaseLogEnum(String dec) {
        this.dec = dec;
    }

    public String getDec() {
        return dec;
    }
}
