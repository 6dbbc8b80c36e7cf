/*
 * Creates one passage task per rule operation: each public method reduces its input to a person
 * count and a map of rule id to rule name, and createTask stores the task in status "1" with equal
 * create and update times, then links it to those rules. The link call uses the id that
 * savePassageTask wrote back into the task, so the two mapper calls must keep this order; that id
 * is what every public method returns.
 */
package com.lanlavo.obms.passagerule.handler;

import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageTaskInfo;
import com.lanlavo.obms.passagerule.mapper.PassageTaskMapper;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the passage tasks: each add, edit or delete of passage rules that issues authority gets a task in
 * the issuing state, linked to the rules it issues; the task id is handed to the authority task.
 */
@Component
public class PassageTaskBuilder {

    private static final int TASK_TYPE_ADD = 1;

    private static final int TASK_TYPE_UPDATE = 2;

    private static final int TASK_TYPE_DELETE = 3;

    @Resource
    private PassageTaskMapper passageTaskMapper;

    public String createPassageTaskForAddPassageRule(int personCount, PassageRuleXo passageRuleXo) {
        return createTask(TASK_TYPE_ADD, personCount, Collections.singletonMap(passageRuleXo.getRuleId(), passageRuleXo.getRuleName()));
    }

    /**
     * The stored person count is the number of distinct ids in the set.
     */
    public String createPassageTaskForUpdatePassageRule(Set<String> personIds, PassageRuleXo passageRuleXo, PassageRuleInfo dbRuleInfo) {
        return createTask(TASK_TYPE_UPDATE, personIds.size(), Collections.singletonMap(passageRuleXo.getRuleId(), passageRuleXo.getRuleName()));
    }

    public String createPassageTaskForDeletePassageRule(Set<String> personIds, List<PassageRuleInfo> ruleInfos) {
        // A LinkedHashMap keeps the rules in the order given; a repeated rule id keeps one entry
        // holding the later name.
        Map<String, String> rules = new LinkedHashMap<>();
        for (PassageRuleInfo ruleInfo : ruleInfos) {
            // Rule ids are Long on PassageRuleInfo, so they are turned into strings to match the
            // String keys that the add and update paths take from PassageRuleXo.
            rules.put(String.valueOf(ruleInfo.getRuleId()), ruleInfo.getRuleName());
        }
        return createTask(TASK_TYPE_DELETE, personIds.size(), rules);
    }

    private String createTask(int taskType, int personCount, Map<String, String> rules) {
        long now = System.currentTimeMillis();
        PassageTaskInfo taskInfo = new PassageTaskInfo();
        taskInfo.setTaskType(taskType);
        taskInfo.setPersonCount(personCount);
        taskInfo.setTaskStatus("1");
        taskInfo.setCreateTime(now);
        taskInfo.setUpdateTime(now);
        passageTaskMapper.savePassageTask(taskInfo);
        passageTaskMapper.savePassageTaskRuleRelations(taskInfo.getTaskId(), rules);
        return taskInfo.getTaskId();
    }
}
