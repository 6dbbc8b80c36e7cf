package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.util.CloudStorageUtils;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RepositoryPersonCountInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PalmVeinDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.sun.jna.Platform;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

    @Resource
    private PersonDao personDao;

    @Resource
    private CardDao cardDao;

    @Resource
    private FingerprintDao fingerprintDao;

    @Resource
    private PalmVeinDao palmVeinDao;

    @Resource
    private FacePictureDao facePictureDao;

    @Resource
    private BrmsClient brmsClient;

    @Resource
    private PassageRuleMapper passageRuleMapper;

    @Resource
    private PassageRuleService passageRuleService;

    @Resource
    private AuthorityTaskDao authorityTaskDao;

    private Map<String, List<PalmVein>> getPersonPalmVeinMap(List<String> personIdList, Map<String, List<PalmVein>> palmVeinMap){
        // 获取personIdList里已存在的掌静脉
        List<PalmVein> palmVeinList = palmVeinDao.findByPersonIds(personIdList);
        if(palmVeinList.size() != 0){
            // Groups palm veins by person id. If none exist, the caller's map is returned as
            // given, so it serves as the default.
            palmVeinMap = palmVeinList.stream().collect(Collectors.groupingBy(PalmVein::getPersonId,
                    Collectors.mapping(e -> e, Collectors.toList())));
        }
        return palmVeinMap;
    }

    /**
     * 获取指定人员是否具有指纹
     */
    private Set<String> getPersonIdHasFingerprint(List<String> personIdList) {
        // Always returns a non-null set. A null or empty DAO result gives an empty set.
        Set<String> results = new HashSet<>(personIdList.size());
        Set<String> personIds = fingerprintDao.findPersonIdSetByPersonId(personIdList);
        if (CollectionUtils.isNotEmpty(personIds)) {
            results.addAll(personIds);
        }
        return results;
    }

    /**
     * 获取指定人员是否具有人脸
     */
    private Set<String> getPersonIdHasFace(List<String> personIdList) {
        // Always returns a non-null set. A null or empty DAO result gives an empty set.
        Set<String> results = new HashSet<>(personIdList.size());
        Set<String> personIds = facePictureDao.findPersonIdSetByPersonId(personIdList);
        if (CollectionUtils.isNotEmpty(personIds)) {
            results.addAll(personIds);
        }
        return results;
    }

    /**
     * Same as getPersonPalmVeinMap: the given map is returned unchanged when the person ids have
     * no cards.
     */
    private Map<String, List<Card>> getPersonCardMap(List<String> personIdList, Map<String, List<Card>> cardMap){
        // 获取personIdList里已存在的卡号
        List<Card> cardList = cardDao.findByPersonIds(personIdList);
        if(cardList.size() != 0){
            cardMap = cardList.stream().collect(Collectors.groupingBy(Card::getPersonId,
                    Collectors.mapping(e -> e, Collectors.toList())));
        }
        return cardMap;
    }

    /**
     * The given map is returned unchanged when no cars are found.
     */
    private Map<String, List<CarVo>> getPersonCarMap(List<String> personIdList, Map<String, List<CarVo>> carMap){
        // 获取personIdList里已存在的车牌号
        List<CarVo> personCarList = personDao.pureFindCarByPersonIds(personIdList);
        if(personCarList.size() != 0){
            carMap = personCarList.stream().collect(Collectors.groupingBy(CarVo::getPersonId,
                    Collectors.mapping(e -> e, Collectors.toList())));
        }
        return carMap;
    }

    private Map<String, PersonFaceComparison> getPersonFaceComparisonMap(List<String> personIdList,
                                                  Map<String, PersonFaceComparison> personFaceComparisonMap, boolean needFaceSource2){
        // The map argument is never read; a new map is always built and returned.
        personFaceComparisonMap = new HashMap<>();
        List<FaceComparison> list = personDao.pureFindFaceByPersonIds(personIdList);
        List<FaceComparison> faceComparisonList = getDSSFaceComparisons(list, needFaceSource2);

        if (!CollectionUtils.isEmpty(faceComparisonList)) {
            for (FaceComparison faceComparison : faceComparisonList) {
                // The first row of a person creates its entry. Later rows only add group info, so
                // one person holds all its groups.
                if (null == personFaceComparisonMap.get(faceComparison.getPersonId())) {
                    List<FaceComparisonInfo> faceComparisonGroups = new ArrayList<>();

                    PersonFaceComparison personFaceComparison = new PersonFaceComparison();
                    personFaceComparison.setPersonId(faceComparison.getPersonId());
                    personFaceComparison.setFaceComparisonGroups(faceComparisonGroups);
                    personFaceComparisonMap.put(faceComparison.getPersonId(), personFaceComparison);
                }
                FaceComparisonInfo faceComparisonInfo = new FaceComparisonInfo();
                faceComparisonInfo.setFaceComparisonGroupId(faceComparison.getFaceComparisonGroupId());
                faceComparisonInfo.setFaceComparisonGroupName(faceComparison.getFaceComparisonGroupName());
                personFaceComparisonMap.get(faceComparison.getPersonId())
                        .getFaceComparisonGroups()
                        .add(faceComparisonInfo);
            }
        }
        return personFaceComparisonMap;
    }

    private List<FaceComparison> getDSSFaceComparisons(List<FaceComparison> faceComparisons, boolean needFaceSource2) {
        // With needFaceSource2 every comparison passes through, whatever its repository source.
        if (needFaceSource2) {
            return faceComparisons;
        }

        List<FaceComparison> dssFaceComparisons = new ArrayList<>();
        if (CollectionUtils.isEmpty(faceComparisons)) {
            return dssFaceComparisons;
        }

        BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
        // Group ids are appended to "" so they match the String.valueOf(id) keys of repositoryMap
        // and the cache hash fields.
        List<String> faceComparisonGroupIds = faceComparisons.stream().map(t -> t.getFaceComparisonGroupId() + "").collect(Collectors.toList());
        List<FaceRepositoryBean> faceRepositoryBeans = baseCache.hashMultiGet(CacheName.FaceRepositories.getName(), faceComparisonGroupIds, FaceRepositoryBean.class) ;
        // If the cache returns no repositories, every comparison is returned unfiltered, as if
        // needFaceSource2 were set.
        if (CollectionUtils.isEmpty(faceRepositoryBeans)) {
            return faceComparisons;
        }

        Map<String, Integer> repositoryMap = faceRepositoryBeans.stream().collect(
                Collectors.toMap(
                        o -> String.valueOf(o.getId()),//key
                        o -> o.getSource(),//value
                        (o1, o2) -> o1//key相同时保留旧值
                )
        );
        // Keeps only comparisons whose face repository has source 1 in the cache. A group id that
        // is in the list but not in the cached repositories has no entry in repositoryMap.
        dssFaceComparisons = faceComparisons.stream().filter(bean -> repositoryMap.get(bean.getFaceComparisonGroupId() + "") == 1).collect(Collectors.toList());
        return dssFaceComparisons;
    }

    @Override
    public ReturnCode validAddPersonGroupInfo(Person person, Locale locale, int index) {
        // No face comparison or no groups means nothing to count, so the add is allowed.
        if(null == person.getPersonFaceComparison()){
            return ReturnCode.Success;
        }
        if (CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            return ReturnCode.Success;
        }

        List<RepositoryPersonCountInfo> personCountList = personDao.getRepositoryPersonCount(null, person.getPersonFaceComparison().getFaceComparisonGroups());
        int singleRepositoryPersonMaxNum = brmsClient.getSingleFaceRepositoryPersonCount();
        // index is the number of persons being added. With count 9998, index 3 and a limit of
        // 10000, 10001 > 10000 fails.
        boolean isOverSingleRepositoryPersonMaxNum = personCountList.stream().map(RepositoryPersonCountInfo::getCount).anyMatch(x -> x + index > singleRepositoryPersonMaxNum);
        if (isOverSingleRepositoryPersonMaxNum) {
            // PRO, DSS_7116 and DSS_7016S2 get the PRO code. Every other product gets the EXPRESS
            // code.
            if(GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_PRO){
                return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
            }else if(GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_EXPRESS){
                return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
            }else if(GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 || GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2){
                return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
            }else{
                return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
            }
        }

        // The total across all repositories is only checked on Windows or with cloud storage.
        // Elsewhere only the per-repository limit applies.
        if ((Platform.isWindows() || CloudStorageUtils.isCloudStorage())) {
            if (personDao.getAllFaceRepositoryPersonCount() + index > brmsClient.getAllFaceRepositoryPersonCount()) {
                return ProductTypeEnum.isDssPro() ? ReturnCode.ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO : ReturnCode.ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
            }
        }

        return ReturnCode.Success;
    }

    @Override
    public void updateCache(List<Person> personList) {
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
        List<PersonInfo> personInfos = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<String> existSipIdList = new ArrayList<>();
        List<String> personIdList = new ArrayList<>();
        for(Person person : personList){
            // The id is loaded before prdPersonInfo so the cached info carries it. If no row is
            // found, the id stays null.
            if(null ==person.getId()){
                logger.info("personId:"+person.getPersonId() + ",id is null,need get from db");
                Long id = personDao.getIdWithPersonId(person.getPersonId()) ;
                if(null !=id){
                    person.setId(id);
                }
            }
            PersonInfo personInfo = person.prdPersonInfo();
            personInfos.add(personInfo);
            personIdList.add(person.getPersonId());
            if(StringUtils.isNotEmpty(person.getSipId())){
                existSipIdList.add(person.getSipId());
            }
            if(CollectionUtils.isNotEmpty(person.getCards())){
                cards.addAll(person.getCards());
            }
        }
        // personIds must be unique in personList, since toMap throws on a repeated key.
        Map<String,PersonInfo> map = personInfos.stream().collect(Collectors.toMap(personInfo1 -> personInfo1.getPersonId(), personInfo1 -> personInfo1));
        personCache.batchPut(map);

        if (!CollectionUtils.isEmpty(cards)) {
            // Cards are written in chunks of 10000, so 25000 cards give three batchPut calls of
            // 10000, 10000 and 5000.
            List<List<Card>> cardsList = com.lanlavo.commons.util.ListUtils.splitList(cards, 10000);
            for (List<Card> list : cardsList) {
                // Card numbers must be unique within a chunk, since Collectors.toMap throws
                // IllegalStateException on a repeated key.
                Map<String, String> cardMap = list.stream().collect(Collectors.toMap(Card::getCardNo, Card::getPersonId));
                cardCache.batchPut(cardMap);
            }
        }
        if(CollectionUtils.isNotEmpty(existSipIdList)){
            //再查一次库 包含没有变更的信息
            List<PersonInfo> exPersonInfos = personDao.getPersonInfoBySipIdList(existSipIdList,personIdList);
            personInfos.addAll(exPersonInfos);
        }
        updateSipIdCache(personInfos);
    }

    @Override
    public void batchDeleteByPersonIdList(List<String> personIdList) {
        personDao.batchDeleteByPersonIdList(personIdList);
    }

    @Override
    public void updatePersonInfosCache(List<Person> persons) {
        // An empty or null list leaves the cache untouched.
        if(CollectionUtils.isEmpty(persons))
            return;
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        // The id lookup runs inside the value mapper, one query per person without an id. Repeated
        // personIds throw IllegalStateException.
        Map<String, PersonInfo> map = persons.stream().collect(Collectors.toMap(Person::getPersonId, e -> {
            if(null ==e.getId()){
                logger.info("personId:"+e.getPersonId() + ",id is null,need get from db");
                Long id = personDao.getIdWithPersonId(e.getPersonId()) ;
                if(null !=id){
                    e.setId(id);
                }
            }
            return e.prdPersonInfo();
        }));
        personCache.batchPut(map);
    }

    @Override
    public int countPersonByOrgCodes(String orgCode) {
        // A null or empty orgCode gives 0 without a query.
        if(StringUtils.isEmpty(orgCode)){
            return 0;
        }
        return personDao.countPersonByOrgCodes(orgCode);

    }



    @Override
    public int countVehicleByOrgCodes(String orgCode) {
        // A null or empty orgCode gives 0 without a query.
        if(StringUtils.isEmpty(orgCode)){
            return 0;
        }
        return personDao.countVehicleByOrgCodes(orgCode);
    }

    @Override
    public List<Person> findUnBlindPersonBySipIds(List<String> sipIdList) {
        return personDao.findUnBlindPersonBySipIds(sipIdList);
    }

    @Override
    public int getRemoting(String personId) {
        return personDao.getRemotingCount(personId);
    }

    @Override
    public List<Person> getAccessAuthorizePersonsByCondition(List<String> ruleIds, List<String> neededQueryOrganizationList, int page, int pageSize, Map<String, Object> filters) {
        // Codes of resource type "4" are used as person ids directly. Codes of type "3" are org
        // codes, widened to their persons below. addAll needs the returned list to be mutable.
        List<String> rulePersonIds = passageRuleService.getPassageRuleResourceCodesWithRuleIds(ruleIds,"4");
        List<String> ruleOrgCodes = passageRuleService.getPassageRuleResourceCodesWithRuleIds(ruleIds, "3");
        if (CollectionUtils.isNotEmpty(ruleOrgCodes)) {
            List<String> ruleByOrgPersonIds = personDao.getPersonIdsByOrgCodes(ruleOrgCodes);
            rulePersonIds.addAll(ruleByOrgPersonIds);
        }

        if (org.springframework.util.CollectionUtils.isEmpty(ruleOrgCodes)) {
            ruleOrgCodes = new ArrayList<>();
        } else {
            // retainAll changes the list returned by passageRuleService. It runs after the org
            // codes were expanded to person ids, so the intersection only limits
            // intersectionOrgList, not rulePersonIds.
            ruleOrgCodes.retainAll(neededQueryOrganizationList);
        }
        // If no rule org code is in neededQueryOrganizationList, the placeholder "DEFAULT_VALUE"
        // is added so intersectionOrgList always holds at least one entry.
        if (org.springframework.util.CollectionUtils.isEmpty(ruleOrgCodes)) {
            ruleOrgCodes.add("DEFAULT_VALUE");
        }
        // filters is changed in place, and intersectionOrgList is set even when the method then
        // returns an empty list.
        filters.put("intersectionOrgList", ruleOrgCodes);
        if(CollectionUtils.isEmpty(rulePersonIds)){
            return new ArrayList<>();
        }
        if(null != filters.get("deviceCode")){
            String deviceCode = (String) filters.get("deviceCode");
            // Persons that already have records for this device are dropped. removeAll also
            // removes repeated ids.
            List<AuthorityFailureRecord> personIdInTask = authorityTaskDao.getRecordsByDevicePersonIds(Collections.singletonList(deviceCode),rulePersonIds);
            if(!CollectionUtils.isEmpty(personIdInTask)){
                rulePersonIds.removeAll(personIdInTask.stream()
                        .map(AuthorityFailureRecord::getPersonId)
                        .collect(Collectors.toList()));
            }
        }
        if(null != filters.get("pointId")){
            String channelId = (String) filters.get("pointId");
            // pointId must have at least four '$'-separated parts, or indexing [3] throws
            // ArrayIndexOutOfBoundsException. Part 0 is the device code and part 3 the channel
            // sequence: "d1$1$0$5" gives "d1" and "5".
            String deviceCode = channelId.split("\\$")[0].trim();
            String channelSeq = channelId.split("\\$")[3].trim();
            List<String> personIdInTask = authorityTaskDao.getPersonIdByPersonIdChannelId(deviceCode,channelSeq,rulePersonIds);
            if(!CollectionUtils.isEmpty(personIdInTask)){
                rulePersonIds.removeAll(personIdInTask);
            }
        }
        // Checked again because the device and channel exclusions may have removed every person.
        // An empty list returns without querying.
        if(CollectionUtils.isEmpty(rulePersonIds)){
            return new ArrayList<>();
        }
        filters.put("personIds",rulePersonIds);
        PageRequest pageRequest = new PageRequest(page, pageSize, filters);
        return personDao.getAccessAuthorizePersons(pageRequest);
    }
    @Override
    public List<Long> getAccessAuthorizePersonIdsByCondition(List<String> ruleIds, List<String> neededQueryOrganizationList,Map<String, Object> filters) {
        List<String> rulePersonIds = passageRuleService.getPassageRuleResourceCodesWithRuleIds(ruleIds,"4");
        List<String> ruleOrgCodes = passageRuleService.getPassageRuleResourceCodesWithRuleIds(ruleIds, "3");
        if (CollectionUtils.isNotEmpty(ruleOrgCodes)) {
            List<String> ruleByOrgPersonIds = personDao.getPersonIdsByOrgCodes(ruleOrgCodes);
            rulePersonIds.addAll(ruleByOrgPersonIds);
        }

        if (org.springframework.util.CollectionUtils.isEmpty(ruleOrgCodes)) {
            ruleOrgCodes = new ArrayList<>();
        } else {
            ruleOrgCodes.retainAll(neededQueryOrganizationList);
        }
        if (org.springframework.util.CollectionUtils.isEmpty(ruleOrgCodes)) {
            ruleOrgCodes.add("DEFAULT_VALUE");
        }
        filters.put("intersectionOrgList", ruleOrgCodes);
        if(CollectionUtils.isEmpty(rulePersonIds)){
            return new ArrayList<>();
        }
        if(null != filters.get("deviceCode")){
            String deviceCode = (String) filters.get("deviceCode");
            List<AuthorityFailureRecord> personIdInTask = authorityTaskDao.getRecordsByDevicePersonIds(Collections.singletonList(deviceCode),rulePersonIds);
            if(!CollectionUtils.isEmpty(personIdInTask)){
                rulePersonIds.removeAll(personIdInTask.stream()
                        .map(AuthorityFailureRecord::getPersonId)
                        .collect(Collectors.toList()));
            }
        }
        if(null != filters.get("pointId")){
            String channelId = (String) filters.get("pointId");
            String deviceCode = channelId.split("\\$")[0].trim();
            String channelSeq = channelId.split("\\$")[3].trim();
            List<String> personIdInTask = authorityTaskDao.getPersonIdByPersonIdChannelId(deviceCode,channelSeq,rulePersonIds);
            if(!CollectionUtils.isEmpty(personIdInTask)){
                rulePersonIds.removeAll(personIdInTask);
            }
        }
        if(CollectionUtils.isEmpty(rulePersonIds)){
            return new ArrayList<>();
        }
        filters.put("personIds",rulePersonIds);
        return personDao.getAccessAuthorizePersonIds(filters);
    }

    @Override
    public void getPassageRuleInfoDetail(Person person) {
        // A null person or one without rule relations is left unchanged.
        if(null == person){
            return;
        }
        List<PersonPassageRuleRelation> passageRuleRelations = person.getPersonPassageRuleRelations();
        if(CollectionUtils.isEmpty(passageRuleRelations)){
            return;
        }
        List<String> ruleIds = passageRuleRelations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
        List<PassageRuleInfo> passageRuleInfos = passageRuleMapper.getRuleInfoDetailByRuleIds(ruleIds);
        // Fills the person and point counts into the rule infos before they are set on the person.
        passageRuleService.getRulePersonAndPointCount(passageRuleInfos);
        person.setPassageRuleInfos(passageRuleInfos);
    }

    @Override
    public int isPersonExist(List<String> personIds) {

        // A null or empty list gives 0 without a query.
        if(CollectionUtils.isEmpty(personIds)){
            return 0;
        }

        return personDao.isPersonExist(personIds);
    }

}
