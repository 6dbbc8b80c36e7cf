/*
 * Carries the filters and range of a query over days' attendance, held in the record-info month
 * tables, between two dates. Paging comes from RangeQuery. Its filter fields carry the same names
 * as the keys the swipe-page query map reads (deptCode or deptCodes, enKeyWord or zhKeyWord,
 * swipeId, enPersonName or zhPersonName, eventType). Abnormal and overtime types are added as
 * filters.
 */
package com.lanlavo.obms.attendance.domain;

import com.lanlavo.base.bean.RangeQuery;

import java.util.List;

/**
 * A query of days' attendance between two dates (yyyy-MM-dd), over the record-info month tables.
 */
public class AttendanceInfoTimeRangeQuery extends RangeQuery {

    /**
     * Fixes the serialization version of this query object.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Dates stay as yyyy-MM-dd strings; nothing here parses them or checks that the start does not
     * come after the end.
     */
    private String startDate;

    private String endDate;

    /**
     * A single department code and a list of codes are kept side by side, and nothing here stops
     * both being set.
     */
    private String deptCode;

    private List<String> deptCodes;

    /**
     * Keyword fields are kept per language, matching the enKeyWord or zhKeyWord choice the queries
     * make.
     */
    private String enKeyWord;

    private String zhKeyWord;

    private String swipeId;

    private String enPersonName;

    private String zhPersonName;

    /**
     * A string, not a number, in keeping with the "0" the swipe query reads as all.
     */
    private String eventType;

    /**
     * Codes arrive as strings, while AttendanceRecordInfo keeps abnormalType as an Integer from 0
     * to 7.
     */
    private List<String> abnormalTypeList;

    /**
     * A string here, against the Integer workOverType of AttendanceRecordInfo.
     */
    private String workOverType;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public List<String> getDeptCodes() {
        return deptCodes;
    }

    public void setDeptCodes(List<String> deptCodes) {
        this.deptCodes = deptCodes;
    }

    public String getEnKeyWord() {
        return enKeyWord;
    }

    public void setEnKeyWord(String enKeyWord) {
        this.enKeyWord = enKeyWord;
    }

    public String getZhKeyWord() {
        return zhKeyWord;
    }

    public void setZhKeyWord(String zhKeyWord) {
        this.zhKeyWord = zhKeyWord;
    }

    public String getSwipeId() {
        return swipeId;
    }

    public void setSwipeId(String swipeId) {
        this.swipeId = swipeId;
    }

    public String getEnPersonName() {
        return enPersonName;
    }

    public void setEnPersonName(String enPersonName) {
        this.enPersonName = enPersonName;
    }

    public String getZhPersonName() {
        return zhPersonName;
    }

    public void setZhPersonName(String zhPersonName) {
        this.zhPersonName = zhPersonName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public List<String> getAbnormalTypeList() {
        return abnormalTypeList;
    }

    public void setAbnormalTypeList(List<String> abnormalTypeList) {
        this.abnormalTypeList = abnormalTypeList;
    }

    public String getWorkOverType() {
        return workOverType;
    }

    public void setWorkOverType(String workOverType) {
        this.workOverType = workOverType;
    }
}
