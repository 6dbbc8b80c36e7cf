/*
 * Holds the request fields shared by the attendance exports, with their Jakarta Bean Validation
 * rules; subclasses add the report-specific filters. Only startTime, endTime and deptId are
 * constrained, and the other fields are optional free strings.
 */
package com.lanlavo.obms.attendance.xo;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

/**
 * What every attendance export asks for: the filter of the page (times yyyy-MM-dd HH:mm:ss), the rows (from
 * exportStartNo, exportNumber of them; all pages up to the limit when exportStartNo is not above 0), the export
 * type ("1" open folder) and the zip password.
 */
public class AttendanceExportBaseXo {

    @NotBlank
    @Pattern(regexp = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
    private String startTime;

    @NotBlank
    @Pattern(regexp = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
    private String endTime;

    /**
     * keyword, personId and personName are optional filters with no validation.
     */
    private String keyword;

    private String personId;

    private String personName;

    /**
     * The whole value must be one to ten groups of three digits: "001" and "001002" pass, while
     * "01" and "0010" fail.
     */
    @NotBlank
    @Pattern(regexp = "(\\d{3}){1,10}")
    private String deptId;

    /**
     * No constraint applies here, so null or blank values reach the export unchanged.
     */
    private String exportStartNo;

    private String exportNumber;

    private String exportType;

    /**
     * This field is not validated, so it may be null or empty.
     */
    private String encryptPass;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getExportStartNo() {
        return exportStartNo;
    }

    public void setExportStartNo(String exportStartNo) {
        this.exportStartNo = exportStartNo;
    }

    public String getExportNumber() {
        return exportNumber;
    }

    public void setExportNumber(String exportNumber) {
        this.exportNumber = exportNumber;
    }

    public String getExportType() {
        return exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public String getEncryptPass() {
        return encryptPass;
    }

    public void setEncryptPass(String encryptPass) {
        this.encryptPass = encryptPass;
    }
}
