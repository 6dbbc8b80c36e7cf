/*
 * Forwards vehicle capture records and export progress as plugin events through
 * PluginEventProducer. Pass records go to the plugin coded TCS and survey records to CCS. The
 * batch methods check once that the target plugin is cached and not disabled. They then fetch GIS
 * relations for the distinct channel ids in a single mapper call, copy longitude, latitude and map
 * id onto each matching record (changing the caller's objects), and send the records one at a
 * time. The single-record send methods do not check the plugin, so callers that reach them
 * directly skip that check.
 */
package com.lanlavo.ipms.v1s1.capturemsg.producer;

import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.bean.PluginCacheBean;
import com.lanlavo.commons.enums.CacheNameEnum;
import com.lanlavo.commons.message.PluginEventProducer;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.ipms.v1s0.message.eventnotify.info.export.ProcessRationInfo;
import com.lanlavo.ipms.v1s1.capturemsg.bean.PluginTrafficEventMsgInfo;
import com.lanlavo.ipms.v1s1.capturemsg.bean.VehiclePassMsgInfo;
import com.lanlavo.ipms.v1s1.capturemsg.bean.VehicleSurveyMsgInfo;
import com.lanlavo.ipms.v1s1.map.bean.ResourceGisRelation;
import com.lanlavo.ipms.v1s1.map.mapper.ResourceGisRelationMapper;
import com.lanlavo.ipms.v1s1.traffic.bean.AlarmPicrecordWanted;
import com.lanlavo.ipms.v1s1.vehiclecapture.bean.VehicleCapture;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class PluginTrafficEventProducer {
    protected EnhancedLogger logger = EnhancedLogger.getMqLogger();

    @Resource
    private PluginEventProducer pluginEventProducer;
    @Resource
    private ResourceGisRelationMapper resourceGisRelationMapper;

    @Resource
    private BaseCache baseCache;

    /**
     * Each plugin code serves as both the suffix of the cache key read in isInstallPlugin and the
     * destination passed to sendMsg.
     */
    private final static String TCS = "TCS";
    private final static String CCS = "CCS";
    private final static String VEHICLE_PASS_METHOD = "ipms.traffic.notifyVehiclePassEvent";
    private final static String VEHICLE_SURVEY_METHOD = "ipms.traffic.notifyVehicleSurveyEvent";

    /**
     * Returns true when an entry exists and its enable flag is anything but "0". A missing entry
     * gives false, while an entry whose flag is null counts as enabled, because "0".equals(null)
     * is false.
     */
    public boolean isInstallPlugin(String pluginCode){
        PluginCacheBean pluginCacheBean = this.baseCache
                .get(
                        CacheNameEnum.PLUGIN.getName() + pluginCode,
                        PluginCacheBean.class
                );

        if (pluginCacheBean != null && !"0".equals(pluginCacheBean.getEnable())) {
            // 缓存中存在该插件且插件未禁用
            return true;
        }
        return false;
    }

    /**
     * Wraps the capture in the common envelope, attaches the pass-specific body and sends it under
     * the pass method, with no plugin check.
     */
    public void sendVehiclePassInfo(VehicleCapture vehicleCapture) {
        String pluginCode = TCS;
        String method = VEHICLE_PASS_METHOD;

        PluginTrafficEventMsgInfo info = new PluginTrafficEventMsgInfo(vehicleCapture);
        info.setRecordInfo(new VehiclePassMsgInfo(vehicleCapture));
        this.pluginEventProducer.sendMsg(pluginCode, method, info);
    }

    public void batchSendVehiclePassInfos(List<VehicleCapture> vehicleCaptures) {
        if (CollectionUtils.isEmpty(vehicleCaptures)) {
            return;
        }

        // One check covers the whole batch: if TCS is absent, nothing is sent and the mapper is
        // never queried.
        if (!this.isInstallPlugin(TCS)){
            return;
        }

        // Blank ids are dropped and duplicates removed, so each channel is queried once; channels
        // [a, a, "", b] query [a, b].
        List<String> chIds = vehicleCaptures.stream()
                .map(VehicleCapture::getChannelId)
                .filter(StringUtil::isNotEmpty)
                .distinct()
                .toList();

        Map<String, ResourceGisRelation> gisMap;
        // When no capture has a channel id, an empty map is used instead of calling the mapper
        // with an empty list.
        if (CollectionUtils.isEmpty(chIds)) {
            gisMap = new HashMap<>(0);
        } else {
            // Collectors.toMap throws IllegalStateException if two returned relations share a
            // resource id.
            gisMap = resourceGisRelationMapper.getByResourceIds(chIds).stream()
                    .collect(Collectors.toMap(ResourceGisRelation::getResourceId, Function.identity()));
        }

        for (VehicleCapture x : vehicleCaptures) {
            String xChannelId = x.getChannelId();
            ResourceGisRelation gis = gisMap.get(x.getChannelId());
            // Captures with no channel id or no matching relation keep their own coordinates and
            // are still sent.
            if (StringUtil.isNotEmpty(xChannelId) && gis != null) {
                // gpsX becomes longitude and gpsY latitude, passed as they are, unlike the survey
                // path, which converts them to strings.
                x.setLongitude(gis.getGpsX());
                x.setLatitude(gis.getGpsY());
                x.setMapId(StringUtil.convertToString(gis.getMapId()));
            }
            sendVehiclePassInfo(x);
        }
    }

    /**
     * Sends the survey body on its own, with no envelope as in the pass path, under CCS and with
     * no plugin check.
     */
    public void sendVehicleSurveyInfo(AlarmPicrecordWanted vehicleCapture) {
        String pluginCode = CCS;
        String method = VEHICLE_SURVEY_METHOD;

        VehicleSurveyMsgInfo info = new VehicleSurveyMsgInfo(vehicleCapture);
        this.pluginEventProducer.sendMsg(pluginCode, method, info);
    }

    public void batchSendVehicleSurveyInfo(List<AlarmPicrecordWanted> vehicleCaptures) {
        if (CollectionUtils.isEmpty(vehicleCaptures)) {
            return;
        }

        if (!this.isInstallPlugin(CCS)){
            return;
        }

        // Only records with source "0" and a channel id feed the query. The loop looks up by
        // channel alone, so a record with another source is still enriched when a source-"0"
        // record shares its channel.
        List<String> chIds = vehicleCaptures.stream()
                .filter(x -> "0".equals(x.getRecordSource()) &&  StringUtil.isNotEmpty(x.getDevChnid()))
                .map(AlarmPicrecordWanted::getDevChnid)
                .distinct()
                .toList();

        Map<String, ResourceGisRelation> gisMap;
        if (CollectionUtils.isEmpty(chIds)) {
            gisMap = new HashMap<>(0);
        } else {
            gisMap = resourceGisRelationMapper.getByResourceIds(chIds).stream()
                    .collect(Collectors.toMap(ResourceGisRelation::getResourceId, Function.identity()));
        }

        for (AlarmPicrecordWanted x : vehicleCaptures) {
            String xChannelId = x.getDevChnid();
            ResourceGisRelation gis = gisMap.get(xChannelId);
            if (StringUtil.isNotEmpty(xChannelId) && gis != null) {
                // The record's coordinate setters take strings, so gpsX and gpsY go through
                // convertToString here.
                x.setLongitude(StringUtil.convertToString(gis.getGpsX()));
                x.setLatitude(StringUtil.convertToString(gis.getGpsY()));
                x.setMapId(StringUtil.convertToString(gis.getMapId()));
            }
            sendVehicleSurveyInfo(x);
        }
    }

    /**
     * The caller chooses the method name; the message is dropped silently when TCS is not
     * installed.
     */
    public void sendExportProcess(ProcessRationInfo info,String method){
        if(!this.isInstallPlugin(TCS)){
            return;
        }
        String pluginCode = TCS;
        this.pluginEventProducer.sendMsg(pluginCode, method, info);
    }

    /**
     * Same as sendExportProcess, but checks for and sends to CCS.
     */
    public void sendExportProcessToCCS(ProcessRationInfo info,String method){
        if(!this.isInstallPlugin(CCS)){
            return;
        }
        String pluginCode = CCS;
        this.pluginEventProducer.sendMsg(pluginCode, method, info);
    }
}
