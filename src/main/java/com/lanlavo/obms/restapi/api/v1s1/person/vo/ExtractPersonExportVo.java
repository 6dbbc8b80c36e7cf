/*
 * Turns one device person record into the row cells of the export: transportToVo copies names,
 * pictures and fingerprints, splits the cards into five normal slots and the duress card, and maps
 * the person type to a localized word through personTypeName. The getters then read the cells one
 * by one, and the card getters read the slots by index. personTypeName is static, so other code
 * can use the same mapping without an instance.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import com.lanlavo.common.constants.Constants;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.accesscontrol.domain.ExtractPersonCard;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.interfaces.enums.PersonType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A person read from an access-control device, as the cells of the person export: up to five cards and the
 * duress card, three fingerprints and the person type in the locale's words. A device record carries no
 * gender, room or validity, so those cells stay empty.
 */
public class ExtractPersonExportVo {

    private String firstName;

    private String facePicture1;

    private String facePicture2;

    private String personId;

    /**
     * These cells start as "" and nothing assigns them later, so the export gets empty strings
     * rather than nulls.
     */
    private String gender = "";

    /**
     * The array has five fixed slots, and a slot with no card stays null.
     */
    private final String[] cardNos = new String[5];

    private String duressCard;

    private String finger1;

    private String finger1Name;

    private String finger2;

    private String finger2Name;

    private String finger3;

    private String finger3Name;

    private String roomNumber = "";

    private String isHouseHolder = "";

    private String accessType;

    private String certificateEffectiveTime = "";

    private String certificateExpirationTime = "";

    /**
     * Fills this view from the device record and returns it.
     */
    public ExtractPersonExportVo transportToVo(ExtractPerson extractPerson, Locale locale, String displayTimezoneOffset,
                                               Timezone clientTimezone) {
        // Fields are set in place and this is returned; on a reused instance, card slots past the
        // new card count keep their earlier values, and so does the duress card when the new
        // record has none.
        firstName = extractPerson.getPersonName();
        facePicture1 = extractPerson.getFacePicture1();
        facePicture2 = extractPerson.getFacePicture2();
        personId = extractPerson.getPersonId();
        List<String> normalCards = new ArrayList<>();
        // A null card list leaves every card cell null.
        if (extractPerson.getCards() != null) {
            for (ExtractPersonCard card : extractPerson.getCards()) {
                // The constant is the receiver, so a null card type counts as normal; if there are
                // several duress cards, the last one wins.
                if (Constants.DURESS_CARD_TYPE.equals(card.getCardType())) {
                    duressCard = card.getCardNumber();
                } else {
                    normalCards.add(card.getCardNumber());
                }
            }
        }
        // Normal cards fill the slots in device order, and any beyond five are dropped; for
        // example, seven cards fill slots one to five and the sixth and seventh are lost.
        for (int i = 0; i < cardNos.length && i < normalCards.size(); i++) {
            cardNos[i] = normalCards.get(i);
        }
        finger1 = extractPerson.getFingerPt1();
        finger1Name = extractPerson.getFingerPt1Name();
        finger2 = extractPerson.getFingerPt2();
        finger2Name = extractPerson.getFingerPt2Name();
        finger3 = extractPerson.getFingerPt3();
        finger3Name = extractPerson.getFingerPt3Name();
        accessType = personTypeName(extractPerson.getPersonType(), locale);
        return this;
    }

    /**
     * The person type in the locale's words, "" for another type.
     */
    public static String personTypeName(Integer personType, Locale locale) {
        String key;
        // Each test calls equals on the enum's value with personType as the argument, so a null
        // personType fails all six tests and yields "".
        if (PersonType.NORMAL.getPersonType().equals(personType)) {
            key = "ac.perosn.cardType.general";
        } else if (PersonType.VIP.getPersonType().equals(personType)) {
            key = "ac.perosn.cardType.vip";
        } else if (PersonType.GUEST.getPersonType().equals(personType)) {
            key = "ac.perosn.cardType.guest";
        } else if (PersonType.PATROL.getPersonType().equals(personType)) {
            key = "ac.perosn.cardType.patrol";
        } else if (PersonType.BLOCKLIST.getPersonType().equals(personType)) {
            key = "ac.perosn.cardType.blockList";
        } else if (PersonType.SPECIAL.getPersonType().equals(personType)) {
            key = "ac.perosn.cardType.special";
        } else {
            return "";
        }
        // This is reached only for the six known types, and each key must match its resource
        // bundle entry exactly as written.
        return ResourceBundleUtil.get(key, locale);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFacePicture1() {
        return facePicture1;
    }

    public String getFacePicture2() {
        return facePicture2;
    }

    public String getPersonId() {
        return personId;
    }

    public String getGender() {
        return gender;
    }

    /**
     * getCardNo1 to getCardNo5 read slots 0 to 4.
     */
    public String getCardNo1() {
        return cardNos[0];
    }

    public String getCardNo2() {
        return cardNos[1];
    }

    public String getCardNo3() {
        return cardNos[2];
    }

    public String getCardNo4() {
        return cardNos[3];
    }

    public String getCardNo5() {
        return cardNos[4];
    }

    public String getDuressCard() {
        return duressCard;
    }

    public String getFinger1() {
        return finger1;
    }

    public String getFinger1Name() {
        return finger1Name;
    }

    public String getFinger2() {
        return finger2;
    }

    public String getFinger2Name() {
        return finger2Name;
    }

    public String getFinger3() {
        return finger3;
    }

    public String getFinger3Name() {
        return finger3Name;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    /**
     * Always returns "" since nothing assigns isHouseHolder.
     */
    public String getisHouseHolder() {
        return isHouseHolder;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getCertificateEffectiveTime() {
        return certificateEffectiveTime;
    }

    public String getCertificateExpirationTime() {
        return certificateExpirationTime;
    }
}
