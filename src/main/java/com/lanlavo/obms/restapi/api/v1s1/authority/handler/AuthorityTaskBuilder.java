package com.lanlavo.obms.restapi.api.v1s1.authority.handler;

import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.obms.acp.domain.PointChannel;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.domain.PointIdChannelIdSimpleInfo;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTask;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityTaskSource;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Writes the authority tasks that the task taker issues: one row per person, device door (channel) and operation.
 * A person's doors come from the points of its passage rules and from its own door rights (visitors, rule
 * ":-1:"). Comparing the doors before and after a change gives ADD, UPDATE and DELETE tasks; on a device that
 * gets tasks every door the person keeps there is sent again, because a device takes a person's doors as a whole.
 */
@Component
public class AuthorityTaskBuilder {

    /**
     * Rule id of the door rights outside the passage rules.
     */
    private static final String DOOR_RIGHT_RULE_ID = "-1";

    /**
     * Node type of a lift door right.
     */
    private static final int LIFT_NODE_TYPE = 3;

    /**
     * Point type of lift rules.
     */
    private static final String LIFT_POINT_TYPE = "2";

    /**
     * Rows per batchInsertTasks call. For example, 1,200 tasks go in three calls of 500, 500 and
     * 200.
     */
    private static final int INSERT_BATCH_SIZE = 500;

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private AuthorityTaskDao authorityTaskDao;

    @Resource
    private PassageRuleMapper passageRuleMapper;

    /**
     * Tasks giving the persons all their doors.
     */
    public void createAddPersonTasks(List<AuthorityPerson> persons, String taskId, int taskLevel, String remark,
                                     Integer sourceType) {
        // There are no old persons, so every door a person has becomes an ADD task.
        createTasks(persons, Collections.emptyList(), null, true, taskId, null, null, taskLevel, remark, sourceType);
    }

    /**
     * Tasks taking all their doors from the persons.
     */
    public void createDelPersonTasks(List<AuthorityPerson> persons, String taskId, int taskLevel, String remark,
                                     Integer sourceType) {
        // There are no new persons, so every door falls to the DELETE branch and keeps its old
        // rule ids.
        createTasks(Collections.emptyList(), persons, null, true, taskId, null, null, taskLevel, remark, sourceType);
    }

    /**
     * Tasks after a change of the persons themselves: every device they reach before or after gets them again.
     */
    public void createUpdatePersonTasks(List<AuthorityPerson> newPersons, List<AuthorityPerson> oldPersons, String taskId,
                                        List<String> pointIds, int taskLevel, Integer sourceType, String remark) {
        // alwaysIssue is true, so a device gets the person again even when none of its doors
        // changed.
        createTasks(newPersons, oldPersons, null, true, taskId, null, pointIds, taskLevel, remark, sourceType);
    }

    /**
     * Tasks sending the persons again, to the given points (and point type) or, when null, everywhere.
     */
    public void createUpdatePersonTasksForReissue(List<AuthorityPerson> persons, String taskId, List<String> pointIds,
                                                  String pointType, int taskLevel, Integer sourceType) {
        // The same list is old and new, so every door is in both maps and every task is UPDATE.
        // The remark is left null.
        createTasks(persons, persons, null, true, taskId, pointType, pointIds, taskLevel, null, sourceType);
    }

