/*
 * Tests the device tree REST calls under /api/v1.1/tree, and one DeviceTreeService call, for user
 * 9201. Before each test the test's rows are deleted and placed again: organization 001001 under
 * root 001, devices CTD1 and CTD2 with their units and channels, the user, role and grants. Every
 * row placed uses the CTD prefix, id 9201 or map CTMAP, which is what the deletion matches. Calls
 * send JSON and read the answer as a tree, so error codes and data are checked alike.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanlavo.BaseSpringTest;
import com.lanlavo.admin.biz.tree.bean.TreeNodeBean;
import com.lanlavo.admin.biz.tree.bean.TreeNodeFilterCondition;
import com.lanlavo.admin.biz.tree.service.DeviceTreeService;
import com.lanlavo.admin.restapi.api.v1s0.xo.tree.DeviceTreeSearchXo;
import com.lanlavo.admin.restapi.api.v1s1.tree.xo.SearchDeviceTreeWithMapXo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The device tree calls of user 9201, whose role 9201 is granted organization 001001, device CTD1 and channel
 * CTD1$1$0$1 (not CTD1$1$0$2, nor device CTD2).
 */
class DeviceTreeControllerTest extends BaseSpringTest {

    /**
     * The token the base test's properties bind to user 9201.
     */
    private static final String TOKEN = "c-tree-user";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private DeviceTreeService deviceTreeService;

    private final ObjectMapper mapper = new ObjectMapper();

    @BeforeEach
    void insertRows() {
        clean();
        // IGNORE because the root 001 may already exist, and clean never deletes it.
        jdbc.update("INSERT IGNORE INTO organization (org_code, org_name) VALUES ('001', 'Current Site')");
        jdbc.update("INSERT INTO organization (org_code, org_name) VALUES ('001001', 'Tree_Branch')");
        jdbc.update("INSERT INTO device (code, name, org_code, category, type, status) VALUES "
                + "('CTD1', 'Tree_Camera Box', '001001', 1, '1', 1), ('CTD2', 'Tree Other', '001001', 1, '1', 1)");
        jdbc.update("INSERT INTO device_unit (device_code, unit_type, unit_seq) VALUES ('CTD1', 1, 0), ('CTD2', 1, 0)");
        jdbc.update("INSERT INTO channel (channel_id, device_code, unit_type, unit_seq, channel_seq, channel_name, org_code, status)"
                + " VALUES ('CTD1$1$0$1', 'CTD1', 1, 0, 1, 'Tree_Lobby', '001001', 1),"
                + " ('CTD1$1$0$2', 'CTD1', 1, 0, 2, 'Tree Gate', '001001', 0),"
                + " ('CTD2$1$0$1', 'CTD2', 1, 0, 1, 'Tree Yard', '001001', 1)");
        jdbc.update("INSERT INTO sys_user (id, login_name) VALUES (9201, 'tree-operator')");
        jdbc.update("INSERT INTO sys_role (id, role_name) VALUES (9201, 'Tree Operator')");
        jdbc.update("INSERT INTO user_role (user_id, role_id) VALUES (9201, 9201)");
        jdbc.update("INSERT INTO role_privilege (role_id, node_code, node_type) VALUES (9201, '001001', 1)");
        jdbc.update("INSERT INTO role_device (role_id, device_code) VALUES (9201, 'CTD1')");
        jdbc.update("INSERT INTO role_channel (role_id, channel_id, device_code, unit_type, unit_seq, channel_seq)"
                + " VALUES (9201, 'CTD1$1$0$1', 'CTD1', 1, 0, 1)");
    }

