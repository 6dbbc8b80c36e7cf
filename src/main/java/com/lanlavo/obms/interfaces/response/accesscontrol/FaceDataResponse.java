/*
 * One entry of a device's answer to a face feature request. userId and faceUrl match the
 * FaceDataParam it answers, so the caller can pair the two.
 */
package com.lanlavo.obms.interfaces.response.accesscontrol;

/**
 * The feature value of one face picture (by the URL it was sent with), or the error code.
 */
public class FaceDataResponse {

    private String userId;

    private String faceUrl;

    /**
     * A Boolean that may be null. Test it with Boolean.TRUE.equals so that null counts as not
     * successful.
     */
    private Boolean result;

    /**
     * Opaque feature value text. It is meaningful only when result is true.
     */
    private String faceEigen;

    private String errorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getFaceEigen() {
        return faceEigen;
    }

    public void setFaceEigen(String faceEigen) {
        this.faceEigen = faceEigen;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
