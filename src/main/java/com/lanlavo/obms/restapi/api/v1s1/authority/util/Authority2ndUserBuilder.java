/*
 * Turns one person-device relation into the user sent to a second-protocol device, with no state
 * kept between calls. It first decides between nothing, delete, an error-only record, add and
 * update, from whether the person has doors and whether the device holds the user. For add or
 * update it fills the record. It then compares the person's cards with the snapshot's card numbers
 * to get add, update and delete entries, copies fingerprints and palm veins, and adds, updates or
 * deletes the face by the snapshot's face flag.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.util;

import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.IssueErrorCode;
import com.lanlavo.common.util.DeviceUtil;
import com.lanlavo.common.util.PasswordUtil;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.device.domain.DeviceTimezone;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonRelation;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonSnapshot;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserFace;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserFingerPrint;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserHandPrint;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.springframework.util.CollectionUtils;

/**
 * Builds a person's user for a second-protocol device. The device keeps a user record with the doors, and each
 * credential apart. A person with doors is added, or updated when the device already had it (a snapshot or a
 * failure record exists); a person without doors is deleted from a device that had it, and needs nothing
 * otherwise (null). On a video intercom a person without a room (sipId) is only reported, with
 * NOT_SET_ROOM_VTO_DEVICE in the user record's error code.
 */
public final class Authority2ndUserBuilder {

    private Authority2ndUserBuilder() {
    }

    public static Authority2ndUser makeUpAuthorize2ndUser(AuthorityPersonRelation userDeviceInfo) {
        Person person = userDeviceInfo.getPerson();
        AuthorityPersonSnapshot snapshot = userDeviceInfo.getPersonSnapshot();
        // A failure record alone also counts, so a person whose last issue failed is sent as
        // UPDATE or DELETE rather than ADD or nothing.
        boolean deviceHasUser = snapshot != null || userDeviceInfo.getFailureRecord() != null;
        // Plain doors or per-door MultiTimeSections are each enough; both lists must be non-null
        // here.
        boolean hasDoors = !userDeviceInfo.getDoors().isEmpty() || !userDeviceInfo.getMultiTimeSections().isEmpty();
        if (!hasDoors && !deviceHasUser) {
            // Callers must expect null and send nothing for this person.
            return null;
        }
        Authority2ndUser user = new Authority2ndUser();
        user.setUserId(userDeviceInfo.getPersonId());
        Authority2ndUserInfo userInfo = new Authority2ndUserInfo();
        userInfo.setUserId(userDeviceInfo.getPersonId());
        userInfo.setDoorNum(userDeviceInfo.getDoorNum());
        user.setUserInfo(userInfo);
        if (!hasDoors) {
            // Deleting the user removes its credentials on the device as well.
            userInfo.setOperate(AuthorityOperateType.DELETE.getType());
            return user;
        }
        // Comes after the delete branch, so a delete ignores sipId. The error-only user has no
        // operate set and no credentials.
        if (DeviceUtil.isVTODevice(userDeviceInfo.getDevice()) && StringUtil.isEmpty(person.getSipId())) {
            userInfo.setErrorCode(IssueErrorCode.NOT_SET_ROOM_VTO_DEVICE.getPlatformErrorCode().getCodeStr());
            return user;
        }
        int operate = deviceHasUser ? AuthorityOperateType.UPDATE.getType() : AuthorityOperateType.ADD.getType();
        // accessState "1" freezes the user record and, through buildCard, every card.
        int status = "1".equals(person.getAccessState()) ? Constants.CARD_STATUS_FROZEN : TrueFalse.FALSE.getIntCode();
        // Chinese name when the server's default locale language ends in "zh", English name
        // otherwise; the device's settings play no part.
        String userName = Locale.getDefault().getLanguage().endsWith("zh") ? person.getZhName() : person.getEnName();
        userInfo.setOperate(operate);
        // Apostrophes become spaces, so O'Neil is sent as O Neil; a null name is sent as the empty
        // string.
        userInfo.setUserName(userName != null ? userName.replaceAll("'", " ") : "");
        userInfo.setUserType(PersonType.getAccess1ndCardType(person.getAccessType(), 0));
        userInfo.setUserStatus(status);
        userInfo.setPassWord(StringUtil.isEmpty(person.getCombinationPassword()) ? ""
                : PasswordUtil.getRSADeryptPassword(person.getCombinationPassword(), Constants.PERSON_KEY_TYPE));
        userInfo.setDoors(userDeviceInfo.getDoors());
        userInfo.setTimeSections(userDeviceInfo.getTimeSections());
        userInfo.setSpecialDaysSchedules(new ArrayList<>(userDeviceInfo.getSpecialDaysSchedules()));
        userInfo.setMultiTimeSections(userDeviceInfo.getMultiTimeSections());
        userInfo.setFloors(userDeviceInfo.getFloors());
        userInfo.setUserTime(person.getGuestUseTimes() != null ? person.getGuestUseTimes() : 0);
        userInfo.setAuthority(person.getAllowLoginDevice() != null ? person.getAllowLoginDevice() : 0);
        DeviceTimezone timezone = userDeviceInfo.getDeviceTimezone();
        userInfo.setValidBeginTime(toDeviceTime(person.getStartTimeUTC(), timezone));
        userInfo.setValidEndTime(toDeviceTime(person.getEndTimeUTC(), timezone));

        // Cards: the person's cards are added or updated, those the device had and the person lost are deleted.
        List<String> snapshotCardNos = snapshot == null || StringUtil.isEmpty(snapshot.getCardNos()) ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(snapshot.getCardNos().split(",")));
        List<Authority2ndUserCard> cardList = new ArrayList<>();
        List<String> cardNos = new ArrayList<>();
        if (person.getCards() != null) {
            for (Card card : person.getCards()) {
                cardNos.add(card.getCardNo());
                // Each card's type follows its own duress flag, and a card already in the snapshot
                // is an UPDATE.
                cardList.add(buildCard(userDeviceInfo.getPersonId(), card.getCardNo(),
                        PersonType.getAccess1ndCardType(person.getAccessType(), card.getDuressFlag()), status,
                        snapshotCardNos.contains(card.getCardNo()) ? AuthorityOperateType.UPDATE.getType()
                                : AuthorityOperateType.ADD.getType()));
            }
        }
        // Example: with snapshot A1,B2 and person cards B2,C3, the list is [DELETE A1, UPDATE B2,
        // ADD C3]. Inserting at 0 puts deletes first, in reverse snapshot order. Deleted cards go
        // out with the NORMAL type.
        for (String cardNo : snapshotCardNos) {
            if (!cardNos.contains(cardNo)) {
                cardList.add(0, buildCard(userDeviceInfo.getPersonId(), cardNo, PersonType.NORMAL.getCardType(), status,
                        AuthorityOperateType.DELETE.getType()));
            }
        }
        user.setCardList(cardList);

