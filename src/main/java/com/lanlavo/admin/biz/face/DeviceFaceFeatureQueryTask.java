/*
 * Runs one picture-based face search across the devices of a task and keeps a merged result in the
 * cache until the search ends or is interrupted. taskRunning groups the requested channels by
 * device, checks each device's cached state and DMS service, and sends a first search request
 * using either the asynchronous protocol or the paged old protocol. It then loops: results for
 * async devices are read back from a cache hash, old devices are asked for their next page through
 * oldDeviceHandler, and summary merges every per-device result, stores it and reports progress.
 * The per-device results, saved paging requests and session vId live in instance fields shared by
 * these methods.
 */
package com.lanlavo.admin.biz.face;

import com.alibaba.fastjson.JSON;
import com.lanlavo.admin.base.bean.TimeEnum;
import com.lanlavo.admin.biz.device.constants.DeviceType;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.admin.biz.face.bean.FaceDetectionSearchProcess;
import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryBean;
import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryResult;
import com.lanlavo.admin.biz.face.service.FaceApplicationService;
import com.lanlavo.admin.biz.personManager.pojo.FaceDetectionSearch;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.admin.commucation.constants.ServiceType;
import com.lanlavo.admin.commucation.convert.JsonToObjectConvert;
import com.lanlavo.admin.commucation.http.HttpResult;
import com.lanlavo.admin.commucation.server.base.HttpService;
import com.lanlavo.admin.commucation.server.base.ServiceContainer;
import com.lanlavo.admin.commucation.server.notify.constants.Cms2ServiceMessageEnum;
import com.lanlavo.admin.commucation.server.request.base.BaseJsonWithPageRequest;
import com.lanlavo.admin.commucation.server.request.dms.FaceDetectionSearchRequest;
import com.lanlavo.admin.commucation.server.response.base.GeneralJsonResponse;
import com.lanlavo.admin.commucation.server.response.dms.DMSFaceDeviceInfo;
import com.lanlavo.admin.commucation.server.response.dms.FacePersonSearchInfo;
import com.lanlavo.admin.commucation.server.response.dms.FacePersonSearchResponse;
import com.lanlavo.admin.configuration.springcachemanager.CacheKeys;
import com.lanlavo.admin.constants.OnlineStatEnum;
import com.lanlavo.admin.message.eventnotify.handler.FaceDetectionNotify;
import com.lanlavo.commons.bean.DeviceProperty;
import com.lanlavo.commons.util.ChannelIdUtils;
import com.lanlavo.commons.util.SpringContextUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * A task to find the matched face images for the given face feature.
 */
public class DeviceFaceFeatureQueryTask implements FaceFeatureQueryTask, CacheKeys {

    /**
     * Supplies the task bean at start, is polled for interruption and is told when to stop the
     * task.
     */
    private final FaceFeatureTaskMonitor faceFeatureTaskMonitor;

    /**
     * Progress and hits per device code; every device that gets an entry counts in summary,
     * including devices that failed at the start.
     */
    private Map<String, FaceFeatureQueryResult> faceFeatureQueryResultMap = new HashMap<>();

    /**
     * Six-digit session number attached to every converted hit and mapped to the task id in the
     * cache.
     */
    private String vId = null;

    /**
     * Last paging request per old-protocol device, already advanced to the next page, so the poll
     * loop can resend it.
     */
    private Map<String, BaseJsonWithPageRequest> requestMap = new HashMap<>();

    /**
     * Page size sent with every request, and also the step by which oldDeviceHandler advances the
     * page value.
     */
    private final int DEFAULT_PAGE_SIZE = 100;

    /**
     * 单次搜索返回结果数上限
     */
    private final int MAX_SEARCH_RESULT = 1000;

