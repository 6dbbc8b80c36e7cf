/*
 * Carries all of one user's palm vein features to a second-protocol device in one object. The
 * builder fills it only when the person has palm veins, and copies the user record's operate. The
 * device's answer fills result and the error codes.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import java.util.List;

/**
 * The palm veins of a second-protocol user. result, errorCode and oldErrorCode are the device's answer.
 */
public class Authority2ndUserHandPrint {

    private String userId;

    /**
     * One feature string per palm vein, in the person's order.
     */
    private List<String> handPrints;

    /**
     * Same value as the user record's operate, ADD or UPDATE, as set by the builder.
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

    public List<String> getHandPrints() {
        return handPrints;
    }

    public void setHandPrints(List<String> handPrints) {
        this.handPrints = handPrints;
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
