/*
 * Holds one card of a second-protocol user as a mutable bean with plain getters and setters and no
 * checks.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

/**
 * One card of a second-protocol user. result, errorCode and oldErrorCode are the device's answer.
 */
public class Authority2ndUserCard {

    private String userId;

    private String cardNo;

    private int cardType;

    /**
     * Primitive, like cardType and operate, so an unset value reads 0.
     */
    private int cardStatus;

    private int operate;

    /**
     * False until set, so an unanswered card reads as failed.
     */
    private boolean result;

    private String errorCode;

    /**
     * An Integer rather than an int, so it can be null, which tells an absent old code apart from
     * a code of 0. The errorCode beside it is a String and is also null until set.
     */
    private Integer oldErrorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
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
