package com.lanlavo.obms.interfaces.request.accesscontrol.secondaccess.person;

import java.util.List;

/**
 * The face pictures a device is asked to compute feature values of.
 */
public class FaceEigenParams {

    private String devId;

    /**
     * One entry per picture; the response has one feature value per picture sent.
     */
    private List<FaceDataParam> faceData;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public List<FaceDataParam> getFaceData() {
        return faceData;
    }

    public void setFaceData(List<FaceDataParam> faceData) {
        this.faceData = faceData;
    }

}
