/*
 * Holds the face of a first-protocol user as a mutable bean with plain getters and setters and no
 * checks. Counts sit beside their lists (roomNum with roomNos, faceNum with faceDatas) and are set
 * on their own, so a caller must keep each pair in step.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import java.util.List;

/**
 * The face of a first-protocol user, sent as picture URLs; result and errorCode are the device's answer.
 */
public class Authority1stUserFace {

    private String userId;

    private int operate;

    /**
     * Not derived from roomNos: a list of three rooms still reads 0 here until setRoomNum(3) is
     * called.
     */
    private int roomNum;

    private List<String> roomNos;

    private String userName;

    private int faceType;

    /**
     * Set apart from faceDatas, in the same way as roomNum.
     */
    private int faceNum;

    private List<String> faceDatas;

    /**
     * Plain strings; neither their format nor the order of begin and end is checked here.
     */
    private String validBeginTime;

    private String validEndTime;

    /**
     * False until set, and errorCode stays null until set.
     */
    private boolean result;

    private String errorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public List<String> getRoomNos() {
        return roomNos;
    }

    public void setRoomNos(List<String> roomNos) {
        this.roomNos = roomNos;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getFaceType() {
        return faceType;
    }

    public void setFaceType(int faceType) {
        this.faceType = faceType;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getFaceDatas() {
        return faceDatas;
    }

    public void setFaceDatas(List<String> faceDatas) {
        this.faceDatas = faceDatas;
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
