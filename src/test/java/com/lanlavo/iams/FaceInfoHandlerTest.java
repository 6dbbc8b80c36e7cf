/*
 * Feeds face reports to the FaceInfoHandler singleton and checks alarms, stored records, face
 * statistics and plugin events. put returns the codes of the alarms it raised, and the autowired
 * producers capture the alarm messages and plugin events they send. Tests count those lists before
 * and after, or filter them to their own data. Records are stored in the background, so waitFor
 * polls a query until a row appears. Random channel and event ids keep each test's rows apart.
 */
package com.lanlavo.iams;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.bean.PluginCacheBean;
import com.lanlavo.commons.enums.CacheNameEnum;
import com.lanlavo.commons.message.PluginEventProducer;
import com.lanlavo.iams.biz.face.bean.FaceReportBean;
import com.lanlavo.iams.biz.face.bean.FaceReportPersonBean;
import com.lanlavo.iams.common.notify.producer.AlarmMessageProducer;
import com.lanlavo.iams.commucation.server.handler.face.FaceInfoHandler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FaceInfoHandlerTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RedisTemplate<String, Object> redis;

    @Autowired
    private AlarmMessageProducer alarmQueue;

    @Autowired
    private PluginEventProducer plugins;

    @Test
    void reportWithMatchInPlannedRepositoryAlarmsAndIsStored() throws Exception {
        // The same channel id is used for the channel row and as the alarm plan's node.
        String channelId = UUID.randomUUID().toString().substring(0, 8) + "$1$0$3";
        String personId = UUID.randomUUID().toString();
        jdbc.update("INSERT INTO channel (channel_id, device_code, unit_type, unit_seq, channel_seq, channel_name) VALUES (?, 'd', 1, 0, 3, 'gate')", channelId);
        // The alarm plan of type 1007 on this channel lets the match raise an alarm;
        // queryFacesAreStoredWithoutAlarm uses the same plan to show that query faces do not.
        jdbc.update("INSERT INTO iams_alarm_plan (name, alarm_type, node_code) VALUES ('p', '1007', ?)", channelId);
        PersonInfo person = new PersonInfo();
        person.setPersonPic("@m1@/heads/p.jpg");
        // The cached person's picture path is expected in the alarm JSON as '/heads/p.jpg'.
        redis.opsForHash().put(CacheNameEnum.ACCESS_PERSONID_PERSON_INFO.getName(), personId, person);
        PluginCacheBean ccs = new PluginCacheBean();
        ccs.setEnable("1");
        // An enabled CCS plugin entry, needed for the face survey event awaited below; it is
        // removed at the end.
        redis.opsForValue().set(CacheNameEnum.PLUGIN.getName() + "CCS", ccs);

        FaceReportBean report = report(channelId, match(personId, 7L, 91.5));
        // One matching face is expected to give exactly one alarm code.
        List<String> alarmCodes = FaceInfoHandler.getInstance().put(report);

        assertEquals(1, alarmCodes.size());
        // The captured alarm is the JSON message that contains that code.
        String alarm = alarmQueue.getSent().stream().filter(m -> m.contains(alarmCodes.get(0))).findFirst().orElseThrow();
        assertTrue(alarm.contains("\"alarmType\":\"1007\"") && alarm.contains("\"personFaceImageUrl\":\"/heads/p.jpg\""), alarm);
        Map<String, Object> recognition = waitFor(() -> jdbc.queryForList(
                "SELECT * FROM iams_face_recognition_record WHERE event_id = ?", report.getEventId()));
        // The recognition row links back to the alarm and takes its channel name from the channel
        // table.
        assertEquals(alarmCodes.get(0), recognition.get("alarm_code"));
        assertEquals("gate", recognition.get("channel_name"));
        Map<String, Object> detection = waitFor(() -> jdbc.queryForList(
                "SELECT * FROM iams_face_detection_record WHERE event_id = ?", report.getEventId()));
        assertEquals(personId, detection.get("person_id"));
        // The statistics row for the channel counts this one face.
        assertEquals(1, jdbc.queryForObject("SELECT face_count FROM iams_face_statistics WHERE channel_id = ?", Integer.class, channelId));
        // Waits for a plugin event named iams.face.notifyFaceSurveyEvent whose payload mentions
        // the person; each match is wrapped in a map only so that waitFor can be reused.
        waitFor(() -> plugins.getSent().stream().filter(m -> m[1].equals("iams.face.notifyFaceSurveyEvent") && m[2].contains(personId))
                .map(m -> Map.<String, Object>of("json", m[2])).toList());
        // Removes the Redis entries set above, so later tests do not see the enabled plugin or the
        // cached person.
        redis.delete(CacheNameEnum.PLUGIN.getName() + "CCS");
        redis.opsForHash().delete(CacheNameEnum.ACCESS_PERSONID_PERSON_INFO.getName(), personId);
    }

    @Test
    void reportWithTwoSimilarFacesStoresARecognitionForEachOnce() throws Exception {
        // Two matches from the same repository, with different similarities.
        FaceReportBean report = report(UUID.randomUUID().toString().substring(0, 8) + "$1$0$4",
                match("p1", 8L, 91.5), match("p2", 8L, 95.2));
        // p1's recognition of this report was stored by an earlier batch.
        jdbc.update("INSERT INTO iams_face_recognition_record (event_id, person_id) VALUES (?, 'p1')", report.getEventId());

        FaceInfoHandler.getInstance().put(report);

        // Waiting for p2's row first makes the next check meaningful: it expects exactly one row
        // per person, so p1's existing row is not stored again.
        waitFor(() -> jdbc.queryForList("SELECT * FROM iams_face_recognition_record WHERE event_id = ? AND person_id = 'p2'",
                report.getEventId()));
        assertEquals(List.of("p1", "p2"), jdbc.queryForList(
                "SELECT person_id FROM iams_face_recognition_record WHERE event_id = ? ORDER BY person_id", String.class, report.getEventId()));
    }

    @Test
    void reportWithoutMatchStoresOnlyTheDetection() throws Exception {
        FaceReportBean report = report(UUID.randomUUID().toString().substring(0, 8) + "$1$0$1");
        // The alarm count is taken first, so the last assertion proves that no alarm was added.
        int alarmsBefore = alarmQueue.getSent().size();

        assertTrue(FaceInfoHandler.getInstance().put(report).isEmpty());

        Map<String, Object> detection = waitFor(() -> jdbc.queryForList(
                "SELECT * FROM iams_face_detection_record WHERE event_id = ?", report.getEventId()));
        // With no match, the detection has no person id but still gets a 32-character code.
        assertNull(detection.get("person_id"));
        assertEquals(32, ((String) detection.get("code")).length());
        assertEquals(alarmsBefore, alarmQueue.getSent().size());
    }

    @Test
    void queryFacesAreStoredWithoutAlarm() throws Exception {
        String channelId = UUID.randomUUID().toString().substring(0, 8) + "$1$0$2";
        jdbc.update("INSERT INTO iams_alarm_plan (name, alarm_type, node_code) VALUES ('p', '1007', ?)", channelId);
        FaceReportBean report = report(channelId, match("q1", 7L, 80.0));
        // The task key is expected on the detection record only, not on the recognition.
        report.setTaskKey("task-1");
        int alarmsBefore = alarmQueue.getSent().size();

        // No alarm should follow, even though a plan of type 1007 covers this channel.
        FaceInfoHandler.getInstance().putQueryFaces(List.of(report));

        Map<String, Object> recognition = waitFor(() -> jdbc.queryForList(
                "SELECT * FROM iams_face_recognition_record WHERE event_id = ?", report.getEventId()));
        assertNull(recognition.get("task_key"));
        assertEquals("task-1", waitFor(() -> jdbc.queryForList(
                "SELECT * FROM iams_face_detection_record WHERE event_id = ?", report.getEventId())).get("task_key"));
        assertEquals(alarmsBefore, alarmQueue.getSent().size());
    }

    /**
     * Builds a report with a random event id, the current time, a fixed picture and feature, and
     * the given matches in order.
     */
    private static FaceReportBean report(String channelId, FaceReportPersonBean... matches) {
        FaceReportBean report = new FaceReportBean();
        report.setChannelId(channelId);
        report.setEventId(UUID.randomUUID().toString());
        report.setBeginTime(new Date());
        report.setPictureUrl("@m1@/scene/1.jpg");
        report.setFeature("AQID");
        report.setSimilarFaces(List.of(matches));
        return report;
    }

    /**
     * Every match uses repository source 1 and the same name; only the person, repository and
     * similarity vary.
     */
    private static FaceReportPersonBean match(String personId, Long repositoryId, double similarity) {
        FaceReportPersonBean person = new FaceReportPersonBean();
        person.setPersonId(personId);
        person.setPersonName("Ann");
        person.setRepositoryId(repositoryId);
        person.setRepositorySource(1);
        person.setSimilarity(similarity);
        return person;
    }

    /**
     * The first row once the background writers have stored it.
     */
    static Map<String, Object> waitFor(Supplier<List<Map<String, Object>>> query) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart (about ten seconds), and returns the first row as
        // soon as one appears.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> rows = query.get();
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(100);
        }
        // Fails the test when nothing was stored within that time.
        throw new AssertionError("not stored in time");
    }
}
