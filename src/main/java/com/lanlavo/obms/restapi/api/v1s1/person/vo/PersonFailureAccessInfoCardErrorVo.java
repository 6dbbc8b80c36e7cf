package com.lanlavo.obms.restapi.api.v1s1.person.vo;

/**
 * Error of one card on a device.
 */
public class PersonFailureAccessInfoCardErrorVo {

    /**
     * This type also serves as the per-card error of lift failures.
     */
    private String cardNo;
    private String errorCode;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
