/*
 * Records one change to a case: which case, who made it, the kind of operation, the record kind,
 * and when. generateCaseLog sets all five fields in one call and takes operateTime from the clock,
 * so setOperateTime is needed only to override that time.
 */
package com.lanlavo.iams.biz.caselibrary.bean;

import java.util.Date;

/**
 * One change of a case; operateType 5 = records added, 6 = records deleted.
 */
public class CaseLog {

    private Long caseId;

    private String userName;

    /**
     * A primitive int, so an unset log reads 0, which is neither 5 nor 6.
     */
    private int operateType;

    /**
     * The record kind as text, such as CaseLogEnum's "nonVehicle".
     */
    private String recordType;

    private Date operateTime;

    public void generateCaseLog(Long caseId, String userName, int operateType, String recordType) {
        this.caseId = caseId;
        this.userName = userName;
        this.operateType = operateType;
        this.recordType = recordType;
        // Taken from the system clock at the moment of the call rather than passed in, so each log
        // built in a loop gets its own time.
        this.operateTime = new Date();
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public Date getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Date operateTime) {
        this.operateTime = operateTime;
    }

}
