/*
 * Feeds device results for one passage task into AuthorityTaskService, one device at a time, and
 * watches the task and rule rows change. The setup writes a rule, a task with person_count 2 that
 * is linked to the rule, and one authority_task row for each of two devices. Each result names one
 * device and reports its one person as succeeded. After the first result the task keeps status '1'
 * with one sub-task issued, and the rule's status moves from 2 to 1. After the second result the
 * task reaches '2', counts two issued sub-tasks and records has_failed '0'.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.service;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityResultRelation;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AuthorityTaskServiceTest extends BaseSpringTest {

    @Autowired
    private AuthorityTaskService authorityTaskService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void theResultsOfAPassageTaskReportItsProgressUntilItIsFinished() {
        String name = "PT" + UUID.randomUUID().toString().substring(0, 8);
        jdbcTemplate.update("INSERT INTO passage_rule (rule_name, rule_type, point_type, status) VALUES (?, 1, 1, 2)", name);
        Long ruleId = jdbcTemplate.queryForObject("SELECT rule_id FROM passage_rule WHERE rule_name = ?", Long.class, name);
        // The remark holds the unique name so that the task's generated id can be read back.
        jdbcTemplate.update("INSERT INTO passage_task (task_type, person_count, task_status, remark) VALUES (2, 2, '1', ?)", name);
        Long taskId = jdbcTemplate.queryForObject("SELECT task_id FROM passage_task WHERE remark = ?", Long.class, name);
        jdbcTemplate.update("INSERT INTO passage_task_rule_relation (task_id, rule_id, rule_name) VALUES (?, ?, ?)", taskId, ruleId, name);
        // Each device gets one authority task whose person id equals its device code, so result()
        // can use one string for both.
        for (String device : List.of("1", "2")) {
            jdbcTemplate.update("INSERT INTO authority_task (task_id, device_code, person_id, channel_seq, operate_type, status)"
                    + " VALUES (?, ?, ?, 1, 1, 1)", taskId, name + device, name + device);
        }

        authorityTaskService.dealAuthorityTasksResult(result(taskId, name + "1"));
        // queryForMap keys the row by column name, and Map equality compares each value with
        // equals, so the value types must match the ones written here.
        assertEquals(Map.of("task_status", "1", "sub_task_issued", 1), jdbcTemplate.queryForMap(
                "SELECT task_status, sub_task_issued FROM passage_task WHERE task_id = ?", taskId));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT status FROM passage_rule WHERE rule_id = ?", Integer.class, ruleId));

        // This is the second of the two devices, matching person_count 2, so the task is expected
        // to finish.
        authorityTaskService.dealAuthorityTasksResult(result(taskId, name + "2"));
        assertEquals(Map.of("task_status", "2", "sub_task_issued", 2, "has_failed", "0"), jdbcTemplate.queryForMap(
                "SELECT task_status, sub_task_issued, has_failed FROM passage_task WHERE task_id = ?", taskId));
    }

    /**
     * Builds a result whose device code and single succeeded person id are the same string,
     * matching the authority_task rows written in the setup.
     */
    private static AuthorityResultRelation result(Long taskId, String deviceAndPerson) {
        AuthorityResultRelation result = new AuthorityResultRelation();
        result.setTaskId(taskId);
        result.setDeviceCode(deviceAndPerson);
        result.setSucceedPersonIds(List.of(deviceAndPerson));
        return result;
    }
}
