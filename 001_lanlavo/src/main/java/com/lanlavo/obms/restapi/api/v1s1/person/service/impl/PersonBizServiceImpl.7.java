package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.commons.context.RequestContext;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.FaceSourceEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.PersonFailureFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.authority.dao.AuthorityPersonFailureDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private BrmsClient brmsClient;
    @Resource
    private IpmsClient ipmsClient;
    @Resource
    private BaseCache baseCache;
    @Resource
    private PersonService personService;
    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;
    @Resource
    private AuthorityPersonFailureDao authorityPersonFailureDao;
    @Resource
    private PassageRuleService passageRuleService;
    @Resource
    private AuthorityTaskDao authorityTaskDao;
    @Resource
    private AuthorityTaskService authorityTaskService;

    /**
     * Queues a reissue of failed authorisations and returns at once; the work runs on a
     * single-thread pool. A non-empty personIdList takes precedence, and ruleId and dataType are
     * used only in the other mode. In that other mode, a blank ruleId reissues every person with
     * failed access records.
     */
    public void reissueFailurePersons(List<String> personIdList, String ruleId, int dataType) {
        // The request context is captured on the calling thread, since the pool thread does not
        // carry it. It is installed inside the task before any service call.
        RequestContext re = RequestContextHolder.getRequestContext();
        ThreadPoolUtils.CREATE_REISSUE_FAILURE_PERSON_TASK_SINGLE_POOL.execute(() -> {
            RequestContextHolder.setRequestContext(re);
            // One task id is shared by every batch and branch of this run, so all created tasks
            // group under it.
            String taskId = String.valueOf(System.nanoTime());
            if (!CollectionUtils.isEmpty(personIdList)) {
                logger.info(" start reissue persons anomalies with personIds");
                // Ids are processed in slices of 1000, so each DAO and client call gets at most
                // 1000 ids.
                List<List<String>> personIdListArrays = ListUtils.splitList(personIdList, 1000);
                for (List<String> batchPersonIdList : personIdListArrays) {
                    // 0 reissues access, face and vehicle failures. 1 reissues access only, 2 face
                    // only, and 3 vehicles only. Any other value does nothing.
                    switch (dataType) {
                        case 0:
                            List<String> filterAccessPersonIdList = authorityTaskService.getFailureAccessInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterAccessPersonIdList)) {
                                List<Person> dbPersonList = personService.findPersonByIds(filterAccessPersonIdList, 1);

                                List<AuthorityPerson> dbAuthorityPersonList = new ArrayList<>();
                                dbPersonList.forEach(person -> {
                                    // Stays null for a person without cards; otherwise the card
                                    // numbers are joined with commas and no trailing comma, e.g.
                                    // three cards A, B, C give "A,B,C".
                                    String cardNos = null;
                                    if (!CollectionUtils.isEmpty(person.getCards())) {
                                        StringBuilder sb = new StringBuilder();
                                        int i = 0;
                                        for (Card card : person.getCards()) {
                                            ++i;
                                            sb.append(card.getCardNo());
                                            if (i < person.getCards().size()) {
                                                sb.append(",");
                                            }
                                        }
                                        cardNos = sb.toString();
                                    }

                                    // Each biometric flag is either the TRUE code or null, never a
                                    // false code.
                                    String hasFingerprint = null;
                                    if (!CollectionUtils.isEmpty(person.getFingerprints())) {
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

                                    AuthorityPerson dbAuthorityPerson = new AuthorityPerson(person.getPersonId(),
                                            person.getPersonPassageRuleRelations(),
                                            person.getPersonDoorRights(),
                                            cardNos,
                                            hasFingerprint,
                                            hasFace,
                                            hasPalmvein);

                                    dbAuthorityPersonList.add(dbAuthorityPerson);
                                });
                                // The first person's org code decides which log line is written.
                                // The task call is the same in both branches.
                                if (!CollectionUtils.isEmpty(dbPersonList)) {
                                    Person person = dbPersonList.get(0);
                                    if (StringUtil.isBlank(person.getOrgCode())) {
                                        logger.info("reissue visitors,create authority task,taskId:" + taskId);
                                        authorityTaskBuilder.createUpdatePersonTasksForReissue(dbAuthorityPersonList, taskId, null, null, 1,
                                                SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                                    } else {
                                        logger.info("reissue persons,create authority task,taskId:" + taskId);
                                        authorityTaskBuilder.createUpdatePersonTasksForReissue(dbAuthorityPersonList, taskId, null, null, 1,
                                                SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                                    }
                                }
                            }

                            List<PersonFailureFaceComparison> filterFaceCompasionPersonIdList = authorityPersonFailureDao
                                    .getFailureFaceComparisonInfosPersons(batchPersonIdList);
                            List<String> reissuePersonIdList = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(filterFaceCompasionPersonIdList)) {
                                for (PersonFailureFaceComparison faceComparison : filterFaceCompasionPersonIdList) {
                                    // A repository missing from the cache leaves the person in the
                                    // list. Only a cached repository whose source is not the DSS
                                    // platform is skipped.
                                    FaceRepositoryBean faceRepositoryBean = (FaceRepositoryBean) baseCache.hashGet(CacheName.FaceRepositories.getName(), "" + faceComparison.getRepositoryId(), FaceRepositoryBean.class);
                                    if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                                        continue;
                                    }
                                    reissuePersonIdList.add(faceComparison.getPersonId());
                                }
                            }
                            if (!CollectionUtils.isEmpty(reissuePersonIdList)) {
                                brmsClient.reissueFaceAuthorize(reissuePersonIdList);
                            }

                            // Persons with failed entrance records have their vehicles reissued
                            // through the parking client.
                            List<String> filterEntrancePersonIdList = authorityPersonFailureDao.getFailureEntranceInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterEntrancePersonIdList)) {
                                ipmsClient.reissueVehicles(filterEntrancePersonIdList);
                            }
                            break;
                        case 1:
                            List<String> filterAccessPersonIdList1 = authorityTaskService.getFailureAccessInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterAccessPersonIdList1)) {
                                List<AuthorityPerson> dbPersonList = personService.findAuthorityPersonsByIds(filterAccessPersonIdList1);

                                logger.info("reissue persons,create authority task,taskId:" + taskId);
                                authorityTaskBuilder.createUpdatePersonTasksForReissue(dbPersonList, taskId, null, null, 1,
                                        SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                            }
                            break;
                        case 2:
                            List<PersonFailureFaceComparison> filterFaceCompasionPersonIdList1 = authorityPersonFailureDao
                                    .getFailureFaceComparisonInfosPersons(batchPersonIdList);
                            List<String> reissuePersonIdList1 = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(filterFaceCompasionPersonIdList1)) {
                                for (PersonFailureFaceComparison faceComparison : filterFaceCompasionPersonIdList1) {
                                    FaceRepositoryBean faceRepositoryBean = (FaceRepositoryBean) baseCache.hashGet(CacheName.FaceRepositories.getName(), "" + faceComparison.getRepositoryId(), FaceRepositoryBean.class);
                                    if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                                        continue;
                                    }
                                    reissuePersonIdList1.add(faceComparison.getPersonId());
                                }
                            }
                            if (!CollectionUtils.isEmpty(reissuePersonIdList1)) {
                                brmsClient.reissueFaceAuthorize(reissuePersonIdList1);
                            }
                            break;
                        case 3:
                            List<String> filterEntrancePersonIdList1 = authorityPersonFailureDao.getFailureEntranceInfosPersons(batchPersonIdList);
                            if (!CollectionUtils.isEmpty(filterEntrancePersonIdList1)) {
                                ipmsClient.reissueVehicles(filterEntrancePersonIdList1);
                            }
                            break;
                        default:
                            break;
                    }
                }

            } else {
                // Without explicit ids, the failed persons are found from the passage rule, or
                // across all persons when ruleId is blank.
                List<String> failedPersonIds = new ArrayList<>();
                List<String> controlPointIds = null;
                String preciseRuleId = null;
                String pointType = null;
                if (!StringUtil.isBlank(ruleId)) {
                    logger.info(" start reissue persons anomalies with ruleId:" + ruleId);
                    // Control points and point type narrow the created task to this rule. Both
                    // stay null on the all-persons path.
                    controlPointIds = passageRuleService.getDevicePointIdsWithRuleId(ruleId);
                    List<String> relatedDeviceCodeList = passageRuleService.getDeviceCodesWithRuleId(ruleId);
                    // A rule with no related devices leaves failedPersonIds empty, which leads to
                    // the cache cleanup below.
                    if (CollectionUtils.isNotEmpty(relatedDeviceCodeList)) {
                        failedPersonIds = authorityTaskDao.getFailedPersonIdsWithRuleId(relatedDeviceCodeList, ruleId);
                    }

                    String remark = "ac.passage.rule.reissue";
                    preciseRuleId = ruleId;

                    Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
                    // pointType stays null when the cache is absent or does not hold this rule.
                    if (ruleInfoCache != null) {
                        if (ruleInfoCache.get(ruleId) != null) {
                            PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
                            pointType = String.valueOf(ruleInfo.getPointType());
                        }
                    }
                } else {
                    logger.info(" start reissue all person anomalies");
                    // Passing null asks for failed access persons without an id filter.
                    failedPersonIds = authorityTaskService.getFailureAccessInfosPersons(null);
                    String remark = "ac.passage.all.reissue";
                }

                if (!CollectionUtils.isEmpty(failedPersonIds)) {
                    // Synchronized because several pool threads append their batch results
                    // concurrently.
                    List<AuthorityPerson> totalPersons = Collections.synchronizedList(new ArrayList<>());
                    try {
                        // Person lookups run in parallel in slices of 2000. The latch count equals
                        // the number of slices, e.g. 4500 ids give 3 slices and a count of 3.
                        List<List<String>> personIdListArrays = ListUtils.splitList(failedPersonIds, 2000);
                        CountDownLatch countDownLatch = new CountDownLatch(personIdListArrays.size());
                        for (List<String> batchPersonIdList : personIdListArrays) {
                            ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                                    try {
                                        List<AuthorityPerson> dbPersonList = personService.findAuthorityPersonsByIds(batchPersonIdList);
                                        if (!CollectionUtils.isEmpty(dbPersonList)) {
                                            totalPersons.addAll(dbPersonList);
                                        }
                                    } catch (Exception e) {
                                        logger.error(e);
                                    } finally {
                                        // Counting down in finally ensures await returns even when
                                        // a slice throws.
                                        countDownLatch.countDown();
                                    }
                            });
                        }

                        countDownLatch.await();

                    } catch (Exception e) {
                        logger.error("person reissuing failed", e);
                    }
                    logger.info("reissuing person count:" + totalPersons.size());
                    logger.info("reissue persons,create authority task,taskId: " + taskId);
                    // Runs even when totalPersons is empty after every lookup failed.
                    authorityTaskBuilder.createUpdatePersonTasksForReissue(totalPersons, taskId, controlPointIds, pointType, 1,
                            SourceTypeEnum.RESEND_BY_PERSONNEL_ABNORMALITY.getCode());
                } else {
                    // With nothing to reissue, the pending reissue task entry is removed from its
                    // cache. The entry key is the cache's own name.
                    Cache reissueTaskCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_REISSUE_TASK_CACHE);
                    if (reissueTaskCache != null) {
                        reissueTaskCache.remove(CacheName.PASSAGE_REISSUE_TASK_CACHE.getName());
                        logger.info("reissue failure person,no person need to issue,delete task cache");
                    }

                }
            }
            // Clears the context from the pooled thread so it does not leak into the next queued
            // task.
            RequestContextHolder.destoryContext();
        });

    }


    /**
     * Adds vehicles when the request carries vehicles or the stored person has no cars. Otherwise,
     * when the request has none and the stored person has cars, it unbinds that person's vehicles
     * and returns null.
     */
    private RepeatOrExistCardsCarsVo processCarChange(Person dbPerson, PersonXo personXo) {
        RepeatOrExistCardsCarsVo repeatOrExistCarsVo = null;
        if ((personXo.getEntranceInfo() != null && !CollectionUtils.isEmpty(personXo.getEntranceInfo().getVehicles())) ||
                !CollectionUtils.isNotEmpty(dbPerson.getCars())) {
            repeatOrExistCarsVo = ipmsClient.addVehiclesByPerson(personXo);
        } else {
            ipmsClient.unbindVehicles(personXo.getBaseInfo().getPersonId());
        }
        return repeatOrExistCarsVo;
    }

}
