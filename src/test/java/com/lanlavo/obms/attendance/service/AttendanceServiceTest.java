/*
 * Calls the attendance services directly as Spring beans over the AttendanceTestData fixtures,
 * covering writes, table creation, the latest outing and the purge, plus the reads that check
 * them. reset() runs before each test, so the month tables are absent at the start, and the tests
 * that write rows also prove those tables get made. Swipes and day records are stored through the
 * services, while outings are inserted by the fixture through JDBC and then read or purged through
 * AttendanceOutService. Most reads pass user id 1, and the last test passes 9301, whose role grant
 * in the fixture narrows the departments it sees.
 */
package com.lanlavo.obms.attendance.service;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.base.page.NewPageVO;
import com.lanlavo.commons.base.bean.PageBean;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.obms.attendance.AttendanceTestData;
import com.lanlavo.obms.attendance.domain.AttendanceOut;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfo;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfoBean;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecordBean;
import com.lanlavo.obms.attendance.domain.AttendanceTimeRangeQuery;
import com.lanlavo.obms.attendance.vo.AttendanceOutVo;
import com.lanlavo.obms.common.service.CommonService;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import static com.lanlavo.obms.attendance.AttendanceTestData.info;
import static com.lanlavo.obms.attendance.AttendanceTestData.out;
import static com.lanlavo.obms.attendance.AttendanceTestData.swipe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The attendance service calls that no REST call reaches (writes, table creation, the latest out record and the
 * retention purge), and the reads they feed, through the beans.
 */
class AttendanceServiceTest extends BaseSpringTest {

    /**
     * FROM and TO cover March and April 2030, the months whose tables the writes fill.
     */
    private static final String FROM = "2030-03-01 00:00:00";

    private static final String TO = "2030-04-30 23:59:59";

    @Autowired
    private AttendanceSwipeRecordService swipeService;

    @Autowired
    private AttendanceRecordInfoService recordInfoService;

    @Autowired
    private AttendanceOutService outService;

    @Autowired
    private CommonService commonService;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private RedisTemplate<String, Object> redis;

    @BeforeEach
    void reset() {
        // Runs before every test, so no test depends on rows or tables that another left behind.
        AttendanceTestData.reset(jdbc, redis);
    }

    @Test
    void swipesGoIntoTheMonthTablesTheyMakeAndArePagedNewestFirstAcrossThem() {
        swipeService.addBatchToDB(Arrays.asList(swipe("K1", "001091", "2030-03-30 08:00:00", 1),
                swipe("K1", "001091", "2030-04-01 08:00:00", 1), swipe("K2", "001091", "2030-04-02 18:00:00", 2)));
        // The batch made one table for each month of its swipes, March and April.
        assertTrue(commonService.isTableExist("att_swipe_record_203003"));
        assertTrue(commonService.isTableExist("att_swipe_record_203004"));

        // Page 1 of size 2, newest first across both month tables.
        PageBean<AttendanceSwipeRecord> first = swipeService.getPageSwipeRecord(query("1", null, null, null));
        assertEquals(Arrays.asList("2030-04-02 18:00:00", "2030-04-01 08:00:00"), times(first.getPageData()));
        assertEquals("-3", first.getTotalCount());
        AttendanceSwipeRecord last = first.getPageData().get(1);
        // Page 2 starts after the last row already held, given by its id and by its swipe time
        // formatted back to DEFAULT_DATE_TIME text; only the oldest swipe is left.
        PageBean<AttendanceSwipeRecord> second = swipeService.getPageSwipeRecord(query("2", "1", last.getId().toString(),
                DateUtil.convertDate2String(last.getSwipeDate(), DateUtil.DEFAULT_DATE_TIME)));
        assertEquals(Arrays.asList("2030-03-30 08:00:00"), times(second.getPageData()));

        // The export's read: by offset over both tables, with the person's departments.
        List<AttendanceSwipeRecordBean> rows = swipeService.getAttendanceSwipeRecordsPage(null, FROM, TO, "001", null,
                "K1", null, "0", Locale.ENGLISH, 1, 5, 1L);
        // Read from offset 1, K1's two swipes, 04-01 and then 03-30, leave only 03-30, whose
        // department name is looked up as Sales.
        assertEquals(Arrays.asList("2030-03-30 08:00:00"), times(rows));
        assertEquals("Sales", rows.get(0).getDepartmentName());
    }

