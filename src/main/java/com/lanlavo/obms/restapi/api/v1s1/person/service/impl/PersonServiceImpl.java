package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.FileFormateEnum;
import com.lanlavo.common.constants.ResourceTypeEnum;
import com.lanlavo.common.enums.PersonFunctionEnableEnum;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.common.enums.PersonSourceEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.common.util.AesUtil;
import com.lanlavo.common.util.Base64ImageUtil;
import com.lanlavo.common.util.CollectionFilterAndSortUtils;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.FaceNotifyEnum;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.CloudStorageUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.EncryptionUtils;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.FileUtil;
import com.lanlavo.commons.util.ImageValidatorUtils;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.dao.FirstCardDao;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.accesscontrol.domain.FirstCard;
import com.lanlavo.obms.accesscontrol.service.AntiPassBackService;
import com.lanlavo.obms.accesscontrol.service.FirstCardService;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.Car;
import com.lanlavo.obms.car.domain.CarMoveInfo;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.OrgCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.handler.PassageTaskBuilder;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.vo.PassageRuleGetPageVo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.person.dao.PersonGroupDao;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.person.domain.PersonFaceRepository;
import com.lanlavo.obms.person.service.PersonDoorRightService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.access.service.DeviceTaskManagementService;
import com.lanlavo.obms.restapi.api.v1s1.acs.extract.vo.ExtractPersonExportFailVO;
import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.dao.PersonManageDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityTaskSource;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.FaceEigenFetchHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.AvailablePersonBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PassageRulePersonLimitBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonCardBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonChangeBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RepositoryPersonCountInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FaceEigenDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PalmVeinDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceEigen;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CardBatchAddVO;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.ExtractPersonExportVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAccessInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonBaseInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonExtensionInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonFaceComparisonInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonResidentInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonUserDefinedFieldXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;
import com.lanlavo.obms.syscode.dao.SysCodeDao;
import com.lanlavo.obms.syscode.domain.SysCodeBean;
import com.lanlavo.obms.user.domain.UserPerson;
import com.sun.jna.Platform;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Person service. The export builders produce spreadsheet rows as lists of strings, so a cell's
 * meaning is fixed only by its position in the list.
 *
 * Person service that turns stored Person records into the PersonXo transfer shape.
 */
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
    /**
     * Supplies the role-person notification lists and the alarm local cache refresh that
     * batchMoveToGroup and batchAddCard use after writing.
     */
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
     * Instance handle on the person-id basic-info cache. getPerByIdWitchCache and
     * getPersonPassageRuleRelationMap read it; the cache-update methods look the same cache up by
     * name and write to it.
     */
    Cache personInfoCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);

    @Resource
    private PersonDefinedFieldService personDefinedFieldService;

    /**
     * Hands BaseServiceImpl the person DAO. The raw cast is what lets PersonDao be used as
     * MyBatisDao<Person, Long>.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public MyBatisDao<Person, Long> getMyBatisDao() {
        return (MyBatisDao) personDao;
    }

    /**
     * Maps a nationality item code to an i18n key. addNationality fills it from the dictionary the
     * first time it finds it empty. Being static, it is shared by every instance for the life of
     * the class.
     */
    public static Map<String, String> countryIdNameI18n = new HashMap<>();

    /**
     * Passes straight through to the DAO. Nothing here touches a cache, so a caller that needs the
     * person cache current calls updatePersonCache itself.
     */
    @Override
    public void updatePersonBaseByEcos(Person person) {
        personDao.updatePersonBaseByEcos(person);
    }

    /**
     * Writes only the person row. A null sourceEnum inserts, FACE_COMPARISON uses updateFromFace,
     * and any other source uses the plain update. On any exception, including one thrown by
     * commit, the new transaction is rolled back if still open and false is returned, so callers
     * test the result instead of catching. Cards, pictures and the rest are written separately by
     * savePersonOtherInfo.
     */
    @Override
    public boolean savePersonWithCommit(Person person, PersonOperateSourceEnum sourceEnum) {
        /*
         * 事务若提交失败 则回滚 返回保存失败的错误
         */
        TransactionStatus ts = null;
        try {
            // PROPAGATION_REQUIRES_NEW suspends any transaction the caller has open, so this write
            // commits or rolls back on its own, independently of the caller's outcome.
            TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            ts = transactionManager.getTransaction(td);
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
            // Rollback is skipped once the status is completed, which it is after commit has
            // finished; Spring refuses to roll back a completed transaction, and that refusal
            // would only be logged as a second error.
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

    /**
     * Bulk insert with the same transaction pattern as savePersonWithCommit. Every row goes in one
     * batchInsertAll call inside one transaction, so any failure rolls back the whole batch and
     * the method returns false. sourceEnum is not read; this path only inserts.
     */
    @Override
    public boolean batchSavePersonWithCommit(List<Person> personList, PersonOperateSourceEnum sourceEnum) {
        /*
         * 事务若提交失败 则回滚 返回保存失败的错误
         */
        TransactionStatus ts = null;
        try {
            TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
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

    /**
     * Inserts the rows attached to a person once the person row exists. It only inserts, so
     * existing cards, fingerprints, palm veins, door rights and rule rows must already have been
     * cleared on the update path, which deletePersonOtherInfoForUpdate does. For FACE_COMPARISON
     * only the face-picture part below runs: no card or other credential rows are written.
     */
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
            // Only relations whose inherited code equals the FALSE code become rule rows of type
            // "4" keyed by person id. Inherited relations are rebuilt from the person's orgs at
            // read time by getPersonPassageRuleRelationMap, so they are not stored per person.
            // Each relation must carry a non-null inherited value, because equals is called on it.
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
        // A non-empty picture list is inserted. When it is flagged as changed, the person's old
        // eigen values are deleted before new ones are fetched for the new pictures, so values
        // computed from a replaced picture do not remain. With no pictures at all, any stored
        // eigen values are deleted.
        if (CollectionUtils.isNotEmpty(facePictures)) {
            facePictureDao.batchInsert(facePictures);
            if (person.getFacePictureChanged()) {
                faceEigenDao.deleteByPersonIds(Arrays.asList(person.getPersonId()));
                faceEigenFetchHandler.fetchAndSaveFaceEigen(facePictures, null);
            }
        } else {
            // 没有设置人脸图片，则删除特征值
            faceEigenDao.deleteByPersonIds(Arrays.asList(person.getPersonId()));
        }
    }

    /**
     * Bulk form of savePersonOtherInfo used for imports. Each kind of attached row is collected
     * across all persons and inserted with one batch call per kind. Along the way, each person's
     * relation list is replaced by the rules inherited from its orgs (marked TRUE), followed by
     * the person's own relations. Later steps that read getPersonPassageRuleRelations therefore
     * see both. Face eigen values are not fetched here.
     */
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
            // orgCodes is a colon-delimited string as built in batchMoveToGroup, for example
            // ":A:B:". split(":") yields a leading empty piece, which is skipped, and Java's split
            // drops the trailing one, giving [A, B]. A person without orgCodes falls back to the
            // single orgCode.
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
                    PersonPassageRuleRelation relation = new PersonPassageRuleRelation(person.getPersonId(), person.getFirstName(), resourceInfo.getRuleId());
                    relation.setInherited(TrueFalse.TRUE.getStrCode());
                    allPassageRuleRelation.add(relation);
                }
            }
            // The person's own relations go to the write list, while the person object gets
            // inherited relations first and its own relations after them.
            personPassageRuleRelations.addAll(Optional.ofNullable(person.getPersonPassageRuleRelations()).orElse(new ArrayList<>()));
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

        // Every collected own relation is written, whatever its inherited flag, unlike
        // savePersonOtherInfo, which keeps only those marked FALSE. Inherited relations set on the
        // persons above are not written.
        if (personPassageRuleRelations.size() != 0) {
            List<PassageRuleResourceInfo> passageRuleResourceInfos = personPassageRuleRelations.stream().
                    map(res -> new PassageRuleResourceInfo(res.getRuleId(), "4", res.getPersonId(), res.getPersonName())
                    ).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(passageRuleResourceInfos)) {
                passageRuleMapper.batchSavePassageResourceInfo(passageRuleResourceInfos);
            }
        }
    }

    /**
     * Removes data attached to the given persons. Face pictures, eigen values, cards and palm
     * veins are deleted for every source. For VISITOR_MANAGER only door rights are removed in
     * addition, so anti-passback, first-card, group, fingerprint, passage-rule and person-manage
     * links stay. Any other source, null included, takes the full branch and removes all of them.
     */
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
        // Direct rule bindings are removed by person id under type code "4"; org-level bindings
        // are untouched, since persons inherit those through their orgs.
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

    /**
     * Clears attached rows ahead of an update that re-inserts them. Face pictures and palm veins
     * are removed for every source. PERSON_MANAGER also removes cards, fingerprints, door rights
     * and direct rule rows (type "4"). VISITOR_MANAGER removes cards and door rights by person id.
     * Other sources stop after pictures and palm veins. Eigen values are left alone, because
     * savePersonOtherInfo replaces them only when the picture changed. operateSourceEnum must be
     * non-null, because a switch on a null enum throws NullPointerException.
     */
    @Override
    public void deletePersonOtherInfoForUpdate(List<String> personIdList, PersonOperateSourceEnum operateSourceEnum) {
        // Row ids are looked up first and deleted by id, and each delete is skipped when the
        // lookup returns nothing, so no delete runs with an empty id list.
        List<Long> facePictureDaoIdByPersonIds = facePictureDao.findIdByPersonIds(personIdList);
        if (CollectionUtils.isNotEmpty(facePictureDaoIdByPersonIds))
            facePictureDao.deleteByIds(facePictureDaoIdByPersonIds);
        List<Long> palmVeinDaoIdByPersonIds = palmVeinDao.findIdByPersonIds(personIdList);
        if (CollectionUtils.isNotEmpty(palmVeinDaoIdByPersonIds))
            palmVeinDao.deleteByIds(palmVeinDaoIdByPersonIds);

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
                cardDao.deleteByPersonIds(personIdList);
                personDoorRightService.batchDeleteByPersonIds(personIdList);
                break;
            default:
                break;
        }
    }

    /**
     * Reads only the cache: a miss returns null without going to the database, and an empty or
     * null id returns null without touching the cache.
     */
    @Override
    public PersonInfo getPerByIdWitchCache(String personId) {
        if (StringUtil.isEmpty(personId)) {
            return null;
        }
        return (PersonInfo) personInfoCache.get(personId);
    }


    /**
     * The page query and the count query run separately with the same request; the long total is
     * narrowed to int for Page.
     */
    @Override
    public Page<Person> getPicPage(PageRequest pageRequest) {
        List<Person> persons = personDao.getPersonsByPage(pageRequest);
        long total = personDao.countPersonsByPage(pageRequest);

        Page<Person> page = new Page<>();
        page.setTotalCount((int) total);
        page.setResult(persons);
        return page;
    }

    /**
     * 批量移动分组
     * @param personChangeBo 授权人员所在组织、目标组织相关参数
     * @return boolean
     */
    @Override
    @Transactional
    public boolean batchMoveToGroup(PersonChangeBo personChangeBo) {
        // The move works on each person's colon-delimited orgCodes. Every org matching the target
        // (equal to it, or starting with it when containChild is TRUE) is replaced by the new org.
        // The main orgCode moves only if it matches by the same rule.
        String newOrgCode = personChangeBo.getOrgCode();
        String[] personIdsArr = personChangeBo.getPersonIds();
        // Nothing is changed and false is returned when the new org is null or no person ids are
        // given.
        if (newOrgCode == null || personIdsArr == null || personIdsArr.length < 1) {
            return false;
        }
        List<String> personIds = Arrays.stream(personIdsArr).collect(Collectors.toList());
        // dataType 1 attaches cards, fingerprints, palm veins, face pictures, eigen values, door
        // rights and rule relations, the inherited ones included, so each person's current
        // bindings are known before the move.
        List<Person> oldPersons = findPersonInfoByIdsWithAuthority(personIds, 1, null, false);
        if (CollectionUtils.isEmpty(oldPersons)) {
            return false;
        }
        // 目标组织
        String targetOrgCode = personChangeBo.getTargetOrgCode();
        String containChild = personChangeBo.getContainChild();
        // 如果目标组织为空，默认为根节点,且包含子节点
        if (StringUtils.isEmpty(targetOrgCode)) {
            targetOrgCode = Constants.ORG_ROOT_CODE;
            containChild = TrueFalse.TRUE.getStrCode();
        }
        List<AuthorityPerson> oldAuthorityPersons = new ArrayList<>();
        List<AuthorityPerson> newAuthorityPersons = new ArrayList<>();
        //迁入组织为主组织的人员ids
        List<String> mainOrgMovePersonIds = new ArrayList<>();
        // Rules bound to the destination org (type code "3") are looked up once and reused for
        // every person. A null result becomes an empty list so the forEach calls below can run
        // unconditionally.
        List<PassageRuleResourceInfo> newOrgResources = passageRuleService
                .getRuleInfoWithResourceCodes("3", Collections.singletonList(newOrgCode));
        if (CollectionUtils.isEmpty(newOrgResources)) {
            newOrgResources = new ArrayList<>();
        }

        // Gson is used only for the JSON round-trip copy of each AuthorityPerson further down.
        Gson gson = new Gson();
        Iterator<Person> iterator = oldPersons.iterator();
        List<String> allOldPersonOrgCodes = new ArrayList<>();
        while (iterator.hasNext()) {
            Person oldPerson = iterator.next();
            String personOrgCode = oldPerson.getOrgCode();
            String personOrgCodesString = oldPerson.getOrgCodes();
            List<String> personOrgCodes = new ArrayList<>();
            // A person whose orgCodes string does not contain ":" + target is dropped from the
            // batch and is not updated. This is a substring test on the whole string: target "001"
            // matches both ":001:" and ":001002:". The startsWith or equals tests below then
            // decide which orgs are replaced.
            if (StringUtils.isNotEmpty(personOrgCodesString)) {
                //剔除不在这次修改的目标组织下的人员
                if (!personOrgCodesString.contains(":" + targetOrgCode)) {
                    iterator.remove();
                    continue;
                } else {
                    personOrgCodes = PersonOrgUtil.splitOrgWithColon(personOrgCodesString);
                }
            } else {
                // Without orgCodes, the main orgCode stands in as the person's only org.
                personOrgCodes.add(personOrgCode);
            }
            allOldPersonOrgCodes.addAll(personOrgCodes);
            // 移动后人员所属的组织
            Set<String> newOrgCodeList = new LinkedHashSet<>();
            List<String> orgCodes;
            // With containChild TRUE, every org starting with the target collapses into the new
            // org. Example: orgs [001, 001002, 005], target 001, new 007. orgCodes, the orgs being
            // left, becomes [001, 001002]. The LinkedHashSet receives 007, 007, 005 and keeps
            // [007, 005], giving ":007:005:". A main org of 001002 moves to 007.
            if (TrueFalse.TRUE.getStrCode().equals(containChild)) {
                //包含子节点时，目标组织及其子节点都移到新组织
                String finalMainOrgCode = targetOrgCode;
                orgCodes = personOrgCodes.stream().filter(f -> f.startsWith(finalMainOrgCode))
                        .collect(Collectors.toList());
                //主组织是该组织或者该组织的子节点
                if (personOrgCode.startsWith(targetOrgCode)) {
                    oldPerson.setOrgCode(newOrgCode);
                    mainOrgMovePersonIds.add(oldPerson.getPersonId());
                }
                for (String i : personOrgCodes) {
                    if (i.startsWith(targetOrgCode)) {
                        newOrgCodeList.add(newOrgCode);
                    } else {
                        newOrgCodeList.add(i);
                    }
                }
            } else {
                // Without containChild, only an exact match with the target is replaced, and only
                // the target counts as an org being left.
                orgCodes = Collections.singletonList(targetOrgCode);
                if (personOrgCode.equals(targetOrgCode)) {
                    oldPerson.setOrgCode(newOrgCode);
                    mainOrgMovePersonIds.add(oldPerson.getPersonId());
                }
                for (String i : personOrgCodes) {
                    if (i.equals(targetOrgCode)) {
                        newOrgCodeList.add(newOrgCode);
                    } else {
                        newOrgCodeList.add(i);
                    }
                }
            }
            // 拼接新的组织编码字符串
            personOrgCodesString = ":" + newOrgCodeList.stream().filter(f -> StringUtils.isNotEmpty(f)).collect(Collectors.joining(":")) + ":";
            // Rules bound to the orgs being left; relations to these are candidates for removal
            // from the person's bindings.
            List<PassageRuleResourceInfo> oldOrgResources = passageRuleService
                    .getRuleInfoWithResourceCodes("3", orgCodes);
            // 获取原来的关系组建任务
            AuthorityPerson oldAuthorityPerson = new AuthorityPerson(oldPerson.getPersonId(), oldPerson.getPersonPassageRuleRelations());
            oldAuthorityPersons.add(oldAuthorityPerson);
            // 用gson深拷贝
            AuthorityPerson newAuthorityPerson = gson.fromJson(gson.toJson(oldAuthorityPerson), AuthorityPerson.class);
            List<PersonPassageRuleRelation> oldRelations = newAuthorityPerson.getRuleRelations();
            List<PersonPassageRuleRelation> newRelations = new ArrayList<>();
            // A person with no current relations simply gets one relation per destination-org
            // rule.
            if (CollectionUtils.isEmpty(oldRelations)) {
                if (!CollectionUtils.isEmpty(newOrgResources)) {
                    newOrgResources.forEach(passageRuleResourceInfo -> {
                        PersonPassageRuleRelation p = new PersonPassageRuleRelation();
                        p.setPersonId(oldPerson.getPersonId());
                        p.setRuleId(passageRuleResourceInfo.getRuleId());
                        newRelations.add(p);
                    });
                }
                newAuthorityPerson.setRuleRelations(newRelations);
            } else {
                // 将原组织作用的通行规则剔除
                if (!CollectionUtils.isEmpty(oldOrgResources)) {
                    List<String> oldOrgRuleIds = oldOrgResources.stream().map
                            (PassageRuleResourceInfo::getRuleId).collect(Collectors.toList());
                    // 人员还属于其他组织时，保留其他组织也绑定的通行规则
                    if (CollectionUtils.isNotEmpty(personOrgCodes) && personOrgCodes.size() > 1) {
                        List<String> filterOldOrgs = personOrgCodes.stream().filter(code -> !orgCodes.contains(code)).collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(filterOldOrgs)) {
                            List<PassageRuleResourceInfo> oldOtherResources = passageRuleService
                                    .getRuleInfoWithResourceCodes("3",
                                            filterOldOrgs);
                            if (CollectionUtils.isNotEmpty(oldOtherResources)) {
                                List<String> oldOtherRuleIds = oldOtherResources.stream().map
                                        (PassageRuleResourceInfo::getRuleId).collect(Collectors.toList());
                                oldOrgRuleIds = oldOrgRuleIds.stream().filter(code -> !oldOtherRuleIds
                                        .contains(code)).collect(Collectors.toList());
                            }
                        }
                    }
                    List<String> finalOldOrgRuleIds = oldOrgRuleIds;
                    // A relation survives if its rule is not in the drop list, or if it carries no
                    // inherited value at all.
                    oldRelations = oldRelations.stream().filter
                            (f -> (!finalOldOrgRuleIds.contains(f.getRuleId()) || f.getInherited() == null))
                            .collect(Collectors.toList());
                }
                // 将剩下的人员对通行规则的关系进行存储
                if (!CollectionUtils.isEmpty(oldRelations)) {
                    newRelations.addAll(oldRelations);
                }
                // 将新组织做为通行规则的关系添加
                newOrgResources.forEach(passageRuleResourceInfo -> {
                    // Relations created for the destination org set only person and rule ids, so
                    // their inherited value is null.
                    PersonPassageRuleRelation p = new PersonPassageRuleRelation();
                    p.setPersonId(newAuthorityPerson.getPersonId());
                    p.setRuleId(passageRuleResourceInfo.getRuleId());
                    newRelations.add(p);
                });
                newAuthorityPerson.setRuleRelations(newRelations);
            }
            newAuthorityPersons.add(newAuthorityPerson);
            // 更新通行规则人员数缓存
            Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
            // For each org being left, every rule bound to it loses one from its count, floored at
            // 0. This is skipped when the org is the destination itself, or when the person is
            // listed among the rule's directly bound persons, since the person stays counted
            // through that binding.
            orgCodes.forEach(i -> {
                ResourceBindingRuleXo xo = new ResourceBindingRuleXo("3",i);
                List<PassageRuleGetPageVo> vo = passageRuleService.getResourceBindingRule(xo);
                if (!CollectionUtils.isEmpty(vo)){
                    vo.forEach(passageRuleGetPageVo -> {
                        String ruleId = passageRuleGetPageVo.getId();
                        PassageRuleInfo ruleInfo1 = (PassageRuleInfo)ruleInfoCache.get(ruleId);
                        if (ruleInfo1 != null && !newOrgCode.equals(i)){
                            // 如果该person不在该规则的人员之中，则将数量减一
                            if ((!CollectionUtils.isEmpty(ruleInfo1.getPersonIds()) && !ruleInfo1.getPersonIds().contains(oldPerson.getPersonId())) || CollectionUtils.isEmpty(ruleInfo1.getPersonIds())){
                                if (ruleInfo1.getPersonCount() >= 1){
                                    ruleInfo1.setPersonCount(ruleInfo1.getPersonCount() - 1);
                                }else {
                                    ruleInfo1.setPersonCount(0);
                                }
                                ruleInfoCache.put(ruleId, ruleInfo1);
                            }
                        }
                    });
                }

            });

            // Each rule bound to the destination gains one. If the rule lists direct persons, the
            // person must not be among them. If it lists none, the person's orgCodes must not
            // already include the destination; that string is still the old one here, because
            // setOrgCodes runs below. A negative count is reset to 0 instead of incremented.
            ResourceBindingRuleXo newXo = new ResourceBindingRuleXo("3",newOrgCode);
            List<PassageRuleGetPageVo> newVo = passageRuleService.getResourceBindingRule(newXo);
            if (!CollectionUtils.isEmpty(newVo)){
                newVo.forEach(passageRuleGetPageVo -> {
                    String ruleId = passageRuleGetPageVo.getId();
                    PassageRuleInfo info = (PassageRuleInfo)ruleInfoCache.get(ruleId);
                    // 移入新组织的人员，规则人员数量加1
                    if (info != null){
                        if ((!CollectionUtils.isEmpty(info.getPersonIds()) && !info.getPersonIds().contains(oldPerson.getPersonId()))|| CollectionUtils.isEmpty(info.getPersonIds()) && !PersonOrgUtil.splitOrgWithColon(oldPerson.getOrgCodes()).contains(newOrgCode)){
                            if (info.getPersonCount() >= 0){
                                info.setPersonCount(info.getPersonCount() + 1);
                            }else {
                                info.setPersonCount(0);
                            }
                            ruleInfoCache.put(ruleId, info);
                        }
                    }
                });
            }
            // Only now is the new orgCodes string stored on the person, after the cache
            // adjustments above have read the old one.
            oldPerson.setOrgCodes(personOrgCodesString);
        }
        // 再判断有没有受影响点位
        boolean needDealAuthority = false;
        // oldPersons can be empty after persons outside the target were dropped; that case writes
        // nothing and still reports success.
        if (!CollectionUtils.isEmpty(oldPersons)) {
            // 查看目标组织及其子组织和新组织绑定的规则
            String finalTargetOrgCode = targetOrgCode;
            // Orgs checked for affected points are every distinct old org starting with the
            // target, plus the destination. An authority task is needed if any of their rules has
            // point ids, or has areas whose point lookup returns points.
            List<String> orgCodeList =
                    allOldPersonOrgCodes.stream()
                            .filter(d -> d.startsWith(finalTargetOrgCode)).distinct().collect(Collectors.toList());
            orgCodeList.add(newOrgCode);
            List<PassageRuleInfo> ruleInfos = passageRuleService.getRuleInfoWithResourceTypeAndCode(
                    "3", orgCodeList);
            if (!CollectionUtils.isEmpty(ruleInfos)) {
                for (PassageRuleInfo ruleInfo : ruleInfos) {
                    if (!CollectionUtils.isEmpty(ruleInfo.getPointIds())) {
                        needDealAuthority = true;
                        break;
                    }
                    if (!CollectionUtils.isEmpty(ruleInfo.getAreas())) {
                        List<String> areaPointIds = passageRuleMapper.getAreaPointIdWithRuleIdPointType(String.valueOf(ruleInfo.getRuleId()), null,
                                String.valueOf(ruleInfo.getPointType()));
                        if (!CollectionUtils.isEmpty(areaPointIds)) {
                            needDealAuthority = true;
                            break;
                        }
                    }
                }
            }
            // 获取移动前的通知列表
            List<RolePersonListBo> listBosBefore = personBizServiceImpl.getRolePersonListByPersonIds(Arrays.asList(personIdsArr),
                    ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), null);
            // The role-person list is taken before this write and again after it; both go to
            // mergeRolePersonList to build the list that the notifications are sent to.
            int updatedCount = personDao.batchMoveToGroup(oldPersons);
            // The ids of persons whose main org changed are handed back to the caller on the
            // request object.
            personChangeBo.setMainOrgMovePersonIds(mainOrgMovePersonIds);
            boolean updated = updatedCount > 0;
            if (updated) {
                // The person cache is refreshed for every requested id, including persons dropped
                // from the move.
                updatePersonCache(Arrays.asList(personChangeBo.getPersonIds()));
                // 获取移动后的通知列表
                List<RolePersonListBo> listBosAfter = personBizServiceImpl.getRolePersonListByPersonIds(Arrays.asList(personIdsArr),
                        ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), null);
                // 将两个通知列表进行合并(参数为两个List<RolePersonListBo>)，获取合并后的通知列表
                // listBos为通知列表
                List<RolePersonListBo> listBos = personBizServiceImpl.mergeRolePersonList(listBosBefore, listBosAfter, null);
                // 发送通知
                personEventNotify.notifyRolePersonChange(listBos, ObmsMessageTypeEnum.CLIENT_UPDATE_PERSONS);
                personEventNotify.notifyRolePersonChange(listBos, personChangeBo.getOrgCode(), ObmsMessageTypeEnum.BATCH_UPDATE_PERSON_GROUP);
                personBizServiceImpl.processAlarmLocalCache(Arrays.asList(personChangeBo.getPersonIds()));
                if (personChangeBo.getPersonIds() != null && personChangeBo.getPersonIds().length > 0) {
                    // Cars owned by the moved persons take their owner's new orgCodes, read back
                    // from the database after the update. Every car owner must be found by
                    // getPersonOrgByPersonIds, because the map lookup below is dereferenced
                    // directly.
                    List<CarMoveInfo> personCarsByPersonIds = carDao.getPersonCarsByPersonIds(Arrays.asList(personChangeBo.getPersonIds()));
                    //如果人员有车，移动车的归属组织
                    if (CollectionUtils.isNotEmpty(personCarsByPersonIds)) {
                        List<String> hasCarPersonIds = personCarsByPersonIds.stream()
                                .map(CarMoveInfo::getPersonId).collect(Collectors.toUnmodifiableList());
                        List<Person> personOrgByPersonIds = personDao.getPersonOrgByPersonIds(hasCarPersonIds);
                        Map<String, Person> personMap = new HashMap<>(personOrgByPersonIds.size());
                        for (Person personOrgByPersonId : personOrgByPersonIds) {
                            personMap.put(personOrgByPersonId.getPersonId(), personOrgByPersonId);
                        }
                        for (CarMoveInfo personCar : personCarsByPersonIds) {
                            personCar.setOrgCode(personMap.get(personCar.getPersonId()).getOrgCodes());
                        }
                        carDao.batchUpdateCarMoveInfo(personCarsByPersonIds);
                    }
                }
            }
            if (needDealAuthority) {
                // The task id is the current System.nanoTime value as a string. The builder
                // receives the new and old AuthorityPerson lists together with this id.
                String taskId = String.valueOf(System.nanoTime());
                logger.info("batch move person from " + targetOrgCode + " to " + newOrgCode + ", create authority task," +
                        "taskId:" + taskId + ",personIds=" + personIds);
                authorityTaskBuilder.createUpdatePersonTaskForPassageRule(
                        newAuthorityPersons,
                        oldAuthorityPersons,
                        null, AuthorityOperateType.UPDATE,
                        AuthorityTaskSource.PERSON_INFO_UNCHANGE_INCREMENT_ISSUE, taskId,
                        null, null, 1, null, SourceTypeEnum.MOVE_PERSON.getCode());

            }
            // Returns whether the batch update changed any row. The authority task above is
            // created whether or not it did.
            return updated;
        } else {
            //人员组织没有刷库的移动
            return true;
        }
    }

    /**
     * Sets a single main card on each listed person, or removes a person's cards when its number
     * is the empty string. Numbers repeated within the request, or already in the card table, are
     * rejected and reported. When every non-empty number is rejected and nobody is losing cards,
     * nothing is written and CARD_NUM_REPEAT is returned. Otherwise the accepted changes are
     * written, validity times are set for all listed persons, caches and notifications follow, and
     * an update task is created for persons whose rules reach device points.
     */
    @Override
    @Transactional
    public ResponseInfo<CardBatchAddVO> batchAddCard(PersonCardBo bo) {
        List<PersonCardBo.PersonCard> personCardList = bo.getPersonCardList();
        List<PersonCardBo.PersonCard> addPersonCardList = personCardList.stream().filter(e -> !"".equals(e.getCardNo())).collect(Collectors.toList());
        List<PersonCardBo.PersonCard> emptyPersonCardList = personCardList.stream().filter(e -> "".equals(e.getCardNo())).collect(Collectors.toList());
        List<String> cardNoList = addPersonCardList.stream().map(PersonCardBo.PersonCard::getCardNo).collect(Collectors.toList());
        List<String> duplicateCardNoList = new ArrayList<>(cardNoList.size());
        // Counts every number in the request, and every occurrence of a repeated number is
        // rejected, not only the later ones. Example: request [A, A, B] with B already stored
        // gives duplicateCardNoList [A, A, B].
        Map<String, Long> cardNoCountMap = cardNoList.stream().collect(Collectors.groupingBy(String::toString, Collectors.counting()));
        List<Card> existCard = null;
        if (cardNoList.size() != 0) {
            existCard = cardDao.findByCardNos(cardNoList);
        }
        Set<String> existCardNo = null;
        if (existCard != null && existCard.size() != 0) {
            existCardNo = existCard.stream().map(Card::getCardNo).collect(Collectors.toSet());
        }
        for (String cardNo : cardNoList) {
            if (cardNoCountMap.get(cardNo) > 1 || (existCardNo != null && existCardNo.contains(cardNo))) {
                duplicateCardNoList.add(cardNo);
            }
        }
        // Comparing sizes works because duplicateCardNoList gets one entry per rejected
        // occurrence. In the example above, 3 equals 3, so with no removals the request is refused
        // outright.
        if (duplicateCardNoList.size() == cardNoList.size() && emptyPersonCardList.size() == 0) {
            CardBatchAddVO result = new CardBatchAddVO(duplicateCardNoList);
            return ResponseUtil.buildError(ReturnCode.CARD_NUM_REPEAT, result, ReturnCode.CARD_NUM_REPEAT.getDesc());
        }
        if (duplicateCardNoList.size() != 0) {
            addPersonCardList = addPersonCardList.stream().filter(e -> !duplicateCardNoList.contains(e.getCardNo())).collect(Collectors.toList());
        }
        List<String> personIdList = personCardList.stream().map(PersonCardBo.PersonCard::getPersonId).collect(Collectors.toList());

		// Loaded before any change. The same list drives the task-count estimate and later serves
		// as both the old and the new state of the task.
		List<AuthorityPerson> oldPersonInfoList = findAuthorityPersonsByIds(personIdList);

		// 计算任务量，判断是否超过限制
		int mayCreateCount = 0;
		// Estimates the tasks this change may create: the point ids of every rule of every person
		// are summed, so a point shared by two rules or two persons counts twice. If the estimate
		// exceeds the available count, BusinessException is thrown before anything is written.
		if (!CollectionUtils.isEmpty(oldPersonInfoList)) {
			for (AuthorityPerson authorityPerson : oldPersonInfoList) {
				// 判断是否有绑定通行规则，绑定点位数，加起来，判断是否超过限制
				List<PersonPassageRuleRelation> ruleRelations = authorityPerson.getRuleRelations();
				if (!CollectionUtils.isEmpty(ruleRelations)) {
					for (PersonPassageRuleRelation ruleRelation : ruleRelations) {
						List<String> pointIds = passageRuleService.getPointIdsWithRuleId(ruleRelation.getRuleId());
						if (!CollectionUtils.isEmpty(pointIds)) {
							mayCreateCount += pointIds.size();
						}
					}
				}
			}
		}
		int availableTaskCount = deviceTaskManagementService.getAvailableAuthorityTaskCount();
		if (mayCreateCount > availableTaskCount) {
			// 任务量超过限制
			throw new BusinessException(ReturnCode.AUTHORITY_TASK_OVER_LIMIT);
		}

        List<String> addCardPersonIdList = addPersonCardList.stream().map(PersonCardBo.PersonCard::getPersonId).collect(Collectors.toList());
        List<String> removeCardPersonIdList = emptyPersonCardList.stream().map(PersonCardBo.PersonCard::getPersonId).collect(Collectors.toList());
        List<String> changedPersonIdList = new ArrayList<>();
        changedPersonIdList.addAll(addCardPersonIdList);
        changedPersonIdList.addAll(removeCardPersonIdList);

        // Old cards are read before the delete, so their numbers can be removed from the
        // card-number cache afterwards.
        List<Card> oldCard = cardDao.findByPersonIds(personIdList);
        // Cards are removed for persons gaining a card and for persons losing one; persons whose
        // number was rejected keep their current cards.
        if (CollectionUtils.isNotEmpty(changedPersonIdList)) {
            cardDao.deleteByPersonIds(changedPersonIdList);
        }
        List<Card> list = new ArrayList<>();
        for (PersonCardBo.PersonCard personCard : addPersonCardList) {
            String personId = personCard.getPersonId();
            String cardNo = personCard.getCardNo();
            Card card = new Card();
            card.setPersonId(personId);
            card.setCardNo(cardNo);
            // New cards are plain main cards, with duress flag 0 and main flag 1.
            card.setDuressFlag(0);
            card.setMainFlag(1);
            list.add(card);
        }
        if (list.size() != 0) {
            cardDao.batchInsert(list);
        }
        // Start and end times are applied to every listed person, including those whose number was
        // rejected.
        personDao.updateExpireTimeById(personIdList, bo.getStartTime(), bo.getEndTime());

        if (addCardPersonIdList.size() != 0) {
            // The card count becomes 1 for persons given a card and 0 for persons whose cards were
            // removed.
            personDao.updateCardNumById(addCardPersonIdList, 1);
        }
        if (removeCardPersonIdList.size() != 0) {
            personDao.updateCardNumById(removeCardPersonIdList, 0);
        }

        Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
        // Only the old numbers of changed persons leave the cache; the new number-to-person pairs
        // are then put.
        List<String> oldCardNo = oldCard.stream().filter(e -> changedPersonIdList.contains(e.getPersonId()))
                .map(Card::getCardNo).collect(Collectors.toList());
        if (oldCardNo.size() != 0) {
            cardCache.batchRemove(oldCardNo);
        }
        // toMap meets no repeated key here, because every number that occurred more than once in
        // the request was filtered out above.
        Map<String, String> cardMap = list.stream().collect(Collectors.toMap(Card::getCardNo, Card::getPersonId));
        cardCache.batchPut(cardMap);

		// The change notification goes out for every listed person, before the authority task is
		// built.
		personEventNotify.notifyPersonChange(personIdList, ObmsMessageTypeEnum.CLIENT_UPDATE_PERSONS);
		List<AuthorityPerson> authorityPersonList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(oldPersonInfoList)) {
			// A person joins the task list once, at its first rule that has point ids. The
			// unchanged AuthorityPerson from before the write is passed as both the old and the
			// new state.
			for (AuthorityPerson authorityPerson : oldPersonInfoList) {
				// 判断是否有绑定通行规则，判断是否需要下发
				List<PersonPassageRuleRelation> ruleRelations = authorityPerson.getRuleRelations();
				if (!CollectionUtils.isEmpty(ruleRelations)) {
					for (PersonPassageRuleRelation ruleRelation : ruleRelations) {
						List<String> pointIds = passageRuleService.getPointIdsWithRuleId(ruleRelation.getRuleId());
						if (!CollectionUtils.isEmpty(pointIds)) {
							authorityPersonList.add(authorityPerson);
							break;
						}
					}
				}
			}
		}
		if (authorityPersonList.size() > 0) {
			String taskId = String.valueOf(System.nanoTime());
			logger.info("batch add card,create taskId:" + taskId);
			authorityTaskBuilder.createUpdatePersonTasks(authorityPersonList, authorityPersonList, taskId, null,
				1, SourceTypeEnum.BATCH_ISSUE_CARD.getCode(), null);
		}

		if (CollectionUtils.isNotEmpty(changedPersonIdList)) {
			personBizServiceImpl.processAlarmLocalCache(changedPersonIdList);
		}

        ResponseInfo<CardBatchAddVO> responseInfo;
        // Both outcomes go through buildError; in the success case it is given the Success code.
        if (duplicateCardNoList.size() != 0) {
            CardBatchAddVO result = new CardBatchAddVO(duplicateCardNoList);
            responseInfo = ResponseUtil.buildError(ReturnCode.CARD_NUM_REPEAT, result, ReturnCode.CARD_NUM_REPEAT.getDesc());
        } else {
            responseInfo = ResponseUtil.buildError(ReturnCode.Success, ReturnCode.Success.getDesc());
        }
        return responseInfo;
    }

    /**
     * Straight DAO lookup; the same query supplies the org-bound candidates in the
     * access-authorize searches.
     */
    @Override
    public List<String> getPersonIdsByOrgCodes(List<String> orgCodes) {
        return personDao.getPersonIdsByOrgCodes(orgCodes);
    }
	
	@Override
	public int getPersonCountByOrgCode(String orgCode) {
		return personDao.getPersonCountByOrgCode(orgCode);
	}
	
    /**
     * Deletes only person rows, in their own REQUIRES_NEW transaction; attached data is removed by
     * deletePersonOtherInfo. Any exception, including one from commit, rolls back if still
     * possible and returns false.
     */
    @Override
    public boolean batchDeleteWithCommit(List<String> personIdList) {
		TransactionStatus ts = null;
		try {
			TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			ts = transactionManager.getTransaction(td);
            personDao.batchDeleteByPersonIdList(personIdList);
            transactionManager.commit(ts);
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
        return true;
    }
	
	/**
	 * Checks that every rule id the person references exists. Ids are deduplicated first, so a
	 * rule bound twice is not counted twice. Example: relations to r1, r1 and r2 with only r1
	 * stored give ruleIds [r1, r2] and exist [r1]; 1 differs from 2, so
	 * PART_OF_PASSAGE_RULE_NOT_EXIST is returned. A null answer from getRulesExist counts as none
	 * existing.
	 */
	@Override
	public ReturnCode validPassageRule(Person person) {
		List<PersonPassageRuleRelation> personPassageRuleRelations = person.getPersonPassageRuleRelations();
		if (CollectionUtils.isEmpty(personPassageRuleRelations)) {
			return ReturnCode.Success;
		}
		
		List<String> ruleIds = personPassageRuleRelations.stream().map(PersonPassageRuleRelation::getRuleId)
			.distinct().collect(Collectors.toList());
		List<String> existRuleIds = passageRuleService.getRulesExist(ruleIds);
		existRuleIds = Optional.ofNullable(existRuleIds).orElse(new ArrayList<>());
		if (!(existRuleIds.size() == ruleIds.size() && existRuleIds.containsAll(ruleIds))) {
			logger.error("part of rule not exist!");
			return ReturnCode.PART_OF_PASSAGE_RULE_NOT_EXIST;
		}
		return ReturnCode.Success;
	}

    /**
     * Runs the add checks in a fixed order and returns the first failing code: person counts, rule
     * existence, empty plates, plates and card numbers, householder, face-group counts, and face
     * picture files. Some limits are not returned as codes: the general person limit goes to
     * brmsClient.throwPersonMaxCountError, the total face-group limit to
     * throwFaceRepositoryPersonMaxCountError, and the car limit throws inside validatePlateNo.
     * repeatOrExistCardsCarsVo is not read here.
     */
    @Override
    public ReturnCode validAddPerson(Person person, RepeatOrExistCardsCarsVo repeatOrExistCardsCarsVo, String sourceType) {
		// Third-party persons that have an id are checked against a separate third-party count,
		// asking for room for one, before the general check.
		if (null != sourceType && PersonSourceEnum.THIRD_PARTY.getStrCode().equals(sourceType)) {
			if (StringUtils.isNotEmpty(person.getPersonId())) {
				//新增第三方人时需校验人员数量
				AvailablePersonBo personAvailable = brmsClient.getThirdPersonAvailableCount(1);
				//判断人员是否超过上限
				if (!personAvailable.isResult()) {
					return ReturnCode.THIRD_PERSON_MAX_NUM;
				}
			}
		}

		// Every person that has an id, third-party or not, is also checked against the overall
		// person count, again asking for room for one.
		if (StringUtils.isNotEmpty(person.getPersonId())) {
            //新增人时需校验人员数量
            AvailablePersonBo personAvailable = brmsClient.getPersonAvailableCount(1);
            //判断人员是否超过上限
			if (!personAvailable.isResult()) {
				brmsClient.throwPersonMaxCountError();
			}
        }

		ReturnCode returnCode = validPassageRule(person);
		if (ReturnCode.Success != returnCode) {
			return returnCode;
		}

		// 校验车牌号码（新增人）
		boolean isPlatNoEmpty = isPlateNoEmpty(person.getCars());
		// Any car whose plate is blank after trimming fails the add before plates or cards are
		// looked up.
		if (isPlatNoEmpty) {
			return ReturnCode.CAR_PLATENO_EMPTY;
		}

		List<String> existCardList = new ArrayList<>();
		List<String> existPlateNoList = new ArrayList<>();
		// The card check and the plate check both run before either result is read. A plate clash
		// takes precedence over a card failure when both occur.
		returnCode = validCardNum(person.getCards(), null, existCardList);

		// 校验车牌号是否已添加
		validatePlateNo(person.getCars(), existPlateNoList, person.getPersonId(),true);

		if (returnCode != ReturnCode.Success || CollectionUtils.isNotEmpty(existPlateNoList)) {
			// 卡号或车牌号重复
			if (CollectionUtils.isNotEmpty(existPlateNoList)) {
				return ReturnCode.ERROR_CAR_EXIST_REPEAT;
			}
			return returnCode;
		}

		//校验户主
		String houseHolderPersonId = validAddHouseHolder(person.getSipId(), person.getHouseholder());
		if (StringUtils.isNotEmpty(houseHolderPersonId)) {
			return ReturnCode.PERSON_HOUSE_HOLDER_EXISTS;
		}

		//关联人脸比对组检验数量
		if (null != person.getPersonFaceComparison()) {
			if (!CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
				// No person id is excluded from the counts, since the person is new; adding one
				// must not push any group past the per-group limit. Example: limit 100 and a group
				// of 100 give 101 > 100, so the add is refused.
				List<RepositoryPersonCountInfo> personCountList = personDao.getRepositoryPersonCount(
					null, person.getPersonFaceComparison().getFaceComparisonGroups());
				int singleRepositoryPersonMaxNum = brmsClient.getSingleFaceRepositoryPersonCount();
				boolean isOverSingleRepositoryPersonMaxNum = personCountList.stream()
					.map(RepositoryPersonCountInfo::getCount)
					.anyMatch(x -> x + 1 > singleRepositoryPersonMaxNum);
				if (isOverSingleRepositoryPersonMaxNum) {
					// Which limit code comes back depends only on the product type, and every
					// branch returns one of two codes.
					if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_PRO) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_EXPRESS) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 ||
						GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					}
				} else if (Platform.isWindows() || CloudStorageUtils.isCloudStorage()) {
					//如果当前环境是windows环境、云存储环境，需要检查所有人脸比对组中人员总数
					Integer count = brmsClient.getAllFaceRepositoryPersonCount();
					//此处对数据库人员数量实时查询
					if ((personDao.getAllFaceRepositoryPersonCount() + 1) > count) {
						// The total across all face groups is checked only when every group passed
						// the per-group limit and the platform is Windows or storage is
						// cloud-based. The database count is read live, and the add must fit one
						// more person.
						brmsClient.throwFaceRepositoryPersonMaxCountError();
					}
				}
			}
		}

		if (null != person.getFacePictures()) {
			for (FacePicture facePicture : person.getFacePictures()) {
				// Pictures that resolve outside the project path are rejected before the file is
				// read.
				File pictureFile = new File(Base64ImageUtil.projectPath + facePicture.getFacePicture());
				if (!isInsideProjectPath(pictureFile)) {
					return ReturnCode.Param_Error;
				}
				logger.debug("image kb size:" + (float) pictureFile.length() / 1024);
				//判断文件是否存在
				if (pictureFile.isFile() && pictureFile.exists()) {
					if (pictureFile.length() > Constants.PERSON_FACE_SIZE_LIMIT) {
						return ReturnCode.PERSON_FACE_SIZE_OVER_LIMIT;
					}
					// Pixel limits come from configuration, with defaults of 540 wide and 1080
					// high.
					int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
					int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
					if (!ImageValidatorUtils.isValidFacePixel(pictureFile, maxWidth, maxHeight)) {
						return ReturnCode.PERSON_PICTURE_PIXEL_INVALID;
					}
				}
			}
		}
        return ReturnCode.Success;
    }

	/**
	 * Returns true as soon as any car's plate is empty after EnhancedStringUtils.trimToStr; a null
	 * or empty car list gives false.
	 */
	private boolean isPlateNoEmpty(List<CarVo> carVos) {
		if (CollectionUtils.isEmpty(carVos)) {
			return false;
		}
		for (CarVo car : carVos) {
			String tempPlateNo = EnhancedStringUtils.trimToStr(car.getPlateNo());
			if (StringUtils.isEmpty(tempPlateNo)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Collects into existCarList every requested plate already held by a car whose owner is not
	 * personId, then checks the car limit for the remaining plates. Visitors skip the limit. On
	 * add, the whole car table count plus the new plates is compared with the limit. On update,
	 * only cars of other persons are counted, because the person's own cars are replaced rather
	 * than added to. Exceeding the limit throws a BusinessException chosen by product type.
	 * personId must be non-null once any plate is found in the table.
	 */
	private void validatePlateNo(List<CarVo> carVos, List<String> existCarList, String personId, boolean isAdd) {
		if (CollectionUtils.isEmpty(carVos)) {
			return;
		}
		List<String> addCarNumList = carVos.stream().map(CarVo::getPlateNo).collect(Collectors.toList());
		//车牌重复
		List<Car> existCarVos = carDao.selectByCarNumList(addCarNumList);
		existCarVos.forEach(e -> {
			if (!personId.equals(e.getOwnerId())) {
				existCarList.add(e.getCarNum());
			}
		});
		//正常获取到重复的车牌号,就移除数据库重复的车牌号
		if (CollectionUtils.isNotEmpty(existCarList)) {
			// Example: request [A, B] where A belongs to another person gives existCarList [A],
			// and only B counts toward the limit.
			addCarNumList.removeAll(existCarList);
		}
		//校验车辆限制个数
		if (personDao.isVisitorByPersonId(personId) > 0) {//访客不限制车辆
			return;
		}
		// isAdd selects which stored cars count toward the limit; both branches throw the same
		// codes.
		if (!isAdd) {
			if (carDao.getCarCountNotEqualsPersonId(personId) + addCarNumList.size() > brmsClient.getCarMaxCount()) {
				if (ProductTypeEnum.isDssPro()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_PRO);
				} else if (ProductTypeEnum.isDssExpress() || ProductTypeEnum.isDssOneBox()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_EXPRESS);
				} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 ||
					GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_Linux);
				} else {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_4004S2);
				}
			}
		} else {
			if (carDao.getCarCount() + addCarNumList.size() > brmsClient.getCarMaxCount()) {
				if (ProductTypeEnum.isDssPro()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_PRO);
				} else if (ProductTypeEnum.isDssExpress() || ProductTypeEnum.isDssOneBox()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_EXPRESS);
				} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 ||
					GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_Linux);
				} else {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_4004S2);
				}
			}
		}
	}

	/**
	 * Allows at most five cards and at most one duress card per person, otherwise Param_Error.
	 * Numbers repeated within the request are appended to existCardList but do not fail the check
	 * by themselves. Numbers the person already holds in the database (dbCards) are removed before
	 * the table lookup, so keeping an existing card is not a clash. Any other number found in the
	 * table gives CARD_NUM_REPEAT. Example: cards [C1, C2] with dbCards [C1] look up only C2.
	 */
	private ReturnCode validCardNum(List<Card> cards, List<Card> dbCards, List<String> existCardList) {
		if (CollectionUtils.isEmpty(cards)) {
			return ReturnCode.Success;
		}
		if (cards.size() > 5) {
			return ReturnCode.Param_Error;
		}
		List<String> cardNumList = new ArrayList<String>();
		int duressNum = 0;
		for (Card card : cards) {
			// Comparing with Integer.valueOf(1) avoids unboxing, so a null duress flag counts as
			// not duress.
			if (Integer.valueOf(1).equals(card.getDuressFlag())) {
				++duressNum;
			}
			boolean hasRepeatCardInCards = cardNumList.contains(card.getCardNo());
			if (hasRepeatCardInCards) {
				existCardList.add(card.getCardNo());
			}
			cardNumList.add(card.getCardNo());
		}
		if (duressNum > 1) {
			return ReturnCode.Param_Error;
		}
		if (!CollectionUtils.isEmpty(dbCards)) {
			for (Card dbCard : dbCards)
				cardNumList.remove(dbCard.getCardNo());
		}
		// The dbCards removal takes out one occurrence per stored card, so a number listed twice
		// in the request still leaves one copy for the lookup.
		if ((!cardNumList.isEmpty()) && (!CollectionUtils.isEmpty(findByCardNos(cardNumList)))) {
			return ReturnCode.CARD_NUM_REPEAT;
		}
		return ReturnCode.Success;
	}

	/**
	 * Returns null, not an empty list, for an empty input; validCardNum relies on
	 * CollectionUtils.isEmpty treating null as empty.
	 */
	public List<Card> findByCardNos(List<String> list) {
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		List<Card> personCards = cardDao.findByCardNos(list);
		return personCards;
	}

	/**
	 * Queries the database only when a room is given and the person is flagged householder
	 * (non-null and non-zero). It returns the person id of the room's existing householder, or
	 * null.
	 */
	public String validAddHouseHolder(String roomNumber, Integer houseHolder) {
		if (StringUtils.isEmpty(roomNumber)) {
			return null;
		}
		if (houseHolder == null || houseHolder == 0) {
			return null;
		}
		return personDao.getHouseHolderPersonId(roomNumber);
	}
	
	/**
	 * Update counterpart of validAddPerson, following the same order. There is no person-count
	 * check. The card check subtracts the person's stored cards, and the car limit counts only
	 * other persons' cars. The householder check is skipped when room and flag are unchanged, and
	 * face-group counts exclude this person. When the total face-group limit is exceeded, the
	 * limit is recorded in repeatOrExistCardsCarsVo and PERSON_MAX_COUNT is returned instead of
	 * throwing.
	 */
	@Override
	public ReturnCode validUpdatePerson(Person person, Person personDb, RepeatOrExistCardsCarsVo repeatOrExistCardsCarsVo) {
		ReturnCode returnCode = validPassageRule(person);
		if(ReturnCode.Success != returnCode) {
			return returnCode;
		}

		boolean isPlatNoEmpty = isPlateNoEmpty(person.getCars());
		if (isPlatNoEmpty) {
			return ReturnCode.CAR_PLATENO_EMPTY;
		}

		List<String> existCardList = new ArrayList<>();
		List<String> existPlateNoList = new ArrayList<>();
		returnCode = validCardNum(person.getCards(), personDb.getCards(), existCardList);
		validatePlateNo(person.getCars(), existPlateNoList, person.getPersonId(), false);

		// The remaining checks run only when the card check passed and no plate clashed. A plate
		// clash returns ERROR_CAR_EXIST_REPEAT; a card failure alone returns its own code.
		if (returnCode==ReturnCode.Success && !CollectionUtils.isNotEmpty(existPlateNoList)) {
			String houseHolderPersonId = validUpdateHouseHolder(person.getSipId(), person.getHouseholder(),  personDb.getSipId() ,personDb.getHouseholder());
			if (StringUtils.isNotEmpty(houseHolderPersonId)) {
				return ReturnCode.PERSON_HOUSE_HOLDER_EXISTS;
			}
			if(person.getPersonFaceComparison() != null && person.getPersonFaceComparison().getFaceComparisonGroups() != null) {
				// The person's own id is passed so that groups they already belong to do not count
				// them twice; adding one must still fit under the per-group limit.
				List<RepositoryPersonCountInfo> personCountList = personDao.getRepositoryPersonCount(person.getPersonId(), person.getPersonFaceComparison().getFaceComparisonGroups());
				int singleRepositoryPersonMaxNum = brmsClient.getSingleFaceRepositoryPersonCount();
				boolean isOverSingleRepositoryPersonMaxNum = personCountList.stream().map(RepositoryPersonCountInfo::getCount).anyMatch(x -> x + 1 > singleRepositoryPersonMaxNum);
				if(isOverSingleRepositoryPersonMaxNum) {
					if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_PRO) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_EXPRESS) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116
							|| GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					}
				} else if(Platform.isWindows() || CloudStorageUtils.isCloudStorage()) {// the total person count is only checked on Windows or with cloud storage
					// Windows and cloud storage also check the total of all face groups, excluding
					// this person, plus one against the overall limit.
					Integer count = brmsClient.getAllFaceRepositoryPersonCount();
					if(this.personDao.getAllFaceRepositoryPersonCountNotEqualsPersonId(person.getPersonId())+1 > count) {
						repeatOrExistCardsCarsVo.setLimitPersonCount(count);
						return ReturnCode.PERSON_MAX_COUNT;
					}
				}
			}
			if(person.getFacePictures()!=null) {
				int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
				int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
				for(FacePicture facePicture : person.getFacePictures()) {
					File pictureFile = new File(Base64ImageUtil.projectPath + facePicture.getFacePicture());
					if (!isInsideProjectPath(pictureFile)) {
						return ReturnCode.Param_Error;
					}
					logger.debug("image kb size:" + (float) (pictureFile.length() / 1024.00) + "");
					if (pictureFile.isFile() && pictureFile.exists()) {
						if (pictureFile.length() > Constants.PERSON_FACE_SIZE_LIMIT.intValue()) {
							return ReturnCode.PERSON_FACE_SIZE_OVER_LIMIT;
						}

						if (!ImageValidatorUtils.isValidFacePixel(pictureFile, maxWidth, maxHeight)) {
							return ReturnCode.PERSON_PICTURE_PIXEL_INVALID;
						}
					}
				}
			}
		} else if (CollectionUtils.isNotEmpty(existPlateNoList)) {
			returnCode = ReturnCode.ERROR_CAR_EXIST_REPEAT;
		}
		return returnCode;
	}
	
	/**
	 * Resolves both the file and the base directory to canonical paths, which removes "." and ".."
	 * and, on most systems, resolves links. Path.startsWith then compares whole name elements, so
	 * "/app/projectX" does not count as inside "/app/project". Any IOException while resolving
	 * counts as outside.
	 */
	private static boolean isInsideProjectPath(File file) {
		try {
			// An empty or null project path falls back to the current working directory as the
			// base.
			String basePath = StringUtils.isEmpty(Base64ImageUtil.projectPath) ? "." : Base64ImageUtil.projectPath;
			File base = new File(basePath).getCanonicalFile();
			return file.getCanonicalFile().toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Same lookup as validAddHouseHolder, but it is skipped when neither the room nor the
	 * householder flag changed from the stored values. houseHolderDb is unboxed in that
	 * comparison, so the stored person needs a non-null flag when the rooms match.
	 */
	private String validUpdateHouseHolder(String roomNumber, Integer houseHolder, String roomNumberDb, Integer houseHolderDb) {
		if (StringUtils.isEmpty(roomNumber)) {
			return null;
		}
		if (houseHolder == null || houseHolder == 0) {
			return null;
		}
		if (roomNumber.equals(roomNumberDb) && (houseHolder.intValue() == houseHolderDb.intValue())) {
			return null;
		}
		return personDao.getHouseHolderPersonId(roomNumber);
	}

	@Override
	public String getPersonId(String personId) {
		return personDao.getPersonId(personId);
	}

	/**
	 * Loads one person, or returns null when not found. Its face comparisons are filtered by
	 * getDSSFaceComparisons with needFaceSource2 false, and its direct plus org-inherited rule
	 * relations are attached. Other attachments are whatever findByPersonId itself maps.
	 */
	@Override
	public Person findByPersonId(String personId) {
	    Person person = personDao.findByPersonId(personId);
	    if (null == person) {
	    	return null;
		}

		List<FaceComparison> list = person.getFaceComparisons();
		person.setFaceComparisons(getDSSFaceComparisons(list, false));

		// The HashMap passed in is used only when no direct relation exists; otherwise
		// getPersonPassageRuleRelationMap returns a newly grouped map.
		Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>(10);
		personPassageRuleRelationMap = this.getPersonPassageRuleRelationMap(Collections.singletonList(person.getPersonId()), personPassageRuleRelationMap, null);
        if (personPassageRuleRelationMap.containsKey(personId)) {
			person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
        }

		return person;
	}

	/**
	 * Refreshes the person, card-number and sip-id caches from the database. An empty or null list
	 * means a full reload, and only that path attaches face-group ids to each PersonInfo from the
	 * relation table. A given list reloads just those persons. All writes go in chunks of 10000
	 * entries.
	 */
	@Override
	public void updatePersonCache(List<String> personIdList) {
	    logger.info("start update person cache");
		List<PersonInfo> personInfos;
        if (CollectionUtils.isEmpty(personIdList)) {
			personInfos = personDao.getAllPersonBaseInfoForCache();
			List<PersonFaceRepository> personFaceRepositories = personDao.getAllPersonFaceRepositoryRelation();
			if (!CollectionUtils.isEmpty(personFaceRepositories)) {   	// 人员关联的所有人脸库
				Map<String, List<Long>> personFaceRepositoryListMap = new HashMap<>(personFaceRepositories.size());  	// 人员关联的所有人脸库
				// Groups relation rows by person id into repository id lists; in the loop below,
				// persons with no row get an empty list rather than null.
				for (PersonFaceRepository personFaceRepository : personFaceRepositories) {
					if (!personFaceRepositoryListMap.containsKey(personFaceRepository.getPersonId())) {
						personFaceRepositoryListMap.put(personFaceRepository.getPersonId(), new ArrayList<>());
					}
					personFaceRepositoryListMap.get(personFaceRepository.getPersonId()).add(personFaceRepository.getRepositoryId());
				}
				if (!CollectionUtils.isEmpty(personInfos)) {
					for (PersonInfo personInfo : personInfos) {   			// 同步人员的所有人脸库
						if (personFaceRepositoryListMap.containsKey(personInfo.getPersonId())) {
							personInfo.setFaceComparisonGroupIds(personFaceRepositoryListMap.get(personInfo.getPersonId()));
						} else {
							personInfo.setFaceComparisonGroupIds(new ArrayList<>());
						}
					}
				}
			}
		} else {
			personInfos = personDao.getPersonBaseInfoForCache(personIdList);
		}
		
		if (CollectionUtils.isEmpty(personInfos)) {
			return;
		}
		Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
		Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
		// Duplicate person ids within a chunk keep the first PersonInfo.
		List<List<PersonInfo>> personInfosList = ListUtils.splitList(personInfos, 10000);
		for (List<PersonInfo> list : personInfosList) {
			Map<String,PersonInfo> map = list.stream().collect(Collectors.toMap(p -> p.getPersonId(), p -> p, (p1,p2) -> p1));
			personCache.batchPut(map);
		}

		// Cards are keyed by card number; when the same number appears twice, the later card's
		// person wins.
		List<Card> cards = this.cardDao.findByPersonIds(personIdList);
		if (!CollectionUtils.isEmpty(cards)) {
			List<List<Card>> cardsList = ListUtils.splitList(cards, 10000);
			for (List<Card> list : cardsList) {
				Map<String,String> cardMap = list.stream().collect(Collectors.toMap(Card::getCardNo, Card::getPersonId, (p1,p2) -> p2));
				cardCache.batchPut(cardMap);
			}
		}

		// For a partial refresh, other persons sharing a sip id with the refreshed ones are loaded
		// too. Each room's entry is then recomputed from everyone in the room, not only from the
		// changed persons.
		if (CollectionUtils.isNotEmpty(personIdList)) {
			List<String> existSipIdList = personInfos.stream()
					.filter(e -> StringUtils.isNotEmpty(e.getSipId())).map(PersonInfo::getSipId).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(existSipIdList)) {
				List<PersonInfo> exPersonInfos = personDao.getPersonInfoBySipIdList(existSipIdList, personIdList);
				personInfos.addAll(exPersonInfos);
			}
		}
		updateSipIdCache(personInfos);
		logger.info("end update person cache");
	}
	
	/**
	 * Picks one person id per sip id: the householder if there is one, otherwise the lexically
	 * smallest non-householder id. If several householders share a sip id, the last one in the
	 * list stays. A non-householder listed before the householder is collected, but the second
	 * loop skips rooms that have a householder, so the householder still wins. Entries are only
	 * put; sip ids no longer in use are not removed from the cache.
	 */
	@Override
	public void updateSipIdCache(List<PersonInfo> personInfos) {
		Cache sipIdCache = CacheManager.getInstance().getCache(CacheName.ACCESS_SIPID_PERSONID);
		Map<String, List<String>> roomNumMap = new HashMap<>();
		List<String> houseHolderRooms = new ArrayList<>();
		Map<String, String> sipIdMap = new HashMap<>();
		
		// 拆分业主与非业主，且一个房号只能存一个sipid
		for (PersonInfo p :  personInfos) {
			if (StringUtils.isEmpty(p.getSipId())) {
				continue;
			}
			// The TRUE int code is boxed for the comparison, so a null householder flag simply
			// means non-householder.
			if (Integer.valueOf(TrueFalse.TRUE.getIntCode()).equals(p.getHouseholder())) { // 业主处理
				houseHolderRooms.add(p.getSipId());
				sipIdMap.put(p.getSipId(), p.getPersonId());
			} else {                                 // 非业主处理
				if (!houseHolderRooms.contains(p.getSipId())) {
					List<String> personIdsTemp = roomNumMap.get(p.getSipId());
					if (personIdsTemp == null) {
						personIdsTemp = new ArrayList<>();
						roomNumMap.put(p.getSipId(), personIdsTemp);
					}
					personIdsTemp.add(p.getPersonId());
				}
			}
		}
		
		// 取id最小的值
		Iterator<Map.Entry<String,List<String>>> iterator = roomNumMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String,List<String>> entry = iterator.next();
			if(houseHolderRooms.contains(entry.getKey())) {
				continue;
			}
			List<String> idList = entry.getValue();
			// Ids sort as strings. Example: non-householders "P20" and "P3" give "P20", because
			// '2' sorts before '3'.
			Collections.sort(idList);
			sipIdMap.put(entry.getKey(), idList.get(0));
		}
		if(!sipIdMap.isEmpty()) {		
			List<Map<String, String>> sipIdMapList = CollectionFilterAndSortUtils.splitMap(sipIdMap, 10000);
			for (Map<String, String> map : sipIdMapList) {
				sipIdCache.batchPut(map);
			}			
		} 
	}

	/**
	 * Copies a localized xlsx template into a temp export folder for the current day and user, and
	 * returns the copy. exportType 1 selects a failure template, with productType 0 choosing the
	 * first variant and any other value the second; any other exportType selects the plain export
	 * template. A missing template, a failed file creation or a failed copy each throw
	 * PERSON_INFO_EXPORT_FAILED.
	 */
	@Override
	public File getExportPersonTemplateFile(String fileName, int exportType, int productType, Locale locale) {
		String templateName;
		if (1 == exportType) {
			if (0 == productType) {
				templateName = "person-exportFail";
			} else {
				templateName = "PSS-exportFail";
			}
		} else {
			templateName = "person-export";
		}

		// The language suffix comes from the template locale that ExportFileUtils supports.
		// Example: exportType 0 with a locale resolving to "en" gives "person-export-en.xlsx".
		String lan = ExportFileUtils.getSupportTemplateLocal(locale).getLanguage();
		templateName = templateName + "-" + lan + ".xlsx";

		File fromTemplate = new File(Constants.TEMPLATE_PATH + templateName);
		if (!fromTemplate.exists()) {
			logger.error("person template is not exist, path: " + Constants.TEMPLATE_PATH + templateName);
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}

		// The path combines the project path, today's date and a folder for the requesting user.
		// The user id is read from the request context's token, so this works only inside a
		// request that carries one.
		String destPath = Constants.projectPath
				+ "upload" + File.separator
				+ "temp" + File.separator
				+ DateUtil.getDate(new Date()) + File.separator
				+ ExportFileUtils.getExportFileUserFolder(Long.valueOf(RequestContextHolder.getRequestContext().getTokenInfo().getUserId())) + File.separator
				+ "obms" + File.separator
				+ "extract" + File.separator
				+ "export" + File.separator;
		// The copy sits in a folder named after fileName, so the path ends with fileName, a
		// separator, fileName again and the XLSX extension.
		File destFile = FileUtil.createNewFile(destPath + fileName + File.separator + fileName + "." + FileFormateEnum.XLSX.getType());
		if (null == destFile) {
			logger.error("create destfile error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}
		try {
			FileUtils.copyFile(fromTemplate, destFile);
		} catch (IOException e) {
			logger.error("copy file error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}

		return destFile;
	}

	/**
	 * Same template choice as the overload above, but with its own language rule, and the copy
	 * goes to the caller's path.
	 */
	@Override
	public File getExportPersonTemplateFile(int exportType, int productType, Locale locale, String destFilePath) {
		String templateName;
		if (1 == exportType) {
			if (0 == productType) {
				templateName = "person-exportFail";
			} else {
				templateName = "PSS-exportFail";
			}
		} else {
			templateName = "person-export";
		}

		// Chinese locales use the "-zh" template except when the country contains "TW"; every
		// other locale uses "-en". Example: zh_CN gives "-zh.xlsx" and zh_TW gives "-en.xlsx".
		if (locale.getLanguage().contains("zh") && !locale.getCountry().contains("TW")) {
			templateName = templateName + "-zh.xlsx";
		} else {
			templateName = templateName + "-en.xlsx";
		}
		File fromTemplate = new File(Constants.TEMPLATE_PATH + templateName);
		if (!fromTemplate.exists()) {
			logger.error("person template is not exist, path: " + Constants.TEMPLATE_PATH + templateName);
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}


		File destFile = FileUtil.createNewFile(destFilePath);
		if (null == destFile) {
			logger.error("create destfile error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}
		try {
			// preserveFileDate false gives the copy a fresh timestamp instead of the template's.
			FileUtils.copyFile(fromTemplate, destFile, false);
		} catch (IOException e) {
			logger.error("copy file error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}

		return destFile;
	}

	/**
	 * Builds one 60-cell row per extracted person, in the order of the adds. Cells 1 to 4 hold the
	 * name, two face-picture file names and the id, and cell 6 the gender. Cells 20 to 25 hold
	 * five card numbers and the duress card, and cells 26 to 31 three fingerprint name and value
	 * pairs. Cells 53 to 57 hold room, householder, access type and the two certificate times.
	 * Every other cell is an empty string.
	 */
	@Override
	public List<List<String>> getExtractPersonExportData(List<ExtractPerson> extractPersonList, Locale locale,
			String dataType, String displayTimezoneOffset, Timezone clinetTimezone) {

		List<List<String>> dataList = new ArrayList<>();
		List<ExtractPersonExportVo> exportVos = changeExtractPersonToExportVo(extractPersonList, locale,
				displayTimezoneOffset, clinetTimezone);

		if (CollectionUtils.isNotEmpty(exportVos)) {
			for (ExtractPersonExportVo person : exportVos) {
				List<String> data = new ArrayList<>();
				data.add(person.getFirstName());
				// dataType "0" leaves both face-picture cells empty; any other value fills each
				// with the file name after the last "/".
				if ("0".equals(dataType)) {
					data.add("");
					data.add("");
				} else {
					// Example: "upload/face/a1.jpg" becomes "a1.jpg"; a path with no "/" is kept
					// whole.
					data.add(StringUtils.isEmpty(person.getFacePicture1()) ? ""
							: person.getFacePicture1().split("/")[person.getFacePicture1().split("/").length - 1]);
					data.add(StringUtils.isEmpty(person.getFacePicture2()) ? ""
							: person.getFacePicture2().split("/")[person.getFacePicture2().split("/").length - 1]);
				}
				// The id is trimmed, and a null id becomes an empty cell; gender is added as it
				// comes, so a null stays null in the row.
				data.add(StringUtils.trimToEmpty(person.getPersonId()));
				data.add("");
				data.add(person.getGender());
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				// Card info
				data.add(StringUtils.isEmpty(person.getCardNo1()) ? "" : person.getCardNo1());
				data.add(StringUtils.isEmpty(person.getCardNo2()) ? "" : person.getCardNo2());
				data.add(StringUtils.isEmpty(person.getCardNo3()) ? "" : person.getCardNo3());
				data.add(StringUtils.isEmpty(person.getCardNo4()) ? "" : person.getCardNo4());
				data.add(StringUtils.isEmpty(person.getCardNo5()) ? "" : person.getCardNo5());
				data.add(StringUtils.isEmpty(person.getDuressCard()) ? "" : person.getDuressCard());
				// Fingerprint
				data.add(StringUtils.isEmpty(person.getFinger1Name()) ? "" : person.getFinger1Name());
				data.add(StringUtils.isEmpty(person.getFinger1()) ? "" : person.getFinger1());
				data.add(StringUtils.isEmpty(person.getFinger2Name()) ? "" : person.getFinger2Name());
				data.add(StringUtils.isEmpty(person.getFinger2()) ? "" : person.getFinger2());
				data.add(StringUtils.isEmpty(person.getFinger3Name()) ? "" : person.getFinger3Name());
				data.add(StringUtils.isEmpty(person.getFinger3()) ? "" : person.getFinger3());

				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");

				// Room and householder become empty strings when absent. Access type is added as
				// is, so a null stays null.
				data.add(!StringUtils.isEmpty(person.getRoomNumber()) ? person.getRoomNumber() : "");
				data.add(!StringUtils.isEmpty(person.getisHouseHolder()) ? person.getisHouseHolder() : "");
				data.add(person.getAccessType());
				data.add(StringUtils.isEmpty(person.getCertificateEffectiveTime()) ? ""
						: person.getCertificateEffectiveTime());
				data.add(StringUtils.isEmpty(person.getCertificateExpirationTime()) ? ""
						: person.getCertificateExpirationTime());

				data.add("");
				data.add("");
				data.add("");
				dataList.add(data);
			}
		}

		return dataList;
	}

	/**
	 * Builds one 60-cell row per person for the failed-import sheet. Both face-picture cells are
	 * empty. Cards and the duress card sit in cells 19 to 24, and fingerprint pairs in cells 25 to
	 * 30, followed by the duress fingerprint in cell 31. Room, householder, access type and the
	 * two certificate times sit in cells 52 to 56, and the failure reason is cell 60.
	 */
	@Override
	public List<List<String>> getExtractPersonAddFailData(List<ExtractPerson> extractPersonList, Locale locale) {
		List<List<String>> dataList = new ArrayList<>();
		for (ExtractPerson extractPerson : extractPersonList) {
			ExtractPersonExportFailVO person = new ExtractPersonExportFailVO(extractPerson, locale);
			List<String> data = new ArrayList<>();
			data.add(person.getFirstName());
			data.add("");
			data.add("");
			data.add(StringUtils.trimToEmpty(person.getPersonId()));
			data.add("");
			data.add(person.getGender());
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			// Card info
			data.add(StringUtils.isEmpty(person.getCardNo1()) ? "" : person.getCardNo1());
			data.add(StringUtils.isEmpty(person.getCardNo2()) ? "" : person.getCardNo2());
			data.add(StringUtils.isEmpty(person.getCardNo3()) ? "" : person.getCardNo3());
			data.add(StringUtils.isEmpty(person.getCardNo4()) ? "" : person.getCardNo4());
			data.add(StringUtils.isEmpty(person.getCardNo5()) ? "" : person.getCardNo5());
			data.add(StringUtils.isEmpty(person.getDuressCard()) ? "" : person.getDuressCard());
			// Fingerprint
			data.add(StringUtils.isEmpty(person.getFingerprint1Name()) ? "" : person.getFingerprint1Name());
			data.add(StringUtils.isEmpty(person.getFingerprint1()) ? "" : person.getFingerprint1());
			data.add(StringUtils.isEmpty(person.getFingerprint2Name()) ? "" : person.getFingerprint2Name());
			data.add(StringUtils.isEmpty(person.getFingerprint2()) ? "" : person.getFingerprint2());
			data.add(StringUtils.isEmpty(person.getFingerprint3Name()) ? "" : person.getFingerprint3Name());
			data.add(StringUtils.isEmpty(person.getFingerprint3()) ? "" : person.getFingerprint3());
			data.add(StringUtils.isEmpty(person.getDuressFingerprint()) ? "" : person.getDuressFingerprint());
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add(!StringUtils.isEmpty(person.getRoomNumber()) ? person.getRoomNumber() : "");
			data.add(!StringUtils.isEmpty(person.getisHouseHolder()) ? person.getisHouseHolder() : "");
			data.add(person.getAccessType());
			data.add(StringUtils.isEmpty(person.getCertificateEffectiveTime()) ? ""
					: person.getCertificateEffectiveTime());
			data.add(StringUtils.isEmpty(person.getCertificateExpirationTime()) ? ""
					: person.getCertificateExpirationTime());

			data.add("");
			data.add("");
			data.add("");
			// The failure reason is the last cell, after three empty ones.
			data.add(person.getImportToPlatformFailReason());

			dataList.add(data);
		}

		return dataList;
	}

	/**
	 * Converts each person with the locale and display timezone settings; a null or empty input
	 * gives an empty list, which getExtractPersonExportData turns into no rows.
	 */
	private List<ExtractPersonExportVo> changeExtractPersonToExportVo(List<ExtractPerson> extractPersonList,
			Locale locale, String displayTimezonOffset, Timezone clientTimezone) {
		List<ExtractPersonExportVo> extractPersonExportVos = new ArrayList<>();

		if (CollectionUtils.isEmpty(extractPersonList)) {
			return extractPersonExportVos;
		}

		for (ExtractPerson extractPerson : extractPersonList) {
			ExtractPersonExportVo personInfoExportVo = new ExtractPersonExportVo().transportToVo(extractPerson, locale,
					displayTimezonOffset, clientTimezone);
			extractPersonExportVos.add(personInfoExportVo);
		}
		return extractPersonExportVos;
	}

	@Override
	public Long getFacePersonCount(Map<String, Object> filters) {
		return personDao.getFacePersonCount(filters);
	}

	/**
	 * Pages the persons of a face group and sets faceIssueResult from each person's stat for that
	 * group. A person with no stat row gets 1, and ERROR is shown as INIT. The database id is
	 * cleared on each returned person. An empty page returns null rather than an empty list.
	 */
	@Override
	public List<Person> getFacePersonPage(Map<String, Object> filters) {
		List<Person> persons = personDao.getFacePersonPage(filters);
		if (null != persons && !persons.isEmpty()) {
			List<PersonBean> personBeans = personDao.getStatByPersonIds(
					NumberUtils.toLong("" + filters.get("faceComparisonGroupId")),
					persons.stream().map(Person::getPersonId).collect(Collectors.toList()));
			// One stat row per person is required here; toMap throws IllegalStateException on a
			// repeated person id.
			Map<String, Integer> map = personBeans.stream()
					.collect(Collectors.toMap(PersonBean::getPersonId, PersonBean::getStat));
			persons.forEach(t -> {
				Integer stat = 1;
				if (null != map.get(t.getPersonId())) {
					stat = map.get(t.getPersonId());
				}

				if (stat.intValue() == FaceNotifyEnum.ERROR.getIntCode()) {
					stat = FaceNotifyEnum.INIT.getIntCode();
				}
				t.setFaceIssueResult(stat);
				t.setId(null);
			});
			return persons;
		}

		return null;
	}

	@Override
	public List<PersonBean> getErrorFacePersonPage(Map<String, Object> filters) {
		return personDao.getErrorFacePersonPage(filters);
	}

	@Override
	public List<Person> findErrorPersonList(List<String> personIds, Map<String, Object> filters) {
		return personDao.findErrorPersonList(personIds, filters);
	}

	/**
	 * Decrypts phone and email for a page of persons in parallel. The list is cut into views of 34
	 * persons, each view is decrypted on the common pool, and the caller waits on a latch sized to
	 * the view count. Example: 100 persons give views of 34, 34 and 32 and a latch of 3. Persons
	 * are changed in place, so the returned list carries the decrypted values.
	 */
	@Override
	public List<Person> getSummaryPage(PageRequest pageRequest) {
		List<Person> personList = personDao.getSummaryPage(pageRequest);
		if (CollectionUtils.isNotEmpty(personList)) {
			String aesKey = AesUtil.getAesKeyWithCache();
			String aesKeyCV = AesUtil.getAesKeyCV();
			// The key and IV are read once, before any task starts, and shared by all tasks.
			List<List<Person>> partition = Lists.partition(personList, 34);
			CountDownLatch countDownLatch = new CountDownLatch(partition.size());
			for (int i = 0; i < partition.size(); i++) {
				List<Person> persons = partition.get(i);
				ThreadPoolUtils.COMMON_THREAD_POOL.execute(new Runnable() {
					@Override
					public void run() {
						try {
							persons.forEach(person -> {
								String telEncryption = person.getTelEncryption();
								String telDecryption = EncryptionUtils.decryptByAesCbc(telEncryption, aesKey, aesKeyCV);
								person.setTel(telDecryption);
								String emailEncryption = person.getEmailEncryption();
								String emailDecryption = EncryptionUtils.decryptByAesCbc(emailEncryption, aesKey,
										aesKeyCV);
								person.setEmail(emailDecryption);
							});
						} catch (Exception e) {
							logger.error(e);
						} finally {
							// countDown sits in finally, so a task that throws still releases the
							// caller. The persons left in that view after the failure keep their
							// encrypted fields only.
							countDownLatch.countDown();
						}
					}
				});
			}
			try {
				// If the wait is interrupted, the method logs and returns the list at once,
				// possibly before every view is decrypted.
				countDownLatch.await();
			} catch (InterruptedException e) {
				logger.error("await InterruptedException");
			}
		}
		return personList;
	}

	@Override
	public List<Person> findPersonBySipIds(List<String> sipIdList) {
		return personDao.findPersonBySipIds(sipIdList);
	}

	@Override
	public List<String> getAllOpenDoorPassword() {
		return personDao.getAllOpenDoorPassword();
	}

	/**
	 * Attaches dataType 2 data to the matching persons: face comparisons, cards, face pictures,
	 * fingerprints, palm veins, door rights, rule relations and rule details.
	 */
	@Override
	public List<Person> getPersonRange(Map<String, Object> map) {
		List<Person> personList = personDao.getPersonRange(map);
		List<String> personIdList = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
		return findPersonByIds(personIdList, 2, personList);
	}

	@Override
	public List<Person> findPersonByPage(PageRequest pageRequest, int dataType) {
		// Page the basic person rows first, then fill in the related data in bulk.
		List<Person> personList = personDao.getPersonPage(pageRequest);
		List<String> personIdList = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
		return findPersonByIds(personIdList, dataType, personList);
	}

	/**
	 * No preloaded list is passed, so findPersonByIds reads the person rows by id first.
	 */
	@Override
	public List<Person> findPersonByIds(List<String> personIdList, int dataType) {
		return findPersonByIds(personIdList, dataType, null);
	}

	/**
	 * Builds one AuthorityPerson per requested id, in request order, with what authority tasks
	 * read. That is rule relations (direct and inherited), door rights, card numbers joined by
	 * commas, and TRUE or FALSE codes for having a fingerprint or a face picture. An id with no
	 * stored data still gets an entry, with null relations and no cards.
	 */
	@Override
	public List<AuthorityPerson> findAuthorityPersonsByIds(List<String> personIdList) {
		List<AuthorityPerson> authorityPersonList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(personIdList)) {
			for (String personId : personIdList) {
				AuthorityPerson authorityPerson = new AuthorityPerson(personId);
				authorityPersonList.add(authorityPerson);
			}
		}

		Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();
		personPassageRuleRelationMap = getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap, null);

		Map<String, List<PersonDoorRight>> personDoorRightMap = new HashMap<>();
		personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);

		// cardMap stays null when none of the persons has a card, hence the null check in the
		// loop.
		Map<String, List<Card>> cardMap = null;
		cardMap = getPersonCardMap(personIdList, cardMap);

		Set<String> hasFingerPerson = getPersonIdHasFingerprint(personIdList);

		Set<String> hasFacePerson = getPersonIdHasFace(personIdList);

		for (AuthorityPerson authorityPerson : authorityPersonList) {
			authorityPerson.setRuleRelations(personPassageRuleRelationMap.get(authorityPerson.getPersonId()));
			authorityPerson.setDoorRights(personDoorRightMap.get(authorityPerson.getPersonId()));
			List<Card> cards = new ArrayList<>();
			if (cardMap != null) {
				cards = cardMap.get(authorityPerson.getPersonId());
			}
			String cardNos = null;
			if (!CollectionUtils.isEmpty(cards)) {
				// Example: cards C1 and C2 give "C1,C2"; a person without cards keeps cardNos
				// null.
				cardNos = cards.stream().map(Card::getCardNo).collect(Collectors.joining(","));
			}
			String hasFingerprint = TrueFalse.FALSE.getStrCode();
			if (hasFingerPerson.contains(authorityPerson.getPersonId())) {
				hasFingerprint = TrueFalse.TRUE.getStrCode();
			}

			String hasFacePicture = TrueFalse.FALSE.getStrCode();
			if (hasFacePerson.contains(authorityPerson.getPersonId())) {
				hasFacePicture = TrueFalse.TRUE.getStrCode();
			}
			authorityPerson.setCardNos(cardNos);
			authorityPerson.setHasFingerprint(hasFingerprint);
			authorityPerson.setHasFace(hasFacePicture);
		}
		return authorityPersonList;
	}

	/**
	 * Variant of findPersonByIds that reads persons from the database and passes pointType to the
	 * rule-relation lookup, which hands it on to both of its rule queries. No face eigen values
	 * are loaded for any dataType here. An empty id list returns null.
	 */
	@Override
	public List<Person> findPersonByIdAndPointType(List<String> personIdList, int dataType, String pointType) {
		List<Person> personList = null;
		if (personList == null) {
			personList = personDao.pureFindByIds(personIdList);
		}

		if (personIdList.size() == 0) {
			return null;
		}

		Map<String, PersonFaceComparison> personFaceComparisonMap = null;
		Map<String, List<Card>> cardMap = null;
		Map<String, List<Fingerprint>> fingerprintMap = null;
		Map<String, List<PalmVein>> palmVeinMap = null;
		Map<String, List<FacePicture>> facePictureMap = null;
		Map<String, List<CarVo>> carMap = null;
		Map<String, List<PersonDoorRight>> personDoorRightMap = null;
		Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();

		// dataType 0: all related data; 1: all but face comparison and cars;
		// 2: face comparison, cards, face pictures, palm veins and door rights
		if (dataType == 0) {
			personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap, false);
			carMap = getPersonCarMap(personIdList, carMap);
			cardMap = getPersonCardMap(personIdList, cardMap);
			fingerprintMap = getPersonFingerprintMap(personIdList, fingerprintMap);
			palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
			facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
			personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
			personPassageRuleRelationMap = getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap,
					pointType);

		}
		if (dataType == 1) {
			cardMap = getPersonCardMap(personIdList, cardMap);
			fingerprintMap = getPersonFingerprintMap(personIdList, fingerprintMap);
			palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
			facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
			personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
			personPassageRuleRelationMap = getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap,
					pointType);
		}
		if (dataType == 2) {
			personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap, false);
			cardMap = getPersonCardMap(personIdList, cardMap);
			facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
			palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
			personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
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
			if (facePictureMap != null && facePictureMap.containsKey(personId)) {
				person.setFacePictures(facePictureMap.get(personId));
			}
			if (personDoorRightMap != null && personDoorRightMap.containsKey(personId)) {
				person.setPersonDoorRights(personDoorRightMap.get(personId));
			}
			if (personPassageRuleRelationMap != null && personPassageRuleRelationMap.containsKey(personId)) {
				person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
			}
		}
		return personList;
	}

    /**
     * Main loader. Persons come from pureFindByIds unless the caller passes them. Each requested
     * kind of data is fetched once for the whole id list, grouped by personId and set on the
     * matching Person, which is changed in place and returned. dataType 0 loads everything; 1
     * omits face comparisons and cars; 2 omits cars and eigen values but also sets full rule
     * details. Any other value attaches nothing. Face groups are filtered with needFaceSource2
     * false.
     */
    @Override
    public List<Person> findPersonByIds(List<String> personIdList,int dataType,List<Person> personList) {
        if(personList == null){
            personList=personDao.pureFindByIds(personIdList);
        }
        // An empty id list returns null rather than an empty list.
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
            // Setters run only when the map has the person, so a person absent from a map keeps
            // what the row mapping gave it.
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

            // For dataType 2, rule details are fetched with one service call per person that has
            // relations; passageRuleInfos stays unset when none are found.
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
     * Same loading as findPersonByIds, but rows come from findPersonInfoByIdsWithAuthority and
     * needFaceSource2 is passed to the face lookup. true keeps every face group; false keeps only
     * those getDSSFaceComparisons selects.
     */
    @Override
    public List<Person> findPersonInfoByIdsWithAuthority(List<String> personIdList,int dataType ,List<Person> personList,boolean needFaceSource2) {
        if(personList == null){
            personList=personDao.findPersonInfoByIdsWithAuthority(personIdList);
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
     * Loads persons with only door rights and rule relations (direct and inherited) attached.
     * There is no empty-list guard, so an empty list goes straight to the DAO.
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
     * Pattern shared by the get...Map helpers. One query runs for all ids and the rows are grouped
     * by personId. When the query returns no rows, the map passed in comes back unchanged, often
     * null, so callers check for null. The DAO result itself must be non-null, because size() is
     * called on it.
     */
    private Map<String, List<PersonDoorRight>> getPersonDoorRightMap(List<String> personIdList, Map<String, List<PersonDoorRight>> personDoorRightMap) {
        List<PersonDoorRight> personDoorRightList = personDao.pureFindPersonDoorRightByPersonIds(personIdList);
        if(personDoorRightList.size() != 0){
            personDoorRightMap = personDoorRightList.stream().collect(Collectors.groupingBy(PersonDoorRight::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  personDoorRightMap;
    }

    /**
     * Returns person id to rule relations, merging direct relations from the rule mapper with
     * relations inherited from rules bound to each person's orgs (type code "3"). The inherited
     * ones are created here and marked TRUE. pointType, when given, goes to both rule queries. The
     * map passed in is used only when there is no direct relation; otherwise a newly grouped map
     * is returned. A rule bound both directly and through an org appears once per source.
     */
    @Override
    public Map<String, List<PersonPassageRuleRelation>> getPersonPassageRuleRelationMap(List<String> personIdList,
                                                                                       Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap,String pointType) {
        List<PersonPassageRuleRelation> personPassageRuleRelationList = passageRuleMapper.getPersonPassageRuleRelation(personIdList,pointType);
        if (!CollectionUtils.isEmpty(personPassageRuleRelationList)) {
            personPassageRuleRelationMap = personPassageRuleRelationList.stream()
                    .collect(Collectors.groupingBy(PersonPassageRuleRelation::getPersonId));
        }
        List<PersonInfo> personInfos = new ArrayList<>();
        try {
            // The database fallback is used only when batchGet throws; persons missing from the
            // cache are not filled from the database.
            personInfos = personInfoCache.batchGet(personIdList);
        }catch (Exception e){
            logger.error(e);
            personInfos= personDao.getPersonBaseInfoForCache(personIdList);
        }
        Map<String, List<PassageRuleResourceInfo>> personOrgRuleMap = new HashMap<>(100);
        if (!CollectionUtils.isEmpty(personInfos)) {
            // 机构编码和人员ID映射
            Map<String, List<String>> orgPersonIdsMap = new HashMap<>(100);
            // Inverts person-to-orgs into org-to-persons. Example: P1 in orgs A and B and P2 in B
            // give {A: [P1], B: [P1, P2]}.
            for (PersonInfo personInfo : personInfos) {
                List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(personInfo.getOrgCodes());
                for (String orgCode : orgCodes) {
                    List<String> personIds =
                            orgPersonIdsMap.computeIfAbsent(orgCode, p -> new ArrayList<>());
                    personIds.add(personInfo.getPersonId());
                }
            }

            // All org codes of all persons go into one rule query rather than one query per org.
            Set<String> orgCodeSet = new HashSet<>();
            personInfos.forEach(personInfo -> {
                List<String> orgCodeList = PersonOrgUtil.splitOrgWithColon(personInfo.getOrgCodes());
                if (!CollectionUtils.isEmpty(orgCodeList)) {
                    orgCodeSet.addAll(orgCodeList);
                }
            });
            List<PassageRuleResourceInfo> ruleInfoList = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(orgCodeSet)) {
                ruleInfoList = passageRuleMapper.getRuleInfoWithResourceCodes("3",
                        new ArrayList<>(orgCodeSet),pointType);
            }
            Map<String, List<PassageRuleResourceInfo>> ruleInfoMap = new HashMap<>(100);
            if (!CollectionUtils.isEmpty(ruleInfoList)) {
                ruleInfoMap = ruleInfoList.stream()
                        .collect(Collectors.groupingBy(PassageRuleResourceInfo::getResourceCode));
            }
            // 遍历每个人员
            for (String personId : personIdList) {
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
                // Inherited relations are added only when this per-person cache read finds the
                // person, even if the batch read above got the info from the database.
                PersonInfo personInfo= (PersonInfo) personInfoCache.get(personId);
                if (null != personInfo) {
                    List<PassageRuleResourceInfo> ruleInfos = personOrgRuleMap.get(personId);
                    List<PersonPassageRuleRelation> personPassageRuleRelationList1 = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(ruleInfos)) {
                        for (PassageRuleResourceInfo info : ruleInfos) {
                            PersonPassageRuleRelation relation = new PersonPassageRuleRelation();
                            relation.setPersonId(personId);
                            relation.setRuleId(info.getRuleId());
                            relation.setInherited(TrueFalse.TRUE.getStrCode());
                            personPassageRuleRelationList1.add(relation);
                        }
                        // Creates the entry for persons who have only inherited rules. When the
                        // map is the one the caller passed in, it is filled in place.
                        List<PersonPassageRuleRelation> relations = personPassageRuleRelationMap.computeIfAbsent(personId, a -> new ArrayList<>());
                        relations.addAll(personPassageRuleRelationList1);
                    }
                }
            }

        }

        return personPassageRuleRelationMap;
    }

    private Map<String, List<FacePicture>> getPersonFacePictureMap(List<String> personIdList, Map<String, List<FacePicture>> facePictureMap) {
        List<FacePicture> facePictureList = facePictureDao.findByPersonIds(personIdList);
        if(facePictureList.size() != 0){
            facePictureMap = facePictureList.stream().collect(Collectors.groupingBy(FacePicture::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  facePictureMap;
    }

    /**
     * Eigen values by person; only the dataType 0 and 1 loaders ask for them.
     */
    private Map<String, List<FaceEigen>> getPersonFaceEigenMap(List<String> personIdList, Map<String, List<FaceEigen>> faceEigenMap) {
        List<FaceEigen> faceEigenList = faceEigenDao.findByPersonIds(personIdList);
        if(faceEigenList.size() != 0){
            faceEigenMap = faceEigenList.stream().collect(Collectors.groupingBy(FaceEigen::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  faceEigenMap;
    }

    private Map<String, List<Fingerprint>> getPersonFingerprintMap(List<String> personIdList, Map<String, List<Fingerprint>> fingerprintMap) {
        List<Fingerprint> fingerprintList = fingerprintDao.findByPersonIds(personIdList);
        if(fingerprintList.size() != 0){
            fingerprintMap = fingerprintList.stream().collect(Collectors.groupingBy(Fingerprint::getPersonId,Collectors.mapping(e->e,Collectors.toList())));
        }
        return  fingerprintMap;
    }

    private Map<String, List<PalmVein>> getPersonPalmVeinMap(List<String> personIdList, Map<String, List<PalmVein>> palmVeinMap){
        // 获取personIdList里已存在的掌静脉
        List<PalmVein> palmVeinList = palmVeinDao.findByPersonIds(personIdList);
        if(palmVeinList.size() != 0){
            palmVeinMap = palmVeinList.stream().collect(Collectors.groupingBy(PalmVein::getPersonId,
                    Collectors.mapping(e -> e, Collectors.toList())));
        }
        return palmVeinMap;
    }

    /**
     * 获取指定人员是否具有指纹
     */
    private Set<String> getPersonIdHasFingerprint(List<String> personIdList) {
        // A fresh set is returned even when the DAO returns null or nothing, so callers can call
        // contains without a null check; getPersonIdHasFace follows the same pattern.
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
        Set<String> results = new HashSet<>(personIdList.size());
        Set<String> personIds = facePictureDao.findPersonIdSetByPersonId(personIdList);
        if (CollectionUtils.isNotEmpty(personIds)) {
            results.addAll(personIds);
        }
        return results;
    }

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
     * Grouped by personId. Several rows can share a plate, and convertPerson merges them by plate.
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

    /**
     * The map argument is replaced by a new HashMap, so unlike the other helpers this one never
     * returns null. Rows become one PersonFaceComparison per person, with one FaceComparisonInfo
     * per group row in row order.
     */
    private Map<String, PersonFaceComparison> getPersonFaceComparisonMap(List<String> personIdList,
                                                  Map<String, PersonFaceComparison> personFaceComparisonMap, boolean needFaceSource2){
        personFaceComparisonMap = new HashMap<>();
        List<FaceComparison> list = personDao.pureFindFaceByPersonIds(personIdList);
        List<FaceComparison> faceComparisonList = getDSSFaceComparisons(list, needFaceSource2);

        if (!CollectionUtils.isEmpty(faceComparisonList)) {
            for (FaceComparison faceComparison : faceComparisonList) {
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

    /**
     * With needFaceSource2 true, the list comes back as is. Otherwise each group is looked up in
     * the FaceRepositories hash of the cache, and only groups whose source is 1 are kept. If the
     * hash returns nothing at all, the unfiltered list is returned. An empty or null input gives a
     * new empty list.
     */
    private List<FaceComparison> getDSSFaceComparisons(List<FaceComparison> faceComparisons, boolean needFaceSource2) {
        if (needFaceSource2) {
            return faceComparisons;
        }

        List<FaceComparison> dssFaceComparisons = new ArrayList<>();
        if (CollectionUtils.isEmpty(faceComparisons)) {
            return dssFaceComparisons;
        }

        // BaseCache is fetched from the Spring context at call time rather than injected.
        BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
        List<String> faceComparisonGroupIds = faceComparisons.stream().map(t -> t.getFaceComparisonGroupId() + "").collect(Collectors.toList());
        List<FaceRepositoryBean> faceRepositoryBeans = baseCache.hashMultiGet(CacheName.FaceRepositories.getName(), faceComparisonGroupIds, FaceRepositoryBean.class) ;
        if (CollectionUtils.isEmpty(faceRepositoryBeans)) {
            return faceComparisons;
        }

        // Repeated repository ids keep the first source value.
        Map<String, Integer> repositoryMap = faceRepositoryBeans.stream().collect(
                Collectors.toMap(
                        o -> String.valueOf(o.getId()),//key
                        o -> o.getSource(),//value
                        (o1, o2) -> o1//key相同时保留旧值
                )
        );
        // Example: groups 5 (source 1), 6 (source 2) and 7 (absent from a non-empty cache result)
        // leave only 5.
        dssFaceComparisons = faceComparisons.stream().filter(bean -> Integer.valueOf(1).equals(repositoryMap.get(bean.getFaceComparisonGroupId() + ""))).collect(Collectors.toList());
        return dssFaceComparisons;
    }

    /**
     * Face-group capacity check for the index-th person of a batch. Every group's current count
     * plus index must stay within the per-group limit. On Windows or with cloud storage, the total
     * across all groups plus index must stay within its limit too. Example: index 3, limit 100 and
     * a group of 98 give 101 > 100, which is refused. Codes are returned, nothing is thrown.
     */
    @Override
    public ReturnCode validAddPersonGroupInfo(Person person, Locale locale, int index) {
        if(null == person.getPersonFaceComparison()){
            return ReturnCode.Success;
        }
        if (CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            return ReturnCode.Success;
        }

        List<RepositoryPersonCountInfo> personCountList = personDao.getRepositoryPersonCount(null, person.getPersonFaceComparison().getFaceComparisonGroups());
        int singleRepositoryPersonMaxNum = brmsClient.getSingleFaceRepositoryPersonCount();
        boolean isOverSingleRepositoryPersonMaxNum = personCountList.stream().map(RepositoryPersonCountInfo::getCount).anyMatch(x -> x + index > singleRepositoryPersonMaxNum);
        if (isOverSingleRepositoryPersonMaxNum) {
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

        if ((Platform.isWindows() || CloudStorageUtils.isCloudStorage())) {
            if (personDao.getAllFaceRepositoryPersonCount() + index > brmsClient.getAllFaceRepositoryPersonCount()) {
                return ProductTypeEnum.isDssPro() ? ReturnCode.ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO : ReturnCode.ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
            }
        }

        return ReturnCode.Success;
    }

    /**
     * Writes the given in-memory persons into the person cache without reading them back, and
     * their cards into the card-number cache in chunks of 10000. The sip-id cache is then
     * recomputed, using every stored person who shares one of their sip ids. Two persons with the
     * same personId make toMap throw.
     */
    @Override
    public void updateCache(List<Person> personList) {
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
        List<PersonInfo> personInfos = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<String> existSipIdList = new ArrayList<>();
        List<String> personIdList = new ArrayList<>();
        for(Person person : personList){
            // A missing database id is filled from the DAO before prdPersonInfo builds the cache
            // entry.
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
        Map<String,PersonInfo> map = personInfos.stream().collect(Collectors.toMap(personInfo1 -> personInfo1.getPersonId(), personInfo1 -> personInfo1));
        personCache.batchPut(map);

        if (!CollectionUtils.isEmpty(cards)) {
            List<List<Card>> cardsList = com.lanlavo.commons.util.ListUtils.splitList(cards, 10000);
            for (List<Card> list : cardsList) {
                // A card number repeated across the batch makes toMap throw IllegalStateException,
                // whereas updatePersonCache keeps the later card.
                Map<String, String> cardMap = list.stream().collect(Collectors.toMap(Card::getCardNo, Card::getPersonId));
                cardCache.batchPut(cardMap);
            }
        }
        // Stored persons sharing these sip ids, other than the given ones, are added so each room
        // is decided from all of its occupants.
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

    /**
     * Person-cache-only form of updateCache: the card and sip-id caches are left alone. Missing
     * ids are filled inside the value mapper, so the DAO may be called while the map is being
     * collected.
     */
    @Override
    public void updatePersonInfosCache(List<Person> persons) {
        if(CollectionUtils.isEmpty(persons))
            return;
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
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

    /**
     * An empty or null org code returns 0 without querying.
     */
    @Override
    public int countPersonByOrgCodes(String orgCode) {
        if(StringUtils.isEmpty(orgCode)){
            return 0;
        }
        return personDao.countPersonByOrgCodes(orgCode);

    }



    @Override
    public int countVehicleByOrgCodes(String orgCode) {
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

    /**
     * Pages the persons covered by the given rules, less those already present in authority task
     * records for the filtered device or channel. Candidates are persons bound directly (type "4")
     * plus every person in an org the rules bind (type "3"). Empty results are returned as soon as
     * no candidates remain. filters is changed in place.
     */
    @Override
    public List<Person> getAccessAuthorizePersonsByCondition(List<String> ruleIds, List<String> neededQueryOrganizationList, int page, int pageSize, Map<String, Object> filters) {
        List<String> rulePersonIds = passageRuleService.getPassageRuleResourceCodesWithRuleIds(ruleIds,"4");
        List<String> ruleOrgCodes = passageRuleService.getPassageRuleResourceCodesWithRuleIds(ruleIds, "3");
        if (CollectionUtils.isNotEmpty(ruleOrgCodes)) {
            List<String> ruleByOrgPersonIds = personDao.getPersonIdsByOrgCodes(ruleOrgCodes);
            rulePersonIds.addAll(ruleByOrgPersonIds);
        }

        // Bound orgs are narrowed to those in neededQueryOrganizationList and passed as
        // intersectionOrgList. When none remain, the list holds only "DEFAULT_VALUE", so the list
        // is never empty.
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
            // Persons with a task record on the filtered device are removed from the candidates.
            List<AuthorityFailureRecord> personIdInTask = authorityTaskDao.getRecordsByDevicePersonIds(Collections.singletonList(deviceCode),rulePersonIds);
            if(!CollectionUtils.isEmpty(personIdInTask)){
                rulePersonIds.removeAll(personIdInTask.stream()
                        .map(AuthorityFailureRecord::getPersonId)
                        .collect(Collectors.toList()));
            }
        }
        if(null != filters.get("pointId")){
            String channelId = (String) filters.get("pointId");
            // pointId is split on "$", with piece 0 used as the device code and piece 3 as the
            // channel sequence. Example: "D1$1$0$2" gives D1 and 2. A pointId with fewer than four
            // pieces throws ArrayIndexOutOfBoundsException.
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
        PageRequest pageRequest = new PageRequest(page, pageSize, filters);
        return personDao.getAccessAuthorizePersons(pageRequest);
    }
    /**
     * Same candidate filtering as getAccessAuthorizePersonsByCondition; the remaining candidates
     * go to getAccessAuthorizePersonIds without paging, and filters is changed in place in the
     * same way.
     */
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

    /**
     * Loads rule details for the person's relation rule ids, passes them to
     * getRulePersonAndPointCount and attaches them to the person. A null person or one without
     * relations is left untouched.
     */
    @Override
    public void getPassageRuleInfoDetail(Person person) {
        if(null == person){
            return;
        }
        List<PersonPassageRuleRelation> passageRuleRelations = person.getPersonPassageRuleRelations();
        if(CollectionUtils.isEmpty(passageRuleRelations)){
            return;
        }
        List<String> ruleIds = passageRuleRelations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
        List<PassageRuleInfo> passageRuleInfos = passageRuleMapper.getRuleInfoDetailByRuleIds(ruleIds);
        passageRuleService.getRulePersonAndPointCount(passageRuleInfos);
        person.setPassageRuleInfos(passageRuleInfos);
    }

    /**
     * An empty or null list returns 0 without querying.
     */
    @Override
    public int isPersonExist(List<String> personIds) {

        if(CollectionUtils.isEmpty(personIds)){
            return 0;
        }

        return personDao.isPersonExist(personIds);
    }

      /**
     * Add dept authority, calc the passageRuleInfo relationship
     * **/
    @Override
    public void updatePersonPassageRuleResourceInfo(Person person, Person dbPerson, boolean isCheckLimit) {
        // Rebuilds the person's relations: rules inherited from the current orgs come first,
        // marked TRUE and each rule once, then direct relations. A direct relation is kept only if
        // its rule is not bound to a current org and, when the org set differs from dbPerson's,
        // not bound to an old org either; kept relations are marked FALSE. Relations to old-org
        // rules are therefore dropped instead of staying as direct bindings.
        if (null == person) return;

        // New person or assigning to new department, need to inherit the org passage rule info
        List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
        List<PassageRuleResourceInfo> ruleInfos =
                passageRuleService.getRuleInfoWithResourceCodes("3", orgCodes);

        List<PersonPassageRuleRelation> allPassageRuleRelation = new ArrayList<>();
        List<String> orgRuleIds = new ArrayList<>();
        if (!org.springframework.util.CollectionUtils.isEmpty(ruleInfos)) {
            for (PassageRuleResourceInfo resourceInfo : ruleInfos) {
                if (!orgRuleIds.contains(resourceInfo.getRuleId())) {
                    orgRuleIds.add(resourceInfo.getRuleId());
                    PersonPassageRuleRelation relation = new PersonPassageRuleRelation(person.getPersonId(), person.getFirstName(), resourceInfo.getRuleId());
                    relation.setInherited(TrueFalse.TRUE.getStrCode());
                    allPassageRuleRelation.add(relation);
                }
            }
        }
        List<String> oldPersonOrgRuleIds = new ArrayList<>();
        if (null != dbPerson) {
            // Old org rules are loaded only when the org set changed. Example: old [A], new [B]. A
            // direct relation to A's rule r1 is dropped, and one to r9, bound to neither org, is
            // kept as FALSE.
            List<String> dbOrgCodes = PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes());
            // Person is transfered from one org to another
            if ((orgCodes.size() != dbOrgCodes.size()) || !orgCodes.containsAll(dbOrgCodes)) {
                List<PassageRuleResourceInfo> oldPersonOrgRuleInfos = passageRuleService.getRuleInfoWithResourceCodes("3", dbOrgCodes);
                if (!org.springframework.util.CollectionUtils.isEmpty(oldPersonOrgRuleInfos)) {
                    oldPersonOrgRuleIds = oldPersonOrgRuleInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toList());
                }
            }
        }

        //Calc persons direct passage rule bind records
        Cache passageRuleCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        List<PersonPassageRuleRelation> passageRuleRelation = person.getPersonPassageRuleRelations();
        if (!org.springframework.util.CollectionUtils.isEmpty(passageRuleRelation)) {
            List<String> personMaxRuleName = new ArrayList<>();
                //  persons direct passage rule bind records will not be covered by dept bind info.
            for (PersonPassageRuleRelation relation : passageRuleRelation) {
                if (!orgRuleIds.contains(relation.getRuleId())
                        && !oldPersonOrgRuleIds.contains(relation.getRuleId())) {
                    relation.setInherited(TrueFalse.FALSE.getStrCode());
                    allPassageRuleRelation.add(relation);
                    //Check rule bind person size
                    if(passageRuleCache != null) {
                        // A new direct binding is refused when the cached rule already lists 1000
                        // or more directly bound persons and this person is not among them.
                        PassageRuleInfo ruleInfo = (PassageRuleInfo)passageRuleCache.get(relation.getRuleId());
                        if(ruleInfo != null && !CollectionUtils.isEmpty(ruleInfo.getPersonIds())) {
                            List<String> personIds = ruleInfo.getPersonIds();
                            if((!personIds.contains(person.getPersonId())) && personIds.size() >= 1000) {
                                personMaxRuleName.add(ruleInfo.getRuleName());
                            }
                        }
                    }
                }
            }
            // All such rule names are gathered and reported together in one exception under the
            // "accessRules" key.
            if(!personMaxRuleName.isEmpty()) {
                Map<String, List<String>> map = new HashMap<>();
                map.put("accessRules", personMaxRuleName);
                throw new BusinessException(ReturnCode.RULE_DIRECT_BINDING_PERSON_COUNT_MAX, map);
            }
        }
        person.setPersonPassageRuleRelations(allPassageRuleRelation);

    }

    /**
     * Works out how many more persons door rules and other rules can take. Distinct persons across
     * all cached rules, bound directly or through an org, are counted separately: pointType 1
     * feeds the door figures, any other point type the lift figures. The counts are subtracted
     * from the limits brmsClient returns, so a remaining value can go negative. The update flags
     * tell whether personId is already among the persons counted.
     */
    @Override
    public PassageRulePersonLimitBo analysisPassageRulePersonLimit(String personId) {
        Cache passageRuleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        Set<String> distinctPersonIds = new HashSet<>();
        Set<String> distinctOrgCodes = new HashSet<>();
        Set<String> distinctPersonIdsWithLift = new HashSet<>();
        Set<String> distinctOrgCodesWithLift = new HashSet<>();

        // Every value in the rule cache is read, so only rules present in the cache take part.
        List<PassageRuleInfo> passageRuleInfos = passageRuleInfoCache.values().stream().map(p -> (PassageRuleInfo)p).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(passageRuleInfos)) {
            for(PassageRuleInfo ruleInfo : passageRuleInfos) {
                List<String> directPersonIds = ruleInfo.getPersonIds();
                List<String> orgs = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(ruleInfo.getOrgs())) {
                    orgs = ruleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList());
                }

                if(ruleInfo.getPointType() == 1) { //Compute control rule and lift rule separately
                    if(!CollectionUtils.isEmpty(directPersonIds)) {
                        distinctPersonIds.addAll(directPersonIds);
                    }
                    if(!CollectionUtils.isEmpty(orgs)) {
                        distinctOrgCodes.addAll(orgs);
                    }
                }else{
                    if(!CollectionUtils.isEmpty(directPersonIds)) {
                        distinctPersonIdsWithLift.addAll(directPersonIds);
                    }
                    if(!CollectionUtils.isEmpty(orgs)) {
                        distinctOrgCodesWithLift.addAll(orgs);
                    }
                }
            }// end for
        }
        //Calc persons of Dept
        if(!CollectionUtils.isEmpty(distinctOrgCodes)) {
            List<String> orgPersonIds = personDao.getPersonIdsByOrgCodes(new ArrayList<>(distinctOrgCodes));
            if(!CollectionUtils.isEmpty(orgPersonIds)) {
                distinctPersonIds.addAll(orgPersonIds);
            }
        }
        if(!CollectionUtils.isEmpty(distinctOrgCodesWithLift)) {
            List<String> orgPersonIds = personDao.getPersonIdsByOrgCodes(new ArrayList<>(distinctOrgCodesWithLift));
            if(!CollectionUtils.isEmpty(orgPersonIds)) {
                distinctPersonIdsWithLift.addAll(orgPersonIds);
            }
        }

        PassageRulePersonLimitBo passageRulePersonLimitBo = new PassageRulePersonLimitBo();
        int doorPersonMaxCount = brmsClient.getPassageRuleDoorPersonMaxCount();
        int liftPersonMaxCount = brmsClient.getPassageRuleLiftPersonMaxCount();
        passageRulePersonLimitBo.setDoorRuleLimit(doorPersonMaxCount);
        passageRulePersonLimitBo.setLiftRuleLimit(liftPersonMaxCount);
        // Example: door limit 500 and 480 distinct persons give doorRuleRemain 20.
        passageRulePersonLimitBo.setDoorRuleRemain(doorPersonMaxCount - distinctPersonIds.size());
        passageRulePersonLimitBo.setLiftRuleRemain(liftPersonMaxCount - distinctPersonIdsWithLift.size());
        passageRulePersonLimitBo.setDoorRuleUpdate(StringUtils.isNotEmpty(personId) && distinctPersonIds.contains(personId));
        passageRulePersonLimitBo.setLiftRuleUpdate(StringUtils.isNotEmpty(personId) && distinctPersonIdsWithLift.contains(personId));

        logger.debug("analysisPassageRulePersonLimit: " + passageRulePersonLimitBo);
        return passageRulePersonLimitBo;
    }
	
	/**
	 * An empty or null list returns an empty list without querying.
	 */
	@Override
	public List<ExportVehicleListRecord> getVehicleInfoByPersonIds(List<String> personIds) {
		if (CollectionUtils.isEmpty(personIds)) {
			return new ArrayList<>();
		}
		return carDao.selectExportVehicleInfoByPersonIds(personIds);
	}


	/**
	 * An empty or null list is ignored rather than sent to the DAO.
	 */
	@Override
	public void batchUpdatePersonPic(List<Person> personList) {
		if (CollectionUtils.isEmpty(personList)) {
			return;
		}
		personDao.batchUpdatePersonPic(personList);
	}




    @Override
    public void batchUpdateDomainPerson(List<Person> personList) {
        if(CollectionUtils.isEmpty(personList)) {
            return;
        }
        personDao.batchUpdateDomainPerson(personList);
    }



	/**
	 * Replaces face pictures per person: every stored picture of each person in the list is
	 * deleted, then the list is inserted. Each person ends up with exactly the pictures given
	 * here. Eigen values are not touched.
	 */
	@Override
	public void batchUpdateFacePicture(List<FacePicture> facePicturesList) {
		if (CollectionUtils.isEmpty(facePicturesList)) {
			return;
		}
		logger.info("batchUpdateFacePicture : size = " + facePicturesList.size());
		Set<String> personIdSet = facePicturesList.stream().map(FacePicture::getPersonId).collect(Collectors.toSet());
		facePictureDao.deleteByPersonIds(new ArrayList<>(personIdSet));
		facePictureDao.batchInsert(facePicturesList);
	}

    //Release import person task flag
    @Override
    public void relaseImportPersonTaskCache() {
        //delete import person task flag...
        Cache batchDeletePersonCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        // Removes the import flag entry from the batch-delete task cache; when the flag is absent
        // this does nothing.
        if(!batchDeletePersonCache.isEmpty() && batchDeletePersonCache.get("import_person_task_flag") != null) {
            batchDeletePersonCache.remove("import_person_task_flag");
        }
    }

    @Override
    public List<String> getPersonIdsByPersonIds(List<String> personIds) {
        return this.personDao.getPersonIdsByPersonIds(personIds);
    }

    @Override
    public List<String> getPersonByEmail(String email){
        return this.personDao.getPersonByEmail(email);
    }

    @Override
    public List<String> getPersonByEmailForVisitor(String email){
        return this.personDao.getPersonByEmailForVisitor(email);
    }

    @Override
    public List<Person> getPersonBaseInfoByEmail(String email){
        return this.personDao.getPersonBaseInfoByEmail(email);
    }

    /**
     * An empty or null list returns an empty list without querying.
     */
    @Override
    public List<String> getThirdPersonIds(List<String> personIds) {
        if (CollectionUtils.isEmpty(personIds)) {
            return new ArrayList<>();
        }
        return personDao.getThirdPersonIds(personIds);
    }

    @Override
    public List<String> getThirdPersonIdsBySourceIds(List<String> sourceIds) {
        if (CollectionUtils.isEmpty(sourceIds)) {
            return new ArrayList<>();
        }
        return personDao.getThirdPersonIdsBySourceIds(sourceIds);
    }

    @Override
    public Long getDeletePersonCount(Map<String, Object> map){
		return this.personDao.getDeletePersonCount(map);
	}

    @Override
    public Long getMoveAndDelPersonCount(Map<String, Object> map) {
        return this.personDao.getMoveAndDelPersonCount(map);
    }

    /**
     * Delete old face picture
     * **/
    @Override
    public void deleteOldFacePicForUpdate(Person dbPerson){
        // Deletes the image files referenced by the stored person's face pictures; database rows
        // are not touched here. Entries with an empty path are skipped.
        List<FacePicture> oldFacePictures = dbPerson.getFacePictures();
        if(!CollectionUtils.isEmpty(oldFacePictures)){
            oldFacePictures.forEach(e -> {
                if(!StringUtils.isEmpty(e.getFacePicture())){
                    Base64ImageUtil.deleteImage(e.getFacePicture());
                }
            });
        }
    }


    /**
     * Delete old palm vein picture
     * **/
    @Override
    public void deleteOldPalmVeinPicForUpdate(Person dbPerson){
        // Same as deleteOldFacePicForUpdate, for the palm vein pictures of the stored person.
        List<PalmVein> oldPalmVeinPictures = dbPerson.getPalmVeins();
        if(!CollectionUtils.isEmpty(oldPalmVeinPictures)){
            oldPalmVeinPictures.forEach(e -> {
                if(!StringUtils.isEmpty(e.getPicture())){
                    Base64ImageUtil.deleteImage(e.getPicture());
                }
            });
        }
    }

    /**
     * Returns null, not an empty list, for an empty or null input.
     */
    @Override
    public List<Person> findByDbIds(List<Long> personIdList) {
        if (CollectionUtils.isNotEmpty(personIdList)) {
            return personDao.findByDbIds(personIdList);
        }

        return null;
    }
    @Override
    public void updatePersonAccessStateWithPersonId(String personId, String accessState){
        this.personDao.updatePersonAccessStateWithPersonId(personId,accessState);
    }

    @Override
    public List<ParkingSpaceQuota> getParkingLotQuotaByPersonId(List<String> personIdList) {
        if(CollectionUtils.isEmpty(personIdList))return new ArrayList<>();
        return personDao.getParkingLotQuotaByPersonId(personIdList);
    }

    /**
     * The number is encrypted with the cached AES key and the fixed IV before the query, so the
     * match is made on ciphertext. With the same key and IV, CBC gives the same ciphertext for the
     * same plaintext, which is what makes an equality match possible.
     */
    @Override
    public List<String> findByIdNo(String idNo, Integer idType) {
        return personDao.findByIdNo(EncryptionUtils.encryptByAesCbc(idNo, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV()), idType);
    }

	/**
	 * Sets the person's nationality name in the given locale. The code-to-key map is loaded from
	 * the nationality dictionary rows with stat 1 when it is found empty, and reused from then on,
	 * so later dictionary changes are not picked up. A missing or unknown id uses the
	 * "dict.country.Unknow" key.
	 */
	@Override
	public void addNationality(Person person, Locale locale) {
		if (countryIdNameI18n.size() == 0) {

			SysCodeBean queryBean = new SysCodeBean();
			queryBean.setItemType(com.lanlavo.commons.constants.Constants.DICT_TYPE_NATIONALITY);
			queryBean.setStat(1);
			List<SysCodeBean> sysCodeList = sysCodeDao.readSysCode(queryBean);
			for (SysCodeBean bean : sysCodeList) {
				// Keys that begin with "dict.country.Palestinian" are shortened to that key before
				// they are stored.
				if (StringUtils.isNotBlank(bean.getItemName()) && bean.getItemName().startsWith("dict.country.Palestinian")) {
					bean.setItemName("dict.country.Palestinian");
				}
				countryIdNameI18n.put(bean.getItemCode(), bean.getItemName());
			}
		}

		String i18nKey = countryIdNameI18n.get(person.getNationalityId());
		if (StringUtil.isEmpty(i18nKey)) {
			i18nKey = "dict.country.Unknow";
		}

		String nationality = ResourceBundleUtil.get(i18nKey, locale);
		person.setNationalityName(nationality);
	}


	/**
	 * Attaches org code and name pairs to each found person. Each org is read from the org cache,
	 * falling back to the organization service on a miss. The fallback result is used directly, so
	 * an org unknown to both throws NullPointerException.
	 */
	@Override
	public List<Person> getVisitedPersonListForTpda(String personId, String personName) {
		List<Person> dbPersonList = personDao.getVisitedPersonListForTpda(personId, personName);
		if (!CollectionUtils.isEmpty(dbPersonList)) {
			dbPersonList.forEach(person -> {
				if (!StringUtil.isBlank(person.getOrgCodes())) {
					List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
					List<PersonOrgBaseInfo> orgBaseInfos = new ArrayList<PersonOrgBaseInfo>();
					Cache orgCache = CacheManager.getInstance().getCache(CacheName.PERSON_ORG_OBJECT_PREFIX);
					for (String orgCode : orgCodes) {
						PersonOrganization personOrganization = (PersonOrganization) orgCache.get(orgCode);
						if (null == personOrganization) {
							personOrganization = personOrganizationService.getOrgNameByOrgCode(orgCode);
						}
						PersonOrgBaseInfo baseInfo = new PersonOrgBaseInfo();
						baseInfo.setOrgCode(orgCode);
						baseInfo.setOrgName(personOrganization.getOrgName());
						orgBaseInfos.add(baseInfo);
					}
					person.setOrgInfos(orgBaseInfos);
				}
			});
		}
		return dbPersonList;
	}


	/**
	 * Wraps one car row's parking-lot data into a single-element group list. The start and end
	 * times are parsed as millisecond longs and stored as seconds. Example: "90000" becomes "90".
	 * A value that does not parse throws NumberFormatException.
	 */
	private static List<EntranceVehicleGroup> getEntranceVehicleGroups(CarVo carVo) {
		EntranceVehicleGroup entranceVehicleGroup = new EntranceVehicleGroup();

		entranceVehicleGroup.setParkingLotId(carVo.getParkingLotId());
		entranceVehicleGroup.setEntranceLongTerm(carVo.getEntranceLongTerm());
		entranceVehicleGroup.setEntranceStartTime(String.valueOf(Long.parseLong(carVo.getEntranceStartTime()) / 1000));
		entranceVehicleGroup.setEntranceEndTime(String.valueOf(Long.parseLong(carVo.getEntranceEndTime()) / 1000));
		List<String> groupIds = new ArrayList<>();
		groupIds.add(carVo.getEntranceGroupId());
		entranceVehicleGroup.setEntranceGroupIds(groupIds);

		List<EntranceVehicleGroup> groups = new ArrayList<>();
		groups.add(entranceVehicleGroup);

		return groups;
	}

    /**
     * Maps a loaded Person, with its attachments already set, into the PersonXo sections: base,
     * extension, resident, face comparison, entrance, authentication, user-defined fields and
     * access. Two extra lookups happen here, for the linked user account and for parking quotas.
     * Absent values get defaults: gender 0, access type NORMAL, guest use times "200", allow login
     * "0", and empty lists.
     */
    @Override
    public PersonXo convertPerson(Person dbPerson) {
        PersonXo personXo = new PersonXo();
        PersonBaseInfoXo baseInfoXo = new PersonBaseInfoXo();
        baseInfoXo.setSource(PersonOperateSourceEnum.PERSON_MANAGER.getStrCode());
        baseInfoXo.setPersonId(dbPerson.getPersonId());
        baseInfoXo.setEmail(dbPerson.getEmail());
        baseInfoXo.setFirstName(dbPerson.getFirstName());
        baseInfoXo.setLastName(dbPerson.getLastName());
        baseInfoXo.setGender(Optional.ofNullable(dbPerson.getGender()).orElse(0).toString());
        baseInfoXo.setOrgCode(dbPerson.getOrgCode());
        baseInfoXo.setOrgCodes(PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes()));
        baseInfoXo.setRemark(dbPerson.getRemark());
        baseInfoXo.setTel(dbPerson.getTel());
        if (dbPerson.getFacePictures() != null) {
            baseInfoXo.setFacePictures(dbPerson.getFacePictures().stream().map(FacePicture::getFacePicture).filter(Objects::nonNull).collect(Collectors.toList()));
        } else {
            baseInfoXo.setFacePictures(Collections.emptyList());
        }
        personXo.setBaseInfo(baseInfoXo);

        PersonExtensionInfoXo extensionInfoXo = new PersonExtensionInfoXo();
        extensionInfoXo.setAddress(dbPerson.getAddress());
        extensionInfoXo.setBirthday(dbPerson.getBirthday());
        extensionInfoXo.setCompanyName(dbPerson.getCompanyName());
        extensionInfoXo.setDepartment(dbPerson.getDepartment());
        extensionInfoXo.setIdNo(dbPerson.getIdNo() == null ? "" : dbPerson.getIdNo().toString());
        extensionInfoXo.setIdType(dbPerson.getIdType() == null ? "" : dbPerson.getIdType().toString());
        extensionInfoXo.setNationalityId(dbPerson.getNationalityId());
        extensionInfoXo.setNickName(dbPerson.getNickName());
        extensionInfoXo.setPosition(dbPerson.getPosition());
        personXo.setExtensionInfo(extensionInfoXo);

        PersonResidentInfoXo residentInfoXo = new PersonResidentInfoXo();
        // householder is unboxed by toString, so the stored person must have a non-null flag.
        residentInfoXo.setHouseHolder(dbPerson.getHouseholder().toString());
        residentInfoXo.setSipId(dbPerson.getSipId());
        UserPerson userPerson = userService.findUserPersonByPersonId(dbPerson.getPersonId());
        // vdpUser is set to "1" only when a linked user account is found; otherwise it stays
        // unset.
        if (null != userPerson && StringUtil.isNotEmpty(String.valueOf(userPerson.getUserId()))) {
            residentInfoXo.setVdpUser("1");
        }
        personXo.setResidentInfo(residentInfoXo);

        PersonFaceComparisonInfoXo faceComparisonInfoXo = new PersonFaceComparisonInfoXo();
        faceComparisonInfoXo.setEnableFaceComparisonGroup(PersonFunctionEnableEnum.getIsEnableStr(dbPerson.getEnableFlags(), PersonFunctionEnableEnum.ENABLE_FACE_COMPARISON_GROUP));
        faceComparisonInfoXo.setFaceComparisonGroupIds(new ArrayList<>());
        List<FaceComparison> faceComparisons = dbPerson.getFaceComparisons();
        // The single group-id field takes the first group, and the list field takes them all.
        if (!org.springframework.util.CollectionUtils.isEmpty(faceComparisons)) {
            faceComparisonInfoXo.setFaceComparisonGroupId("" + faceComparisons.get(0).getFaceComparisonGroupId());
            List<String> faceComparisonGroupIds = faceComparisons.stream().map(o -> "" + o.getFaceComparisonGroupId()).collect(Collectors.toList());
            faceComparisonInfoXo.setFaceComparisonGroupIds(faceComparisonGroupIds);
        }
        personXo.setFaceComparisonInfo(faceComparisonInfoXo);

        PersonEntranceInfoXo entranceInfoXo = new PersonEntranceInfoXo();
        // 查询车位配额数据
        List<ParkingSpaceQuota> parkingSpaceQuotas = this.getParkingLotQuotaByPersonId(Arrays.asList(dbPerson.getPersonId()));
        // Quotas come from their own query, not from the Person object.
        entranceInfoXo.setParkingSpaceQuotas(parkingSpaceQuotas);

        // 查询车辆信息
        List<String> plateNos = new ArrayList<>();
        Map<String, PersonEntranceInfoXo.VehicleXo> vehicleMap = new HashMap<>();
        // Car rows are merged by plate: the first row for a plate creates the vehicle, and later
        // rows only add entrance groups. Within a vehicle, a row for a lot already present adds
        // its group id to that lot, and a new lot adds a new entry. Example: (P1, L1, g1), (P1,
        // L1, g2), (P1, L2, g3) give one vehicle with L1 [g1, g2] and L2 [g3].
        if (!org.springframework.util.CollectionUtils.isEmpty(dbPerson.getCars())) {
            for (CarVo carVo : dbPerson.getCars()) {
                if (!plateNos.contains(carVo.getPlateNo())) {
                    plateNos.add(carVo.getPlateNo());
                    PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
                    vehicleXo.setId(String.valueOf(carVo.getCarId()));
                    vehicleXo.setPlateNo(carVo.getPlateNo());
                    vehicleXo.setVehicleColor(carVo.getVehicleColor());
                    vehicleXo.setVehicleBrand(carVo.getVehicleBrand());
                    vehicleXo.setRemark(carVo.getRemark());
                    if(!StringUtils.isBlank(carVo.getParkingLotId())) {
                        List<EntranceVehicleGroup> groups = getEntranceVehicleGroups(carVo);
                        vehicleXo.setEntranceGroups(groups);
                    }
                    vehicleMap.put(carVo.getPlateNo(), vehicleXo);
                } else {
                    if(!StringUtils.isBlank(carVo.getParkingLotId())) {
                        PersonEntranceInfoXo.VehicleXo vehicleXo = vehicleMap.get(carVo.getPlateNo());
                        if(!org.springframework.util.CollectionUtils.isEmpty(vehicleXo.getEntranceGroups())) {
                            List<EntranceVehicleGroup> groups = vehicleXo.getEntranceGroups();
                            Iterator<EntranceVehicleGroup> groupIterator = groups.iterator();
                            boolean hasMatch = false;
                            while (groupIterator.hasNext()) {
                                EntranceVehicleGroup group = groupIterator.next();
                                if(group.getParkingLotId().equals(carVo.getParkingLotId())) {
                                    group.getEntranceGroupIds().add(carVo.getEntranceGroupId());
                                    hasMatch = true;
                                }
                            }
                            if(!hasMatch) {
                                List<EntranceVehicleGroup> groups1 = getEntranceVehicleGroups(carVo);
                                vehicleXo.getEntranceGroups().addAll(groups1);
                            }
                        } else {
                            List<EntranceVehicleGroup> groups = getEntranceVehicleGroups(carVo);
                            vehicleXo.setEntranceGroups(groups);
                        }
                        vehicleMap.put(carVo.getPlateNo(), vehicleXo);
                    }
                }
            }
        }
        // Vehicles come from HashMap values, so their order is not the row order.
        entranceInfoXo.setVehicles(new ArrayList<>(vehicleMap.values()));
        personXo.setEntranceInfo(entranceInfoXo);

        // 访问认证信息
        PersonAuthenticationInfoXo authenticationInfoXo = new PersonAuthenticationInfoXo();
        authenticationInfoXo.setCombinationPassword(dbPerson.getCombinationPassword());
        // Start and end times are divided by 1000, as in getEntranceVehicleGroups; a null time
        // gives an empty string.
        authenticationInfoXo.setStartTime(dbPerson.getStartTimeUTC() != null ? String.valueOf(dbPerson.getStartTimeUTC().longValue() / 1000L) : "");
        authenticationInfoXo.setEndTime(dbPerson.getEndTimeUTC() != null ? String.valueOf(dbPerson.getEndTimeUTC().longValue() / 1000L) : "");
        authenticationInfoXo.setUnlockingPassword(dbPerson.getUnlockingPassword());
        // Null card or fingerprint lists become empty lists, and the flags are converted to
        // strings.
        authenticationInfoXo.setCards(Optional.ofNullable(dbPerson.getCards()).orElse(Collections.emptyList()).stream().map(card -> {
            PersonAuthenticationInfoXo.CardXo cardXo = new PersonAuthenticationInfoXo.CardXo();
            cardXo.setCardNo(card.getCardNo());
            cardXo.setDuressFlag(EnhancedStringUtils.toStr(card.getDuressFlag()));
            cardXo.setMainFlag(EnhancedStringUtils.toStr(card.getMainFlag()));
            return cardXo;
        }).collect(Collectors.toList()));
        authenticationInfoXo.setFingerprints(Optional.ofNullable(dbPerson.getFingerprints()).orElse(Collections.emptyList()).stream().map(fingerprint -> {
            PersonAuthenticationInfoXo.FingerPrintXo fingerPrintXo = new PersonAuthenticationInfoXo.FingerPrintXo();
            fingerPrintXo.setName(fingerprint.getName());
            fingerPrintXo.setDuressFlag(EnhancedStringUtils.toStr(fingerprint.getDuressFlag()));
            fingerPrintXo.setFingerprint(fingerprint.getFingerprint());
            return fingerPrintXo;
        }).collect(Collectors.toList()));
        personXo.setAuthenticationInfo(authenticationInfoXo);

        // 返回自定义字段
        List<PersonUserDefinedFieldXo> userDefineFields = new ArrayList<>();
        // Only fields with a non-blank value on the person are returned, each named by looking up
        // field ids 1 to 10 in the defined-field list. With no definitions at all, no fields are
        // returned. A value whose field id has no definition makes get(n).get(0) throw.
        List<PersonUserDefinedField> personUserDefinedFields = personDefinedFieldService.getUserDefinedFieldList();
        if(!org.springframework.util.CollectionUtils.isEmpty(personUserDefinedFields)) {
            Map<Integer, List<PersonUserDefinedField>> fieldIdAndFieldsMap = personUserDefinedFields.stream().collect(Collectors.groupingBy(PersonUserDefinedField::getFieldId));
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_1())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("1");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(1).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_1());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_2())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("2");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(2).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_2());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_3())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("3");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(3).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_3());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_4())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("4");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(4).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_4());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_5())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("5");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(5).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_5());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_6())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("6");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(6).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_6());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_7())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("7");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(7).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_7());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_8())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("8");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(8).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_8());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_9())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("9");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(9).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_9());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_10())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("10");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(10).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_10());
                userDefineFields.add(personUserDefinedFieldXo);
            }
        }
        personXo.setUserDefineFields(userDefineFields);

        // 设置人员的通行权限
        PersonAccessInfoXo personAccessInfoXo = new PersonAccessInfoXo();
        // 对人员访问类型进行处理
        personAccessInfoXo.setAccessType(dbPerson.getAccessType() != null ? String.valueOf(dbPerson.getAccessType()) : PersonType.NORMAL.getPersonType().toString());
        // Defaults apply when the stored value is null: "200" guest uses and "0" for allow login.
        personAccessInfoXo.setGuestUseTimes(dbPerson.getGuestUseTimes() != null ? String.valueOf(dbPerson.getGuestUseTimes()) : "200");
        personAccessInfoXo.setAllowLoginDevice(dbPerson.getAllowLoginDevice() != null ? String.valueOf(dbPerson.getAllowLoginDevice()) : "0");
        personAccessInfoXo.setPassageRuleIds(!org.springframework.util.CollectionUtils.isEmpty(dbPerson.getPersonPassageRuleRelations()) ?
                dbPerson.getPersonPassageRuleRelations().stream().map(p -> String.valueOf(p.getRuleId())).collect(Collectors.toList()) : new ArrayList<>());
        personXo.setAccessInfo(personAccessInfoXo);
        return personXo;
    }

	/**
	 * Applies the acting user's function permissions, taken from all of the user's roles, to a
	 * person add or update. On add, a request that fills a section the user may not maintain is
	 * refused with a section-specific BusinessException, checked in the order shown. On update
	 * nothing is refused: each such section in personXo is replaced with the stored person's
	 * values.
	 */
	@Override
	public void checkUserFunction(PersonXo personXo, Long userId, Boolean isAdd) {
		String personId = personXo.getBaseInfo().getPersonId();
		
		/** 1、personId为空且非新增 @ 直接通过*/
		if(StringUtil.isEmpty(personId) && !isAdd) {
			// An update without a person id passes unchanged; the update branch also returns
			// quietly when the stored person is not found.
			return;
		}
		/** 2、查找用户权限 @*/
		List<Long> roleIds = userService.getRoleIdByUserId(userId);
		// All of the user's roles are combined into one function list, so a function held by any
		// role counts.
		List<String> functions = resourceRoleService.getMenuFunctionByRoleIds(roleIds);
		// Sections are checked in order: credentials, vehicles, intercom, access rules, face
		// monitoring, parking. The first section filled without permission decides the error.
		if(isAdd) {
			// (1)、证件维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())) {
				PersonAuthenticationInfoXo authenticationInfoXo = personXo.getAuthenticationInfo();
				if(authenticationInfoXo != null && (CollectionUtils.isNotEmpty(authenticationInfoXo.getCards())
						|| StringUtil.isNotEmpty(authenticationInfoXo.getCombinationPassword())
						|| CollectionUtils.isNotEmpty(authenticationInfoXo.getFingerprints()))) {
					throw new BusinessException(ReturnCode.CERTIFICATES_NO_PERMISSION);
				}
			}
			// (2)、车辆维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode())) {
				PersonEntranceInfoXo personEntranceInfoXo = personXo.getEntranceInfo();
				if(personEntranceInfoXo != null && CollectionUtils.isNotEmpty(personEntranceInfoXo.getVehicles())) {
					throw new BusinessException(ReturnCode.VEHICLE_NO_PERMISSION);
				}
			}
			// (3)、可视对讲维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_VISUAL_INTERCOM_MAINTENANCE.getFunctionPointCode())) {
				PersonResidentInfoXo personResidentInfoXo = personXo.getResidentInfo();
				if(personResidentInfoXo != null && StringUtil.isNotEmpty(personResidentInfoXo.getSipId())) {
					throw new BusinessException(ReturnCode.VIDEO_NO_PERMISSION);
				}
			}
			// (4)、门禁维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_ACCESS_CONTROL_MAINTENANCE.getFunctionPointCode())) {
				PersonAccessInfoXo personAccessInfoXo = personXo.getAccessInfo();
				if(personAccessInfoXo != null && CollectionUtils.isNotEmpty(personAccessInfoXo.getPassageRuleIds())) {
					throw new BusinessException(ReturnCode.ACCESS_NO_PERMISSION);
				}
			}
			
			// (5)、人脸监测布控
			if(!functions.contains(BuzFunAuthEnum.PERSON_FACE_MONITOR_MAINTENANCE.getFunctionPointCode())) {
				PersonFaceComparisonInfoXo personFaceComparisonInfoXo = personXo.getFaceComparisonInfo();
				if(personFaceComparisonInfoXo != null && CollectionUtils.isNotEmpty(personFaceComparisonInfoXo.getFaceComparisonGroupIds())) {
					throw new BusinessException(ReturnCode.FACE_NO_PERMISSION);
				}
			}
			
			// (6)、停车场维护
			if(!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {
				PersonEntranceInfoXo personEntranceInfoXo = personXo.getEntranceInfo();
				if(personEntranceInfoXo != null && CollectionUtils.isNotEmpty(personEntranceInfoXo.getParkingSpaceQuotas())) {
					throw new BusinessException(ReturnCode.PARKING_LOT_NO_PERMISSION);
				}
				if(personEntranceInfoXo != null && CollectionUtils.isNotEmpty(personEntranceInfoXo.getVehicles())) {
					List<EntranceVehicleGroup> entranceVehicleGroups = new ArrayList<>();
					personEntranceInfoXo.getVehicles().forEach(i->{
						if(CollectionUtils.isNotEmpty(i.getEntranceGroups())) {
							entranceVehicleGroups.addAll(i.getEntranceGroups());
						}
					});
					if(CollectionUtils.isNotEmpty(entranceVehicleGroups)) {
						throw new BusinessException(ReturnCode.PARKING_LOT_NO_PERMISSION);
					}
				}
			}
			
		}else {
			Person dbPerson = findByPersonId(personId);
			if(dbPerson == null) {
				return;
			}
			PersonXo dbPersonXo = convertPerson(dbPerson);
			// (1)、证件维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())) {
				personXo.setAuthenticationInfo(dbPersonXo.getAuthenticationInfo());
			}
			// (2)、车辆维护 - 以数据库数据为准
			List<PersonEntranceInfoXo.VehicleXo> dbVevicles = dbPersonXo.getEntranceInfo().getVehicles();
			// Vehicles and parking groups are decided separately. With neither function, the
			// stored vehicles are used. With parking only, stored vehicles get the requested
			// groups matched by plate. With vehicles only, requested vehicles get the stored
			// groups matched by plate. With both, the request stands. The request must carry an
			// entrance section here.
			List<PersonEntranceInfoXo.VehicleXo> vehicleXoList = personXo.getEntranceInfo().getVehicles();
			if(!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode()) &&
					!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {
				personXo.getEntranceInfo().setVehicles(dbVevicles);
			}else if(!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode()) &&
					functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {// 车辆以数据库为准，停车场分组以请求为准
				// Example: request P1 with group G and stored vehicles P1 and P2 give P1 [G] and
				// P2 []. A plate repeated in the request makes toMap throw.
				Map<String, List<EntranceVehicleGroup>> groupMap = vehicleXoList.stream().collect(Collectors.toMap(k->k.getPlateNo(), v->{
					List<EntranceVehicleGroup> groups = v.getEntranceGroups();
					if(CollectionUtils.isEmpty(groups)) {
						groups = new ArrayList<>();
					}
					return groups;
				}));
				dbVevicles.forEach(i->{
					String palteNo = i.getPlateNo();
					i.setEntranceGroups(groupMap.getOrDefault(palteNo, new ArrayList<>()));
				});
				personXo.getEntranceInfo().setVehicles(dbVevicles);
			}else if(functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode()) &&
					!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {// 车辆以请求为准，停车场分组以数据库为准
				Map<String, List<EntranceVehicleGroup>> groupMap = dbVevicles.stream().collect(Collectors.toMap(k->k.getPlateNo(), v->{
					List<EntranceVehicleGroup> groups = v.getEntranceGroups();
					if(CollectionUtils.isEmpty(groups)) {
						groups = new ArrayList<>();
					}
					return groups;
				}));
				vehicleXoList.forEach(i->{
					String palteNo = i.getPlateNo();
					i.setEntranceGroups(groupMap.getOrDefault(palteNo, new ArrayList<>()));
				});
				personXo.getEntranceInfo().setVehicles(vehicleXoList);
			}
			// (3)、可视对讲维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_VISUAL_INTERCOM_MAINTENANCE.getFunctionPointCode())) {
				personXo.setResidentInfo(dbPersonXo.getResidentInfo());
			}
			// (4)、门禁维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_ACCESS_CONTROL_MAINTENANCE.getFunctionPointCode())) {
				personXo.setAccessInfo(dbPersonXo.getAccessInfo());
			}
			// (5)、人脸监测布控 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_FACE_MONITOR_MAINTENANCE.getFunctionPointCode())) {
				personXo.setFaceComparisonInfo(dbPersonXo.getFaceComparisonInfo());
			}
			// (6)、停车场维护 - 以数据库数据为准
			if(!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())) {
				personXo.getEntranceInfo().setParkingSpaceQuotas(dbPersonXo.getEntranceInfo().getParkingSpaceQuotas());
			}
		}
	}
}
