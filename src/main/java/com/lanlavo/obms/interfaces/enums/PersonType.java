package com.lanlavo.obms.interfaces.enums;

/**
 * Access types of persons (Person.accessType) and the card type each one is issued with; a duress card is a
 * card type of its own.
 */
public enum PersonType {

    NORMAL(0, 0),
    VIP(1, 1),
    GUEST(2, 2),
    PATROL(3, 3),
    BLOCKLIST(4, 4),
    SPECIAL(5, 5),
    DURESS(6, 6);

    private final Integer personType;

    private final int cardType;

    PersonType(Integer personType, int cardType) {
        this.personType = personType;
        this.cardType = cardType;
    }

    public Integer getPersonType() {
        return personType;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * The card type a first-protocol device gets: duress for a duress card, else that of the person's access type
     * (normal when unknown).
     */
    public static int getAccess1ndCardType(Integer accessType, Integer duressFlag) {
        // A duress flag of 1 wins over any access type; a null or other flag falls through to the
        // access type.
        if (duressFlag != null && duressFlag == 1) {
            return DURESS.cardType;
        }
        // DURESS is skipped here, so access type 6 without the flag gives the normal card type; a
        // null or unknown access type does too.
        for (PersonType value : values()) {
            if (value != DURESS && value.personType.equals(accessType)) {
                return value.cardType;
            }
        }
        return NORMAL.cardType;
    }
}
