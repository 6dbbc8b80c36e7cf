package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.PasswordUtil;
import com.lanlavo.common.util.PersonUtil;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.dao.AntiPassRouteRecordMapper;
import com.lanlavo.obms.accesscontrol.dao.MultiCardDao;
import com.lanlavo.obms.accesscontrol.domain.MultiCardPersonGroup;
import com.lanlavo.obms.attendance.service.PersonScheduleService;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.passagerule.controller.PassageRuleController;
import com.lanlavo.obms.passagerule.domain.AdvancedPassageRuleRelation;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.mapper.AdvancedPassageRuleRelationMapper;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.person.service.PersonGroupService;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.vehicle.VehicleDeleteXo;
import com.lanlavo.obms.user.domain.UserPerson;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Batch person add and delete. Each step keeps the database, the in-memory caches, linked
 * subsystems and device authority tasks in step with each other.
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {
    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();
    @Resource
    private BrmsClient brmsClient;
    @Resource
    private IpmsClient ipmsClient;
    @Resource
    private PersonService personService;
    @Resource
    private PersonEventNotify personEventNotify;
    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;
    @Resource
    private PersonScheduleService personScheduleService;
    @Resource
    private SubsystemMessageProducer subsystemMessageProducer;
    @Resource
    private CardService cardService;
    @Resource
    private PersonGroupService personGroupService;
    @Resource
    private PersonDao personDao;
    @Resource
    private UserService userService;
    @Resource
    private PassageRuleMapper passageRuleMapper;
    @Resource
    private PassageRuleService passageRuleService;
    @Resource
    private MultiCardDao multiCardDao;
    @Resource
    private PassageRuleController passageRuleController;
    @Resource
    private AdvancedPassageRuleRelationMapper advancedPassageRuleRelationMapper;
    @Resource
    private AntiPassRouteRecordMapper antiPassRouteRecordMapper;
    /**
     * Holds picture paths waiting for deletion, capped at 100000. add and addAll throw
     * IllegalStateException once the cap is reached, and paths added before that point stay
     * queued.
     */
    private BlockingQueue<String> deletePicturesQueue = new LinkedBlockingQueue<>(100000);

    /**
     * Changes the caller's list in place, so it must support Iterator.remove. On a normal return
     * personList holds only the saved persons. The returned list holds the failed persons first,
     * then those whose ID was blank or already held.
     */
    public List<Person> addBasePersons(List<Person> personList) {
        if (CollectionUtils.isEmpty(personList)) {
            return Collections.emptyList();
        }

        // Only the starting capacity; a batch under 10 starts at 0 and the list grows as needed.
        List<Person> existIdList = new ArrayList<>(personList.size() / 10);
        List<Person> failPersonList = new ArrayList<>(personList.size() / 10);
        Iterator<Person> iterator = personList.iterator();
        // The outer finally runs the rollback even when a BusinessException escapes. In that case
        // handleSuccessPerson is skipped, and persons not yet reached stay in personList
        // unprocessed.
        try {
            while (iterator.hasNext()) {
                Person person = iterator.next();
                try {
                    ReturnCode returnCode = personService.validAddPerson(person, null, null);
                    if (returnCode != ReturnCode.Success) {
                        iterator.remove();
                        failPersonList.add(person);
                        logger.error("valid person fail, person id: " + person.getPersonId() + ", person name: "
                                + person.getLastName() + " " + person.getFirstName() + ", return code: " + returnCode.getDesc());
                        continue;
                    }
                } catch (Exception e) {
                    iterator.remove();
                    failPersonList.add(person);
                    logger.error("valid person fail, person id: " + e.getMessage());
                    continue;
                }

                try {
                    // A blank ID or a lock that cannot be taken puts the person in existIdList,
                    // not failPersonList. That keeps handleFailPerson from deleting rows under an
                    // ID this batch did not create.
                    if (StringUtil.isBlank(person.getPersonId()) || !PersonUtil.getHLock(person.getPersonId())) {
                        iterator.remove();
                        existIdList.add(person);
                        logger.error("personId exists, personId, person id: " + person.getPersonId() + ", person name: "
                                + person.getLastName() + " " + person.getFirstName());
                        continue;
                    }
                    // A false result means nothing usable was stored; the person still goes to the
                    // rollback list so the available count is restored.
                    boolean success = personService.savePersonWithCommit(person, null);
                    if (!success) {
                        iterator.remove();
                        failPersonList.add(person);
                        logger.error("save person fail, person id: " + person.getPersonId() + ", person name: "
                                + person.getLastName() + " " + person.getFirstName());
                        continue;
                    }
                    // The row is already committed here. An exception from here on puts the person
                    // in failPersonList, and handleFailPerson then deletes that committed row.
                    personService.savePersonOtherInfo(person, PersonOperateSourceEnum.PERSON_MANAGER);

                    // deal cache
                    personService.updatePersonInfosCache(Collections.singletonList(person));
                } catch (Exception e) {
                    iterator.remove();
                    failPersonList.add(person);
                    logger.error("save person error, person id: " + person.getPersonId() + ", person name: "
                            + person.getLastName() + " " + person.getFirstName(), e);
                    // A BusinessException aborts the whole batch, while any other exception fails
                    // only this person.
                    if (e instanceof BusinessException) {
                        throw e;
                    }
                } finally {
                    PersonUtil.releaseHLock(person.getPersonId());
                }
            }
        } finally {
            // rollback
            handleFailPerson(failPersonList);
        }

        // success person,publish to other system and modify cache
        handleSuccessPerson(personList);

        // existIdList goes to the caller but never through rollback.
        failPersonList.addAll(existIdList);
        return failPersonList;
    }

    /**
     * Gets the list after failures were removed, so only saved persons reach the cache and the
     * notifications. The events and the subsystem message share one ID list.
     */
    private void handleSuccessPerson(List<Person> personList) {
        if (CollectionUtils.isNotEmpty(personList)) {
            // publish to other system
            personService.updateCache(personList);
            List<String> personIds = personList.stream()
                    .map(Person::getPersonId)
                    .collect(Collectors.toList());
            personEventNotify.notifyPersonChange(personIds, ObmsMessageTypeEnum.CLIENT_ADD_PERSONS);
            subsystemMessageProducer.sendMsg(personIds);
        }
    }

    /**
     * One rollbackPersonAvailableCount call covers the whole batch, whatever the number of
     * failures. Each failed ID is dropped from the basic-info cache before the batch delete, so no
     * cached entry outlives its row.
     */
    private void handleFailPerson(List<Person> failPersonList) {
        if (failPersonList.size() > 0) {
            // batch rollback
            brmsClient.rollbackPersonAvailableCount();
            Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
            List<String> personIds = failPersonList.stream()
                    .map(p -> {
                        String personId = p.getPersonId();

                        // remove invalid cache
                        personCache.remove(personId);
                        return personId;
                    })
                    .collect(Collectors.toList());
            personService.batchDeleteWithCommit(personIds);
            logger.error("batch add person error, fail personIds: " + personIds);
        }
    }

    /**
     * Returns with nothing changed when none of the IDs is found. Otherwise the steps below run in
     * order: caches, related data, primary rows, authority tasks, then picture cleanup. Some steps
     * use the requested IDs and some use only the persons found.
     */
    private void processDeltePersons(List<String> personIdList, PersonOperateSourceEnum operateSourceEnum, Integer sourceType) {
        List<Person> dbPersonList = personService.findPersonInfoByIdsWithAuthority(personIdList, 0, null, true);
        if (CollectionUtils.isEmpty(dbPersonList)) {
            return;
        }

        List<String> sipIdList = new ArrayList<>(personIdList.size() / 10);
        List<PersonFaceComparison> deleteFaceIdList = new ArrayList<>(personIdList.size());
        List<String> cardNoList = new ArrayList<>(personIdList.size());
        List<String> picList = new ArrayList<>(personIdList.size() * 3);
        for (Person person : dbPersonList) {
            // contains keeps each SIP ID once, even if several persons share it.
            if (StringUtils.isNotEmpty(person.getSipId()) && !sipIdList.contains(person.getSipId())) {//SipId非必填，有则添加sipIdList
                sipIdList.add(person.getSipId());
            }
            if (person.getPersonFaceComparison() != null && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups()))
                deleteFaceIdList.add(person.getPersonFaceComparison());
            // getCards, getFacePictures and getPalmVeins must be non-null because .stream() is
            // called on them. Null palm-vein pictures are filtered out, null face pictures are
            // not.
            cardNoList.addAll(person.getCards().stream().map(Card::getCardNo).collect(Collectors.toList()));
            picList.addAll(person.getFacePictures().stream().map(FacePicture::getFacePicture).collect(Collectors.toList()));
            picList.addAll(person.getPalmVeins().stream().map(PalmVein::getPicture).filter(Objects::nonNull).collect(Collectors.toList()));
        }

        // remove some caches
        cardService.removeCardSipIdCache(personIdList, sipIdList, cardNoList);
        // get all access group relation to update cache and issue
        List<Long> personGroupIdList = personGroupService.getGroupIdListByPersonIds(personIdList);

        // delete information data before deleting primary data
        personService.deletePersonOtherInfo(personIdList, operateSourceEnum);

        // update person access group cache and issue
        if (CollectionUtils.isNotEmpty(personGroupIdList)) {
            // Uses the group IDs read before deletePersonOtherInfo ran, so it still covers the
            // groups these persons belonged to.
            personGroupService.notifyUpdatePersonGroup(personGroupIdList);
        }
        // not deleted from person organization, delete person vehicles
        if (!PersonOperateSourceEnum.PERSON_ORGANIZATION.equals(operateSourceEnum)) {
            ipmsClient.deleteVehicles(new VehicleDeleteXo(personIdList, null));
        }
        // delete parking quota
        personDao.deleteParkingLotQuota(null, personIdList);
        // Schedules, cached door passwords and face authorizations are cleared for every source
        // except VISITOR_MANAGER.
        if (!PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSourceEnum)) {
            // delete schedule resource
            personScheduleService.batchDelPerSchedByIds(personIdList);
            // remove open door passwords in cache
            List<String> aesOpenDoorPasswordList = dbPersonList.stream().filter(e -> StringUtils.isNotEmpty(e.getUnlockingPassword())).
                    map(e -> {
                        // The password is held RSA-encrypted, but the cache is keyed by its AES
                        // form. It is decrypted and re-encrypted to get the key, and empty results
                        // are dropped.
                        return PasswordUtil.getAesPassword(PasswordUtil.getRSADeryptPassword(e.getUnlockingPassword(), Constants.PERSON_KEY_TYPE));
                    }).filter(e -> StringUtils.isNotEmpty(e)).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(aesOpenDoorPasswordList)) {
                Cache unlockingCache = CacheManager.getInstance().getCache(CacheName.OPEN_DOOR_PASSWORDS);
                unlockingCache.batchRemove(aesOpenDoorPasswordList);
            }
            if (CollectionUtils.isNotEmpty(deleteFaceIdList)) {
                //根据人员所关联的靶库ID进行分组
                Map<String, List<String>> map = new HashMap<>();
                // Groups person IDs by face comparison group, so deleteFaceAuthorize is called
                // once per group. For example, persons P1 and P2 both in group 7 give one call
                // with [P1, P2] and key "7".
                for (PersonFaceComparison personFaceComparison : deleteFaceIdList) {
                    for (FaceComparisonInfo faceComparisonInfo : personFaceComparison.getFaceComparisonGroups()) {
                        String faceComparisonGroupId = "" + faceComparisonInfo.getFaceComparisonGroupId();
                        List<String> authPersonIdList = map.computeIfAbsent(faceComparisonGroupId, v -> new ArrayList<>());
                        authPersonIdList.add(personFaceComparison.getPersonId());
                    }
                }
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    brmsClient.deleteFaceAuthorize(entry.getValue(), entry.getKey());
                }
            }

        } else {
            //删除车辆
            VehicleDeleteXo vehicleDeleteXo = new VehicleDeleteXo();
            vehicleDeleteXo.setPersonIds(personIdList.stream().map(Object::toString).collect(Collectors.toList()));
            ipmsClient.deleteVehicles(vehicleDeleteXo);
        }
        // issue multi passage rule
        dealIssueMuiltPassageRule(personGroupIdList);
        // delete by person ids
        personService.batchDeleteByPersonIdList(personIdList);

        // delete user person
        List<UserPerson> userPersons = userService.findUserPersons(personIdList);
        if (CollectionUtils.isNotEmpty(userPersons)) {
            userService.batchDeleteUserPerson(dbPersonList);
        }

        //delete anti passBack record
        if (CollectionUtils.isNotEmpty(personIdList)) {
            antiPassRouteRecordMapper.deleteByPersonIds(personIdList);
        }

        // create delete authorityPerson task
        boolean needDeleteAuthority = false;
        // Decides whether a device authority delete task is needed at all. For a person with rule
        // relations, it is needed only if one rule resolves to at least one point; door rights are
        // then not checked. A person without rule relations needs it if it has any door rights.
        // The search stops at the first person that needs it.
        if (!CollectionUtils.isEmpty(dbPersonList)) {
            for (Person person : dbPersonList) {
                if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                    List<String> ruleIds = person.getPersonPassageRuleRelations().stream()
                            .map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
                    for (String ruleId : ruleIds) {
                        List<String> pointIds = passageRuleService.getPointIdsWithRuleId(ruleId);
                        if (!CollectionUtils.isEmpty(pointIds)) {
                            needDeleteAuthority = true;
                            break;
                        }
                    }
                    if (needDeleteAuthority) {
                        break;
                    }
                } else {
                    if (!CollectionUtils.isEmpty(person.getPersonDoorRights())) {
                        needDeleteAuthority = true;
                        break;
                    }
                }
            }
        }

        if (needDeleteAuthority) {
            String taskId = String.valueOf(System.nanoTime());
            logger.info("delete person,create authority task ,personIds=" + dbPersonList.stream().map(Person::getPersonId).collect(Collectors.toList()) + ",create taskId:" + taskId);
            List<AuthorityPerson> authorityPersonList = new ArrayList<>();
            for (Person person : dbPersonList) {
                String cardNos = null;
                if (!CollectionUtils.isEmpty(person.getCards())) {
                    // Joins card numbers with commas and no trailing separator, for example cards
                    // "A" and "B" give "A,B". The value is null when there are no cards.
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    for (Card card : person.getCards()) {
                        i++;
                        sb.append(card.getCardNo());
                        if (i < person.getCards().size()) {
                            sb.append(",");
                        }
                    }
                    cardNos = sb.toString();
                }
                String hasFingerprint = null;
                if (!CollectionUtils.isEmpty(person.getFingerprints())) {
                    // The flags are null, not false, when the person has none of that biometric.
                    hasFingerprint = TrueFalse.TRUE.getStrCode();
                }
                String hasFace = null;
                if (!CollectionUtils.isEmpty(person.getFacePictures())) {
                    hasFace = TrueFalse.TRUE.getStrCode();
                }
                String hasPalmvein = null;
                if (!CollectionUtils.isEmpty(person.getPalmVeins())) {
                    hasPalmvein = TrueFalse.TRUE.getStrCode();
                }
                AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations(),
                        person.getPersonDoorRights(), cardNos, hasFingerprint, hasFace, hasPalmvein);
                authorityPersonList.add(authorityPerson);
            }

            // create delete authorityPerson task
            if (authorityPersonList.size() == 1) {
                authorityTaskBuilder.createDelPersonTasks(authorityPersonList, taskId, 2, null, sourceType);
            } else {
                authorityTaskBuilder.createDelPersonTasks(authorityPersonList, taskId, 1, null, sourceType);
            }
        }

        // update passage rule info cache
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        // Drops the deleted persons from cached rule info. usedRuleIds makes a rule listed twice
        // for the same person count only once.
        for (Person person : dbPersonList) {
            String personId = person.getPersonId();
            person.getOrgCode();
            List<PersonPassageRuleRelation> relations = person.getPersonPassageRuleRelations();
            List<String> usedRuleIds = new ArrayList<>();

            if (!CollectionUtils.isEmpty(relations)) {
                relations.forEach(personPassageRuleRelation -> {
                    String ruleId = personPassageRuleRelation.getRuleId();
                    if (!usedRuleIds.contains(ruleId)) {
                        usedRuleIds.add(ruleId);
                        // any one rule information not exist cache,just forget it
                        PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
                        if (ruleInfo != null) {
                            List<String> personIds = ruleInfo.getPersonIds();
                            if (CollectionUtils.isEmpty(personIds)) {
                                personIds = new ArrayList<>();
                            }
                            // Decremented once per distinct rule, whether or not personIds held
                            // this person.
                            ruleInfo.setPersonCount(ruleInfo.getPersonCount() - 1);
                            if (personIds.contains(personId)) {
                                personIds.remove(personId);
                                ruleInfo.setPersonIds(personIds);
                            }
                            // Written back even when the person list did not change, because the
                            // count always did.
                            ruleInfoCache.put(ruleId, ruleInfo);
                        } else {
                            logger.info("rule info cache not exist,rule id:" + ruleId);
                        }
                    }
                });
            }
        }
        // Cleared for every requested ID, not only those found, once at least one was found.
        Cache cache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        cache.batchRemove(personIdList);

        // queue pictures for deletion
        if (CollectionUtils.isNotEmpty(picList) && !PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSourceEnum)) {
            deletePicturesQueue.addAll(picList);
            initDeletePicsTask();
        }
    }


    /**
     * Deleting persons can leave a multi-card group needing more valid persons than it still has.
     * For example, a group whose count fell from 3 to 2 while its valid count stays 3 is set to 2.
     * Math.toIntExact throws ArithmeticException if the group count exceeds the int range.
     */
    private void dealIssueMuiltPassageRule(List<Long> personGroupIdList) {
        if (!org.springframework.util.CollectionUtils.isEmpty(personGroupIdList)) {
            // get need issue multi card
            List<Long> multiCardList = multiCardDao.findIdsByPersonGroupIds(personGroupIdList);
            List<MultiCardPersonGroup> multiCardPersonGroups = multiCardDao.selectPersonGroupByGroupIds(personGroupIdList);
            List<Long> needIssueMuiltPassageRuleIds = new ArrayList<>();
            for (MultiCardPersonGroup multiCardPersonGroup : multiCardPersonGroups) {
                // validCount > groupCount ,refresh group valid count
                if (multiCardPersonGroup.getGroupValidCount() > multiCardPersonGroup.getGroupCount()) {
                    multiCardDao.updateValidCount(multiCardPersonGroup.getId(), Math.toIntExact(multiCardPersonGroup.getGroupCount()));
                    // Only multi-card IDs linked to these groups are re-issued; a clamped count
                    // alone does not trigger issuing.
                    if (multiCardList.contains(multiCardPersonGroup.getMultiCardId())) {
                        needIssueMuiltPassageRuleIds.add(multiCardPersonGroup.getMultiCardId());
                    }
                }
            }
            // issue multi card
            if (CollectionUtils.isNotEmpty(needIssueMuiltPassageRuleIds)) {
                List<AdvancedPassageRuleRelation> ruleRelations = advancedPassageRuleRelationMapper.getRuleByAdvancedRuleIds(needIssueMuiltPassageRuleIds, 5);
                PassageRuleXo xo = new PassageRuleXo();
                // Each linked passage rule is enabled again, which re-issues it with the corrected
                // count.
                xo.setEnable("1");
                for (AdvancedPassageRuleRelation ruleRelation : ruleRelations) {
                    passageRuleController.enablePassageRule(String.valueOf(ruleRelation.getPaassageRuleId()), xo);
                }
            }
        }
    }

    // person name modify, update passage rule resource name
    private void updatePersonResourceName(Person person, Person dbPerson) {
        // change person name need update passageRule resource
        if (!person.getFirstName().trim().equals(dbPerson.getFirstName().trim())) {
            // update passageRule resource
            ResourceBindingRuleXo xo = new ResourceBindingRuleXo("4", dbPerson.getPersonId());
            // Only the trimmed first name is compared and written, so a last-name change leaves
            // the rule resource names as they are. Both first names must be non-null for the trim
            // above.
            List<PassageRuleResourceInfo> resourceInfos = passageRuleMapper.getRuleIdWithResource(xo, null);
            if (!org.springframework.util.CollectionUtils.isEmpty(resourceInfos)) {
                for (PassageRuleResourceInfo info : resourceInfos) {
                    info.setResourceName(person.getFirstName().trim());
                    passageRuleMapper.updateResourceNameWithRuleRelation(info);
                }
            }

        }
    }


}
