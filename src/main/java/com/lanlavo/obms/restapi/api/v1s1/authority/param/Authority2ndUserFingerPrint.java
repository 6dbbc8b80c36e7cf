/*
 * Carries all of one user's fingerprint templates to a second-protocol device in a single object.
 * The builder copies them in the person's order, so duressIndex is a position in fingerPrints. It
 * takes operate from the user record, ADD or UPDATE. The device's answer fills result and the
 * error codes.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import java.util.List;

/**
 * The fingerprints of a second-protocol user. result, errorCode and oldErrorCode are the device's answer.
 */
public class Authority2ndUserFingerPrint {

    private String userId;

    /**
     * If several templates carry the duress flag, the builder keeps the last one's position: flags
     * on the 1st and 3rd template give duressIndex 3.
     */
    private List<String> fingerPrints;

    /** 1-based position of the duress fingerprint, 0 for none. */
    private int duressIndex;

    /**
     * The builder copies the user record's operate here, so fingerprints follow the record's ADD
     * or UPDATE.
     */
    private int operate;

    private boolean result;

    private String errorCode;

    private Integer oldErrorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getFingerPrints() {
        return fingerPrints;
    }

    public void setFingerPrints(List<String> fingerPrints) {
        this.fingerPrints = fingerPrints;
    }

    public int getDuressIndex() {
        return duressIndex;
    }

    public void setDuressIndex(int duressIndex) {
        this.duressIndex = duressIndex;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public Integer getOldErrorCode() {
        return oldErrorCode;
    }

    public void setOldErrorCode(Integer oldErrorCode) {
        this.oldErrorCode = oldErrorCode;
    }

}
