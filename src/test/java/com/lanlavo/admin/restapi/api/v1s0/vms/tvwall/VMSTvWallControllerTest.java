/*
 * Tests the TV wall REST calls under /api/v1.0/VMS/TvWall against the VMS center service held by
 * ServiceContainer, whose received messages and fish-eye settings the tests read back. Before each
 * test a matrix device on network type 7 is placed, with a network_config row for that type, and
 * granted to user 901 through role 901; every call carries d-test-token, which the base test's
 * properties bind to user 901. The tests cover the session OperateTvWall returns, the task list,
 * capacity read from Redis, the VMS's own error for a window opened twice, conversion of fish-eye
 * parameters, refusal for an ungranted matrix and the check for missing data.
 */
package com.lanlavo.admin.restapi.api.v1s0.vms.tvwall;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.admin.commucation.constants.ServiceType;
import com.lanlavo.admin.commucation.server.base.HttpService;
import com.lanlavo.admin.commucation.server.base.ServiceContainer;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.commons.constants.ReturnCode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SuppressWarnings({"unchecked", "rawtypes"})
class VMSTvWallControllerTest extends BaseSpringTest {

    private static final String DEVICE = "tvw-matrix-1";

    // Taken once per test instance; its received list grows across tests, so checks read its last
    // entry or compare counts.
    private final HttpService vms = ServiceContainer.getInstance().getCenterService(ServiceType.VMS.getType());

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private StringRedisTemplate redis;

    @BeforeEach
    void placeOnlineMatrixGrantedToUser() {
        // REPLACE and the guarded inserts after it succeed whether or not earlier tests or runs
        // left the rows in the shared database.
        jdbc.update("REPLACE INTO device (code, name, status, net_work) VALUES (?, 'matrix', 1, 7)", DEVICE);
        jdbc.update("INSERT INTO network_config (net_work_type) SELECT 7 FROM DUAL"
                + " WHERE NOT EXISTS (SELECT 1 FROM network_config WHERE net_work_type = 7)");
        jdbc.update("INSERT IGNORE INTO sys_role (id, role_name) VALUES (901, 'tv wall')");
        jdbc.update("INSERT IGNORE INTO user_role (user_id, role_id) VALUES (901, 901)");
        jdbc.update("INSERT IGNORE INTO role_device (role_id, device_code) VALUES (901, ?)", DEVICE);
    }

