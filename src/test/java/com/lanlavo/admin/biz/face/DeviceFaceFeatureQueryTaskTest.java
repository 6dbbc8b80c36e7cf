/*
 * Tests the face feature search started by FaceApplicationService.startTask against the DMS link
 * of server code dms-test, whose face records and received messages the test fills and reads. Each
 * test places devices and records, starts a search and polls the result the task writes to the
 * cache until it reports finished. The first test checks that an asynchronous-push device and a
 * paged older device are combined, filtered by time window and channel, tagged with the task
 * session and the cached vid, and that the paging requests and progress notice match; the second
 * checks that unknown devices finish with no results.
 */
package com.lanlavo.admin.biz.face;

import com.alibaba.fastjson.JSON;
import com.lanlavo.BaseSpringTest;
import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryBean;
import com.lanlavo.admin.biz.face.bean.FaceFeatureQueryResult;
import com.lanlavo.admin.biz.face.service.FaceApplicationService;
import com.lanlavo.admin.biz.personManager.pojo.FaceDetectionSearch;
import com.lanlavo.admin.commucation.server.base.DmsServer;
import com.lanlavo.admin.commucation.server.base.HttpService;
import com.lanlavo.admin.commucation.server.base.ServiceContainer;
import com.lanlavo.admin.commucation.server.response.dms.FacePersonSearchInfo;
import com.lanlavo.admin.configuration.springcachemanager.CacheKeys;
import com.lanlavo.admin.message.eventnotify.handler.FaceDetectionNotify;
import com.lanlavo.common.cache.redis.BaseCache;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeviceFaceFeatureQueryTaskTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private FaceApplicationService faceApplicationService;

    @Test
    void searchesAnAsynchronousAndAnOlderDeviceAndWritesTheCombinedResult() throws Exception {
        // A random suffix keeps device codes and task ids of repeated runs apart in the shared
        // database and cache.
        String suffix = UUID.randomUUID().toString().substring(0, 8);
        String asyncDevice = "face-async-" + suffix;
        String oldDevice = "face-old-" + suffix;
        // Both devices name video server dms-test, the code under which the DMS link is fetched
        // next, so both searches go through that one link.
        jdbcTemplate.update("INSERT INTO device (code, type, status, video_server_code) VALUES (?, '2', 1, 'dms-test'), (?, '1', 1, 'dms-test')",
                asyncDevice, oldDevice);
        HttpService dmsLink = ServiceContainer.getInstance().getServiceByServerCode("DMS", "dms-test");
        DmsServer dms = dmsLink.getDms();
        // Only the first device is registered for asynchronous push, so the second is searched by
        // the paged retrieval whose offsets are checked below.
        dms.addAsyncPushDevice(asyncDevice);
        dms.addFaceRecord(asyncDevice, record(1, 1000L));
        dms.addFaceRecord(asyncDevice, record(1, 1001L));
        // Capture time 5000 is past the end time 3000, and the channel 2 record is not among the
        // requested channels, so only the records at 1000 and 1001 of this device are found.
        dms.addFaceRecord(asyncDevice, record(1, 5000L));
        dms.addFaceRecord(asyncDevice, record(2, 1002L));
        // 150 records on channel 3 with capture times 2000 to 2149, all inside the window 1000 to
        // 3000.
        for (int i = 0; i < 150; i++) {
            dms.addFaceRecord(oldDevice, record(3, 2000L + i));
        }

        String taskId = "task-" + suffix;
        FaceFeatureQueryBean bean = new FaceFeatureQueryBean();
        bean.setTaskId(taskId);
        bean.setUserId(7L);
        // Channel ids end in the channel number, picking channel 1 of the asynchronous device and
        // channel 3 of the older one, matching the records' channelSeq.
        bean.setChannelIds(Arrays.asList(asyncDevice + "$1$0$1", oldDevice + "$1$0$3"));
        bean.setStartTime(1000L);
        bean.setEndTime(3000L);
        FaceFeatureQueryResult result = search(bean);

        assertTrue(result.isFinished());
        // the older device's progress is its offset / 10 after the last page with records (201 / 10)
        assertEquals((100 + 20) * 100 / 200, result.getProcess());
        List<FaceDetectionSearch> found = result.getDeviceSearchResults();
        // 2 from the asynchronous device plus all 150 of the older one.
        assertEquals(152, found.size());
        assertEquals(2, found.stream().filter(s -> asyncDevice.equals(s.getDeviceCode())).count());
        // The vid the task stored for this task id; every result must carry it and the task id as
        // its session.
        String vid = (String) baseCache.get("Face::Session::VId" + taskId);
        assertTrue(found.stream().allMatch(s -> taskId.equals(s.getSession()) && vid.equals(s.getVid())));
        // Each message the link received is a method name, a space, then JSON, so the text after
        // the first space is parsed and the retrieval requests for the older device are picked
        // out.
        List<Integer> oldDevicePages = dmsLink.getReceived().stream().map(m -> JSON.parseObject(m.substring(m.indexOf(' ') + 1)))
                .filter(r -> "cms.retrievalSnapInfo".equals(r.getString("method"))
                        && oldDevice.equals(r.getJSONObject("params").getString("deviceCode")))
                .map(r -> r.getInteger("page")).collect(Collectors.toList());
        // The older device is paged by offsets growing by 100: for its 150 records the requests
        // start at 1, 101 and 201.
        assertEquals(Arrays.asList(1, 101, 201), oldDevicePages);
        // Some progress notice of this session must have reported the same figures as the cached
        // result, count 152 and progress 60.
        assertTrue(FaceDetectionNotify.getInstance().getSentProcesses().stream()
                .anyMatch(p -> taskId.equals(p.getSession()) && "152".equals(p.getCurrentCount()) && "60".equals(p.getProcess())));
    }

    @Test
    void aSearchOfDevicesThatDoNotExistFinishesEmpty() throws Exception {
        FaceFeatureQueryBean bean = new FaceFeatureQueryBean();
        bean.setTaskId("task-" + UUID.randomUUID());
        bean.setUserId(7L);
        // A channel of a device that has no row: the task must still mark its result finished,
        // with nothing found.
        bean.setChannelIds(Arrays.asList("face-unknown$1$0$1"));
        FaceFeatureQueryResult result = search(bean);
        assertTrue(result.isFinished());
        assertTrue(result.getDeviceSearchResults().isEmpty());
    }

    /**
     * Starts the search and waits for its result to be finished, at most 20 s.
     */
    private FaceFeatureQueryResult search(FaceFeatureQueryBean bean) throws InterruptedException {
        faceApplicationService.startTask(bean);
        FaceFeatureQueryResult result = null;
        // Stops at the first finished result; one still unfinished after the last round is
        // returned and fails the caller's isFinished check, and one never written fails
        // assertNotNull with the task id as message.
        for (int i = 0; i < 100 && (result == null || !result.isFinished()); i++) {
            Thread.sleep(200);
            result = (FaceFeatureQueryResult) baseCache.get(CacheKeys.FACE_FEATURE_TASK_RESULT + bean.getTaskId());
        }
        assertNotNull(result, bean.getTaskId());
        return result;
    }

    /**
     * Builds a record of similarity 90 whose image url follows from channel and capture time, e.g.
     * channel 1 at 1000 gives face/1/1000.jpg.
     */
    private static FacePersonSearchInfo record(int channelSeq, long captureTime) {
        FacePersonSearchInfo info = new FacePersonSearchInfo();
        info.setChannelSeq(channelSeq);
        info.setSimilarity(90);
        info.setCaptureTime(captureTime);
        info.setImageUrl("face/" + channelSeq + "/" + captureTime + ".jpg");
        return info;
    }
}
