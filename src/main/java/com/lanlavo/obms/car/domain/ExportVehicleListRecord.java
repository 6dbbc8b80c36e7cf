/*
 * Holds one row of the vehicle part of the person export, as read by
 * CarDao.selectExportVehicleInfoByPersonIds. The query fills the stored columns, the group list
 * and the Date fields. The setters then take the display values: the organization name, the colour
 * and brand texts, the group texts and the date strings. Each Date field sits beside its Str
 * counterpart, so the getters return queried values and the setters hold formatted ones.
 */
package com.lanlavo.obms.car.domain;

import java.util.Date;
import java.util.List;

/**
 * A vehicle of a person as the person export writes it: codes and groups turned into display texts.
 */
public class ExportVehicleListRecord {

    /**
     * ownerId and orgCode have getters only, so MyBatis sets these private fields by reflection.
     */
    private String ownerId;
    private String orgCode;
    private String orgName;
    private String plateNo;
    /**
     * carColor and carBrand are read and then overwritten in place, so after conversion they hold
     * display text instead of the stored code.
     */
    private String carColor;
    private String carBrand;
    /**
     * Each CarGroup is either an entrance group or a survey group (type 3). entranceGroups,
     * entranceGroupTimes and surveyGroups are the text fields that go with them.
     */
    private List<CarGroup> carGroupBeans;
    private String entranceGroups;
    private String entranceGroupTimes;
    private String surveyGroups;
    private Date entranceBeginDate;
    private Date entranceEndDate;
    private Date surveyBeginDate;
    private Date surveyEndDate;
    /**
     * The four Str fields have setters only and pair with the Date fields above.
     */
    private String entranceBeginDateStr;
    private String entranceEndDateStr;
    private String surveyBeginDateStr;
    private String surveyEndDateStr;

    public String getOwnerId() {
        return ownerId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public List<CarGroup> getCarGroupBeans() {
        return carGroupBeans;
    }

    public String getEntranceGroups() {
        return entranceGroups;
    }

    public void setEntranceGroups(String entranceGroups) {
        this.entranceGroups = entranceGroups;
    }

    public String getEntranceGroupTimes() {
        return entranceGroupTimes;
    }

    public void setEntranceGroupTimes(String entranceGroupTimes) {
        this.entranceGroupTimes = entranceGroupTimes;
    }

    public void setSurveyGroups(String surveyGroups) {
        this.surveyGroups = surveyGroups;
    }

    public Date getEntranceBeginDate() {
        return entranceBeginDate;
    }

    public Date getEntranceEndDate() {
        return entranceEndDate;
    }

    public Date getSurveyBeginDate() {
        return surveyBeginDate;
    }

    public Date getSurveyEndDate() {
        return surveyEndDate;
    }

    public void setEntranceBeginDateStr(String entranceBeginDateStr) {
        this.entranceBeginDateStr = entranceBeginDateStr;
    }

    public void setEntranceEndDateStr(String entranceEndDateStr) {
        this.entranceEndDateStr = entranceEndDateStr;
    }

    public void setSurveyBeginDateStr(String surveyBeginDateStr) {
        this.surveyBeginDateStr = surveyBeginDateStr;
    }

    public void setSurveyEndDateStr(String surveyEndDateStr) {
        this.surveyEndDateStr = surveyEndDateStr;
    }
}
