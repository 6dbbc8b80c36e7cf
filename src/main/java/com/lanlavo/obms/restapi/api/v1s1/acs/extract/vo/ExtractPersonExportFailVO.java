/*
 * Builds one failure-sheet row from a person read off a device, all in the constructor. Cards are
 * split into the duress card and up to five others, fingerprints are copied, the duress slot
 * number is turned into text and the person type is named in the words of the given locale. Every
 * cell is fixed once the row is built and is read back through one getter per cell.
 */
package com.lanlavo.obms.restapi.api.v1s1.acs.extract.vo;

import com.lanlavo.common.constants.Constants;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.accesscontrol.domain.ExtractPersonCard;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.ExtractPersonExportVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A person read from an access-control device that could not be taken into the platform, as the cells of the
 * failure sheet: up to five cards and the duress card, three fingerprints, the slot (1 to 3) of the duress
 * fingerprint, the person type in the locale's words and the reason. A device record carries no gender, room
 * or validity, so those cells stay empty.
 */
public class ExtractPersonExportFailVO {

    private final String firstName;

    private final String personId;

    private final String gender = "";

    /**
     * Fixed at five slots; slots that are not used stay null.
     */
    private final String[] cardNos = new String[5];

    /**
     * Not final because it is set inside the card loop; it stays null when no card has the duress
     * type.
     */
    private String duressCard;

    private final String fingerprint1;

    private final String fingerprint1Name;

    private final String fingerprint2;

    private final String fingerprint2Name;

    private final String fingerprint3;

    private final String fingerprint3Name;

    private final String duressFingerprint;

    private final String roomNumber = "";

    private final String isHouseHolder = "";

    private final String accessType;

    private final String certificateEffectiveTime = "";

    private final String certificateExpirationTime = "";

    private final String importToPlatformFailReason;

    public ExtractPersonExportFailVO(ExtractPerson extractPerson, Locale locale) {
        firstName = extractPerson.getPersonName();
        personId = extractPerson.getPersonId();
        List<String> normalCards = new ArrayList<>();
        // A null card list leaves every card cell empty instead of failing.
        if (extractPerson.getCards() != null) {
            for (ExtractPersonCard card : extractPerson.getCards()) {
                // The constant comes first in equals, so a card with a null type counts as a
                // normal card.
                if (Constants.DURESS_CARD_TYPE.equals(card.getCardType())) {
                    // If more than one card has the duress type, the last one read is kept.
                    duressCard = card.getCardNumber();
                } else {
                    normalCards.add(card.getCardNumber());
                }
            }
        }
        // Both bounds matter: with seven normal cards only the first five are kept, and with two
        // cards, slots three to five stay null.
        for (int i = 0; i < cardNos.length && i < normalCards.size(); i++) {
            cardNos[i] = normalCards.get(i);
        }
        fingerprint1 = extractPerson.getFingerPt1();
        fingerprint1Name = extractPerson.getFingerPt1Name();
        fingerprint2 = extractPerson.getFingerPt2();
        fingerprint2Name = extractPerson.getFingerPt2Name();
        fingerprint3 = extractPerson.getFingerPt3();
        fingerprint3Name = extractPerson.getFingerPt3Name();
        // The slot is turned into text only when present; for index 2 the cell reads "2", and a
        // missing index leaves the cell null rather than "null".
        duressFingerprint = extractPerson.getDuressFingerPtIndex() == null ? null : String.valueOf(extractPerson.getDuressFingerPtIndex());
        // The locale decides the wording of the person type in this cell.
        accessType = ExtractPersonExportVo.personTypeName(extractPerson.getPersonType(), locale);
        importToPlatformFailReason = extractPerson.getImportToPlatformFailReason();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPersonId() {
        return personId;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Each card getter reads one slot of cardNos and returns null for a slot the constructor did
     * not fill.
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

    public String getFingerprint1() {
        return fingerprint1;
    }

    public String getFingerprint1Name() {
        return fingerprint1Name;
    }

    public String getFingerprint2() {
        return fingerprint2;
    }

    public String getFingerprint2Name() {
        return fingerprint2Name;
    }

    public String getFingerprint3() {
        return fingerprint3;
    }

    public String getFingerprint3Name() {
        return fingerprint3Name;
    }

    public String getDuressFingerprint() {
        return duressFingerprint;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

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

    public String getImportToPlatformFailReason() {
        return importToPlatformFailReason;
    }
}
