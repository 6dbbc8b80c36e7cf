/*
 * Moves authority tasks from the task table to the issuing slots and writes back what the devices
 * answered. getAuthorityTasks takes waiting tasks, groups them by task and device and then by
 * person, and cuts each group into batches of at most BATCH_MAX_SIZE persons. It marks each batch
 * issuing and hands it to the slot chosen from the device code's hash. dealAuthorityTasksResult
 * later stores statuses, failure records, snapshots and password record numbers, and releases the
 * device once none of its tasks in that task is issuing. It also reports progress of a
 * passage-rule task. The status constants are shared with AuthorityTaskAssistServiceImpl.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.service.impl;

import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.obms.passagerule.domain.PassageTaskInfo;
import com.lanlavo.obms.passagerule.mapper.PassageTaskMapper;
import com.lanlavo.obms.passagerule.domain.TaskAnomalyInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureAccessInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureLiftInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityResultRelation;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTask;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.dao.AuthorityPersonFailureDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.response.AuthorityResponseHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskQueue;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.authority.util.AuthorityTaskIssueHelper;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AuthorityTaskServiceImpl implements AuthorityTaskService {

    @Resource
    private AuthorityPersonFailureDao authorityPersonFailureDao;

    /**
     * Task status codes in the task table; package-private so AuthorityTaskAssistServiceImpl can
     * map status rows to its counters.
     */
    static final int STATUS_WAITING = 0;

    static final int STATUS_ISSUING = 1;

    static final int STATUS_SUCCEEDED = 2;

    static final int STATUS_FAILED = 3;

    /**
     * Tasks taken per fetch.
     */
    private static final int FETCH_LIMIT = 1000;

    /**
     * Persons at most in one batch; the task taker waits 11 s per task of a batch, up to 100.
     */
    private static final int BATCH_MAX_SIZE = 100;

    /**
     * Type of the unlocking password among the public password record numbers.
     */
    private static final int UNLOCKING_PWD_TYPE = 3;

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    /**
     * As many slots as the task taker has (same setting).
     */
    private final int slotCount = ConfigReader.getInt("thread.maxSize.acsAuthority", 64);

    @Resource
    private AuthorityTaskDao authorityTaskDao;

    /**
     * Optional bean: without one the field stays null, getAuthorityTasks returns at once and tasks
     * stay waiting.
     */
    @Autowired(required = false)
    private AuthorityTaskQueue authorityTaskQueue;

    @Resource
    private PassageTaskMapper passageTaskMapper;

    @Resource
    private AuthorityResponseHandler authorityResponseHandler;

    @Override
    public void getAuthorityTasks() {
        if (authorityTaskQueue == null) {
            return;
        }
        // The order of these tasks decides the order of batches and of persons within them, since
        // LinkedHashMap keeps insertion order.
        List<AuthorityTask> tasks = authorityTaskDao.getWaitingTasks(FETCH_LIMIT);
        if (tasks.isEmpty()) {
            authorityTaskQueue.incrementNoTaskCount();
            return;
        }
        // One batch per task and device; a person's tasks on one device stay in the same batch.
        Map<String, Map<String, List<AuthorityTask>>> batches = new LinkedHashMap<>();
        for (AuthorityTask task : tasks) {
            // The key joins task id and device code with '$', so task 7 on device D1 gives "7$D1".
            batches.computeIfAbsent(task.getTaskId() + "$" + task.getDeviceCode(), key -> new LinkedHashMap<>())
                    .computeIfAbsent(task.getPersonId(), key -> new ArrayList<>()).add(task);
        }
        // One timestamp serves as the status time for every batch of this fetch.
        long now = System.currentTimeMillis();
        for (Map<String, List<AuthorityTask>> personTasks : batches.values()) {
            List<AuthorityTask> batch = new ArrayList<>();
            int persons = 0;
            for (List<AuthorityTask> onePersonTasks : personTasks.values()) {
                // Checked before adding, so a batch has at most BATCH_MAX_SIZE persons but any
                // number of their tasks. For example, 250 persons give batches of 100, 100 and 50.
                if (persons == BATCH_MAX_SIZE) {
                    queue(batch, now);
                    batch = new ArrayList<>();
                    persons = 0;
                }
                batch.addAll(onePersonTasks);
                persons++;
            }
            // Queues the last or only batch of the group; it is never empty, because a group
            // exists only once a task was added to it.
            queue(batch, now);
        }
        // Comes after all batches are queued, and addQueueTaskList may block while a slot is full.
        authorityTaskQueue.resetForHasTask();
    }

    /**
     * Marks the batch issuing and puts it on its device's slot; a device always goes to the same slot, so its
     * batches are issued one after another.
     */
    private void queue(List<AuthorityTask> batch, long now) {
        // Marked issuing before the hand-off, with the same time for the whole batch.
        authorityTaskDao.updateStatusByIds(batch.stream().map(AuthorityTask::getId).collect(Collectors.toList()),
                STATUS_ISSUING, now);
        // floorMod keeps the index in 0..slotCount-1 even for a negative hash code. For example, a
        // hash of -3 with 64 slots gives 61, where % would give -3.
        int index = Math.floorMod(batch.get(0).getDeviceCode().hashCode(), slotCount);
        logger.info("queue authority tasks, taskId=" + batch.get(0).getTaskId() + ", deviceCode="
                + batch.get(0).getDeviceCode() + ", size=" + batch.size() + ", index=" + index);
        authorityTaskQueue.addQueueTaskList(batch, index);
    }

    @Override
    public void dealAuthorityTasksResult(AuthorityResultRelation authorityResult) {
        Long taskId = authorityResult.getTaskId();
        String deviceCode = authorityResult.getDeviceCode();
        long now = System.currentTimeMillis();
        List<String> succeedPersonIds = authorityResult.getSucceedPersonIds();
        if (!CollectionUtils.isEmpty(succeedPersonIds)) {
            authorityTaskDao.updateIssuingStatusByPersons(taskId, deviceCode, succeedPersonIds, STATUS_SUCCEEDED, now);
            // Removing the failure records matters to the builder, which treats a failure record
            // as a sign the device has the user.
            authorityTaskDao.deleteFailureRecords(deviceCode, succeedPersonIds);
            // A person keeps something on the device unless every task of it in this batch was a delete.
            Set<String> holdingPersonIds = new HashSet<>(authorityTaskDao.getPersonIdsWithOtherOperate(taskId, deviceCode,
                    succeedPersonIds, AuthorityOperateType.DELETE.getType()));
            // Example: if persons A and B succeeded and only A had a task other than delete, A's
            // snapshot is saved and B's is removed.
            List<String> removedPersonIds = succeedPersonIds.stream().filter(id -> !holdingPersonIds.contains(id))
                    .collect(Collectors.toList());
            if (!holdingPersonIds.isEmpty()) {
                authorityTaskDao.saveSnapshotsFromPersons(deviceCode, holdingPersonIds, now);
            }
            if (!removedPersonIds.isEmpty()) {
                authorityTaskDao.deleteSnapshots(deviceCode, removedPersonIds);
            }
        }
        Map<String, AuthorityFailureRecord> failurePersonRecords = authorityResult.getFailurePersonRecords();
        if (!CollectionUtils.isEmpty(failurePersonRecords)) {
            // Every failed person's tasks become STATUS_FAILED, and each record gets this device
            // and the common timestamp before it is saved.
            authorityTaskDao.updateIssuingStatusByPersons(taskId, deviceCode, failurePersonRecords.keySet(),
                    STATUS_FAILED, now);
            for (AuthorityFailureRecord record : failurePersonRecords.values()) {
                record.setDeviceCode(deviceCode);
                record.setUpdateTime(now);
            }
            authorityTaskDao.saveFailureRecords(failurePersonRecords.values());
        }
        if (!CollectionUtils.isEmpty(authorityResult.getAddUnlockingPwdRecNos())) {
            authorityTaskDao.saveUnlockingPwdRecNos(authorityResult.getAddUnlockingPwdRecNos());
        }
        if (!CollectionUtils.isEmpty(authorityResult.getDelUnlockingPwdRecNoPersonIds())) {
            authorityTaskDao.deleteUnlockingPwdRecNos(deviceCode, authorityResult.getDelUnlockingPwdRecNoPersonIds(),
                    UNLOCKING_PWD_TYPE);
        }
        // Runs after all writes above, so a partial result leaves the device held until no task of
        // this task on it is issuing.
        if (authorityTaskDao.countByTaskDeviceStatus(taskId, deviceCode, STATUS_ISSUING) == 0) {
            AuthorityTaskIssueHelper.getInstance().releaseIssuingDeviceCode(deviceCode);
            logger.info("authority tasks issued, taskId=" + taskId + ", deviceCode=" + deviceCode);
        }
        // A task of passage rules reports its progress, and is finished when none of its tasks is left.
        if (passageTaskMapper.isTaskIdInPassageTask(taskId) > 0) {
            PassageTaskInfo passageTaskInfo = passageTaskMapper.getPassageTask(taskId);
            if (authorityTaskDao.countUnfinishedByTask(taskId) == 0) {
                authorityResponseHandler.dealPassageTaskAndRuleWithFinished(passageTaskInfo, failurePersonRecords);
            } else {
                // The number of persons settled in this result; 3 succeeded and 2 failed give 5,
                // and a null list counts as 0.
                int subTaskCount = (succeedPersonIds == null ? 0 : succeedPersonIds.size())
                        + (failurePersonRecords == null ? 0 : failurePersonRecords.size());
                authorityResponseHandler.dealPassageTaskAndRuleWithoutFinished(passageTaskInfo, subTaskCount, deviceCode,
                        failurePersonRecords);
            }
        }
    }

    @Override
    public List<String> getFailureAccessInfosPersons(List<String> personIds) {
        // Plain delegation to the failure DAO, as are the next two methods.
        return authorityPersonFailureDao.getFailureAccessPersons(personIds);
    }

    @Override
    public List<TaskAnomalyInfo> getPersonTaskAnomaly(List<String> personIds) {
        return authorityPersonFailureDao.getPersonTaskAnomaly(personIds);
    }

    @Override
    public List<AuthorityPersonFailureAccessInfo> getPersonFailureAccessInfos(List<String> personIds) {
        return authorityPersonFailureDao.getPersonFailureAccessInfos(personIds);
    }

    @Override
    public List<AuthorityPersonFailureLiftInfo> getPersonFailureLiftInfos(List<String> personIds) {
        // Restricted to devices of the lift-control category.
        return authorityPersonFailureDao.getPersonFailureLiftInfos(personIds, DeviceCategory.LIFT_CONTROL.getCategory());
    }
}
