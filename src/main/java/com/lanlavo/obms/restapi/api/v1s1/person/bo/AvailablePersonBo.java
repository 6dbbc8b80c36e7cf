package com.lanlavo.obms.restapi.api.v1s1.person.bo;

/**
 * The answer of the licence server to a request for person slots: result true when they were granted.
 */
public class AvailablePersonBo {

    private final boolean result;

    /**
     * How many more persons the licence allows.
     */
    private int availableCount;

    /**
     * Only the result is set on construction; availableCount starts at 0.
     */
    public AvailablePersonBo(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public int getAvailableCount() {
        return availableCount;
    }
}
