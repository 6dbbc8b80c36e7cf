package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.filter.XssFilterRequest;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContext;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.intercom.service.RoomService;
import com.lanlavo.obms.mail.service.MailService;
import com.lanlavo.obms.message.bean.GeneralProducerMessage;
import com.lanlavo.obms.message.bean.PersonRoomMsg;
import com.lanlavo.obms.message.constants.MessageTypeEnum;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.message.util.MessageUtil;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.user.dao.UserDao;
import com.lanlavo.obms.user.domain.UserPerson;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.text.CharacterPredicates;
import org.apache.commons.text.RandomStringGenerator;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private BrmsClient brmsClient;

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private SubsystemMessageProducer subsystemMessageProducer;

    @Resource
    private UserService userService;

    @Resource
    private UserDao userDao;

    @Resource
    private RoomService roomService;

    @Resource
    private PassageRuleService passageRuleService;


    /**
     * Returns true when the person's passage rights or anything pushed with them differ from the
     * stored person. A request without access info always counts as changed.
     */
    public boolean needUpdateAuthority(PersonXo personXo, Person dbPerson) {
        if(personXo.getAccessInfo() == null) {
            return true;
        }
        List<String> passageRuleIds = personXo.getAccessInfo().getPassageRuleIds();

        // Points come from two sources: the rules named in the request and the rules bound to the
        // person's org codes. The set merges a point that both sources reach.
        Set<String> pointIds  = new HashSet<>();
        if (!CollectionUtils.isEmpty(passageRuleIds)) {
            for(String ruleId : passageRuleIds){
                List<String> rulePointIds = passageRuleService.getPointIdsWithRuleId(ruleId);
                if(!CollectionUtils.isEmpty(rulePointIds )){
                    pointIds.addAll(rulePointIds);
                }
            }
        }

        List<String> orgs = personXo.getBaseInfo().getOrgCodes();
        if (!CollectionUtils.isEmpty(orgs)) {
            List<PassageRuleResourceInfo> ruleResourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3",orgs);

            for(PassageRuleResourceInfo resourceInfo : ruleResourceInfos){
                List<String> rulePointIds = passageRuleService.getPointIdsWithRuleId(resourceInfo.getRuleId());
                if(!CollectionUtils.isEmpty(rulePointIds )){
                    pointIds.addAll(rulePointIds);
                }
            }
        }



        // Stored points are kept in a list, so a point reached by two stored rules appears twice
        // and counts twice in the size check.
        List<PersonPassageRuleRelation> oldPassageRules =  dbPerson.getPersonPassageRuleRelations();
        List<String> dbPointIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(oldPassageRules)) {
            for(PersonPassageRuleRelation ruleRelation : oldPassageRules){
                List<String> rulePointIds = passageRuleService.getPointIdsWithRuleId(ruleRelation.getRuleId());
                if(!CollectionUtils.isEmpty(rulePointIds)){
                    dbPointIds.addAll(rulePointIds);
                }
            }
        }

        // When neither side resolves to any point, this returns false before any other field is
        // compared. Name, card or biometric changes alone then do not trigger an update.
        if(dbPointIds.size() ==0 && pointIds.size() == 0){
            return false;
        }
        // Point sets are compared by size and membership, so a reordered but otherwise equal set
        // is unchanged.
        if(dbPointIds.size() != pointIds.size()){
            return  true;
        } else if (dbPointIds.size() >0 && dbPointIds.size() == pointIds.size()){
            if(!dbPointIds.containsAll(pointIds)){
                return true;
            }
        }

        if (dbPointIds.containsAll(pointIds)) {
            String firstName = personXo.getBaseInfo().getFirstName();
            String oldName = dbPerson.getFirstName();
            // Expects a non-null first name in the request. The same holds below for resident
            // info, access type, times, combination password and the face picture list.
            if (!firstName.equals(oldName)) {
                return true;
            }
            List<String> personOrgs = personXo.getBaseInfo().getOrgCodes();
            List<String> oldOrgs = PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes());
            if (personOrgs.size() != oldOrgs.size() || !personOrgs.containsAll(oldOrgs)) {
                return true;
            }

            String roomNo = personXo.getResidentInfo().getSipId();
            String oldRoomNo = dbPerson.getSipId();
            // A null room number in the request matches a stored one that is null or empty. Any
            // non-null value must equal the stored one exactly.
            if ((null ==roomNo  && StringUtil.isNotEmpty(oldRoomNo)) || (null != roomNo && !roomNo.equals(oldRoomNo))) {
                return true;
            }

            String accessType = personXo.getAccessInfo().getAccessType();
            // The stored access type is numeric and is compared through its string form.
            String oldAccessType = String.valueOf(dbPerson.getAccessType());
            if (!accessType.equals(oldAccessType)) {
                return true;
            }

            String startTime = personXo.getAuthenticationInfo().getStartTime();
            String endTime = personXo.getAuthenticationInfo().getEndTime();
            // Stored times are in milliseconds and the request carries seconds. For example,
            // 1700000000123 becomes "1700000000". Any sub-second part is dropped before comparing.
            String oldStartTime = String.valueOf(dbPerson.getStartTimeUTC() / 1000);
            String oldEndTime = String.valueOf(dbPerson.getEndTimeUTC() / 1000);
            if (!startTime.equals(oldStartTime) || !endTime.equals(oldEndTime)) {
                return true;
            }

            List<PersonAuthenticationInfoXo.CardXo> cards = personXo.getAuthenticationInfo().getCards();
            List<String> cardNos = new ArrayList<>();
            // An empty string stands for "no duress card" so the equals check below works when no
            // card is flagged. If several cards are flagged, the last one wins.
            String duressCardNo = new String();
            if (!CollectionUtils.isEmpty(cards)) {
                for (PersonAuthenticationInfoXo.CardXo cardXo : cards) {
                    cardNos.add(cardXo.getCardNo());
                    if(TrueFalse.TRUE.getStrCode().equals(cardXo.getDuressFlag())){
                        duressCardNo =cardXo.getCardNo();
                    }
                }
            }
            List<Card> oldCards = dbPerson.getCards();
            List<String> oldCardNos = new ArrayList<>();
            String oldDuressCardNo = new String();
            if (!CollectionUtils.isEmpty(oldCards)) {
                for (Card card : oldCards) {
                    oldCardNos.add(card.getCardNo());
                    if(TrueFalse.TRUE.getIntCode() == card.getDuressFlag()){
                        oldDuressCardNo =card.getCardNo();
                    }
                }
            }
            // Card numbers are compared by count and membership, ignoring order. A change of which
            // card is the duress card also counts.
            if (cardNos.size() != oldCardNos.size() ||
                    (cardNos.size() == oldCardNos.size() && cardNos.size() > 0 && !cardNos.containsAll(oldCardNos))
                    || !duressCardNo.equals(oldDuressCardNo)
            ) {
                return true;
            }

            String combinationPwd = personXo.getAuthenticationInfo().getCombinationPassword();
            String oldCombinationPwd = dbPerson.getCombinationPassword();
            if (!combinationPwd.equals(oldCombinationPwd)) {
                return true;
            }

            List<PersonAuthenticationInfoXo.FingerPrintXo> fingerPrints = personXo.getAuthenticationInfo().getFingerprints();
            List<String> fingerPrintDatas = new ArrayList<>();
            String duressFingerPrint = new String();
            if (!CollectionUtils.isEmpty(fingerPrints)) {
                for (PersonAuthenticationInfoXo.FingerPrintXo fingerPrintXo : fingerPrints) {
                    // Template data and name are joined into one key, so renaming a fingerprint
                    // counts as a change even when the template is the same.
                    fingerPrintDatas.add(fingerPrintXo.getFingerprint() + fingerPrintXo.getName());
                    if(fingerPrintXo.getDuressFlag().equals(TrueFalse.TRUE.getStrCode())) {
                        duressFingerPrint=fingerPrintXo.getFingerprint();
                    };

                }
            }
            List<Fingerprint> oldFingerPrints = dbPerson.getFingerprints();
            List<String> oldFingerPrintDatas = new ArrayList<>();
            String oldDuressFingerPrint = new String();
            if (!CollectionUtils.isEmpty(oldFingerPrints)) {
                for (Fingerprint fingerprint : oldFingerPrints) {
                    oldFingerPrintDatas.add(fingerprint.getFingerprint() + fingerprint.getName());
                    if(fingerprint.getDuressFlag() == TrueFalse.TRUE.getIntCode()) {
                        oldDuressFingerPrint=fingerprint.getFingerprint();
                    };
                }
            }
            if (fingerPrintDatas.size() != oldFingerPrintDatas.size() ||
                    (fingerPrintDatas.size() == oldFingerPrintDatas.size()
                            && fingerPrintDatas.size() > 0 && !fingerPrintDatas.containsAll(oldFingerPrintDatas))
                            || !duressFingerPrint.equals(oldDuressFingerPrint)
            ) {
                return true;
            }

            List<PersonAuthenticationInfoXo.PalmVeinXo> palmVeins = personXo.getAuthenticationInfo().getPalmVeins();
            List<String> palmVeinDatas = new ArrayList<>();
            if (!CollectionUtils.isEmpty(palmVeins)) {
                for (PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo : palmVeins) {
                    palmVeinDatas.add(palmVeinXo.getPicture() + palmVeinXo.getFeature());
                }
            }
            List<PalmVein> oldPalmVeins = dbPerson.getPalmVeins();
            List<String> oldPalmVeinDatas = new ArrayList<>();
            if (!CollectionUtils.isEmpty(oldPalmVeins)) {
                for (PalmVein palmVein : oldPalmVeins) {
                    oldPalmVeinDatas.add(palmVein.getPicture() + palmVein.getFeature());
                }
            }
            // Palm veins have no duress flag. Only picture plus feature pairs are compared.
            if (palmVeinDatas.size() != oldPalmVeinDatas.size() ||
                    (palmVeinDatas.size() == oldPalmVeinDatas.size() &&
                            palmVeinDatas.size() > 0 && !palmVeinDatas.containsAll(oldPalmVeinDatas))) {
                return true;
            }

            List<String> facePictureDatas = personXo.getBaseInfo().getFacePictures();
            List<FacePicture> oldFacePictures = dbPerson.getFacePictures();
            List<String> oldFacePictureDatas = new ArrayList<>();
            if (!CollectionUtils.isEmpty(oldFacePictures)) {
                oldFacePictureDatas = oldFacePictures.stream().map(FacePicture::getFacePicture).collect(Collectors.toList());
            }
            if (facePictureDatas.size() != oldFacePictureDatas.size() || facePictureDatas.size() > 0 &&
                    facePictureDatas.size() == oldFacePictureDatas.size() && !facePictureDatas.containsAll(oldFacePictureDatas)) {
                return true;
            }
            // Even when nothing differs, a person whose earlier passage push failed is reported as
            // needing an update, so the push is repeated.
            PersonFailureStatusListVo statusListVo = getPersonFailureStatus(Collections.singletonList(dbPerson.getPersonId()), 1, Locale.getDefault());
            if (statusListVo != null && !CollectionUtils.isEmpty(statusListVo.getResults())) {
                List<PersonFailureStatusVo> vos = statusListVo.getResults();
                for (PersonFailureStatusVo vo : vos) {
                    if (vo.getHasPassageFailure().equals(TrueFalse.TRUE.getStrCode())) {
                        return true;
                    }
                }
            }
            return false;
        }


        return true;

    }

    /**
     * Runs on a pool thread, so the caller returns before registration or mail finish. Failures
     * there are only logged or silently ended.
     */
    public void autoRegisterVdpUser(Person person, PersonXo personXo, Locale locale) {
        // The worker thread does not carry the caller's request context. A copy with the token
        // info is built here and set at the start of the task.
        final HttpServletRequest request = new XssFilterRequest(RequestContextHolder.getRequestContext().getRequest(), new HashMap<>(), true);
        final RequestContext copyTokenContext = new RequestContext(locale, request, RequestContextHolder.getRequestContext().getTokenInfo());

        ThreadPoolUtils.COMMON_POOL.execute(() -> {
            RequestContextHolder.setRequestContext(copyTokenContext);
            // A missing room is only logged. Registration still goes ahead.
            if (!roomService.isExistRoomSipId(person.getSipId())) {
                logger.debug("room is not exist: roomId = " + person.getRoomId() + ",personId = " + person.getPersonId());
            }
            // Only a value of exactly "1" requests an app account.
            if (null != personXo.getResidentInfo().getVdpUser() && "1".equals(personXo.getResidentInfo().getVdpUser())) {
                SecureRandom secureRandom = new SecureRandom();
                // Generates an 8-character password of ASCII digits and letters, drawn with
                // SecureRandom.
                RandomStringGenerator generator = new RandomStringGenerator.Builder()
                        .withinRange('0', 'z')
                        .filteredBy(CharacterPredicates.DIGITS, CharacterPredicates.LETTERS)
                        .usingRandom(secureRandom::nextInt)
                        .build();
                String password = generator.generate(8);
                // If registration fails, no mail is sent and no marker is stored.
                if (!brmsClient.registerAppUser(person, password, personXo.getBaseInfo().getEmail())) {
                    return;
                }
                // The email address is passed for both address arguments.
                MailService.SendResult sendResult = sendPersonVdpInfo(password, personXo.getBaseInfo().getEmail(), personXo.getBaseInfo().getEmail(), locale);
                if (sendResult == MailService.SendResult.Send_Mail_Fail) {
                    logger.info("send mail error: " + ReturnCode.EMAIL_SEND_FAIL.getDesc());
                    return;
                }
                if (sendResult == MailService.SendResult.Fail_Mail_Disable) {
                    logger.info("send mail error: " + ReturnCode.Error_Mail_NOT_OPEN.getDesc());
                    return;

                }
                if (sendResult == MailService.SendResult.Error_Msg_Null) {
                    logger.info("send mail error: " + ReturnCode.Email_Error.getDesc());
                    return;

                }
                // The marker is written only after the mail went out. It lasts five minutes and is
                // not overwritten while present.
                redisUtil.setValNx("vdp-person-mail:" + person.getPersonId(), "1", 5L, TimeUnit.MINUTES);
            }
        });


    }

    /**
     * True only when a room-related field differs and the person is linked to a user. Expects the
     * stored person's householder and first name to be non-null.
     */
    private boolean changeRoomDetail(Person person, Person dbPerson) {
        if ((dbPerson.getSipId() != null && (person.getSipId() == null || !person.getSipId().equals(dbPerson.getSipId())))
                || (!dbPerson.getHouseholder().equals(person.getHouseholder()))
                || (!dbPerson.getFirstName().equals(person.getFirstName()))
                || (dbPerson.getPersonPic() == null && person.getPersonPic() != null)
                || (dbPerson.getPersonPic() != null && !dbPerson.getPersonPic().equals(person.getPersonPic()))
                || (!dbPerson.getHouseholder().equals(person.getHouseholder()))) {
            UserPerson userperson = userDao.findUserPersonByPersonId(person.getPersonId());
            if (null != userperson) {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies subscribers with the ids of every user bound to the person. The message is still
     * sent when that list is empty.
     */
    private void processHouseHolderChange(String personId) {
        List<UserPerson> userPersonList = userService.findUserPersons(Collections.singletonList(personId));
        List<Long> userIds = userPersonList.stream().map(UserPerson::getUserId).collect(Collectors.toList());
        GeneralProducerMessage msg = new GeneralProducerMessage();
        msg.setId(MessageUtil.generateId());
        msg.setMethod(MessageTypeEnum.HOUSEHOLDER_CHANGE.getType());
        msg.setInfo(userIds);
        subsystemMessageProducer.sendMsg(msg);
    }


    /**
     * Publishes the person ids as JSON so consumers can drop their cached entries for these
     * persons.
     */
    public void processAlarmLocalCache(List<String> personIdList) {
        PersonRoomMsg personRoomMsg = new PersonRoomMsg();
        personRoomMsg.setPersonIds(personIdList);
        subsystemMessageProducer.sendStringMsg(ObmsMessageTypeEnum.PERSON_CLEAN, JSON.toJSONString(personRoomMsg));
    }




}
