package com.lanlavo.obms.accesscontrol.domain;

/**
 * A card of a person read from an access-control device.
 */
public class ExtractPersonCard {

    /**
     * Both fields are strings with getters only.
     */
    private String cardNumber;
    private String cardType;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }
}
