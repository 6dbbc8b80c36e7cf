/*
 * Runs the background pipeline that takes queued batches of authority tasks, one device per batch,
 * turns them into per-person authorization data and passes that data to AuthorityRequestHandler
 * for issuing to access-control, lift-control and intercom devices. init creates one bounded queue
 * per slot and then schedules two jobs: a producer loop that asks AuthorityTaskService to fetch
 * tasks, and a job that starts one consumer thread per slot running preHandle. A consumer waits
 * until its slot's previous issue ends or times out, then takes a batch and loads the device, its
 * unit and its timezone. It then builds AuthorityPersonRelation records with time-template and
 * holiday indices, first-card doors and floors, and sends 1st- or 2nd-protocol requests. A static
 * flag and counter let callers switch the producer between fast and slow polling, and a batch that
 * fails to build is reported failed and its device released.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.handler;

import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.PlatformErrorCode;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.common.util.DeviceUtil;
import com.lanlavo.commons.bean.DeviceProperty;
import com.lanlavo.commons.constants.DevicePropertyEnum;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.EnhancedBeanUtils;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.domain.FirstCard;
import com.lanlavo.obms.accesscontrol.domain.FirstCardPerson;
import com.lanlavo.obms.accesscontrol.domain.MultiCard;
import com.lanlavo.obms.accesscontrol.domain.PublicPasswordRecno;
import com.lanlavo.obms.accesscontrol.service.FirstCardService;
import com.lanlavo.obms.accesscontrol.service.MultiCardService;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.obms.device.domain.AccessControlUnit;
import com.lanlavo.obms.device.domain.Device;
import com.lanlavo.obms.device.domain.DeviceTimezone;
import com.lanlavo.obms.device.service.AccessControlUnitService;
import com.lanlavo.obms.device.service.DeviceService;
import com.lanlavo.obms.device.service.DeviceTimezoneService;
import com.lanlavo.obms.holiday.service.HolidayGroupService;
import com.lanlavo.obms.interfaces.AccessControlACDGServiceInvoker;
import com.lanlavo.obms.interfaces.costants.ACDGMethod;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.liftcontroller.domain.LiftControllerUnit;
import com.lanlavo.obms.liftcontroller.service.LiftControllerUnitService;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.domain.PointIdChannelIdSimpleInfo;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.person.service.PersonDoorRightService;
import com.lanlavo.obms.person.service.PersonGroupService;
import com.lanlavo.obms.restapi.api.v1s1.access.bean.DeviceTaskCostTime;
import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.dao.PersonManageDao;
import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.domain.PersonManage;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonRelation;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonSnapshot;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityResultRelation;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTask;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.MultiTimeSection;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.AuthorityRequest;
import com.lanlavo.obms.restapi.api.v1s1.authority.request.AuthorityRequestHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityPersonSnapshotService;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskAssistService;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.authority.util.Authority1stUserBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.util.Authority2ndUserBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.util.AuthorityTaskIssueHelper;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.task.HolidayPlanTask;
import com.lanlavo.obms.visitor.dao.VisitorDao;
import com.lanlavo.obms.visitor.domain.Visitor;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 下发权限任务获取者
 */
@Component
public class AuthorityTaskTaker {

    private EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private AuthorityTaskService authorityTaskService;

    @Resource
    private AuthorityPersonSnapshotService authorityPersonSnapshotService;

    @Resource
    private AuthorityRequestHandler authorityRequestHandler;

    @Resource
    private PersonService personService;

    @Resource
    private DeviceService deviceService;

    @Resource
    private DeviceCacheService deviceCacheService;

    @Resource
    private AccessControlUnitService accessControlUnitService;

    @Resource
    private DeviceTimezoneService deviceTimezoneService;

    @Resource
    private FirstCardService firstCardService;

    @Resource
    private MultiCardService multiCardService;

    @Resource
    private PersonGroupService personGroupService;

    @Resource
    private PersonDoorRightService personDoorRightService;

    @Resource
    private PassageRuleService passageRuleService;

    @Resource
    private PersonManageDao personManageDao;
    @Resource
    private AuthorityTaskDao authorityTaskDao;
    @Resource
    private AuthorityTaskAssistService authorityTaskAssistService;

    @Resource
    private LiftControllerUnitService liftControllerUnitService;

    @Resource
    private HolidayGroupService holidayGroupService;

    @Resource
    private VisitorDao visitorDao;
    //标识是否有任务正在下发,获取到任务时置为true,连续GET_NO_TASK_MAX_COUNT次未获取到任务后置为false
    public static volatile boolean HAS_TASK_ISSUING_FLAG = false;

    /**
     * Counts consecutive fetch rounds that found no task; incrementNoTaskCount raises it and
     * resetForHasTask sets it back to 0.
     */
    public static AtomicInteger GET_NO_TASK_COUNT = new AtomicInteger(0);

    /**
     * Threshold for that counter: once 20 consecutive empty rounds are counted,
     * incrementNoTaskCount clears HAS_TASK_ISSUING_FLAG and the producer falls back to its slower
     * 1000 ms poll.
     */
    public static int GET_NO_TASK_MAX_COUNT = 20;

    /**
     * Capacity of each slot's queue counted in batches, not tasks; addQueueTaskList blocks once a
     * slot holds 200 pending lists, until that slot's consumer takes one.
     */
    private static final int TASK_LIST_QUEUE_SIZE = 200;

