package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FaceEigenDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceEigen;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {
    @Resource
    private PersonDao personDao;
    @Resource
    private FingerprintDao fingerprintDao;
    @Resource
    private FacePictureDao facePictureDao;
    @Resource
    private FaceEigenDao faceEigenDao;
    @Resource
    private PassageRuleMapper passageRuleMapper;
    @Resource
    private PassageRuleService passageRuleService;
    /**
     * Looked up once when the service instance is created and shared by every call.
     */
    Cache personInfoCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);

    /**
     * Fills the requested detail sets into each person. dataType 0 loads everything. dataType 1
     * skips face comparison and cars. dataType 2 skips cars and face eigens but also attaches
     * passage rule info. Any other value attaches nothing. An empty id list returns null rather
     * than an empty list. A given personList is filled in place and returned.
     */
    @Override
    public List<Person> findPersonByIds(List<String> personIdList,int dataType,List<Person> personList) {
        // This load happens before the empty check, so an empty id list still reaches the DAO when
        // personList is null.
        if(personList == null){
            personList=personDao.pureFindByIds(personIdList);
        }
        if (personIdList.size() == 0) {
            return null;
        }
        Map<String,PersonFaceComparison> personFaceComparisonMap = null;
        Map<String, List<Card>> cardMap = null;
        Map<String, List<Fingerprint>> fingerprintMap = null;
        Map<String, List<PalmVein>> palmVeinMap = null;
        Map<String, List<FacePicture>> facePictureMap = null;
        Map<String, List<FaceEigen>> faceEigenMap = null;
        Map<String, List<CarVo>> carMap = null;
        Map<String, List<PersonDoorRight>> personDoorRightMap = null;
        // Unlike the other maps this one starts empty, because getPersonPassageRuleRelationMap may
        // add inherited relations into the map it is given.
        Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();
        if(dataType == 0){
            personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap,false);
            carMap = getPersonCarMap(personIdList, carMap);
            cardMap = getPersonCardMap(personIdList,cardMap);
            fingerprintMap = getPersonFingerprintMap(personIdList,fingerprintMap);
            palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
            facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
            faceEigenMap = getPersonFaceEigenMap(personIdList,faceEigenMap);
            personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
            personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList,personPassageRuleRelationMap, null);
        }
        if (dataType == 1) {
            cardMap = getPersonCardMap(personIdList,cardMap);
            fingerprintMap = getPersonFingerprintMap(personIdList,fingerprintMap);
            palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
            facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
            faceEigenMap = getPersonFaceEigenMap(personIdList,faceEigenMap);
            personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
            personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList,personPassageRuleRelationMap, null);
        }

        if (dataType == 2) {
            personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap,false);
            cardMap = getPersonCardMap(personIdList,cardMap);
            facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
            fingerprintMap = getPersonFingerprintMap(personIdList,fingerprintMap);
            palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
            personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
            personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap, null);
        }

        for (Person person : personList) {
            if (person == null) {
                continue;
            }
            String personId = person.getPersonId();
            // A map left null, because the detail was not requested or no rows were found, or a
            // map without this person, leaves that field as it already was on the Person.
            if (personFaceComparisonMap != null && personFaceComparisonMap.containsKey(personId)) {
                person.setPersonFaceComparison(personFaceComparisonMap.get(personId));
            }
            if (carMap != null && carMap.containsKey(personId)) {
                person.setCars(carMap.get(personId));
            }
            if (cardMap != null && cardMap.containsKey(personId)) {
                person.setCards(cardMap.get(personId));
            }
            if (fingerprintMap != null && fingerprintMap.containsKey(personId)) {
                person.setFingerprints(fingerprintMap.get(personId));
            }
            if (palmVeinMap != null && palmVeinMap.containsKey(personId)) {
                person.setPalmVeins(palmVeinMap.get(personId));
            }
            if(facePictureMap != null && facePictureMap.containsKey(personId)){
                person.setFacePictures(facePictureMap.get(personId));
            }
            if(faceEigenMap != null && faceEigenMap.containsKey(personId)){
                person.setFaceEigens(faceEigenMap.get(personId));
            }
            if(personDoorRightMap != null && personDoorRightMap.containsKey(personId)){
                person.setPersonDoorRights(personDoorRightMap.get(personId));
            }
            if(personPassageRuleRelationMap != null && personPassageRuleRelationMap.containsKey(personId)){
                person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
            }

            // One rule service call per person that has relations, so the cost grows with the size
            // of the list.
            if (dataType == 2 && !CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                List<String> ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
                List<PassageRuleInfo> ruleInfosByRuleIds = passageRuleService.getRuleInfosByRuleIds(ruleIds);
                if (!CollectionUtils.isEmpty(ruleInfosByRuleIds)) {
                    person.setPassageRuleInfos(ruleInfosByRuleIds);
                }
            }
        }
        return personList;
    }

    /**
     * Same flow as findPersonByIds, but persons are loaded with authority data and needFaceSource2
     * is passed to the face comparison lookup.
     */
    @Override
    public List<Person> findPersonInfoByIdsWithAuthority(List<String> personIdList,int dataType ,List<Person> personList,boolean needFaceSource2) {
        if(personList == null){
            personList=personDao.findPersonInfoByIdsWithAuthority(personIdList);
        }
        // An empty id list returns null, after the load above has already run.
        if (personIdList.size() == 0) {
            return null;
        }
        Map<String,PersonFaceComparison> personFaceComparisonMap = null;
        Map<String, List<Card>> cardMap = null;
        Map<String, List<Fingerprint>> fingerprintMap = null;
        Map<String, List<PalmVein>> palmVeinMap = null;
        Map<String, List<FacePicture>> facePictureMap = null;
        Map<String, List<FaceEigen>> faceEigenMap = null;
        Map<String, List<CarVo>> carMap = null;
        Map<String, List<PersonDoorRight>> personDoorRightMap = null;
        Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();
        if(dataType == 0){
            personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap,needFaceSource2);
            carMap = getPersonCarMap(personIdList, carMap);
            cardMap = getPersonCardMap(personIdList,cardMap);
            fingerprintMap = getPersonFingerprintMap(personIdList,fingerprintMap);
            palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
            facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
            faceEigenMap = getPersonFaceEigenMap(personIdList,faceEigenMap);
            personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
            personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList,personPassageRuleRelationMap, null);
        }
        if (dataType == 1) {
            cardMap = getPersonCardMap(personIdList,cardMap);
            fingerprintMap = getPersonFingerprintMap(personIdList,fingerprintMap);
            palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
            facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
            faceEigenMap = getPersonFaceEigenMap(personIdList,faceEigenMap);
            personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
            personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList,personPassageRuleRelationMap, null);
        }

        if (dataType == 2) {
            personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap,needFaceSource2);
            cardMap = getPersonCardMap(personIdList,cardMap);
            facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
            fingerprintMap = getPersonFingerprintMap(personIdList,fingerprintMap);
            palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
            personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
            personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap, null);
        }

        for (Person person : personList) {
            if (person == null) {
                continue;
            }
            String personId = person.getPersonId();
            if (personFaceComparisonMap != null && personFaceComparisonMap.containsKey(personId)) {
                person.setPersonFaceComparison(personFaceComparisonMap.get(personId));
            }
            if (carMap != null && carMap.containsKey(personId)) {
                person.setCars(carMap.get(personId));
            }
            if (cardMap != null && cardMap.containsKey(personId)) {
                person.setCards(cardMap.get(personId));
            }
            if (fingerprintMap != null && fingerprintMap.containsKey(personId)) {
                person.setFingerprints(fingerprintMap.get(personId));
            }
            if (palmVeinMap != null && palmVeinMap.containsKey(personId)) {
                person.setPalmVeins(palmVeinMap.get(personId));
            }
            if(facePictureMap != null && facePictureMap.containsKey(personId)){
                person.setFacePictures(facePictureMap.get(personId));
            }
            if(faceEigenMap != null && faceEigenMap.containsKey(personId)){
                person.setFaceEigens(faceEigenMap.get(personId));
            }
            if(personDoorRightMap != null && personDoorRightMap.containsKey(personId)){
                person.setPersonDoorRights(personDoorRightMap.get(personId));
            }
            if(personPassageRuleRelationMap != null && personPassageRuleRelationMap.containsKey(personId)){
                person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
            }
            // Rule info is attached only when the service returns a non-empty list, so an earlier
            // value on the Person is otherwise kept.
            if (dataType == 2 && !CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                List<String> ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
                List<PassageRuleInfo> ruleInfosByRuleIds = passageRuleService.getRuleInfosByRuleIds(ruleIds);
                if (!CollectionUtils.isEmpty(ruleInfosByRuleIds)) {
                    person.setPassageRuleInfos(ruleInfosByRuleIds);
                }
            }            
        }

        return personList;
    }
    /**
     * Always reloads persons from the DAO and attaches only door rights and passage rule
     * relations, direct plus org-inherited. There is no empty-list guard here.
     */
    @Override
    public List<Person> findPersonAuthorityInfo(List<String> personIdList) {
        List<Person> personList=personDao.findPersonInfoByIdsWithAuthority(personIdList);
        Map<String, List<PersonDoorRight>> personDoorRightMap = new HashMap<>();
        Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();

        personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
        personPassageRuleRelationMap =  getPersonPassageRuleRelationMap(personIdList,personPassageRuleRelationMap, null);

        for (Person person : personList) {
            if (person == null) {
                continue;
            }
            String personId = person.getPersonId();

            if(personDoorRightMap != null && personDoorRightMap.containsKey(personId)){
                person.setPersonDoorRights(personDoorRightMap.get(personId));
            }
            if(personPassageRuleRelationMap != null && personPassageRuleRelationMap.containsKey(personId)){
                person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
            }
        }

        return personList;
    }

    /**
     * Returns the given map unchanged when no rows are found, otherwise a new map grouped by
     * person id. Callers passing null must check the result for null.
     */
    private Map<String, List<PersonDoorRight>> getPersonDoorRightMap(List<String> personIdList, Map<String, List<PersonDoorRight>> personDoorRightMap) {
        List<PersonDoorRight> personDoorRightList = personDao.pureFindPersonDoorRightByPersonIds(personIdList);
        if(personDoorRightList.size() != 0){
            personDoorRightMap = personDoorRightList.stream().collect(Collectors.groupingBy(PersonDoorRight::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  personDoorRightMap;
    }

    @Override
    public Map<String, List<PersonPassageRuleRelation>> getPersonPassageRuleRelationMap(List<String> personIdList,
                                                                                       Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap,String pointType) {
        List<PersonPassageRuleRelation> personPassageRuleRelationList = passageRuleMapper.getPersonPassageRuleRelation(personIdList,pointType);
        if (!CollectionUtils.isEmpty(personPassageRuleRelationList)) {
            // When direct relations exist, the caller's map is replaced by a fresh grouping.
            // Otherwise the caller's map is kept and must not be null, because inherited relations
            // are put into it further down.
            personPassageRuleRelationMap = personPassageRuleRelationList.stream()
                    .collect(Collectors.groupingBy(PersonPassageRuleRelation::getPersonId));
        }
        List<PersonInfo> personInfos = new ArrayList<>();
        // Any cache failure is logged and the base info is read from the DAO instead, so the org
        // lookup still runs.
        try {
            personInfos = personInfoCache.batchGet(personIdList);
        }catch (Exception e){
            logger.error(e);
            personInfos= personDao.getPersonBaseInfoForCache(personIdList);
        }
        Map<String, List<PassageRuleResourceInfo>> personOrgRuleMap = new HashMap<>(100);
        if (!CollectionUtils.isEmpty(personInfos)) {
            // 机构编码和人员ID映射
            Map<String, List<String>> orgPersonIdsMap = new HashMap<>(100);
            // Inverts person to orgs into org to persons; a person with several org codes is
            // listed under each.
            for (PersonInfo personInfo : personInfos) {
                List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(personInfo.getOrgCodes());
                for (String orgCode : orgCodes) {
                    List<String> personIds =
                            orgPersonIdsMap.computeIfAbsent(orgCode, p -> new ArrayList<>());
                    personIds.add(personInfo.getPersonId());
                }
            }

            // Distinct org codes across all persons, so the rule query runs once for the whole
            // batch.
            Set<String> orgCodeSet = new HashSet<>();
            personInfos.forEach(personInfo -> {
                List<String> orgCodeList = PersonOrgUtil.splitOrgWithColon(personInfo.getOrgCodes());
                if (!CollectionUtils.isEmpty(orgCodeList)) {
                    orgCodeSet.addAll(orgCodeList);
                }
            });
            List<PassageRuleResourceInfo> ruleInfoList = new ArrayList<>();
            // Skipped when no person has an org code, which leaves ruleInfoMap empty and adds no
            // inherited rules.
            if(CollectionUtils.isNotEmpty(orgCodeSet)) {
                ruleInfoList = passageRuleMapper.getRuleInfoWithResourceCodes("3",
                        new ArrayList<>(orgCodeSet),pointType);
            }
            Map<String, List<PassageRuleResourceInfo>> ruleInfoMap = new HashMap<>(100);
            if (!CollectionUtils.isEmpty(ruleInfoList)) {
                // Grouped by resource code, which is matched against the person's org codes below.
                ruleInfoMap = ruleInfoList.stream()
                        .collect(Collectors.groupingBy(PassageRuleResourceInfo::getResourceCode));
            }
            // 遍历每个人员
            for (String personId : personIdList) {
                // An entry is created for every requested id, even with no matching org rules, so
                // the get below never returns null.
                List<PassageRuleResourceInfo> passageRuleResourceInfos =
                        personOrgRuleMap.computeIfAbsent(personId, p -> new ArrayList<>());

                // 检查人员所属的机构，并将机构的通行规则添加到该人员的规则集合中
                for (Map.Entry<String, List<String>> entry : orgPersonIdsMap.entrySet()) {
                    String orgCode = entry.getKey();
                    List<String> personIds = entry.getValue();
                    if (personIds.contains(personId) && ruleInfoMap.keySet().contains(orgCode)) {
                        // 如果人员在机构中，添加机构的权限
                        passageRuleResourceInfos.addAll(ruleInfoMap.get(orgCode));
                    }
                }
                // Inherited relations are appended only when the cache returns this person's info.
                // If batchGet failed and personInfos came from the DAO instead, a person missing
                // from the cache keeps only its direct relations.
                PersonInfo personInfo= (PersonInfo) personInfoCache.get(personId);
                if (null != personInfo) {
                    List<PassageRuleResourceInfo> ruleInfos = personOrgRuleMap.get(personId);
                    List<PersonPassageRuleRelation> personPassageRuleRelationList1 = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(ruleInfos)) {
                        for (PassageRuleResourceInfo info : ruleInfos) {
                            PersonPassageRuleRelation relation = new PersonPassageRuleRelation();
                            relation.setPersonId(personId);
                            relation.setRuleId(info.getRuleId());
                            // Flags each org-derived relation as inherited; its rule id comes from
                            // the org's resource rule.
                            relation.setInherited(TrueFalse.TRUE.getStrCode());
                            personPassageRuleRelationList1.add(relation);
                        }
                        List<PersonPassageRuleRelation> relations = personPassageRuleRelationMap.computeIfAbsent(personId, a -> new ArrayList<>());
                        relations.addAll(personPassageRuleRelationList1);
                    }
                }
            }

        }

        return personPassageRuleRelationMap;
    }

    /**
     * Same contract as getPersonDoorRightMap: the given map comes back unchanged when there are no
     * rows.
     */
    private Map<String, List<FacePicture>> getPersonFacePictureMap(List<String> personIdList, Map<String, List<FacePicture>> facePictureMap) {
        List<FacePicture> facePictureList = facePictureDao.findByPersonIds(personIdList);
        if(facePictureList.size() != 0){
            facePictureMap = facePictureList.stream().collect(Collectors.groupingBy(FacePicture::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  facePictureMap;
    }

    /**
     * Same contract as getPersonDoorRightMap: the given map comes back unchanged when there are no
     * rows.
     */
    private Map<String, List<FaceEigen>> getPersonFaceEigenMap(List<String> personIdList, Map<String, List<FaceEigen>> faceEigenMap) {
        List<FaceEigen> faceEigenList = faceEigenDao.findByPersonIds(personIdList);
        if(faceEigenList.size() != 0){
            faceEigenMap = faceEigenList.stream().collect(Collectors.groupingBy(FaceEigen::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  faceEigenMap;
    }

    /**
     * Same contract as getPersonDoorRightMap: the given map comes back unchanged when there are no
     * rows.
     */
    private Map<String, List<Fingerprint>> getPersonFingerprintMap(List<String> personIdList, Map<String, List<Fingerprint>> fingerprintMap) {
        List<Fingerprint> fingerprintList = fingerprintDao.findByPersonIds(personIdList);
        if(fingerprintList.size() != 0){
            fingerprintMap = fingerprintList.stream().collect(Collectors.groupingBy(Fingerprint::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  fingerprintMap;
    }
}
