/*
 * Parses literal JSON captures with Gson into the human-data request beans and checks what their
 * conversion methods derive. The first test turns a HumanDataInfo into a record and a feature, and
 * the second turns an AnalyseHumanData into a stream record. Fields come from the JSON keys alone,
 * so those keys must match the beans' serialized names. The channel id is expected as the device
 * id, 1, 0 and the channel sequence joined by dollar signs, and capture seconds are expected as
 * milliseconds.
 */
package com.lanlavo.iams;

import com.google.gson.Gson;
import com.lanlavo.BaseSpringTest;
import com.lanlavo.iams.biz.featureanalyse.bean.HumanFeature;
import com.lanlavo.iams.biz.videoAnalyse.bean.HumanRecordBean;
import com.lanlavo.iams.biz.videoAnalyse.bean.HumanStreamRecord;
import com.lanlavo.iams.commucation.server.request.dms.HumanDataInfo;
import com.lanlavo.iams.commucation.server.request.dms.analyseData.human.AnalyseHumanData;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HumanDataTest extends BaseSpringTest {

    @Test
    void deviceCaptureBecomesRecordAndFeature() {
        // Gson leaves absent fields at their defaults, so only these keys feed the derived beans;
        // Age -1 is given to see it become null.
        HumanDataInfo info = new Gson().fromJson("""
                {"DevID":"dev1","chlSeq":2,"FaceUrl":"@m1@/f.jpg","BodyUrl":"@m1@/b.jpg","SceneUrl":"@m1@/s.jpg",
                 "CaptureTime":1700000000,"directionStatsResult":1,"eventUuidStr":"e-1",
                 "FaceAttributes":{"Gender":1,"Feature":[3,10],"Glass":2,"Age":-1,"Mask":2,
                                   "BoundingBox":{"Top":1,"Left":2,"Bottom":3,"Right":4}},
                 "HumanAttributes":{"Coat":3,"Bag":2,"BagType":2,"BoundingBox":{"Top":5,"Left":6,"Bottom":7,"Right":8}},
                 "HumanVectorInfo":{"Vector":[1.0,-0.5,0.0],"Version":"v2"}}""", HumanDataInfo.class);

        // Both beans come from the same parsed info, and both are expected to carry the same
        // channel id.
        HumanRecordBean record = info.getHumanRecord();
        HumanFeature feature = info.getHumanFeature();

        assertEquals("dev1$1$0$2", record.getChannelId());
        // CaptureTime is in seconds: 1700000000 is expected as 1700000000000 milliseconds.
        assertEquals(1700000000000L, record.getCaptureTimeUtc());
        assertEquals(1, record.getEmotion());
        // Glass 2 is expected as glasses 0 here, while Glass 1 in the second test stays 1.
        assertEquals(0, record.getGlasses());
        assertNull(record.getAge());
        assertEquals(2, record.getBagType());
        assertEquals(8, record.getHumanImageRight());
        assertEquals("e-1", record.getEventId());
        assertTrue(info.isWithMask() && info.isWithVest() && info.isShoulderBag());
        assertEquals("dev1$1$0$2", feature.getChannelId());
        // The float vector becomes one byte per element: 1.0 is expected as 127, -0.5 as -63 and
        // 0.0 as 0.
        assertArrayEquals(new byte[]{127, -63, 0}, feature.getFeatureVector());
        assertEquals("v2", feature.getFeatureVersion());
    }

    @Test
    void analysisResultBecomesStreamRecord() {
        AnalyseHumanData data = new Gson().fromJson("""
                {"DevID":"dev2","chlSeq":4,"taskId":9,"FaceUrl":"/f.jpg","BodyUrl":"","SceneUrl":"/s.jpg",
                 "CaptureTime":1700000001,"FaceAttributes":{"Gender":2,"Glass":1,"Feature":[5],"Age":30},
                 "HumanAttributes":{"Hat":2,"HatType":3}}""", AnalyseHumanData.class);

        // The argument s1 is wrapped in at signs and put before each non-empty URL, so /f.jpg
        // becomes @s1@/f.jpg, while the empty BodyUrl stays empty.
        HumanStreamRecord record = data.buildRecord("s1");

        assertEquals("dev2$1$0$4", record.getChannelId());
        assertEquals("@s1@/f.jpg", record.getFaceImageUrl());
        assertEquals("", record.getHumanImageUrl());
        // 1700000001 seconds are expected as a Date of 1700000001000 milliseconds.
        assertEquals(1700000001000L, record.getCaptureTime().getTime());
        assertEquals(2, record.getGender());
        assertEquals(3, record.getEmotion());
        assertEquals(1, record.getGlasses());
        assertEquals(30, record.getAge());
        assertEquals(3, record.getHatType());
    }
}
