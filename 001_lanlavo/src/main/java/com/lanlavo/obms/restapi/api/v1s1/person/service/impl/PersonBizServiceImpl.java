package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.ResourceTypeEnum;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.PersonUtil;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.dao.AntiPassRouteRecordMapper;
import com.lanlavo.obms.accesscontrol.dao.MultiCardDao;
import com.lanlavo.obms.attendance.service.PersonScheduleService;
import com.lanlavo.obms.biz.device.mapper.ChannelPropertyMapper;
import com.lanlavo.obms.biz.device.service.DeviceCacheService;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.intercom.service.RoomService;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.BatchDeletePersonsEventNotify;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.passagerule.controller.PassageRuleController;
import com.lanlavo.obms.passagerule.mapper.AdvancedPassageRuleRelationMapper;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.service.PassageTaskAnomalyService;
import com.lanlavo.obms.person.domain.BatchDeletePersonsNotifyMessage;
import com.lanlavo.obms.person.service.PersonGroupService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.dao.AuthorityPersonFailureDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.domain.service.DomainService;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonChangeBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FingerprintDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PalmVeinDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.CardService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonRepeatService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.vehicle.VehicleDeleteXo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;
import com.lanlavo.obms.syscode.dao.SysCodeDao;
import com.lanlavo.obms.user.dao.UserDao;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    private static final int TEMPLATE_TITLE_COLUMN = 59;

    private static final int PSS_DATA_LEN = 12;
    /**
     * The limit is 100 * 1024 = 102400 bytes.
     */
    private static final int UPLOAD_FACE_PICTURE_LIMIT = 100 * 1024;
    /**
     * The limit is 200 * 1024 = 204800 bytes.
     */
    private static final int UPLOAD_PALM_VEIN_PICTURE_LIMIT = 200 * 1024;
    private static final int UPLOAD_PALM_VEIN_PICTURE_LIMIT_NUM = 200;
    /**
     * This path resolves to projectPath followed by upload/obms/person/template/. It is the same
     * as IMPORT_PERSON_PIC_TEMPLATE_PATH.
     */
    private static final String TEMPLATE_PATH = Constants.projectPath + "upload"
            + File.separator + "obms" + File.separator + "person" + File.separator + "template" + File.separator;
    private static final String IMPORT_PERSON_PIC_TEMPLATE_PATH = Constants.projectPath + "upload"
            + File.separator + "obms" + File.separator + "person" + File.separator + "template" + File.separator;
    private static final String DSS_COMMON_TEMPLATE_NAME = "person-export";
    private static final String DSS_FAIL_TEMPLATE_NAME = "person-exportFail";
    private static final String PSS_FAIL_TEMPLATE_NAME = "PSS-exportFail";
    private static final String PERSON_IMPORT_PICTURE_FAIL_TEMPLATE_NAME = "person-importPictureFail";
    private static final int STAGE_LEN = 2;
    private static final int BUILDING_LEN = 3;
    private static final int UNIT_LEN = 2;
    private static final int ROOM_LEN = 6;

    private int region;
    private int phaseEnable;
    private int buildingEnable;
    private int unitEnable;
    private static final String DOWNLOAD_URL = "https://app-download.example/html/u6953s/index.html";
    private static final String VDP_PERSON = "vdp-person-mail:";
    /**
     * If catalina.home is unset, string concatenation makes this path start with "null".
     */
    private final String tempPath = System.getProperty("catalina.home") + File.separator
            + "webapps" + File.separator + "upload" + File.separator + "temp" + File.separator;
    @Resource
    private PersonRepeatService repeatService;

    @Resource
    private BrmsClient brmsClient;
    @Resource
    private SysCodeDao sysCodeDao;
    @Resource
    private CarDao carDao;
    @Resource
    private IpmsClient ipmsClient;
    @Resource
    private BaseCache baseCache;

    @Resource
    private PersonService personService;
    @Resource
    private PersonDefinedFieldService personDefinedFieldService;
    @Resource
    private PersonEventNotify personEventNotify;
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;
    @Resource
    private PersonScheduleService personScheduleService;
    @Resource
    private SubsystemMessageProducer subsystemMessageProducer;
    @Resource
    private AuthorityPersonFailureDao authorityPersonFailureDao;

    @Resource
    private CardService cardService;
    @Resource
    private PersonGroupService personGroupService;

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
    private I18nUtil i18nUtil;
    @Resource
    private BatchDeletePersonsEventNotify batchDeletePersonsEventNotify;
    @Resource
    private UserService userService;
    @Resource
    private ResourceRoleService resourceRoleService;
    @Resource
    private PersonOrganizationDao personOrganizationDao;
    @Resource
    private UserDao userDao;
    @Resource
    private ChannelPropertyMapper channelPropertyMapper;
    @Resource
    private DeviceCacheService deviceCacheService;
    @Resource
    private PalmVeinDao palmVeinDao;
    // 通道异常和任务异常
    @Resource
    private PassageTaskAnomalyService passageTaskAnomalyService;
    @Resource
    private PassageRuleMapper passageRuleMapper;
    @Resource
    private DomainService domainService;
    @Resource
    private RoomService roomService;
    @Resource
    private PassageRuleService passageRuleService;
    @Resource
    private AuthorityTaskDao authorityTaskDao;
    @Resource
    private AuthorityTaskService authorityTaskService;
    @Resource
    private MultiCardDao multiCardDao;
    @Resource
    private PassageRuleController passageRuleController;
    @Resource
    private AdvancedPassageRuleRelationMapper advancedPassageRuleRelationMapper;

    @Resource
    private AntiPassRouteRecordMapper antiPassRouteRecordMapper;

    private BlockingQueue<String> deletePicturesQueue = new LinkedBlockingQueue<>(100000);
    private AtomicBoolean deletePicAtomicInitFlag = new AtomicBoolean(false);

    private Map<String, Map<String, String>> orgFullNameMap = new HashMap<>();

    @Override
    public void addPerson(Person person, PersonXo personXo, int sourceType) {
        addUserDefinedInfo(person, personXo.getUserDefineFields(), false);


        // An unknown source is rejected before any person id is generated or locked, so nothing
        // needs undoing.
        PersonOperateSourceEnum operateSource = PersonOperateSourceEnum.getEnum(personXo.getBaseInfo().getSource());
        if (operateSource == null) {
            throw new BusinessException(ReturnCode.Param_Error);
        }

        // 无人员ID时生成人员ID，否则对已有人员ID加锁
        if (StringUtil.isEmpty(person.getPersonId())) {
            String personId = PersonUtil.getHLockPersonId();
            person.handlePersonId(person,personId);
        } else {
            // A false from getHLock is reported as the person id already existing.
            if (!PersonUtil.getHLock(person.getPersonId())) {
                logger.info("personId exists, personId: " + person.getPersonId());
                throw new BusinessException(ReturnCode.CARD_PERSON_ID_EXISTS);
            }
        }

        // success starts true, so a false from savePersonWithCommit skips authorization and still
        // reaches the cleanup in finally.
        boolean success = true;
        boolean failHasException = false;
        RepeatOrExistCardsCarsVo repeatOrExistCarsVo = null;
        try {
            // savePersonWithCommit commits on its own, so a later failure cannot be rolled back by
            // a transaction. The finally block undoes the add by deleting the person with
            // batchDeleteWithCommit instead.
            success = personService.savePersonWithCommit(person, null);
            personService.updatePersonInfosCache(Arrays.asList(person));

            // 再调用授权。
            if (success) {
                // Sources not listed here keep success as the save result and get no authorization
                // call.
                switch (operateSource) {
                    case FACE_COMPARISON:
                        success = brmsClient.addFaceAuthorize(personXo);
                        break;
                    case PERSON_MANAGER:
                        success = brmsClient.addFaceAuthorize(personXo);
                        repeatOrExistCarsVo = ipmsClient.addVehiclesByPerson(personXo);
                        // A non-null result means vehicles were rejected. It makes the add fail,
                        // and it is kept so the finally block can raise the specific vehicle
                        // error.
                        success = success && (repeatOrExistCarsVo == null);
                        break;
                    case VISITOR_MANAGER:
                    case VISITOR_IMPORT:
                        success = visitorsVehiclesAuthorize(person);
                        break;
                }
                // This runs whatever the authorization step returned. If success is false, the
                // finally block still deletes the person, together with anything saved here.
                personService.savePersonOtherInfo(person, operateSource);
                if (EnhancedLogger.isDebugAble()) {
                    logger.info("after save person other info");
                }
            }

        } catch (Exception e) {
            success = false;
            failHasException = true;
            logger.error(e);
            // The finally block runs before this rethrow completes. If it throws a
            // vehicle-conflict BusinessException, that exception replaces the one caught here.
            // failHasException stops Param_Error from replacing it.
            throw e;
        } finally {
            // 添加失败需要删除已保存的内容
            if (!success) {
                // Errors from the remote cleanups are logged and swallowed, so the local delete
                // and cache eviction below always run.
                try {
                    if( CollectionUtils.isNotEmpty( person.getCars() )  ){
                        ipmsClient.deleteVehicles( new VehicleDeleteXo(Arrays.asList(person.getPersonId()), null));
                    }
                    brmsClient.deleteFaceAuthorize(person.getPersonFaceComparison());
                } catch (Exception e) {
                    logger.error(e);
                }
                personService.batchDeleteWithCommit(Arrays.asList(person.getPersonId()));
                Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
                // The basic-info cache entry is evicted so a person whose add failed is not served
                // from cache.
                personCache.remove(person.getPersonId());

                if (repeatOrExistCarsVo != null) {
                    // Existing card or plate numbers take precedence over an exceeded vehicle
                    // count. If none of the three lists is set, execution falls through to the
                    // Param_Error check.
                    if (repeatOrExistCarsVo.getExistCardNos() != null || repeatOrExistCarsVo.getExistPlateNos() != null) {
                        throw new BusinessException(ReturnCode.ERROR_CAR_EXIST_REPEAT, repeatOrExistCarsVo);
                    } else if (repeatOrExistCarsVo.getOverstepPlateNos() != null) {
                        // The vehicle limit code depends on whether the product is the Pro
                        // edition.
                        throw new BusinessException(ProductTypeEnum.isDssPro() ? ReturnCode.CAR_MAX_NUM_PRO :
                                ReturnCode.CAR_MAX_NUM_EXPRESS, repeatOrExistCarsVo);
                    }
                }

                // A plain false result with no exception is reported as Param_Error.
                if (!failHasException) {
                    throw new BusinessException(ReturnCode.Param_Error);
                }
            }
        }
        // 刷新人员缓存信息
        personService.updateCache(Arrays.asList(person));
        // An authority task is created only for persons added through visitor management with door
        // rights. The task id is taken from System.nanoTime().
        if (PersonOperateSourceEnum.VISITOR_MANAGER.equals(operateSource)
                && CollectionUtils.isNotEmpty(person.getPersonDoorRights())) {
            AuthorityPerson authorityPerson = new AuthorityPerson(person.getPersonId(),
                    person.getPersonPassageRuleRelations(), person.getPersonDoorRights());
            String taskId = String.valueOf(System.nanoTime());
            logger.info("add visitor,create authority task,personId=" + person.getPersonId() + ",taskId=" + taskId);
            authorityTaskBuilder.createAddPersonTasks(Arrays.asList(authorityPerson), taskId, 2, null, sourceType);
        }
        List<RolePersonListBo> dataPerson = getRolePersonListByPersonIds(Arrays.asList(person.getPersonId()),
                ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), person);
        List<RolePersonListBo> dataFace = getRolePersonListByPersonIds(Arrays.asList(person.getPersonId()),
                ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), person);
        List<RolePersonListBo> dataAccess = getRolePersonListByPersonIds(Arrays.asList(person.getPersonId()),
                ResourceTypeEnum.ACCESS_AUTHORITY_ORGANIZATION.getTypeId(), person);
        // The person, face-watch and access-authority role lists are merged so subscribers get one
        // add notification.
        List<RolePersonListBo> data = mergeRolePersonList(dataPerson, dataFace, dataAccess);
        personEventNotify.notifyRolePersonChange(data, ObmsMessageTypeEnum.CLIENT_ADD_PERSONS);
    }

    @Override
    public List<String> batchDeletePersons(List<String> allPersonIdList, PersonOperateSourceEnum operateSourceEnum,
                                           String mode, String orgCode, String containChild, Integer sourceType) {
        final BatchDeletePersonsNotifyMessage notifyMessage = new BatchDeletePersonsNotifyMessage();

        Cache batchDeletePersonsCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        List<String> failedIdList = new ArrayList<>();
        List<String> successList = new ArrayList<>();
        try {// 暂时设置1s后执行通知消息

            Thread.sleep(1000);
        } catch (InterruptedException e) {
            logger.error("PersonBizServiceImpl batchDeletePersons Exception", e);
        }
        try {

            notifyMessage.setSession((String) batchDeletePersonsCache.get("batch_delete_person_task_session_id"));
            notifyMessage.setFailedCount(0);
            notifyMessage.setSuccessfulCount(0);
            // allPersonIdList must not be null, because size() is read before the emptiness check.
            notifyMessage.setTotalCount(allPersonIdList.size());
            notifyMessage.setFailedPersons(new ArrayList<>());

            if (!CollectionUtils.isEmpty(allPersonIdList)) {
                // 存储需要删除的人员情况
                List<String> needDelPersonIds = new ArrayList<>();
                // 存储无需删除但移除该部门的
                List<String> changeOrgPersonIds = new ArrayList<>();
                // With an orgCode, only persons whose own org matches are deleted. The rest are
                // moved out of the org with an empty orgCode. Ids that getPersonOrgByPersonIds
                // does not return land in neither list.
                if (StringUtils.isNotEmpty(orgCode)) {
                    // 查询人员真实部门是否和该部门一致。不一致只需要改变部门，不需要做删除操作
                    List<Person> allPersonList = personDao.getPersonOrgByPersonIds(allPersonIdList);
                    allPersonList.forEach(i -> {
                        String oldOrgCode = i.getOrgCode();
                        if (TrueFalse.TRUE.getStrCode().equals(containChild)) {
                            //需对所有子部门人员的删除
                            if (oldOrgCode.startsWith(orgCode)) {
                                needDelPersonIds.add(i.getPersonId());
                            } else {
                                //子部门不是目标部门,将自身部门置空
                                changeOrgPersonIds.add(i.getPersonId());
                            }

                        } else {
                            if (oldOrgCode.equals(orgCode)) {
                                needDelPersonIds.add(i.getPersonId());
                            } else {
                                changeOrgPersonIds.add(i.getPersonId());
                            }
                        }

                    });
                } else {
                    needDelPersonIds.addAll(allPersonIdList);
                }

                // Ids are handled in chunks of 1000. For example, 2500 ids give chunks of 1000,
                // 1000 and 500.
                List<List<String>> changeSubList = ListUtils.splitList(changeOrgPersonIds, 1000);
                changeSubList.stream().forEach(idList -> {
                    PersonChangeBo personChangeBo = new PersonChangeBo();
                    personChangeBo.setTargetOrgCode(orgCode);
                    personChangeBo.setContainChild(containChild);
                    personChangeBo.setOrgCode("");
                    personChangeBo.setPersonIds(idList.toArray(new String[idList.size()]));
                    //只是将部门改变
                    personService.batchMoveToGroup(personChangeBo);
                    // Persons that are only moved out of the org count as successful in the
                    // progress message.
                    notifyMessage.addSuccessfulCount(idList.size());
                    batchDeletePersonsEventNotify.notifyDelete(notifyMessage);
                });

                List<List<String>> subList = ListUtils.splitList(needDelPersonIds, 1000);
                subList.stream().forEach(idList -> {
                    // Role data is read before the delete runs, while the persons still exist.
                    List<RolePersonListBo> dataPersonOrg = getRolePersonListByPersonIds(idList,
                            ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), null);
                    List<RolePersonListBo> dataFaceOrg = getRolePersonListByPersonIds(idList,
                            ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId(), null);
                    List<RolePersonListBo> data = mergeRolePersonList(dataPersonOrg, null, dataFaceOrg);
                    TransactionStatus ts = null;
                    boolean successFlag = true;
                    // successList is shared across batches, so it is cleared here to hold only the
                    // current batch's ids when the notification below runs.
                    successList.clear();
                    try {
                        // Each batch of up to 1000 ids runs in its own transaction. A failed batch
                        // rolls back only itself, and earlier batches stay deleted.
                        TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
                        ts = transactionManager.getTransaction(td);
                        processDeltePersons(idList, operateSourceEnum, sourceType);
                        transactionManager.commit(ts);
                        // process redis alarm local cache
                        processAlarmLocalCache(idList);
                        domainService.cleanInvalidDomainPersonCache(idList);
                        PersonUtil.batchReleaseHLock(idList);
                        successList.addAll(idList);
                    } catch (Exception e) {
                        successFlag = false;
                        notifyMessage.addFailedCount(idList.size());
                        notifyMessage.addFailedPersons(personDao.getDeletePersonInfosByPersonIds(idList));
                        failedIdList.addAll(idList);
                        logger.error(e);
                        // Releasing the flags here clears the batch-delete cache keys while later
                        // batches keep running with the session already copied into notifyMessage.
                        releaseBatchDeleteFlag();
                        if ((ts != null) && !(ts.isCompleted())) {
                            try {
                                transactionManager.rollback(ts);
                            } catch (Exception e1) {
                                logger.error(e1);
                            }
                        }
                    }
                    if (successFlag) {
                        notifyMessage.addSuccessfulCount(idList.size());
                    }
                    //通知批量删除进度
                    batchDeletePersonsEventNotify.notifyDelete(notifyMessage);

                    // The client delete notification is sent only for a batch that committed and
                    // finished its cleanup.
                    if (!CollectionUtils.isEmpty(successList)) {
                        //通知人员成功时
                        notifyUserPersonDelete(idList, successList, ObmsMessageTypeEnum.CLIENT_DELETE_PERSONS, data);
                    }
                });
            } else {
                // Empty input still sends one progress message with zero counts, so the caller
                // sees the task end.
                batchDeletePersonsEventNotify.notifyDelete(notifyMessage);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The batch-delete keys are cleared on every exit, including exceptions.
            releaseBatchDeleteFlag();
        }
        //返回给前端所有无法立即删除的人员id
        return failedIdList;
    }

    /**
     * This removes the session id, locked-org and person-id keys of the batch-delete task, so a
     * new batch delete can start.
     */
    public void releaseBatchDeleteFlag() {
        Cache batchDeletePersonsCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        if (batchDeletePersonsCache.get("batch_delete_person_task_session_id") != null) {
            batchDeletePersonsCache.remove("batch_delete_person_task_session_id");
        }
        if (batchDeletePersonsCache.get("batch_delete_locked_person_org") != null) {
            batchDeletePersonsCache.remove("batch_delete_locked_person_org");
        }
        if (batchDeletePersonsCache.get("batch_delete_person_ids") != null) {
            batchDeletePersonsCache.remove("batch_delete_person_ids");
        }
    }

}
