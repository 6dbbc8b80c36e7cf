package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.common.util.Base64ImageUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonUserDefinedFieldXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.visitor.VisitorIssueXo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {
    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private IpmsClient ipmsClient;

    @Resource
    private PersonDefinedFieldService personDefinedFieldService;

    @Resource
    private PersonEventNotify personEventNotify;

    @Resource
    private PersonDao personDao;

    @Resource
    private PersonOrganizationDao personOrganizationDao;

    /**
     * Capacity is 100000 paths; the worker above is its only consumer.
     */
    private BlockingQueue<String> deletePicturesQueue = new LinkedBlockingQueue<>(100000);

    private AtomicBoolean deletePicAtomicInitFlag = new AtomicBoolean(false);

    private String changePassageRuleListToNameString(List<PassageRuleInfo> passageRuleInfoList) {
        if (passageRuleInfoList == null || passageRuleInfoList.size() == 0) {
            return "";
        }

        String[] names = new String[passageRuleInfoList.size()];
        for (int i = 0; i < passageRuleInfoList.size(); i++) {
            PassageRuleInfo passageRuleInfo = passageRuleInfoList.get(i);
            names[i] = passageRuleInfo.getRuleName();
        }

        String join = StringUtils.join(names, ",");
        // Null rule names join as empty text, so two null names give "," and map to empty.
        if (StringUtils.isEmpty(join) || join.equals(",")) {
            return "";
        }
        return join;
    }

    private String getPicPathLastName(String picPath) {
        String lastName = picPath.substring(picPath.lastIndexOf("/") + 1);
        return lastName;
    }

    private String changeLastPicName2PicName(String picLastName, int index) {
        String picName = picLastName.substring(0, picLastName.indexOf("@")) + "-" + index + picLastName.substring(picLastName.indexOf("."));
        return picName;
    }

    private String changeLastPicName2PicName(String picLastName, String suffix) {
        String picName = picLastName.substring(0, picLastName.indexOf("@")) + "-" + suffix + picLastName.substring(picLastName.indexOf("."));
        return picName;
    }

    private String changeObject2String(Object o) {
        return o != null ? o.toString() : "";
    }


    private Boolean visitorsVehiclesAuthorize(Person person) {
        String plateNo = person.getPlateNo();
        Long startTimeUTC = person.getStartTimeUTC();
        Long endTimeUTC = person.getEndTimeUTC();
        List<String> positionIds = person.getPositionIds();

        VisitorIssueXo visitorIssueXo = new VisitorIssueXo();
        visitorIssueXo.setPersonId(person.getPersonId());
        List<VisitorIssueXo.VisitorIssueVehiclesXo> visitorIssueVehiclesXoList = new ArrayList<>();

        if (StringUtils.isNotEmpty(plateNo)) {
            if (positionIds != null && positionIds.size() > 0) {
                List<Long> longPositionIds;
                try {
                    // One non-numeric position id makes the whole call return false without
                    // contacting the IPMS client.
                    longPositionIds = positionIds.stream().map(Long::parseLong).collect(Collectors.toList());
                } catch (Exception e) {
                    logger.error(e);
                    return false;
                }
                // Times are divided by 1000 with truncation, e.g. 1700000000999 gives
                // "1700000000". A null start or end time throws on unboxing.
                VisitorIssueXo.VisitorIssueVehiclesXo visitorIssueVehiclesXo = new VisitorIssueXo.VisitorIssueVehiclesXo(plateNo, "" + startTimeUTC / 1000, "" + endTimeUTC / 1000, longPositionIds);
                visitorIssueVehiclesXoList.add(visitorIssueVehiclesXo);
            } else {
                // Without positions only the plate is sent, with no time window.
                VisitorIssueXo.VisitorIssueVehiclesXo visitorIssueVehiclesXo = new VisitorIssueXo.VisitorIssueVehiclesXo();
                visitorIssueVehiclesXo.setPlateNo(plateNo);
                visitorIssueVehiclesXoList.add(visitorIssueVehiclesXo);
            }
        }
        // With no plate the vehicle list is empty, but the visitor is still sent.
        visitorIssueXo.setVehicles(visitorIssueVehiclesXoList);

        Boolean isSuccess = ipmsClient.addVisitor(visitorIssueXo);
        return isSuccess;
    }

    // Starts a single background worker that deletes queued pictures in batches.
    private void initDeletePicsTask() {
        // compareAndSet lets only the first caller start the worker, even under concurrent calls,
        // so at most one consumer ever drains the queue; every later call does nothing. The worker
        // loops forever and keeps its pool thread.
        if (deletePicAtomicInitFlag.compareAndSet(false, true)) {
            ThreadPoolUtils.DELETE_PERSONS_PICTURES_POOL.execute(() -> {
                while (true) {
                    try {
                        String pic = deletePicturesQueue.take();
                        List<String> pics = new ArrayList<>();
                        pics.add(pic);
                        // take() blocks until one path arrives, then drainTo adds up to 200 more
                        // without waiting, so each pass deletes at most 201 pictures.
                        deletePicturesQueue.drainTo(pics, 200);
                        if (CollectionUtils.isNotEmpty(pics)) {
                            for (String string : pics) {
                                Base64ImageUtil.deleteImage(string);
                            }
                        }
                    } catch (Exception e) {
                        // An exception from one delete ends the pass; the remaining paths of that
                        // batch are not put back on the queue.
                        logger.error(e);
                    } finally {
                        try {
                            // The 2 ms pause runs after every pass, including a failed one, so
                            // repeated failures cannot spin the thread at full speed.
                            Thread.sleep(2);
                        } catch (Exception e) {
                            logger.error(e);
                        }
                    }
                }
            });
        }
    }

    public List<Long> findRolesByResource(String id, Integer type) {
        String roles = personOrganizationDao.findRolesByResource(id, type);
        if(roles == null) {
            return null;
        }
        // Roles are colon-separated and empty segments are skipped, e.g. ":3::7:" gives [3, 7]. A
        // non-numeric segment throws NumberFormatException. A null from the DAO returns null, not
        // an empty list.
        String[] roleArray = roles.split(":");
        List<Long> roleList = new ArrayList<>();
        for (int i = 0; i < roleArray.length; i++) {
            if(("").equals(roleArray[i])) {
                continue;
            }
            roleList.add(Long.parseLong(roleArray[i]));
        }
        return roleList;
    }

    /**
     * Returns true when exactly one side has groups, or when the two sets of group ids differ.
     * Order and duplicates are ignored, and ids are compared as text.
     */
    public boolean checkFaceGroupChange(Person dbperson, Person person) {
        List<FaceComparison> dbFaceComparisons = dbperson.getFaceComparisons();
        List<FaceComparisonInfo> faceComparisonGroups = null;

        if (person.getPersonFaceComparison() != null) {
            faceComparisonGroups = person.getPersonFaceComparison().getFaceComparisonGroups();
        }
        if (CollectionUtils.isEmpty(dbFaceComparisons) && CollectionUtils.isEmpty(faceComparisonGroups)) {
            return false;
        }

        if (!CollectionUtils.isEmpty(dbFaceComparisons) && !CollectionUtils.isEmpty(faceComparisonGroups)) {
            Set<String> comparisonGroupIds = faceComparisonGroups.stream().map(info -> info.getFaceComparisonGroupId() + "").collect(Collectors.toSet());
            Set<String> dbFaceComparisonGroupIds = dbperson.getFaceComparisons().stream().map(o -> o.getFaceComparisonGroupId() + "").collect(Collectors.toSet());

            List<String> variableList = CollectionUtils.subtract(dbFaceComparisonGroupIds, comparisonGroupIds).stream().map(groupId -> groupId.toString()).collect(Collectors.toList());
            List<String> variableRevList = CollectionUtils.subtract(comparisonGroupIds, dbFaceComparisonGroupIds).stream().map(groupId -> groupId.toString()).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(variableList) && CollectionUtils.isEmpty(variableRevList)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public void notifyUserPersonDelete(List<String> allPersonIdList, List<String> successList, ObmsMessageTypeEnum typeEnum, List<RolePersonListBo> data) {
        if(!CollectionUtils.isEmpty(data)) {
            data.forEach(rolePersonListBo -> {
                // Equal sizes are taken to mean every delete succeeded, and the lists are passed
                // on untouched. Otherwise failed ids are removed in place from the caller's lists,
                // and a role may be notified with an empty list.
                if(successList.size() != allPersonIdList.size()) {
                    List<String> personList = rolePersonListBo.getPersonIdList();
                    Iterator<String> it = personList.iterator();
                    while (it.hasNext()) {
                        String id = it.next();
                        if (!successList.contains(id)) {
                            it.remove();
                        }
                    }
                }
            });
            personEventNotify.notifyRolePersonChange(data, typeEnum);
        }
    }

    /**
     * Returns null for an empty id list and an empty list when no role matches. With resourceType
     * 1 the resources are organization codes; with 4 they are face comparison group ids.
     */
    public List<RolePersonListBo> getRolePersonListByPersonIds(List<String> personIdList, Integer resourceType, Person person) {
        // 1: resources are the persons' organizations;
        // 4: resources are the persons' face comparison groups;
        if (org.springframework.util.CollectionUtils.isEmpty(personIdList)) {
            logger.info("the personIdList is null,can't get role-personList by ids");
            return null;
        }
        List<String> resourceIdList = new ArrayList<>();
        HashMap<String, List<String>> resourcePersonRelation = new HashMap<>();
        switch (resourceType){
            case 1:
                List<Person> personList = new ArrayList<>();
                if(person != null){
                    // A given person replaces the DAO lookup, so personIdList only has to be
                    // non-empty.
                    personList.add(person);
                }else{
                    personList = personDao.findPersonInfoByIdsWithAuthority(personIdList);
                }
                if (CollectionUtils.isEmpty(personIdList)) {
                    break;
                }
                for (Person i : personList) {
                    String orgCodes = i.getOrgCodes();
                    if (StringUtils.isNotEmpty(orgCodes)) {
                        List<String> personOrgCodes = PersonOrgUtil.splitOrgWithColon(orgCodes);
                        resourceIdList.addAll(personOrgCodes);
                    } else {
                        resourceIdList.add(i.getOrgCode());
                    }
                }
                // Keys are created first, so each person is added only under organizations
                // collected above.
                resourceIdList.stream().distinct().forEach(p -> resourcePersonRelation.put(p, new ArrayList<>()));
                personList.forEach(p -> {
                    String orgCodes = p.getOrgCodes();
                    if (StringUtils.isNotEmpty(orgCodes)) {
                        List<String> personOrgCodes = PersonOrgUtil.splitOrgWithColon(orgCodes);
                        personOrgCodes.forEach(key -> {
                            if (resourcePersonRelation.containsKey(key)) {
                                resourcePersonRelation.get(key).add(p.getPersonId());
                            }
                        });
                    } else {
                        if (resourcePersonRelation.containsKey(p.getOrgCode())) {
                            resourcePersonRelation.get(p.getOrgCode()).add(p.getPersonId());
                        }
                    }
                });
                break;
            case 4:
                List<FaceComparison> personFaceComparisonList = new ArrayList<>();
                if(person != null && (!CollectionUtils.isEmpty(person.getFaceComparisons()) ||
                        null != person.getPersonFaceComparison() && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups()))){
                    // Stored face comparisons win over requested groups. Requested groups take
                    // their person id from the face comparison holder.
                    if(!CollectionUtils.isEmpty(person.getFaceComparisons())) {
                        personFaceComparisonList.addAll(person.getFaceComparisons());
                    } else if(!CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())){
                        List<FaceComparison> personFaceComparisons = person.getPersonFaceComparison().getFaceComparisonGroups().stream().map(bean -> {
                            FaceComparison faceComparison = new FaceComparison();
                            faceComparison.setPersonId(person.getPersonFaceComparison().getPersonId());
                            faceComparison.setFaceComparisonGroupId(bean.getFaceComparisonGroupId());
                            return faceComparison;
                        }).collect(Collectors.toList());
                        personFaceComparisonList.addAll(personFaceComparisons);
                    }
                }
                else {
                    List<FaceComparison> list = personDao.pureFindFaceByPersonIds(personIdList);
                    personFaceComparisonList = getDSSFaceComparisons(list);
                }
                if(CollectionUtils.isEmpty(personFaceComparisonList)){
                    break;
                }
                List<Long> faceRepository = personFaceComparisonList.stream().map(FaceComparison::getFaceComparisonGroupId).distinct().collect(Collectors.toList());
                // Group ids become text keys, matching the id type findRolesByResource expects.
                resourceIdList = faceRepository.stream().map(String::valueOf).collect(Collectors.toList());
                resourceIdList.forEach(p-> resourcePersonRelation.put(p,new ArrayList<>()));
                personFaceComparisonList.forEach(p->{
                    String key = String.valueOf(p.getFaceComparisonGroupId());
                    if(resourcePersonRelation.containsKey(key)){
                        resourcePersonRelation.get(key).add(p.getPersonId());
                    }
                });
                break;
            default:break;
        }
        HashMap<Long,List<String>> rolePersonListRelation = new HashMap<>();
        if(CollectionUtils.isNotEmpty(resourcePersonRelation.keySet())){
            resourcePersonRelation.keySet().forEach(resourceId -> {
                List<Long> roleList = findRolesByResource(resourceId, resourceType);
                if(!CollectionUtils.isEmpty(roleList)){
                    // A role reached through several resources collects the persons of each, so
                    // the same person can appear twice in one role's list.
                    roleList.forEach(role -> {
                        if(!rolePersonListRelation.containsKey(role)){
                            rolePersonListRelation.put(role,new ArrayList<>());
                        }
                        rolePersonListRelation.get(role).addAll(resourcePersonRelation.get(resourceId));
                    });
                }
            });
        }


        List<com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo> listBos = new ArrayList<>();
        // HashMap iteration gives no fixed order of roles.
        for(Map.Entry<Long,List<String>> entry : rolePersonListRelation.entrySet()) {
            listBos.add(new com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo(entry.getKey(),entry.getValue()));
        }
        return listBos;
    }

    public List<RolePersonListBo> mergeRolePersonList(List<RolePersonListBo> firstList, List<RolePersonListBo> secondList, List<RolePersonListBo> thirdList) {
        List<RolePersonListBo> temp = new ArrayList<>();
        if (!CollectionUtils.isEmpty(firstList)) {
            temp.addAll(firstList);
        }
        if (!CollectionUtils.isEmpty(secondList)) {
            temp.addAll(secondList);
        }
        if (!CollectionUtils.isEmpty(thirdList)) {
            temp.addAll(thirdList);
        }
        List<RolePersonListBo> listBos = new ArrayList<>();
        if(!CollectionUtils.isEmpty(temp)){
            HashMap<Long,List<String>> tempHm = new HashMap<>();
            temp.forEach(p->{
                Long roleId = p.getRole();
                List<String> personList = p.getPersonIdList();
                if(tempHm.containsKey(p.getRole())) {
                    // This appends into the later entry's own list, so the caller's
                    // RolePersonListBo is changed, and an unmodifiable list would throw here.
                    // Example: role 5 with [b,c] after [a,b] gives [b,c,a].
                    personList.addAll(tempHm.get(p.getRole()));
                    // Duplicates are removed only for roles seen more than once; a role seen once
                    // keeps its list unchanged.
                    personList = personList.stream().distinct().collect(Collectors.toList());
                }
                tempHm.put(roleId,personList);
            });
            Iterator<Long> iterator = tempHm.keySet().iterator();
            while (iterator.hasNext()) {
                Long role = iterator.next();
                List<String> personList = tempHm.get(role);
                listBos.add(new com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo(role, personList));
            }
        }

        return listBos;
    }

    /**
     * A null field list leaves the person unchanged. Only enabled fields are applied.
     */
    private void addUserDefinedInfo(Person person, List<PersonUserDefinedFieldXo> fieldsXo, boolean update) {
        if(fieldsXo == null) {
            return;
        }
        List<PersonUserDefinedFieldXo> userDefinedFields = fieldsXo;
        List<PersonUserDefinedField> userDefinedFieldList = personDefinedFieldService.getUserDefinedFieldList();
        Map<String, String> idWithFieldIdMap = new HashMap<>();
        List<String> dbIds = new ArrayList<>();
        if(!org.springframework.util.CollectionUtils.isEmpty(userDefinedFieldList)){
            userDefinedFieldList.forEach(p->idWithFieldIdMap.put(String.valueOf(p.getId()),String.valueOf(p.getFieldId())));
            dbIds = userDefinedFieldList.stream().filter(field -> field.getFieldEnable() == 1).map(field -> field.getId()).map(String::valueOf).collect(Collectors.toList());
        }
        if(CollectionUtils.isEmpty(dbIds)){
            logger.info("no userDefined enable field,not deal add/update person: "+person.getId());
            return;
        }
        if(!org.springframework.util.CollectionUtils.isEmpty(userDefinedFields)){
            for(PersonUserDefinedFieldXo field : userDefinedFields){
                String dbFieldId = "";
                // The request's fieldId is matched against the stored row id, and the row's own
                // fieldId picks the slot. Example: enabled row id 12 with fieldId 3 makes request
                // field "12" set field 3.
                if(dbIds.contains(field.getFieldId())){
                    dbFieldId = idWithFieldIdMap.get(field.getFieldId());
                }
                if(StringUtil.isEmpty(dbFieldId)){
                    logger.info("addUserDefinedInfo failed with "+person.getId()+" with his/her fieldId:"+field.getFieldId()+", because db has no such field defined or field not enable.");
                    continue;
                }
                // Slots outside 1 to 10 are ignored. A repeated field overwrites the earlier
                // value.
                switch(dbFieldId){
                    case "1" : person.setUserDefineField_1(field.getFieldValue());break;
                    case "2" : person.setUserDefineField_2(field.getFieldValue());break;
                    case "3" : person.setUserDefineField_3(field.getFieldValue());break;
                    case "4" : person.setUserDefineField_4(field.getFieldValue());break;
                    case "5" : person.setUserDefineField_5(field.getFieldValue());break;
                    case "6" : person.setUserDefineField_6(field.getFieldValue());break;
                    case "7" : person.setUserDefineField_7(field.getFieldValue());break;
                    case "8" : person.setUserDefineField_8(field.getFieldValue());break;
                    case "9" : person.setUserDefineField_9(field.getFieldValue());break;
                    case "10" : person.setUserDefineField_10(field.getFieldValue());break;
                    default: break;
                }
            }
        }
    }
}
