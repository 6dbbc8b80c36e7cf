package com.lanlavo.obms.passagerule.domain;

/**
 * Error a device reported for one card of a person.
 */
public class CardErrorInfo {

    /**
     * The card the device reported on.
     */
    private String cardNo;
    /**
     * The code the device gave for that card.
     */
    private String errorCode;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