    /**
     * Deletes every row this test places, matched by its codes, so each test starts from the same
     * rows; the bulk test calls it again because its device CTD3 also matches CTD%.
     */
    private void clean() {
        jdbc.update("DELETE FROM organization WHERE org_code = '001001'");
        jdbc.update("DELETE FROM device WHERE code LIKE 'CTD%'");
        jdbc.update("DELETE FROM device_unit WHERE device_code LIKE 'CTD%'");
        jdbc.update("DELETE FROM channel WHERE device_code LIKE 'CTD%'");
        jdbc.update("DELETE FROM sys_user WHERE id = 9201");
        jdbc.update("DELETE FROM sys_role WHERE id = 9201");
        jdbc.update("DELETE FROM user_role WHERE user_id = 9201");
        jdbc.update("DELETE FROM role_privilege WHERE role_id = 9201");
        jdbc.update("DELETE FROM role_device WHERE role_id = 9201");
        jdbc.update("DELETE FROM role_channel WHERE role_id = 9201");
        jdbc.update("DELETE FROM resource_gis_relation WHERE map_id = 'CTMAP'");
    }

    /**
     * Sends the body with the token header only when a token is given, and parses whatever body
     * comes back, so error answers can be read for their code.
     */
    private JsonNode call(HttpMethod method, String path, String body, String token) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("X-Subject-Token", token);
        }
        ResponseEntity<String> response = rest.exchange("/api/v1.1/tree" + path, method, new HttpEntity<>(body, headers),
                String.class);
        return mapper.readTree(response.getBody());
    }

    /**
     * Collects one field of each node of a JSON array as text, in the array's order.
     */
    private static List<String> values(JsonNode list, String field) {
        List<String> values = new ArrayList<>();
        list.forEach(node -> values.add(node.get(field).asText()));
        return values;
    }

    @Test
    void callWithoutTokenIsRefused() throws Exception {
        // A call without a token is answered with code 1002.
        JsonNode answer = call(HttpMethod.POST, "/grade-device-tree", "{\"treeType\":\"2\",\"orgCode\":\"001\"}", null);
        assertEquals(1002, answer.get("code").asInt());
    }

    @Test
    void gradeTreeShowsGrantedOrganizationThenItsGrantedDeviceAndChannel() throws Exception {
        // At the root, which the role is not granted, authority is 0 and only the granted child
        // 001001 shows; both devices belong to 001001, so none lists here.
        JsonNode root = call(HttpMethod.POST, "/grade-device-tree", "{\"treeType\":\"2\",\"orgCode\":\"001\"}", TOKEN).get("data");
        assertEquals("001", root.get("orgCode").asText());
        assertEquals("0", root.get("authority").asText());
        assertEquals(List.of("001001"), values(root.get("organizations"), "orgCode"));
        assertEquals(List.of(), values(root.get("devices"), "deviceCode"));

        // At 001001 authority is 1, and only the granted device CTD1 with its granted channel
        // appears; CTD2 and CTD1$1$0$2 are left out.
        JsonNode branch = call(HttpMethod.POST, "/grade-device-tree", "{\"treeType\":\"2\",\"orgCode\":\"001001\"}", TOKEN).get("data");
        assertEquals("1", branch.get("authority").asText());
        assertEquals(List.of("CTD1"), values(branch.get("devices"), "deviceCode"));
        assertEquals(List.of("CTD1$1$0$1"), values(branch.get("devices").get(0).get("channels"), "channelId"));
    }

    @Test
    void searchListFindsGrantedOrganizationDeviceAndChannel() throws Exception {
        // Keyword tree matches names such as Tree_Branch, Tree Other and Tree Gate regardless of
        // case; only the granted organization, device and channel come back, with channelExceeded
        // 0.
        JsonNode data = call(HttpMethod.POST, "/grade-device-tree/search/list", "{\"treeType\":\"2\",\"keyword\":\"tree\"}", TOKEN)
                .get("data");
        assertEquals(List.of("001001"), values(data.get("organizations"), "orgCode"));
        assertEquals(List.of("CTD1"), values(data.get("devices"), "deviceCode"));
        assertEquals(List.of("CTD1$1$0$1"), values(data.get("channels"), "channelId"));
        assertEquals("0", data.get("channelExceeded").asText());
    }

    @Test
    void searchListKeepsGrantedOrganizationWhoseUngrantedParentAlsoMatches() throws Exception {
        // Keyword t also matches the root's name Current Site; the granted 001001 must stay in the
        // list even though its ungranted parent matches too.
        JsonNode data = call(HttpMethod.POST, "/grade-device-tree/search/list", "{\"treeType\":\"3\",\"keyword\":\"t\"}", TOKEN)
                .get("data");
        assertEquals(List.of("001001"), values(data.get("organizations"), "orgCode"));
    }

    @Test
    void searchListOnMapShowsOnlyChannelsOnTheMap() throws Exception {
        // Only channel CTD1$1$0$1 is placed on map CTMAP; clean removes the relation again.
        jdbc.update("INSERT INTO resource_gis_relation (map_id, resource_id) VALUES ('CTMAP', 'CTD1$1$0$1')");
        JsonNode data = call(HttpMethod.POST, "/grade-device-tree/search/list",
                "{\"treeType\":\"2\",\"keyword\":\"tree\",\"mapId\":\"CTMAP\"}", TOKEN).get("data");
        assertEquals(List.of("CTD1"), values(data.get("devices"), "deviceCode"));
        assertEquals(List.of("CTD1$1$0$1"), values(data.get("devices").get(0).get("channels"), "channelId"));
    }

    @Test
    void eachConditionKeepsItsOwnSourceTypes() throws Exception {
        // Two conditions with different categories and source types: after conversion each keeps
        // only its own source types, while the condition's overall set is their union {1, 2}.
        SearchDeviceTreeWithMapXo xo = mapper.readValue("{\"treeType\":\"2\",\"conditions\":["
                + "{\"deviceCategories\":[\"1\"],\"sourceTypes\":[\"1\"]},"
                + "{\"deviceCategories\":[\"8\"],\"sourceTypes\":[\"2\"]}]}", SearchDeviceTreeWithMapXo.class);
        TreeNodeFilterCondition condition = xo.convertXoToObj();
        assertEquals(Set.of(1), condition.getDeviceTypeSearchs().get(0).getSourceTypes());
        assertEquals(Set.of(2), condition.getDeviceTypeSearchs().get(1).getSourceTypes());
        assertEquals(Set.of(1, 2), condition.getSourceTypes());
    }

    @Test
    void deviceTreeDerivesOrganizationsFromFoundDevices() throws Exception {
        // Keyword Camera matches only device CTD1's name; the organizations listed are those on
        // the path to it, root 001 then 001001.
        JsonNode data = call(HttpMethod.POST, "/device-tree", "{\"treeType\":\"2\",\"keyword\":\"Camera\"}", TOKEN).get("data");
        assertEquals(List.of("CTD1"), values(data.get("devices"), "deviceCode"));
        assertEquals(List.of("001", "001001"), values(data.get("organizations"), "orgCode"));

        // A request with domain 5 is answered with code 1001 instead of data.
        assertEquals(1001, call(HttpMethod.POST, "/device-tree", "{\"treeType\":\"2\",\"domain\":\"5\"}", TOKEN).get("code").asInt());
    }

    @Test
    void deviceTreeRefusesTooLargeKeywordSearch() throws Exception {
        // finally runs clean so the CTD3 rows and their grants are gone at once, even when the
        // assertion fails.
        try {
            List<Object[]> channels = new ArrayList<>();
            List<Object[]> grants = new ArrayList<>();
            // 1001 channels named Bulk 1 to Bulk 1001, each granted to role 9201, so keyword Bulk
            // finds all of them; the answer must be code 2001 rather than a tree.
            for (int i = 1; i <= 1001; i++) {
                channels.add(new Object[]{"CTD3$1$0$" + i, i, "Bulk " + i});
                grants.add(new Object[]{"CTD3$1$0$" + i, i});
            }
            jdbc.update("INSERT INTO device (code, name, org_code, category, type) VALUES ('CTD3', 'Bulk Box', '001001', 1, '1')");
            jdbc.update("INSERT INTO device_unit (device_code, unit_type, unit_seq) VALUES ('CTD3', 1, 0)");
            jdbc.batchUpdate("INSERT INTO channel (channel_id, device_code, unit_type, unit_seq, channel_seq, channel_name, org_code)"
                    + " VALUES (?, 'CTD3', 1, 0, ?, ?, '001001')", channels);
            jdbc.batchUpdate("INSERT INTO role_channel (role_id, channel_id, device_code, unit_type, unit_seq, channel_seq)"
                    + " VALUES (9201, ?, 'CTD3', 1, 0, ?)", grants);
            JsonNode answer = call(HttpMethod.POST, "/device-tree", "{\"treeType\":\"2\",\"keyword\":\"Bulk\"}", TOKEN);
            assertEquals(2001, answer.get("code").asInt());
        } finally {
            clean();
        }
    }

    @Test
    void roleConfigurationTreeShowsCheckedStates() throws Exception {
        // Role configuration view of role 9201 from the root: checked is 1 on the root, on 001001
        // and on the granted channel, and only CTD1 with that channel lists.
        JsonNode data = call(HttpMethod.GET, "/full/grade-device-tree?orgCode=001&roleId=9201&assistFindSize=10", null, TOKEN)
                .get("data");
        assertEquals("1", data.get("checked").asText());
        JsonNode organizations = data.get("organizations");
        assertEquals(List.of("001001"), values(organizations, "orgCode"));
        assertEquals("1", organizations.get(0).get("checked").asText());
        assertEquals(List.of("CTD1"), values(data.get("devices"), "deviceCode"));
        JsonNode channels = data.get("devices").get(0).get("channels");
        assertEquals(List.of("CTD1$1$0$1"), values(channels, "channelId"));
        assertEquals("1", channels.get(0).get("checked").asText());

        // With the device's category cleared, its channel must still be listed under CTD1.
        jdbc.update("UPDATE device SET category = NULL WHERE code = 'CTD1'");
        data = call(HttpMethod.GET, "/full/grade-device-tree?orgCode=001&roleId=9201&assistFindSize=10", null, TOKEN).get("data");
        assertEquals(List.of("CTD1$1$0$1"), values(data.get("devices").get(0).get("channels"), "channelId"));
    }

    @Test
    void roleConfigurationSearchFindsOrganizationDeviceAndChannel() throws Exception {
        // Keyword tree_ must find Tree_Branch, Tree_Camera Box and Tree_Lobby but nothing of CTD2
        // named Tree Other, so the underscore is matched literally; the channel found shows
        // checked 1 for role 9201.
        JsonNode data = call(HttpMethod.POST, "/full/grade-device-tree/search/list", "{\"keyword\":\"tree_\",\"roleId\":9201}", TOKEN)
                .get("data");
        assertEquals(List.of("001001"), values(data.get("organizations"), "orgCode"));
        assertEquals(List.of("CTD1"), values(data.get("devices"), "deviceCode"));
        assertEquals(List.of("CTD1$1$0$1"), values(data.get("channels"), "channelId"));
        assertEquals("1", data.get("channels").get(0).get("checked").asText());
    }

    @Test
    void flatTreeListsGrantedDeviceAndChannelOfClickedOrganization() {
        // Only the clicked organization's id is set; the service is called straight for user 9201,
        // without HTTP or token.
        DeviceTreeSearchXo xo = new DeviceTreeSearchXo();
        xo.setId("001001");
        List<TreeNodeBean> nodes = deviceTreeService.getTreeNodeList(xo, 9201L);
        // The device comes first, then its granted channel, whose online flag is 1 as its channel
        // row's status is 1.
        assertEquals(List.of("CTD1", "CTD1$1$0$1"), nodes.stream().map(TreeNodeBean::getId).collect(Collectors.toList()));
        assertEquals("1", nodes.get(1).getOnline());
    }
}