    @Test
    void theOneBoxPageReadsTheMonthTablesOfTheRangeByOffsetWithTheTotal() {
        swipeService.addBatchToDB(Arrays.asList(swipe("K1", "001091", "2030-03-30 08:00:00", 1),
                swipe("K1", "001091", "2030-04-01 08:00:00", 1), swipe("K2", "001091", "2030-04-02 18:00:00", 2)));
        // This read pages by offset over the month tables of the range: page 2 of size 2 holds the
        // third swipe.
        PageBean<AttendanceSwipeRecord> second = swipeService.getPageSwipeRecordWithoutSharding(query("2", null, null, null));
        assertEquals(Arrays.asList("2030-03-30 08:00:00"), times(second.getPageData()));
        // Here the total is the plain count 3, unlike the -3 the split paging returns.
        assertEquals("3", second.getTotalCount());
    }

    @Test
    void createTableEachMonthMakesTheMonthTablesAhead() {
        // Two tables from 209911 on: November and December 2099.
        swipeService.createTableEachMonth("209911", 2);
        assertTrue(commonService.isTableExist("att_swipe_record_209911"));
        assertTrue(commonService.isTableExist("att_swipe_record_209912"));

        // With 1, the current month's record-info table is expected to exist afterwards.
        recordInfoService.createTableEachMonth(1);
        assertTrue(commonService.isTableExist("att_record_info_" + DateUtil.convertDate2String(new Date(), DateUtil.YEARMONTH)));
        // checkTables with a date of 2030-05-02 makes the May 2030 table and returns true.
        assertTrue(recordInfoService.checkTables(Arrays.asList(DateUtil.convertString2Date("2030-05-02", DateUtil.DEFAULT_DATE_FORMAT))));
        assertTrue(commonService.isTableExist("att_record_info_203005"));
    }

    @Test
    void recordInfosAreWrittenUpdatedAndPagedByTypeWithTheOutTimeTakenFromTheWorkTime() {
        List<AttendanceRecordInfo> infos = Arrays.asList(info("K1", "001091", "2030-03-31", 480, 60, 0, 0, 0),
                info("K1", "001091", "2030-04-01", 30, 60, 1, 0, 0), info("K2", "001091", "2030-04-02", 600, 0, 0, 2, 120));
        // addBatchToDB sets a UUID on the beans it was given, checked here on the first one.
        recordInfoService.addBatchToDB(infos);
        assertNotNull(infos.get(0).getUUID());

        // Reads April's table for the two persons, which holds K1's 04-01 record and K2's 04-02
        // record.
        List<AttendanceRecordInfo> april = recordInfoService.getExistAttendanceRecordInfos("att_record_info_203004",
                Arrays.asList("K1", "K2"), "2030-04-01", "2030-04-30");
        assertEquals(2, april.size());
        AttendanceRecordInfo k1 = april.stream().filter(i -> "K1".equals(i.getSwipeId())).findFirst().get();
        AttendanceRecordInfo k2 = april.stream().filter(i -> "K2".equals(i.getSwipeId())).findFirst().get();
        k1.setAbnormalType(3);
        // Only K1's abnormal type is changed here; K2's new work time goes through the general
        // batchUpdate.
        recordInfoService.batchUpdateAbnormalType("att_record_info_203004", Arrays.asList(k1));
        k2.setWorkDuration("540");
        recordInfoService.batchUpdate("att_record_info_203004", Arrays.asList(k2));

        List<AttendanceRecordInfoBean> all = recordInfoService.getAttendanceRecordInfosPage(FROM, TO, "001", null, null,
                null, null, Locale.ENGLISH, 0, 10, null, 1L);
        // Work time less time out, newest date first: K2 has 540 minus 0, so 540; K1 on 04-01 has
        // 30 minus 60, below zero, expected as 0; K1 on 03-31 has 480 minus 60, so 420.
        assertEquals(Arrays.asList("K2 540", "K1 0", "K1 420"),
                all.stream().map(b -> b.getSwipeId() + " " + b.getWorkDuration()).collect(Collectors.toList()));
        assertEquals("Sales", all.get(0).getDeptName());

        // Asking for abnormal types 1 to 7 returns the one abnormal record, now of type 3 after
        // the update.
        List<AttendanceRecordInfoBean> abnormal = recordInfoService.getAttendanceRecordInfosPage(FROM, TO, "001", null,
                null, null, "1,2,3,4,5,6,7", Locale.ENGLISH, 0, 10, null, 1L);
        assertEquals(Arrays.asList(3), abnormal.stream().map(AttendanceRecordInfo::getAbnormalType).collect(Collectors.toList()));
        // This call returns K2's record alone, the only one with an overtime type, here 2.
        List<AttendanceRecordInfoBean> overtime = recordInfoService.getAttendanceRecordInfosPage(FROM, TO, "001", null,
                null, null, "-1", Locale.ENGLISH, 0, 10, "0", 1L);
        assertEquals(Arrays.asList("K2 2"), overtime.stream().map(b -> b.getSwipeId() + " " + b.getWorkOverType())
                .collect(Collectors.toList()));
    }

