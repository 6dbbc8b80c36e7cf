/*
 * Carries the credential part of a person. It holds a validity window (start and end as strings,
 * in seconds), cards, a combination password and an unlocking password each with its own changed
 * marker, fingerprints and palm veins. The three nested classes describe one card, one fingerprint
 * and one palm vein, and each is held in a list. The changed markers and the unlocking password
 * can only be set here, while the combination password can also be read back.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.xo;

import java.util.List;

/**
 * Credentials of a person: validity (seconds), cards, passwords, fingerprints, palm veins.
 */
public class PersonAuthenticationInfoXo {

    /**
     * Start and end are strings, so comparing them as text puts numbers of different length in the
     * wrong order; for example "999" sorts after "1000". Parse them before comparing.
     */
    private String startTime;
    private String endTime;
    private List<CardXo> cards;
    private String combinationPassword;
    /**
     * Each password has its own changed marker, stored as a string and set independently of the
     * password value.
     */
    private String combinationPasswordChanged;
    private String unlockingPassword;
    private String unlockingPasswordChanged;
    private List<FingerPrintXo> fingerprints;
    private List<PalmVeinXo> palmVeins;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<CardXo> getCards() {
        return cards;
    }

    public void setCards(List<CardXo> cards) {
        this.cards = cards;
    }

    public String getCombinationPassword() {
        return combinationPassword;
    }

    public void setCombinationPassword(String combinationPassword) {
        this.combinationPassword = combinationPassword;
    }

    public void setCombinationPasswordChanged(String combinationPasswordChanged) {
        this.combinationPasswordChanged = combinationPasswordChanged;
    }

    public void setUnlockingPassword(String unlockingPassword) {
        this.unlockingPassword = unlockingPassword;
    }

    public void setUnlockingPasswordChanged(String unlockingPasswordChanged) {
        this.unlockingPasswordChanged = unlockingPasswordChanged;
    }

    public List<FingerPrintXo> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(List<FingerPrintXo> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public List<PalmVeinXo> getPalmVeins() {
        return palmVeins;
    }

    public void setPalmVeins(List<PalmVeinXo> palmVeins) {
        this.palmVeins = palmVeins;
    }

    /**
     * A card; flags are "1" or "0".
     */
    public static class CardXo {

        /**
         * The card number is the only card field with both a getter and a setter.
         */
        private String cardNo;
        /**
         * Both flags are "1" or "0". Only duressFlag can be read back; mainFlag can only be set.
         */
        private String mainFlag;
        private String duressFlag;

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setMainFlag(String mainFlag) {
            this.mainFlag = mainFlag;
        }

        public String getDuressFlag() {
            return duressFlag;
        }

        public void setDuressFlag(String duressFlag) {
            this.duressFlag = duressFlag;
        }
    }

    /**
     * A fingerprint template and its name; duress flag "1" or "0".
     */
    public static class FingerPrintXo {

        /**
         * The template is held as a string together with a display name and a duress flag, and all
         * three can be read and set.
         */
        private String fingerprint;
        private String name;
        private String duressFlag;

        public String getFingerprint() {
            return fingerprint;
        }

        public void setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDuressFlag() {
            return duressFlag;
        }

        public void setDuressFlag(String duressFlag) {
            this.duressFlag = duressFlag;
        }
    }

    /**
     * A palm vein picture and feature.
     */
    public static class PalmVeinXo {

        /**
         * palmType and style can only be set here. The picture is a string, like the fingerprint
         * template.
         */
        private String palmType;
        private String style;
        private String picture;
        private String feature;

        public void setPalmType(String palmType) {
            this.palmType = palmType;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getFeature() {
            return feature;
        }
    }
}
