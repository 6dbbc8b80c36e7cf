/*
 * Holds one face picture found on a non-vehicle record and turns it into a picture file entry.
 * assembleRecordImageFile files it under kind 7, using the face's own id as the record id and the
 * case id passed in rather than the face's caseId field.
 */
package com.lanlavo.iams.biz.caselibrary.bean.record;

import java.util.Collection;

/**
 * A face on a non-vehicle record of a case.
 */
public class NonVehicleFace {

    private Long id;

    private Long caseId;

    /**
     * The id of the non-vehicle record this face belongs to; the face copy in NonVehicleRecord
     * sets only faceUrl and leaves this null.
     */
    private Long noVehicleId;

    private String faceUrl;

    public static Collection<CaseRecordFile> assembleRecordImageFile(NonVehicleFace face, Long userId, Long caseId) {
        return BaseRecord.imageFile(caseId, face.getId(), 7, face.getFaceUrl(), userId);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public Long getNoVehicleId() {
        return noVehicleId;
    }

    public void setNoVehicleId(Long noVehicleId) {
        this.noVehicleId = noVehicleId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

}
