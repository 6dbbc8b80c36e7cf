package com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding;

import com.lanlavo.obms.accesscontrol.domain.PublicPasswordRecno;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityFailureRecord;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonSnapshot;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityTask;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * The authority tables: tasks (authority_task), the last failure per person and device
 * (authority_failure_record), what each device holds of a person (authority_person_snapshot) and the record
 * numbers of unlocking passwords (public_password_recno).
 */
public interface AuthorityTaskDao {

    /**
     * The last failure of each of the persons on each of the devices, from
     * authority_failure_record.
     */
    List<AuthorityFailureRecord> getRecordsByDevicePersonIds(@Param("deviceCodes") List<String> deviceCodes,
                                                             @Param("personIds") List<String> personIds);

    /**
     * Stores the tasks in one batch and returns the number of rows inserted.
     */
    int batchInsertTasks(@Param("tasks") List<AuthorityTask> tasks);

    /**
     * Waiting tasks (status 0), higher task level first, then in the order they were made.
     */
    List<AuthorityTask> getWaitingTasks(@Param("limit") int limit);

    /**
     * Sets the status of the tasks with these ids and stamps them with updateTime; returns the
     * number of rows changed.
     */
    int updateStatusByIds(@Param("ids") List<Long> ids, @Param("status") int status, @Param("updateTime") long updateTime);

    /**
     * Sets the status of the persons' tasks of the task on the device that are still issuing (status 1).
     */
    int updateIssuingStatusByPersons(@Param("taskId") Long taskId, @Param("deviceCode") String deviceCode,
                                     @Param("personIds") Collection<String> personIds, @Param("status") int status,
                                     @Param("updateTime") long updateTime);

    /**
     * Number of the task's tasks still waiting or issuing, on any device.
     */
    int countUnfinishedByTask(@Param("taskId") Long taskId);

    /**
     * Number of the task's tasks on the device that have the given status.
     */
    int countByTaskDeviceStatus(@Param("taskId") Long taskId, @Param("deviceCode") String deviceCode,
                                @Param("status") int status);

    /**
     * The device's task counts by status: rows with keys status and total.
     */
    List<Map<String, Object>> countByDeviceGroupByStatus(@Param("deviceCode") String deviceCode);

    /**
     * Those of the persons having a task other than the given operation in the task on the device.
     */
    List<String> getPersonIdsWithOtherOperate(@Param("taskId") Long taskId, @Param("deviceCode") String deviceCode,
                                              @Param("personIds") Collection<String> personIds,
                                              @Param("operateType") int operateType);

    /**
     * Removes the device's failure records of the persons; returns the number of rows removed.
     */
    int deleteFailureRecords(@Param("deviceCode") String deviceCode, @Param("personIds") Collection<String> personIds);

    /**
     * Stores the records in one batch; each holds its own device and person.
     */
    int saveFailureRecords(@Param("records") Collection<AuthorityFailureRecord> records);

    /**
     * What the device holds of each of the persons, from authority_person_snapshot.
     */
    List<AuthorityPersonSnapshot> getPersonSnapshots(@Param("deviceCode") String deviceCode,
                                                     @Param("personIds") List<String> personIds);

    /**
     * Stores what the device holds of each person now: its cards (on a video intercom all of them, elsewhere only
     * the first) and whether it has a face.
     */
    int saveSnapshotsFromPersons(@Param("deviceCode") String deviceCode, @Param("personIds") Collection<String> personIds,
                                 @Param("updateTime") long updateTime);

    /**
     * Removes the device's snapshots of the persons, so that it is taken to hold nothing of them.
     */
    int deleteSnapshots(@Param("deviceCode") String deviceCode, @Param("personIds") Collection<String> personIds);

    /**
     * Stores the record numbers in one batch; each holds its own device, person and type.
     */
    int saveUnlockingPwdRecNos(@Param("recNos") List<PublicPasswordRecno> recNos);

    /**
     * The record numbers of the persons' unlocking passwords of the given type on the device.
     */
    List<PublicPasswordRecno> getUnlockingPwdRecNos(@Param("deviceCode") String deviceCode,
                                                    @Param("personIds") List<String> personIds, @Param("type") int type);

    /**
     * Removes the record numbers of the persons' unlocking passwords of the given type on the
     * device.
     */
    int deleteUnlockingPwdRecNos(@Param("deviceCode") String deviceCode, @Param("personIds") List<String> personIds,
                                 @Param("type") int type);

    /**
     * Those of the persons that have authority tasks on the device's channel.
     */
    List<String> getPersonIdByPersonIdChannelId(@Param("deviceCode") String deviceCode, @Param("channelSeq") String channelSeq,
                                                @Param("personIds") List<String> personIds);

    /**
     * Number of tasks waiting to be issued.
     */
    int countWaitingTasks();

    /**
     * The persons with a failed issue to any of the devices whose last task there carries the rule.
     */
    List<String> getFailedPersonIdsWithRuleId(@Param("deviceCodes") List<String> deviceCodes, @Param("ruleId") String ruleId);
}
