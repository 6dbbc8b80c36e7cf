/*
 * Runs picture face searches on the shared pool and tracks them by task id in two concurrent
 * collections: tasks holds every search started and not yet stopped, and runningTasks holds the
 * ids claimed through taskRunning. startTask must come first so that taskRunning finds the bean.
 * stopTask clears both collections, which makes isInterrupt true and frees the id for a new start.
 * getDeviceFaceInfo stands apart: it asks a DMS server over HTTP for one device's face data.
 */
package com.lanlavo.admin.biz.face.service;

import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.admin.biz.face.DeviceFaceFeatureQueryTask;
import com.lanlavo.admin.biz.face.FaceFeatureTaskMonitor;
import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryBean;
import com.lanlavo.admin.commucation.constants.ServiceType;
import com.lanlavo.admin.commucation.convert.JsonToObjectConvert;
import com.lanlavo.admin.commucation.http.HttpResult;
import com.lanlavo.admin.commucation.server.base.HttpService;
import com.lanlavo.admin.commucation.server.base.ServiceContainer;
import com.lanlavo.admin.commucation.server.notify.constants.Cms2ServiceMessageEnum;
import com.lanlavo.admin.commucation.server.response.base.GeneralJsonResponse;
import com.lanlavo.admin.commucation.server.response.dms.DMSFaceDeviceInfo;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.google.gson.reflect.TypeToken;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Face searches by picture: starts the tasks, tells them whether to go on, and asks the DMS about face devices.
 */
@Service
public class FaceApplicationService implements FaceFeatureTaskMonitor {

    /**
     * Timeout handed to sendRequest for each face device query.
     */
    private static final int DMS_TIME_OUT = 10;

    /**
     * Beans of live searches by task id; removing an id from here is what isInterrupt reports as a
     * stop.
     */
    private final Map<String, FaceFeatureQueryBean> tasks = new ConcurrentHashMap<>();

    /**
     * Claimed task ids, kept in a ConcurrentHashMap key set because pool threads and request
     * threads use it at the same time.
     */
    private final Set<String> runningTasks = ConcurrentHashMap.newKeySet();

    @Resource
    private DeviceCacheService deviceCacheService;

    /**
     * Runs the search in the background; its result goes to Redis under CacheKeys.FACE_FEATURE_TASK_RESULT + task id.
     */
    public void startTask(FaceFeatureQueryBean bean) {
        tasks.put(bean.getTaskId(), bean);
        // The task object is built on the pool thread with this service as its monitor, and
        // startTask returns without waiting for it.
        ThreadPoolUtils.COMMON_POOL.execute(() -> new DeviceFaceFeatureQueryTask(this).taskRunning(bean.getTaskId()));
    }

    @Override
    public FaceFeatureQueryBean taskRunning(String taskId) {
        // Set.add is true only on the first claim of an id, so the first caller gets the bean and
        // any later caller gets null until stopTask. An id that was never started is still marked
        // as claimed, but the call returns null.
        return runningTasks.add(taskId) ? tasks.get(taskId) : null;
    }

    @Override
    public boolean isInterrupt(String taskId) {
        return !tasks.containsKey(taskId);
    }

    @Override
    public void stopTask(String taskId) {
        tasks.remove(taskId);
        runningTasks.remove(taskId);
    }

    /**
     * Asks the DMS of the device (serverCode, or the device's own when null) about the face device; null when the
     * DMS does not answer.
     */
    public DMSFaceDeviceInfo getDeviceFaceInfo(String deviceCode, String serverCode, String requestId) {
        if (serverCode == null) {
            serverCode = deviceCacheService.getDeviceProperty(deviceCode).getVideoServerCode();
        }
        HttpService dms = ServiceContainer.getInstance().getServiceByServerCode(ServiceType.DMS.getType(), serverCode);
        Map<String, Object> request = new HashMap<>();
        request.put("method", Cms2ServiceMessageEnum.DMS_CMS_GETFACEDEVICEINFO.getName());
        request.put("id", requestId);
        request.put("params", Collections.singletonMap("deviceCode", deviceCode));
        HttpResult ret = dms.sendRequest("generalJsonTransport", JsonToObjectConvert.getInstance().convert(request), true,
                DMS_TIME_OUT);
        // A null result, or any code other than 200, returns null before any parsing.
        if (ret == null || 200 != ret.getCode()) {
            return null;
        }
        GeneralJsonResponse<DMSFaceDeviceInfo> response = (GeneralJsonResponse<DMSFaceDeviceInfo>) JsonToObjectConvert
                .getInstance().convert(ret.getData(), new TypeToken<GeneralJsonResponse<DMSFaceDeviceInfo>>() {
                }.getType());
        return response == null ? null : response.getParams();
    }
}
