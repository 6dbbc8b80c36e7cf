/*
 * Receives device replies to batched access-authority pushes, matches each reply to the request
 * still waiting for it, and turns the per-person outcome into a result that the task service
 * stores. add routes each reply by numeric device code into one of fifteen blocking queues, and
 * init starts one worker per queue, so replies from the same device are handled in order by a
 * single thread. The worker checks that the reply batch holds the same users as the pending
 * request, removes that request, and passes the pair to the first- or second-generation handler.
 * Each handler builds failure records, success ids and door-weighted subtask counts, and updates
 * the task-assist and cost-time caches. Two public helpers update a passage task's progress and
 * failure flag, one for a finished task and one for a task whose subtasks are still in flight.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.response;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.IssueErrorCode;
import com.lanlavo.common.constants.PlatformErrorCode;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.constants.DevicePropertyEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.domain.PublicPasswordRecno;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.obms.device.dao.AccessControlChannelDao;
import com.lanlavo.obms.device.service.DeviceService;
import com.lanlavo.obms.interfaces.costants.ACDGMethod;
import com.lanlavo.obms.interfaces.request.accesscontrol.publicpassword.PublicPasswordParam;
import com.lanlavo.obms.passagerule.domain.PassageTaskInfo;
import com.lanlavo.obms.passagerule.mapper.PassageTaskMapper;
import com.lanlavo.obms.passagerule.service.PassageTaskService;
import com.lanlavo.obms.restapi.api.v1s1.access.bean.DeviceTaskCostTime;
import com.lanlavo.obms.restapi.api.v1s1.acs.personmanage.service.PersonManageService;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityResultRelation;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserFace;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserFace;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserFingerPrint;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserHandPrint;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.AuthorityRequest;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.AuthorityResponse;
import com.lanlavo.obms.restapi.api.v1s1.authority.request.AuthorityRequestHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskAssistService;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.authority.util.AuthorityTaskIssueHelper;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.review.dao.AcAcsAuthorityReviewAnomalyMapper;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * One instance owns all queues and worker threads; different workers run the handler methods at
 * the same time for different devices while sharing the injected services and the device cache.
 */
@Component
public class AuthorityResponseHandler {

    private EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private AuthorityRequestHandler authorityRequestHandler;
    @Resource
    private AuthorityTaskService authorityTaskService;
    @Resource
    private DeviceService deviceService;
    @Resource
    private PersonService personService;
    @Resource
    private PassageTaskMapper passageTaskMapper;
    @Resource
    private AccessControlChannelDao accessControlChannelDao;
    @Resource
    private DeviceCacheService deviceCacheService;
    @Resource
    private PersonManageService personManageService;
    @Resource
    private AcAcsAuthorityReviewAnomalyMapper acAcsAuthorityReviewAnomalyMapper;
    @Resource
    private AuthorityTaskAssistService authorityTaskAssistService;
    @Resource
    private PassageTaskService passageTaskService;

    /**
     * Created fresh by init together with the per-device reply queues.
     */
    private LinkedBlockingQueue<AuthorityFailureRecord> failureRecordsQueue;
    /**
     * One queue per worker thread; the queue at index i is drained only by the thread that init
     * started for i. The field stays null until init runs, so add only logs an error and drops the
     * reply before that.
     */
    private List<LinkedBlockingQueue<AuthorityResponse<?>>> queues;
    private Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
    /**
     * Device cache keyed by device code; the handlers use containKey as a fast existence check
     * before falling back to the database, and read DeviceInfo from it for the video-intercom
     * category test.
     */
    private Cache deviceCache = CacheManager.getInstance().getCache(CacheName.Devices);
    /**
     * Sets both the number of queues and worker threads and the modulus used in add; changing it
     * changes which queue each device code lands on.
     */
    private static int ACDG_TASK_RESULT_DEAL_THREAD_COUNT = 15;

    /**
     * Must run once before any call to add: it builds the queues and submits one endless consumer
     * per queue to the shared response pool, so replies can be routed and drained.
     */
    public void init() {
        failureRecordsQueue = new LinkedBlockingQueue<>();
        queues = new ArrayList<>();
        for (int i = 0; i < ACDG_TASK_RESULT_DEAL_THREAD_COUNT; i++) {
            LinkedBlockingQueue<AuthorityResponse<?>> queue = new LinkedBlockingQueue<>();
            queues.add(queue);
            // Copied into a local so each lambda captures a fixed index, since the loop variable i
            // is not effectively final.
            int index = i;
            // handleAuthorizeResponse loops forever, so each submitted task holds its pool thread
            // for good.
            ThreadPoolUtils.DEAL_AUTHORITY_RESPONSE_POOL.execute(() -> {
                logger.info("AuthorityResponseHandler handleAuthorizeResponse");
                handleAuthorizeResponse(index);
            });
        }
        logger.info("AuthorityResponseHandler init");
    }

    /**
     * Routes a reply to queue number devId mod 15, so every reply from one device goes to the same
     * single-threaded queue and is handled in arrival order. Example: devId "37" gives 37 % 15 =
     * 7. A null response is ignored. A non-numeric devId, a negative code (its remainder is below
     * zero, so get throws) or a call before init fails inside the try, and the reply is only
     * logged and dropped.
     */
    public void add(AuthorityResponse<?> response) {
        try {
            if (response != null) {
                int deviceCode = Integer.parseInt(response.getDevId());
                int remainder = deviceCode % ACDG_TASK_RESULT_DEAL_THREAD_COUNT;
                queues.get(remainder).add(response);
            }
        } catch (Exception e) {
            logger.error("add to queue error, response = " + response, e);
        }
    }

