package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.auth.AuthManager;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.ResourceTypeEnum;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.user.dao.UserDao;
import com.lanlavo.obms.user.service.UserService;
import com.lanlavo.obms.vtalk.notify.RoomDetailChangeNotify;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * Person update flow shared by the ECOS sync and the UI and visitor updates. It writes the
 * database and caches, rebuilds authority tasks, sends role and room notifications, keeps app
 * users in step and adjusts the passage rule counters cached under PASSAGE_RULE_INFO.
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private BrmsClient brmsClient;

    @Resource
    private PersonService personService;

    @Resource
    private PersonEventNotify personEventNotify;

    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;

    @Resource
    private CardService cardService;

    @Resource
    private UserService userService;

    @Resource
    private UserDao userDao;

    @Resource
    private PassageRuleService passageRuleService;

    /**
     * 同步ECOS更新人员
     */
    @Override
    public void updatePersonBaseByEcos(Person person, Person dbPerson) {
        //替换对应的资源名称
        updatePersonResourceName(person, dbPerson);
        //删除person security同步到本地数据
        processAlarmLocalCache(Arrays.asList(dbPerson.getPersonId()));
        //更新数据库
        personService.updatePersonBaseByEcos(person);
        //更新缓存
        personService.updatePersonInfosCache(Arrays.asList(person));
        //更新缓存
        personService.updateCache(Arrays.asList(person));
        String taskId = null;
        //更新权限
        if(CollectionUtils.isNotEmpty(person.getPersonPassageRuleRelations())){
            AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations(), person.getPersonDoorRights());
            // Joins the stored card numbers with commas, for example cards A1 and B2 give "A1,B2".
            // With no cards it stays null.
            String cardNos = null;
            if (!CollectionUtils.isEmpty(dbPerson.getCards())) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Card card : dbPerson.getCards()) {
                    i ++;
                    sb.append(card.getCardNo());
                    if (i < dbPerson.getCards().size()) {
                        sb.append(",");
                    }
                }
                cardNos = sb.toString();
            }
            // The flags stay null, not false, when the person has no fingerprints, faces or palm
            // veins.
            String hasFingerprint = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFingerprints())) {
                hasFingerprint = TrueFalse.TRUE.getStrCode();
            }
            String hasFace = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFacePictures())) {
                hasFace = TrueFalse.TRUE.getStrCode();
            }
            String hasPalmvein = null;
            if (!CollectionUtils.isEmpty(dbPerson.getPalmVeins())) {
                hasPalmvein = TrueFalse.TRUE.getStrCode();
            }
            // The old state, including the stored credentials, lets the task builder compare it
            // with the new relations.
            AuthorityPerson dbAuthorityPerson = new AuthorityPerson(dbPerson.getPersonId(), dbPerson.getPersonPassageRuleRelations(), dbPerson.getPersonDoorRights(), cardNos, hasFingerprint, hasFace, hasPalmvein);
            // The task id is the current nanoTime as a string.
            taskId = "" + System.nanoTime();
            logger.debug("update person,create authority task,personId = " + person.getPersonId() + ",task Id = " + taskId);
            authorityTaskBuilder.createUpdatePersonTasks(
                    Collections.singletonList(authorityPerson),
                    Collections.singletonList(dbAuthorityPerson), taskId, null, 2, SourceTypeEnum.EDIT_PERSON.getCode(), null);
        }
    }

    /**
     * Updates a person from a request against the stored copy dbPerson. If any save step reports
     * failure, dbPerson is written back and re-cached before a BusinessException is thrown. The
     * later steps run only after a successful save.
     */
    public void updatePerson(Person person, Person dbPerson, PersonXo personXo, Integer sourceType) {
        addUserDefinedInfo(person, personXo.getUserDefineFields(), true);

        // The source and association come from the stored record, so a request cannot change them.
        person.setSource(dbPerson.getSource());
        person.setAssociateId(dbPerson.getAssociateId());

        //替换对应的资源名称
        updatePersonResourceName(person, dbPerson);
        //删除person security同步到本地数据
        processAlarmLocalCache(Arrays.asList(dbPerson.getPersonId()));

        // An unknown source is rejected before any database write. The resource names and alarm
        // cache have already been handled by then.
        PersonOperateSourceEnum sourceEnum = PersonOperateSourceEnum.getEnum(personXo.getBaseInfo().getSource());
        if (sourceEnum == null) {
            throw new BusinessException(ReturnCode.Param_Error);
        }
        List<String> personIdList = new ArrayList<>();
        personIdList.add(person.getPersonId());

        RepeatOrExistCardsCarsVo repeatOrExistCarsVo = null;
        // The cache gets the new values before the save. The finally block puts dbPerson back into
        // the cache when the save fails.
        this.personService.updatePersonInfosCache(Arrays.asList(person));
        boolean success = true;
        try {
            switch (sourceEnum) {
                case FACE_COMPARISON:
                    success = personService.savePersonWithCommit(person, PersonOperateSourceEnum.FACE_COMPARISON);
                    success = success && processFaceComparisonUpdate(dbPerson, person, personXo);
                    // These fields are copied after the save, so this source never writes them.
                    // Later steps (cache, card and SIP cleanup, the authority diff and the SIP
                    // change checks) see the stored values.
                    person.setCards(dbPerson.getCards());
                    person.setSipId(dbPerson.getSipId());
                    person.setAccessType(dbPerson.getAccessType());
                    person.setHouseholder(dbPerson.getHouseholder());
                    person.setGuestUseTimes(dbPerson.getGuestUseTimes());
                    break;
                case PERSON_MANAGER:
                    success = personService.savePersonWithCommit(person, PersonOperateSourceEnum.PERSON_MANAGER);
                    success = success && processFaceComparisonUpdate(dbPerson, person, personXo);
                    repeatOrExistCarsVo = processCarChange(dbPerson, personXo); // update vehicle
                    // A non-null result from processCarChange means a vehicle conflict. It counts
                    // as failure, and the finally block turns it into the specific error.
                    success = success && repeatOrExistCarsVo == null;
                    break;
                case VISITOR_MANAGER:
                    success = personService.savePersonWithCommit(person, PersonOperateSourceEnum.VISITOR_MANAGER);
                    success = visitorsVehiclesAuthorize(person);
                    break;
                // Any other source saves nothing here, yet the rest of the update still runs.
                default:
                    break;
            }
        } catch (Exception e) {
            success = false;
            logger.error("update person failed! ", e);
            throw e;
        } finally {
            if (!success) {
                // This runs in finally, so the rollback covers both a false result and a thrown
                // exception. Because the BusinessException is thrown from finally, it replaces any
                // exception rethrown by the catch block.
                this.personService.savePersonWithCommit((Person) dbPerson, sourceEnum);
                this.personService.updatePersonInfosCache(Arrays.asList(dbPerson));
                if (repeatOrExistCarsVo != null) {
                    // Duplicate card or plate numbers take precedence over the plate limit. The
                    // limit error code depends on the product type.
                    if (repeatOrExistCarsVo.getExistCardNos() != null || repeatOrExistCarsVo.getExistPlateNos() != null) {
                        throw new BusinessException(ReturnCode.ERROR_CAR_EXIST_REPEAT, repeatOrExistCarsVo);
                    }
                    if (repeatOrExistCarsVo.getOverstepPlateNos() != null) {
                        throw new BusinessException(ProductTypeEnum.isDssPro() ? ReturnCode.CAR_MAX_NUM_PRO : ReturnCode.CAR_MAX_NUM_EXPRESS, repeatOrExistCarsVo);
                    }
                }
                throw new BusinessException(ReturnCode.Failed);
            }
        }

        // Old auxiliary data is deleted before the new data is saved. Reversing the order would
        // remove the freshly saved rows.
        personService.deletePersonOtherInfoForUpdate(personIdList, sourceEnum);

        if (person.getFacePictureChanged()) {
            // The old face picture is removed in the background and only when the face changed. It
            // is not awaited, so it runs alongside the rest of this method.
            ThreadPoolUtils.COMMON_THREAD_POOL.submit(() -> personService.deleteOldFacePicForUpdate(dbPerson));
        }

        // The old palm vein pictures are always removed in the background, whether or not they
        // changed.
        ThreadPoolUtils.COMMON_THREAD_POOL.submit(() -> personService.deleteOldPalmVeinPicForUpdate(dbPerson));
        personService.savePersonOtherInfo(person, sourceEnum);
        List<String> cardNoList = dbPerson.getCards().stream().map(e -> e.getCardNo()).collect(Collectors.toList());
        this.cardService.removeCardSipIdCache(Arrays.asList(person.getPersonId()),
                StringUtil.isBlank(dbPerson.getSipId()) ? null : Arrays.asList(dbPerson.getSipId()), cardNoList);
        // The stored id is carried over so the cache entry keeps the database key.
        person.setId(dbPerson.getId());
        //更新缓存中的Person信息
        personService.updateCache(Arrays.asList(person));

        // 访客&车辆更新或者人员更新是否下发
        boolean isNeedAuthority = needUpdateAuthority(personXo, dbPerson);

        // With repeatSource "1" the task is not created here; repeatAuth is flagged instead. With
        // "0" the task is built below. Any other value does neither.
        if (isNeedAuthority && "1".equals(personXo.getRepeatSource())) {
            personXo.setRepeatAuth("1");
        }

        // update authority property
        if ("0".equals(personXo.getRepeatSource()) && isNeedAuthority) {
            logger.info("update person,create authority task,personIds=" + personIdList.toString());
            String taskId = "" + System.nanoTime();
            AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations(), person.getPersonDoorRights());
            String cardNos = null;
            if (!CollectionUtils.isEmpty(dbPerson.getCards())) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Card card : dbPerson.getCards()) {
                    i ++;
                    sb.append(card.getCardNo());
                    if (i < dbPerson.getCards().size()) {
                        sb.append(",");
                    }
                }
                cardNos = sb.toString();
            }
            String hasFingerprint = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFingerprints())) {
                hasFingerprint = TrueFalse.TRUE.getStrCode();
            }
            String hasFace = null;
            if (!CollectionUtils.isEmpty(dbPerson.getFacePictures())) {
                hasFace = TrueFalse.TRUE.getStrCode();
            }
            String hasPalmvein = null;
            if (!CollectionUtils.isEmpty(dbPerson.getPalmVeins())) {
                hasPalmvein = TrueFalse.TRUE.getStrCode();
            }
            AuthorityPerson dbAuthorityPerson = new AuthorityPerson(dbPerson.getPersonId(), dbPerson.getPersonPassageRuleRelations(), dbPerson.getPersonDoorRights(), cardNos, hasFingerprint, hasFace, hasPalmvein);
            if (!PersonOperateSourceEnum.VISITOR_MANAGER.equals(sourceEnum)) {
                logger.info("update person,create authority task,personId = " + person.getPersonId() + ",task Id = " + taskId);
            } else {
                logger.info("update visitor,create authority task,personId = " + person.getPersonId() + ",task Id = " + taskId);
            }
            authorityTaskBuilder.createUpdatePersonTasks(
                    Arrays.asList(authorityPerson),
                    Arrays.asList(dbAuthorityPerson), taskId, null, 2, sourceType, null);
        }

        AuthManager.getUserIds();

        List<RolePersonListBo> notifyData = new ArrayList<>();
        List<RolePersonListBo> dataPerson = new ArrayList<>();
        List<RolePersonListBo> dataFace = new ArrayList<>();
        List<RolePersonListBo> dataAccess = new ArrayList<>();
        // person_org change
        List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
        List<String> dbOrgCodes = PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes());
        // The organisations count as unchanged when the sizes match and every stored code is
        // present. In that case only the current organisation roles are notified.
        if (orgCodes.size() == dbOrgCodes.size() && orgCodes.containsAll(dbOrgCodes)) {
            dataPerson = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), dbPerson);
        } else {
            List<RolePersonListBo> dataBefore = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), dbPerson);
            List<RolePersonListBo> dataAfter = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), person);
            dataPerson = mergeRolePersonList(dataBefore, dataAfter, null);
        }
        // face_watch change
        boolean stateFace = checkFaceGroupChange(dbPerson, person);
        if (stateFace) {
            List<RolePersonListBo> dataBefore = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), dbPerson);
            List<RolePersonListBo> dataAfter = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), person);
            dataFace = mergeRolePersonList(dataBefore, dataAfter, null);
        } else {
            dataFace = getRolePersonListByPersonIds(Arrays.asList(dbPerson.getPersonId()), ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), dbPerson);
        }
        // dataAccess is always empty here, so only the organisation and face watch entries are
        // merged.
        notifyData = mergeRolePersonList(dataPerson, dataAccess, dataFace);
        // 告诉mc person有更改
        personEventNotify.notifyRolePersonChange(notifyData, ObmsMessageTypeEnum.CLIENT_UPDATE_PERSONS);
        // The group change notice goes out only when a stored orgCode exists and differs from the
        // new one.
        if (dbPerson.getOrgCode() != null && !dbPerson.getOrgCode().equals(person.getOrgCode())) {
            // person_org change
            personEventNotify.notifyRolePersonChange(dataPerson, person.getOrgCode(), ObmsMessageTypeEnum.BATCH_UPDATE_PERSON_GROUP);
        }
        // vdpUser "1" keeps an app user. If none is linked, one is registered. If the SIP id
        // changed, or the stored email differs from the request email, only the first linked user
        // is handled.
        if (null != personXo.getResidentInfo() && null != personXo.getResidentInfo().getVdpUser() && "1".equals(personXo.getResidentInfo().getVdpUser())) {
            //没有关联的用户时需要新增vdpUser
            if (userService.findUserPersons(Collections.singletonList(person.getPersonId())).size() == 0) {
                autoRegisterVdpUser(person, personXo, RequestContextHolder.getRequestContext().getLocale());
            } else if (dbPerson.getSipId() != null && (person.getSipId() == null || !person.getSipId().equals(dbPerson.getSipId())) ||
                    ((null != dbPerson.getEmail() && null != person.getEmail()) && !dbPerson.getEmail().equals(personXo.getBaseInfo().getEmail())) ||
                    (dbPerson.getSipId() == null && person.getSipId() != null)) {
                userService.findUserPersons(Collections.singletonList(person.getPersonId()))
                        //只处理第一个userPerson
                        .stream().findFirst().ifPresent(userPerson -> {
                    Long userId = userPerson.getUserId();
                    boolean flag = false;
                    // An email change deletes the app user and registers a new one. The
                    // registration runs even if the delete reports failure, which is only logged.
                    if (null != dbPerson.getEmail() && null != person.getEmail() && !dbPerson.getEmail().equals(person.getEmail())) {
                        flag = brmsClient.deleteAppUsers(Collections.singletonList(userId));
                        autoRegisterVdpUser(person, personXo, RequestContextHolder.getRequestContext().getLocale());
                        if (!flag) {
                            logger.error("delete app user error, " + userId);
                        }
                    } else if (dbPerson.getSipId() != null && (person.getSipId() == null || !person.getSipId().equals(dbPerson.getSipId())) || (dbPerson.getSipId() == null && person.getSipId() != null)) {
                        // A SIP id change freezes the user and then stores a call number built
                        // from the new SIP id.
                        brmsClient.freezeVdpUser(Collections.singletonList(userId), 30000L);
                        userDao.updateCallNumber(userId, generateCallNumber(person.getSipId()));
                    }
                });

            }
        } else if (null != personXo.getResidentInfo() && null != personXo.getResidentInfo().getVdpUser() && "0".equals(personXo.getResidentInfo().getVdpUser())) {
            userService.findUserPersons(Collections.singletonList(person.getPersonId())).stream().findFirst().ifPresent(userPerson -> {
                Long userId = userPerson.getUserId();
                Boolean flag = brmsClient.deleteAppUsers(Collections.singletonList(userId));
                if (!flag) {
                    logger.error("delete app user error, " + userId);
                }
            });
        }
        //业主有变化则处理业主身份
        if (dbPerson.getHouseholder() != null && person.getHouseholder() != null && !dbPerson.getHouseholder().equals(person.getHouseholder())) {
            processHouseHolderChange(person.getPersonId());
        }
        if (this.changeRoomDetail(person, dbPerson)) { // 房间详情是否发生变化
            RoomDetailChangeNotify roomDetailChangeNotify = new RoomDetailChangeNotify();
            // When the SIP id is unchanged, the room is notified once. Otherwise both the new and
            // the old SIP ids are notified.
            if (null != person.getSipId() && person.getSipId().equals(dbPerson.getSipId())) {
                roomDetailChangeNotify.notifyDetailModify(Arrays.asList(person.getSipId()));
            } else {
                roomDetailChangeNotify.notifyDetailModify(Arrays.asList(person.getSipId(), dbPerson.getSipId()));
            }
        }
        // A person without any organisation ends here, and the cached passage rule counters are
        // not adjusted.
        if (StringUtil.isBlank(person.getOrgCode()) && StringUtil.isBlank(person.getOrgCodes())) {
            return;
        }
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        //统计通行规则和资源下的人数
        List<PersonPassageRuleRelation> dbRelations = dbPerson.getPersonPassageRuleRelations();
        List<String> dbRuleIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(dbRelations)) {
            dbRuleIds = dbRelations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
        }
        List<PersonPassageRuleRelation> nowRelations = person.getPersonPassageRuleRelations();
        Map<String, PersonPassageRuleRelation> nowMap = new HashMap<>();
        // Rules reached through the person's organisations are added to the directly related
        // rules, so they count toward membership too.
        List<PassageRuleResourceInfo> resourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3",
                PersonOrgUtil.splitOrgWithColon(person.getOrgCodes()));
        List<String> nowRuleIds = new ArrayList<>();
        if (!CollectionUtils.isEmpty(nowRelations)) {
            nowRuleIds = nowRelations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
            // toMap throws IllegalStateException if two relations share a rule id.
            nowMap = nowRelations.stream().collect(Collectors.toMap(PersonPassageRuleRelation::getRuleId, relation -> relation));
        }
        if (!CollectionUtils.isEmpty(resourceInfos)) {
            for (PassageRuleResourceInfo passageRuleResourceInfo : resourceInfos) {
                String ruleId = passageRuleResourceInfo.getRuleId();
                if (!nowRuleIds.contains(ruleId)) {
                    nowRuleIds.add(ruleId);
                }
            }
        }
        // removeAll returns new lists. For example, stored [r1, r2] and current [r2, r3] give add
        // [r3] and delete [r1].
        List<String> addRuleIds = (List<String>) CollectionUtils.removeAll(nowRuleIds, dbRuleIds);
        List<String> deleteRuleIds = (List<String>) CollectionUtils.removeAll(dbRuleIds, nowRuleIds);
        //增加
        if (!CollectionUtils.isEmpty(addRuleIds)) {
            // The map is copied into an effectively final variable so the lambda can use it.
            Map<String, PersonPassageRuleRelation> finalNowMap = nowMap;
            addRuleIds.forEach(r -> {
                PassageRuleInfo info = (PassageRuleInfo) ruleInfoCache.get(r);
                if(info != null){
                    if("0".equals(finalNowMap.get(r).getInherited())){
                        //继承机构的资源组不添加人员名单
                        List<String> personIds = info.getPersonIds();
                        if (CollectionUtils.isEmpty(personIds)){
                            personIds = new ArrayList<>();
                        }
                        personIds.add(person.getPersonId());
                        info.setPersonIds(personIds);
                    }
                    // The count rises for every added rule, whether or not the person was put on
                    // its list. Rules missing from the cache are skipped.
                    info.setPersonCount(info.getPersonCount() + 1);
                    // The entry is written back so the cache holds the changed counts.
                    ruleInfoCache.put(r, info);
                }
            });
        }
        //删除
        if (!CollectionUtils.isEmpty(deleteRuleIds)) {
            deleteRuleIds.forEach(r -> {
                PassageRuleInfo info = (PassageRuleInfo) ruleInfoCache.get(r);
                if(info != null){
                    List<String> personIds = info.getPersonIds();
                    if (!CollectionUtils.isEmpty(personIds)){
                        personIds = personIds.stream().filter(id -> !person.getPersonId().equals(id)).collect(Collectors.toList());
                        info.setPersonIds(personIds);
                    }
                    // The count falls even when the person was not on the rule's person list.
                    info.setPersonCount(info.getPersonCount() - 1);
                    ruleInfoCache.put(r, info);
                }
            });
        }
    }

}
