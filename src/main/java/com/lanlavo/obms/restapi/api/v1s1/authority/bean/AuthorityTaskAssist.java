/*
 * Mutable per-device counter bean for authority tasks. All counts are primitive ints and
 * updateTime is a primitive long, so a fresh object reads 0 everywhere rather than null; only
 * deviceCode and reason start null.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * Authority task statistics of one device: tasks waiting, issuing, failed and succeeded (recounted from the task
 * table), door tasks answered since, the number of priority tasks in the last batch, and why it last changed.
 */
public class AuthorityTaskAssist {

    private String deviceCode;

    /**
     * Counterpart of AuthorityTask status 0 (waiting); the issuing, failed and succeeded counts
     * below match statuses 1, 3 and 2.
     */
    private int neededCount;

    private int issuingCount;

    private int failedCount;

    private int succeedCount;

    /**
     * Not one of the four recounted status counts; it tracks answered door tasks separately.
     */
    private int issuedCount;

    /**
     * Refers to the last batch only, not to the whole table.
     */
    private int priorityCount;

    private String reason;

    /**
     * Primitive long, so 0 means never set.
     */
    private long updateTime;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getNeededCount() {
        return neededCount;
    }

    public void setNeededCount(int neededCount) {
        this.neededCount = neededCount;
    }

    public int getIssuingCount() {
        return issuingCount;
    }

    public void setIssuingCount(int issuingCount) {
        this.issuingCount = issuingCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public int getSucceedCount() {
        return succeedCount;
    }

    public void setSucceedCount(int succeedCount) {
        this.succeedCount = succeedCount;
    }

    public int getIssuedCount() {
        return issuedCount;
    }

    public void setIssuedCount(int issuedCount) {
        this.issuedCount = issuedCount;
    }

    public int getPriorityCount() {
        return priorityCount;
    }

    public void setPriorityCount(int priorityCount) {
        this.priorityCount = priorityCount;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