    /**
     * Same as the full form with no source type, followed by clearing the running flag.
     */
    public void createUpdatePersonTaskForPassageRule(List<AuthorityPerson> newPersons, List<AuthorityPerson> oldPersons,
                                                     List<PassageRuleInfo> ruleInfos, AuthorityOperateType operateType,
                                                     AuthorityTaskSource taskSource, String taskId, String pointType,
                                                     List<String> pointIds, int taskLevel, String remark) {
        createUpdatePersonTaskForPassageRule(newPersons, oldPersons, ruleInfos, operateType, taskSource, taskId,
                pointType, pointIds, taskLevel, remark, null);
        // Only the passage rule service calls this form, holding its "task creation running" flag: the task is written.
        CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING).remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
    }

    /**
     * Tasks after a change of passage rules or of the persons' rules. ruleInfos are the rules as they were before
     * the change (edited or deleted rules), used for the old doors; the new doors come from the stored rules. With
     * PERSON_INFO_UNCHANGE_INCREMENT_ISSUE only devices where a door or its rules changed get tasks. Only the
     * rules of the point type and the points given count, when given. The operation type is that of the change
     * as a whole; each task gets its own.
     */
    public void createUpdatePersonTaskForPassageRule(List<AuthorityPerson> newPersons, List<AuthorityPerson> oldPersons,
                                                     List<PassageRuleInfo> ruleInfos, AuthorityOperateType operateType,
                                                     AuthorityTaskSource taskSource, String taskId, String pointType,
                                                     List<String> pointIds, int taskLevel, String remark,
                                                     Integer sourceType) {
        logger.info("create authority tasks for passage rules, taskId=" + taskId + ", operate=" + operateType
                + ", source=" + taskSource);
        createTasks(newPersons, oldPersons, ruleInfos,
                AuthorityTaskSource.PERSON_INFO_CHANGE_ALWAYS_ISSUE == taskSource, taskId, pointType, pointIds,
                taskLevel, remark, sourceType);
    }

    /**
     * Every task is built in memory before any row is written. With no tasks, nothing is inserted
     * and the insert flag is never set.
     */
    private void createTasks(List<AuthorityPerson> newPersons, List<AuthorityPerson> oldPersons,
                             List<PassageRuleInfo> oldRuleInfos, boolean alwaysIssue, String taskId, String pointType,
                             List<String> pointIds, int taskLevel, String remark, Integer sourceType) {
        // Keyed by the rule id as text, the form the person's rule relations carry.
        Map<String, PassageRuleInfo> givenRules = new HashMap<>();
        if (oldRuleInfos != null) {
            for (PassageRuleInfo ruleInfo : oldRuleInfos) {
                givenRules.put(String.valueOf(ruleInfo.getRuleId()), ruleInfo);
            }
        }
        // Old doors look in the given (pre-change) rules first and new doors in the stored ones.
        // Each map is only the other's fallback, so a rule already removed from storage still
        // gives its old doors.
        Map<String, PassageRuleInfo> storedRules = getStoredRules(newPersons, oldPersons);
        Map<String, Map<String, Set<String>>> newDoors = getPersonDoors(newPersons, storedRules, givenRules, pointType, pointIds);
        Map<String, Map<String, Set<String>>> oldDoors = getPersonDoors(oldPersons, givenRules, storedRules, pointType, pointIds);

        // Keeps the order in which persons first appear, new persons before old. A person in only
        // one list still gets tasks.
        Set<String> personIds = new LinkedHashSet<>(newDoors.keySet());
        personIds.addAll(oldDoors.keySet());
        // A non-numeric taskId throws here, before any task is built.
        Long id = Long.parseLong(taskId);
        // One creation time is shared by every task of this call.
        long now = System.currentTimeMillis();
        List<AuthorityTask> tasks = new ArrayList<>();
        for (String personId : personIds) {
            Map<String, Set<String>> newPersonDoors = newDoors.getOrDefault(personId, Collections.emptyMap());
            Map<String, Set<String>> oldPersonDoors = oldDoors.getOrDefault(personId, Collections.emptyMap());
            // A set, so a device with several changed doors is counted once.
            Set<String> devices = new TreeSet<>();
            Set<String> doors = new LinkedHashSet<>(newPersonDoors.keySet());
            doors.addAll(oldPersonDoors.keySet());
            for (String door : doors) {
                // The rule-id sets are compared. A door on one side only (null on the other)
                // always differs. A door kept under other rules also differs, for example {12}
                // against {12, 34}.
                if (alwaysIssue || !Objects.equals(newPersonDoors.get(door), oldPersonDoors.get(door))) {
                    devices.add(deviceOf(door));
                }
            }
            // Second pass: every door on a chosen device is written, unchanged doors included.
            for (String door : doors) {
                if (!devices.contains(deviceOf(door))) {
                    continue;
                }
                Set<String> ruleIds = newPersonDoors.get(door);
                // A door in both maps gives UPDATE, and a door only in the new map gives ADD.
                AuthorityOperateType operate = oldPersonDoors.containsKey(door) ? AuthorityOperateType.UPDATE : AuthorityOperateType.ADD;
                // A door only in the old map gives DELETE, and the task carries the old rule ids.
                if (ruleIds == null) {
                    ruleIds = oldPersonDoors.get(door);
                    operate = AuthorityOperateType.DELETE;
                }
                AuthorityTask task = new AuthorityTask();
                task.setTaskId(id);
                task.setDeviceCode(deviceOf(door));
                task.setPersonId(personId);
                // The channel sequence is the text after the last '$', so "D01$3" gives 3. A
                // non-numeric tail throws.
                task.setChannelSeq(Integer.valueOf(door.substring(door.lastIndexOf('$') + 1)));
                task.setOperateType(operate.getType());
                task.setTaskLevel(taskLevel);
                // Rule ids wrapped in colons: {12, 34} gives ":12:34:" and a door right gives
                // ":-1:". The TreeSet sorts as text, so "100" comes before "12".
                task.setPassageRuleIds(":" + String.join(":", ruleIds) + ":");
                task.setStatus(0);
                task.setSourceType(sourceType);
                task.setRemark(remark);
                task.setCreateTime(now);
                tasks.add(task);
            }
        }
        logger.info("authority tasks created, taskId=" + taskId + ", persons=" + personIds.size() + ", tasks=" + tasks.size());
        // With no tasks, the insert flag is not touched.
        if (tasks.isEmpty()) {
            return;
        }
        // The fetch loop of the task taker skips fetching while this flag is set, so tasks still
        // being inserted are not taken. The finally clears it even when an insert throws.
        BatchSaveTaskHandler.startInsert();
        try {
            for (int i = 0; i < tasks.size(); i += INSERT_BATCH_SIZE) {
                authorityTaskDao.batchInsertTasks(tasks.subList(i, Math.min(i + INSERT_BATCH_SIZE, tasks.size())));
            }
        } finally {
            BatchSaveTaskHandler.endInsert();
        }
    }

    /**
     * The stored rules the persons refer to: from the rule cache, else from the rule table.
     */
    private Map<String, PassageRuleInfo> getStoredRules(List<AuthorityPerson> newPersons, List<AuthorityPerson> oldPersons) {
        // Rule ids from both lists, each once, so each rule is looked up once.
        Set<String> ruleIds = new LinkedHashSet<>();
        for (List<AuthorityPerson> persons : List.of(newPersons, oldPersons)) {
            for (AuthorityPerson person : persons) {
                if (person.getRuleRelations() != null) {
                    for (PersonPassageRuleRelation relation : person.getRuleRelations()) {
                        ruleIds.add(relation.getRuleId());
                    }
                }
            }
        }
        Map<String, PassageRuleInfo> rules = new HashMap<>();
        Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        List<String> missing = new ArrayList<>();
        for (String ruleId : ruleIds) {
            // Ids missing from the cache are read from the rule table together in one query.
            PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
            if (ruleInfo != null) {
                rules.put(ruleId, ruleInfo);
            } else {
                missing.add(ruleId);
            }
        }
        if (!missing.isEmpty()) {
            // A rule found in neither place stays absent, and its relations give no doors.
            for (PassageRuleInfo ruleInfo : passageRuleMapper.getRuleInfosByRuleIds(missing)) {
                // Keyed by String.valueOf of the rule id, the same form as the cache keys and the
                // relations.
                rules.put(String.valueOf(ruleInfo.getRuleId()), ruleInfo);
            }
        }
        return rules;
    }

    /**
     * Per person, its doors ("deviceCode$channelSeq") with the ids of the rules giving each; the first rule map
     * is asked first.
     */
    private Map<String, Map<String, Set<String>>> getPersonDoors(List<AuthorityPerson> persons,
                                                                 Map<String, PassageRuleInfo> rules,
                                                                 Map<String, PassageRuleInfo> otherRules,
                                                                 String pointType, List<String> pointIds) {
        // Keeps person order. A person with no door still gets an empty entry, but no task.
        Map<String, Map<String, Set<String>>> personDoors = new LinkedHashMap<>();
        // Area points per rule id, so a rule shared by several persons queries its areas once per
        // call.
        Map<String, List<PointChannel>> areaPoints = new HashMap<>();
        for (AuthorityPerson person : persons) {
            Map<String, Set<String>> doors = personDoors.computeIfAbsent(person.getPersonId(), key -> new LinkedHashMap<>());
            if (person.getRuleRelations() != null) {
                for (PersonPassageRuleRelation relation : person.getRuleRelations()) {
                    PassageRuleInfo ruleInfo = rules.getOrDefault(relation.getRuleId(), otherRules.get(relation.getRuleId()));
                    // Skipped: rules found in neither map, rules without direct points (their
                    // areas too), and rules of another point type.
                    if (ruleInfo == null || ruleInfo.getPointIds() == null
                            || (pointType != null && !pointType.equals(String.valueOf(ruleInfo.getPointType())))) {
                        continue;
                    }
                    for (PointIdChannelIdSimpleInfo point : ruleInfo.getPointIds()) {
                        // A point without a channel gives no door. When point ids are given, only
                        // those points count.
                        if (point.getChannelId() != null && (pointIds == null || pointIds.contains(point.getPointId()))) {
                            doors.computeIfAbsent(doorOf(point.getChannelId()), key -> new TreeSet<>()).add(relation.getRuleId());
                        }
                    }
                    for (PointChannel point : areaPoints.computeIfAbsent(relation.getRuleId(), key -> getAreaPoints(ruleInfo))) {
                        // Area points carry the control point id as a number, compared here as
                        // text.
                        if (pointIds == null || pointIds.contains(String.valueOf(point.getControlPointId()))) {
                            doors.computeIfAbsent(doorOf(point.getChannelId()), key -> new TreeSet<>()).add(relation.getRuleId());
                        }
                    }
                }
            }
            // Door rights are not bound to points, so they count only when no points are given.
            if (person.getDoorRights() != null && pointIds == null) {
                for (PersonDoorRight doorRight : person.getDoorRights()) {
                    // With point type "2", only lift door rights count; with any other type, only
                    // the others; with no type, all.
                    boolean lift = doorRight.getNodeType() == LIFT_NODE_TYPE;
                    if (pointType == null || pointType.equals(LIFT_POINT_TYPE) == lift) {
                        // Door rights share rule id -1, so a door given only by them carries
                        // ":-1:". The task taker reads that as a visitor.
                        doors.computeIfAbsent(doorOf(doorRight.getNodeCode()), key -> new TreeSet<>()).add(DOOR_RIGHT_RULE_ID);
                    }
                }
            }
        }
        return personDoors;
    }

    /**
     * The channels of the points of the rule's point type in the rule's areas, other than its direct points.
     */
    private List<PointChannel> getAreaPoints(PassageRuleInfo ruleInfo) {
        // Without areas, no area points are read and no query runs.
        if (ruleInfo.getAreas() == null || ruleInfo.getAreas().isEmpty()) {
            return new ArrayList<>();
        }
        // getPointIds() is not null here, because getPersonDoors skips a rule without direct
        // points before asking for its areas.
        List<String> directPointIds = ruleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId)
                .collect(Collectors.toList());
        List<String> pointIds = passageRuleMapper.getAreaPointIdWithRuleIdPointType(String.valueOf(ruleInfo.getRuleId()),
                directPointIds, String.valueOf(ruleInfo.getPointType()));
        // With no area point ids, the device query is skipped.
        return pointIds.isEmpty() ? new ArrayList<>() : passageRuleMapper.getRelatedDeviceCodeWithPointIds(new HashSet<>(pointIds));
    }

    /**
     * "deviceCode$channelSeq" of a channel id "deviceCode$unitType$unitSeq$channelSeq".
     */
    private static String doorOf(String channelId) {
        // Keeps the text before the first '$' and from the last '$' on, so "D01$1$2$3" gives
        // "D01$3". The id needs at least one '$'; without one, substring throws.
        return channelId.substring(0, channelId.indexOf('$')) + channelId.substring(channelId.lastIndexOf('$'));
    }

    /**
     * The text before the first '$', so "D01$3" gives "D01".
     */
    private static String deviceOf(String door) {
        return door.substring(0, door.indexOf('$'));
    }
}
