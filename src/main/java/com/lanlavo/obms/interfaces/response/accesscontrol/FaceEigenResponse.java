package com.lanlavo.obms.interfaces.response.accesscontrol;

import java.util.List;

/**
 * A device's face feature values, one per picture sent.
 */
public class FaceEigenResponse {

    /**
     * One entry per picture sent; null until set.
     */
    private List<FaceDataResponse> faceData;

    public List<FaceDataResponse> getFaceData() {
        return faceData;
    }

    public void setFaceData(List<FaceDataResponse> faceData) {
        this.faceData = faceData;
    }

}
