package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.log.DataMaskingUtil;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.google.common.base.CharMatcher;

import jakarta.annotation.Resource;
import java.text.MessageFormat;
import java.util.Locale;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Spring service behind PersonBizService. Header validation here compares each spreadsheet title
 * cell, position by position, with message-bundle text for the requested locale.
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {

    /**
     * Every header mismatch is reported through this logger, which is shared for the whole class.
     */
    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    /**
     * Supplies every expected title, resolved with the locale passed to the check. A sheet whose
     * header is in a different language from that locale fails at index 0.
     */
    @Resource
    private I18nUtil i18nUtil;

    /**
     * Checks that the header row of an imported person spreadsheet
     * matches the expected localized column titles, in order.
     */
    private boolean validDssPersonInfoExcelTitle2(String[] titleContent, Locale locale) {

        // Running column index. The order of the checks below defines the column layout, so moving
        // a block moves the column it checks.
        int i = 0;

        // The sheet must have at least 59 cells, one for each check below (indices 0 to 58). Cells
        // past index 58 are never read, so extra trailing columns still pass. If you add or remove
        // a column check, change this count too, or reads run past the array or the tail goes
        // unchecked.
        if (titleContent == null || titleContent.length < 59) {
            return false;
        }

        // Each cell and its expected title both go through CharMatcher.invisible(), which also
        // drops ordinary spaces. For example, "Face Picture" and "FacePicture" compare equal, so
        // spacing differences alone never cause a mismatch. Keep the same filter on both sides of
        // every check.
        String title1 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        // The expected name title is the message text with "*" appended, so the header cell must
        // carry the asterisk as well.
        if (title1 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.name", locale) + "*")
                        .equals(title1)) {
            // Validation stops at the first mismatch, so the log names only that cell. Later
            // columns are not examined.
            logger.error("match error : " + title1);
            return false;
        }

        String title2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title2 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.face.picture", locale))
                        .equals(title2)) {
            logger.error("match error : " + title2);
            return false;
        }

        String title3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title3 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.face.picture2", locale))
                        .equals(title3)) {
            logger.error("match error : " + title3);
            return false;
        }

        String title4 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title4 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.id", locale))
                        .equals(title4)) {
            logger.error("match error : " + title4);
            return false;
        }

        String title5 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title5 == null
                || !CharMatcher.invisible()
                        .removeFrom(i18nUtil.getMessage("accessCtrl.personGroup", locale))
                        .equals(title5)) {
            logger.error("match error : " + title5);
            return false;
        }

        String title6 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title6 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.gender", locale))
                        .equals(title6)) {
            logger.error("match error : " + title6);
            return false;
        }

        String title7 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title7 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.tel", locale))
                        .equals(title7)) {
            logger.error("match error : " + title7);
            return false;
        }

        String title8 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title8 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.email", locale))
                        .equals(title8)) {
            logger.error("match error : " + title8);
            return false;
        }

        String title9 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title9 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.remark", locale))
                        .equals(title9)) {
            logger.error("match error : " + title9);
            return false;
        }

        String title10 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title10 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.nickName", locale))
                        .equals(title10)) {
            logger.error("match error : " + title10);
            return false;
        }

        String title11 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title11 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.address", locale))
                        .equals(title11)) {
            logger.error("match error : " + title11);
            return false;
        }

        String title12 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title12 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.idType", locale))
                        .equals(title12)) {
            logger.error("match error : " + title12);
            return false;
        }

        String title13 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title13 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.idNumber", locale))
                        .equals(title13)) {
            // The ID number title is logged only after DataMaskingUtil.dataMasking, unlike the
            // neighbouring columns. The car number titles below are handled the same way.
            logger.error("match error : " + DataMaskingUtil.dataMasking(title13));
            return false;
        }

        String title14 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title14 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.birthday", locale))
                        .equals(title14)) {
            logger.error("match error : " + title14);
            return false;
        }

        // The region column sits at index 14, between birthday and company. The titleN numbers
        // after it are one lower than their column index, e.g. title15 is index 15 but the
        // sixteenth column.
        String titleRegion = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleRegion == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.region", locale)).equals(titleRegion)) {
            logger.error("match error : " + titleRegion);
            return false;
        }

        // Index 15. The organisation columns company, department and office take indices 15 to 17.
        String title15 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title15 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.company", locale))
                        .equals(title15)) {
            logger.error("match error : " + title15);
            return false;
        }

        String title16 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title16 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.department", locale))
                        .equals(title16)) {
            logger.error("match error : " + title16);
            return false;
        }

        String title17 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title17 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.office", locale))
                        .equals(title17)) {
            logger.error("match error : " + title17);
            return false;
        }

        // Card number columns 1 to 5 occupy indices 18 to 22, followed by the card duress column
        // at index 23.
        String title18 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title18 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno1", locale))
                        .equals(title18)) {
            logger.error("match error : " + title18);
            return false;
        }

        String title19 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title19 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno2", locale))
                        .equals(title19)) {
            logger.error("match error : " + title19);
            return false;
        }

        String title20 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title20 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno3", locale))
                        .equals(title20)) {
            logger.error("match error : " + title20);
            return false;
        }

        String title21 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title21 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno4", locale))
                        .equals(title21)) {
            logger.error("match error : " + title21);
            return false;
        }

        String title22 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title22 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.cardno5", locale))
                        .equals(title22)) {
            logger.error("match error : " + title22);
            return false;
        }

        String title23 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title23 == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.card.duress", locale))
                        .equals(title23)) {
            logger.error("match error : " + title23);
            return false;
        }

        // The three fingerprint name columns share one message pattern, filled with "1", "2" or
        // "3" by MessageFormat. A literal apostrophe in a localized pattern must be written as two
        // apostrophes. Otherwise MessageFormat treats it as a quote, and the expected title no
        // longer matches the sheet.
        String titleFigerprint1Name = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint1Name == null || !CharMatcher.invisible()
                .removeFrom(MessageFormat.format(i18nUtil.getMessage("ac.person.import.title.figerprint.name", locale),
                        "1")).equals(
                        titleFigerprint1Name)) {
            logger.error("match error : " + titleFigerprint1Name);
            return false;
        }
        String titleFigerprint1 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint1 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint1", locale)).equals(
                        titleFigerprint1)) {
            logger.error("match error : " + titleFigerprint1);
            return false;
        }

        String titleFigerprint2Name = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint2Name == null || !CharMatcher.invisible()
                .removeFrom(MessageFormat.format(i18nUtil.getMessage("ac.person.import.title.figerprint.name", locale),
                        "2")).equals(
                        titleFigerprint2Name)) {
            logger.error("match error : " + titleFigerprint2Name);
            return false;
        }
        String titleFigerprint2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint2", locale)).equals(
                        titleFigerprint2)) {
            logger.error("match error : " + titleFigerprint2);
            return false;
        }
        String titleFigerprint3Name = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint3Name == null || !CharMatcher.invisible()
                .removeFrom(MessageFormat.format(i18nUtil.getMessage("ac.person.import.title.figerprint.name", locale),
                        "3")).equals(
                        titleFigerprint3Name)) {
            logger.error("match error : " + titleFigerprint3Name);
            return false;
        }
        String titleFigerprint3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint3", locale)).equals(
                        titleFigerprint3)) {
            logger.error("match error : " + titleFigerprint3);
            return false;
        }
        // Only fingerprint 3 has a duress column (index 30); fingerprints 1 and 2 do not.
        String titleFigerprint3Duress = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleFigerprint3Duress == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.figerprint3.duress", locale))
                .equals(titleFigerprint3Duress)) {
            logger.error("match error : " + titleFigerprint3Duress);
            return false;
        }

        // The palm vein columns take indices 31 to 34. The combination password column follows at
        // index 35.
        String palmvein1Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein1Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein1", locale))
                        .equals(palmvein1Title)) {
            logger.error("match error : " + palmvein1Title);
            return false;
        }


        String palmvein2Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein2Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein2", locale))
                .equals(palmvein2Title)) {
            logger.error("match error : " + palmvein2Title);
            return false;
        }


        String palmvein3Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein3Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein3", locale))
                .equals(palmvein3Title)) {
            logger.error("match error : " + palmvein3Title);
            return false;
        }


        String palmvein4Title = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (palmvein4Title == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.palmvein4", locale))
                .equals(palmvein4Title)) {
            logger.error("match error : " + palmvein4Title);
            return false;
        }
        String titleCombinationPassword = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (titleCombinationPassword == null
                || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.import.title.combination.password", locale))
                .equals(titleCombinationPassword)) {
            logger.error("match error : " + titleCombinationPassword);
            return false;
        }

        String carNumTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carNumTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carNum", locale)).equals(carNumTitle)) {
            logger.error("match error : " + DataMaskingUtil.dataMasking(carNumTitle));
            return false;
        }

        String carBrandTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carBrandTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carBrand", locale))
                .equals(carBrandTitle)) {
            logger.error("match error : " + carBrandTitle);
            return false;
        }

        String carColorTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carColorTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carColor", locale))
                .equals(carColorTitle)) {
            logger.error("match error : " + carColorTitle);
            return false;
        }

        // Despite the variable name, this column is checked against the vehicleEntranceGroup
        // message. The next column is checked against vehicleEntranceValidity.
        String carParkingSpaceTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carParkingSpaceTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceGroup", locale))
                .equals(carParkingSpaceTitle)) {
            logger.error("match error : " + carParkingSpaceTitle);
            return false;
        }

        String availableParkingSpaceTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceValidity", locale))
                .equals(availableParkingSpaceTitle)) {
            logger.error("match error : " + availableParkingSpaceTitle);
            return false;
        }

        // Vehicle blocks 2 and 3 use the same five message keys as block 1 (indices 36 to 40, 41
        // to 45 and 46 to 50). Only position tells the blocks apart, and any block ordering with
        // the same texts passes.
        String carNumTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carNumTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carNum", locale)).equals(carNumTitle2)) {
            logger.error("match error : " + DataMaskingUtil.dataMasking(carNumTitle2));
            return false;
        }

        String carBrandTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carBrandTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carBrand", locale))
                .equals(carBrandTitle2)) {
            logger.error("match error : " + carBrandTitle2);
            return false;
        }

        String carColorTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carColorTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carColor", locale))
                .equals(carColorTitle2)) {
            logger.error("match error : " + carColorTitle2);
            return false;
        }

        String carParkingSpaceTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carParkingSpaceTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceGroup", locale))
                .equals(carParkingSpaceTitle2)) {
            logger.error("match error : " + carParkingSpaceTitle2);
            return false;
        }

        String availableParkingSpaceTitle2 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle2 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceValidity", locale))
                .equals(availableParkingSpaceTitle2)) {
            logger.error("match error : " + availableParkingSpaceTitle2);
            return false;
        }

        String carNumTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carNumTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carNum", locale)).equals(carNumTitle3)) {
            logger.error("match error : " + DataMaskingUtil.dataMasking(carNumTitle3));
            return false;
        }

        String carBrandTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carBrandTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carBrand", locale))
                .equals(carBrandTitle3)) {
            logger.error("match error : " + carBrandTitle3);
            return false;
        }

        String carColorTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carColorTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicle.carColor", locale))
                .equals(carColorTitle3)) {
            logger.error("match error : " + carColorTitle3);
            return false;
        }

        String carParkingSpaceTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (carParkingSpaceTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceGroup", locale))
                .equals(carParkingSpaceTitle3)) {
            logger.error("match error : " + carParkingSpaceTitle3);
            return false;
        }

        String availableParkingSpaceTitle3 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle3 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.vehicleEntranceValidity", locale))
                .equals(availableParkingSpaceTitle3)) {
            logger.error("match error : " + availableParkingSpaceTitle3);
            return false;
        }

        // Index 51. Room number through the passage rule name take indices 51 to 56. The face
        // comparison group follows at index 57.
        String title24 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title24 == null || !CharMatcher.invisible().removeFrom(i18nUtil.getMessage("ac.person.room.number", locale))
                .equals(title24)) {
            logger.error("match error : " + title24);
            return false;
        }

        String title25 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title25 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.homeowner.ornot", locale)).equals(title25)) {
            logger.error("match error : " + title25);
            return false;
        }

        String title26 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title26 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.access.type", locale)).equals(title26)) {
            logger.error("match error : " + title26);
            return false;
        }

        String title27 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        // The verification start and end time columns are at indices 54 and 55.
        if (title27 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.verification.start.time", locale)).equals(title27)) {
            logger.error("match error : " + title27);
            return false;
        }

        String title28 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title28 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.verification.end.time", locale)).equals(title28)) {
            logger.error("match error : " + title28);
            return false;
        }

        String title29 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (title29 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.passage.rule.name", locale)).equals(title29)) {
            logger.error("match error : " + title29);
            return false;
        }

        String faceComparisonGroupTitle = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (faceComparisonGroupTitle == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.face.comparison.group", locale))
                .equals(faceComparisonGroupTitle)) {
            logger.error("match error : " + faceComparisonGroupTitle);
            return false;
        }

        // Index 58, the last checked column. It uses a different key from the
        // vehicleEntranceValidity columns in the three vehicle blocks.
        String availableParkingSpaceTitle4 = CharMatcher.invisible().removeFrom(StringUtils.trim(titleContent[i++]));
        if (availableParkingSpaceTitle4 == null || !CharMatcher.invisible()
                .removeFrom(i18nUtil.getMessage("ac.person.import.title.available.parking.spaces", locale))
                .equals(availableParkingSpaceTitle4)) {
            logger.error("match error : " + availableParkingSpaceTitle4);
            return false;
        }
        // Reached only after all 59 positions matched in order.
        return true;
    }
}
