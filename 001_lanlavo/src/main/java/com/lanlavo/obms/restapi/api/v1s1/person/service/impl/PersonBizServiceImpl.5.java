package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.PersonUtil;
import com.lanlavo.commons.enums.FaceSourceEnum;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.message.bean.PersonRoomMsg;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.passagerule.domain.CardErrorInfo;
import com.lanlavo.obms.passagerule.domain.TaskAnomalyInfo;
import com.lanlavo.obms.passagerule.service.PassageTaskAnomalyService;
import com.lanlavo.obms.person.domain.BatchDeletePersonsInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.PersonFailureFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.authority.dao.AuthorityPersonFailureDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailurePassageInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonFaceComparisonInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.vehicle.VehicleDeleteXo;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
    private SubsystemMessageProducer subsystemMessageProducer;

    @Resource
    private AuthorityPersonFailureDao authorityPersonFailureDao;

    @Resource
    private PersonDao personDao;

    @Resource
    private PassageTaskAnomalyService passageTaskAnomalyService;

    @Resource
    private AuthorityTaskService authorityTaskService;

    /**
     * Reconciles the person's face comparison group authorizations by comparing the stored person
     * (dbPerson) with the incoming one, then publishes PERSON_UPDATE where needed. The return
     * value is the result of the last authorize call made, or true when no call is made.
     */
    private Boolean processFaceComparisonUpdate(Person dbPerson, Person person, PersonXo personXo) {
        boolean success = true;
        // 1. add authorize.
        if(CollectionUtils.isEmpty(dbPerson.getFaceComparisons()) && null != person.getPersonFaceComparison() && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            success = brmsClient.addFaceAuthorize(personXo);
        }
        // 2. delete authorize.
        else if(!CollectionUtils.isEmpty(dbPerson.getFaceComparisons()) && (null == person.getPersonFaceComparison() || CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups()))) {
            List<FaceComparison> dbFaceComparisons = dbPerson.getFaceComparisons();
            PersonFaceComparison unAuthorizeFaceBean = new PersonFaceComparison();
            List<FaceComparisonInfo> faceComparisonGroups = dbFaceComparisons.stream().map(t -> {
                FaceComparisonInfo bean = new FaceComparisonInfo();
                bean.setFaceComparisonGroupId(t.getFaceComparisonGroupId());
                return bean;
            }).collect(Collectors.toList());
            unAuthorizeFaceBean.setFaceComparisonGroups(faceComparisonGroups);
            unAuthorizeFaceBean.setPersonId(personXo.getBaseInfo().getPersonId());

            success = brmsClient.deleteFaceAuthorize(unAuthorizeFaceBean);
        }
        // 3. add authorize and delete authorize.
        else if(!CollectionUtils.isEmpty(dbPerson.getFaceComparisons()) && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            Set<String> comparisonGroupIds = getComparisonGroupIds(personXo);
            // Stored ids are turned into strings so they can be compared with the request's string
            // ids. For example, stored {5, 7} and requested {"7", "9"} give variableList ["5"] and
            // variableRevList ["9"].
            Set<String> dbFaceComparisonGroupIds = dbPerson.getFaceComparisons().stream().map(o -> "" + o.getFaceComparisonGroupId()).collect(Collectors.toSet());
            List<String> variableList = (List<String>)CollectionUtils.subtract(dbFaceComparisonGroupIds, comparisonGroupIds);
            List<String> variableRevList = (List<String>)CollectionUtils.subtract(comparisonGroupIds, dbFaceComparisonGroupIds);

            // Same group set on both sides: no authorize call is made, and only a PERSON_UPDATE
            // message is sent.
            if(CollectionUtils.isEmpty(variableList) && CollectionUtils.isEmpty(variableRevList)) {
                PersonRoomMsg personRoomMsg = new PersonRoomMsg();
                personRoomMsg.setPersonIds(Arrays.asList(person.getPersonId()));
                subsystemMessageProducer.sendStringMsg(ObmsMessageTypeEnum.PERSON_UPDATE, JSON.toJSONString(personRoomMsg));
            }
            else {
                List<String> authorizeIds = new ArrayList<>();
                List<Long> unAuthorizeIds = new ArrayList<>();
                // Fills authorizeIds with groups to add and unAuthorizeIds with groups to remove.
                comparisonGroupInfoDispatcher(dbPerson, person, authorizeIds, unAuthorizeIds);

                if (!CollectionUtils.isEmpty(authorizeIds)) {
                    PersonXo authorizePersonXo = new PersonXo();
                    PersonFaceComparisonInfoXo faceComparisonInfo = new PersonFaceComparisonInfoXo();
                    faceComparisonInfo.setFaceComparisonGroupIds(authorizeIds);
                    authorizePersonXo.setFaceComparisonInfo(faceComparisonInfo);
                    authorizePersonXo.setBaseInfo(personXo.getBaseInfo());

                    // When both lists are non-empty, this result is replaced by the delete call
                    // below.
                    success = brmsClient.addFaceAuthorize(authorizePersonXo);
                }

                if (!CollectionUtils.isEmpty(unAuthorizeIds)) {
                    PersonFaceComparison unAuthorizeFaceComparison = new PersonFaceComparison();

                    List<FaceComparisonInfo> faceComparisonGroups = unAuthorizeIds.stream().map(t -> {
                        FaceComparisonInfo bean = new FaceComparisonInfo();
                        bean.setFaceComparisonGroupId(t);
                        return bean;
                    }).collect(Collectors.toList());

                    unAuthorizeFaceComparison.setFaceComparisonGroups(faceComparisonGroups);
                    unAuthorizeFaceComparison.setPersonId(personXo.getBaseInfo().getPersonId());

                    success = brmsClient.deleteFaceAuthorize(unAuthorizeFaceComparison);
                }
            }
        } // 4. do nothing.
        else {
            logger.info("not match condition... ");
        }
        // This runs after every branch. Repository ids come from the database for this person and
        // are turned into strings to be used as hash keys in the FaceRepositories cache.
        List<Long> repositoryIds = personDao.getFaceComparisonId(person.getPersonId());
        if (CollectionUtils.isNotEmpty(repositoryIds)) {
            BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
            List<String> faceComparisonGroupIds = repositoryIds.stream().map(String::valueOf).collect(Collectors.toList());
            List<FaceRepositoryBean> faceRepositoryBeans = baseCache.hashMultiGet(CacheName.FaceRepositories.getName(), faceComparisonGroupIds, FaceRepositoryBean.class);
            if (CollectionUtils.isNotEmpty(faceRepositoryBeans)) {
                // Only repositories whose cached source is not 1 cause the PERSON_UPDATE message
                // below.
                List<FaceRepositoryBean> pluginRepos = faceRepositoryBeans.stream().filter(bean -> bean.getSource() != 1).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(pluginRepos)) {
                    PersonRoomMsg personRoomMsg = new PersonRoomMsg();
                    personRoomMsg.setPersonIds(Arrays.asList(person.getPersonId()));
                    subsystemMessageProducer.sendStringMsg(ObmsMessageTypeEnum.PERSON_UPDATE, JSON.toJSONString(personRoomMsg));
                }
            }
        }

        if(!CollectionUtils.isEmpty(dbPerson.getFaceComparisons())) {
            logger.info("dbPersonFaceComparison=[" + dbPerson.getFaceComparisons().stream().map(FaceComparison::getFaceComparisonGroupId).collect(Collectors.toList()) + "] ");
        }
        if(null != person.getPersonFaceComparison() && !CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
            // This logs the group ids from personXo, not from person.
            logger.info("personFaceComparison=[" + personXo.getFaceComparisonInfo().getFaceComparisonGroupIds() + "]");
        }

        return success;
    }


    /**
     * Person ids are read before any deletion so that the batch delete still gets them.
     */
    @Override
    public void deletePersonsByPersonOrgCodes(List<String> orgCodes, String mode, String orgCode, String containChild, PersonOperateSourceEnum personOperateSourceEnum, int sourceType) {
        List<String> personIdList = personService.getPersonIdsByOrgCodes(orgCodes);
        // Vehicles are removed only when the delete comes from an organization operation and org
        // codes are given. The result is only logged and does not stop the person deletion.
        if (CollectionUtils.isNotEmpty(orgCodes) && PersonOperateSourceEnum.PERSON_ORGANIZATION.equals(personOperateSourceEnum)) {
            Boolean isSuccess = ipmsClient.deleteVehicleWhileDeletingGroup(new VehicleDeleteXo(null, orgCodes));
            logger.info("delete persons by orgCodes: " + orgCodes + " result: " + isSuccess);
        }

        batchDeletePersons(personIdList, personOperateSourceEnum, mode, orgCode, containChild, sourceType);
    }



    @Override
    public PersonFailureListVo getPersonFailureInfos(List<String> personIdList, int dataType, Locale locale) {
        // Keyed by person id, so the setters below merge their failures into one entry per person.
        // Results follow HashMap order, which is not stable.
        Map<String, PersonFailureVo> personMap = new HashMap<>();
        switch (dataType) {
            case 0:
                setPersonFailurePassageInfos(personIdList, personMap, locale);
                setPersonFailureFaceComparisonInfos(personIdList, personMap);
                setPersonFailureEntranceInfos(personIdList, personMap);
                // 0其他
                break;
            case 1:
                // 访问群组
                setPersonFailureAccessInfos(personIdList, personMap);
                break;
            case 2:
                // 人脸底库
                setPersonFailureFaceComparisonInfos(personIdList, personMap);
                break;
            case 3:
                // 出入口
                setPersonFailureEntranceInfos(personIdList, personMap);
                break;
            case 4:
                // 乘梯权限
                setPersonFailureLiftInfos(personIdList, personMap);
                break;
            case 5:
                // 出入口、访问群组、乘梯权限
                setPersonFailureEntranceInfos(personIdList, personMap);
                setPersonFailureAccessInfos(personIdList, personMap);
                setPersonFailureLiftInfos(personIdList, personMap);
                break;
            // An unknown dataType returns an empty result list.
            default:
                break;
        }

        PersonFailureListVo results = new PersonFailureListVo();
        // list to VO
        results.setResults(new ArrayList<>(personMap.values()));

        return results;
    }

    @Override
    public PersonFailureStatusListVo getPersonFailureStatus(List<String> personIdList, int dataType, Locale locale) {
        // Pre-filled with every person from the dao lookup. The status setters call personMap.get
        // on each id their queries return, so this map must already hold all of those ids.
        Map<String, PersonFailureStatusVo> personMap = new HashMap<>();
        List<BatchDeletePersonsInfo> deletePersonInfosByPersonIds = personDao.getDeletePersonInfosByPersonIds(personIdList);
        for(BatchDeletePersonsInfo personInfo : deletePersonInfosByPersonIds) {
            PersonFailureStatusVo vo = new PersonFailureStatusVo();
            vo.setPersonId(personInfo.getPersonId());
            vo.setPersonName(PersonUtil.formatPersonNameWithlocale(locale, personInfo.getFirstName(), personInfo.getLastName(), null, null));
            personMap.put(personInfo.getPersonId(), vo);
        }
        switch (dataType) {
            case 0:
                setPersonFailurePassageAbnormalStatus(personIdList, personMap); // 任务相关 模式异常
                setPersonFailureFaceComparisonAbnormalStatus(personIdList, personMap); // 人脸底库
                setPersonFailureEntranceAbnormalStatus(personIdList, personMap); // iCC Keyblock权限
                // 0其他
                break;
            case 1:
                // 访问群组
                setPersonFailurePassageAbnormalStatus(personIdList, personMap); // 任务相关 模式异常
                break;
            case 2:
                // 人脸底库
                setPersonFailureFaceComparisonAbnormalStatus(personIdList, personMap);  // 人脸底库
                break;
            case 3:
                // 出入口
                setPersonFailureEntranceAbnormalStatus(personIdList, personMap); // iCC Keyblock权限
                break;
            default:
                break;
        }
        PersonFailureStatusListVo results = new PersonFailureStatusListVo();
        results.setResults(new ArrayList<>(personMap.values()));
        return results;
    }

    /**
     * Marks persons with entrance authorization failures. An empty id list skips the query.
     */
    private void setPersonFailureEntranceAbnormalStatus(List<String> personIdList, Map<String, PersonFailureStatusVo> personMap) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<String> entranceAbnormalPersonIds = authorityPersonFailureDao.getFailureEntranceInfosPersons(personIdList);
        if (!CollectionUtils.isEmpty(entranceAbnormalPersonIds)) {
            entranceAbnormalPersonIds.forEach(p -> personMap.get(p).setHasEntranceFailure("1"));
        }
    }

    /**
     * Marks face comparison failures only for repositories whose source is DSS_PLATFORM, or that
     * are missing from the cache.
     */
    private void setPersonFailureFaceComparisonAbnormalStatus(List<String> personIdList, Map<String, PersonFailureStatusVo> personMap) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<PersonFailureFaceComparison> faceComparisonAbnormals = authorityPersonFailureDao.getFailureFaceComparisonInfosPersons(personIdList);
        if (!CollectionUtils.isEmpty(faceComparisonAbnormals)) {
            for (PersonFailureFaceComparison faceComparison : faceComparisonAbnormals) {
                FaceRepositoryBean faceRepositoryBean = baseCache.hashGet(CacheName.FaceRepositories.getName(), faceComparison.getRepositoryId() + "", FaceRepositoryBean.class);
                if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                    continue;
                }
                personMap.get(faceComparison.getPersonId()).setHasFaceComparisonFailure("1");
            }
        }
    }

    /**
     * Marks persons with passage task anomalies. An empty id list skips the query.
     */
    private void setPersonFailurePassageAbnormalStatus(List<String> personIdList, Map<String, PersonFailureStatusVo> personMap) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<String> abnormalPersonIds = authorityTaskService.getFailureAccessInfosPersons(personIdList);
        if (!CollectionUtils.isEmpty(abnormalPersonIds)) {
            abnormalPersonIds.forEach(p -> personMap.get(p).setHasPassageFailure("1"));
        }
    }

    /**
     * Builds one passage info entry per task anomaly and groups the entries under their person in
     * personMap.
     */
    private void setPersonFailurePassageInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap, Locale locale) {
        if(CollectionUtils.isEmpty(personIdList)) {
            return;
        }
        List<TaskAnomalyInfo> personTaskAnomalys = authorityTaskService.getPersonTaskAnomaly(personIdList);
        if(CollectionUtils.isEmpty(personTaskAnomalys)) {
            return;
        }
        personTaskAnomalys.forEach(taskAnomalyInfo -> {
            PersonFailurePassageInfoVo passageInfoVo = new PersonFailurePassageInfoVo();
            passageInfoVo.convertObjToVO(taskAnomalyInfo);
            String cardErrorCodes = taskAnomalyInfo.getCardErrorCodes();
            if(!StringUtil.isBlank(cardErrorCodes)) {
                // cardErrorCodes is a comma-separated list of "cardNo#errorCode" pairs. For
                // example, "A1#12, B2#34" gives two entries, and trim removes the space after the
                // comma. An entry without '#' throws ArrayIndexOutOfBoundsException.
                String[] cardErrorCodeString = cardErrorCodes.split(",");
                List<CardErrorInfo> cardErrorInfos = new ArrayList<>();
                for(String cardErrorCode : cardErrorCodeString) {
                    String[] cardNoAndError = cardErrorCode.trim().split("#");
                    CardErrorInfo cardErrorInfo = new CardErrorInfo();
                    cardErrorInfo.setCardNo(cardNoAndError[0]);
                    cardErrorInfo.setErrorCode(cardNoAndError[1]);
                    cardErrorInfos.add(cardErrorInfo);
                }
                // Written back to taskAnomalyInfo so that the tip lookup below reads the parsed
                // card errors.
                taskAnomalyInfo.setCardErrors(cardErrorInfos);
                passageInfoVo.setCardErrors(cardErrorInfos);
            }

            String tip = null;
            // Only one tip is produced. It comes from the first card error, or else from the first
            // non-blank code in this order: fingerprint, palm vein, face, combination, user,
            // advanced. A non-numeric code throws NumberFormatException.
            if(!CollectionUtils.isEmpty(taskAnomalyInfo.getCardErrors())) {
                int code = Integer.parseInt(taskAnomalyInfo.getCardErrors().get(0).getErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getFingerprintErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getFingerprintErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getPalmVeinErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getPalmVeinErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getFaceErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getFaceErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getCombinationErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getCombinationErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getUserErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getUserErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            else if(!StringUtil.isBlank(taskAnomalyInfo.getAdvancedErrorCode())) {
                int code = Integer.parseInt(taskAnomalyInfo.getAdvancedErrorCode());
                tip = passageTaskAnomalyService.getTipWithTipCode(code, locale);
            }
            passageInfoVo.setTips(tip);

            // The first anomaly for a person creates the entry, with the person name stored in
            // firstName and lastName left null. All info lists are initialized here so that this
            // setter and the others can append to them.
            PersonFailureVo personFailureVo = personMap.computeIfAbsent(taskAnomalyInfo.getPersonId(), personId -> {
                PersonFailureVo pv = new PersonFailureVo();
                pv.setPersonId(taskAnomalyInfo.getPersonId());
                pv.setLastName(null);
                pv.setFirstName(taskAnomalyInfo.getPersonName());
                pv.setAccessInfos(new ArrayList<>());
                pv.setPassageInfos(new ArrayList<>());
                pv.setFaceComparisonInfos(new ArrayList<>());
                pv.setEntranceInfos(new ArrayList<>());
                pv.setLiftInfos(new ArrayList<>());
                return pv;
            });

            personFailureVo.getPassageInfos().add(passageInfoVo);
        });

    }

}