    /**
     * Shared cache of PassageRuleInfo keyed by rule id; getRuleInfo reads it only after the
     * per-batch map misses, and never writes to it.
     */
    private Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);

    /**
     * Shared cache that maps "deviceCode$holidayGroupId" to the index the device holds that
     * holiday group under; getHolidayIndex only reads it and waits for holiday-plan tasks to fill
     * it.
     */
    private Cache holidayGroupIdIndexCache = CacheManager.getInstance().getCache(CacheName.DEVICE_CODE_HOLIDAY_GROUPID_INDEX);

    /**
     * Number of slots, read from the thread.maxSize.acsAuthority setting with 64 as the default;
     * it fixes both the queue array length and the number of consumer threads that init starts.
     */
    private static final int acsAuthorityMaxSize = ConfigReader.getInt("thread.maxSize.acsAuthority", 64);

    /**
     * One queue per slot. The queues are created in init, before either job starts, so the first
     * fetch finds them; every entry is null until then.
     */
    private static final LinkedBlockingQueue<List<AuthorityTask>>[] queues = new LinkedBlockingQueue[acsAuthorityMaxSize];

    /**
     * Returns at once after creating the queues; the consumers and the producer start later, on
     * ACS_AUTHORITY_TASK_RELATION_POOL threads.
     */
    public void init() {
        for (int i = 0; i < acsAuthorityMaxSize; i++) {
            queues[i] = new LinkedBlockingQueue(TASK_LIST_QUEUE_SIZE);
        }
        // Both jobs wait 180 s before starting. This one starts one consumer thread per slot.
        ThreadPoolUtils.ACS_AUTHORITY_TASK_RELATION_POOL.execute(() -> {
            try {
                Thread.sleep(180 * 1000);
                this.logger.info("AuthorityTaskTaker init!");
                for (int i = 0; i < acsAuthorityMaxSize; i++) {
                    int index = i;

                    // Each slot gets its own long-lived thread on SEND_ACS_AUTHORITY_TASK_POOL
                    // that never leaves preHandle; index is copied into an effectively final local
                    // so each lambda keeps its own slot number.
                    ThreadPoolUtils.SEND_ACS_AUTHORITY_TASK_POOL.execute(() -> {
                        this.logger.info("AuthorityTaskTaker thread start: " + index);
                        this.preHandle(index);
                    });
                }
            } catch (Exception e) {
                this.logger.error(e);
            }
        });

        // The producer runs as a separate job so its endless loop does not hold up the job that
        // starts the consumers.
        ThreadPoolUtils.ACS_AUTHORITY_TASK_RELATION_POOL.execute(() -> {
            try {
                Thread.sleep(180 * 1000);
                this.logger.info("AuthorityTaskTaker offer queue taskList start!");
                this.offerQueueTaskList();
            } catch (Exception e) {
                this.logger.error(e);
            }
        });
    }

    /**
     * 向队列里增加一组任务
     *
     * @param taskList
     */
    public void addQueueTaskList(List<AuthorityTask> taskList, int index) {
        if (CollectionUtils.isEmpty(taskList)) {
            this.logger.error("add taskListQueue failed, param is empty.");
            return;
        }
        try {
            // put waits for room when the slot already holds TASK_LIST_QUEUE_SIZE lists; an
            // out-of-range index or an interrupt lands in the catch, so the batch is logged and
            // dropped instead of being thrown to the caller.
            queues[index].put(taskList);
        } catch (Exception e) {
            this.logger.error(e);
        }
    }

    /**
     * 获取任务队列的任务的数量
     */
    public int getQueueTaskCount(int index) {
        // Returns -1 for an index past the end of the array instead of throwing; otherwise it
        // returns the number of batches waiting in that slot.
        if (queues.length < index + 1) {
            return -1;
        }
        return queues[index].size();
    }

    /**
     * 任务入队列
     */
    private void offerQueueTaskList() {
        // Endless producer loop: each round asks AuthorityTaskService to fetch tasks, then sleeps
        // whether or not the fetch threw.
        while (true) {
            try {
                // No fetch is made while BatchSaveTaskHandler reports that tasks are being
                // inserted; the loop just sleeps and checks again in the next round.
                if (!BatchSaveTaskHandler.getIsInsertTask()) {
                    authorityTaskService.getAuthorityTasks();
                }
            } catch (Exception e) {
                this.logger.error(e);
            } finally {
                try {
                    // Polls every 100 ms while tasks were found recently, and every 1000 ms at
                    // start (the flag begins false) or after GET_NO_TASK_MAX_COUNT empty rounds
                    // have cleared the flag.
                    if (HAS_TASK_ISSUING_FLAG) {
                        Thread.sleep(100L);
                    } else {
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    this.logger.error(e);
                }
            }
        }
    }

    /**
     * 拼装发送任务
     */
    private void preHandle(int index) {
        //获取设备任务数量
        int taskCount = 100;
        // Endless consumer loop for one slot; taskCount carries the previous batch's size into the
        // next round's wait timeout and starts at 100 for the first round.
        while (true) {
            try {
                //超时时间为 11S * 任务数量,任务数量为0或超过100时按100计算
                int count = taskCount <= 100 && taskCount != 0 ? taskCount : 100;
                // Example: a previous batch of 5 tasks gives a deadline 55 s ahead; 0 or 150 tasks
                // both count as 100 and give 1100 s, which keeps count * 11 * 1000 well inside int
                // range.
                long time = System.currentTimeMillis() + count * 11 * 1000;
                // Spins in 10 ms steps while AuthorityTaskIssueHelper still marks this slot as
                // issuing, so the slot does not start a new batch on top of its unfinished one
                // unless the deadline passes.
                while (AuthorityTaskIssueHelper.getInstance().hasIssuingTasks(index) && System.currentTimeMillis() < time) {
                    try {
                        if (EnhancedLogger.isDebugAble()) {
                            String deviceCode = AuthorityTaskIssueHelper.getInstance().getIssuingDeviceCode(index);
                            int size = getQueueTaskCount(index);
                            this.logger.info("[AuthorityTaskTaker preHandle] issuing index: " + index + ", deviceCode: " + deviceCode + ", task queue size:" + size);
                        }
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        this.logger.error(e);
                    }
                }

                // Reaching here with the slot still issuing means the deadline expired; the code
                // only logs this and goes on to take the next batch.
                if (AuthorityTaskIssueHelper.getInstance().hasIssuingTasks(index)) {
                    this.logger.info("[AuthorityTaskTaker preHandle] issuing timeout: " + index);
                }

                // Guards against a slot number past the end of the queue array; the round is
                // skipped and the loop starts over.
                if (queues.length < index + 1) {
                    this.logger.info("[AuthorityTaskTaker preHandle]  index is error: " + index + ", queue size: " + queues.length);
                    continue;
                }

                // Blocks until a batch is put on this slot's queue; an interrupt here is caught by
                // the outer handler and the loop continues.
                List<AuthorityTask> taskList = queues[index].take();
                this.logger.info("[AuthorityTaskTaker preHandle] taskList index: " + index);
                if (CollectionUtils.isEmpty(taskList)) {
                    this.logger.info("[AuthorityTaskTaker preHandle] taskList is empty");
                    continue;
                }

                // All later steps read only copyTaskList, and the failure path receives the same
                // list.
                List<AuthorityTask> copyTaskList = EnhancedBeanUtils.createAndCopyToList(taskList, AuthorityTask.class);
                // The whole batch is handled as one task id and one device, both taken from its
                // first entry; the list is known to be non-empty here, so index 0 exists.
                Long taskId = copyTaskList.get(0).getTaskId();
                String deviceCode = copyTaskList.get(0).getDeviceCode();
                try {
                    // Marks the device as issuing on this slot; if a different slot is returned,
                    // that is only logged and the batch is still processed here.
                    int issuingIndex = AuthorityTaskIssueHelper.getInstance().setIssuingDeviceCode(index, deviceCode);
                    if (issuingIndex != index) {
                        this.logger.info("[AuthorityTaskTaker preHandle] device other index: " + issuingIndex);
                    }

                    //获取设备任务总数
                    taskCount = copyTaskList.size();
                    // taskCount is updated before sending, so the next round's wait timeout scales
                    // with this batch's size.
                    this.logger.info("1.take task, taskId=" + taskId + ", deviceCode=" + deviceCode + ",person Ids=" + copyTaskList.stream().map(AuthorityTask::getPersonId).collect(Collectors.toSet()));

                    // A device that no longer exists raises DEVICE_INFO_CHANGE, which the inner
                    // catch turns into a failed batch with the device released.
                    Device device = deviceService.getByDeviceCode(deviceCode);
                    if (null == device) {
                        throw new BusinessException(ReturnCode.DEVICE_INFO_CHANGE);
                    }
                    // Both units start as empty objects, so the one the category does not load is
                    // still non-null on every relation built below.
                    AccessControlUnit accessControlUnit = new AccessControlUnit();
                    LiftControllerUnit liftControllerUnit = new LiftControllerUnit();
                    // Access-control and video-intercom devices load an access control unit; every
                    // other category is treated as a lift controller.
                    if (DeviceCategory.ACCESS_CONTROL.getCategory().equals(device.getCategory())
                            || DeviceCategory.VIDEOINTERCOM_DEVICE.getCategory().equals(device.getCategory())) {
                        accessControlUnit = accessControlUnitService.getAccessControlUnit(deviceCode);
                    } else {
                        liftControllerUnit = liftControllerUnitService.getLiftControllerUnitWithDeviceCode(deviceCode);
                    }
                    DeviceTimezone deviceTimezone = deviceTimezoneService.getByDeviceCode(deviceCode);

                    // Groups the batch by person; the result has one relation per distinct person
                    // id.
                    List<AuthorityPersonRelation> authorityPersonInfos = getAuthorityPersonInfos(copyTaskList, taskId, deviceCode, device,
                            accessControlUnit, liftControllerUnit, deviceTimezone);
                    // Counts tasks whose taskLevel equals 2; sendAuthorityTask passes this count
                    // to updateTaskAssistLevelToCache after it has sent the requests.
                    int priorityDevTaskCount = (int) copyTaskList.stream().filter(task -> 2 == task.getTaskLevel()).count();
                    sendAuthorityTask(authorityPersonInfos, taskId, deviceCode, device, priorityDevTaskCount);
                } catch (Exception e) {
                    // Any failure while loading data, building users or sending requests for this
                    // batch ends here, so the batch is reported failed and the device is freed
                    // instead of staying marked as issuing.
                    this.logger.error(e);
                    // 构建任务异常时将本批任务置为失败并释放设备
                    dealIssuingTaskToFailedForBuildException(deviceCode, copyTaskList, taskId);
                }
            } catch (Exception e) {
                // Catches failures outside the batch work, such as an interrupt while taking from
                // the queue, so the slot thread survives and loops again.
                this.logger.error(e);
            } finally {
                try {
                    // Short pause before the next round starts.
                    Thread.sleep(1L);
                } catch (Exception e) {
                    this.logger.error(e);
                }
            }
        }
    }

    /**
     * 处理构建授权任务异常
     */
    private void dealIssuingTaskToFailedForBuildException(String deviceCode, List<AuthorityTask> copyTaskList, Long taskId) {
        // Reports every task in the failed batch with NET_ERROR and frees the device; the protocol
        // choice follows the same rule as sendAuthorityTask, but reads the category from the
        // cached DeviceProperty.
        try {
            // Without a cached property nothing is reported, but the device is still released
            // below.
            DeviceProperty deviceProperty = deviceCacheService.getDeviceProperty(deviceCode);
            if (null != deviceProperty) {
                //2nd
                if ("2".equals(String.valueOf(deviceProperty.getSupportProtocolVersion()))
                        || 50 == deviceProperty.getDeviceCategory()) {

                    // Builds one user per task, so a person with several tasks in the batch
                    // appears once per task.
                    List<Authority2ndUser> notNeedIssueUserListWithException = new ArrayList<>();
                    for (AuthorityTask task : copyTaskList) {
                        Authority2ndUser authority2ndUser = new Authority2ndUser();
                        authority2ndUser.setUserId(task.getPersonId());
                        Authority2ndUserInfo userInfo = new Authority2ndUserInfo();
                        userInfo.setUserId(task.getPersonId());
                        userInfo.setErrorCode(PlatformErrorCode.NET_ERROR.getCodeStr());
                        authority2ndUser.setUserInfo(userInfo);
                        notNeedIssueUserListWithException.add(authority2ndUser);
                    }

                    // needIssueAcdg false sends the error entries through the request handler
                    // without issuing them to the device, the same way sendAuthorityTask submits
                    // its error lists.
                    AuthorityRequest<Authority2ndUser> request = new AuthorityRequest<>();
                    request.setDevId(deviceCode);
                    request.setUserList(notNeedIssueUserListWithException);
                    request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION2ND);
                    request.setNeedIssueAcdg(false);
                    request.setTaskId(taskId);
                    authorityRequestHandler.sendAcdgTask(request);
                    this.logger.info("set task status from issuing to failed 2nd, taskId=" + taskId + ", deviceCode=" + deviceCode + ",person Ids=" + copyTaskList.stream().map(AuthorityTask::getPersonId).collect(Collectors.toSet()));
                } else { //1st
                    // The 1st users carry the error in cardErrors, as "UNKNOWN#<code>" for every
                    // person, because no card numbers are known here.
                    List<Authority1stUser> notNeedIssueUserListWithException = new ArrayList<>();
                    for (AuthorityTask task : copyTaskList) {
                        Authority1stUser authority1stUser = new Authority1stUser();
                        authority1stUser.setUserId(task.getPersonId());
                        //卡号#错误码,卡号未知时为UNKNOWN
                        authority1stUser.setCardErrors("UNKNOWN#" + PlatformErrorCode.NET_ERROR.getCodeStr());
                        notNeedIssueUserListWithException.add(authority1stUser);
                    }

                    AuthorityRequest<Authority1stUser> request = new AuthorityRequest<>();
                    request.setDevId(deviceCode);
                    request.setUserList(notNeedIssueUserListWithException);
                    request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION1ST);
                    request.setNeedIssueAcdg(false);
                    request.setTaskId(taskId);
                    authorityRequestHandler.sendAcdgTask(request);
                    this.logger.info("set task status from issuing to failed 1nd, taskId=" + taskId + ", deviceCode=" + deviceCode + ",person Ids=" + copyTaskList.stream().map(AuthorityTask::getPersonId).collect(Collectors.toSet()));
                }
            }

            // Frees the device for later batches; this also runs when nothing was reported because
            // the property was missing.
            AuthorityTaskIssueHelper.getInstance().releaseIssuingDeviceCode(deviceCode);
        } catch (Exception ex) {
            this.logger.error(ex);
            //处理失败时设备可能一直处于下发中状态,阻塞后续任务,
            //这里释放设备并刷新任务统计,以便后续任务继续下发
            if (StringUtil.isNotEmpty(deviceCode)) {
                try {
                    //清除设备
                    boolean result = AuthorityTaskIssueHelper.getInstance().releaseIssuingDeviceCode(deviceCode);
                    // The release result only reports whether the device was still marked, and it
                    // changes nothing but the log text.
                    if (result) {
                        this.logger.info(String.format("issuingDeviceSet contains %s device,remove it!", deviceCode));
                    } else {
                        this.logger.info(String.format("issuingDeviceSet doesn't contains %s device,do nothing!", deviceCode));
                    }
                    // Recounts the device's task statistics whether or not the device was still
                    // marked.
                    authorityTaskAssistService.countAndUpdateTaskAssistToCache(deviceCode);
                } catch (Exception e) {
                    this.logger.error(e);
                }
            }
        }
    }

    /**
     * 根据任务组装授权所需的人员与设备关联信息
     *
     * @param authorityTaskList
     * @param taskId
     * @return
     */
    private List<AuthorityPersonRelation> getAuthorityPersonInfos(List<AuthorityTask> authorityTaskList,
                                                                  Long taskId,
                                                                  String deviceCode,
                                                                  Device device,
                                                                  AccessControlUnit accessControlUnit,
                                                                  LiftControllerUnit liftControllerUnit,
                                                                  DeviceTimezone deviceTimezone) {
        // Keyed by person id so all of a person's tasks in the batch merge into one relation;
        // HashMap gives the returned list no fixed order.
        Map<String, AuthorityPersonRelation> personIdAuthorityInfoMap = new HashMap<>(100);
        boolean isACSDevice = DeviceUtil.isACSDevice(device);
        // A blank protocol version property is treated as "1".
        String supportProtocolVersion = deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.SUPPORT_PROTOCOL_VERSION);
        supportProtocolVersion = !StringUtil.isBlank(supportProtocolVersion) ? supportProtocolVersion : "1";
        // Online means onlineStatus equals 1; offline devices skip the first-card lookup and get
        // default 255 time sections.
        boolean isOnline = device.getOnlineStatus() == 1;
        // These three maps live for this call only and are shared by every task in the batch, so
        // rule infos and device indices already found are reused for the rest of the batch.
        Map<String, PassageRuleInfo> ruleInfoMap = new HashMap<>(10);
        Map<Long, Integer> timeTemplateIndexs = new HashMap<>(10);
        Map<Long, Integer> holidayGroupIndexs = new HashMap<>(10);
        for (AuthorityTask authorityTask : authorityTaskList) {
            // The lambda runs only for a person's first task, so the task id and device code
            // stored are those of that first task.
            AuthorityPersonRelation authorityPersonInfo = personIdAuthorityInfoMap.computeIfAbsent(authorityTask.getPersonId(), (personId) -> {
                AuthorityPersonRelation info = new AuthorityPersonRelation();
                info.setTaskId(authorityTask.getTaskId());
                info.setPersonId(authorityTask.getPersonId());
                info.setDeviceCode(authorityTask.getDeviceCode());
                info.setDevice(device);
                info.setAccessControlUnit(accessControlUnit);
                info.setLiftControllerUnit(liftControllerUnit);
                info.setDeviceTimezone(deviceTimezone);
                return info;
            });

            // Non-delete tasks add a door with its time and holiday data; a delete task only
            // raises doorNum and adds no door.
            if (authorityTask.getOperateType() != AuthorityOperateType.DELETE.getType()) {
                // 处理时间模板，假日组。
                configTimeTemplateAndHoliday(taskId, device, authorityTask, supportProtocolVersion, authorityPersonInfo, ruleInfoMap,
                        timeTemplateIndexs, holidayGroupIndexs);
            } else {
                // Example: a person with add tasks on channels 1 and 2 and one delete task ends
                // with doors [1, 2] and doorNum 3.
                authorityPersonInfo.setDoorNum(authorityPersonInfo.getDoorNum() + 1);
            }
        }

        // 人员数据
        Set<String> personIdSet = authorityTaskList.stream().map(AuthorityTask::getPersonId).collect(Collectors.toSet());
        // Deduplicated ids; the same list is reused for every per-person query below.
        List<String> personIdList = new ArrayList<>(personIdSet);
        Map<String, Person> personMap = new HashMap<>();
        // Persons missing from this result get placeholder data in the final loop.
        List<Person> personList = personService.findPersonInfoByIdsWithAuthority(personIdList, 1, null, false);
        if (!CollectionUtils.isEmpty(personList)) {
            if (!CollectionUtils.isEmpty(personIdList)) {
                // allowLoginDevice is set only when at least one person-manage row exists for this
                // device; otherwise each person keeps the value the lookup returned.
                List<PersonManage> personManages = personManageDao.getPersonManagesByDeviceAndPersons(deviceCode, personIdList);
                if (!CollectionUtils.isEmpty(personManages)) {
                    List<String> personIds = personManages.stream().map(PersonManage::getPersonId).collect(Collectors.toList());
                    personList.forEach(person -> {
                        if (personIds.contains(person.getPersonId())) {
                            person.setAllowLoginDevice(TrueFalse.TRUE.getIntCode());
                        } else {
                            person.setAllowLoginDevice(TrueFalse.FALSE.getIntCode());
                        }
                    });
                }
            }
            // Expects one Person per id: Collectors.toMap without a merge function throws
            // IllegalStateException if the lookup returns the same person id twice.
            personMap = personList.stream().collect(Collectors.toMap(Person::getPersonId, person -> person));
        }

        // 人员快照数据
        Map<String, AuthorityPersonSnapshot> personIdSnapshotMap = new HashMap<>();
        // Snapshots are matched to this task and device; when a person has several, the later one
        // wins.
        List<AuthorityPersonSnapshot> personSnapshots = authorityPersonSnapshotService.getPersonSnapshots(taskId, deviceCode, personIdList);
        if (!CollectionUtils.isEmpty(personSnapshots)) {
            personIdSnapshotMap = personSnapshots.stream().collect(Collectors.toMap(AuthorityPersonSnapshot::getPersonId, snapshot -> snapshot, (key1, key2) -> key2));
        }

        // 失败记录
        Map<String, AuthorityFailureRecord> personIdFailureRecordMap = new HashMap<>();
        // Failure records are read for this device only; as with snapshots, the last record per
        // person wins.
        List<AuthorityFailureRecord> recordList = authorityTaskDao.getRecordsByDevicePersonIds(Arrays.asList(deviceCode), personIdList);
        if (!CollectionUtils.isEmpty(recordList)) {
            personIdFailureRecordMap = recordList.stream().collect(Collectors.toMap(AuthorityFailureRecord::getPersonId, failureRecord -> failureRecord, (key1, key2) -> key2));
        }

        // The record numbers the device keeps the persons' unlocking passwords under (type 3).
        Map<String, Integer> personIdUnlockingPwdRecNoMap = new HashMap<>();
        // put overwrites, so a person with several record numbers keeps the last one returned.
        for (PublicPasswordRecno recNo : authorityTaskDao.getUnlockingPwdRecNos(deviceCode, personIdList, 3)) {
            personIdUnlockingPwdRecNoMap.put(recNo.getPersonId(), recNo.getRecNo());
        }

        // 首卡数据
        Map<String, List<Integer>> personIdFirstEnterDoors = null;
        // First-card doors are looked up only for an online access-control device; otherwise the
        // map stays null and the final loop skips first-card data.
        if (isACSDevice && isOnline) {
            List<FirstCard> firstCardList = firstCardService.getFirstCardList(deviceCode);
            personIdFirstEnterDoors = getPersonIdFirstEnterDoors(firstCardList);
        }

        //组装用户楼层
        Map<String, Set<String>> perDevIdFloorsMap = new HashMap<>(10);
        // Floors are collected only for lift-control devices; on other devices every relation gets
        // an empty floor list.
        if (DeviceCategory.LIFT_CONTROL.getCategory().equals(device.getCategory())) {
            if (!CollectionUtils.isEmpty(personList)) {
                for (Person person : personList) {
                    List<String> ruleIds = null;
                    // A person with passage rules gets floors only from those rules; the
                    // door-right path below is for persons without rules.
                    if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
                        ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());
                    }
                    if (!CollectionUtils.isEmpty(ruleIds)) {
                        for (String ruleId : ruleIds) {
                            // Loaded for each person and rule from PassageRuleService, not through
                            // the per-batch ruleInfoMap.
                            PassageRuleInfo ruleInfo = passageRuleService.getRuleInfoByRuleId(ruleId);
                            if (null != ruleInfo && !CollectionUtils.isEmpty(ruleInfo.getPointIds())) {
                                for (PointIdChannelIdSimpleInfo pointIdChannelIdSimpleInfo : ruleInfo.getPointIds()) {
                                    if (!StringUtil.isBlank(pointIdChannelIdSimpleInfo.getFloors())) {
                                        // Only points whose channel id, up to the first '$',
                                        // equals this device add floors; e.g. channel "D1$3" with
                                        // floors "1,2" adds 1 and 2 under key "P1_D1" for person
                                        // P1 on device D1.
                                        if (pointIdChannelIdSimpleInfo.getChannelId().split("\\$")[0].equals(deviceCode)) {
                                            Set<String> floorSet = perDevIdFloorsMap.computeIfAbsent(person.getPersonId() + "_" + deviceCode, (floorKey) -> new HashSet<>());
                                            floorSet.addAll(Arrays.stream(pointIdChannelIdSimpleInfo.getFloors().split(",")).collect(Collectors.toList()));
                                        }
                                    }
                                }
                            }
                        }
                        // Skips the door-right fallback once the person has rules, even if none of
                        // the rules yielded floors.
                        continue;
                    }
                    //人员没有关联规则时,按个人门权限组装楼层
                    List<PersonDoorRight> personDoorRights = personDoorRightService.getPersonDoorRightsByPersonIds(Collections.singletonList(person.getPersonId()));
                    if (!CollectionUtils.isEmpty(personDoorRights)) {
                        personDoorRights.stream().forEach(doorRight -> {
                            // The key is the person id plus the node code up to the first '$',
                            // matching the personId_deviceCode keys read in the final loop; door
                            // rights on other devices create keys that are never read.
                            String perDevId = doorRight.getPersonId() + "_" + doorRight.getNodeCode().split("\\$")[0];
                            List<String> floors = doorRight.getFloors() == null ? new ArrayList<>() : Arrays.asList(doorRight.getFloors().split(","));
                            // put replaces rather than merges, so with several door rights on the
                            // same device only the last one's floors remain; a null floors string
                            // gives an empty set.
                            perDevIdFloorsMap.put(perDevId, new HashSet<>(floors));
                        });
                    }
                }
            }

        }


        // Completes each relation with its person, snapshot, failure record, password record
        // number, first-card doors and floors.
        for (Map.Entry<String, AuthorityPersonRelation> entry : personIdAuthorityInfoMap.entrySet()) {
            String personId = entry.getKey();
            AuthorityPersonRelation info = entry.getValue();
            Person person = personMap.get(personId);
            // A person absent from the lookup still gets a relation, with a placeholder Person:
            // normal access type, 200 guest uses, no device login, and a validity window that
            // starts and ends now.
            if (person == null) {
                Date nowTime = new Date();
                Long nowTimeUtc = nowTime.getTime();
                person = new Person();
                person.setPersonId(personId);
                person.setAccessType(PersonType.NORMAL.getPersonType());
                person.setGuestUseTimes(200);
                person.setAllowLoginDevice(0);
                person.setStartTime(nowTime);
                person.setStartTimeUTC(nowTimeUtc);
                person.setEndTime(nowTime);
                person.setEndTimeUTC(nowTimeUtc);
            }
            info.setPerson(person);
            info.setPersonSnapshot(personIdSnapshotMap.get(personId));
            info.setFailureRecord(personIdFailureRecordMap.get(personId));
            info.setUnlockingPwdRecNo(personIdUnlockingPwdRecNoMap.get(personId));
            if (personIdFirstEnterDoors != null) {
                List<Integer> firstEnterDoors = personIdFirstEnterDoors.get(personId);
                if (!CollectionUtils.isEmpty(firstEnterDoors)) {
                    // Example: doors [3, 5] with time sections [7, 255] and first-card doors [3,
                    // 4] give first-enter sections [7, 255], since door 4 is not among the
                    // person's doors. In online multi-time mode timeSections stays empty, so every
                    // first-enter section is 255.
                    for (Integer firstEnterDoor : firstEnterDoors) {
                        info.getFirstEnterDoors().add(firstEnterDoor);
                        // The door's own time section when the person has the door, otherwise the default 255.
                        int doorIndex = info.getDoors().indexOf(firstEnterDoor);
                        info.getFirstEnterTimeSections().add(doorIndex >= 0 && doorIndex < info.getTimeSections().size()
                                ? info.getTimeSections().get(doorIndex) : 255);
                    }
                }
            }
            // 梯控设置楼层
            List<String> floors = new ArrayList<>();
            // The key must match those built in the floor step: person id, "_", then the
            // relation's device code. With no entry the list stays empty.
            if (!CollectionUtils.isEmpty(perDevIdFloorsMap.get((personId + "_" + info.getDeviceCode())))) {
                Set<String> floorSet = perDevIdFloorsMap.get((personId + "_" + info.getDeviceCode()));
                floors.addAll(floorSet);
            }
            info.setFloors(floors);
        }
        // One relation per distinct person in the batch, in no fixed order.
        return new ArrayList<>(personIdAuthorityInfoMap.values());
    }


    /**
     * 配置时间模板、假日组，单多区域的区别。
     *
     * @param taskId
     * @param device
     * @param authorityTask
     * @param supportProtocolVersion
     * @param authorityPersonInfo
     * @param ruleInfoMap
     * @param timeTemplateIndexs
     * @param holidayGroupIndexs
     */
    private void configTimeTemplateAndHoliday(Long taskId, Device device, AuthorityTask authorityTask, String supportProtocolVersion,
                                              AuthorityPersonRelation authorityPersonInfo, Map<String, PassageRuleInfo> ruleInfoMap,
                                              Map<Long, Integer> timeTemplateIndexs, Map<Long, Integer> holidayGroupIndexs) {
        // VTO devices skip rule lookups: each task adds its door with time section 255, and the
        // holiday set is {255} unless it was already filled.
        boolean isVtoDevice = DeviceUtil.isVTODevice(device);
        if (isVtoDevice) {
            if (CollectionUtils.isEmpty(authorityPersonInfo.getSpecialDaysSchedules())) {
                Set<Integer> specialDaySet = new HashSet<>();
                specialDaySet.add(255);
                authorityPersonInfo.setSpecialDaysSchedules(specialDaySet);
            }
            authorityPersonInfo.getDoors().add(authorityTask.getChannelSeq());
            authorityPersonInfo.setDoorNum(authorityPersonInfo.getDoorNum() + 1);
            authorityPersonInfo.getTimeSections().add(255);
            return;
        }
        // The capability string is reversed so that charAt(17) reads the 18th character from its
        // end.
        String deviceCapability = "";
        if (!StringUtil.isBlank(device.getDeviceCapability())) {
            deviceCapability = new StringBuilder(device.getDeviceCapability()).reverse().toString();
        }

        // A non-blank capability shorter than 18 characters makes charAt throw, which fails the
        // batch through preHandle's handler; a blank capability always takes the single-time path.
        if (!StringUtil.isBlank(deviceCapability) && deviceCapability.charAt(17) == '1') {  //多时间区域
            buildMultiTimeTemplateAndHoliday(authorityTask, device, supportProtocolVersion, authorityPersonInfo, ruleInfoMap,
                    timeTemplateIndexs, holidayGroupIndexs);
        } else { //单时间区域
            buildSingleTimeTemplateAndHoliday(taskId, authorityTask, device, supportProtocolVersion, authorityPersonInfo, ruleInfoMap,
                    timeTemplateIndexs, holidayGroupIndexs);
        }
    }


    /**
     * 单时间区域：在线时按规则获取时间模板索引，支持 2nd 的门禁再获取假日组索引，未获取到时使用255
     *
     * @param authorityTask
     * @param device
     * @param authorityPersonInfo
     * @param ruleInfoMap
     * @param timeTemplateIndexs
     * @param holidayGroupIndexs
     */
    private void buildSingleTimeTemplateAndHoliday(Long taskId, AuthorityTask authorityTask, Device device, String supportProtocolVersion, AuthorityPersonRelation authorityPersonInfo, Map<String, PassageRuleInfo> ruleInfoMap,
                                                   Map<Long, Integer> timeTemplateIndexs, Map<Long, Integer> holidayGroupIndexs) {
        // Adds exactly one door and one time section per task, so doors and timeSections stay
        // aligned index by index, which the first-card step relies on.
        String deviceCode = device.getCode();
        boolean isOnline = device.getOnlineStatus() == 1;
        boolean isACSDevice = DeviceUtil.isACSDevice(device);
        //是否是梯控设备
        boolean isLiftDevice = DeviceUtil.isLiftControllerDevice(deviceCode);
        // 255 is the value used when no time template index is found, including for offline
        // devices.
        Integer timeIndex = 255;
        if (isOnline) {
            String ruleIds = authorityTask.getPassageRuleIds();
            this.logger.debug("taskId=" + taskId + ",deviceCode=" + deviceCode + ",personId=" + authorityPersonInfo.getPersonId() + ",ruleIds=" + ruleIds);
            if (!StringUtil.isBlank(ruleIds)) {
                // ":-1:" marks a visitor task: the time template comes from the visitor record
                // rather than from passage rules, and no holiday index is added.
                if (":-1:".equals(ruleIds)) {
                    String personId = authorityTask.getPersonId();
                    Visitor visitor = this.visitorDao.findByPersonId(personId);
                    if (null != visitor && null != visitor.getTimeTemplateId()) {
                        Long timeTemplateId = visitor.getTimeTemplateId();
                        timeIndex = this.getTimeIndex(authorityTask.getDeviceCode(), timeTemplateId, timeTemplateIndexs);
                    }
                } else {
                    // ruleIds is wrapped in colons; e.g. ":12:34:" loses its first and last
                    // character and splits into ["12", "34"].
                    String[] ruleIdStrs = ruleIds.substring(1, ruleIds.length() - 1).split(":");
                    //只有门禁、梯控下发时间模板
                    if (isACSDevice || isLiftDevice) {
                        // The whole colon-wrapped string goes to getRuleInfo, which picks the most
                        // recently updated of the listed rules, so single-time mode uses one
                        // rule's time template for the door.
                        PassageRuleInfo ruleInfo = getRuleInfo(ruleIds, ruleInfoMap);
                        // Only template ids above 0 are looked up; blank or non-positive ids keep
                        // the index at 255.
                        if (ruleInfo != null && !StringUtil.isBlank(ruleInfo.getTimeTemplateId()) && Integer.parseInt(ruleInfo.getTimeTemplateId()) > 0) {
                            timeIndex = this.getTimeIndex(authorityTask.getDeviceCode(), Long.parseLong(ruleInfo.getTimeTemplateId()), timeTemplateIndexs);
                        }
                    }

                    // Holiday indices are collected for every listed rule, not just the latest
                    // one, and only on protocol-2 access-control devices; each index found joins
                    // the person's shared holiday set.
                    if (isACSDevice
                            && !StringUtil.isEmpty(supportProtocolVersion)
                            && supportProtocolVersion.equals("2")) {
                        for (String ruleId : ruleIdStrs) {
                            PassageRuleInfo ruleInfo = getRuleInfo(ruleId, ruleInfoMap);
                            if (ruleInfo != null && !StringUtil.isBlank(ruleInfo.getHolidayPlanId()) && Integer.parseInt(ruleInfo.getHolidayPlanId()) > 0) {
                                Integer holidayIndex = this.getHolidayIndex(authorityTask.getDeviceCode(), Long.parseLong(ruleInfo.getHolidayPlanId()), holidayGroupIndexs, ruleId);
                                if (holidayIndex != null) {
                                    authorityPersonInfo.getSpecialDaysSchedules().add(holidayIndex);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Falls back to {255} only when no holiday index has been gathered for this person so far.
        if (CollectionUtils.isEmpty(authorityPersonInfo.getSpecialDaysSchedules())) {
            Set<Integer> specialDaySet = new HashSet<>();
            specialDaySet.add(255);
            authorityPersonInfo.setSpecialDaysSchedules(specialDaySet);
        }
        // doorNum counts the tasks, while doors and timeSections record the channel and index for
        // each one.
        authorityPersonInfo.getDoors().add(authorityTask.getChannelSeq());
        authorityPersonInfo.setDoorNum(authorityPersonInfo.getDoorNum() + 1);
        authorityPersonInfo.getTimeSections().add(timeIndex);
    }

    /**
     * 多时间区域：在线时按每个规则组装该门的时间模板和假日组索引，离线时按单时间区域使用255
     *
     * @param authorityTask
     * @param device
     * @param authorityPersonInfo
     * @param ruleInfoMap
     * @param timeTemplateIndexs
     * @param holidayGroupIndexs
     */
    private void buildMultiTimeTemplateAndHoliday(AuthorityTask authorityTask, Device device, String supportProtocolVersion, AuthorityPersonRelation authorityPersonInfo, Map<String, PassageRuleInfo> ruleInfoMap,
                                                  Map<Long, Integer> timeTemplateIndexs, Map<Long, Integer> holidayGroupIndexs) {
        // Builds one MultiTimeSection per task, so each door keeps its own set of time and holiday
        // indices.
        String deviceCode = device.getCode();
        this.logger.debug("device:" + deviceCode + ",support multi timeTemplate and holidayPlan");
        Integer timeIndex = 255;
        boolean isOnline = device.getOnlineStatus() == 1;
        boolean isACSDevice = DeviceUtil.isACSDevice(device);
        //是否是梯控设备
        boolean isLiftDevice = DeviceUtil.isLiftControllerDevice(deviceCode);
        if (isOnline) {
            //门禁多时间区域，马上要下发到门禁设备。
            MultiTimeSection multiTimeSection = new MultiTimeSection();
            // The section is tied to this task's channel, and it is attached to the person only
            // when the device is online.
            multiTimeSection.setDoor(authorityTask.getChannelSeq());
            String ruleIds = authorityTask.getPassageRuleIds();

            if (!StringUtil.isBlank(ruleIds)) {
                // Visitor tasks take their one time template from the visitor record, and no
                // holiday index is added for them.
                if (":-1:".equals(ruleIds)) {
                    String personId = authorityTask.getPersonId();
                    Visitor visitor = this.visitorDao.findByPersonId(personId);
                    if (null != visitor && null != visitor.getTimeTemplateId()) {
                        Long timeTemplateId = visitor.getTimeTemplateId();
                        timeIndex = this.getTimeIndex(authorityTask.getDeviceCode(), timeTemplateId, timeTemplateIndexs);
                        if (null != timeIndex) {
                            if (CollectionUtils.isEmpty(multiTimeSection.getTimeSection())) {
                                Set<Integer> timeSectionSet = new HashSet<>();
                                timeSectionSet.add(timeIndex);
                                multiTimeSection.setTimeSection(timeSectionSet);
                            } else {
                                multiTimeSection.getTimeSection().add(timeIndex);
                            }
                        }
                    }
                } else {
                    // Same colon-wrapped format as in single-time mode, but here every listed rule
                    // is examined on its own.
                    String[] ruleIdStrs = ruleIds.substring(1, ruleIds.length() - 1).split(":");
                    for (String ruleId : ruleIdStrs) {
                        // Each id here is bare, without colons, so getRuleInfo looks it up
                        // directly. Example: ":12:34:" with templates that map to device indices 2
                        // and 5 gives a time section set {2, 5}.
                        PassageRuleInfo ruleInfo = getRuleInfo(ruleId, ruleInfoMap);
                        //只有门禁、梯控下发时间模板
                        if ((isACSDevice || isLiftDevice)
                                && ruleInfo != null
                                && !StringUtil.isBlank(ruleInfo.getTimeTemplateId())
                                && Integer.parseInt(ruleInfo.getTimeTemplateId()) > 0) {
                            timeIndex = this.getTimeIndex(authorityTask.getDeviceCode(), Long.parseLong(ruleInfo.getTimeTemplateId()), timeTemplateIndexs);
                            if (timeIndex != null) {
                                if (CollectionUtils.isEmpty(multiTimeSection.getTimeSection())) {
                                    Set<Integer> timeIndexSet = new HashSet<>();
                                    timeIndexSet.add(timeIndex);
                                    multiTimeSection.setTimeSection(timeIndexSet);
                                } else {
                                    multiTimeSection.getTimeSection().add(timeIndex);
                                }
                            }
                        }
                        // Holiday indices are added per rule only on protocol-2 access-control
                        // devices whose rule has a holiday plan id above 0; a null index from
                        // getHolidayIndex is left out.
                        if (isACSDevice
                                && !StringUtil.isEmpty(supportProtocolVersion)
                                && supportProtocolVersion.equals("2")
                                && ruleInfo != null
                                && !StringUtil.isBlank(ruleInfo.getHolidayPlanId())
                                && Integer.parseInt(ruleInfo.getHolidayPlanId()) > 0) {
                            //假日计划
                            ruleInfo = getRuleInfo(ruleId, ruleInfoMap);
                            if (ruleInfo != null && !StringUtil.isBlank(ruleInfo.getHolidayPlanId()) && Integer.parseInt(ruleInfo.getHolidayPlanId()) > 0) {
                                Integer holidayIndex = this.getHolidayIndex(authorityTask.getDeviceCode(), Long.parseLong(ruleInfo.getHolidayPlanId()), holidayGroupIndexs, ruleId);
                                if (holidayIndex != null) {
                                    if (CollectionUtils.isEmpty(multiTimeSection.getSpecialDaysSchedule())) {
                                        Set<Integer> specialDaySet = new HashSet<>();
                                        specialDaySet.add(holidayIndex);
                                        multiTimeSection.setSpecialDaysSchedule(specialDaySet);
                                    } else {
                                        multiTimeSection.getSpecialDaysSchedule().add(holidayIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // A door that received no holiday index gets {255}.
            if (CollectionUtils.isEmpty(multiTimeSection.getSpecialDaysSchedule())) {
                Set<Integer> specialDaySet = new HashSet<>();
                specialDaySet.add(255);
                multiTimeSection.setSpecialDaysSchedule(specialDaySet);
            }
            // Online multi-time mode fills multiTimeSections and doors but not timeSections, which
            // the first-card step then treats as 255.
            authorityPersonInfo.getMultiTimeSections().add(multiTimeSection);
            authorityPersonInfo.getDoors().add(authorityTask.getChannelSeq());
            authorityPersonInfo.setDoorNum(authorityPersonInfo.getDoorNum() + 1);
        } else { //离线时使用单时间区域，时间模板和假日组均为255
            // Offline, the person's holiday set is replaced with {255} and the door is added with
            // time section 255, the same shape as single-time mode.
            Set<Integer> specialDaySet = new HashSet<>();
            specialDaySet.add(255);
            authorityPersonInfo.setSpecialDaysSchedules(specialDaySet);
            authorityPersonInfo.getDoors().add(authorityTask.getChannelSeq());
            authorityPersonInfo.setDoorNum(authorityPersonInfo.getDoorNum() + 1);
            authorityPersonInfo.getTimeSections().add(timeIndex);
        }
    }

    /**
     * Resolves rule info by id. A colon-wrapped list such as ":12:34:" is first reduced to the
     * most recently updated rule id through PassageRuleService; a bare id is used as is.
     */
    private PassageRuleInfo getRuleInfo(String ruleIdStr, Map<String, PassageRuleInfo> ruleInfoMap) {
        if (ruleIdStr.contains(":")) { //通道对应多个规则
            String[] ruleIdStrs = ruleIdStr.substring(1, ruleIdStr.length() - 1).split(":");
            ruleIdStr = passageRuleService.getRuleIdWithLatestUpdate(Arrays.stream(ruleIdStrs).collect(Collectors.toList()));
        }
        // The per-batch map is checked before the shared cache.
        PassageRuleInfo ruleInfo = ruleInfoMap.get(ruleIdStr);
        if (ruleInfo != null) {
            return ruleInfo;
        }
        if (!StringUtil.isEmpty(ruleIdStr)) {
            ruleInfo = (PassageRuleInfo) this.ruleInfoCache.get(ruleIdStr);
        }
        // Only rules that were found are memoized; a miss returns null and is looked up in the
        // cache again on the next call.
        if (ruleInfo != null) {
            ruleInfoMap.put(ruleIdStr, ruleInfo);
        }
        return ruleInfo;
    }

    /**
     * 发送下放权限任务
     *
     * @param authorityPersonInfos
     * @param taskId
     * @param deviceCode
     * @param device
     */
    private void sendAuthorityTask(List<AuthorityPersonRelation> authorityPersonInfos, Long taskId, String deviceCode, Device device, int priorityDevTaskCount) {
        // Same fallback as in getAuthorityPersonInfos: a blank version means protocol "1".
        String supportProtocolVersion = deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.SUPPORT_PROTOCOL_VERSION);
        supportProtocolVersion = !StringUtil.isBlank(supportProtocolVersion) ? supportProtocolVersion : "1";
        //2nd
        if (!StringUtil.isEmpty(supportProtocolVersion) &&
                "2".equals(supportProtocolVersion)
                || 50 == device.getCategory()) {
            // The 2nd branch is taken for protocol "2" or for device category 50, since && binds
            // tighter than ||; e.g. protocol "1" on category 50 still comes here. Each person
            // lands in exactly one of four lists.
            List<Authority2ndUser> needIssueUserList = new ArrayList<>();
            List<String> notNeedIssueUserList = new ArrayList<>();
            //组装数据,确定哪些人需要下发,剩下的只做入库操作
            List<Authority2ndUser> notNeedIssueUserListWithOutRoomNumber = new ArrayList<>();
            List<Authority2ndUser> notNeedIssueUserListWithException = new ArrayList<>();
            for (AuthorityPersonRelation info : authorityPersonInfos) {
                Authority2ndUser authority2ndUser = null;
                try {
                    // Builds the 2nd-protocol user from the relation; if that throws, the person
                    // goes into the exception list with NET_ERROR.
                    authority2ndUser = Authority2ndUserBuilder.makeUpAuthorize2ndUser(info);
                } catch (Exception e) {
                    logger.error("Authority2ndUserBuilder makeUp error:", e);
                    authority2ndUser = new Authority2ndUser();
                    authority2ndUser.setUserId(info.getPersonId());
                    Authority2ndUserInfo userInfo = new Authority2ndUserInfo();
                    userInfo.setUserId(info.getPersonId());
                    userInfo.setErrorCode(PlatformErrorCode.NET_ERROR.getCodeStr());
                    authority2ndUser.setUserInfo(userInfo);
                    notNeedIssueUserListWithException.add(authority2ndUser);
                    continue;
                }
                // A user with user info and an empty error code is issued to the device; a user
                // with an error code or no user info is only submitted as a result.
                if (authority2ndUser != null) {
                    if ((null != authority2ndUser.getUserInfo()
                            && StringUtil.isEmpty(authority2ndUser.getUserInfo().getErrorCode()))) {
                        needIssueUserList.add(authority2ndUser);
                    } else {
                        notNeedIssueUserListWithOutRoomNumber.add(authority2ndUser);
                    }
                } else {
                    // A null user means nothing needs issuing, so the person is recorded as
                    // succeeded directly.
                    notNeedIssueUserList.add(info.getPersonId());
                }
            }

            //对不需要下发的用户做入库处理
            if (!notNeedIssueUserList.isEmpty()) {
                this.logger.debug("not need issue personIds:" + notNeedIssueUserList.toString());
                // These persons are recorded as succeeded for this task and device without
                // contacting the device, after the task statistics are updated with their count.
                AuthorityResultRelation authorityResult = new AuthorityResultRelation();
                authorityResult.setTaskId(taskId);
                authorityResult.setDeviceCode(deviceCode);
                authorityResult.setSucceedPersonIds(notNeedIssueUserList);

                //更新任务统计后直接处理结果
                authorityTaskAssistService.updateTaskAssistNeededAndIssuingCount(
                        deviceCode, 0, 0, 0,
                        notNeedIssueUserList.size(), 0,
                        0, 1, notNeedIssueUserList.size(), 1, "2nd not need issue");
                // An exception here is not caught in this method; it reaches preHandle, which
                // reports the whole batch failed.
                authorityTaskService.dealAuthorityTasksResult(authorityResult);
            }
            //有错误码或组装异常的用户不下发到设备，只提交结果
            if (!notNeedIssueUserListWithOutRoomNumber.isEmpty()) {
                // needIssueAcdg false: these users go through the request handler without being
                // issued to the device.
                AuthorityRequest<Authority2ndUser> request = new AuthorityRequest<>();
                request.setDevId(deviceCode);
                request.setUserList(notNeedIssueUserListWithOutRoomNumber);
                request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION2ND);
                request.setNeedIssueAcdg(false);
                request.setTaskId(taskId);
                authorityRequestHandler.sendAcdgTask(request);
            }
            if (!notNeedIssueUserListWithException.isEmpty()) {
                AuthorityRequest<Authority2ndUser> request = new AuthorityRequest<>();
                request.setDevId(deviceCode);
                request.setUserList(notNeedIssueUserListWithException);
                request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION2ND);
                request.setNeedIssueAcdg(false);
                request.setTaskId(taskId);
                authorityRequestHandler.sendAcdgTask(request);
            }
            //批量下发
            if (!needIssueUserList.isEmpty()) {
                // Only this request has needIssueAcdg true, so only users with clean user info
                // reach the device; it is sent after the result-only requests.
                AuthorityRequest<Authority2ndUser> request = new AuthorityRequest<>();
                request.setDevId(deviceCode);
                request.setUserList(needIssueUserList);
                request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION2ND);
                request.setNeedIssueAcdg(true);
                request.setTaskId(taskId);
                authorityRequestHandler.sendAcdgTask(request);
            }

        } else {//1st
            // Each person lands in exactly one of four lists; mainCardChangePersonIdList is extra
            // and may overlap them.
            List<String> mainCardChangePersonIdList = new ArrayList<>();
            List<Authority1stUser> needIssueCardOrFaceUserList = new ArrayList<>();
            List<Authority1stUser> notNeedIssueCardOrFaceUserList = new ArrayList<>();
            List<String> notNeedIssueUserList = new ArrayList<>();
            List<Authority1stUser> notNeedIssueUserListWithException = new ArrayList<>();
            for (AuthorityPersonRelation info : authorityPersonInfos) {
                Authority1stUser authority1stUser = null;
                try {
                    // Builds the 1st-protocol user; if that throws, the person is reported with
                    // NET_ERROR for each card.
                    authority1stUser = Authority1stUserBuilder.makeUpAuthorize1stUser(info);
                } catch (Exception e) {
                    this.logger.error("Authority1stUserBuilder makeUp error:", e);
                    authority1stUser = new Authority1stUser();
                    authority1stUser.setUserId(info.getPersonId());
                    // 组装用户信息异常时为每张卡生成失败信息，随请求提交
                    Person person = info.getPerson();
                    // Default used when the person or their card list is missing: a single
                    // "UNKNOWN#<code>" entry.
                    authority1stUser.setCardErrors("UNKNOWN#" + PlatformErrorCode.NET_ERROR.getCodeStr());
                    if (null != person) {
                        List<Card> cardList = person.getCards();
                        if (!CollectionUtils.isEmpty(cardList)) {
                            List<String> cardErrorInfo = new ArrayList<>();
                            for (Card card : cardList) {
                                cardErrorInfo.add(card.getCardNo() + "#" + PlatformErrorCode.NET_ERROR.getCodeStr());
                            }
                            // Example: cards C1 and C2 give "C1#<code>,C2#<code>", one entry per
                            // card, joined by commas.
                            authority1stUser.setCardErrors(EnhancedStringUtils.makeUp(",", cardErrorInfo));
                        }
                    }
                    notNeedIssueUserListWithException.add(authority1stUser);
                    continue;
                }
                if (authority1stUser != null) {
                    // isNeedIssueCardOrFace decides whether the user is sent to the device or only
                    // submitted as a result.
                    if (authority1stUser.isNeedIssueCardOrFace()) {
                        needIssueCardOrFaceUserList.add(authority1stUser);
                    } else {
                        notNeedIssueCardOrFaceUserList.add(authority1stUser);
                    }
                    // Only on protocol "1": when the first card entry is a delete, the person's
                    // multi-card settings on this device are issued again before any user request
                    // is sent.
                    if ("1".equals(supportProtocolVersion) && !CollectionUtils.isEmpty(authority1stUser.getCardList())
                            && authority1stUser.getCardList().get(0).getOperate() == AuthorityOperateType.DELETE.getType()) {
                        mainCardChangePersonIdList.add(info.getPersonId());
                    }
                } else {
                    notNeedIssueUserList.add(info.getPersonId());
                }
            }
            if (!mainCardChangePersonIdList.isEmpty()) {
                // Runs once for all such persons in the batch.
                this.mainCardChangeMultiCard(mainCardChangePersonIdList, deviceCode);
            }

            //以下为1st用户下发
            if (!notNeedIssueCardOrFaceUserList.isEmpty()) {
                // As in the 2nd branch, needIssueAcdg false sends these users through the handler
                // without issuing them to the device.
                AuthorityRequest<Authority1stUser> request = new AuthorityRequest<>();
                request.setDevId(deviceCode);
                request.setUserList(notNeedIssueCardOrFaceUserList);
                request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION1ST);
                request.setNeedIssueAcdg(false);
                request.setTaskId(taskId);
                authorityRequestHandler.sendAcdgTask(request);
            }
            if (!notNeedIssueUserListWithException.isEmpty()) {
                AuthorityRequest<Authority1stUser> request = new AuthorityRequest<>();
                request.setDevId(deviceCode);
                request.setUserList(notNeedIssueUserListWithException);
                request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION1ST);
                request.setNeedIssueAcdg(false);
                request.setTaskId(taskId);
                authorityRequestHandler.sendAcdgTask(request);
            }
            // The only 1st request sent with needIssueAcdg true.
            if (!needIssueCardOrFaceUserList.isEmpty()) {
                AuthorityRequest<Authority1stUser> request = new AuthorityRequest<>();
                request.setDevId(deviceCode);
                request.setUserList(needIssueCardOrFaceUserList);
                request.setMethod(ACDGMethod.USERMANAGE_AUTHORIZATION1ST);
                request.setNeedIssueAcdg(true);
                request.setTaskId(taskId);
                authorityRequestHandler.sendAcdgTask(request);
            }
            //对不需要下发的用户做处理,累加设备耗时统计中的任务数
            if (!notNeedIssueUserList.isEmpty()) {
                this.logger.debug("not need issue personIds:" + notNeedIssueUserList.toString());
                //查询设备耗时
                Cache deviceTaskCostTimeCache = CacheManager.getInstance().getCache(CacheName.DEVICE_TASK_COST_TIME_CACHE);
                // The cost-time entry is a JSON string; when none exists for the device, nothing
                // is created and only the statistics and results below are updated.
                if (deviceTaskCostTimeCache != null && deviceTaskCostTimeCache.get(deviceCode) != null) {
                    String deviceTaskCostTimeJson = (String) deviceTaskCostTimeCache.get(deviceCode);
                    DeviceTaskCostTime time = JSONObject.parseObject(deviceTaskCostTimeJson, DeviceTaskCostTime.class);
                    // Adds the skipped persons to the device's task count so that the cost
                    // statistics include them.
                    time.setTaskCount(time.getTaskCount() + notNeedIssueUserList.size());
                    // updateTime is stored in seconds, not milliseconds.
                    time.setUpdateTime(System.currentTimeMillis() / 1000);
                    deviceTaskCostTimeCache.put(deviceCode, JSONObject.toJSONString(time, new JSONWriter.Feature[0]));
                    this.logger.info("update device task cost time:" + time);
                }
                authorityTaskAssistService.updateTaskAssistNeededAndIssuingCount(
                        deviceCode, 0, 0, 0,
                        notNeedIssueUserList.size(), 0,
                        0, 1, notNeedIssueUserList.size(), 1, "1st not need issue");

                // These persons are recorded as succeeded without contacting the device.
                AuthorityResultRelation authorityResult = new AuthorityResultRelation();
                authorityResult.setTaskId(taskId);
                authorityResult.setDeviceCode(deviceCode);
                authorityResult.setSucceedPersonIds(notNeedIssueUserList);
                try {
                    // Unlike the 2nd branch, a failure here is caught: the device is released, and
                    // the finally block recounts the statistics either way.
                    authorityTaskService.dealAuthorityTasksResult(authorityResult);
                } catch (Exception e) {
                    this.logger.error(e);
                    AuthorityTaskIssueHelper.getInstance().releaseIssuingDeviceCode(deviceCode);
                } finally {
                    authorityTaskAssistService.countAndUpdateTaskAssistToCache(authorityResult.getDeviceCode());
                }
            }
        }
        // Runs after either branch has sent its requests, using the level-2 count from preHandle.
        authorityTaskAssistService.updateTaskAssistLevelToCache(deviceCode, priorityDevTaskCount);
        this.logger.info("2.add queue, taskId=" + taskId + ", deviceCode=" + deviceCode);
    }

    /**
     * 主卡变动时重新下发该设备所在通道的多卡配置
     *
     * @param mainCardChangePersonIdList
     * @param deviceCode
     */
    private void mainCardChangeMultiCard(List<String> mainCardChangePersonIdList, String deviceCode) {
        // Issues again the multi-card configs linked to the persons' groups on this device; if the
        // persons have no groups, or the groups have no multi-card configs, nothing is sent.
        List<Long> personGroupIds = personGroupService.getGroupIdListByPersonIds(mainCardChangePersonIdList);
        if (!CollectionUtils.isEmpty(personGroupIds)) {
            List<MultiCard> multiCards = multiCardService.findByPersonGroupIds(personGroupIds);
            if (!CollectionUtils.isEmpty(multiCards)) {
                List<String> multiCardChannels = new ArrayList<>();
                for (MultiCard multiCard : multiCards) {
                    // Only enabled configs (enable 1) for this device are issued again.
                    if (multiCard.getDeviceCode().equals(deviceCode) && multiCard.getEnable() == 1) {
                        String channel = multiCard.getChannelId();
                        // Each channel is sent once, even if several groups have configs on it;
                        // e.g. two configs on channel "CH1" send only the first.
                        if (multiCardChannels.contains(channel)) {
                            continue;
                        }
                        multiCardChannels.add(channel);
                        // A failed invoke is only logged; the remaining channels are still sent
                        // and the caller goes on.
                        boolean result = AccessControlACDGServiceInvoker.getInstance().invokeMultiCard(multiCard);
                        if (!result) {
                            this.logger.error("mainCardChangeMultiCard error, channel:" + multiCard.getChannelId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据首卡信息获取人员首卡可使用的门
     *
     * @param firstCardList
     * @return
     */
    private Map<String, List<Integer>> getPersonIdFirstEnterDoors(List<FirstCard> firstCardList) {
        // Maps each person id to the channel numbers of every enabled first-card config that lists
        // the person; null or empty input gives an empty map.
        Map<String, List<Integer>> personIdFirstEnterDoors = new HashMap<>(10);
        if (!CollectionUtils.isEmpty(firstCardList)) {
            for (FirstCard firstCard : firstCardList) {
                if (firstCard.getEnable() == 1 && !CollectionUtils.isEmpty(firstCard.getPersons())) {
                    for (FirstCardPerson firstCardPerson : firstCard.getPersons()) {
                        // A person on several first-card configs collects every channel,
                        // duplicates included.
                        List<Integer> firstEnterDoors = personIdFirstEnterDoors.computeIfAbsent(firstCardPerson.getPersonId(), (personId) -> new ArrayList<>());
                        firstEnterDoors.add(firstCard.getChannelSeq());
                    }
                }
            }
        }
        return personIdFirstEnterDoors;
    }

    /**
     * Resolves the device's index for a time template, memoized per batch; it never returns null.
     */
    private Integer getTimeIndex(String deviceCode, Long timeTemplateId, Map<Long, Integer> timeTemplateIndexs) {
        Integer timeIndex = timeTemplateIndexs.get(timeTemplateId);
        if (timeIndex != null) {
            return timeIndex;
        }
        // Asks the device, through AccessControlACDGServiceInvoker, for the template's position.
        timeIndex = AccessControlACDGServiceInvoker.getInstance().getDevicePosition(deviceCode, timeTemplateId);
        if (timeIndex == null) {
            // A template the device does not hold maps to 255.
            timeIndex = 255;
        }
        // 255 is memoized too, so the device is asked about a missing template only once per
        // batch.
        timeTemplateIndexs.put(timeTemplateId, timeIndex);
        return timeIndex;
    }

    /**
     * Resolves the device's index for a holiday group, memoized per batch; it returns null when
     * the device still has no index after one issue attempt.
     */
    private Integer getHolidayIndex(String deviceCode, Long holidayGroupId, Map<Long, Integer> holidayGroupIndexs, String ruleId) {
        Integer deviceIndex = holidayGroupIndexs.get(holidayGroupId);
        if (deviceIndex != null) {
            return deviceIndex;
        }
        String key;
        // Each round waits for the device's running holiday plan tasks to end, then reads
        // deviceCode$groupId from the shared cache. If the index is absent, it issues the holiday
        // plan for this rule once and checks again; a device still without an index gives null.
        for (boolean issued = false; ; issued = true) {
            //校验当前时间该设备假日组下发任务是否全部执行完毕
            while (!HolidayPlanTask.isHolidayTaskEnd(deviceCode)) {
                // The wait has no timeout, so this slot's thread stays here until HolidayPlanTask
                // reports that the device's holiday tasks are done.
                try {
                    this.logger.info("issue holidayPlan not finished,DeviceCode=" + deviceCode);
                    Thread.sleep(10L);
                } catch (Exception e) {
                    this.logger.error(e);
                }
            }
            // Example: device "D1" and group 7 give the key "D1$7".
            key = deviceCode + "$" + holidayGroupId;
            deviceIndex = (Integer) this.holidayGroupIdIndexCache.get(key);
            // Leaves after a hit, or after the second read that follows the single issue attempt.
            if (deviceIndex != null || issued) {
                break;
            }
            this.logger.info("deviceCode:" + deviceCode + ",ruleId:" + ruleId + ",start issue holidayPlan");
            // Issues the holiday plan for this rule only, at the current time; the next round
            // waits for it to finish before reading again.
            this.holidayGroupService.processHolidayGroup(System.currentTimeMillis(), Collections.singletonList(ruleId));
        }
        // Reads the cache once more after the loop to get the value that is memoized below.
        key = deviceCode + "$" + holidayGroupId;
        deviceIndex = (Integer) this.holidayGroupIdIndexCache.get(key);
        // Only indices that were found are memoized, so a null result is looked up again, with its
        // wait and issue attempt, for the next rule that names the same group.
        if (deviceIndex != null) {
            holidayGroupIndexs.put(holidayGroupId, deviceIndex);
        }
        return deviceIndex;
    }

    /**
     * Each call counts one more empty fetch round; e.g. with the default of 20, the 20th
     * consecutive call and every call after it clear HAS_TASK_ISSUING_FLAG.
     */
    public static void incrementNoTaskCount() {
        int count = GET_NO_TASK_COUNT.incrementAndGet();
        if (count >= GET_NO_TASK_MAX_COUNT) {
            HAS_TASK_ISSUING_FLAG = false;
        }
    }

    /**
     * Marks that tasks were found: the empty-round count restarts at 0 and the producer switches
     * to its 100 ms poll.
     */
    public static void resetForHasTask() {
        GET_NO_TASK_COUNT.set(0);
        HAS_TASK_ISSUING_FLAG = true;
    }

}
