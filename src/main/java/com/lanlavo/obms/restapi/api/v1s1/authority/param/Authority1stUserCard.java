/*
 * Holds one card of a first-protocol user as a mutable bean whose getters and setters store and
 * return values with no checks or conversion. Each count field sits beside its list and is set on
 * its own, so whoever fills the card must keep each pair in step. Primitive fields read 0 or false
 * until they are set.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import java.util.List;

/**
 * One card of a first-protocol user: the card carries the doors, time sections, validity and fingerprints.
 * result and errorCode are the device's answer.
 */
public class Authority1stUserCard {

    private String userId;

    private String subUserId;

    private String cardNo;

    /**
     * An unset status reads 0, the same as an explicit 0.
     */
    private int cardStatus;

    private int cardType;

    /**
     * Kept and returned exactly as given; nothing here checks or masks it.
     */
    private String passWord;

    private String cardName;

    private int userTime;

    /**
     * Not derived from doors: after setDoors with [1, 2] this still reads 0 until setDoorNum(2) is
     * called.
     */
    private int doorNum;

    private List<Integer> doors;

    /**
     * Set apart from timeSections, in the same way as doorNum.
     */
    private int timeSectionNum;

    private List<Integer> timeSections;

    /**
     * Plain strings with no parsing here, so neither the format nor the begin-before-end order is
     * checked.
     */
    private String validBeginTime;

    private String validEndTime;

    private boolean firstEnter;

    /**
     * Set apart from repeatEnterRoutes, like the other counts.
     */
    private int repeatEnterRouteNum;

    private List<Integer> repeatEnterRoutes;

    private int repeatEnterRouteTimeout;

    /** 1-based position of the duress fingerprint, 0 for none. */
    private int duressFingerPrintIndex;

    /**
     * Set apart from fingerPrints. With duressFingerPrintIndex 2 the duress print is
     * fingerPrints.get(1), and the index is not checked against this count.
     */
    private int fingerPrintNum;

    private List<String> fingerPrints;

    /**
     * Reads 0 until set; its values are not checked here.
     */
    private int operate;

    /**
     * False until set, so a card that never got an answer reads as a failure.
     */
    private boolean result;

    /**
     * Null until set.
     */
    private String errorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubUserId() {
        return subUserId;
    }

    public void setSubUserId(String subUserId) {
        this.subUserId = subUserId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getUserTime() {
        return userTime;
    }

    public void setUserTime(int userTime) {
        this.userTime = userTime;
    }

    public int getDoorNum() {
        return doorNum;
    }

    public void setDoorNum(int doorNum) {
        this.doorNum = doorNum;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this card.
     */
    public List<Integer> getDoors() {
        return doors;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list show here.
     */
    public void setDoors(List<Integer> doors) {
        this.doors = doors;
    }

    public int getTimeSectionNum() {
        return timeSectionNum;
    }

    public void setTimeSectionNum(int timeSectionNum) {
        this.timeSectionNum = timeSectionNum;
    }

    public List<Integer> getTimeSections() {
        return timeSections;
    }

    public void setTimeSections(List<Integer> timeSections) {
        this.timeSections = timeSections;
    }

    public String getValidBeginTime() {
        return validBeginTime;
    }

    public void setValidBeginTime(String validBeginTime) {
        this.validBeginTime = validBeginTime;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    public int getRepeatEnterRouteNum() {
        return repeatEnterRouteNum;
    }

    public void setRepeatEnterRouteNum(int repeatEnterRouteNum) {
        this.repeatEnterRouteNum = repeatEnterRouteNum;
    }

    public List<Integer> getRepeatEnterRoutes() {
        return repeatEnterRoutes;
    }

    public void setRepeatEnterRoutes(List<Integer> repeatEnterRoutes) {
        this.repeatEnterRoutes = repeatEnterRoutes;
    }

    public int getRepeatEnterRouteTimeout() {
        return repeatEnterRouteTimeout;
    }

    public void setRepeatEnterRouteTimeout(int repeatEnterRouteTimeout) {
        this.repeatEnterRouteTimeout = repeatEnterRouteTimeout;
    }

    public int getDuressFingerPrintIndex() {
        return duressFingerPrintIndex;
    }

    public void setDuressFingerPrintIndex(int duressFingerPrintIndex) {
        this.duressFingerPrintIndex = duressFingerPrintIndex;
    }

    public int getFingerPrintNum() {
        return fingerPrintNum;
    }

    public void setFingerPrintNum(int fingerPrintNum) {
        this.fingerPrintNum = fingerPrintNum;
    }

    /**
     * Returns the same shared list that was passed to setFingerPrints.
     */
    public List<String> getFingerPrints() {
        return fingerPrints;
    }

    public void setFingerPrints(List<String> fingerPrints) {
        this.fingerPrints = fingerPrints;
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

}
