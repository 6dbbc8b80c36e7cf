/*
 * Holds one person's error codes for a task, one field per kind of credential; only the parsed
 * card error list has a setter.
 */
package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * Errors a device reported for one person of a passage task; card errors as "cardNo#code,...".
 */
public class TaskAnomalyInfo {

    private String personId;
    private String personName;
    /**
     * The raw card errors: each entry joins a card number and a code with '#', and entries are
     * separated by commas, so "c1#e1,c2#e2" covers two cards.
     */
    private String cardErrorCodes;
    /**
     * Null until setCardErrors is called; a caller fills it from cardErrorCodes, which stays as
     * received.
     */
    private List<CardErrorInfo> cardErrors;
    private String fingerprintErrorCode;
    private String palmVeinErrorCode;
    private String faceErrorCode;
    private String combinationErrorCode;
    private String userErrorCode;
    private String advancedErrorCode;

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCardErrorCodes() {
        return cardErrorCodes;
    }

    public List<CardErrorInfo> getCardErrors() {
        return cardErrors;
    }

    public void setCardErrors(List<CardErrorInfo> cardErrors) {
        this.cardErrors = cardErrors;
    }

    public String getFingerprintErrorCode() {
        return fingerprintErrorCode;
    }

    public String getPalmVeinErrorCode() {
        return palmVeinErrorCode;
    }

    public String getFaceErrorCode() {
        return faceErrorCode;
    }

    public String getCombinationErrorCode() {
        return combinationErrorCode;
    }

    public String getUserErrorCode() {
        return userErrorCode;
    }

    public String getAdvancedErrorCode() {
        return advancedErrorCode;
    }
}
