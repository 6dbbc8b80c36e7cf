package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.dao.FirstCardDao;
import com.lanlavo.obms.accesscontrol.domain.FirstCard;
import com.lanlavo.obms.accesscontrol.service.AntiPassBackService;
import com.lanlavo.obms.accesscontrol.service.FirstCardService;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.handler.PassageTaskBuilder;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.person.dao.PersonGroupDao;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.person.service.PersonDoorRightService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.access.service.DeviceTaskManagementService;
import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.dao.PersonManageDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.FaceEigenFetchHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FaceEigenDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PalmVeinDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;
import com.lanlavo.obms.syscode.dao.SysCodeDao;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {
    @Resource
    private PersonDao personDao;
    @Resource
    private CardService cardService;
    @Resource
    private CardDao cardDao;
    @Resource
    private FingerprintDao fingerprintDao;
    @Resource
    private PalmVeinDao palmVeinDao;
    @Resource
    private FacePictureDao facePictureDao;
    @Resource
    private FaceEigenDao faceEigenDao;
    @Autowired
    private DataSourceTransactionManager transactionManager;
    @Resource
    private CarDao carDao;
    @Resource
    private PersonGroupDao personGroupDao;
    @Resource
    private SysCodeDao sysCodeDao;
    @Resource
    private FirstCardDao firstCardDao;
    @Resource
    private AntiPassBackService antiPassBackService;
    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;
    @Resource
    private PersonDoorRightService personDoorRightService;
    @Resource
    private BrmsClient brmsClient;
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private PersonEventNotify personEventNotify;
    @Resource
    private PersonBizServiceImpl personBizServiceImpl;
    @Resource
    private FirstCardService firstCardService;
    @Resource
    private PassageRuleMapper passageRuleMapper;
    @Resource
    private PersonManageDao personManageDao;
    @Resource
    private PassageRuleService passageRuleService;
    @Resource
    private PassageTaskBuilder passageTaskBuilder;
    @Resource
    private FaceEigenFetchHandler faceEigenFetchHandler;
    @Resource
    private AuthorityTaskDao authorityTaskDao;
    @Resource
    private PersonOrganizationService personOrganizationService;
    @Resource
    private UserService userService;
    @Resource
    private ResourceRoleService resourceRoleService;
    @Resource
    private DeviceTaskManagementService deviceTaskManagementService;

    /**
     * The cache is looked up once when the service is created and shared by all calls.
     */
    Cache personInfoCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);

    @Resource
    private PersonDefinedFieldService personDefinedFieldService;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public MyBatisDao<Person, Long> getMyBatisDao() {
        return (MyBatisDao) personDao;
    }

    public static Map<String, String> countryIdNameI18n = new HashMap<>();

    @Override
    public void updatePersonBaseByEcos(Person person) {
        personDao.updatePersonBaseByEcos(person);
    }

    @Override
    public boolean savePersonWithCommit(Person person, PersonOperateSourceEnum sourceEnum) {
        /*
         * 事务若提交失败 则回滚 返回保存失败的错误
         */
        TransactionStatus ts = null;
        try {
            // REQUIRES_NEW suspends any caller transaction, so this write commits on its own and a
            // later rollback by the caller does not undo it.
            TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            ts = transactionManager.getTransaction(td);
            // A null sourceEnum means a new person and is inserted; any other source updates, and
            // FACE_COMPARISON uses its own update statement.
            if (sourceEnum != null) {
                if (sourceEnum.equals(PersonOperateSourceEnum.FACE_COMPARISON)) {
                    personDao.updateFromFace(person);
                } else {
                    personDao.update(person);
                }
            } else {
                personDao.insert(person);
            }
            transactionManager.commit(ts);
            return true;
        } catch (Exception e) {
            logger.error(e);
            // ts stays null when getTransaction itself throws; isCompleted keeps a commit that
            // already failed and finished from being rolled back a second time.
            if (ts != null && !ts.isCompleted()) {
                try {
                    transactionManager.rollback(ts);
                } catch (Exception e2) {
                    logger.error(e2);
                }
            }
            // Failures are logged and reported as false rather than thrown, so callers must check
            // the result.
            return false;
        }
    }

    @Override
    public boolean batchSavePersonWithCommit(List<Person> personList, PersonOperateSourceEnum sourceEnum) {
        /*
         * 事务若提交失败 则回滚 返回保存失败的错误
         */
        TransactionStatus ts = null;
        try {
            TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            // One transaction covers the whole list, so one failing row rolls back every row in
            // the batch.
            ts = transactionManager.getTransaction(td);
            personDao.batchInsertAll(personList);
            transactionManager.commit(ts);
            return true;
        } catch (Exception e) {
            logger.error(e);
            if (ts != null && !ts.isCompleted()) {
                try {
                    transactionManager.rollback(ts);
                } catch (Exception e2) {
                    logger.error(e2);
                }
            }
            return false;
        }
    }

    @Override
    public void savePersonOtherInfo(Person person, PersonOperateSourceEnum sourceEnum) {
        //人员同验不生成卡片数据
        if (!PersonOperateSourceEnum.FACE_COMPARISON.equals(sourceEnum)) {
            List<Card> cards = person.getCards();
            if (CollectionUtils.isNotEmpty(cards)) {
                cardService.batchInsert(cards);
            }
            List<Fingerprint> fingerprints = person.getFingerprints();
            if (CollectionUtils.isNotEmpty(fingerprints)) {
                fingerprintDao.batchInsert(fingerprints);
            }

            List<PalmVein> palmVeins = person.getPalmVeins();
            if (CollectionUtils.isNotEmpty(palmVeins)) {
                palmVeinDao.batchInsert(palmVeins);
            }

            List<PersonDoorRight> personDoorRights = person.getPersonDoorRights();
            if (CollectionUtils.isNotEmpty(personDoorRights)) {
                personDoorRightService.batchInsert(personDoorRights);
            }
            // 新增人员通行规则
            List<PersonPassageRuleRelation> resourceInfos = person.getPersonPassageRuleRelations();
            if (CollectionUtils.isNotEmpty(resourceInfos)) {
                // 过滤直接绑定,插入该数据
                List<PassageRuleResourceInfo> passageRuleResourceInfos = resourceInfos.stream().
                        filter(e ->  e.getInherited().equals(TrueFalse.FALSE.getStrCode()))
                        .map(res -> new PassageRuleResourceInfo(res.getRuleId(), "4", res.getPersonId(), res.getPersonName())
                        ).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(passageRuleResourceInfos)) {
                    passageRuleMapper.batchSavePassageResourceInfo(passageRuleResourceInfos);
                }
            }
        }
        // 人脸图片及特征值
        List<FacePicture> facePictures = person.getFacePictures();
        if (CollectionUtils.isNotEmpty(facePictures)) {
            facePictureDao.batchInsert(facePictures);
            // Features are rebuilt only when the pictures changed; old features are deleted first
            // so no stale ones stay next to the new ones.
            if (person.getFacePictureChanged()) {
                faceEigenDao.deleteByPersonIds(Arrays.asList(person.getPersonId()));
                faceEigenFetchHandler.fetchAndSaveFaceEigen(facePictures, null);
            }
        } else {
            // 没有设置人脸图片，则删除特征值
            faceEigenDao.deleteByPersonIds(Arrays.asList(person.getPersonId()));
        }
    }

    @Override
    public void batchSavePersonOtherInfo(List<Person> personList) {
        List<Card> cardList = new ArrayList<>();
        List<Fingerprint> fingerprintList = new ArrayList<>();
        List<PalmVein> palmVeinList = new ArrayList<>();
        List<FacePicture> facePictureList = new ArrayList<>();
        List<PersonDoorRight> doorRightList = new ArrayList<>();
        List<PersonPassageRuleRelation> personPassageRuleRelations = new ArrayList<>();

        for (Person person : personList) {
            cardList.addAll(Optional.ofNullable(person.getCards()).orElse(new ArrayList<>()));
            fingerprintList.addAll(Optional.ofNullable(person.getFingerprints()).orElse(new ArrayList<>()));
            palmVeinList.addAll(Optional.ofNullable(person.getPalmVeins()).orElse(new ArrayList<>()));
            facePictureList.addAll(Optional.ofNullable(person.getFacePictures()).orElse(new ArrayList<>()));
            doorRightList.addAll(Optional.ofNullable(person.getPersonDoorRights()).orElse(new ArrayList<>()));
            //处理机构上存在的规则的继承关系
            List<String> orgs = new ArrayList<>();
            // orgCodes is split on ':' and blank parts dropped, e.g. ":A::B" gives [A, B]; without
            // orgCodes the single orgCode is used.
            if (StringUtil.isNotEmpty(person.getOrgCodes())){
                String[] split = person.getOrgCodes().split(":");
                for (String org : split) {
                    if (StringUtil.isNotEmpty(org)){
                        orgs.add(org);
                    }
                }
            }else {
                orgs.add(person.getOrgCode());
            }
            //查找组织下的规则信息,批量设置人员通行规则
            List<PassageRuleResourceInfo> ruleInfos = passageRuleService.getRuleInfoWithResourceCodes("3", orgs);
            List<PersonPassageRuleRelation> allPassageRuleRelation = new ArrayList<>();
            List<String> orgRuleIds = new ArrayList<>();
            if (!CollectionUtils.isEmpty(ruleInfos)){
                for (PassageRuleResourceInfo resourceInfo : ruleInfos) {
                    orgRuleIds.add(resourceInfo.getRuleId());
                    // Rules found on the organisations are attached as inherited (TRUE) relations.
                    PersonPassageRuleRelation relation = new PersonPassageRuleRelation(person.getPersonId(), person.getFirstName(), resourceInfo.getRuleId());
                    relation.setInherited(TrueFalse.TRUE.getStrCode());
                    allPassageRuleRelation.add(relation);
                }
            }
            // Only the person's own relations are collected for storage; the inherited ones added
            // below are not written here.
            personPassageRuleRelations.addAll(Optional.ofNullable(person.getPersonPassageRuleRelations()).orElse(new ArrayList<>()));
            // The person's list is replaced by the inherited relations followed by its own ones,
            // so callers see both.
            allPassageRuleRelation.addAll(Optional.ofNullable(person.getPersonPassageRuleRelations()).orElse(new ArrayList<>()));
            person.setPersonPassageRuleRelations(allPassageRuleRelation);
        }
        if (cardList.size() != 0) {
            cardService.batchInsert(cardList);
        }
        if (fingerprintList.size() != 0) {
            fingerprintDao.batchInsert(fingerprintList);
        }
        if (palmVeinList.size() != 0) {
            palmVeinDao.batchInsert(palmVeinList);
        }

        if (facePictureList.size() != 0) {
            facePictureDao.batchInsert(facePictureList);
        }
        if (doorRightList.size() != 0) {
            personDoorRightService.batchInsert(doorRightList);
        }

        // Unlike the single save, no inherited filter is applied, and face features are neither
        // deleted nor fetched in the batch path.
        if (personPassageRuleRelations.size() != 0) {
            List<PassageRuleResourceInfo> passageRuleResourceInfos = personPassageRuleRelations.stream().
                    map(res -> new PassageRuleResourceInfo(res.getRuleId(), "4", res.getPersonId(), res.getPersonName())
                    ).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(passageRuleResourceInfos)) {
                passageRuleMapper.batchSavePassageResourceInfo(passageRuleResourceInfos);
            }
        }
    }

    @Override
    public void deletePersonOtherInfo(List<String> personIdList, PersonOperateSourceEnum operateSourceEnum) {
        facePictureDao.deleteByPersonIds(personIdList);
        faceEigenDao.deleteByPersonIds(personIdList);
        cardDao.deleteByPersonIds(personIdList);
        palmVeinDao.deleteByPersonIds(personIdList);
        //访客管理不删除防反潜,首卡以及附属人员
       if (!PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSourceEnum)){
        antiPassBackService.batchDeleteByPersonIds(personIdList);
        //删除首卡个人关联
        List<Long> firstCardIds = firstCardService.selectFirstCardByPersonIds(personIdList);
        firstCardDao.batchDeleteFirstCardPersonsByPersonIds(personIdList);
        if (CollectionUtils.isNotEmpty( firstCardIds)){
           List<FirstCard> firstCards = firstCardService.findByIds(firstCardIds);
           for (FirstCard firstCard : firstCards) {
           }
        }
        personGroupDao.deleteByPersonIds(personIdList);
        fingerprintDao.deleteByPersonIds(personIdList);
        //删除权限记录
        personDoorRightService.batchDeleteByPersonIds(personIdList);
        //删除通行规则
        passageRuleMapper.batchDeletePassageResourceInfoWithResourceCodes(personIdList,"4");
        //删除人员管理关联
        personManageDao.deletePersonManageByPersonIds(personIdList);
       }else {
           //访客管理只删除权限表
              personDoorRightService.batchDeleteByPersonIds(personIdList);
       }
    }

    @Override
    public void deletePersonOtherInfoForUpdate(List<String> personIdList, PersonOperateSourceEnum operateSourceEnum) {
        // Face pictures and palm veins are cleared for every source; ids are looked up first and
        // the delete is skipped when none exist.
        List<Long> facePictureDaoIdByPersonIds = facePictureDao.findIdByPersonIds(personIdList);
        if (CollectionUtils.isNotEmpty(facePictureDaoIdByPersonIds))
            facePictureDao.deleteByIds(facePictureDaoIdByPersonIds);
        List<Long> palmVeinDaoIdByPersonIds = palmVeinDao.findIdByPersonIds(personIdList);
        if (CollectionUtils.isNotEmpty(palmVeinDaoIdByPersonIds))
            palmVeinDao.deleteByIds(palmVeinDaoIdByPersonIds);

        // A null operateSourceEnum throws NullPointerException at this switch; sources other than
        // the two named keep cards, fingerprints, door rights and rules.
        switch (operateSourceEnum) {
            case PERSON_MANAGER:
                List<Long> cardIdByPersonIds = cardDao.findIdByPersonIds(personIdList);
                if (CollectionUtils.isNotEmpty(cardIdByPersonIds))
                    cardDao.deleteByIds(cardIdByPersonIds);
                List<Long> fingerprintIds = fingerprintDao.findIdByPersonIds(personIdList);
                if (CollectionUtils.isNotEmpty(fingerprintIds))
                    fingerprintDao.deleteByIds(fingerprintIds);
                personDoorRightService.batchDeleteByIdsWithPersonIds(personIdList);
                //通行规则
                List<Long> ids = passageRuleMapper.findPassageResourceInfoWithResourceCodes(personIdList,"4");
                if (CollectionUtils.isNotEmpty(ids))
                    passageRuleMapper.batchDeletePassageResourceById(ids);
                break;
            case VISITOR_MANAGER:
                // Visitors delete cards by person id directly, and their fingerprints and rules
                // are kept.
                cardDao.deleteByPersonIds(personIdList);
                personDoorRightService.batchDeleteByPersonIds(personIdList);
                break;
            default:
                break;
        }
    }

    @Override
    public PersonInfo getPerByIdWitchCache(String personId) {
        // A null or empty id returns null without reading the cache.
        if (StringUtil.isEmpty(personId)) {
            return null;
        }
        return (PersonInfo) personInfoCache.get(personId);
    }


    @Override
    public Page<Person> getPicPage(PageRequest pageRequest) {
        List<Person> persons = personDao.getPersonsByPage(pageRequest);
        // The total count is set from the number of rows in this result list.
        long total = persons.size();

        Page<Person> page = new Page<>();
        page.setTotalCount((int) total);
        page.setResult(persons);
        return page;
    }
}
