package com.lanlavo.obms.restapi.api.v1s1.authority.service;

import com.lanlavo.obms.passagerule.domain.TaskAnomalyInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureAccessInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureLiftInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityResultRelation;

import java.util.List;

/**
 * The authority task table: hands waiting tasks to the issuing slots and stores what the devices answered.
 */
public interface AuthorityTaskService {

    /**
     * Takes waiting tasks, one batch per task and device, marks them issuing and hands each batch to the slot of
     * its device (see AuthorityTaskQueue).
     */
    void getAuthorityTasks();

    /**
     * Stores the outcome of a batch (or part of it): task statuses, failure records, snapshots of what the device
     * now holds and unlocking password record numbers. Frees the device's slot once none of the batch's tasks is
     * issuing any more.
     */
    void dealAuthorityTasksResult(AuthorityResultRelation authorityResult);

    /**
     * The persons with a failed issue to a device, among those given (all when null).
     */
    List<String> getFailureAccessInfosPersons(List<String> personIds);

    /**
     * The devices' errors for the persons' failed issues, one per person and device.
     */
    List<TaskAnomalyInfo> getPersonTaskAnomaly(List<String> personIds);

    /**
     * The persons' failed issues, as access records. Unlike getPersonFailureLiftInfos, no device
     * category is passed down here, so the list is not narrowed to one kind of device by this
     * call. As with the other queries, it covers only the persons given.
     */
    List<AuthorityPersonFailureAccessInfo> getPersonFailureAccessInfos(List<String> personIds);

    /**
     * The persons' failed issues to lift controllers.
     */
    List<AuthorityPersonFailureLiftInfo> getPersonFailureLiftInfos(List<String> personIds);
}
