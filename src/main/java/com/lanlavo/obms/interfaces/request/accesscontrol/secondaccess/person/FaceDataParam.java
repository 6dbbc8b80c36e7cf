package com.lanlavo.obms.interfaces.request.accesscontrol.secondaccess.person;

/**
 * One face picture, by URL, of a person whose face feature value a device is asked for.
 */
public class FaceDataParam {

    private String userId;

    /**
     * The response repeats this URL, which is how an answer is matched to its picture.
     */
    private String faceUrl;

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

}
