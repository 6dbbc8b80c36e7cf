/*
 * Each constant holds the exact method name string sent to the device gateway, with its case, for
 * example "FaceInfoManager.getFaceEigen".
 */
package com.lanlavo.obms.interfaces.costants;

/**
 * Methods of the access-control device gateway.
 */
public enum ACDGMethod {

    USERMANAGE_AUTHORIZATION1ST("userManager.authorization1st"),
    USERMANAGE_AUTHORIZATION2ND("userManager.authorization2nd"),
    FACEINFOMANAGER_GETFACEEIGEN("FaceInfoManager.getFaceEigen");

    private final String method;

    ACDGMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
