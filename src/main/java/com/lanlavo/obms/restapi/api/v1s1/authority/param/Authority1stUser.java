package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import com.lanlavo.obms.interfaces.request.accesscontrol.publicpassword.PublicPasswordParam;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * One person for a first-protocol device: cards (with doors, times and fingerprints), the face and the unlocking
 * password, or the error codes of what could not be built.
 */
public class Authority1stUser {

    /**
     * Person id of the person this describes.
     */
    private String userId;

    /**
     * Cards to issue; may be null when the person has none.
     */
    private List<Authority1stUserCard> cardList;

    private Authority1stUserFace face;

    private PublicPasswordParam unlockingPwd;

    /** "cardNo#code,..." of the cards that cannot be issued. */
    private String cardErrors;

    /**
     * Error code of the combination password, if it could not be built.
     */
    private String combinationPasswordErrorCode;

    /**
     * Error code of the fingerprints, if they could not be built.
     */
    private String fingerprintErrorCode;

    /**
     * Error code of the face, if it could not be built; the face is then expected to be null.
     */
    private String faceErrorCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Authority1stUserCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<Authority1stUserCard> cardList) {
        this.cardList = cardList;
    }

    public Authority1stUserFace getFace() {
        return face;
    }

    public void setFace(Authority1stUserFace face) {
        this.face = face;
    }

    public PublicPasswordParam getUnlockingPwd() {
        return unlockingPwd;
    }

    public void setUnlockingPwd(PublicPasswordParam unlockingPwd) {
        this.unlockingPwd = unlockingPwd;
    }

    public String getCardErrors() {
        return cardErrors;
    }

    public void setCardErrors(String cardErrors) {
        this.cardErrors = cardErrors;
    }

    public String getCombinationPasswordErrorCode() {
        return combinationPasswordErrorCode;
    }

    public void setCombinationPasswordErrorCode(String combinationPasswordErrorCode) {
        this.combinationPasswordErrorCode = combinationPasswordErrorCode;
    }

    public String getFingerprintErrorCode() {
        return fingerprintErrorCode;
    }

    public void setFingerprintErrorCode(String fingerprintErrorCode) {
        this.fingerprintErrorCode = fingerprintErrorCode;
    }

    public String getFaceErrorCode() {
        return faceErrorCode;
    }

    public void setFaceErrorCode(String faceErrorCode) {
        this.faceErrorCode = faceErrorCode;
    }

    /**
     * Whether anything must reach the device: a card, the face or the unlocking password.
     */
    public boolean isNeedIssueCardOrFace() {
        // CollectionUtils.isEmpty takes a null and an empty list alike as no cards. The error
        // codes do not count, so a person with only errors needs no issue.
        return !CollectionUtils.isEmpty(cardList) || face != null || unlockingPwd != null;
    }

}
