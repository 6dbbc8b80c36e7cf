package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.RedisCache;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.FileFormateEnum;
import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.FileUtil;
import com.lanlavo.obms.log.LogProcessor;
import com.lanlavo.obms.log.type.LogContentEnum;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PalmVeinDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    private static final String TEMPLATE_PATH = Constants.projectPath + "upload" + File.separator + "obms" + File.separator + "person"
        + File.separator + "template" + File.separator;

    @Resource
    private BrmsClient brmsClient;

    @Resource
    private PersonService personService;

    @Resource
    private PersonEventNotify personEventNotify;

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;

    @Autowired
    private DataSourceTransactionManager transactionManager;

    @Resource
    private PersonDao personDao;

    @Resource
    private CardDao cardDao;

    @Resource
    private FingerprintDao fingerprintDao;

    @Resource
    private FacePictureDao facePictureDao;

    @Resource
    private PalmVeinDao palmVeinDao;

    @Resource
    private PassageRuleService passageRuleService;

    /**
     * Saves all five lists in a new transaction (REQUIRES_NEW) that commits on its own, apart from
     * any transaction the caller holds. Empty lists are skipped; any exception rolls the whole
     * batch back and returns false instead of throwing.
     */
    private boolean batchSaveExtractPersonWithCommit(List<Person> personList, List<Card> cardList, List<Fingerprint> fingerprintList,
        List<FacePicture> facePictureList, List<PalmVein> palmVeinList) {
        TransactionStatus ts = null;
        try {
            TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            ts = transactionManager.getTransaction(td);
            if (!personList.isEmpty()) {
                personDao.ExtractPersonBatchInsert(personList);
            }
            if (!cardList.isEmpty()) {
                cardDao.batchInsert(cardList);
            }
            if (!fingerprintList.isEmpty()) {
                fingerprintDao.batchInsert(fingerprintList);
            }
            if (!facePictureList.isEmpty()) {
                facePictureDao.batchInsert(facePictureList);
            }
            if (!palmVeinList.isEmpty()) {
                palmVeinDao.batchInsert(palmVeinList);
            }
            transactionManager.commit(ts);
            return true;
        } catch (Exception e) {
            logger.error(e);
            // Rollback runs only if the commit has not already completed, and a failed rollback is
            // only logged so the method still returns false.
            if (ts != null && !ts.isCompleted()) {
                try {
                    transactionManager.rollback(ts);
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        }
        return false;
    }

    @Override
    public void batchAddPerson(List<Person> personList) {
        if (personList == null || personList.size() == 0) {
            return;
        }
        boolean success = true;

        // person id check
        List<String> personIdList = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
        List<Object> personIdObjList = personIdList.stream().map(Object::toString).collect(Collectors.toList());

        List<Object> cachePerson = redisUtil.hmget(CacheName.PERSON_ID_BASIC_INFO_CACHE.getName(), personIdObjList);
        if (cachePerson != null && cachePerson.size() != 0 && cachePerson.get(0) != null) {
            List<String> hasPersonIdList = cachePerson.stream().map(e -> e.toString()).collect(Collectors.toList());
            personIdList.removeAll(hasPersonIdList);
        }
        RedisCache personIdLockCache = (RedisCache) CacheManager.getInstance().getCache(CacheName.PERSON_ID_LOCK_CACHE);
        // Ids whose hash lock cannot be taken are dropped, so an id is added by only the caller
        // that gets its lock; the others skip it.
        Iterator<String> iterator = personIdList.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            Boolean hLock = personIdLockCache.getHLock(next);
            if (!hLock) {
                iterator.remove();
            }
        }

        // Filters the original list by the remaining ids and keeps input order. Two entries with
        // the same id both pass.
        List<Person> needAddPersonList = personList.stream().filter(e -> personIdList.contains(e.getPersonId())).collect(Collectors.toList());
        List<String> needAddPersonIdList = new ArrayList<>(needAddPersonList.size());
        List<Person> needFaceAuthPersonList = new ArrayList<>(needAddPersonList.size());
        // 需要授权人员
        List<Person> needAscAuthPersonList = new ArrayList<>(needAddPersonList.size());
        for (Person person : needAddPersonList) {
            needAddPersonIdList.add(person.getPersonId());
            if (person.getPersonFaceComparison() != null && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
                needFaceAuthPersonList.add(person);
            }
        }
        // add person
        success = personService.batchSavePersonWithCommit(needAddPersonList, null);
        if (!success) {
            logger.error("batchSavePersonWithCommit failed! ");
            return;
        }

        // face device authorize
        Map<String, List<String>> map = new HashMap<>();
        for (Person personBean : needFaceAuthPersonList) {
            for (FaceComparisonInfo faceComparisonInfo : personBean.getPersonFaceComparison().getFaceComparisonGroups()) {
                // Group ids are turned into string keys so that persons sharing a group go into
                // one authorize call per group.
                String faceComparisonGroupId = "" + faceComparisonInfo.getFaceComparisonGroupId();
                List<String> authPersonIdList = map.computeIfAbsent(faceComparisonGroupId, v -> new ArrayList<>());
                authPersonIdList.add(personBean.getPersonId());
            }
        }
        // update redis cache
        personService.updatePersonInfosCache(needFaceAuthPersonList);

        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            List<String> personIdStrList = entry.getValue();
            success = brmsClient.addFaceAuthorize(personIdStrList, entry.getKey());
            // When a group's add fails, the same persons are removed from that group to undo a
            // partial add.
            if (!success) {
                // brms batch add failed.
                brmsClient.deleteFaceAuthorize(personIdStrList, entry.getKey());
            }
        }
        if (success) {
            // person's other info
            personService.batchSavePersonOtherInfo(needAddPersonList);
        }
        // passage authorize
        // 收集需要授权的人员
        for (Person person : needAddPersonList) {
            if (person.getPersonPassageRuleRelations() != null && person.getPersonPassageRuleRelations().size() > 0) {
                needAscAuthPersonList.add(person);
            }
        }

        if (needAscAuthPersonList.size() > 0) {
            List<AuthorityPerson> authorityPersonList = new ArrayList<>();
            needAscAuthPersonList.forEach(person -> {
                AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(), person.getPersonPassageRuleRelations());
                authorityPersonList.add(authorityPerson);

            });

            // The task id comes from System.nanoTime(), and it is logged so the authority tasks
            // can be traced back to this import.
            String taskId = String.valueOf(System.nanoTime());
            logger.info("import person from excel,create taskId:" + taskId);
            authorityTaskBuilder.createAddPersonTasks(authorityPersonList, taskId, 1, null, SourceTypeEnum.IMPORT_PERSON_FROM_FILE.getCode());

        }

        // update passage rule person counts for the added persons
        for (Person person : needAddPersonList) {
            // The rule set collects rules reached directly or through the person's org codes. The
            // sets drop duplicates, so a rule reached both ways still gets one count for this
            // person.
            Set<String> personRuleIds = new HashSet<>();
            Set<String> directRuleIds = new HashSet<>();
            if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                List<String> ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).distinct().collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(ruleIds)) {
                    personRuleIds.addAll(ruleIds);
                    directRuleIds.addAll(ruleIds);
                }
            }
            Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);

            List<PassageRuleResourceInfo> resourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3", PersonOrgUtil.splitOrgWithColon(person.getOrgCodes()));
            if (!org.springframework.util.CollectionUtils.isEmpty(resourceInfos)) {
                personRuleIds.addAll(resourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
            }

            for (String ruleId : personRuleIds) {
                // Rules missing from the cache are skipped, so their counts are not changed here.
                PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
                if (ruleInfo != null) {
                    ruleInfo.setPersonCount(ruleInfo.getPersonCount() + 1);
                    // Only direct rule relations add the person id. Rules reached through an org
                    // only raise the count.
                    if (directRuleIds.contains(ruleId)) {
                        List<String> personIds = ruleInfo.getPersonIds();
                        // A null or empty id list is replaced with a new list before the id is
                        // added.
                        if (org.springframework.util.CollectionUtils.isEmpty(personIds)) {
                            personIds = new ArrayList<>();
                        }
                        personIds.add(person.getPersonId());
                        ruleInfo.setPersonIds(personIds);
                    }
                    // The changed rule is written back so the new count and ids reach the cache.
                    ruleInfoCache.put(ruleId, ruleInfo);
                }
            }
        }
        // notify change
        personEventNotify.notifyPersonChange(needAddPersonIdList, ObmsMessageTypeEnum.CLIENT_ADD_PERSONS);

    }

    @Override
    public File getExportPersonTemplateFile(String fileName, int exportType, int productType, Locale locale, Long userId) {
        String templateName;

        // Any exportType other than 1 uses the plain export template. For example, exportType 1,
        // productType 0 and language "en" give "person-exportFail-en.xlsx".
        if (1 == exportType) {
            if (0 == productType) {
                templateName = "person-exportFail";
            } else {
                templateName = "PSS-exportFail";
            }
        } else {
            templateName = "person-export";
        }
        String lan = ExportFileUtils.getSupportTemplateLocal(locale).getLanguage();
        templateName += "-" + lan + ".xlsx";

        // TEMPLATE_PATH ends with a separator, so the name is appended directly.
        File fromTemplate = new File(TEMPLATE_PATH + templateName);
        // A missing template is logged as a failed export and thrown as a business error.
        if (!fromTemplate.exists()) {
            logger.error("person template is not exist, path: " + TEMPLATE_PATH + templateName);
            LogProcessor.getInstance().addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }

        // exportType 1 writes under the open folder and every other type under temp. The file sits
        // in a folder named after fileName, e.g. ".../export/report/report.xlsx".
        File destFile = FileUtil.createNewFile((1 != exportType ? getTempFilePath(userId) : getOpenFilePath(userId)) + File.separator + fileName
            + File.separator + fileName + "." + FileFormateEnum.XLSX.getType());

        // The created path must exist as a regular file before the template is copied over it.
        if (null == destFile || destFile.isDirectory() || !destFile.exists()) {
            logger.error("create destfile error.");
            LogProcessor.getInstance().addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }

        try {
            FileUtils.copyFile(fromTemplate, destFile);
        } catch (IOException e) {
            LogProcessor.getInstance().addLog(LogContentEnum.ACCESS_PERSON_EXPORT, locale, OperateResultEnum.FAIL);
            logger.error(e);
            return null;
        }

        return destFile;
    }

    /**
     * Builds a per-day temp export folder. With no userId given, the id is taken from the request
     * token.
     */
    private String getTempFilePath(Long userId) {
        try {
            if (userId == null) {
                userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
            }
            return Constants.projectPath + "upload" + File.separator + "temp" + File.separator + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId) + File.separator + "obms" + File.separator
                + "person" + File.separator + "export" + File.separator;
        } catch (Exception e) {
            if (EnhancedLogger.isDebugAble()) {
                logger.debug("getTempFilePath get token failed");
            }
            return Constants.projectPath + "upload" + File.separator + "temp" + File.separator + DateUtil.getDate(new Date()) + File.separator + "obms" + File.separator + "person" + File.separator + "export" + File.separator;
        }

    }

    /**
     * Same layout as the temp path but under the open folder, with the same fallback to a folder
     * without the user segment.
     */
    private String getOpenFilePath(Long userId) {
        try {

            if (userId == null) {
                userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
            }
            return Constants.projectPath + "upload" + File.separator + "open" + File.separator + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId) + File.separator + "obms" + File.separator
                + "person" + File.separator + "export" + File.separator;
        } catch (Exception e) {
            if (EnhancedLogger.isDebugAble()) {
                logger.debug("getTempFilePath get token failed");
            }
            return Constants.projectPath + "upload" + File.separator + "open" + File.separator + DateUtil.getDate(new Date()) + File.separator + "obms" + File.separator + "person" + File.separator + "export" + File.separator;
        }
    }
}
