/*
 * Holds the user record sent to a second-protocol device, which the device keeps apart from the
 * user's credentials. Authority2ndUserBuilder fills it in one of three shapes. For a delete, only
 * userId, doorNum and operate are set. For a video intercom person without a room, only userId,
 * doorNum and errorCode are set. Otherwise every field is filled, with operate ADD or UPDATE. The
 * same object then comes back carrying the device's result.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import com.lanlavo.obms.restapi.api.v1s1.authority.bean.MultiTimeSection;

import java.util.List;

/**
 * The user record of a second-protocol user: doors with time sections (or one MultiTimeSection per door), holiday
 * indexes, floors, validity and the combination password. An errorCode set when building means "do not issue,
 * report this code"; result, errorCode and oldErrorCode in an answer are the device's.
 */
public class Authority2ndUserInfo {

    private String userId;

    private String userName;

    /**
     * Derived from the person's access type with a duress flag of 0; cards use the same mapping
     * with each card's own duress flag.
     */
    private int userType;

    /**
     * Constants.CARD_STATUS_FROZEN when the person's accessState is "1", otherwise
     * TrueFalse.FALSE's int code; the builder gives every card the same status.
     */
    private int userStatus;

    /**
     * Filled from the person's stored combination password through PasswordUtil, or the empty
     * string when there is none.
     */
    private String passWord;

    /**
     * Set even for a delete or an error-only record.
     */
    private int doorNum;

    private List<Integer> doors;

    private List<Integer> timeSections;

    /**
     * The builder passes a new list holding the relation's entries, so adding to it does not
     * change the relation.
     */
    private List<Integer> specialDaysSchedules;

    private List<MultiTimeSection> multiTimeSections;

    private List<String> floors;

    /**
     * The person's guestUseTimes, or 0 when that is null.
     */
    private int userTime;

    /**
     * The person's allowLoginDevice, or 0 when that is null.
     */
    private int authority;

    /**
     * Device-local time text built from the person's start time, or null when the person has none.
     */
    private String validBeginTime;

    private String validEndTime;

    /**
     * Stays 0 in the error-only record, since the builder returns before setting it.
     */
    private int operate;

    private boolean result;

    private String errorCode;

    /** The error number of older device firmware. */
    private Integer oldErrorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getDoorNum() {
        return doorNum;
    }

    public void setDoorNum(int doorNum) {
        this.doorNum = doorNum;
    }

    public List<Integer> getDoors() {
        return doors;
    }

    public void setDoors(List<Integer> doors) {
        this.doors = doors;
    }

    public List<Integer> getTimeSections() {
        return timeSections;
    }

    public void setTimeSections(List<Integer> timeSections) {
        this.timeSections = timeSections;
    }

    public List<Integer> getSpecialDaysSchedules() {
        return specialDaysSchedules;
    }

    public void setSpecialDaysSchedules(List<Integer> specialDaysSchedules) {
        this.specialDaysSchedules = specialDaysSchedules;
    }

    public List<MultiTimeSection> getMultiTimeSections() {
        return multiTimeSections;
    }

    public void setMultiTimeSections(List<MultiTimeSection> multiTimeSections) {
        this.multiTimeSections = multiTimeSections;
    }

    public List<String> getFloors() {
        return floors;
    }

    public void setFloors(List<String> floors) {
        this.floors = floors;
    }

    public int getUserTime() {
        return userTime;
    }

    public void setUserTime(int userTime) {
        this.userTime = userTime;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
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
