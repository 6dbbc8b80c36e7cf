/*
 * Calls the attendance report endpoints over HTTP and checks the rows, labels and formatted
 * durations in the JSON they return. placeRows() resets the fixtures and writes the same swipes,
 * day records and outings before every test, so the expected lists are fixed. All requests go
 * through call(), which adds the sign-in token and English as the language, and returns the parsed
 * body. The export test differs from the others: it waits for a pushed completion message,
 * downloads the file that message names and reads it as an Excel workbook.
 */
package com.lanlavo.obms.attendance.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanlavo.BaseSpringTest;
import com.lanlavo.obms.attendance.AttendanceTestData;
import com.lanlavo.obms.attendance.service.AttendanceRecordInfoService;
import com.lanlavo.obms.attendance.service.AttendanceSwipeRecordService;
import com.lanlavo.obms.attendance.vo.ExportMsgVo;
import com.lanlavo.obms.message.eventnotify.handler.attendance.ExportEventNotify;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.lanlavo.obms.attendance.AttendanceTestData.info;
import static com.lanlavo.obms.attendance.AttendanceTestData.out;
import static com.lanlavo.obms.attendance.AttendanceTestData.swipe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The attendance reports through HTTP, signed in as the super administrator, over rows in March and April 2030
 * (see AttendanceTestData).
 */
class AttendanceReportControllerTest extends BaseSpringTest {

    /**
     * For deptId 001 the reports return the 001091 rows; March and April 2030 span 61 days in two
     * calendar months.
     */
    private static final String RANGE = "startTime=2030-03-01 00:00:00&endTime=2030-04-30 23:59:59&deptId=001";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RedisTemplate<String, Object> redis;

    @Autowired
    private AttendanceSwipeRecordService swipeService;

    @Autowired
    private AttendanceRecordInfoService recordInfoService;

    @LocalServerPort
    private int port;

    private final ObjectMapper mapper = new ObjectMapper();

    @BeforeEach
    void placeRows() {
        // reset() drops the month tables first, so every test sees only these rows: three swipes,
        // three day records and two outings.
        AttendanceTestData.reset(jdbc, redis);
        swipeService.addBatchToDB(Arrays.asList(swipe("K1", "001091", "2030-03-30 08:00:00", 1),
                swipe("K1", "001091", "2030-04-01 08:00:00", 1), swipe("K2", "001091", "2030-04-02 18:00:00", 2)));
        recordInfoService.addBatchToDB(Arrays.asList(info("K1", "001091", "2030-03-31", 480, 60, 0, 0, 0),
                info("K1", "001091", "2030-04-01", 500, 0, 1, 0, 0), info("K2", "001091", "2030-04-02", 600, 0, 0, 2, 120)));
        out(jdbc, "K1", "001091", "2030-03-31", "10:00:00", 75);
        out(jdbc, "K2", "001091", "2030-04-02", "14:00:00", 20);
    }

    @Test
    void swipesArePagedNewestFirstAfterTheRowTheClientGives() throws Exception {
        // eventType 0 returns sign-ins and sign-outs together, and with pageSize 2 the first page
        // holds the two newest of the three swipes.
        JsonNode first = get("/swiping-card-report/page?" + RANGE + "&eventType=0&page=1&pageSize=2").get("data");
        // With English, event type 1 reads Sign in and 2 reads Sign out, and 001091 takes its name
        // Sales from the organization row that reset() writes.
        assertEquals(Arrays.asList("K2 2030-04-02 18:00:00 Sign out Sales", "K1 2030-04-01 08:00:00 Sign in Sales"),
                swipes(first));
        assertEquals("-3", first.get("totalCount").asText());
        JsonNode last = first.get("pageData").get(1);
        // Page 2 is asked for after the last row the client holds, given by its id and swipe time
        // together with currentPage 1, so only the 2030-03-30 swipe remains.
        JsonNode second = get("/swiping-card-report/page?" + RANGE + "&eventType=0&page=2&pageSize=2&currentPage=1&splitId="
                + last.get("id").asText() + "&splitTime=" + last.get("swipeTime").asText()).get("data");
        assertEquals(Arrays.asList("K1 2030-03-30 08:00:00 Sign in Sales"), swipes(second));
    }

    @Test
    void theDailyReportShowsTheWorkTimeLessTheTimeOut() throws Exception {
        JsonNode data = get("/record-info-report/page?" + RANGE + "&page=1&pageSize=10&timeFormat=0").get("data");
        // Work time less time out, newest date first: 480 minus 60 is 420 minutes, 7h0min; 500 and
        // 600 have no time out and show as 8h20min and 10h0min.
        assertEquals(Arrays.asList("K2 2030-04-02 10h0min", "K1 2030-04-01 8h20min", "K1 2030-03-31 7h0min"),
                rows(data, "workDuration"));
    }

    @Test
    void theAbnormalReportShowsTheAbnormalDaysOnly() throws Exception {
        JsonNode data = get("/abnormal-report/page?" + RANGE + "&eventType=0&page=1&pageSize=10").get("data");
        // Only K1's 2030-04-01 record has a non-zero abnormal type, 1, which reads Late in
        // English.
        assertEquals(Arrays.asList("K1 2030-04-01 Late"), rows(data, "abnormalType"));
    }

