/*
 * Pushes non-vehicle pass records and face recognition records to plugins through
 * PluginEventProducer, and forwards export progress the same way. Each batch method returns early
 * for an empty list or when the target plugin is not enabled in the cache. Otherwise it fetches
 * GIS bindings for the distinct channel ids in one MapService call, copies the coordinates and map
 * id onto each record, and sends the records one by one through the single-record method. Records
 * are modified in place before sending. The single-record send methods do no plugin check of their
 * own.
 */
package com.lanlavo.iams.commucation.server.producer;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.bean.PluginCacheBean;
import com.lanlavo.commons.enums.CacheNameEnum;
import com.lanlavo.commons.message.PluginEventProducer;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.iams.biz.face.bean.FaceRecognitionRecord;
import com.lanlavo.ipms.v1s1.map.bean.ResourceGisRelation;
import com.lanlavo.iams.biz.map.service.MapService;
import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecord;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.iams.commucation.server.bean.FaceSurveyMsgInfo;
import com.lanlavo.ipms.v1s1.capturemsg.bean.PluginTrafficEventMsgInfo;
import com.lanlavo.iams.commucation.server.bean.PluginTrafficEventNonVehicleMsgInfo;
import com.lanlavo.iams.commucation.server.handler.PicturePathHandler;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class PluginIamsEventProducer {
    protected EnhancedLogger logger = EnhancedLogger.getMqLogger();

    @Resource
    private PluginEventProducer pluginEventProducer;

    @Resource
    private MapService mapService;

    @Resource
    private BaseCache baseCache;

    /**
     * TCS receives non-vehicle passes and its export progress; CCS receives face survey records
     * and its export progress.
     */
    private static final String TCS = "TCS";
    private static final String CCS = "CCS";

    private static final String NON_VEHICLE_PASS_METHOD = "ipms.traffic.notifyNonVehiclePassEvent";
    private static final String FACE_SURVEY_METHOD = "iams.face.notifyFaceSurveyEvent";

    /**
     * 是否安装插件
     *
     * @param pluginCode
     * @return
     */
    public boolean isInstallPlugin(String pluginCode) {
        // The cache key is the plugin cache name followed by the code. A missing entry or an
        // enable value of "0" counts as not installed, and any other value, null included, counts
        // as installed.
        PluginCacheBean pluginCacheBean = baseCache.get(CacheNameEnum.PLUGIN.getName() + pluginCode, PluginCacheBean.class);
        if (pluginCacheBean == null || "0".equals(pluginCacheBean.getEnable())) {
            return false;
        }
        return true;
    }


    public void sendNonVehiclePassInfo(NonVehicleRecord nonVehicleRecord) {
        String pluginCode = TCS;
        String method = NON_VEHICLE_PASS_METHOD;

        PluginTrafficEventMsgInfo info = new PluginTrafficEventMsgInfo(nonVehicleRecord);
        // 非机动车信息
        info.setRecordInfo(new PluginTrafficEventNonVehicleMsgInfo(nonVehicleRecord));
        pluginEventProducer.sendMsg(pluginCode, method, info);
    }

    public void batchSendNonVehiclePassInfos(List<NonVehicleRecord> nonVehicleRecord) {
        if (CollectionUtils.isEmpty(nonVehicleRecord)) {
            return;
        }
        if (!isInstallPlugin(TCS)) {
            return;
        }
        // Blank channel ids are dropped and duplicates removed, so MapService is asked once per
        // channel; when no ids remain it is not called at all.
        List<String> channelIds = nonVehicleRecord.stream().filter(x -> StringUtil.isNotEmpty(x.getChannelId()))
                .map(x -> x.getChannelId()).distinct().collect(Collectors.toList());
        Map<String, ResourceGisRelation> gisMap;
        if (CollectionUtils.isEmpty(channelIds)) {
            gisMap = new HashMap<>(0);
        } else {
            // Keyed by resource id, which is looked up with the record's channel id.
            // Collectors.toMap throws IllegalStateException if two bindings share a resource id,
            // so at most one binding per channel is expected.
            gisMap = mapService.getResourceBindList(channelIds).stream()
                    .collect(Collectors.toMap(ResourceGisRelation::getResourceId, Function.identity()));
        }

        for (NonVehicleRecord x : nonVehicleRecord) {
            String xChannelId = x.getChannelId();
            ResourceGisRelation gis = gisMap.get(xChannelId);
            // A record with no channel id or no binding keeps its own coordinates and is still
            // sent.
            if (StringUtil.isNotEmpty(xChannelId) && gis != null) {
                x.setLongitude(gis.getGpsX());
                x.setLatitude(gis.getGpsY());
                x.setMapId(StringUtil.convertToString(gis.getMapId()));
            }
            sendNonVehiclePassInfo(x);
        }
    }

    public void sendFaceSurveyInfo(FaceRecognitionRecord faceRecognitionRecord) {
        String pluginCode = CCS;
        String method = FACE_SURVEY_METHOD;

        FaceSurveyMsgInfo info = new FaceSurveyMsgInfo(faceRecognitionRecord);

        pluginEventProducer.sendMsg(pluginCode, method, info);
    }

    public void batchSendFaceSurveyInfos(List<FaceRecognitionRecord> faceRecognitionRecordList) {
        if (CollectionUtils.isEmpty(faceRecognitionRecordList)) {
            return;
        }
        if (!isInstallPlugin(CCS)) {
            return;
        }

        List<String> channelIds = faceRecognitionRecordList.stream().filter(x -> StringUtil.isNotEmpty(x.getChannelId()))
                .map(x -> x.getChannelId()).distinct().collect(Collectors.toList());
        Map<String, ResourceGisRelation> gisMap;
        if (CollectionUtils.isEmpty(channelIds)) {
            gisMap = new HashMap<>(0);
        } else {
            gisMap = mapService.getResourceBindList(channelIds).stream()
                    .collect(Collectors.toMap(ResourceGisRelation::getResourceId, Function.identity()));
        }

        faceRecognitionRecordList.stream().forEach(x -> {
            String xChannelId = x.getChannelId();
            ResourceGisRelation gis = gisMap.get(xChannelId);
            if (StringUtil.isNotEmpty(xChannelId) && gis != null) {
                // Unlike the non-vehicle path, longitude and latitude are stored here as strings.
                x.setLongitude(StringUtil.convertToString(gis.getGpsX()));
                x.setLatitude(StringUtil.convertToString(gis.getGpsY()));
                x.setMapId(StringUtil.convertToString(gis.getMapId()));
            }

            // ccs 需要 personFaceImageUrl 人员底档face图片
            PersonInfo person = baseCache.hashGet(CacheNameEnum.ACCESS_PERSONID_PERSON_INFO.getName(),
                    x.getPersonId(), PersonInfo.class);
            if (Objects.nonNull(person)) {
                String personFaceImageUrl = PicturePathHandler.handleAccessPersonHeadPicPath(null, person.getPersonPic());
                x.setPersonFaceImageUrl(personFaceImageUrl);
            } else {
                logger.error("unfind person cache,data=" + JSON.toJSONString(x));
            }

            if (StringUtil.isNotEmpty(x.getFaceImageUrl())) {
                // url gei插件只给machine-id
                String[] arr = x.getFaceImageUrl().split("@");
                x.setFaceImageUrl(arr[arr.length - 1]);
            }
            if (StringUtil.isNotEmpty(x.getPictureUrl())) {
                // url gei插件只给machine-id
                String[] arr = x.getPictureUrl().split("@");
                x.setPictureUrl(arr[arr.length - 1]);
            }
            sendFaceSurveyInfo(x);
        });
    }

    // 导出进度 to tcs
    public void sendExportProcess(Object info, String method) {
        // Progress is sent only while TCS is enabled; the method name is passed through from the
        // caller unchanged.
        if (!isInstallPlugin(TCS)) {
            return;
        }
        pluginEventProducer.sendMsg(TCS, method, info);
    }

    // 导出进度 to ccs
    public void sendExportProcesstoCCS(Object info, String method) {
        // Same as sendExportProcess, but gated on and sent to CCS.
        if (!isInstallPlugin(CCS)) {
            return;
        }
        pluginEventProducer.sendMsg(CCS, method, info);
    }

}