    // Posts to the named job with the token header; a null data sends an empty body, which the
    // missing-data check relies on.
    private Map<String, Object> post(String job, Object data) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Subject-Token", "d-test-token");
        Map<String, Object> body = data == null ? Map.of() : Map.of("data", data);
        return rest.postForObject("/api/v1.0/VMS/TvWall/" + job, new HttpEntity<>(body, headers), Map.class);
    }

    // Builds an OperateTvWall request of operate type 2 covering the whole first screen; a
    // non-null task goes in as the data field, which the task list later shows as taskName.
    private Map<String, Object> operate(String tvWallId, String task) {
        // A HashMap copy because Map.of is immutable and the optional data field is added
        // afterwards.
        Map<String, Object> xo = new HashMap<>(Map.of("deviceCode", DEVICE, "operateType", "2", "tvIndex", "1", "screenId", "1",
                "tvWallId", tvWallId, "position", Map.of("left", "0", "top", "0", "width", "1", "height", "1")));
        if (task != null) {
            xo.put("data", task);
        }
        return post("OperateTvWall", xo);
    }

    @Test
    void operateTvWallAnswersWithTheVmsSession() {
        Map<String, Object> data = (Map) operate("11", "").get("data");
        assertEquals(DEVICE, data.get("deviceCode"));
        // The last message the VMS received starts with its method name, then JSON whose clientid
        // is the caller's user id 901.
        String sent = vms.getReceived().get(vms.getReceived().size() - 1);
        assertTrue(sent.startsWith("vms.controlMatrix {\"clientid\":\"901\",\"matrixId\":\"" + DEVICE + "\""), sent);
        assertTrue(Integer.parseInt((String) data.get("session")) > 0);
        // A request with no data field still answers code 0.
        assertEquals(0, operate("17", null).get("code"));
    }

    @Test
    void getTvWallTaskInfoListsTheVmsTasks() {
        operate("12", "patrol");
        List<Map> tasks = (List) ((Map) post("GetTvWallTaskInfo", null).get("data")).get("tasks");
        assertTrue(tasks.stream().anyMatch(t -> "patrol".equals(t.get("taskName")) && "12".equals(t.get("tvWallId"))
                && "2".equals(t.get("dataType"))), tasks.toString());
    }

    @Test
    void getTvWallCapacityAnswersFromTheCache() {
        // The value is stored in Jackson's typed form, the list's class name first and @class on
        // each element, which the answer must turn back into screenId and maxWindows.
        redis.opsForHash().put(CacheName.TvWallCapacitys.getName(), "13", "[\"java.util.ArrayList\",[{\"@class\":"
                + "\"com.lanlavo.admin.restapi.api.v1s0.vo.TvWallScreenInfo\",\"screenId\":\"1\",\"maxWindows\":16}]]");
        Map data = (Map) post("GetTvWallCapacity", Map.of("tvWallId", "13")).get("data");
        assertEquals("13", data.get("tvWallId"));
        assertEquals(List.of(Map.of("screenId", "1", "maxWindows", 16)), data.get("screens"));
    }

    @Test
    void openWindowsAnswersTheVmsOwnErrorForAWindowOpenAlready() {
        Map<String, Object> xo = Map.of("deviceCode", DEVICE, "screenId", "1", "screenType", "0", "tvIndex", "1",
                "tvWallId", "14", "wins", List.of(Map.of("winId", "3", "height", "0.5", "left", "0", "top", "0.5",
                        "width", "0.5", "order", "1")));
        // The first open succeeds; the same window on the same wall is then refused with the VMS's
        // WINDOW_ALREADY_OPEN code and its message passed through unchanged.
        assertEquals(0, post("OpenWindows", xo).get("code"));
        Map<String, Object> again = post("OpenWindows", xo);
        assertEquals(HttpService.WINDOW_ALREADY_OPEN, again.get("code"));
        assertEquals("window 3 is already open", again.get("desc"));
    }

    @Test
    void setFishEyeParamReachesTheVms() {
        Map<String, Object> xo = Map.of("tvWallId", "15", "deviceCode", DEVICE, "screenId", "1",
                "fishEyeParameters", Map.of("originX", "10", "captureSize", Map.of("width", "640"),
                        "ePtz", Map.of("optWayType", "2")));
        assertEquals(0, post("SetFishEyeParam", xo).get("code"));
        // Numeric strings become JSON numbers except width inside captureSize, and ePtz is sent as
        // EPtz; the VMS keeps the settings under wall id and device code.
        assertEquals("{\"originX\":10,\"captureSize\":{\"width\":\"640\"},\"EPtz\":{\"optWayType\":2}}",
                vms.getFishEyeParams().get("15/" + DEVICE));
    }

    @Test
    void openWindowsAndSetFishEyeParamRefuseAMatrixNotGrantedToTheUser() {
        String other = "tvw-matrix-2";
        jdbc.update("REPLACE INTO device (code, name, status, net_work) VALUES (?, 'matrix', 1, 7)", other);
        // Counting the VMS messages first lets the last check prove neither refused call reached
        // the VMS.
        int sent = vms.getReceived().size();
        assertEquals(ReturnCode.User_Role_Dev_Not_Exist.getCode(), post("OpenWindows", Map.of("deviceCode", other,
                "screenId", "1", "screenType", "0", "tvIndex", "1", "tvWallId", "16", "wins", List.of())).get("code"));
        assertEquals(ReturnCode.User_Role_Dev_Not_Exist.getCode(), post("SetFishEyeParam", Map.of("tvWallId", "16",
                "deviceCode", other, "screenId", "1", "fishEyeParameters", Map.of("originX", "10"))).get("code"));
        assertEquals(sent, vms.getReceived().size());
    }

    @Test
    void startStopAndPlaybackSpeedOnlyCheckTheData() {
        // Each of these jobs answers 0 for any data object, even an empty one, and
        // Field_Data_Value_Null when data is missing.
        for (String job : List.of("StartTvWall", "StopTvWall", "SetTvWallPlaybackSpeed")) {
            assertEquals(0, post(job, Map.of()).get("code"));
            assertEquals(ReturnCode.Field_Data_Value_Null.getCode(), post(job, null).get("code"));
        }
    }
}
