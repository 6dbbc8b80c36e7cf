// Stand-in for a DMS (device management server) and its face devices: holds the face records of the devices and
// answers face searches from them, page by page (the page field is the 1-based offset) for older devices; for
// devices that push asynchronously it writes the whole result to the Redis hash that the search task polls.
package com.lanlavo.admin.commucation.server.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryResult;
import com.lanlavo.admin.biz.personManager.pojo.FaceDetectionSearch;
import com.lanlavo.admin.commucation.http.HttpResult;
import com.lanlavo.admin.commucation.server.notify.constants.Cms2ServiceMessageEnum;
import com.lanlavo.admin.commucation.server.response.dms.FacePersonSearchInfo;
import com.lanlavo.admin.configuration.springcachemanager.CacheKeys;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.commons.util.SpringContextUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class DmsServer {

    private final String serverCode;

    private final Set<String> asyncPushDevices = ConcurrentHashMap.newKeySet();

    private final Map<String, List<FacePersonSearchInfo>> faceRecords = new ConcurrentHashMap<>();

    DmsServer(String serverCode) {
        this.serverCode = serverCode;
    }

    /**
     * Makes the device deliver search results asynchronously.
     */
    public void addAsyncPushDevice(String deviceCode) {
        asyncPushDevices.add(deviceCode);
    }

    public void addFaceRecord(String deviceCode, FacePersonSearchInfo record) {
        faceRecords.computeIfAbsent(deviceCode, code -> new CopyOnWriteArrayList<>()).add(record);
    }

    HttpResult answer(String body) {
        JSONObject request = JSON.parseObject(body);
        JSONObject params = request.getJSONObject("params");
        String deviceCode = params.getString("deviceCode");
        JSONObject reply = new JSONObject();
        reply.put("id", request.getString("id"));
        reply.put("result", true);
        String method = request.getString("method");
        if (Cms2ServiceMessageEnum.DMS_CMS_GETFACEDEVICEINFO.getName().equals(method)) {
            JSONObject info = new JSONObject();
            info.put("deviceCode", deviceCode);
            info.put("asynPush", asyncPushDevices.contains(deviceCode) ? "1" : "0");
            reply.put("params", info);
        } else if (Cms2ServiceMessageEnum.DMS_CMS_RETRIEVALSNAPINFO.getName().equals(method)) {
            List<FacePersonSearchInfo> found = search(deviceCode, params);
            int offset = Math.min(request.getIntValue("page") - 1, found.size());
            int end = Math.min(offset + request.getIntValue("pageSize"), found.size());
            JSONObject page = new JSONObject();
            page.put("person", found.subList(offset, end));
            reply.put("params", page);
        } else if ("cms.newRetrievalSnapInfo".equals(method)) {
            pushResult(params.getString("session"), deviceCode, search(deviceCode, params));
        } else {
            return new HttpResult(404, "DMS " + serverCode + " has no method " + method, null);
        }
        return new HttpResult(200, "OK", reply.toJSONString());
    }

    /**
     * The device's records on the channels and in the time range searched, oldest first.
     */
    private List<FacePersonSearchInfo> search(String deviceCode, JSONObject params) {
        List<Integer> channelSeqs = params.getJSONArray("channelSeqs").toJavaList(Integer.class);
        Long startTime = params.getLong("startTime");
        Long endTime = params.getLong("endTime");
        return faceRecords.getOrDefault(deviceCode, List.of()).stream()
                .filter(record -> channelSeqs.contains(record.getChannelSeq()))
                .filter(record -> startTime == null || record.getCaptureTime() >= startTime)
                .filter(record -> endTime == null || record.getCaptureTime() <= endTime)
                .sorted(Comparator.comparing(FacePersonSearchInfo::getCaptureTime))
                .collect(Collectors.toList());
    }

    private void pushResult(String taskId, String deviceCode, List<FacePersonSearchInfo> found) {
        BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
        String vId = (String) baseCache.get(CacheKeys.FACE_SESSION_VID + taskId);
        FaceFeatureQueryResult result = new FaceFeatureQueryResult();
        result.setTaskId(taskId);
        for (FacePersonSearchInfo record : found) {
            FaceDetectionSearch search = new FaceDetectionSearch();
            search.convert(deviceCode, record, 100, taskId, vId);
            result.addDeviceSearchResult(search);
        }
        result.setProcess(100);
        result.setFinished(true);
        baseCache.hashPut(CacheKeys.DEVICE_FACE_FEATURE_TASK_RESULT + taskId, deviceCode, result);
    }
}