    /**
     * Both services are fetched from the Spring context when the task object is built, so the
     * context must be ready by then.
     */
    private BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);

    private DeviceCacheService deviceCacheService = SpringContextUtils.getBean(DeviceCacheService.class);

    public DeviceFaceFeatureQueryTask(FaceFeatureTaskMonitor faceFeatureTaskMonitor) {
        this.faceFeatureTaskMonitor = faceFeatureTaskMonitor;
    }

    @Override
    public void taskRunning(String taskId) {
        // The monitor returns null when it has no bean for this id, and the task then does
        // nothing.
        FaceFeatureQueryBean bean = this.faceFeatureTaskMonitor.taskRunning(taskId);
        if (bean == null) {
            return;
        }
        try {
            logger.info("task[" + taskId + "] is running");
            FaceApplicationService faceApplicationService = SpringContextUtils.getBean(FaceApplicationService.class);
            // Maps each device code to the set of its channel ids, so each device gets one request
            // listing all its channels; duplicate channel ids collapse in the set.
            Map<String, Set<String>> map = bean.getChannelIds().stream()
                    .collect(Collectors.groupingBy(channelId -> ChannelIdUtils.getDeviceCode(channelId), Collectors.toSet()));
            Map<String, HttpService> serviceMap = new HashMap<>();
            Map<String, HttpService> deviceServiceMap = new HashMap<>();
            Map<String, Boolean> deviceCodeMap = new HashMap<>();
            // A random six-digit string such as "042917"; leading zeros are kept because digits
            // are appended as text.
            vId =  randomNumber(6);
            // 当vid已存在时重新生生成序列号
            while (baseCache.hasKey("Face::Vid::Session" + vId)) {
                logger.info("Face detection vid has already exist. vid=" + vId);
                vId =  randomNumber(6);
            }
            // 处理过程中写入过期时间
            baseCache.add("Face::Session::VId" + taskId, vId, TimeEnum.A_DAY.getSecondSeperator(), TimeUnit.SECONDS);
            // The two keys map task to vId and vId to task, each for a day; the second key is the
            // one the retry loop above checks for collisions.
            baseCache.add("Face::Vid::Session" + vId, taskId, TimeEnum.A_DAY.getSecondSeperator(), TimeUnit.SECONDS);
            for (Entry<String, Set<String>> entry : map.entrySet()) {
                DeviceProperty deviceProperty = deviceCacheService.getDeviceProperty(entry.getKey());
                Integer deviceStatus = deviceCacheService.getDeviceStatus(entry.getKey());
                // A device with no cached property gets no result entry, so summary leaves it out
                // entirely.
                if (null == deviceProperty) {
                    logger.error("task[" + taskId + "]'s device[" + deviceProperty + "] is not exist or offline");
                    continue;
                }
                // An offline device still gets an empty result, so it counts in summary's average.
                if (!OnlineStatEnum.ONLINE.getType().equals(deviceStatus)) {
                    logger.error("task[" + taskId + "]'s device[" + deviceProperty.getDeviceCode() + "] is not exist or offline");
                    faceFeatureQueryResultMap.put(deviceProperty.getDeviceCode(), new FaceFeatureQueryResult(taskId));
                    continue;
                }
                // 查询设备对应的dms服务
                HttpService dmsService = serviceMap.get(deviceProperty.getVideoServerCode());
                if (null == dmsService) {
                    // DMS services are looked up once per video server code and reused for other
                    // devices on the same server.
                    dmsService = ServiceContainer.getInstance().getServiceByServerCode(ServiceType.DMS.getType(), deviceProperty.getVideoServerCode());
                    serviceMap.put(deviceProperty.getVideoServerCode(), dmsService);
                }
                if (null == dmsService) {
                    logger.error("task[" + taskId + "]'s device[" + deviceProperty.getDeviceCode() + "]'s DMS service is not exist!");
                    faceFeatureQueryResultMap.put(deviceProperty.getDeviceCode(), new FaceFeatureQueryResult(taskId));
                    continue;
                }
                // Kept per device because later pages of old-protocol searches go to the same
                // service.
                deviceServiceMap.put(deviceProperty.getDeviceCode(), dmsService);
                String asyncPush = "0";
                // 获取人脸设备信息，是否异步推送
                DMSFaceDeviceInfo faceDeviceInfo = faceApplicationService.getDeviceFaceInfo(deviceProperty.getDeviceCode(), null,
                        deviceProperty.getDeviceCode());
                if (faceDeviceInfo != null) {
                    asyncPush = faceDeviceInfo.getAsynPush();
                }
                // Records which protocol each device uses, so the poll loop knows whether to read
                // the cache or send another request.
                deviceCodeMap.put(deviceProperty.getDeviceCode(), "1".equals(asyncPush));
                // Async devices push their hits separately, so their request uses a timeout of 2
                // and a consumer that does nothing; old devices use 120 and parse the first page
                // at once.
                if ("1".equals(asyncPush)) {
                    // 异步设备新协议
                    ivssRecordSearchByPicture(bean, entry.getKey(), deviceProperty.getDeviceType() + "",
                            entry.getValue().stream().map(id -> ChannelIdUtils.getChannelSeq(id)).collect(Collectors.toList()), dmsService,
                            "cms.newRetrievalSnapInfo", 2, (ret, params) -> {
                            });
                } else {
                    // 旧设备协议
                    ivssRecordSearchByPicture(bean, entry.getKey(), deviceProperty.getDeviceType() + "",
                            entry.getValue().stream().map(id -> ChannelIdUtils.getChannelSeq(id)).collect(Collectors.toList()), dmsService,
                            Cms2ServiceMessageEnum.DMS_CMS_RETRIEVALSNAPINFO.getName(), 120, (ret, params) -> oldDeviceHandler(ret, params));
                }
            }
            // Only the grouping and the per-server lookup cache are dropped; deviceServiceMap is
            // still needed by the loop.
            clearMap(map, serviceMap);

            while (!faceFeatureTaskMonitor.isInterrupt(taskId)) {
                Long time = System.currentTimeMillis();
                // Replacing the value of an existing key while iterating is not a structural
                // change to the HashMap, so the loop can swap in cached results.
                for (Entry<String, FaceFeatureQueryResult> entry : faceFeatureQueryResultMap.entrySet()) {
                    FaceFeatureQueryResult result = entry.getValue();
                    if (result.isFinished()) {
                        continue;
                    } else {
                        // For async devices the latest result is read from the cache hash keyed by
                        // task id and device code; until it appears the entry stays unchanged.
                        if (deviceCodeMap.get(entry.getKey())) {
                            FaceFeatureQueryResult faceFeatureQueryResult = baseCache
                                    .hashGet("DeviceFaceFeatureTaskResult::" + taskId, entry.getKey(), FaceFeatureQueryResult.class);
                            if (null != faceFeatureQueryResult) {
                                faceFeatureQueryResultMap.put(entry.getKey(), faceFeatureQueryResult);
                            }
                        } else {
                            // The stored request already carries the next page value, set by
                            // oldDeviceHandler.
                            BaseJsonWithPageRequest request = requestMap.get(entry.getKey());
                            HttpResult ret = requestDMS(request, Cms2ServiceMessageEnum.DMS_CMS_RETRIEVALSNAPINFO.getName(),
                                    deviceServiceMap.get(entry.getKey()), 120);
                            // A missing or non-200 reply ends this device's search, keeping
                            // whatever hits it already has.
                            if (ret == null || 200 != ret.getCode()) {
                                logger.error("cms.retrievalSnapInfo error:" + JSON.toJSONString(ret));
                                result.setFinished(true);
                            } else {
                                oldDeviceHandler(ret, request);
                            }
                        }

                    }
                    // Interruption is checked after each device, so a pass through several slow
                    // requests can be cut short.
                    if (faceFeatureTaskMonitor.isInterrupt(taskId)) {
                        logger.info("task[" + taskId + "] is interrupted!");
                        faceFeatureTaskMonitor.stopTask(taskId);
                        return;
                    }
                }

                // Runs once per pass after every device has been polled, publishing the merged
                // result and possibly stopping the task.
                summary(taskId, bean.getUserId());

                // When a pass took under two seconds the thread sleeps a full two seconds, not
                // just the remainder; an interrupted sleep is ignored and the loop rechecks the
                // monitor.
                if (System.currentTimeMillis() - time < 2000) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ignored) {
                    }
                }

            }
        } catch (Exception e) {
            // Any exception ends the whole task through the monitor.
            logger.error("Search face record from old device error.", e);
            faceFeatureTaskMonitor.stopTask(taskId);
        }
    }

    /**
     * Empties each map passed in place; the raw Map type accepts maps of any key and value types.
     */
    private void clearMap(Map... maps) {
        for (Map map : maps) {
            map.clear();
        }
    }

    /**
     * 人脸检索结果汇总
     * @param taskId
     */
    private void summary(String taskId, Long userId) {
        // Builds a fresh merged result on every call. A device whose last update is older than
        // TIME_OUT is marked finished. Progress is the integer mean of per-device progress:
        // devices at 50 and 100 give 150 * 100 / (2 * 100) = 75. Hits are merged in map order and
        // cut at MAX_SEARCH_RESULT, which also marks the whole search finished and skips the
        // remaining devices.
        FaceFeatureQueryResult result = new FaceFeatureQueryResult();
        boolean finished = true;
        Long time = System.currentTimeMillis();
        int totalProcess = 0;
        List<FaceDetectionSearch> deviceSearchResults = new ArrayList<>();
        for (Entry<String, FaceFeatureQueryResult> entry : faceFeatureQueryResultMap.entrySet()) {
            if (time - entry.getValue().getLastUpdateTime() > TIME_OUT) {
                entry.getValue().setFinished(true);
            }
            if (!entry.getValue().isFinished()) {
                finished = false;
            }
            totalProcess += entry.getValue().getProcess();
            deviceSearchResults.addAll(entry.getValue().getDeviceSearchResults());
            //超过最大数量结束
            if (deviceSearchResults.size() >= MAX_SEARCH_RESULT) {
                deviceSearchResults = deviceSearchResults.subList(0, MAX_SEARCH_RESULT);
                finished = true;
                break;
            }
        }
        result.getDeviceSearchResults().addAll(deviceSearchResults);
        result.setProcess(faceFeatureQueryResultMap.isEmpty() ? 0 : totalProcess * 100 / (faceFeatureQueryResultMap.size() * 100));
        if (finished || result.getProcess() >= 100) {
            result.setFinished(true);
        }
        // The merged result replaces the previous one under the task key for a day, so readers see
        // the latest pass.
        baseCache.add("FaceFeatureTaskResult::" + taskId, result, TimeEnum.A_DAY.getSecondSeperator(), TimeUnit.SECONDS);
        if (result.isFinished()) {
            faceFeatureTaskMonitor.stopTask(taskId);
        } else if (result.getProcess() > 0) {
            FaceDetectionSearchProcess processResult = new FaceDetectionSearchProcess();
            processResult.setSession(taskId);
            processResult.setCurrentCount(String.valueOf(result.getDeviceSearchResults().size()));
            processResult.setProcess(result.getProcess() + "");
            FaceDetectionNotify.getInstance().notifySearchProcess(userId, processResult);
        }
    }

    /**
     * 处理旧设备结果
     * @param ret
     * @param params
     */
    private void oldDeviceHandler(HttpResult ret, BaseJsonWithPageRequest params) {
        // Expects the request's params to be a FaceDetectionSearchRequest. The request is stored
        // and its page value advanced before parsing, so progress comes from the advanced value:
        // starting at page 1, the first reply moves it to 101 and gives progress 101 / 10 = 10;
        // after the tenth non-empty reply the page is 1001, progress 100, and the device finishes.
        // Each non-empty reply turns every person into a hit carrying the session and vId and
        // refreshes the update time used by summary's timeout.
        FaceDetectionSearchRequest info = (FaceDetectionSearchRequest) params.getParams();
        requestMap.put(info.getDeviceCode(), params);
        params.setPage(params.getPage() + DEFAULT_PAGE_SIZE);
        FaceFeatureQueryResult faceFeatureQueryResult = faceFeatureQueryResultMap.get(info.getDeviceCode());
        GeneralJsonResponse<FacePersonSearchResponse> oldResponse = null == ret ? null : (GeneralJsonResponse<FacePersonSearchResponse>) JsonToObjectConvert
                .getInstance().convert(ret.getData(), new TypeToken<GeneralJsonResponse<FacePersonSearchResponse>>() {
                }.getType());
        if (null != oldResponse) {
            FacePersonSearchResponse personResponse = oldResponse.getParams();
            List<FacePersonSearchInfo> persons = personResponse.getPerson();
            if (CollectionUtils.isNotEmpty(persons)) {
                int process = params.getPage() / 10;
                faceFeatureQueryResult.setProcess(process);
                for (FacePersonSearchInfo data : persons) {
                    FaceDetectionSearch pojo = new FaceDetectionSearch();
                    pojo.convert(info.getDeviceCode(), data, process, info.getSession(), vId);
                    faceFeatureQueryResult.addDeviceSearchResult(pojo);
                }
                faceFeatureQueryResult.setLastUpdateTime();
                if (process >= 100) {
                    faceFeatureQueryResult.setFinished(true);
                }
                return;
            }
        }
        // A missing or unparsable reply or an empty person list ends the device.
        faceFeatureQueryResult.setFinished(true);
    }

    /**
     * 向DMS发送请求
     * 
     * @param params
     * @return
     */
    private HttpResult requestDMS(BaseJsonWithPageRequest params, String method, HttpService service, int timeOut) {
        // Sets the method and a fresh sequence id from the service on the passed request object,
        // then sends its JSON form through the "generalJsonTransport" call with the given timeout
        // and returns the reply unchanged.
        params.setMethod(method);
        params.setId(service.createSequence());
        return service.sendRequest("generalJsonTransport", JsonToObjectConvert.getInstance().convert(params), true, 
        		timeOut);
    }

    /**
     * 以图搜图接口
     * 
     * @param bean
     *            以图搜图请求参数
     * @param deviceCode
     *            设备编码
     * @param channelSeqs
     *            通道号
     * @param consumer
     */
    private void ivssRecordSearchByPicture(FaceFeatureQueryBean bean, String deviceCode, String deviceType, List<Integer> channelSeqs,
            HttpService service, String method, int timeOut, BiConsumer<HttpResult, BaseJsonWithPageRequest> consumer) {
        // Registers a new result for the device before sending, replacing any earlier one, so the
        // device is tracked even if the request fails. NVR devices get order type 2, and the
        // request starts at page 1 with the default page size. A non-null reply that is not 200
        // ends the device; a null reply still reaches the consumer, where the old-protocol handler
        // treats it as no data and finishes the device.
        FaceFeatureQueryResult result = new FaceFeatureQueryResult();
        result.setTaskId(bean.getTaskId());
        faceFeatureQueryResultMap.put(deviceCode, result);
        FaceDetectionSearchRequest params = bean.convert();
        if (DeviceType.NVR.getCodeStr().equals(deviceType)) {
            params.setOrderType(2);
        }
        params.setSession(bean.getTaskId());
        params.setDeviceCode(deviceCode);
        params.setChannelSeqs(channelSeqs);
        params.setPictureOnDevice(true);
        BaseJsonWithPageRequest baseParams = new BaseJsonWithPageRequest();
        baseParams.setPage(1);
        baseParams.setPageSize(DEFAULT_PAGE_SIZE);
        baseParams.setParams(params);
        HttpResult ret = requestDMS(baseParams, method, service, timeOut);
        if (ret != null && 200 != ret.getCode()) {
            logger.error(method + " error:" + JSON.toJSONString(ret));
            result.setFinished(true);
        } else {
            consumer.accept(ret, baseParams);
        }
    }

    /**
     * Builds count random decimal digits as a string, using a new Random on each call; with count
     * 6 there are one million possible values.
     */
    private String randomNumber(int count) {
        Random random = new Random();
        String val = "";
        for (int i = 0; i < count; i++) {
            val += random.nextInt(10);
        }
        return val;
    }

}
