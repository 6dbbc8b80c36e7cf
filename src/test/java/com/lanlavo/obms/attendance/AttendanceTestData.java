/*
 * Builds the shared attendance fixtures: reset() clears and rewrites the base rows in the database
 * and Redis, and swipe(), info() and out() make the rows a test then writes. The service tests
 * expect the month tables to appear as rows are written into them, so reset() has to drop those
 * tables before each test, or tables and rows would carry over from one test into the next.
 * swipe() and info() only build beans for the services to store, while out() inserts its row
 * directly through JDBC.
 */
package com.lanlavo.obms.attendance;

import com.lanlavo.common.constants.CacheName;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.obms.attendance.domain.AttendanceRecordInfo;
import com.lanlavo.obms.attendance.domain.AttendanceSwipeRecord;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Attendance rows of persons K1 (department 001091 "Sales"), K2 (001091) and K3 (001092 "Plant") in March and
 * April 2030, and user 9301 whose role 9301 is granted person organization 001091 only.
 */
public final class AttendanceTestData {

    /**
     * Month tables are named by prefix and year-month; the 2099 tables and att_record_info_203005
     * are made only by the table-creation test, and the rest by writing the March and April rows.
     */
    public static final String[] TABLES = {"att_swipe_record_203003", "att_swipe_record_203004",
            "att_record_info_203003", "att_record_info_203004", "att_record_info_203005",
            "att_swipe_record_209911", "att_swipe_record_209912"};

    private AttendanceTestData() {
    }

    /**
     * Drops the month tables of the tests, with the caches that know them, and writes the persons, organizations
     * and the user anew.
     */
    public static void reset(JdbcTemplate jdbc, RedisTemplate<String, Object> redis) {
        for (String table : TABLES) {
            // DROP TABLE cannot take a bound parameter, so the name is joined into the statement;
            // it comes only from TABLES.
            jdbc.update("DROP TABLE IF EXISTS " + table);
        }
        // Both keys are deleted, so no cached list still names a table dropped above.
        redis.delete(CacheName.ATT_SWIPE_TABLES.getName());
        redis.delete(CacheName.ATT_RECORDINFO_TABLES.getName());
        // LIKE 'K%' also takes out the rows of K9, whom the purge test uses without a person row.
        jdbc.update("DELETE FROM attendance_out WHERE swipe_id LIKE 'K%'");
        // Type 332 is removed so the purge test first runs with no such config row.
        jdbc.update("DELETE FROM adm_config WHERE config_type = 332");
        jdbc.update("DELETE FROM person_organization WHERE org_code IN ('001091', '001092')");
        jdbc.update("INSERT INTO person_organization (org_code, org_name) VALUES ('001091', 'Sales'), ('001092', 'Plant')");
        jdbc.update("DELETE FROM person WHERE person_id IN ('K1', 'K2', 'K3')");
        // Organization codes are stored wrapped in colons, one code per person here.
        jdbc.update("INSERT INTO person (person_id, org_codes) VALUES ('K1', ':001091:'), ('K2', ':001091:'), "
                + "('K3', ':001092:')");
        // Each insert is preceded by a delete of the same fixed ids, so reset() can run any number
        // of times.
        jdbc.update("DELETE FROM user_role WHERE user_id = 9301");
        jdbc.update("DELETE FROM resource_role WHERE role_id = 9301");
        jdbc.update("INSERT INTO user_role (user_id, role_id) VALUES (9301, 9301)");
        jdbc.update("INSERT INTO resource_role (role_id, resource_type, resource_id) VALUES (9301, 1, '001091')");
    }

    public static AttendanceSwipeRecord swipe(String personId, String dept, String time, int eventType) {
        AttendanceSwipeRecord record = new AttendanceSwipeRecord();
        record.setSwipeId(personId);
        record.setSwipNameCN("CN-" + personId);
        record.setSwipNameEN("EN-" + personId);
        record.setDeptCode(dept);
        // The time must match DateUtil.DEFAULT_DATE_TIME, as in 2030-03-30 08:00:00.
        record.setSwipeDate(DateUtil.convertString2Date(time, DateUtil.DEFAULT_DATE_TIME));
        record.setEventType(eventType);
        return record;
    }

    /**
     * Durations are minutes passed as ints and stored as strings: work 480 with out 60 shows in
     * the daily report as 7h0min.
     */
    public static AttendanceRecordInfo info(String personId, String dept, String date, int work, int out,
                                            int abnormalType, int workOverType, int workOver) {
        AttendanceRecordInfo info = new AttendanceRecordInfo();
        info.setSwipeId(personId);
        info.setSwipNameCN("CN-" + personId);
        info.setSwipNameEN("EN-" + personId);
        info.setDeptCode(dept);
        info.setAttendanceDate(DateUtil.convertString2Date(date, DateUtil.DEFAULT_DATE_FORMAT));
        // Every day record signs in at 09:00 on its own date.
        info.setSignInTime(DateUtil.convertString2Date(date + " 09:00:00", DateUtil.DEFAULT_DATE_TIME));
        info.setWorkDuration(String.valueOf(work));
        info.setOutDuration(String.valueOf(out));
        info.setWorkOverDuration(String.valueOf(workOver));
        info.setAbnormalType(abnormalType);
        info.setWorkOverType(workOverType);
        return info;
    }

    /**
     * An out-of-office row.
     */
    public static void out(JdbcTemplate jdbc, String personId, String dept, String date, String outTime, int minutes) {
        // back_time is computed in SQL as the out time plus the minutes, so 10:00:00 with 75 gives
        // 11:15:00, and out_duration stores the same minutes; the date-and-time text is bound
        // twice, once for out_time and once for DATE_ADD.
        jdbc.update("INSERT INTO attendance_out (swipe_id, swip_name_cn, swip_name_en, dept_code, attendance_date, "
                        + "out_time, back_time, out_duration) VALUES (?, ?, ?, ?, ?, ?, DATE_ADD(?, INTERVAL ? MINUTE), ?)",
                personId, "CN-" + personId, "EN-" + personId, dept, date, date + " " + outTime, date + " " + outTime,
                minutes, minutes);
    }
}
