/*
 * Carries one vehicle through an import: the sheet's values, the groups it joins, a generated id
 * and error text. VehicleService.batchInsertCar inserts each bean, and VehicleMapper.insertCar
 * writes the generated key back into id. CarSurveyServiceImpl.addSurveyByCars then keeps only
 * beans with a non-empty surveyGroup and batch-inserts their survey periods. If those survey rows
 * need the id, the vehicle insert must run first.
 */
package com.lanlavo.ipms.v1s1.group.bean;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;

import java.util.Date;
import java.util.List;

/**
 * A vehicle read from an import sheet: its data, its groups and the first error found in its row.
 */
public class CarSurveyBean {

    /**
     * Null until VehicleMapper.insertCar writes the generated key back, as
     * VehicleService.batchInsertCar relies on.
     */
    private Long id;

    private String plateNo;

    private String carColor;

    private String carBrand;

    private String memo;

    private String orgName;

    private String orgCode;

    private String ownerId;

    private String affiliatedCompany;

    private String companyOwner;

    private String companyTelephone;

    /**
     * The entrance window is kept both as Date and as Long in separate fields, and nothing here
     * keeps the two in step.
     */
    private Date beginDate;

    private Date endDate;

    private Long beginDateUtc;

    private Long endDateUtc;

    /**
     * The survey period uses the same Date and Long pairing as the entrance window and is the
     * period CarSurveyMapper.batchInsert records.
     */
    private Date surveyBeginDate;

    private Date surveyEndDate;

    private Long surveyBeginDateUtc;

    private Long surveyEndDateUtc;

    /**
     * A primitive int, so an unset group reads as 0 rather than null.
     */
    private int carportGroupId;

    /**
     * A null or empty list keeps the vehicle out of the survey insert; any element, even a blank
     * string, puts it in, because only the size is checked.
     */
    private List<String> surveyGroup;

    private List<EntranceVehicleGroup> entranceGroups;

    /**
     * Null while the row has no error; the setter replaces any earlier text, so keeping only the
     * first error is up to the caller.
     */
    private String errorMessage;

    private String entranceGroupCars;

    private String entranceGroupDates;

    /**
     * Per-column error texts, each a plain String set apart from errorMessage; nothing here
     * combines them with it.
     */
    private String errorEntranceGroups;

    private String errorEntranceBeginDate;

    private String errorSurveyGroups;

    private String errorSurveyBeginDate;

    private String errorSurveyEndDate;

    private String errorPersonId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getAffiliatedCompany() {
        return affiliatedCompany;
    }

    public void setAffiliatedCompany(String affiliatedCompany) {
        this.affiliatedCompany = affiliatedCompany;
    }

    public String getCompanyOwner() {
        return companyOwner;
    }

    public void setCompanyOwner(String companyOwner) {
        this.companyOwner = companyOwner;
    }

    public String getCompanyTelephone() {
        return companyTelephone;
    }

    public void setCompanyTelephone(String companyTelephone) {
        this.companyTelephone = companyTelephone;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getBeginDateUtc() {
        return beginDateUtc;
    }

    public void setBeginDateUtc(Long beginDateUtc) {
        this.beginDateUtc = beginDateUtc;
    }

    public Long getEndDateUtc() {
        return endDateUtc;
    }

    public void setEndDateUtc(Long endDateUtc) {
        this.endDateUtc = endDateUtc;
    }

    public Date getSurveyBeginDate() {
        return surveyBeginDate;
    }

    public void setSurveyBeginDate(Date surveyBeginDate) {
        this.surveyBeginDate = surveyBeginDate;
    }

    public Date getSurveyEndDate() {
        return surveyEndDate;
    }

    public void setSurveyEndDate(Date surveyEndDate) {
        this.surveyEndDate = surveyEndDate;
    }

    public Long getSurveyBeginDateUtc() {
        return surveyBeginDateUtc;
    }

    public void setSurveyBeginDateUtc(Long surveyBeginDateUtc) {
        this.surveyBeginDateUtc = surveyBeginDateUtc;
    }

    public Long getSurveyEndDateUtc() {
        return surveyEndDateUtc;
    }

    public void setSurveyEndDateUtc(Long surveyEndDateUtc) {
        this.surveyEndDateUtc = surveyEndDateUtc;
    }

    public int getCarportGroupId() {
        return carportGroupId;
    }

    public void setCarportGroupId(int carportGroupId) {
        this.carportGroupId = carportGroupId;
    }

    public List<String> getSurveyGroup() {
        return surveyGroup;
    }

    public void setSurveyGroup(List<String> surveyGroup) {
        this.surveyGroup = surveyGroup;
    }

    public List<EntranceVehicleGroup> getEntranceGroups() {
        return entranceGroups;
    }

    public void setEntranceGroups(List<EntranceVehicleGroup> entranceGroups) {
        this.entranceGroups = entranceGroups;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Overwrites without checking, so calling it again for a later error loses the earlier
     * message.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setEntranceGroupCars(String entranceGroupCars) {
        this.entranceGroupCars = entranceGroupCars;
    }

    public void setEntranceGroupDates(String entranceGroupDates) {
        this.entranceGroupDates = entranceGroupDates;
    }

    public void setErrorEntranceGroups(String errorEntranceGroups) {
        this.errorEntranceGroups = errorEntranceGroups;
    }

    public void setErrorEntranceBeginDate(String errorEntranceBeginDate) {
        this.errorEntranceBeginDate = errorEntranceBeginDate;
    }

    public void setErrorSurveyGroups(String errorSurveyGroups) {
        this.errorSurveyGroups = errorSurveyGroups;
    }

    public void setErrorSurveyBeginDate(String errorSurveyBeginDate) {
        this.errorSurveyBeginDate = errorSurveyBeginDate;
    }

    public void setErrorSurveyEndDate(String errorSurveyEndDate) {
        this.errorSurveyEndDate = errorSurveyEndDate;
    }

    public void setErrorPersonId(String errorPersonId) {
        this.errorPersonId = errorPersonId;
    }
}
