/*
 * Tests the /api/v1.1/domain REST calls with the server table reduced to one server, code peer, at
 * this test server's own address and port, so a call forwarded to the peer comes back into this
 * same application. Domains are added with a fixed ip and port; the tests check which server a new
 * row gets, forwarding of updates, keeping the server on local updates, deletion by a list of ids,
 * reading one domain back and literal keyword matching when paging.
 */
package com.lanlavo.admin.restapi.api.v1s1.domain.controller;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.stub.signin.SignInStub;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SuppressWarnings({"unchecked", "rawtypes"})
class DomainControllerTest extends BaseSpringTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private SignInStub signIn;

    @LocalServerPort
    private int port;

    /** The cluster's only other server is this one, on its test port, under the code "peer". */
    @BeforeEach
    void peerIsThisServer() {
        // Clearing the table first makes peer the only other server, whatever earlier tests
        // inserted.
        jdbc.update("DELETE FROM server");
        jdbc.update("INSERT INTO server (code, ip, port) VALUES ('peer', '127.0.0.1', ?)", port);
    }

    private Map<String, Object> call(HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Subject-Token", "d-test-token");
        return rest.exchange("/api/v1.1/domain" + path, method, new HttpEntity<>(body, headers), Map.class).getBody();
    }

    // Adds a domain and returns its id, which the answer gives as a string.
    private long add(String name, String serverCode) {
        Map data = (Map) call(HttpMethod.POST, "", Map.of("name", name, "ip", "192.0.2.9", "port", 9000,
                "serverCode", serverCode)).get("data");
        return Long.parseLong((String) data.get("id"));
    }

    private Map<String, Object> row(long id) {
        return jdbc.queryForMap("SELECT name, server_code, create_user_id FROM domain WHERE id = ?", id);
    }

    @Test
    void addWithServerCodeIsStoredHereWithTheCaller() {
        Map<String, Object> row = row(add("here", "local"));
        assertEquals("local", row.get("server_code"));
        // 901 is the user the base test's properties bind to d-test-token.
        assertEquals(901L, row.get("create_user_id"));
    }

    @Test
    void addWithoutServerCodeLandsOnThePeer() {
        int checks = signIn.getReceived().size();
        Map data = (Map) call(HttpMethod.POST, "", Map.of("name", "forwarded", "ip", "192.0.2.1", "port", 9000)).get("data");
        assertEquals("peer", row(Long.parseLong((String) data.get("id"))).get("server_code"));
        // The one call raises the sign-in check count by two, since the forwarded request reaches
        // this application again as the peer.
        assertEquals(checks + 2, signIn.getReceived().size());
    }

    @Test
    void updateOfAPeerDomainIsForwardedToThePeer() {
        long id = add("before", "peer");
        int checks = signIn.getReceived().size();
        assertEquals(0, call(HttpMethod.PUT, "/" + id, Map.of("name", "after", "ip", "192.0.2.3")).get("code"));
        // The peer's update changes the name while keeping server_code peer and the creator 901;
        // ip is not among the columns read.
        assertEquals(Map.of("name", "after", "server_code", "peer", "create_user_id", 901L), row(id));
        assertEquals(checks + 2, signIn.getReceived().size());
    }

    @Test
    void localUpdateWithoutServerCodeKeepsTheServer() {
        long id = add("before", "local");
        call(HttpMethod.PUT, "/" + id, Map.of("name", "after", "ip", "192.0.2.3"));
        // An update giving no serverCode leaves the stored server local in place.
        assertEquals(Map.of("name", "after", "server_code", "local", "create_user_id", 901L), row(id));
    }

    @Test
    void deleteRemovesTheListedDomains() {
        long first = add("gone", "local");
        long second = add("gone", "local");
        // Ids go comma-separated in one query parameter; the answer's data is 2, one for each
        // listed domain.
        assertEquals(2, call(HttpMethod.DELETE, "?ids=" + first + "," + second, null).get("data"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM domain WHERE id IN (?, ?)", Integer.class, first, second));
    }

    @Test
    void getAnswersTheDomain() {
        long id = add("one", "local");
        assertEquals(Map.of("id", String.valueOf(id), "name", "one", "ip", "192.0.2.9", "port", 9000, "serverCode", "local"),
                call(HttpMethod.GET, "/" + id, null).get("data"));
    }

    @Test
    void pageMatchesTheKeywordLiterally() {
        // A tag unique to this run keeps the keyword from matching rows of other runs.
        String tag = "pg" + System.nanoTime();
        add(tag + "_x", "local");
        // In SQL LIKE an underscore matches any one character, so this name would also match the
        // keyword tag_x unless it is taken literally; exactly one result must come back.
        add(tag + "Ax", "local");
        Map data = (Map) call(HttpMethod.GET, "/page?keyword=" + tag + "_x&page=1&pageSize=10", null).get("data");
        assertEquals(1, data.get("totalCount"));
        assertEquals(tag + "_x", ((Map) ((List) data.get("result")).get(0)).get("name"));
    }
}