    @Test
    void theOvertimeReportShowsTheDaysOfTheOvertimeType() throws Exception {
        // workOverType 2 matches only K2's record, and timeFormat 1 shows its 120 minutes as
        // 120min instead of hours and minutes.
        JsonNode data = get("/work-overtime-report/page?" + RANGE + "&workOverType=2&page=1&pageSize=10&timeFormat=1")
                .get("data");
        assertEquals(Arrays.asList("K2 2030-04-02 120min"), rows(data, "workOverDuration"));
    }

    @Test
    void theOutingReportShowsTheTimesOut() throws Exception {
        JsonNode data = get("/outing-report/page?" + RANGE + "&page=1&pageSize=10").get("data");
        // The outings of 75 and 20 minutes show as 1h15min and 0h20min, newest date first.
        assertEquals(Arrays.asList("K2 2030-04-02 0h20min", "K1 2030-03-31 1h15min"), rows(data, "outDuration"));
    }

    @Test
    void personPicturesArePagedByPersonId() throws Exception {
        // Pictures are set only in this test, because reset() writes persons without them.
        jdbc.update("UPDATE person SET person_pic = CONCAT('/pic/', person_id, '.jpg') WHERE person_id IN ('K1', 'K2')");
        JsonNode data = get("/personList/pic?personIds=K1,K2&pageNo=1&pageSize=10").get("data");
        List<String> pictures = new ArrayList<>();
        data.get("pageData").forEach(p -> pictures.add(p.get("personId").asText() + " " + p.get("personPic").asText()));
        assertEquals(Arrays.asList("K1 /pic/K1.jpg", "K2 /pic/K2.jpg"), pictures);
    }

    @Test
    void aRangeOverMoreThanTwoMonthsIsRefused() throws Exception {
        // Feb 28 to Apr 1 is only 32 days long but touches three calendar months, and it is
        // refused with code 5401, while RANGE's two full months are accepted.
        JsonNode answer = get("/record-info-report/page?startTime=2030-02-28 00:00:00&endTime=2030-04-01 00:00:00"
                + "&deptId=001&page=1&pageSize=10");
        assertEquals(5401, answer.get("code").asInt());
    }

    @Test
    void anExportWritesTheFileItPushesTheAddressOf() throws Exception {
        // The export answers at once with a session id; the file comes later and is announced
        // through ExportEventNotify.
        JsonNode answer = call(HttpMethod.POST, "/outing-report/export", "{\"startTime\":\"2030-03-01 00:00:00\","
                + "\"endTime\":\"2030-04-30 23:59:59\",\"deptId\":\"001\",\"timeFormat\":\"1\"}");
        String session = answer.get("data").get("session").asText();
        ExportMsgVo end = null;
        // Polls every 100 ms for at most 100 rounds, about ten seconds, for this session's pushed
        // message whose success is set; pushes with a null success are passed over.
        for (int i = 0; i < 100 && end == null; i++) {
            Thread.sleep(100);
            end = ExportEventNotify.getPushed().stream().map(ExportEventNotify.Push::message)
                    .filter(m -> session.equals(m.getSession()) && m.getSuccess() != null).findFirst().orElse(null);
        }
        assertTrue(end.getSuccess());
        // The pushed url is a path on this server, so it is fetched through the local port.
        byte[] file = rest.getForObject("http://localhost:" + port + end.getUrl(), byte[].class);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            List<String> lines = new ArrayList<>();
            for (Row row : sheet) {
                // Column 0 holds the person id and column 5 the time out, which timeFormat 1 gives
                // in minutes, so 75 becomes 75min.
                lines.add(row.getCell(0).getStringCellValue() + " " + row.getCell(5).getStringCellValue());
            }
            // The header row comes first, then the outings newest first, as on the page.
            assertEquals(Arrays.asList("Person ID Time out", "K2 20min", "K1 75min"), lines);
        }
    }

    private JsonNode get(String path) throws Exception {
        return call(HttpMethod.GET, path, null);
    }

    /**
     * Every request carries the administrator's token and asks for English, and the expected
     * labels rely on that.
     */
    private JsonNode call(HttpMethod method, String path, String body) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Subject-Token", "k-attendance");
        headers.set(HttpHeaders.ACCEPT_LANGUAGE, "en");
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Every path is placed under /api/v1.0/attendance, and the body is parsed as JSON even for
        // a refusal, which the 5401 test relies on.
        String answer = rest.exchange("/api/v1.0/attendance" + path, method, new HttpEntity<>(body, headers),
                String.class).getBody();
        return mapper.readTree(answer);
    }

    private static List<String> swipes(JsonNode page) {
        List<String> rows = new ArrayList<>();
        // One line per row, made of person id, swipe time, event label and department name, to
        // match the expected strings.
        page.get("pageData").forEach(r -> rows.add(r.get("personId").asText() + " " + r.get("swipeTime").asText() + " "
                + r.get("eventType").asText() + " " + r.get("departmentName").asText()));
        return rows;
    }

    private static List<String> rows(JsonNode page, String field) {
        List<String> rows = new ArrayList<>();
        // Person id, attendance date and the named field, so one helper serves every day-based
        // report.
        page.get("pageData").forEach(r -> rows.add(r.get("personId").asText() + " " + r.get("attendanceDate").asText()
                + " " + r.get(field).asText()));
        return rows.stream().collect(Collectors.toList());
    }
}
