/*
 * Groups one second-protocol person as a mutable bean: an id, the user record, a card list, and
 * one fingerprint, handprint and face, each held and returned as given. Any part may stay null,
 * and nothing here ties userId to the ids inside the parts.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import java.util.List;

/**
 * One person for a second-protocol device: the user record and each credential apart.
 */
public class Authority2ndUser {

    private String userId;

    private Authority2ndUserInfo userInfo;

    private List<Authority2ndUserCard> cardList;

    private Authority2ndUserFingerPrint fingerPrint;

    private Authority2ndUserHandPrint handPrint;

    private Authority2ndUserFace face;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Authority2ndUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Authority2ndUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so callers must allow for both.
     */
    public List<Authority2ndUserCard> getCardList() {
        return cardList;
    }

    public void setCardList(List<Authority2ndUserCard> cardList) {
        this.cardList = cardList;
    }

    /**
     * A single fingerprint object, not a list like cardList.
     */
    public Authority2ndUserFingerPrint getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(Authority2ndUserFingerPrint fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public Authority2ndUserHandPrint getHandPrint() {
        return handPrint;
    }

    public void setHandPrint(Authority2ndUserHandPrint handPrint) {
        this.handPrint = handPrint;
    }

    public Authority2ndUserFace getFace() {
        return face;
    }

    public void setFace(Authority2ndUserFace face) {
        this.face = face;
    }

}
