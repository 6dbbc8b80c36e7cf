package com.lanlavo.obms.passagerule.mapper;

import com.lanlavo.obms.passagerule.domain.PassageTaskInfo;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/**
 * Passage tasks (table passage_task) and the rules each one issues (table passage_task_rule_relation).
 */
public interface PassageTaskMapper {

    /**
     * Inserts the task and puts its generated id into taskId.
     */
    int savePassageTask(PassageTaskInfo taskInfo);

    /**
     * Links the task to the rules, rule id to rule name.
     */
    int savePassageTaskRuleRelations(@Param("taskId") String taskId, @Param("rules") Map<String, String> rules);

    /**
     * Stores the task's progress: issued count, status, failure flag and update time.
     */
    int updatePassageTask(PassageTaskInfo taskInfo);

    /**
     * The ids of the tasks sharing a rule with the task, the task's own id included.
     */
    List<String> getRelationTaskIdWithTaskId(@Param("taskId") String taskId);

    /**
     * One of the tasks that is still issuing; null when none is.
     */
    Long getOneIssuingTaskIdByTaskIds(@Param("taskIds") List<Long> taskIds);

    /**
     * The task, its sub-task count being the number of persons on devices its authority tasks issue.
     */
    PassageTaskInfo getPassageTask(@Param("taskId") Long taskId);

    /**
     * Takes the task id as a Long, while savePassageTaskRuleRelations, getRelationTaskIdWithTaskId
     * and updatePassageRuleStatusWithTaskId use a String. Ids taken from those methods must be
     * converted before they are passed here or to getOneIssuingTaskIdByTaskIds.
     */
    int isTaskIdInPassageTask(@Param("taskId") Long taskId);

    /**
     * Sets the status of the rules the task issues.
     */
    int updatePassageRuleStatusWithTaskId(@Param("taskId") String taskId, @Param("status") String status);
}
