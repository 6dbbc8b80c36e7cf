/*
 * Holds one person as read from an access-control device: identity, type, authority, cards, up to
 * three fingerprints with their names, two face pictures with their feature values, and a version.
 * Every field except the fail reason has only a getter and no constructor is declared, so this
 * class's own methods can change nothing but the reason. When the person cannot be taken into the
 * platform, the reason is written through its setter and read back later. A fresh instance has all
 * fields null.
 */
package com.lanlavo.obms.accesscontrol.domain;

import java.util.List;

/**
 * A person read from an access-control device, with its cards, fingerprints, face pictures and palm vein features; the reason is set when it cannot be taken into the platform.
 */
public class ExtractPerson {

    private String personId;
    private String personName;
    private Integer personType;
    private Integer authority;
    /**
     * Returned by getCards as the list itself, so it may be null and changes made through the
     * getter's result reach this object.
     */
    private List<ExtractPersonCard> cards;
    /**
     * The three fingerprint slots pair by number with their name fields: fingerPt1 with
     * fingerPt1Name, and so on, each free to be null on its own.
     */
    private String fingerPt1;
    private String fingerPt1Name;
    private String fingerPt2;
    private String fingerPt2Name;
    private String fingerPt3;
    private String fingerPt3Name;
    /**
     * An Integer, so it may be null; nothing here checks it against the three fingerprint slots.
     */
    private Integer duressFingerPtIndex;
    private String facePicture1;
    private String facePicture2;
    private String eigenValue1;
    private String eigenValue2;
    private String infraredEigenValue1;
    private String infraredEigenValue2;
    private String version;
    /**
     * Null until setImportToPlatformFailReason is called; a null value therefore means no failure
     * has been recorded on this object.
     */
    private String importToPlatformFailReason;

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

    public Integer getPersonType() {
        return personType;
    }

    public Integer getAuthority() {
        return authority;
    }

    public List<ExtractPersonCard> getCards() {
        return cards;
    }

    public String getFingerPt1() {
        return fingerPt1;
    }

    public String getFingerPt1Name() {
        return fingerPt1Name;
    }

    public String getFingerPt2() {
        return fingerPt2;
    }

    public String getFingerPt2Name() {
        return fingerPt2Name;
    }

    public String getFingerPt3() {
        return fingerPt3;
    }

    public String getFingerPt3Name() {
        return fingerPt3Name;
    }

    public Integer getDuressFingerPtIndex() {
        return duressFingerPtIndex;
    }

    public String getFacePicture1() {
        return facePicture1;
    }

    public String getFacePicture2() {
        return facePicture2;
    }

    public String getEigenValue1() {
        return eigenValue1;
    }

    public String getEigenValue2() {
        return eigenValue2;
    }

    public String getInfraredEigenValue1() {
        return infraredEigenValue1;
    }

    public String getInfraredEigenValue2() {
        return infraredEigenValue2;
    }

    public String getVersion() {
        return version;
    }

    public void setImportToPlatformFailReason(String importToPlatformFailReason) {
        this.importToPlatformFailReason = importToPlatformFailReason;
    }

    public String getImportToPlatformFailReason() {
        return importToPlatformFailReason;
    }
}
