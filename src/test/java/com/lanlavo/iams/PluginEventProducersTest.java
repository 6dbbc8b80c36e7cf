/*
 * Installs plugins in the Redis cache, drives the IAMS and traffic producers, and inspects what
 * PluginEventProducer recorded as sent. A plugin counts as installed once a PluginCacheBean sits
 * under the PLUGIN cache name plus its code, and its enable flag decides whether it receives
 * anything. The enabled-TCS test expects passes on a channel with a resource_gis_relation row to
 * carry that map position, and passes on channels without one to carry none. The disabled-CCS test
 * expects no payload at all to contain its marker. Each test deletes its own install from Redis at
 * the end.
 */
package com.lanlavo.iams;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.commons.bean.PluginCacheBean;
import com.lanlavo.commons.enums.CacheNameEnum;
import com.lanlavo.commons.message.PluginEventProducer;
import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecord;
import com.lanlavo.iams.commucation.server.producer.PluginIamsEventProducer;
import com.lanlavo.ipms.v1s0.message.eventnotify.info.export.ProcessRationInfo;
import com.lanlavo.ipms.v1s1.capturemsg.producer.PluginTrafficEventProducer;
import com.lanlavo.ipms.v1s1.traffic.bean.AlarmPicrecordWanted;
import com.lanlavo.ipms.v1s1.vehiclecapture.bean.VehicleCapture;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginEventProducersTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RedisTemplate<String, Object> redis;

    /**
     * Each sent message is read as a string array of plugin code, method name and payload, which
     * sent() and the CCS test search.
     */
    @Autowired
    private PluginEventProducer plugins;

    @Autowired
    private PluginIamsEventProducer iamsProducer;

    @Autowired
    private PluginTrafficEventProducer trafficProducer;

    @Test
    void installedTcsGetsPassesWithTheirMapPlace() {
        // Random channel ids keep each run's rows and messages apart, so a payload found by its
        // channel id belongs to this run.
        String placed = UUID.randomUUID() + "$1$0$1";
        String unplaced = UUID.randomUUID() + "$1$0$1";
        // Only the placed channel gets a map position: longitude 120.5, latitude 30.25 on map 5.
        jdbc.update("INSERT INTO resource_gis_relation (resource_id, gps_x, gps_y, map_id) VALUES (?, 120.5, 30.25, 5)", placed);
        // Enable 1 stores TCS as installed and on.
        install("TCS", "1");

        iamsProducer.batchSendNonVehiclePassInfos(List.of(nonVehicle(placed), nonVehicle(unplaced)));
        trafficProducer.batchSendVehiclePassInfos(List.of(vehicle(placed)));
        ProcessRationInfo progress = new ProcessRationInfo();
        progress.setProcessRatio("40");
        trafficProducer.sendExportProcess(progress, "ipms.export.progress");

        // The placed pass carries longitude and mapId, with mapId as the string "5", while the
        // unplaced pass has no longitude key at all.
        assertTrue(sent("TCS", "ipms.traffic.notifyNonVehiclePassEvent", placed).contains("\"longitude\":120.5,\"mapId\":\"5\""));
        assertFalse(sent("TCS", "ipms.traffic.notifyNonVehiclePassEvent", unplaced).contains("longitude"));
        assertTrue(sent("TCS", "ipms.traffic.notifyVehiclePassEvent", placed).contains("\"latitude\":30.25"));
        // An empty text matches any payload, so this takes the first progress message sent to TCS
        // under that method.
        assertTrue(sent("TCS", "ipms.export.progress", "").contains("\"processRatio\":\"40\""));
        // Removes the install so other tests do not see TCS in the cache.
        redis.delete(CacheNameEnum.PLUGIN.getName() + "TCS");
    }

    @Test
    void disabledCcsGetsNothing() {
        String marker = UUID.randomUUID().toString();
        // Enable 0 stores CCS as installed but off.
        install("CCS", "0");
        AlarmPicrecordWanted wanted = new AlarmPicrecordWanted();
        wanted.setRecordSource("0");
        wanted.setDevChnid(marker + "$1$0$1");

        trafficProducer.batchSendVehicleSurveyInfo(List.of(wanted));
        iamsProducer.sendExportProcesstoCCS(marker, "iams.export.progress");

        // The marker is in both the wanted record's channel id and the export argument, so no
        // payload may contain it.
        assertTrue(plugins.getSent().stream().noneMatch(m -> m[2].contains(marker)));
        redis.delete(CacheNameEnum.PLUGIN.getName() + "CCS");
    }

    private void install(String code, String enable) {
        PluginCacheBean plugin = new PluginCacheBean();
        plugin.setEnable(enable);
        redis.opsForValue().set(CacheNameEnum.PLUGIN.getName() + code, plugin);
    }

    /**
     * Returns the payload of the first message for this plugin and method that contains the text;
     * orElseThrow fails the test when none was sent.
     */
    private String sent(String plugin, String method, String text) {
        return plugins.getSent().stream().filter(m -> m[0].equals(plugin) && m[1].equals(method) && m[2].contains(text))
                .map(m -> m[2]).findFirst().orElseThrow();
    }

    private static NonVehicleRecord nonVehicle(String channelId) {
        NonVehicleRecord record = new NonVehicleRecord();
        record.setChannelId(channelId);
        record.setCarType(2);
        return record;
    }

    private static VehicleCapture vehicle(String channelId) {
        VehicleCapture capture = new VehicleCapture();
        capture.setChannelId(channelId);
        capture.setPlateNumber("A12345");
        return capture;
    }
}