        // With no fingerprints no fingerprint object is sent, whatever the device holds; palm
        // veins below work the same way.
        if (!CollectionUtils.isEmpty(person.getFingerprints())) {
            Authority2ndUserFingerPrint fingerPrint = new Authority2ndUserFingerPrint();
            fingerPrint.setUserId(userDeviceInfo.getPersonId());
            fingerPrint.setOperate(operate);
            List<String> fingerPrints = new ArrayList<>();
            for (int i = 0; i < person.getFingerprints().size(); i++) {
                Fingerprint fingerprint = person.getFingerprints().get(i);
                fingerPrints.add(fingerprint.getFingerprint());
                // Comparing from Integer.valueOf(1) treats a null duress flag as not duress.
                if (Integer.valueOf(1).equals(fingerprint.getDuressFlag())) {
                    fingerPrint.setDuressIndex(i + 1);
                }
            }
            fingerPrint.setFingerPrints(fingerPrints);
            user.setFingerPrint(fingerPrint);
        }
        if (!CollectionUtils.isEmpty(person.getPalmVeins())) {
            Authority2ndUserHandPrint handPrint = new Authority2ndUserHandPrint();
            handPrint.setUserId(userDeviceInfo.getPersonId());
            handPrint.setOperate(operate);
            List<String> handPrints = new ArrayList<>();
            for (PalmVein palmVein : person.getPalmVeins()) {
                handPrints.add(palmVein.getFeature());
            }
            handPrint.setHandPrints(handPrints);
            user.setHandPrint(handPrint);
        }
        // The snapshot's hasFace must equal TrueFalse.TRUE's string code; no snapshot means the
        // device has no face.
        boolean deviceHasFace = snapshot != null && TrueFalse.TRUE.getStrCode().equals(snapshot.getHasFace());
        if (!CollectionUtils.isEmpty(person.getFacePictures()) || deviceHasFace) {
            Authority2ndUserFace face = new Authority2ndUserFace();
            face.setUserId(userDeviceInfo.getPersonId());
            if (CollectionUtils.isEmpty(person.getFacePictures())) {
                // The device had a face and the person now has none, so only the delete is sent,
                // without faceDatas.
                face.setOperate(AuthorityOperateType.DELETE.getType());
            } else {
                // Only the first picture is sent, as a URL on this server.
                face.setOperate(deviceHasFace ? AuthorityOperateType.UPDATE.getType() : AuthorityOperateType.ADD.getType());
                // The stored picture path follows the port, and AT_TOKEN goes as the token query
                // parameter.
                face.setFaceDatas(List.of("http://" + Constants.CENTER_IP + ":" + Constants.CENTER_TOMCAT_PORT + "/"
                        + person.getFacePictures().get(0).getFacePicture() + "?token="
                        + com.lanlavo.commons.constants.Constants.AT_TOKEN));
            }
            user.setFace(face);
        }
        return user;
    }

    /**
     * Every card takes the user record's status, so freezing the person freezes all its cards.
     */
    private static Authority2ndUserCard buildCard(String userId, String cardNo, int cardType, int cardStatus, int operate) {
        Authority2ndUserCard card = new Authority2ndUserCard();
        card.setUserId(userId);
        card.setCardNo(cardNo);
        card.setCardType(cardType);
        card.setCardStatus(cardStatus);
        card.setOperate(operate);
        return card;
    }

    /**
     * Epoch milliseconds are cut to whole seconds before formatting, so 1700000000123 ms becomes
     * 1700000000 s. Without a timezone, DateUtil gets null offset and DST values. A null time
     * stays null.
     */
    private static String toDeviceTime(Long utcMillis, DeviceTimezone timezone) {
        if (utcMillis == null) {
            return null;
        }
        if (timezone == null) {
            return DateUtil.convertTimestamp2String(utcMillis / 1000, null, null, null, null, null, null);
        }
        return DateUtil.convertTimestamp2String(utcMillis / 1000, timezone.getTimezoneOffset(), timezone.getDstType(),
                timezone.getDstBeginDate(), timezone.getDstBeginTime(), timezone.getDstEndDate(), timezone.getDstEndTime());
    }
}