    /**
     * Worker loop for one queue: it blocks on take, validates the reply, pairs it with its pending
     * request by device code and task id, dispatches on the method string and hands any result to
     * the task service. Every exception, including an interrupt during take, is logged and the
     * loop goes on; it never exits. The 1 ms sleep in finally runs after every iteration,
     * including the ones ended by continue.
     */
    private void handleAuthorizeResponse(int index) {
        while (true){
            AuthorityResponse<?> authorizeResponse = null;
            AuthorityRequest<?> authorizeRequest = null;
            try {
                /*handle authority issue response*/
                if(queues!=null&&queues.size()>=index+1) {
                    logger.debug("queues index:" + index + ",current size:" + queues.get(index).size());
                    // Blocks until a reply arrives for a device whose code maps to this queue.
                    authorizeResponse = queues.get(index).take();
                    logger.info("start handle batch authority response");
                    // Replies without a device id, a task id or users are dropped before any
                    // pending request is touched, so the matching request keeps waiting.
                    if (authorizeResponse.getDevId() == null || authorizeResponse.getTaskId() == null ||
                            CollectionUtils.isEmpty(authorizeResponse.getUserList())) {
                        logger.error("authorizeResponse error, response = " + JSON.toJSONString(authorizeResponse));
                        continue;
                    }
                    logger.debug("response info:" + JSON.toJSONString(authorizeResponse));
                    AuthorityResultRelation authorityResult = null;
                    // A method that is neither first- nor second-generation leaves authorityResult
                    // null, so nothing is stored and the pending request is not removed.
                    if (ACDGMethod.USERMANAGE_AUTHORIZATION1ST.getMethod().equals(authorizeResponse.getMethod())) {
                        List<Authority1stUser> responseAuthority1stUsers = authorizeResponse.getUserList();
                        List<String> responseAuthority1stUserIds = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(responseAuthority1stUsers)) {
                            responseAuthority1stUserIds = responseAuthority1stUsers.stream().map(Authority1stUser::getUserId).collect(Collectors.toList());
                        }
                        // Only reads the pending request; removal happens further down, after the
                        // user batch has been checked against it.
                        AuthorityRequest<Authority1stUser> requestAuthority = authorityRequestHandler.getWaitAcdgRespTaskWith1st(authorizeResponse.getDevId(), authorizeResponse.getTaskId());
                        if (requestAuthority == null) {
                            logger.error("authorizeRequest not exist, throw authorizeResponse, task=" + JSON.toJSONString(authorizeResponse));
                            continue;
                        }
                        List<Authority1stUser> requestAuthority1stUsers = requestAuthority.getUserList();
                        List<String> requestAuthority1stUserIds = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(requestAuthority1stUsers)) {
                            requestAuthority1stUserIds = requestAuthority1stUsers.stream().map(Authority1stUser::getUserId).collect(Collectors.toList());
                        }
                        // The batch is accepted only if the reply is non-empty, has as many user
                        // ids as the request and contains every requested id. Example: a request
                        // [a,b] with reply [b,a] passes, while reply [a,a] fails on containsAll. A
                        // rejected reply is discarded and the request stays pending for a later
                        // reply.
                        if (CollectionUtils.isEmpty(responseAuthority1stUserIds) || responseAuthority1stUserIds.size() != requestAuthority1stUserIds.size() || !responseAuthority1stUserIds.containsAll(requestAuthority1stUserIds)) {
                            logger.info("responseUserList size:" + responseAuthority1stUserIds.size());
                            logger.info("requestUserList size:" + requestAuthority1stUserIds.size());
                            logger.error("response error:response batch not consistent with request,throw response batch");
                            continue;
                        }
                        // Removal comes after the check, so a mismatched reply never consumes the
                        // request; a null here means the entry was already gone when removal ran,
                        // and the reply is dropped.
                        authorizeRequest = authorityRequestHandler.removeWaitAcdgRespTask(authorizeResponse.getDevId(), authorizeResponse.getTaskId());
                        if (authorizeRequest == null) {
                            logger.error("authorizeRequest not exist, throw authorizeResponse, task=" + JSON.toJSONString(authorizeResponse));
                            continue;
                        }
                        logger.info("5.take response, taskId=" + authorizeRequest.getTaskId() + ", deviceCode=" + authorizeRequest.getDevId());
                        // The unchecked casts rely on the method string matching the user type
                        // that both lists carry.
                        authorityResult = handleAuthorize1stResponse((AuthorityResponse<Authority1stUser>) authorizeResponse, (AuthorityRequest<Authority1stUser>) authorizeRequest);
                    } else if (ACDGMethod.USERMANAGE_AUTHORIZATION2ND.getMethod().equals(authorizeResponse.getMethod())) {
                        // Same matching, checking and removal steps as the first-generation
                        // branch, using the second-generation user type and pending lookup.
                        List<Authority2ndUser> responseAuthority2ndUsers = authorizeResponse.getUserList();
                        List<String> responseAuthority2ndUserIds = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(responseAuthority2ndUsers)) {
                            responseAuthority2ndUserIds = responseAuthority2ndUsers.stream().map(Authority2ndUser::getUserId).collect(Collectors.toList());
                        }
                        AuthorityRequest<Authority2ndUser> requestAuthority = authorityRequestHandler.getWaitAcdgRespTaskWith2nd(authorizeResponse.getDevId(), authorizeResponse.getTaskId());
                        if (requestAuthority == null) {
                            logger.error("authorizeRequest not exist, throw authorizeResponse, task=" + JSON.toJSONString(authorizeResponse));
                            continue;
                        }
                        List<Authority2ndUser> requestAuthority2ndUsers = requestAuthority.getUserList();
                        List<String> requestAuthority2ndUserIds = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(requestAuthority2ndUsers)) {
                            requestAuthority2ndUserIds = requestAuthority2ndUsers.stream().map(Authority2ndUser::getUserId).collect(Collectors.toList());
                        }
                        if (CollectionUtils.isEmpty(responseAuthority2ndUserIds) || responseAuthority2ndUserIds.size() != requestAuthority2ndUserIds.size() || !responseAuthority2ndUserIds.containsAll(requestAuthority2ndUserIds)) {
                            logger.info("responseUserList size:" + responseAuthority2ndUserIds.size());
                            logger.info("requestUserList size:" + requestAuthority2ndUserIds.size());
                            logger.error("response error:response batch not consistent with request,throw response batch");
                            continue;
                        }
                        authorizeRequest = authorityRequestHandler.removeWaitAcdgRespTask(authorizeResponse.getDevId(), authorizeResponse.getTaskId());
                        if (authorizeRequest == null) {
                            logger.error("authorizeRequest not exist, throw authorizeResponse, task=" + JSON.toJSONString(authorizeResponse));
                            continue;
                        }
                        logger.info("5.take response, taskId=" + authorizeRequest.getTaskId() + ", deviceCode=" + authorizeRequest.getDevId());
                        authorityResult = handleAuthorize2ndResponse((AuthorityResponse<Authority2ndUser>) authorizeResponse, (AuthorityRequest<Authority2ndUser>) authorizeRequest);
                    }
                    // A null result, from an unknown method or from a second-generation handler
                    // that hit an exception, skips storing.
                    if (authorityResult != null) {
                        try {
                            // If storing the result throws, the device's issuing device code is
                            // released through the issue helper; in every case the finally block
                            // recounts the device's task-assist counters into the cache.
                            authorityTaskService.dealAuthorityTasksResult(authorityResult);
                        } catch (Exception e) {
                            logger.error(e);
                            AuthorityTaskIssueHelper.getInstance().releaseIssuingDeviceCode(authorityResult.getDeviceCode());
                        }finally {
                            authorityTaskAssistService.countAndUpdateTaskAssistToCache(authorityResult.getDeviceCode());
                        }
                    }
                    // authorizeRequest is non-null only when a pending request was actually
                    // removed in this iteration.
                    if (authorizeRequest != null) {
                        logger.info("6.save response, taskId=" + authorizeRequest.getTaskId() + ", deviceCode=" + authorizeRequest.getDevId());
                    }
                    logger.info("end handle batch authority response");
                }
            } catch (Exception e) {
                // Includes the reply as JSON when one was taken; an exception from take itself
                // logs an empty reply.
                logger.error(String.format("%s: %s", "handle authorizeResponse error, response= ", authorizeResponse != null ? JSON.toJSONString(authorizeResponse) : ""), e);
            }finally {
                try {
                    // Short pause between iterations; an interrupt here is logged and the loop
                    // continues.
                    Thread.sleep(1);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * Builds the outcome of a first-generation reply. For each user it collects card, combination
     * password, fingerprint, face and unlocking-password error codes, files an
     * AuthorityFailureRecord keyed by person id when any code is set, and otherwise records the
     * person as succeeded. It also sums door-weighted subtask counts and feeds them to the
     * cost-time cache and the task-assist counters. Person data is loaded from personService one
     * id at a time, and the unlocking-password record numbers to add or delete are returned in the
     * result.
     */
    private AuthorityResultRelation handleAuthorize1stResponse(AuthorityResponse<Authority1stUser> authorize1stResponse, AuthorityRequest<Authority1stUser> authorize1stRequest) {
        Long taskId = authorize1stRequest.getTaskId();
        String deviceCode = authorize1stRequest.getDevId();
        // A person lands in exactly one of succeedPersonIds or failurePersonRecords per loop
        // iteration.
        List<String> succeedPersonIds = new ArrayList<>();
        Map<String, AuthorityFailureRecord> failurePersonRecords = new HashMap<>();
        // Unlocking-password record numbers to add, and the ids of persons whose record number
        // should be removed, both taken from the request user's unlockingPwd.
        List<PublicPasswordRecno> addUnlockingPwdRecNos = new ArrayList<>();
        List<String> delUnlockingPwdRecNoPersonIds = new ArrayList<>();

        // Existence is checked in the cache first and then in the database. When the device is
        // gone, nobody gets a failure record and everyone counts as succeeded, while a failed
        // unlocking password that has a record number is queued for deletion instead of being
        // reported.
        boolean isDeviceExist = deviceCache.containKey(deviceCode);
        if (!isDeviceExist) {
            isDeviceExist = deviceService.getByDeviceCode(deviceCode) != null;
        }

        List<Authority1stUser> responseUserList = authorize1stResponse.getUserList();
        // A non-null reply-wide auto-create error replaces the per-credential device results for
        // every user in the batch.
        IssueErrorCode autoCreateErrorCode = authorize1stResponse.getAutoCreateErrorCode();
        List<Authority1stUser> requestUserList = authorize1stRequest.getUserList();
        // Batch-wide subtask counters, each user weighted by its number of doors.
        int subTaskCount = 0;
        int subSuccessTaskCount = 0;
        int subFailedTaskCount = 0;
        for (int i = 0; i < responseUserList.size(); i++) {
            Authority1stUser responseUser = responseUserList.get(i);
            // Request and response users are paired by id, not by position. The batch check in the
            // worker only guarantees equal length and that every requested id appears somewhere in
            // the response.
            Authority1stUser requestUser = requestUserList.stream().filter(u -> StringUtils.equals(u.getUserId(), responseUser.getUserId())).findFirst().orElse(requestUserList.get(i));
            // The person id always comes from the request user, even when the lookup above fell
            // back to position i; orElse evaluates requestUserList.get(i) on every iteration,
            // which stays in range because both lists have equal length.
            String personId = requestUser.getUserId();
            // Looked up once per user; a null person means the auto-create branches below record
            // no errors for that user.
            Person person = personService.findByPersonId(personId);

            String cardErrorsInfo = null;
            String combinationPwdErrorInfo = null;
            String fingerprintErrorInfo = null;

            boolean hasIssueCardError = false;
            boolean hasIssueCombinationPwdError = false;
            boolean hasIssueFingerprintError = false;
            boolean hasIssueFaceError = false;
            // The code for a room not set on a VTO device, reused below when a video-intercom
            // device receives a person without a SIP id.
            String notSipIdError = IssueErrorCode.NOT_SET_ROOM_VTO_DEVICE.getPlatformErrorCode().getCodeStr();
            // With an auto-create error, every card stored on the person is reported as
            // "cardNo#code" with that code, whatever the device said about individual cards.
            if (autoCreateErrorCode != null) {
                if (person != null) {
                    if (!CollectionUtils.isEmpty(person.getCards())) {
                        hasIssueCardError = true;
                        List<String> cardErrorInfo = new ArrayList<>();
                        for (int j = 0; j < person.getCards().size(); j++) {
                            Card card = person.getCards().get(j);
                            cardErrorInfo.add(card.getCardNo() + "#" + autoCreateErrorCode.getPlatformErrorCode().getCodeStr());
                        }
                        if (!CollectionUtils.isEmpty(cardErrorInfo)) {
                            cardErrorsInfo = EnhancedStringUtils.makeUp(",", cardErrorInfo);
                        }
                    }
                }
            }else if (!StringUtils.isEmpty(requestUser.getCardErrors())) {
                hasIssueCardError = true;
                cardErrorsInfo = requestUser.getCardErrors();
            } else {
                // Otherwise cards are compared by position j. A failed card also marks the
                // combination password as failed when the requested card carried a password, and
                // the fingerprint as failed when the reply card reports any fingerprints; for
                // those two the last failing card's code wins.
                List<Authority1stUserCard> responseCardList = responseUser.getCardList();
                List<Authority1stUserCard> requestCardList = requestUser.getCardList();
                if (!CollectionUtils.isEmpty(responseCardList) && !CollectionUtils.isEmpty(requestCardList)) {
                    List<String> cardErrorInfo = new ArrayList<>();
                    for (int j = 0; j < responseCardList.size(); j++) {
                        Authority1stUserCard responseCard = responseCardList.get(j);
                        Authority1stUserCard requestCard = requestCardList.get(j);
                        if (responseCard != null && requestCard != null && !responseCard.isResult()) {
                            hasIssueCardError = true;
                            // autoCreateErrorCode is null in this branch, so the code comes from
                            // mapping the card's device error code.
                            String cardError = autoCreateErrorCode != null ?
                                    autoCreateErrorCode.getPlatformErrorCode().getCodeStr() : IssueErrorCode.getPlatformErrorCodeByErrorCode(responseCard.getErrorCode(), null);
                            cardErrorInfo.add(responseCard.getCardNo() + "#" + cardError);

                            if (!StringUtils.isEmpty(requestCard.getPassWord())) {
                                hasIssueCombinationPwdError = true;
                                combinationPwdErrorInfo = cardError;
                            }

                            if (responseCard.getFingerPrintNum() > 0) {
                                hasIssueFingerprintError = true;
                                fingerprintErrorInfo = cardError;
                            }
                        }
                    }
                    // Passes the "cardNo#code" entries to makeUp with a comma separator;
                    // cardErrorsInfo stays null when no card failed.
                    if (!CollectionUtils.isEmpty(cardErrorInfo)) {
                        cardErrorsInfo = EnhancedStringUtils.makeUp(",", cardErrorInfo);
                    }
                }
            }

            // Combination password: auto-create marks it failed only if the person has one stored,
            // otherwise a preset error code on the request user is used. Either can overwrite the
            // value set from a failed card above.
            if (autoCreateErrorCode != null) {
                if (person != null && !StringUtil.isEmpty(person.getCombinationPassword())) {
                    hasIssueCombinationPwdError = true;
                    combinationPwdErrorInfo = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                }
            } else if (!StringUtils.isEmpty(requestUser.getCombinationPasswordErrorCode())) {
                hasIssueCombinationPwdError = true;
                combinationPwdErrorInfo = requestUser.getCombinationPasswordErrorCode();
            }

            // Fingerprints follow the same two rules, keyed on the person's stored fingerprints or
            // the request user's preset code.
            if (autoCreateErrorCode != null) {
                if (person != null && !CollectionUtils.isEmpty(person.getFingerprints())) {
                    hasIssueFingerprintError = true;
                    fingerprintErrorInfo = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                }
            } else if (!StringUtils.isEmpty(requestUser.getFingerprintErrorCode())) {
                hasIssueFingerprintError = true;
                fingerprintErrorInfo = requestUser.getFingerprintErrorCode();
            }

            String faceErrorInfo = null;
            // Face: the auto-create code when the person has face pictures, else the request
            // user's preset code, else the device result for the face pair.
            if (autoCreateErrorCode != null) {
                if (person != null && !CollectionUtils.isEmpty(person.getFacePictures())) {
                    hasIssueFaceError = true;
                    faceErrorInfo = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                }
            } else if (!StringUtils.isEmpty(requestUser.getFaceErrorCode())) {
                hasIssueFaceError = true;
                faceErrorInfo = requestUser.getFaceErrorCode();
            } else {
                Authority1stUserFace responseFace = responseUser.getFace();
                Authority1stUserFace requestFace = requestUser.getFace();
                if (responseFace != null && requestFace != null && !responseFace.isResult()) {
                    hasIssueFaceError = true;
                    faceErrorInfo = autoCreateErrorCode != null ? autoCreateErrorCode.getPlatformErrorCode().getCodeStr()
                            : IssueErrorCode.getPlatformErrorCodeByErrorCode(responseFace.getErrorCode(), null);
                }
            }
            // Only when no credential failed: a video-intercom device plus a person without a SIP
            // id gets the no-room code on every credential type the person holds. The has-flags
            // stay false but the info strings are set, so the check below still files a failure
            // record when the device exists. A person with none of these credentials is
            // unaffected.
            if (!hasIssueCardError && !hasIssueCombinationPwdError && !hasIssueFingerprintError && !hasIssueFaceError) {
                // Read from the cache only; a device found only in the database skips this rule.
                DeviceInfo device = (DeviceInfo) deviceCache.get(deviceCode);
                if (device != null
                        && DeviceCategory.VIDEOINTERCOM_DEVICE.getCategory().intValue() == device.getCategory().intValue()
                        && person != null && StringUtil.isBlank(person.getSipId())) {
                    if (!StringUtils.isEmpty(person.getCombinationPassword())) {
                        combinationPwdErrorInfo = notSipIdError;
                    }
                    if (!CollectionUtils.isEmpty(person.getCards())) {
                        List<String> cardErrorInfo = new ArrayList<>();
                        for (Card card : person.getCards()) {
                            cardErrorInfo.add(card.getCardNo() + "#" + notSipIdError);
                        }
                        if (!CollectionUtils.isEmpty(cardErrorInfo)) {
                            cardErrorsInfo = EnhancedStringUtils.makeUp(",", cardErrorInfo);
                        }
                    }
                    if (!CollectionUtils.isEmpty(person.getFingerprints())) {
                        fingerprintErrorInfo = notSipIdError;
                    }
                    if (!CollectionUtils.isEmpty(person.getFacePictures())) {
                        faceErrorInfo = notSipIdError;
                    }
                }
            }
            // The unlocking-password outcome is read from the request user, not from the reply.
            String unlockingPwdErrorInfo = null;
            PublicPasswordParam unlockingPwd = requestUser.getUnlockingPwd();
            if (unlockingPwd != null) {
                // On success, a DELETE status schedules removal of the person's record number, and
                // an ADD status with a record number creates a new PublicPasswordRecno for this
                // device; other statuses record nothing.
                if (unlockingPwd.isResult()) {
                    if (unlockingPwd.getStatus() == AuthorityOperateType.DELETE.getType()) {
                        delUnlockingPwdRecNoPersonIds.add(personId);
                    } else if (unlockingPwd.getStatus() == AuthorityOperateType.ADD.getType() && unlockingPwd.getRecNo() != null) {
                        PublicPasswordRecno unlockingPwdRecNo = new PublicPasswordRecno(personId, deviceCode, unlockingPwd.getRecNo(), 3);
                        addUnlockingPwdRecNos.add(unlockingPwdRecNo);
                    }
                } else {
                    // On failure the mapped error is reported only while the device exists; for a
                    // removed device the stored record number is queued for deletion, and nothing
                    // happens when there is none.
                    if (isDeviceExist) {
                        unlockingPwdErrorInfo = IssueErrorCode.getPlatformErrorCodeByErrorCode(unlockingPwd.getErrorCode(), null);
                    } else {
                        if (unlockingPwd.getRecNo() != null) {
                            delUnlockingPwdRecNoPersonIds.add(personId);
                        }
                    }
                }
            }
            boolean successFlag = true;
            // Any non-null error string makes the person a failure, but only on an existing
            // device. The map keeps one record per person id, so a duplicate id in the batch
            // overwrites the earlier record, while two successes add the id twice to
            // succeedPersonIds.
            if (isDeviceExist && (cardErrorsInfo != null || combinationPwdErrorInfo != null || fingerprintErrorInfo != null || faceErrorInfo != null || unlockingPwdErrorInfo != null)) {
                AuthorityFailureRecord failurePersonRecord = new AuthorityFailureRecord();
                failurePersonRecord.setPersonId(personId);
                failurePersonRecord.setDeviceCode(deviceCode);
                failurePersonRecord.setCardErrors(cardErrorsInfo);
                failurePersonRecord.setCombinationPasswordErrorCode(combinationPwdErrorInfo);
                failurePersonRecord.setFingerprintErrorCode(fingerprintErrorInfo);
                failurePersonRecord.setFaceErrorCode(faceErrorInfo);
                failurePersonRecord.setUnlockingPasswordErrorCode(unlockingPwdErrorInfo);

                failurePersonRecords.put(personId, failurePersonRecord);
            } else {
                succeedPersonIds.add(personId);
            }

            // record subTaskCount from the first requested card
            List<Authority1stUserCard> cardList = requestUser.getCardList();
            // doorNum is this user's subtask weight: the first card's doorNum if positive,
            // otherwise 2 on a video-intercom device and 1 elsewhere; a user without cards weighs
            // 0. Example: three users whose first cards have doorNum 0 on an intercom give
            // subTaskCount 6.
            int doorNum = 0;
            Authority1stUserCard card = null;
            if (!CollectionUtils.isEmpty(cardList)) {
                card = cardList.get(0);
                if (card.getDoorNum() > 0) {
                    doorNum += card.getDoorNum();
                } else {
                    // The category comes from the device property cache as a string and is
                    // compared with the intercom category's string form; a blank value counts as
                    // one door.
                    String deviceCategory = deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.DEVICE_CATEGORY);
                    if (!StringUtils.isBlank(deviceCategory) && deviceCategory.equals(String.valueOf(DeviceCategory.VIDEOINTERCOM_DEVICE.getCategory()))) {
                        doorNum += 2;
                    } else {
                        doorNum++;
                    }
                }
            }
            subTaskCount += doorNum;
            // A user without cards adds nothing to the success or failure counters; otherwise the
            // split uses the first card's user id looked up in the failure map.
            if (card != null) {
                if (failurePersonRecords.containsKey(card.getUserId())) {
                    subFailedTaskCount += doorNum;
                } else {
                    subSuccessTaskCount += doorNum;
                }
            }
        }

        // The cost-time entry is a JSON string per device and is only bumped when one already
        // exists, so no entry is created here; updateTime is stored in seconds.
        Cache deviceTaskCostTimeCache = CacheManager.getInstance().getCache(CacheName.DEVICE_TASK_COST_TIME_CACHE);
        if (deviceTaskCostTimeCache != null) {
            if (deviceTaskCostTimeCache.get(deviceCode) != null) {
                // taskCount accumulates the door-weighted subtask totals of every batch handled
                // for this device.
                DeviceTaskCostTime time = JSONObject.parseObject((String) deviceTaskCostTimeCache.get(deviceCode), DeviceTaskCostTime.class);
                time.setTaskCount(time.getTaskCount() + subTaskCount);
                time.setUpdateTime(System.currentTimeMillis() / 1000);
                deviceTaskCostTimeCache.put(deviceCode, JSONObject.toJSONString(time));
                logger.info("update device task cost time:" + time);
            }
        }
        // Reports this batch's subtask total together with its failed and succeeded counts to the
        // task-assist service, labelled "1st response".
        authorityTaskAssistService.updateTaskAssistNeededAndIssuingCount(deviceCode, 0, 0, 0, subTaskCount, 1, subFailedTaskCount, 1, subSuccessTaskCount, 1,
                "1st response");
        // The result carries the task id, the device code and all four collections built above;
        // the worker passes it to dealAuthorityTasksResult.
        AuthorityResultRelation authorityResult = new AuthorityResultRelation();
        authorityResult.setTaskId(taskId);
        authorityResult.setDeviceCode(deviceCode);
        authorityResult.setSucceedPersonIds(succeedPersonIds);
        authorityResult.setFailurePersonRecords(failurePersonRecords);
        authorityResult.setAddUnlockingPwdRecNos(addUnlockingPwdRecNos);
        authorityResult.setDelUnlockingPwdRecNoPersonIds(delUnlockingPwdRecNoPersonIds);
        return authorityResult;
    }

    /**
     * Second-generation counterpart: each user has separate results for basic info, cards,
     * fingerprint, palm vein and face, insert-limit errors are tracked across the batch, and
     * subtask weights come from channel counts. Persons are loaded in one batch instead of one
     * query per user. After counting, successful users whose info operate is 0 have their pending
     * person-manage records deleted. Any exception ends the whole batch as the catch block
     * describes.
     */
    private AuthorityResultRelation handleAuthorize2ndResponse(AuthorityResponse<Authority2ndUser> authorize2ndResponse, AuthorityRequest<Authority2ndUser> authorize2ndRequest) {
        try {
            logger.debug("start handle 2nd authority response");
            Long taskId = authorize2ndRequest.getTaskId();
            // The count only decides whether a log line notes that the task comes from a passage
            // task; processing is the same either way.
            int result = passageTaskMapper.isTaskIdInPassageTask(taskId);
            if (result > 0) {
                logger.info("taskId:" + taskId + " ,source from passage task !");
            }
            String deviceCode = authorize2ndRequest.getDevId();
            List<String> succeedPersonIds = new ArrayList<>();
            Map<String, AuthorityFailureRecord> failurePersonRecords = new HashMap<>();
            boolean isDeviceExist = deviceCache.containKey(deviceCode);
            if (!isDeviceExist) {
                isDeviceExist = deviceService.getByDeviceCode(deviceCode) != null;
            }
            List<Authority2ndUser> responseUserList = authorize2ndResponse.getUserList();
            List<Authority2ndUser> requestUserList = authorize2ndRequest.getUserList();
            IssueErrorCode autoCreateErrorCode = authorize2ndResponse.getAutoCreateErrorCode();
            int subTaskCount = 0;
            int subSuccessCount = 0;
            int subFailedCount = 0;

            // One query for all requested ids; the result is grouped by person id and only the
            // first person per id is used later.
            List<Person> personList = personService.findPersonInfoByIdsWithAuthority(
                    requestUserList.stream().map(Authority2ndUser::getUserId).collect(Collectors.toList()), 1, null, false);

            Map<String, List<Person>> personMap = new HashMap<>(100);
            if (!CollectionUtils.isEmpty(personList)) {
                personMap = personList.stream().collect(Collectors.groupingBy(Person::getPersonId));
            }
            acAcsAuthorityReviewAnomalyMapper.getAllTaskIds();
            // Per-batch flags, one per credential type: once any user's error maps to the
            // insert-limit code, later plain network errors of that type in this batch are
            // reported as insert-limit too. Example: user 1's card fails with the insert-limit
            // code and user 2's card with the network-error code, so user 2 is recorded with the
            // insert-limit code. Users before the first insert-limit error are not rewritten, and
            // palm vein has no such flag.
            boolean userInsertLimit = false;
            boolean cardInsertLimit = false;
            boolean faceInsertLimit = false;
            boolean fingerInsertLimit = false;
            for (int i = 0; i < responseUserList.size(); i++) {
                Authority2ndUser responseUser = responseUserList.get(i);
                Authority2ndUser requestUser = requestUserList.stream().filter(u -> StringUtils.equals(u.getUserId(), responseUser.getUserId())).findFirst().orElse(requestUserList.get(i));
                String personId = requestUser.getUserId();

                String userErrorInfo = null;
                String combinationPwdErrorInfo = null;

                // 1.person basic info
                Authority2ndUserInfo responseUserInfo = responseUser.getUserInfo();
                Authority2ndUserInfo requestUserInfo = requestUser.getUserInfo();
                boolean isIssueVtoWithoutRoomNumber = false;
                boolean hasIssueUserError = false;
                String notSipIdError = IssueErrorCode.NOT_SET_ROOM_VTO_DEVICE.getPlatformErrorCode().getCodeStr();
                // A user-info failure maps both the current and the old device error code unless a
                // reply-wide auto-create code overrides it; when the request user carried a
                // password, the combination password gets the same code.
                if (responseUserInfo != null && requestUserInfo != null && !responseUserInfo.isResult()) {
                    hasIssueUserError = true;
                    userErrorInfo = autoCreateErrorCode != null ? autoCreateErrorCode.getPlatformErrorCode().getCodeStr()
                            : IssueErrorCode.getPlatformErrorCodeByErrorCode(responseUserInfo.getErrorCode(), responseUserInfo.getOldErrorCode());
                    if (userErrorInfo.equals(PlatformErrorCode.NOT_SET_ROOM_VTO_DEVICE.getCodeStr())) {
                        isIssueVtoWithoutRoomNumber = true;
                    }
                    if (!userInsertLimit && StringUtils.equals(userErrorInfo, PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr())) {
                        userInsertLimit = true;
                    }
                    if (userInsertLimit && StringUtils.equals(userErrorInfo, PlatformErrorCode.NET_ERROR.getCodeStr())) {
                        userErrorInfo = PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr();
                    }
                    if (!StringUtils.isEmpty(requestUserInfo.getPassWord())) {
                        combinationPwdErrorInfo = userErrorInfo;
                    }
                }

                // 2.card
                String cardErrorsInfo = null;
                boolean hasIssueCardError = false;
                List<Authority2ndUserCard> responseCardList = responseUser.getCardList();
                List<Authority2ndUserCard> requestCardList = requestUser.getCardList();
                // Cards are paired by position; a failed card whose device error code is empty is
                // reported with the no-room code, unlike the first-generation handler, which maps
                // it.
                if (!CollectionUtils.isEmpty(responseCardList) && !CollectionUtils.isEmpty(requestCardList)) {
                    List<String> cardErrorInfo = new ArrayList<>();
                    for (int j = 0; j < responseCardList.size(); j++) {
                        Authority2ndUserCard responseCard = responseCardList.get(j);
                        Authority2ndUserCard requestCard = requestCardList.get(j);
                        if (responseCard != null && requestCard != null && !responseCard.isResult()) {
                            hasIssueCardError = true;
                            String cardError;
                            if (autoCreateErrorCode != null) {
                                cardError = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                            } else if (StringUtil.isEmpty(responseCard.getErrorCode())) {
                                cardError = notSipIdError;
                            } else {
                                cardError = IssueErrorCode.getPlatformErrorCodeByErrorCode(responseCard.getErrorCode(), responseCard.getOldErrorCode());
                            }
                            if (!cardInsertLimit && StringUtils.equals(cardError, PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr())) {
                                cardInsertLimit = true;
                            }
                            if (cardInsertLimit && StringUtils.equals(cardError, PlatformErrorCode.NET_ERROR.getCodeStr())) {
                                cardError = PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr();
                            }
                            cardErrorInfo.add(responseCard.getCardNo() + "#" + cardError);
                        }
                    }
                    if (!CollectionUtils.isEmpty(cardErrorInfo)) {
                        cardErrorsInfo = EnhancedStringUtils.makeUp(",", cardErrorInfo);
                    }
                }

                // 3.fingerprint
                String fingerprintErrorInfo = null;
                boolean hasIssueFingerPrintError = false;
                Authority2ndUserFingerPrint responseFinger = responseUser.getFingerPrint();
                Authority2ndUserFingerPrint requestFinger = requestUser.getFingerPrint();
                // Fingerprint, palm vein and face use the same three-way choice: the auto-create
                // code, the no-room code when the device sent no error code, otherwise the mapped
                // code.
                if (responseFinger != null && requestFinger != null && !responseFinger.isResult()) {
                    hasIssueFingerPrintError = true;
                    if (autoCreateErrorCode != null) {
                        fingerprintErrorInfo = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                    } else if (StringUtil.isEmpty(responseFinger.getErrorCode())) {
                        fingerprintErrorInfo = notSipIdError;
                    } else {
                        fingerprintErrorInfo = IssueErrorCode.getPlatformErrorCodeByErrorCode(responseFinger.getErrorCode(), responseFinger.getOldErrorCode());
                    }
                    if (!fingerInsertLimit && StringUtils.equals(fingerprintErrorInfo, PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr())) {
                        fingerInsertLimit = true;
                    }
                    if (fingerInsertLimit && StringUtils.equals(fingerprintErrorInfo, PlatformErrorCode.NET_ERROR.getCodeStr())) {
                        fingerprintErrorInfo = PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr();
                    }
                }

                // 4.palm vein
                String palmVeinErrorInfo = null;
                boolean hasIssuePalmVeinError = false;
                Authority2ndUserHandPrint responseHand = responseUser.getHandPrint();
                Authority2ndUserHandPrint requestHand = requestUser.getHandPrint();
                if (responseHand != null && requestHand != null && !responseHand.isResult()) {
                    hasIssuePalmVeinError = true;
                    if (autoCreateErrorCode != null) {
                        palmVeinErrorInfo = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                    } else if (StringUtil.isEmpty(responseHand.getErrorCode())) {
                        palmVeinErrorInfo = notSipIdError;
                    } else {
                        palmVeinErrorInfo = IssueErrorCode.getPlatformErrorCodeByErrorCode(responseHand.getErrorCode(), responseHand.getOldErrorCode());
                    }
                }

                // 5.face
                String faceErrorInfo = null;
                boolean hasIssueFaceError = false;
                Authority2ndUserFace responseFace = responseUser.getFace();
                Authority2ndUserFace requestFace = requestUser.getFace();
                if (responseFace != null && requestFace != null && !responseFace.isResult()) {
                    hasIssueFaceError = true;
                    if (autoCreateErrorCode != null) {
                        faceErrorInfo = autoCreateErrorCode.getPlatformErrorCode().getCodeStr();
                    } else if (StringUtil.isEmpty(responseFace.getErrorCode())) {
                        faceErrorInfo = notSipIdError;
                    } else {
                        faceErrorInfo = IssueErrorCode.getPlatformErrorCodeByErrorCode(responseFace.getErrorCode(), responseFace.getOldErrorCode());
                    }

                    if (!faceInsertLimit && StringUtils.equals(faceErrorInfo, PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr())) {
                        faceInsertLimit = true;
                    }
                    if (faceInsertLimit && StringUtils.equals(faceErrorInfo, PlatformErrorCode.NET_ERROR.getCodeStr())) {
                        faceErrorInfo = PlatformErrorCode.NET_ERROR_UPTO_INSERT_LIMIT.getCodeStr();
                    }
                }

                // When nothing failed, the same video-intercom and missing-SIP-id rule as in the
                // first-generation handler applies, except that the user info is always marked, so
                // such a person always gets a failure record on an existing device. The person
                // comes from the batch lookup, not from a per-user query.
                if (!hasIssueUserError && !hasIssueCardError && !hasIssueFingerPrintError && !hasIssueFaceError && !hasIssuePalmVeinError) {
                    DeviceInfo device = (DeviceInfo) deviceCache.get(deviceCode);
                    Person person = null;
                    if (personMap != null && !org.apache.commons.collections4.CollectionUtils.isEmpty(personMap.get(personId))) {
                        person = personMap.get(personId).get(0);
                    }
                    if (device != null
                            && DeviceCategory.VIDEOINTERCOM_DEVICE.getCategory().intValue() == device.getCategory().intValue()
                            && person != null && StringUtil.isBlank(person.getSipId())) {
                        // personBasicInfo
                        userErrorInfo = notSipIdError;
                        // combination
                        if (!StringUtils.isEmpty(person.getCombinationPassword())) {
                            combinationPwdErrorInfo = notSipIdError;
                        }
                        // card
                        if (!CollectionUtils.isEmpty(person.getCards())) {
                            List<String> cardErrorInfo = new ArrayList<>();
                            for (Card card : person.getCards()) {
                                cardErrorInfo.add(card.getCardNo() + "#" + notSipIdError);
                            }
                            if (!CollectionUtils.isEmpty(cardErrorInfo)) {
                                cardErrorsInfo = EnhancedStringUtils.makeUp(",", cardErrorInfo);
                            }
                        }
                        // fingerprints
                        if (!CollectionUtils.isEmpty(person.getFingerprints())) {
                            fingerprintErrorInfo = notSipIdError;
                        }
                        // face
                        if (!CollectionUtils.isEmpty(person.getFacePictures())) {
                            faceErrorInfo = notSipIdError;
                        }
                    }
                }

                // Palm vein counts toward failure here, and a combination-password code is only
                // ever set together with a user-info error or by the missing-SIP-id rule.
                if (isDeviceExist && (userErrorInfo != null || combinationPwdErrorInfo != null || cardErrorsInfo != null || fingerprintErrorInfo != null || faceErrorInfo != null || palmVeinErrorInfo != null)) {
                    AuthorityFailureRecord failurePersonRecord = new AuthorityFailureRecord();
                    failurePersonRecord.setPersonId(personId);
                    failurePersonRecord.setDeviceCode(deviceCode);
                    failurePersonRecord.setUserErrorCode(userErrorInfo);
                    failurePersonRecord.setCombinationPasswordErrorCode(combinationPwdErrorInfo);
                    failurePersonRecord.setCardErrors(cardErrorsInfo);
                    failurePersonRecord.setFingerprintErrorCode(fingerprintErrorInfo);
                    failurePersonRecord.setPalmVeinErrorCode(palmVeinErrorInfo);
                    failurePersonRecord.setFaceErrorCode(faceErrorInfo);
                    failurePersonRecords.put(personId, failurePersonRecord);
                } else {
                    succeedPersonIds.add(personId);
                }

                // record subTaskCount
                Authority2ndUserInfo userInfo = requestUser.getUserInfo();
                int doorNum = 0;
                if (userInfo.getDoorNum() > 0) {
                    doorNum = userInfo.getDoorNum();
                } else {
                    String deviceCategory = deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.DEVICE_CATEGORY);
                    if (!StringUtil.isBlank(deviceCategory) && ((DeviceCategory.ACCESS_CONTROL.getCategory() == Integer.parseInt(deviceCategory))
                            || (DeviceCategory.VIDEOINTERCOM_DEVICE.getCategory() == Integer.parseInt(deviceCategory)))) {
                        doorNum = accessControlChannelDao.getAccessChannelCountWithDeviceCode(deviceCode);
                    } else if (!StringUtil.isBlank(deviceCategory)) {
                        doorNum = accessControlChannelDao.getLiftChannelCountWithDeviceCode(deviceCode);
                    }
                }
                subTaskCount += doorNum;
                // The split uses the request user info's id, so each user's doorNum lands in
                // exactly one of the failed or succeeded counters.
                if (failurePersonRecords.containsKey(userInfo.getUserId())) {
                    subFailedCount += doorNum;
                } else {
                    subSuccessCount += doorNum;
                }
            }

            Cache deviceTaskCostTimeCache = CacheManager.getInstance().getCache(CacheName.DEVICE_TASK_COST_TIME_CACHE);
            if (deviceTaskCostTimeCache != null) {
                if (deviceTaskCostTimeCache.get(deviceCode) != null) {
                    DeviceTaskCostTime time = JSONObject.parseObject((String) deviceTaskCostTimeCache.get(deviceCode), DeviceTaskCostTime.class);
                    time.setTaskCount(time.getTaskCount() + subTaskCount);
                    time.setUpdateTime(System.currentTimeMillis() / 1000);
                    deviceTaskCostTimeCache.put(deviceCode, JSONObject.toJSONString(time));
                    logger.info("update device task cost time:" + time);
                }
            }
            authorityTaskAssistService.updateTaskAssistNeededAndIssuingCount(deviceCode, 0, 0, 0, subTaskCount, 1, subFailedCount, 1, subSuccessCount, 1,
                    "2nd response");
            //remove person manage pending records
            for (Authority2ndUser user : responseUserList) {
                if (succeedPersonIds.contains(user.getUserId())) {
                    Authority2ndUserInfo userInfo = user.getUserInfo();
                    if (0 == userInfo.getOperate()) {
                        personManageService.deletePersonManageByDeviceAndPerson(deviceCode, user.getUserId());
                    }
                }
            }
            // Unlike the first-generation result, no unlocking-password record lists are set.
            AuthorityResultRelation authorityResult = new AuthorityResultRelation();
            authorityResult.setTaskId(taskId);
            authorityResult.setDeviceCode(deviceCode);
            authorityResult.setSucceedPersonIds(succeedPersonIds);
            authorityResult.setFailurePersonRecords(failurePersonRecords);
            logger.debug("end handle 2nd authority response");
            return authorityResult;
        } catch (Exception e) {
            // Any exception in this method, such as a missing user info or a non-numeric category,
            // releases the device code, refreshes the task-assist counters and returns null. The
            // caller then skips storing the result, even though the pending request has already
            // been removed.
            logger.error(e);
            AuthorityTaskIssueHelper.getInstance().releaseIssuingDeviceCode(authorize2ndRequest.getDevId());
            authorityTaskAssistService.countAndUpdateTaskAssistToCache(authorize2ndRequest.getDevId());
            return null;
        }
    }


    /**
     * Marks a passage task finished: issued becomes the total, status "2", and hasFailed becomes
     * true if it was already true or this batch has failure records, otherwise false. After
     * saving, it looks at the task's related tasks and sets this task's entry in the finish-status
     * cache when none of them is still issuing. Reissue tasks also clear the reissue cache entry.
     */
    public void dealPassageTaskAndRuleWithFinished(PassageTaskInfo passageTaskInfo, Map<String, AuthorityFailureRecord> failurePersonRecords) {
        logger.info("taskId:" + passageTaskInfo.getTaskId() + " ,has issue finish,update task status and rule status!");
        Cache taskFinishStatusCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_TASK_FINISH_STATUS_CACHE);
        passageTaskInfo.setSubTaskIssued(passageTaskInfo.getSubTaskCount());
        passageTaskInfo.setTaskStatus("2");
        passageTaskInfo.setUpdateTime(System.currentTimeMillis());
        // hasFailed is sticky: a true value is kept even when this batch had no failures.
        if (TrueFalse.TRUE.getStrCode().equals(passageTaskInfo.getHasFailed())) {
            passageTaskInfo.setHasFailed(TrueFalse.TRUE.getStrCode());
        } else {
            if (!CollectionUtils.isEmpty(failurePersonRecords)) {
                passageTaskInfo.setHasFailed(TrueFalse.TRUE.getStrCode());
            } else {
                passageTaskInfo.setHasFailed(TrueFalse.FALSE.getStrCode());
            }
        }
        logger.info("updatePassageTask info:" + passageTaskInfo);
        passageTaskMapper.updatePassageTask(passageTaskInfo);
        // Related ids come back as strings; List.remove drops the first element equal to this
        // task's id, so only the other tasks are checked.
        List<String> relationTaskIds = passageTaskMapper.getRelationTaskIdWithTaskId(passageTaskInfo.getTaskId());
        // When the lookup returns nothing, no finish-status entry is written at all.
        if (!CollectionUtils.isEmpty(relationTaskIds)) {
            relationTaskIds.remove(passageTaskInfo.getTaskId());
            if (!CollectionUtils.isEmpty(relationTaskIds)) {
                // Ids are checked in batches of RELATED_TASK_BATCH, each parsed to Long, and the
                // loop stops at the first batch that contains an issuing task.
                List<List<String>> batchTaskIds = ListUtils.splitList(relationTaskIds, Constants.RELATED_TASK_BATCH);
                Long issuingTaskId = null;
                for (List<String> batchTaskId : batchTaskIds) {
                    issuingTaskId = passageTaskMapper.getOneIssuingTaskIdByTaskIds(batchTaskId.stream().map(Long::parseLong).collect(Collectors.toList()));
                    if (issuingTaskId != null) {
                        break;
                    }
                }
                // The finish flag is set only when no related task is still issuing, or, in the
                // else branch, when the task had no other related tasks.
                if (issuingTaskId == null && taskFinishStatusCache != null) {
                    taskFinishStatusCache.put(passageTaskInfo.getTaskId(), TrueFalse.TRUE.getStrCode());
                }
            } else {
                if (taskFinishStatusCache != null) {
                    taskFinishStatusCache.put(passageTaskInfo.getTaskId(), TrueFalse.TRUE.getStrCode());
                }
            }
        }
        // Only these two remark values clear the reissue cache; the entry removed is keyed by the
        // cache's own name.
        if ("ac.passage.all.reissue".equals(passageTaskInfo.getRemark()) || "ac.passage.rule.reissue".equals(passageTaskInfo.getRemark())) {
            Cache cache = CacheManager.getInstance().getCache(CacheName.PASSAGE_REISSUE_TASK_CACHE);
            if (cache != null) {
                cache.remove(CacheName.PASSAGE_REISSUE_TASK_CACHE.getName());
            }
        }
    }

    /**
     * Advances an unfinished passage task by subTaskCount without letting the issued count reach a
     * positive total, so only the finished path sets issued equal to total. Once the sum would
     * reach or pass the total, issued is pinned just below it instead. The task and its rule are
     * saved with status "1", the same sticky failure flag as for finished tasks applies, and the
     * device's cost-time entry, if present, grows by subTaskCount.
     */
    public void dealPassageTaskAndRuleWithoutFinished(PassageTaskInfo passageTaskInfo, int subTaskCount, String deviceCode, Map<String, AuthorityFailureRecord> failurePersonRecords) {
        if ((subTaskCount + passageTaskInfo.getSubTaskIssued()) < passageTaskInfo.getSubTaskCount()) {
            logger.info("taskId:" + passageTaskInfo.getTaskId() + " ,deviceCode:" + deviceCode + ",in issuing status,update task progress,+" + subTaskCount);
            passageTaskInfo.setSubTaskIssued(passageTaskInfo.getSubTaskIssued() + subTaskCount);
            passageTaskInfo.setTaskStatus("1");
            passageTaskInfo.setUpdateTime(System.currentTimeMillis());
        } else {
            // Integer division sets the gap: a total of 250 gives 250 - 2 = 248, a total of 1050
            // gives 1040, and any total up to 100 gives total minus 1, such as 40 giving 39.
            if (passageTaskInfo.getSubTaskCount() > 100) {
                passageTaskInfo.setSubTaskIssued(passageTaskInfo.getSubTaskCount() - (passageTaskInfo.getSubTaskCount() / 100));
            } else {
                passageTaskInfo.setSubTaskIssued(passageTaskInfo.getSubTaskCount() - 1);
            }
            passageTaskInfo.setTaskStatus("1");
            passageTaskInfo.setUpdateTime(System.currentTimeMillis());
        }
        // Same sticky rule: once true, hasFailed stays true; otherwise it reflects whether this
        // batch has failure records.
        if (TrueFalse.TRUE.getStrCode().equals(passageTaskInfo.getHasFailed())) {
            passageTaskInfo.setHasFailed(TrueFalse.TRUE.getStrCode());
        } else {
            if (!CollectionUtils.isEmpty(failurePersonRecords)) {
                passageTaskInfo.setHasFailed(TrueFalse.TRUE.getStrCode());
            } else {
                passageTaskInfo.setHasFailed(TrueFalse.FALSE.getStrCode());
            }
        }
        logger.info("updatePassageTask info:" + passageTaskInfo);
        passageTaskMapper.updatePassageTask(passageTaskInfo);
        // The rule status is set to "1" on every call, matching the in-progress task status.
        passageTaskService.updatePassageRuleStatusWithTaskId(passageTaskInfo.getTaskId(), "1");

        // As in the response handlers, the cost-time entry is only updated when it already exists
        // for this device.
        Cache deviceTaskCostTimeCache = CacheManager.getInstance().getCache(CacheName.DEVICE_TASK_COST_TIME_CACHE);
        if (deviceTaskCostTimeCache != null) {
            if (deviceTaskCostTimeCache.get(deviceCode) != null) {
                DeviceTaskCostTime time = JSONObject.parseObject((String) deviceTaskCostTimeCache.get(deviceCode), DeviceTaskCostTime.class);
                time.setTaskCount(time.getTaskCount() + subTaskCount);
                time.setUpdateTime(System.currentTimeMillis() / 1000);
                deviceTaskCostTimeCache.put(deviceCode, JSONObject.toJSONString(time));
                logger.info("update device task cost time:" + time);
            }
        }
    }
}