    @Test
    void theLatestOutRecordIsTheLastToGoOutInTheRange() {
        out(jdbc, "K1", "001091", "2030-03-31", "10:00:00", 30);
        out(jdbc, "K1", "001091", "2030-04-01", "15:00:00", 20);
        // This 09:00 row is inserted last but goes out earliest, so April's latest outing is the
        // 15:00 one with 20 minutes; March has only the 30-minute row.
        out(jdbc, "K1", "001091", "2030-04-01", "09:00:00", 10);
        AttendanceOut latest = outService.getLatestAttendanceOuts("K1", "2030-03-01", "2030-03-31");
        assertEquals("30", latest.getOutDuration());
        assertEquals("20", outService.getLatestAttendanceOuts("K1", "2030-04-01", "2030-04-30").getOutDuration());
    }

    @Test
    void cleanOutRecordKeepsTheMonthsConfig332NamesFromTheCutOffDayAndNothingGoesWithoutIt() {
        // The first day of last month; one row sits a day before it and one on it.
        LocalDate cutOff = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        out(jdbc, "K9", "001091", cutOff.minusDays(1).toString(), "10:00:00", 30);
        out(jdbc, "K9", "001091", cutOff.toString(), "10:00:00", 30);
        // With no config 332 row the purge removes nothing.
        outService.cleanOutRecord();
        assertEquals(2, countOuts("K9"));

        // With 332 set to 1, the row on cutOff stays and the one a day earlier is removed.
        jdbc.update("INSERT INTO adm_config (config_type, config_par1) VALUES (332, '1')");
        outService.cleanOutRecord();
        assertEquals(Arrays.asList(cutOff.toString()), jdbc.queryForList(
                "SELECT DATE_FORMAT(attendance_date, '%Y-%m-%d') FROM attendance_out WHERE swipe_id = 'K9'", String.class));
    }

    @Test
    void aUserWhoseRolesGrantOneDepartmentSeesOnlyItsOutRecords() {
        out(jdbc, "K1", "001091", "2030-04-01", "09:00:00", 75);
        out(jdbc, "K3", "001092", "2030-04-01", "10:00:00", 20);
        // User 9301's role grants 001091 only, so K3's 001092 outing is left out although deptId
        // 001 is asked for.
        NewPageVO<AttendanceOutVo> page = outService.getAttendanceOutingRecords(FROM, TO, "001", null, null, null,
                Locale.ENGLISH, 0, 10, 9301L);
        // With Locale.ENGLISH the name is the English one, EN-K1.
        assertEquals(Arrays.asList("K1 EN-K1"), page.getPageData().stream().map(v -> v.getPersonId() + " " + v.getName())
                .collect(Collectors.toList()));
        assertEquals("-1", page.getTotalCount());
    }

    private int countOuts(String personId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM attendance_out WHERE swipe_id = ?", Integer.class, personId);
    }

    /**
     * Builds the swipe query that the HTTP test sends: department 001, FROM to TO, event type 0,
     * page size 2 and English, with the page and split values left to the caller.
     */
    private static AttendanceTimeRangeQuery query(String page, String currentPage, String splitId, String splitTime) {
        return new AttendanceTimeRangeQuery("001", null, null, null, "0", FROM, TO, "2", page, currentPage, splitId,
                splitTime, Locale.ENGLISH);
    }

    /**
     * Formats each swipe date back to DEFAULT_DATE_TIME text; the wildcard also takes the
     * AttendanceSwipeRecordBean rows of the export read.
     */
    private static List<String> times(List<? extends AttendanceSwipeRecord> rows) {
        return rows.stream().map(r -> DateUtil.convertDate2String(r.getSwipeDate(), DateUtil.DEFAULT_DATE_TIME))
                .collect(Collectors.toList());
    }
}
