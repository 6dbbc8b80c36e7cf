/*
 * Builds the payload that pushes one person's access rights to one device: cards, a face record
 * and an unlocking password, each tagged with an add, update or delete operation.
 * makeUpAuthorize1stUser calls buildCardList, buildFace and buildUnlockingPwd. Each of these
 * compares what the person should have now with the snapshot of what was sent before and with the
 * record of earlier failures. validateCardOrRoom then strips items that cannot go out and records
 * error codes in their place. buildCard fills each card's doors, time sections, fingerprints and
 * validity window, the last through setDeviceTime. setDeviceTime may also correct and save the
 * device's daylight-saving settings.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.util;

import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.IssueErrorCode;
import com.lanlavo.common.enums.AuthorizeFaceType;
import com.lanlavo.common.enums.AuthorizeOperType;
import com.lanlavo.common.util.PasswordUtil;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.config.dao.TimezoneDao;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.device.dao.DeviceTimezoneDao;
import com.lanlavo.obms.device.domain.Device;
import com.lanlavo.obms.device.domain.DeviceTimezone;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.interfaces.request.accesscontrol.publicpassword.PublicPasswordParam;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonRelation;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonSnapshot;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserFace;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class Authority1stUserBuilder {

    /**
     * Both DAOs are fetched from the Spring context once, when this class is first initialized, so
     * the context must exist before the first call; only setDeviceTime uses them.
     */
    private static TimezoneDao timezoneDao = SpringContextUtils.getBean(TimezoneDao.class);
    private static DeviceTimezoneDao deviceTimezoneDao = SpringContextUtils.getBean(DeviceTimezoneDao.class);

    /**
     * The three build steps do not depend on one another. Validation must run after them because
     * it edits their results. Callers must accept a null return, meaning there is nothing to send
     * and no error to report.
     */
    public static Authority1stUser makeUpAuthorize1stUser(AuthorityPersonRelation userDeviceInfo) {

        // cards
        List<Authority1stUserCard> cardList = buildCardList(userDeviceInfo);

        // face
        Authority1stUserFace face = buildFace(userDeviceInfo);

        // unlockingPassword
        PublicPasswordParam unlockingPwd = buildUnlockingPwd(userDeviceInfo);

        Authority1stUser user = new Authority1stUser();
        user.setUserId(userDeviceInfo.getPersonId());
        user.setCardList(cardList);
        user.setFace(face);
        user.setUnlockingPwd(unlockingPwd);

        // 验证1型门号的下发是否合法
        // 下门号或时段下发，但未设置卡号，下发卡号失败
        validateCardOrRoom(user, userDeviceInfo);

        // This check has to follow validation, which may clear the cards or the face while setting
        // error codes. A user that carries only error codes is still returned so those errors
        // reach the caller.
        if (CollectionUtils.isEmpty(user.getCardList()) && user.getFace() == null && user.getUnlockingPwd() == null
                && StringUtils.isEmpty(user.getCardErrors()) && StringUtils.isEmpty(user.getCombinationPasswordErrorCode())
                && StringUtils.isEmpty(user.getFingerprintErrorCode()) && StringUtils.isEmpty(user.getFaceErrorCode())) {
            return null;
        }

        return user;
    }


    /**
     * 验证卡号或房号是否能下发
     *
     * @param user 用户信息
     * @param userDeviceInfo 人员、设备信息
     */
    private static void validateCardOrRoom(Authority1stUser user, AuthorityPersonRelation userDeviceInfo) {
        // Checks apply only when the person is granted doors or multi time sections; otherwise the
        // built items are left exactly as the build methods produced them.
        if (!CollectionUtils.isEmpty(userDeviceInfo.getDoors()) || !CollectionUtils.isEmpty(userDeviceInfo.getMultiTimeSections())) {
            List<Authority1stUserCard> cardList = user.getCardList();
            Authority1stUserFace face = user.getFace();
            Person person = userDeviceInfo.getPerson();
            Device device = userDeviceInfo.getDevice();
            // vto设备
            if (device != null && device.getCategory() == 21) {
                // The person has no card, so credentials that ride on a card cannot be issued, and
                // each one present gets NOT_SET_CARD_1ST_DEVICE. The card list is not touched, so
                // deletions of previously issued cards still go out.
                if (CollectionUtils.isEmpty(person.getCards())) {
                    if (person.getFingerprintNum() > 0 && userDeviceInfo.getAccessControlUnit() != null
                            && userDeviceInfo.getAccessControlUnit().getFingerPrintAuth() != null
                            && userDeviceInfo.getAccessControlUnit().getFingerPrintAuth() == 1) {
                        user.setFingerprintErrorCode(IssueErrorCode.NOT_SET_CARD_1ST_DEVICE.getPlatformErrorCode().getCodeStr());
                    }

                    if (face != null) {
                        user.setFace(null);
                        user.setFaceErrorCode(IssueErrorCode.NOT_SET_CARD_1ST_DEVICE.getPlatformErrorCode().getCodeStr());
                    }
                } else if (StringUtils.isEmpty(person.getSipId()) && userDeviceInfo.getPersonSnapshot() == null) {
                    if (!CollectionUtils.isEmpty(cardList)) {
                        List<String> cardErrorInfo = new ArrayList<>();
                        for (Authority1stUserCard card : cardList) {
                            // Each card becomes "cardNo#code", joined with commas; cards 130 and
                            // 131 give "130#c,131#c", the same shape buildCardList later parses
                            // from the failure record.
                            cardErrorInfo.add(card.getCardNo() + "#" +
                                    IssueErrorCode.NOT_SET_ROOM_VTO_DEVICE.getPlatformErrorCode().getCodeStr());
                        }
                        user.setCardList(null);
                        user.setCardErrors(EnhancedStringUtils.makeUp(",", cardErrorInfo));
                    }
                    if (person.getFingerprintNum() > 0 && userDeviceInfo.getAccessControlUnit() != null
                            && userDeviceInfo.getAccessControlUnit().getFingerPrintAuth() != null
                            && userDeviceInfo.getAccessControlUnit().getFingerPrintAuth() == 1) {
                        user.setFingerprintErrorCode(IssueErrorCode.NOT_SET_ROOM_VTO_DEVICE.getPlatformErrorCode().getCodeStr());
                    }

                    if (face != null) {
                        user.setFace(null);
                        user.setFaceErrorCode(IssueErrorCode.NOT_SET_ROOM_VTO_DEVICE.getPlatformErrorCode().getCodeStr());
                    }
                }
            } else {
                // On any other device, or with no device, a person without cards gets
                // NOT_SET_CARD_1ST_DEVICE for the combination password, the fingerprints and the
                // face, and the face is dropped.
                if (CollectionUtils.isEmpty(person.getCards())) {
                    if (!StringUtils.isEmpty(person.getCombinationPassword())) {
                        user.setCombinationPasswordErrorCode(IssueErrorCode.NOT_SET_CARD_1ST_DEVICE.getPlatformErrorCode().getCodeStr());
                    }
                    // Type "3" is excluded to match buildCard, which sends no fingerprints to
                    // category 8 devices of that type. A null device raises no fingerprint error.
                    if (person.getFingerprintNum() > 0 && device != null && !"3".equals(device.getType())) {
                        user.setFingerprintErrorCode(IssueErrorCode.NOT_SET_CARD_1ST_DEVICE.getPlatformErrorCode().getCodeStr());
                    }
                    if (face != null) {
                        user.setFace(null);
                        user.setFaceErrorCode(IssueErrorCode.NOT_SET_CARD_1ST_DEVICE.getPlatformErrorCode().getCodeStr());
                    }
                }
            }
        }
    }


    /**
     * 制作1型卡信息
     *
     * @param userDeviceInfo 人员、设备信息
     * @return 一个人员的1型卡
     */
    private static List<Authority1stUserCard> buildCardList(AuthorityPersonRelation userDeviceInfo) {
        Person person = userDeviceInfo.getPerson();
        Device device = userDeviceInfo.getDevice();
        DeviceTimezone deviceTimezone = userDeviceInfo.getDeviceTimezone();

        // Keying by card number collapses duplicates, and for category 21 a later card with the
        // same number replaces the earlier one. It also makes the membership tests below
        // constant-time.
        Map<String, Card> cards = new HashMap<>();//map更方便根据cardNo判断
        Map<String, Card> delCards = new HashMap<>();//已使用卡中，要删除的卡，及下发失败需要删除的卡
        List<Authority1stUserCard> cardList = new ArrayList<>();

        // Delete-only path: a category 21 device whose person has lost the sipId but had data
        // issued before gets every previously issued card removed and nothing added.
        if (device != null && 21 == device.getCategory() &&
                StringUtil.isEmpty(person.getSipId()) && null != userDeviceInfo.getPersonSnapshot()) {//未关联房号，且之前下发过，走删除流程
            AuthorityPersonSnapshot personSnapshot = userDeviceInfo.getPersonSnapshot();
            if (personSnapshot != null && !StringUtils.isEmpty(personSnapshot.getCardNos())) {
                // Snapshot card numbers are comma-separated. The rebuilt cards carry only the
                // number with main and duress flags at 0, so buildCard attaches no fingerprints to
                // these deletions.
                String[] dbCardNos = personSnapshot.getCardNos().split(",");
                for (String dbCardNo : dbCardNos) {
                    Card dbCard = new Card();
                    dbCard.setPersonId(userDeviceInfo.getPersonId());
                    dbCard.setCardNo(dbCardNo);
                    dbCard.setMainFlag(0);
                    dbCard.setDuressFlag(0);

                    Authority1stUserCard userCard = buildCard(person, dbCard, userDeviceInfo, AuthorityOperateType.DELETE.getType(), deviceTimezone);
                    cardList.add(userCard);
                }
            }

            AuthorityFailureRecord personFailRecord = userDeviceInfo.getFailureRecord();
            if (personFailRecord != null && !StringUtils.isEmpty(personFailRecord.getCardErrors())) {
                // 130#0,129#0
                String[] cardNoErrorCodes = personFailRecord.getCardErrors().split(",");

                // Cards whose last issue failed are taken out of the delete list. Example:
                // snapshot "128,129" and errors "129#0" leave only 128 to delete.
                for (String cardNoErrorCode : cardNoErrorCodes) {//之前下发失败的卡，不用下发或删除
                    String failCardNo = cardNoErrorCode.split("#")[0];
                    Iterator<Authority1stUserCard> iterator = cardList.iterator();
                    while (iterator.hasNext()) {
                        Authority1stUserCard card = iterator.next();
                        if (failCardNo.equals(card.getCardNo())) {
                            iterator.remove();
                        }
                    }
                }
            }
        } else {
            // Cards are sent only when doors or multi time sections are granted. Otherwise the map
            // stays empty and every earlier card falls into deletion below.
            if (!CollectionUtils.isEmpty(userDeviceInfo.getDoors()) || !CollectionUtils.isEmpty(userDeviceInfo.getMultiTimeSections())) {//下发门号或时段，则需要下发卡
                if (!CollectionUtils.isEmpty(person.getCards())) {
                    // vto设备下发全部卡，其他设备只下发第一张卡
                    if (device != null && device.getCategory() == 21) {
                        for (Card card : person.getCards()) {
                            cards.put(card.getCardNo(), card);
                        }
                    } else if (!CollectionUtils.isEmpty(person.getCards())) {
                        Card firstCard = person.getCards().get(0);
                        if (firstCard != null) {
                            cards.put(firstCard.getCardNo(), firstCard);
                        }
                    }
                }
            }
            List<String> dbCardNoList = new ArrayList<>();//之前下发成功的卡
            AuthorityPersonSnapshot personSnapshot = userDeviceInfo.getPersonSnapshot();
            if (personSnapshot != null && !StringUtils.isEmpty(personSnapshot.getCardNos())) {
                String[] dbCardNos = personSnapshot.getCardNos().split(",");
                for (String dbCardNo : dbCardNos) {
                    dbCardNoList.add(dbCardNo);
                    // A card that was issued before but is no longer wanted is scheduled for
                    // deletion.
                    if (!cards.containsKey(dbCardNo)) {//走删除流程
                        Card dbCard = new Card();
                        dbCard.setPersonId(userDeviceInfo.getPersonId());
                        dbCard.setCardNo(dbCardNo);
                        dbCard.setMainFlag(0);
                        dbCard.setDuressFlag(0);
                        delCards.put(dbCardNo, dbCard);
                    }
                }
            }

            AuthorityFailureRecord personFailRecord = userDeviceInfo.getFailureRecord();
            List<String> failCardNoList = new ArrayList<>();
            if (personFailRecord != null && !StringUtils.isEmpty(personFailRecord.getCardErrors())) {
                // failureRecord.getCardErrors(): 130#0,129#0
                String[] cardNoErrorCodes = personFailRecord.getCardErrors().split(",");
                for (String cardNoErrorCode : cardNoErrorCodes) {
                    // Only the part before "#" is used, so "130#0" yields card 130 and the error
                    // code is ignored here.
                    String failCardNo = cardNoErrorCode.split("#")[0];

                    failCardNoList.add(failCardNo);
                    // A failed card that is neither wanted nor already scheduled for deletion is
                    // deleted too, which clears whatever partial state the failure left. The
                    // delCards map prevents a second delete of the same number.
                    if (!cards.containsKey(failCardNo) && !delCards.containsKey(failCardNo)) {//走删除流程
                        Card failCard = new Card();
                        failCard.setPersonId(userDeviceInfo.getPersonId());
                        failCard.setCardNo(failCardNo);
                        failCard.setMainFlag(0);
                        failCard.setDuressFlag(0);
                        delCards.put(failCardNo, failCard);
                    }
                }
            }
            List<Authority1stUserCard> addCardList = new ArrayList<>();//新增的卡，最后下发
            Authority1stUserCard updateWithDuressCard = null;
            // Output order is deletions, then ordinary updates, then the held-back duress update,
            // then additions, so freed entries and changed cards are settled before new cards
            // arrive. delCards is a HashMap, so the deletions themselves come out in no fixed
            // order.
            for (Card delCard : delCards.values()) {
                Authority1stUserCard userCard = buildCard(person, delCard, userDeviceInfo, AuthorityOperateType.DELETE.getType(), deviceTimezone);
                cardList.add(userCard);
            }
            for (Card card : cards.values()) {
                //该卡号是否之前已下发成功
                boolean personSnapshotHasCard = dbCardNoList.contains(card.getCardNo());
                //该卡号是否下发失败
                boolean personCardHasFailed = failCardNoList.contains(card.getCardNo());
                // Either condition alone counts as already on the device. Snapshot yes and failed
                // no gives UPDATE; neither gives ADD; both together also gives ADD; failed but not
                // in the snapshot gives UPDATE.
                boolean deviceHasThisCard = (personSnapshotHasCard && !personCardHasFailed)//下发成功
                        || (!personSnapshotHasCard && personCardHasFailed);//下发失败需要删除 再添加
                int operate = !deviceHasThisCard ? AuthorizeOperType.ADD.getType() : AuthorizeOperType.UPDATE.getType();

                Authority1stUserCard userCard = buildCard(person, card, userDeviceInfo, operate, deviceTimezone);
                // A duress-typed update is kept aside and appended after the other updates. Only
                // the last such card found is kept.
                if (operate == AuthorityOperateType.UPDATE.getType()) {
                    if (userCard.getCardType() == PersonType.DURESS.getCardType()) {
                        updateWithDuressCard = userCard;
                    } else {
                        cardList.add(userCard);
                    }
                } else {
                    addCardList.add(userCard);
                }
            }

            //若有主卡被胁迫，则最后 更新此主卡为胁迫卡
            if (updateWithDuressCard != null) {
                cardList.add(updateWithDuressCard);
            }
            // 将更新的卡下发完后，再下新增的卡
            cardList.addAll(addCardList);
        }

        return cardList;
    }


    /**
     * 制作1型人员卡信息
     *
     * @param person 人员基本信息，如name
     * @param card 具体卡信息
     * @param userDeviceInfo 用户目前下属设备及设置，如doorNum
     * @param operate 操作类型，如添加
     * @param deviceTimezone 设备-时区
     * @return 需要下发到设备的人员卡
     */
    private static Authority1stUserCard buildCard(Person person, Card card,
                                                  AuthorityPersonRelation userDeviceInfo,
                                                  int operate,
                                                  DeviceTimezone deviceTimezone) {
        Device device = userDeviceInfo.getDevice();

        // subUserId is always sent empty.
        String userId;
        String subUserId = "";

        // Category 21 devices identify the user by sipId, which is empty when no room is linked;
        // other devices use the person id.
        if (device != null && device.getCategory() == 21) {
            userId = person.getSipId();
        } else {
            userId = person.getPersonId();
        }

        Locale locale = Locale.getDefault();
        // The name language follows the JVM default locale, not the request. Apostrophes become
        // spaces, and a missing name becomes "".
        String cardName = locale != null && locale.getLanguage().endsWith("zh") ? person.getZhName() : person.getEnName();
        cardName = cardName != null ? cardName.replaceAll("'", " ") : "";

        Authority1stUserCard userCard = new Authority1stUserCard();

        userCard.setUserId(userId);
        userCard.setSubUserId(subUserId);
        userCard.setCardNo(card.getCardNo());
        // An access state of "1" marks the card frozen; any other value, including null, gives the
        // FALSE code.
        userCard.setCardStatus(!"1".equals(person.getAccessState()) ?
                TrueFalse.FALSE.getIntCode() : Constants.CARD_STATUS_FROZEN);
        // The card type comes from the person's access type together with this card's duress flag.
        // The rebuilt delete cards use a duress flag of 0.
        userCard.setCardType(PersonType.getAccess1ndCardType(person.getAccessType(), card.getDuressFlag()));
        // The combination password is decrypted and sent only to a known device outside category
        // 21. A null device or an empty password sends "".
        userCard.setPassWord(device != null && device.getCategory() != 21
                && !StringUtils.isEmpty(person.getCombinationPassword()) ?
                PasswordUtil.getRSADeryptPassword(person.getCombinationPassword(), Constants.PERSON_KEY_TYPE) : "");
        userCard.setCardName(cardName);
        userCard.setUserTime(person.getGuestUseTimes() != null ? person.getGuestUseTimes().intValue() : 0);

        //最终作用到设备上的门
        if (userDeviceInfo.getFirstEnterDoors().isEmpty()) {//有直接权限的门
            userCard.setDoorNum(userDeviceInfo.getDoorNum());
            userCard.setDoors(userDeviceInfo.getDoors());
            userCard.setTimeSectionNum(userDeviceInfo.getTimeSections().size());
            userCard.setTimeSections(userDeviceInfo.getTimeSections());
        } else {//跨区首开门集合不为空，覆盖
            userCard.setDoorNum(userDeviceInfo.getFirstEnterDoors().size());
            userCard.setDoors(userDeviceInfo.getFirstEnterDoors());
            userCard.setTimeSectionNum(userDeviceInfo.getFirstEnterTimeSections().size());
            userCard.setTimeSections(userDeviceInfo.getFirstEnterTimeSections());
        }

        setDeviceTime(userCard, deviceTimezone, person);

        // The first-enter flag is derived from the same list that chose the doors above, so the
        // two always agree.
        userCard.setFirstEnter(!userDeviceInfo.getFirstEnterDoors().isEmpty());
        userCard.setRepeatEnterRouteNum(userDeviceInfo.getRepeatEnterRoutes().size());
        userCard.setRepeatEnterRoutes(userDeviceInfo.getRepeatEnterRoutes());
        userCard.setRepeatEnterRouteTimeout(userDeviceInfo.getRepeatEnterRouteTimeOut());

        int duressFingerPrintIndex = 0;
        List<String> fingerPrints = new ArrayList<>();
        // Fingerprints go only with a main card on add or update. Deletes and non-main cards carry
        // an empty list and an index of 0.
        if (card.getMainFlag() != null && card.getMainFlag() == 1) {// 是否是主卡
            if (operate == AuthorizeOperType.ADD.getType() || operate == AuthorizeOperType.UPDATE.getType()) {// 人员的状况（新增、更新）
                //设置指纹和胁迫指纹
                List<Fingerprint> mainFingerPrints = person.getFingerprints();
                if (!CollectionUtils.isEmpty(mainFingerPrints)) {
                    for (int i = 0; i < mainFingerPrints.size(); i++) {
                        Fingerprint fingerPrint = mainFingerPrints.get(i);
                        // The index is 1-based and keeps the last duress fingerprint found. With
                        // fingerprints [normal, duress, normal] it is 2, and 0 means none.
                        if (fingerPrint.getDuressFlag() == 1) {
                            duressFingerPrintIndex = i + 1;
                        }

                        fingerPrints.add(fingerPrint.getFingerprint());
                    }
                }

                // On category 8 devices of type "3", both the list and the index are cleared, so
                // the count below becomes 0.
                if (device != null && device.getCategory() == 8) {//一型设备
                    if ("3".equals(device.getType())) {//门禁平板Android
                        //不下发胁迫指纹
                        duressFingerPrintIndex = 0;
                        //不下发指纹
                        fingerPrints.clear();
                    }
                } else if (device != null && device.getCategory() == 21) {//vto未开启指纹认证时不下发指纹
                    // A category 21 device gets fingerprints only when the unit exists and
                    // fingerprint auth is exactly 1; a missing unit or any other value clears
                    // them.
                    if (userDeviceInfo.getAccessControlUnit() == null
                            || userDeviceInfo.getAccessControlUnit().getFingerPrintAuth() == null
                            || userDeviceInfo.getAccessControlUnit().getFingerPrintAuth() != 1) {
                        //不下发胁迫指纹
                        duressFingerPrintIndex = 0;
                        //不下发指纹
                        fingerPrints.clear();
                    }

                }
            }
        }
        userCard.setDuressFingerPrintIndex(duressFingerPrintIndex);
        // The count is taken from the list after filtering, so it always matches what is sent.
        userCard.setFingerPrintNum(fingerPrints.size());
        userCard.setFingerPrints(fingerPrints);

        userCard.setOperate(operate);

        return userCard;
    }


    /**
     * Returns a face for category 8 devices of type "3" or "6" and for category 21 devices, or
     * null when no face is to be sent. The operation follows the same snapshot and failure logic
     * as cards.
     */
    private static Authority1stUserFace buildFace(AuthorityPersonRelation userDeviceInfo) {
        Device device = userDeviceInfo.getDevice();
        Person person = userDeviceInfo.getPerson();

        Authority1stUserFace face = new Authority1stUserFace();

        // Same delete-only condition as buildCardList. Only the user id and DELETE are set, with
        // no picture or validity times.
        if (device != null && 21 == device.getCategory()
                && StringUtil.isEmpty(person.getSipId()) && null != userDeviceInfo.getPersonSnapshot()) {
            face.setUserId(userDeviceInfo.getPersonId());
            face.setOperate(AuthorityOperateType.DELETE.getType());

            return face;
        }

        if (device != null &&
                ((8 == device.getCategory() && ("3".equals(device.getType()) || "6".equals(device.getType())))//一型门禁平板下发人脸
                        || 21 == device.getCategory())//vto下发人脸
        ) {
            //下发人员相应的人脸信息
            DeviceTimezone deviceTimezone = userDeviceInfo.getDeviceTimezone();

            List<String> faceDatas = new ArrayList<>();

            int operate;

            AuthorityPersonSnapshot personSnapshot = userDeviceInfo.getPersonSnapshot();
            // The snapshot counts as having a face only when its hasFace equals the TRUE string
            // code. Any failure record with a face error code counts as an earlier failure.
            boolean personSnapshotHasFace = personSnapshot != null && personSnapshot.getHasFace().equals(TrueFalse.TRUE.getStrCode());
            AuthorityFailureRecord personFailRecord = userDeviceInfo.getFailureRecord();
            boolean personFaceHasFailed = personFailRecord != null && !StringUtils.isEmpty(personFailRecord.getFaceErrorCode());

            // Only the first face picture is sent, so extra pictures are ignored.
            if ((!CollectionUtils.isEmpty(userDeviceInfo.getDoors()) || !CollectionUtils.isEmpty(userDeviceInfo.getMultiTimeSections()))
                    && !CollectionUtils.isEmpty(person.getFacePictures())) {//下发门号或时段 且有人脸 需要下发 有之前记录且之前下发成功走更新，若之前下发失败或没有 走添加
                String facePicPath = person.getFacePictures().get(0).getFacePicture();

                // The device downloads the picture over HTTP from the configured centre IP and
                // port. The path is appended after "/" and the token is added as a query
                // parameter.
                String httpPath = "http://" + Constants.CENTER_IP + ":" + Constants.CENTER_TOMCAT_PORT + "/";
                String atToken = com.lanlavo.commons.constants.Constants.AT_TOKEN;
                String faceIssuePath = httpPath + facePicPath + "?token=" + atToken;
                faceDatas.add(faceIssuePath);

                // The same rule as for cards: exactly one of "in snapshot" or "failed before"
                // means update, and otherwise add.
                boolean deviceHasThisFace = (personSnapshotHasFace && !personFaceHasFailed)//下发成功
                        || (!personSnapshotHasFace && personFaceHasFailed);//下发失败需要删除 再添加
                operate = !deviceHasThisFace ? AuthorizeOperType.ADD.getType() : AuthorizeOperType.UPDATE.getType();
            } else {
                // With no face to send and none sent or attempted before, there is nothing to
                // delete, so null is returned.
                if (!personSnapshotHasFace && !personFaceHasFailed) {
                    return null;
                }

                operate = AuthorityOperateType.DELETE.getType();
            }

            Locale locale = Locale.getDefault();
            String userName = locale != null && locale.getLanguage().endsWith("zh") ? person.getZhName() : person.getEnName();
            userName = userName != null ? userName.replaceAll("'", " ") : "";
            List<String> roomNos = new ArrayList<>();
            // A room number is sent only for category 21 devices with a sipId. Other devices get a
            // room count of 0 and an empty list.
            if (device.getCategory() == 21 &&
                    !StringUtils.isEmpty(person.getSipId())) {//vto是否关联房号
                roomNos.add(person.getSipId());
            }
            face.setRoomNum(roomNos.size());
            face.setRoomNos(roomNos);
            face.setUserId(person.getPersonId());
            face.setUserName(userName);
            face.setFaceType(AuthorizeFaceType.FACE_PHOTO.getType());
            face.setFaceNum(faceDatas.size());
            face.setFaceDatas(faceDatas);
            face.setOperate(operate);

            String offset = null;
            Integer dstType = null;
            String dstBeginDate = null;
            String dstBeginTime = null;
            String dstEndDate = null;
            String dstEndTime = null;

            if (deviceTimezone != null) {
                offset = deviceTimezone.getTimezoneOffset();
                dstType = deviceTimezone.getDstType();
                dstBeginDate = deviceTimezone.getDstBeginDate();
                dstBeginTime = deviceTimezone.getDstBeginTime();
                dstEndDate = deviceTimezone.getDstEndDate();
                dstEndTime = deviceTimezone.getDstEndTime();
            }

            // The start and end times are divided by 1000, so they are treated as milliseconds and
            // passed as seconds. With no device timezone, every zone and DST argument is null.
            face.setValidBeginTime(DateUtil.convertTimestamp2String(person.getStartTimeUTC() / 1000, offset,
                    dstType, dstBeginDate, dstBeginTime, dstEndDate, dstEndTime));
            face.setValidEndTime(DateUtil.convertTimestamp2String(person.getEndTimeUTC() / 1000, offset,
                    dstType, dstBeginDate, dstBeginTime, dstEndDate, dstEndTime));

            return face;
        }

        return null;
    }


    /**
     * Returns an add, update or delete for the unlocking password, or null when nothing is to be
     * done.
     */
    private static PublicPasswordParam buildUnlockingPwd(AuthorityPersonRelation userDeviceInfo) {
        Device device = userDeviceInfo.getDevice();
        Person person = userDeviceInfo.getPerson();

        // On the category 21 delete-only path no password action is produced. The category check
        // below would return null for these devices anyway.
        if (device != null && 21 == device.getCategory() //vto
                && StringUtil.isEmpty(person.getSipId()) && null != userDeviceInfo.getPersonSnapshot()) {
            return null;
        }

        // A null device is not excluded here and continues to the password logic.
        if (device != null && device.getCategory() != 8) {//开锁密码只下发到一型设备
            return null;
        }

        Integer recNo = userDeviceInfo.getUnlockingPwdRecNo();
        // A known record number means the password already exists on the device. That decides
        // update versus add, and it is what a later delete targets.
        boolean deviceHasThisPwd = recNo != null;//设备上是否已存在
        int operate;
        String unlockingPassword = person.getUnlockingPassword();
        if ((!CollectionUtils.isEmpty(userDeviceInfo.getDoors()) || !CollectionUtils.isEmpty(userDeviceInfo.getMultiTimeSections())) &&
                !StringUtils.isEmpty(unlockingPassword)) {
            // The stored password is decrypted before it is sent. It is sent only when doors or
            // multi time sections are granted and a password is set.
            unlockingPassword = PasswordUtil.getRSADeryptPassword(unlockingPassword, Constants.PERSON_KEY_TYPE);
            operate = !deviceHasThisPwd ? AuthorityOperateType.ADD.getType() : AuthorityOperateType.UPDATE.getType();
        } else {
            if (!deviceHasThisPwd) {
                return null;
            }
            // A delete sends an empty password together with the existing record number.
            unlockingPassword = "";
            operate = AuthorityOperateType.DELETE.getType();
        }

        PublicPasswordParam passwordParam = new PublicPasswordParam();
        passwordParam.setStatus(operate);
        passwordParam.setId(userDeviceInfo.getPersonId());
        passwordParam.setRecNo(recNo);
        passwordParam.setDevId(userDeviceInfo.getDeviceCode());
        // The granted doors double as the channel list and may be null or empty on a delete.
        passwordParam.setChannelSeqList(userDeviceInfo.getDoors());
        passwordParam.setPassword(unlockingPassword);

        return passwordParam;
    }


    /**
     * Sets the card's validity window in the device's timezone. If the device's DST begin or end
     * date is out of range, it takes DST settings from the timezone looked up by device code and
     * writes them back to the device timezone.
     */
    private static void setDeviceTime(Authority1stUserCard card, DeviceTimezone deviceTimezone, Person person) {
        String offset = null;
        Integer dstType = null;
        String dstBeginDate = null;
        String dstBeginTime = null;
        String dstEndDate = null;
        String dstEndTime = null;

        if (deviceTimezone != null) {
            offset = deviceTimezone.getTimezoneOffset();
            dstType = deviceTimezone.getDstType();
            dstBeginDate = deviceTimezone.getDstBeginDate();
            dstBeginTime = deviceTimezone.getDstBeginTime();
            dstEndDate = deviceTimezone.getDstEndDate();
            dstEndTime = deviceTimezone.getDstEndTime();

            // 夏令时日期（月/周/天）不合法时，用时区配置替换并更新设备时区
            boolean needUpdate = false;
            // Validation runs only when a DST type is set; blank dates are not checked. Dates must
            // be "month/week/day" with three integer parts, otherwise split or parseInt throws.
            if (dstType != null) {
                String data1 = null;
                String data2 = null;
                String data3 = null;
                if (!StringUtils.isBlank(dstBeginDate)) {
                    data1 = dstBeginDate.split("/")[0]; //月
                    data2 = dstBeginDate.split("/")[1];//周
                    data3 = dstBeginDate.split("/")[2];//天
                    // Because && binds tighter than ||, the week is invalid only when it is
                    // outside 1..5 and also not -1. So "3/-1/0" passes, "3/6/0" fails on the week
                    // and "13/1/0" fails on the month.
                    if (Integer.parseInt(data1) < 1 || Integer.parseInt(data1) > 12
                            || (Integer.parseInt(data2) < 1 || Integer.parseInt(data2) > 5)
                            && Integer.parseInt(data2) != -1
                            || Integer.parseInt(data3) < 0 || Integer.parseInt(data3) > 6) {
                        needUpdate = true;
                    }
                }
                // The end date is checked only when the begin date passed.
                if (!needUpdate && !StringUtils.isBlank(dstEndDate)) {
                    data1 = dstEndDate.split("/")[0]; //月
                    data2 = dstEndDate.split("/")[1];//周
                    data3 = dstEndDate.split("/")[2];//天
                    if (Integer.parseInt(data1) < 1 || Integer.parseInt(data1) > 12
                            || (Integer.parseInt(data2) < 1 || Integer.parseInt(data2) > 5)
                            && Integer.parseInt(data2) != -1
                            || Integer.parseInt(data3) < 0 || Integer.parseInt(data3) > 6) {
                        needUpdate = true;
                    }
                }
                if (needUpdate) {
                    // The timezone's offset is not used; only the DST fields are replaced. With no
                    // timezone found, the invalid values are used as they are and nothing is
                    // saved.
                    Timezone timezone = timezoneDao.findByDeviceCode(deviceTimezone.getDeviceCode());
                    if (timezone != null) {
                        dstType = timezone.getDstType();
                        dstBeginDate = timezone.getDstBeginDate();
                        dstBeginTime = timezone.getDstBeginTime();
                        dstEndDate = timezone.getDstEndDate();
                        dstEndTime = timezone.getDstEndTime();

                        // The corrected settings are saved for this device's code, so later calls
                        // read valid dates and skip this lookup.
                        deviceTimezoneDao.updateByDeviceCode(deviceTimezone.getDeviceCode(), timezone);
                    }
                }
            }
        }

        // Both bounds use the same zone and DST values, including any replacements made above.
        card.setValidBeginTime(DateUtil.convertTimestamp2String(person.getStartTimeUTC() / 1000, offset,
                dstType, dstBeginDate, dstBeginTime, dstEndDate, dstEndTime));
        card.setValidEndTime(DateUtil.convertTimestamp2String(person.getEndTimeUTC() / 1000, offset,
                dstType, dstBeginDate, dstBeginTime, dstEndDate, dstEndTime));
    }

}
